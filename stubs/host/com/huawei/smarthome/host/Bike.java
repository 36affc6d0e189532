// Stand-in for the electric bike (test side); not a real device. It holds the bike's state and
// answers commands the way the plug-in listens for them: BLE "CharacteristicChanged" events to the
// BLE subscriber and 4G profile reports to the profile listeners.
package com.huawei.smarthome.host;

import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class Bike {

    /** Services the bike sends over BLE for "statusOder" (the whole state). */
    private static final String[] STATUS = {"chargingStatus", "SOC", "powerSwitch", "cyclingMode", "mileage",
            "cyclingGear", "signalIntensity", "commonFaultDetection", "brebr", "autolockGear", "securityLock",
            "pushCarSwitch", "lockSwitch", "callerIDswitch", "cruiseSwitch", "unitsSetup", "screenBacklightGear"};
    /** Live values of an indoor ride. */
    private static final String[] LIVE = {"power", "powerIntensity", "CurrentMileage", "speed", "calories",
            "electrogenesis", "cyclingMode", "cyclingGear"};
    /** Service id -> data, in the shape the plug-in parses (fault code 1 = no fault). */
    private static final String INITIAL = """
            {"chargingStatus":{"chargingStatus":0},"SOC":{"batteryLevel":80},"powerSwitch":{"on":0},
             "cyclingMode":{"cyclingMode":0},"mileage":{"continuableMileage":64,"odometer":1234},
             "cyclingGear":{"gear":3},"signalIntensity":{"GPSNetInfo":3,"cellularNetInfo":4},"seekSwitch":{"on":0},
             "commonFaultDetection":{"code":1,"status":0},"inspection":{"inspection":"000000000000"},
             "autolockGear":{"gear":1},"securityLock":{"securityLock":0},"pushCarSwitch":{"on":0},
             "lockSwitch":{"on":1},"callerIDswitch":{"on":0},"cruiseSwitch":{"on":0},"unitsSetup":{"gear":0},
             "screenBacklightGear":{"gear":2},"brebr":{"operate":1,"state":1,"mac":"A1B2C3D4E5F6"},
             "ridingSwitch":{"action":0},"ridingExtra":{"extra":{"uuid":"","duration":0,"exit":0}},
             "power":{"currentPower":0},"powerIntensity":{"powerIntensity":0},"CurrentMileage":{"CurrentMileage":0},
             "speed":{"current":0},"calories":{"calories":0},"electrogenesis":{"electrogenesis":0},
             "heartRate":{"heartRate":0},"cyclingNavigation":{"naviInfo":""}}""";

    private static Bike current = new Bike();

    private final JSONObject state = json(INITIAL);
    /** The last values the bike reported over 4G (what getHiLinkDeviceEntity answers). */
    private final JSONObject cloud = json(INITIAL);
    private IRemoteControlCallback bleSubscriber;
    private final Map<String, IRemoteControlCallback> profileListeners = new HashMap<>();
    private boolean bleInRange = true;
    private boolean bleConnected;
    private boolean online4g = true;
    private int pedalSpeed = 200;   // 0.1 km/h
    private int pedalPower = 120;   // W
    private double rideCalories;    // 1/10000 kcal
    private double rideEnergyWh;
    private int seekCount;
    public String firmwareVersion = "1.0.7";
    public String hardwareVersion = "HW-1.0";

    public static synchronized Bike get() {
        return current;
    }

    /** When set, the next fresh bike is an offline car (no 4G, out of BLE range); reset() clears it. */
    public static boolean nextOffline;

    /** A fresh bike in its initial state (HostStandIn.install calls it). */
    public static synchronized Bike reset() {
        current = new Bike();
        current.online4g = current.bleInRange = !nextOffline;
        nextOffline = false;
        return current;
    }

    // ---------------- controls for tests ----------------

    /** Changes a value on the bike (as if the bike itself changed) and reports it on every link. */
    public synchronized Bike set(String sid, String key, Object value) {
        try {
            state.getJSONObject(sid).put(key, value);
            report(sid);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Input on the bike itself, e.g. apply("ridingSwitch", "{\"action\":0}") stops a ride. */
    public synchronized Bike apply(String sid, String payload) {
        try {
            command(sid, new JSONObject(payload), true);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Reports a service's current value again on every link. */
    public synchronized Bike push(String sid) {
        report(sid);
        return this;
    }

    public synchronized JSONObject value(String sid) {
        return copy(state, sid);
    }

    public synchronized int getInt(String sid, String key) {
        return state.optJSONObject(sid).optInt(key);
    }

    /** Out of range drops a connected BLE link (the subscriber gets ConnectionStateChange 0 <- 2). */
    public synchronized Bike setBleInRange(boolean inRange) {
        bleInRange = inRange;
        if (!inRange) {
            disconnectBle();
        }
        return this;
    }

    /** Offline: 4G commands and reads fail and no 4G reports are sent. */
    public synchronized Bike setOnline4g(boolean online) {
        online4g = online;
        return this;
    }

    public synchronized boolean isBleConnected() {
        return bleConnected;
    }

    public synchronized boolean isOnline4g() {
        return online4g;
    }

    /** How often the bike beeped for "seek car". */
    public synchronized int getSeekCount() {
        return seekCount;
    }

    /** Pedalling of the next or running indoor ride. */
    public synchronized Bike pedal(int speed, int power) {
        pedalSpeed = speed;
        pedalPower = power;
        if (getInt("ridingSwitch", "action") == 1) {
            setLive(true);
            for (String sid : LIVE) report(sid);
        }
        return this;
    }

    /** Lets a running indoor ride go on for the given seconds and reports the live values. */
    public synchronized Bike rideFor(int seconds) {
        if (getInt("ridingSwitch", "action") != 1) {
            return this;
        }
        try {
            JSONObject extra = state.getJSONObject("ridingExtra").getJSONObject("extra");
            extra.put("duration", extra.getLong("duration") + seconds);
            JSONObject mileage = state.getJSONObject("CurrentMileage");
            // speed is in 0.1 km/h, so this adds 0.1 km units.
            mileage.put("CurrentMileage", mileage.getDouble("CurrentMileage") + pedalSpeed * seconds / 3600.0);
            rideCalories += pedalPower * seconds * 10000.0 / 1046;   // about 25 % efficiency
            rideEnergyWh += pedalPower * seconds / 3600.0;
            state.getJSONObject("calories").put("calories", (long) rideCalories);
            state.getJSONObject("electrogenesis").put("electrogenesis", (long) rideEnergyWh);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String sid : LIVE) report(sid);
        report("ridingExtra");
        return this;
    }

    // ---------------- used by the host's service ----------------

    synchronized boolean knows(String sid) {
        return state.has(sid);
    }

    synchronized void subscribe(IRemoteControlCallback callback) {
        bleSubscriber = callback;
    }

    synchronized void listen(String sid, IRemoteControlCallback callback) {
        profileListeners.put(sid, callback);
    }

    synchronized boolean connectBle() {
        if (!bleInRange) {
            return false;
        }
        if (!bleConnected) {
            bleConnected = true;
            pushConnectionState(2, 0);
        }
        return true;
    }

    synchronized void disconnectBle() {
        if (bleConnected) {
            bleConnected = false;
            pushConnectionState(0, 2);
        }
    }

    /** A command from the plug-in (byBle: it came over BLE, else over 4G). */
    synchronized void command(String sid, JSONObject payload, boolean byBle) throws JSONException {
        switch (sid) {
            case "statusOder":
                for (String s : STATUS) pushBle(s);
                break;
            case "seekSwitch":
                seekCount++;
                break;
            case "inspection":
                // The check result goes back on the link that asked for it.
                if (byBle) pushBle(sid); else push4g(sid);
                break;
            case "ridingSwitch":
                switchRiding(payload.getInt("action"));
                break;
            default:
                JSONObject data = state.getJSONObject(sid);
                for (Iterator<String> it = payload.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.put(key, payload.get(key));
                }
                // The heart rate and navigation shown on the bike's screen are not reported back.
                if (!"heartRate".equals(sid) && !"cyclingNavigation".equals(sid)) {
                    report(sid);
                }
        }
    }

    /** A read over BLE: answered as a CharacteristicChanged event (inspection runs a check). */
    synchronized void readBle(String sid) {
        pushBle(sid);
    }

    /** The device entity the host's cloud keeps: {services:[{sid,data:"<json>"}],devInfo:{hwv}}. */
    synchronized JSONObject entity() throws JSONException {
        org.json.JSONArray services = new org.json.JSONArray();
        for (Iterator<String> it = cloud.keys(); it.hasNext(); ) {
            String sid = it.next();
            services.put(new JSONObject().put("sid", sid).put("data", cloud.getJSONObject(sid).toString()));
        }
        return new JSONObject().put("services", services)
                .put("devInfo", new JSONObject().put("hwv", hardwareVersion));
    }

    // ---------------- inside ----------------

    /** 1 starts or continues, 2 pauses, 0 stops (the stop carries ridingExtra.exit = 1). */
    private void switchRiding(int action) throws JSONException {
        int now = getInt("ridingSwitch", "action");
        action = (action == 0 || action == 1) ? action : 2;
        JSONObject extra = state.getJSONObject("ridingExtra").getJSONObject("extra");
        if (action == 1 && now == 0) {
            extra.put("uuid", UUID.randomUUID().toString()).put("duration", 0).put("exit", 0);
            state.getJSONObject("CurrentMileage").put("CurrentMileage", 0);
            state.getJSONObject("calories").put("calories", 0);
            state.getJSONObject("electrogenesis").put("electrogenesis", 0);
            rideCalories = 0;
            rideEnergyWh = 0;
        }
        if (action == 0 && now != 0) {
            extra.put("exit", 1);
            recordRide(extra);
        }
        state.getJSONObject("ridingSwitch").put("action", action);
        setLive(action == 1);
        report("ridingSwitch");
        for (String sid : LIVE) report(sid);
        report("ridingExtra");
    }

    /** A finished ride of at least 0.5 km (the recorder's minimum) becomes a ride record in the cloud. */
    private void recordRide(JSONObject extra) throws JSONException {
        double mileage = state.getJSONObject("CurrentMileage").getDouble("CurrentMileage");   // 0.1 km
        com.dralanix.xdsplugin.cloud.XdsCloudServer server = com.dralanix.xdsplugin.cloud.XdsCloudServer.current();
        if (mileage >= 5 && server != null) {
            synchronized (server) {
                server.addRide(extra.getString("uuid"), 1, mileage / 10, extra.getLong("duration") / 60.0, (long) rideCalories)
                        .addProperty("power", rideEnergyWh);
            }
        }
    }

    private void setLive(boolean pedalling) {
        try {
            state.getJSONObject("speed").put("current", pedalling ? pedalSpeed : 0);
            state.getJSONObject("power").put("currentPower", pedalling ? pedalPower : 0);
            state.getJSONObject("powerIntensity").put("powerIntensity", pedalling ? Math.min(100, pedalPower * 100 / 250) : 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A change on the bike goes out on every link that is up. */
    private void report(String sid) {
        pushBle(sid);
        push4g(sid);
    }

    private void pushBle(String sid) {
        if (!bleConnected || bleSubscriber == null) {
            return;
        }
        try {
            JSONObject content = new JSONObject().put("sid", sid).put("data", copy(state, sid));
            JSONObject event = new JSONObject().put("type", "CharacteristicChanged").put("content", content.toString());
            HostStandIn.reply(bleSubscriber, true, 0, "bleEvent", event.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void push4g(String sid) {
        if (!online4g) {
            return;
        }
        try {
            cloud.put(sid, copy(state, sid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        IRemoteControlCallback listener = profileListeners.get(sid);
        if (listener != null) {
            HostStandIn.reply(listener, true, 0, "profileChanged", state.optJSONObject(sid).toString());
        }
    }

    private void pushConnectionState(int newStatus, int oldStatus) {
        if (bleSubscriber == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject().put("type", "ConnectionStateChange")
                    .put("newStatus", newStatus).put("oldStatus", oldStatus);
            HostStandIn.reply(bleSubscriber, true, 0, "bleEvent", event.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject from, String sid) {
        return json(from.optJSONObject(sid).toString());
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
