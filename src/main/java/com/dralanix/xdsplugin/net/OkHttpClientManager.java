/*
 * Static entry points build okhttp 2 requests, pass the url through an optional server override
 * and enqueue them on one shared client owned by a lazily created singleton. Each request carries
 * its PathEnum as tag, so cancel(tag) stops every call sent with that value. Results move from
 * okhttp's worker thread to the main looper before any callback runs, so callers may touch views
 * directly.
 */
package com.dralanix.xdsplugin.net;

import android.os.Handler;
import android.os.Looper;

import com.dralanix.xdsplugin.data.PathEnum;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * okhttp 2 wrapper: requests are tagged with their PathEnum, callbacks run on the main thread.
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * synchronized keeps two threads from creating two instances, and so two clients, on first
     * use.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** Form post of params. */
    public static void postAsyn(PathEnum tag, String url, RequestCallback cb, Map<String, String> params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // params must not be null, since its entry set is read directly.
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        getInstance().enqueue(new Request.Builder().url(route(url)).tag(tag).post(form.build()).build(), cb);
    }

    public static void getAsyn(PathEnum tag, String url, StringCallback cb) {
        // Adapts the StringCallback to a RequestCallback and passes the tag's enum name as path,
        // so one callback can tell several request kinds apart.
        getInstance().enqueue(new Request.Builder().url(route(url)).tag(tag).build(), new RequestCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Request request, String response) {
                cb.onResponse(response, tag.name());
            }
        });
    }

    public void cancel(PathEnum tag) {
        client.cancel(tag);
    }

    private void enqueue(final Request request, final RequestCallback cb) {
        // Bound to the main looper, so both outcomes are delivered on the UI thread whatever
        // thread started the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                handler.post(() -> cb.onFailure(req, e));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in full on okhttp's thread, not the main one; any response that
                // arrives, error status codes included, goes to onResponse, and only transport
                // failures reach onFailure.
                final String body = response.body().string();
                handler.post(() -> cb.onResponse(request, body));
            }
        });
    }

    /** With the system property xds.server (e.g. "http://127.0.0.1:8123") set, its scheme, host and port replace the url's. */
    private static String route(String url) {
        String server = System.getProperty("xds.server");
        HttpUrl u = HttpUrl.parse(url);
        HttpUrl s = server == null ? null : HttpUrl.parse(server);
        if (u == null || s == null) {
            return url;
        }
        // Only scheme, host and port are swapped; path and query stay, so with xds.server set
        // every call goes to that one server.
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
    }

    public interface RequestCallback {
        void onFailure(Request request, IOException e);

        void onResponse(Request request, String response);
    }

    public interface StringCallback {
        void onFailure(Request request, IOException e);

        /** path is the name of the request's PathEnum. */
        void onResponse(String response, String path);
    }
}
