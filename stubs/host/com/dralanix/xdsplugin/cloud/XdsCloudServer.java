// Stands in for the vendor cloud (knight/xds API) and the AMap inputtips service; not the real servers.
package com.dralanix.xdsplugin.cloud;

import com.dralanix.xdsplugin.util.AesUtilSample;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Local HTTP server answering the plug-in's cloud requests from state kept in memory.
 * POST /knight/xds/<path> with form field param = AES hex of the request JSON; answers
 * {"result","message","datas"} in plain JSON. GET /v3/assistant/inputtips answers AMap-style tips.
 */
public class XdsCloudServer {

    public static final String PREFIX = "/knight/xds/";
    public static final String RESULT_TOKEN_INVALID = "401";
    public static final String RESULT_FAIL = "1";
    static final String RIDES_FILE = "stubs/host/com/dralanix/xdsplugin/cloud/rides.json";

    private static volatile XdsCloudServer current;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;

    // token -> expiry (ms)
    private final Map<String, Long> tokens = new HashMap<>();
    private final long tokenLifeMillis = 2 * 60 * 60 * 1000L;
    private String unionId;
    private boolean registered;
    private boolean deviceDeleted;
    private String locationSwitch = "1";
    private String privacyVersion = "1.0";
    private String agreedPrivacyVersion;
    private boolean mapPrivacyAgreed;
    private String expiredStatus = "0";
    private String cardStatus = "1";
    private int gpsStatus = 1;
    private final String[] contacts = {"", ""};
    private final List<JsonObject> rides = new ArrayList<>();
    private long nextRideId = 1;
    private final JsonObject deviceInfo = new JsonObject();
    private final List<String> received = new ArrayList<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private final List<String> failNext = new ArrayList<>();

    // name, address, district, adcode, "lng,lat", typecode (also the geocoder stand-in's places)
    public static final String[][] PLACES = {
            {"Central Park", "59th St to 110th St", "Manhattan", "10022", "-73.9654,40.7829", "110101"},
            {"Central Station", "1 Station Square", "Midtown", "10017", "-73.9772,40.7527", "150200"},
            {"City Library", "476 5th Ave", "Midtown", "10018", "-73.9822,40.7532", "141201"},
            {"Riverside Bike Shop", "12 River Rd", "Upper West Side", "10024", "-73.9840,40.7870", "060000"},
            {"Harbor Museum", "8 Pier Lane", "Downtown", "10004", "-74.0134,40.7033", "140100"},
    };

    public XdsCloudServer() {
        deviceInfo.addProperty("batter", 80);
        deviceInfo.addProperty("nfcTag", "");
        deviceInfo.addProperty("nfcKey", "");
        deviceInfo.addProperty("openOff", 0);
        deviceInfo.addProperty("lat", "40.7580");
        deviceInfo.addProperty("lng", "-73.9855");
        deviceInfo.addProperty("gpsUpdateTime", System.currentTimeMillis());
        deviceInfo.addProperty("gsmNum", 20);
        deviceInfo.addProperty("gpsNum", 8);
        deviceInfo.addProperty("bleNum", 1);
        deviceInfo.addProperty("connectBle", 0);
        deviceInfo.addProperty("connect4G", 1);
        deviceInfo.addProperty("assist", 2);
        deviceInfo.addProperty("status", 1);
        for (JsonElement e : loadRides()) {
            addRide(e.getAsJsonObject());
        }
    }

    /** The server started last (null before any start). */
    public static XdsCloudServer current() {
        return current;
    }

