// Stand-in for the SmartHome host program (test side); not the real host. install() puts the host's
// remote-control service and content provider into a Robolectric application; this class keeps the
// host-side data: HMS code, firmware info, opened host views, the NPS questionnaire and its answers,
// and the HAG service cards with a small image server on 127.0.0.1.
package com.huawei.smarthome.host;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class HostStandIn {

    public static final String PROVIDER_AUTHORITY = "com.huawei.smarthome.host.AppHostContentProvider";
    private static final int OK = 0;
    private static final int FAIL = -1;

    /** Questions of the NPS questionnaire, in the shape NpsStartActivity parses. */
    private static final String NPS_QUESTIONS = """
            [{"id":"q1","type":"star","question":"How satisfied are you with your e-bike?","required":"true"},
             {"id":"q2","type":"option","question":"Would you recommend it to a friend?","required":"",
              "options":[{"name":"Surely"},{"name":"Maybe"},{"name":"No","remark":"Tell us why","nextId":"q4"}]},
             {"id":"q3","type":"multioption","question":"Which features do you use?","required":"false",
              "options":[{"name":"Seek car"},{"name":"Indoor riding"},{"name":"Navigation"},{"name":"Car check"}]},
             {"id":"q4","type":"essay","question":"Anything else?","required":"false"}]""";

    /** HAG cards in the shape HagManager parses; BASE becomes the image server's address. */
    private static final String HAG_CARDS = """
            [{"ability":{"name":"Bike services","language":"en"},"items":{"type":"ImageGridTemplate","content":{
              "moreInfoLink":{"buttonText":"More","webURL":"BASE/more.html"},"gridContent":[
              {"order":2,"auxiliaryInfo":[{"price":[{"priceUnit":"CNY","originalPrice":"199","price":"149"}]}],
               "primaryInfo":{"primaryText":{"text":"Helmet"}},"imageInfo":{"imageInfoList":[{"url":"BASE/img/helmet.png"}]},
               "detailUrl":{"webURL":"BASE/helmet.html"}},
              {"order":1,"auxiliaryInfo":[{"price":[{"priceUnit":"CNY","originalPrice":"99","price":"79"}]}],
               "primaryInfo":{"primaryText":{"text":"Charger"}},"imageInfo":{"imageInfoList":[{"url":"BASE/img/charger.png"}]},
               "detailUrl":{"webURL":"BASE/charger.html"}}]}}}]""";

    private static HostStandIn current = new HostStandIn();
    private static HttpServer imageServer;

    public String hmsCode = "HMS-CODE-0001";
    /** The newest firmware the host knows; a bike with another version is offered an update. */
    public String latestFirmware = "1.0.8";
    public String firmwareIntroduction = "Smoother assist and a longer range.";
    public String deviceName;
    public boolean deviceDeleted;
    /** Service name the plug-in asked to run in the foreground (null when stopped). */
    public String foregroundService;
    public long registerTimeMillis = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
    /** NPS batches "times:minDays-maxDays;..." counted from registerTimeMillis. */
    public String npsBatch = "1:30-60;2:180-210";
    /** Submitted NPS answers by "sn:times". */
    public final Map<String, JSONArray> npsAnswers = new HashMap<>();
    /** Function names the host answers with failure code -1 (e.g. its cloud is unreachable). */
    public final java.util.Set<String> failing = new java.util.HashSet<>();
    /** Every request the plug-in sent, oldest first. */
    public final List<JSONObject> requests = new ArrayList<>();

    public static synchronized HostStandIn get() {
        return current;
    }

    /**
     * Fresh host and bike; registers the host's service for the bindService of
     * HostRemoteControlManager and the host's content provider.
     */
    public static synchronized HostStandIn install(Application app) {
        current = new HostStandIn();
        Bike.reset();
        HostRemoteControlService service = Robolectric.buildService(HostRemoteControlService.class).create().get();
        Intent intent = new Intent().setClassName(app, HostRemoteControlManager.getPkgSmartHomeService());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        Robolectric.buildContentProvider(AppHostContentProvider.class).create(PROVIDER_AUTHORITY);
        return current;
    }

    /** Last request with this functionName, or null. */
    public synchronized JSONObject lastRequest(String functionName) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (functionName.equals(requests.get(i).optString("functionName"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * Answers reach the plug-in later on the main thread, as the real host's answers arrive after
     * the call returns (tests idle the main looper).
     */
    public static void reply(IRemoteControlCallback callback, boolean success, int code, String msg, String data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (success) {
                    callback.onSuccess(code, msg, data);
                } else {
                    callback.onFailure(code, msg, data);
                }
            } catch (RemoteException ignored) {
                // a local call does not throw
            }
        });
    }

    /** Answers one request of the plug-in by its functionName. */
    public void answer(String jsonRequest, IRemoteControlCallback cb) {
        Bike bike = Bike.get();
        try {
            JSONObject req = new JSONObject(jsonRequest);
            synchronized (this) {
                requests.add(req);
            }
            String sid;
            if (failing.contains(req.getString("functionName"))) {
                reply(cb, false, FAIL, "host failure", null);
                return;
            }
            switch (req.getString("functionName")) {
                case "getHmsCode":
                    reply(cb, true, OK, hmsCode, null);   // the code travels in errMsg
                    break;
                case "getResourceIdFromHost":   // the id travels in errMsg
                    if ("app_logo".equals(req.optString("resourceName"))) {
                        reply(cb, true, OK, String.valueOf(android.R.drawable.sym_def_app_icon), null);
                    } else {
                        reply(cb, false, FAIL, "resource not found", null);
                    }
                    break;
                case "openHostView":   // the opened view stays in requests
                    reply(cb, true, OK, "success", null);
                    break;
                case "setDeviceName":
                    deviceName = req.getString("deviceName");
                    reply(cb, true, OK, "success", null);
                    break;
                case "deleteDevice":
                    deviceDeleted = true;
                    reply(cb, true, OK, "success", null);
                    break;
                case "getDeviceFirmwareUpdateInfo": {
                    boolean newer = latestFirmware != null && !latestFirmware.equals(bike.firmwareVersion);
                    JSONObject fw = new JSONObject().put("version", newer ? latestFirmware : "")
                            .put("updateIntroduction", newer ? firmwareIntroduction : "");
                    reply(cb, true, newer ? 1001 : 1000, newer ? "new version" : "latest version", fw.toString());
                    break;
                }
                case "getHagServiceAbility":
                    reply(cb, true, OK, "success", hagCards());
                    break;
                case "getHiLinkDeviceRegisterTime":
                    reply(cb, true, OK, "success", String.valueOf(registerTimeMillis));
                    break;
                case "getNpsIntervalQuestions":
                    reply(cb, true, 200, "success", npsInterval());
                    break;
                case "getNpsQuestionnaireQuestions":
                    reply(cb, true, 200, "success", npsQuestionnaire(req.optString("sn"), req.optString("times")));
                    break;
                case "submitNpsQuestionnaireQuestions":
                    reply(cb, true, 200, "success", npsSubmit(req));
                    break;
                case "getHiLinkDeviceEntity":   // the cloud's copy, answered even when the bike is offline
                    reply(cb, true, OK, "success", bike.entity().toString());
                    break;
                case "subscribeBleEvent":   // later BLE events come to the same callback
                    bike.subscribe(cb);
                    reply(cb, true, OK, "subscribeSuccess", null);
                    break;
                case "unSubscribeBleEvent":
                    bike.subscribe(null);
                    reply(cb, true, OK, "success", null);
                    break;
                case "connectBle":
                    if (bike.connectBle()) {
                        reply(cb, true, OK, "connected", null);
                    } else {
                        reply(cb, false, FAIL, "device not found", null);
                    }
                    break;
                case "disconnectBle":
                    bike.disconnectBle();
                    reply(cb, true, OK, "disconnected", null);
                    break;
                case "modifyBleDeviceProperty": {   // data: "{\"data\":{..},\"serviceId\":..}" as a string
                    JSONObject data = new JSONObject(req.getString("data"));
                    sid = data.getString("serviceId");
                    if (!bike.isBleConnected()) {
                        reply(cb, false, FAIL, "ble not connected", null);
                    } else if (!bike.knows(sid) && !"statusOder".equals(sid)) {
                        reply(cb, false, FAIL, "unknown service " + sid, null);
                    } else {
                        reply(cb, true, OK, "success", null);
                        bike.command(sid, data.getJSONObject("data"), true);
                    }
                    break;
                }
                case "getBleDeviceProperty": {   // data: {"sid":..} or the string form of a command
                    Object data = req.get("data");
                    sid = data instanceof JSONObject ? ((JSONObject) data).getString("sid")
                            : new JSONObject((String) data).getString("serviceId");
                    if (!bike.isBleConnected()) {
                        reply(cb, false, FAIL, "ble not connected", null);
                    } else if (!bike.knows(sid)) {
                        reply(cb, false, FAIL, "unknown service " + sid, null);
                    } else {
                        reply(cb, true, OK, "success", bike.value(sid).toString());
                        bike.readBle(sid);
                    }
                    break;
                }
                case "sendCommand":
                    sid = req.getString("serviceId");
                    if (!bike.isOnline4g()) {
                        reply(cb, false, FAIL, "device offline", null);
                    } else if (!bike.knows(sid)) {
                        reply(cb, false, FAIL, "unknown service " + sid, null);
                    } else {
                        reply(cb, true, OK, "success", null);
                        bike.command(sid, req.getJSONObject("payload"), false);
                    }
                    break;
                case "sendReadProfileCommand":
                    sid = req.getString("serviceId");
                    if (!bike.isOnline4g()) {
                        reply(cb, false, FAIL, "device offline", null);
                    } else if (!bike.knows(sid)) {
                        reply(cb, false, FAIL, "unknown service " + sid, null);
                    } else {
                        reply(cb, true, OK, "success", bike.value(sid).toString());
                    }
                    break;
                case "addDeviceProfileListener":   // kept by the cloud even while the bike is offline
                    bike.listen(req.getString("serviceId"), cb);
                    reply(cb, bike.isOnline4g(), bike.isOnline4g() ? OK : FAIL, bike.isOnline4g() ? "success" : "device offline", null);
                    break;
                default:
                    reply(cb, false, FAIL, "unknown functionName", null);
            }
        } catch (JSONException | IOException e) {
            reply(cb, false, FAIL, e.toString(), null);
        }
    }

    // ---------------- NPS (answers are quoted JSON strings, as the code unquotes them) ----------------

    public synchronized String npsInterval() throws JSONException {
        return JSONObject.quote(new JSONObject().put("responseCode", "200").put("responseDesc", "success")
                .put("responseData", new JSONObject().put("batch", npsBatch)).toString());
    }

    public synchronized String npsQuestionnaire(String sn, String times) throws JSONException {
        if (npsAnswers.containsKey(sn + ":" + times)) {
            return rsp("201", "answered already");
        }
        JSONObject content = new JSONObject().put("endDesc", "Thanks, see you on the next ride!")
                .put("questions", new JSONArray(NPS_QUESTIONS));
        return JSONObject.quote(new JSONObject().put("responseCode", "200").put("responseDesc", "success")
                .put("responseData", new JSONObject().put("id", "32-" + times).put("npsContent", content)).toString());
    }

    public synchronized String npsSubmit(JSONObject req) throws JSONException {
        String key = req.optString("sn") + ":" + req.optString("times");
        if (npsAnswers.containsKey(key)) {
            return rsp("201", "answered already");
        }
        if (!("32-" + req.optString("times")).equals(req.optString("id"))) {
            return rsp("404", "unknown questionnaire");
        }
        JSONArray answers = new JSONArray(req.getString("answers"));
        if (!npsValid(answers)) {
            return rsp("400", "required answer missing or unknown option");
        }
        npsAnswers.put(key, answers);
        return rsp("200", "success");
    }

    private static boolean npsValid(JSONArray answers) throws JSONException {
        JSONArray questions = new JSONArray(NPS_QUESTIONS);
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            String answer = null;
            for (int j = 0; j < answers.length(); j++) {
                if (q.getString("id").equals(answers.getJSONObject(j).optString("questionId"))) {
                    answer = answers.getJSONObject(j).getString("answer");
                }
            }
            List<String> names = new ArrayList<>();
            JSONArray options = q.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                names.add(options.getJSONObject(j).getString("name"));
            }
            boolean empty;
            switch (q.getString("type")) {
                case "star":
                    empty = answer == null || Float.parseFloat(answer) <= 0;
                    break;
                case "option":
                    empty = answer == null || answer.isEmpty();
                    if (!empty && !names.contains(answer)) return false;
                    break;
                case "multioption":
                    JSONArray picked = new JSONArray(answer == null ? "[]" : answer);
                    empty = picked.length() == 0;
                    for (int j = 0; j < picked.length(); j++) {
                        if (!names.contains(picked.getString(j))) return false;
                    }
                    break;
                default:
                    empty = answer == null || answer.isEmpty();
            }
            String required = q.optString("required", "false");
            if (empty && (required.isEmpty() || "true".equals(required))) {
                return false;
            }
        }
        return true;
    }

    private static String rsp(String code, String desc) throws JSONException {
        return JSONObject.quote(new JSONObject().put("responseCode", code).put("responseDesc", desc).toString());
    }

    // ---------------- HAG cards and their image server ----------------

    public String hagCards() throws IOException {
        return HAG_CARDS.replace("BASE", imageBaseUrl());
    }

    /** http://127.0.0.1:port of the image server (started on first use): *.png is a solid
     * 24x24 image, any other path a small page. */
    public static synchronized String imageBaseUrl() throws IOException {
        if (imageServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", HostStandIn::serve);
            // Started from a daemon thread, so its dispatcher thread is a daemon too.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            imageServer = server;
        }
        return "http://127.0.0.1:" + imageServer.getAddress().getPort();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean png = path.endsWith(".png");
        byte[] body;
        if (png) {
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xFFFFFF;   // one colour per image name
            for (int x = 0; x < 24; x++) {
                for (int y = 0; y < 24; y++) image.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
        } else {
            body = ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