    /** Binds 127.0.0.1 on an ephemeral port and sets the system property xds.server. */
    public synchronized XdsCloudServer start() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("xds.server", baseUrl());
        current = this;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (current == this) {
            current = null;
            System.clearProperty("xds.server");
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JsonArray loadRides() {
        try {
            Path p = Paths.get(RIDES_FILE);
            InputStream in = Files.exists(p) ? Files.newInputStream(p)
                    : XdsCloudServer.class.getResourceAsStream("rides.json");
            if (in == null) {
                return new JsonArray();
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("rides");
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + RIDES_FILE, e);
        }
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        int code = 200;
        try {
            if (path.equals("/v3/assistant/inputtips")) {
                body = inputTips(query(ex.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/doc/")) {
                body = "<html><body><h1>" + path.substring(5) + "</h1></body></html>";
            } else if (path.startsWith(PREFIX) && "POST".equals(ex.getRequestMethod())) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = JsonParser.parseString(AesUtilSample.decode(query(form).get("param"))).getAsJsonObject();
                body = gson.toJson(answer(path.substring(PREFIX.length()), req));
            } else {
                code = 404;
                body = "not found";
            }
        } catch (Exception e) {
            code = 400;
            body = "bad request: " + e;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 && body.startsWith("<") ? "text/html" : "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static JsonObject rsp(String result, String message, JsonElement datas) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        o.add("datas", datas == null ? JsonNull.INSTANCE : datas);
        return o;
    }

    private static JsonObject ok(JsonElement datas) {
        return rsp("0", "success", datas);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    synchronized JsonObject answer(String path, JsonObject req) {
        received.add(path);
        lastRequests.put(path, req);
        if (failNext.remove(path)) {
            return rsp(RESULT_FAIL, "service busy", null);
        }
        long now = System.currentTimeMillis();
        if (path.equals("authToken")) {
            if (str(req, "apiKey") == null || str(req, "keySecret") == null) {
                return rsp(RESULT_FAIL, "apiKey or keySecret missing", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, now + tokenLifeMillis);
            JsonObject d = new JsonObject();
            d.addProperty("token", token);
            d.addProperty("expiredTime", now + tokenLifeMillis);
            return ok(d);
        }
        Long expiry = tokens.get(str(req, "token"));
        if (expiry == null || expiry <= now) {
            return rsp(RESULT_TOKEN_INVALID, "token invalid or expired", null);
        }
        JsonObject d = new JsonObject();
        switch (path) {
            case "deviceRegister":
                registered = true;
                deviceDeleted = false;
                unionId = "U" + Integer.toHexString((str(req, "deviceId") + "/" + str(req, "hwDeviceId")).hashCode());
                d.addProperty("unionId", unionId);
                d.addProperty("locationSwitch", locationSwitch);
                return ok(d);
            case "hw/privacy":
                if (req.get("privacyType").getAsInt() == 1) {
                    agreedPrivacyVersion = str(req, "privacyVersion");
                }
                d.addProperty("url", isPrivacyAgreed() ? "" : baseUrl() + "/doc/privacy-" + privacyVersion + ".html");
                d.addProperty("privacyVersion", privacyVersion);
                return ok(d);
            case "map/privacy":
                if (req.get("privacyType").getAsInt() == 1) {
                    mapPrivacyAgreed = true;
                }
                d.addProperty("status", mapPrivacyAgreed ? "1" : "0");
                d.addProperty("url", mapPrivacyAgreed ? "" : baseUrl() + "/doc/amap-privacy.html");
                return ok(d);
            case "hw/siteShare":
                locationSwitch = str(req, "locationSwitch");
                d.addProperty("locationSwitch", locationSwitch);
                return ok(d);
            case "onelink/networkStatus":
                d.addProperty("expiredStatus", expiredStatus);
                d.addProperty("cardStatus", cardStatus);
                return ok(d);
            case "getFrequentResult":
                if (!"1".equals(str(req, "msgType"))) {
                    return rsp(RESULT_FAIL, "unknown msgType", null);
                }
                d.addProperty("gpsStatus", gpsStatus);
                return ok(d);
            case "rideSportLast":
                return ok(rides.isEmpty() ? null : rides.get(rides.size() - 1));
            case "rideSportSearch": {
                JsonArray a = new JsonArray();
                for (int i = rides.size() - 1; i >= 0; i--) {
                    a.add(rides.get(i));
                }
                return ok(a);
            }
            case "rideSportRemove": {
                long id = req.get("rideStatiId").getAsLong();
                if (!rides.removeIf(r -> r.get("id").getAsLong() == id)) {
                    return rsp(RESULT_FAIL, "ride record not found", null);
                }
                d.addProperty("id", id);
                return ok(d);
            }
            case "getDeviceInfo": {
                d = deviceInfo.deepCopy();
                double mileage = 0, duration = 0, calories = 0;
                for (JsonObject r : rides) {
                    mileage += r.get("mileage").getAsDouble();
                    duration += r.get("duration").getAsDouble();
                    calories += r.get("calories").getAsDouble();
                }
                d.addProperty("mileage", Math.round(mileage * 100) / 100.0);
                d.addProperty("duration", duration);
                d.addProperty("calories", calories);
                d.addProperty("lastMileage", rides.isEmpty() ? 0 : rides.get(rides.size() - 1).get("mileage").getAsDouble());
                d.addProperty("contactFirst", contacts[0]);
                d.addProperty("contactSecond", contacts[1]);
                return ok(d);
            }
            case "addContact": {
                String c = str(req, "contact");
                int slot = contacts[0].isEmpty() ? 0 : contacts[1].isEmpty() ? 1 : -1;
                if (c == null || c.isEmpty() || slot < 0 || Arrays.asList(contacts).contains(c)) {
                    return rsp(RESULT_FAIL, "cannot add contact", null);
                }
                contacts[slot] = c;
                return ok(contactsJson());
            }
            case "modifyContact":
            case "removeContact": {
                int slot = Arrays.asList(contacts).indexOf(str(req, "contact"));
                String newContact = path.equals("removeContact") ? "" : str(req, "newContact");
                if (slot < 0 || contacts[slot].isEmpty() || newContact == null) {
                    return rsp(RESULT_FAIL, "contact not found", null);
                }
                contacts[slot] = newContact;
                return ok(contactsJson());
            }
            case "userUnbindDeviceAfterClearData":
                deviceDeleted = true;
                registered = false;
                return ok(null);
            default:
                return rsp(RESULT_FAIL, "unknown path " + path, null);
        }
    }

    private JsonObject contactsJson() {
        JsonObject d = new JsonObject();
        d.addProperty("contactFirst", contacts[0]);
        d.addProperty("contactSecond", contacts[1]);
        return d;
    }

    private String inputTips(Map<String, String> q) {
        // Only keywords is read, so key, city and every other query parameter are ignored here,
        // and the answer always reports status "1". The real AMap inputtips service refuses a
        // request that lacks a valid key.
        String kw = q.getOrDefault("keywords", "").trim().toLowerCase();
        JsonArray tips = new JsonArray();
        // Tips come only from the five fixed PLACES, matched by a plain case-insensitive substring
        // of the name or address. An empty keyword gives no tips at all. The real service searches
        // its own place data.
        for (int i = 0; i < PLACES.length && !kw.isEmpty(); i++) {
            String[] p = PLACES[i];
            if (p[0].toLowerCase().contains(kw) || p[1].toLowerCase().contains(kw)) {
                JsonObject t = new JsonObject();
                t.addProperty("id", "B0" + (1000 + i));
                t.addProperty("name", p[0]);
                t.addProperty("address", p[1]);
                t.addProperty("district", p[2]);
                t.addProperty("adcode", p[3]);
                t.addProperty("location", p[4]);
                t.addProperty("typecode", p[5]);
                tips.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("info", "OK");
        o.addProperty("infocode", "10000");
        o.addProperty("count", String.valueOf(tips.size()));
        o.add("tips", tips);
        return gson.toJson(o);
    }

    // ---- state for tests and other stand-ins ----

    /** Adds a ride (RideRecordRspBean JSON names); id, bizRideStatiId and times are filled when absent. Returns it. */
    public synchronized JsonObject addRide(JsonObject ride) {
        long now = System.currentTimeMillis();
        if (!ride.has("id")) {
            ride.addProperty("id", nextRideId);
        }
        nextRideId = Math.max(nextRideId, ride.get("id").getAsLong() + 1);
        if (!ride.has("bizRideStatiId")) {
            ride.addProperty("bizRideStatiId", UUID.randomUUID().toString());
        }
        for (String k : new String[]{"mileage", "duration", "calories"}) {
            if (!ride.has(k)) {
                ride.addProperty(k, 0);
            }
        }
        if (!ride.has("finishTime")) {
            ride.addProperty("finishTime", now);
        }
        if (!ride.has("createTime")) {
            ride.addProperty("createTime", ride.get("finishTime").getAsLong() - (long) (ride.get("duration").getAsDouble() * 60000));
        }
        rides.add(ride);
        return ride;
    }

    /** Adds a finished ride (rideType 1 indoor, 2 outdoor; mileage km, duration minutes, calories as the cloud counts them). */
    public JsonObject addRide(String bizRideStatiId, int rideType, double mileage, double duration, double calories) {
        JsonObject r = new JsonObject();
        r.addProperty("bizRideStatiId", bizRideStatiId);
        r.addProperty("rideType", rideType);
        r.addProperty("status", 1);
        r.addProperty("mileage", mileage);
        r.addProperty("duration", duration);
        r.addProperty("calories", calories);
        r.addProperty("averSpeed", duration > 0 ? mileage * 60 / duration : 0);
        return addRide(r);
    }

    /** The next request on the path gets the cloud's failure answer (a hiccup of the cloud). */
    public synchronized void failNext(String path) {
        failNext.add(path);
    }

    /** Copies of the rides, oldest first. */
    public synchronized List<JsonObject> rides() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : rides) {
            l.add(r.deepCopy());
        }
        return l;
    }

    /** [contactFirst, contactSecond]; "" is an empty slot. */
    public synchronized List<String> contacts() {
        return Arrays.asList(contacts.clone());
    }

    public synchronized void setContacts(String first, String second) {
        contacts[0] = first;
        contacts[1] = second;
    }

    /** Paths (without the /knight/xds/ prefix) in the order they arrived. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** The decoded JSON of the last request to the path, or null. */
    public synchronized JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    public synchronized boolean isPrivacyAgreed() {
        return privacyVersion.equals(agreedPrivacyVersion);
    }

    public synchronized boolean isMapPrivacyAgreed() {
        return mapPrivacyAgreed;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean isDeviceDeleted() {
        return deviceDeleted;
    }

    public synchronized String getUnionId() {
        return unionId;
    }

    public synchronized String getLocationSwitch() {
        return locationSwitch;
    }

    public synchronized void setLocationSwitch(String locationSwitch) {
        this.locationSwitch = locationSwitch;
    }

    /** A new version makes the query answer the document url again. */
    public synchronized void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    /** expiredStatus "0" normal, "1" about to expire, "2" expired. */
    public synchronized void setCardState(String expiredStatus, String cardStatus) {
        this.expiredStatus = expiredStatus;
        this.cardStatus = cardStatus;
    }

    public synchronized void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public synchronized void setPosition(String lat, String lng) {
        deviceInfo.addProperty("lat", lat);
        deviceInfo.addProperty("lng", lng);
        deviceInfo.addProperty("gpsUpdateTime", System.currentTimeMillis());
    }

    /** The live getDeviceInfo fields other than totals and contacts (batter, status, ...); change them in place. */
    public synchronized JsonObject deviceInfo() {
        return deviceInfo;
    }
}
