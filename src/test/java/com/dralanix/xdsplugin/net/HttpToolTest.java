/*
 * Runs FlUrl's async POST against a JDK HttpServer on a free loopback port, which the client finds
 * through the xds.server system property. setUp sets that property and tearDown clears it. The
 * server records each request's path and body, replies with whatever JSON answer holds, and
 * releases served. Callbacks are kept only when they arrive on the main thread, and nextResult
 * idles the Robolectric main looper until one shows up. The tests cover a parsed success bean with
 * its encoded form parameter, a non-"0" result, a reply with no result key, and a refused
 * connection.
 */
package com.dralanix.xdsplugin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralanix.xdsplugin.data.FailureBean;
import com.dralanix.xdsplugin.data.FlUrl;
import com.dralanix.xdsplugin.data.PathEnum;
import com.dralanix.xdsplugin.data.SuccessBean;
import com.dralanix.xdsplugin.data.xds.XdsMainReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenReqBean;
import com.dralanix.xdsplugin.data.xds.XdsTokenRspBean;
import com.dralanix.xdsplugin.util.AesUtilSample;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FlUrl/HttpTool/OkHttpClientManager against a local server that xds.server points at. */
@RunWith(RobolectricTestRunner.class)
public class HttpToolTest {

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads answer and writes lastPath and lastBody,
     * while the test thread does the reverse.
     */
    private volatile String answer;
    private volatile String lastPath;
    private volatile String lastBody;
    /**
     * Released once per request after the reply is written, so a test can wait until the server
     * has answered even when no callback follows.
     */
    private final Semaphore served = new Semaphore(0);
    private final List<Object> results = new ArrayList<>();

    private final FlUrl url = new FlUrl(new FlUrl.RspResult() {
        @Override
        public void error(FailureBean failureBean) {
            add(failureBean);
        }

        @Override
        public void response(SuccessBean rspBean) {
            add(rspBean);
        }
    });

    /** Keeps only callbacks delivered on the main thread. */
    private void add(Object result) {
        // A callback that arrives on a worker thread is dropped, so a client that skipped posting
        // to the main thread shows up as a missing result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            results.add(result);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; the chosen one is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            lastPath = ex.getRequestURI().getPath();
            // Both values are read before the reply goes out, so they are set by the time served
            // is released.
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
            served.release();
        });
        server.start();
        // Set after start() so that the port is known; the refused-connection case changes this
        // property between requests and expects the new address to be used.
        System.setProperty("xds.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("xds.server");
        server.stop(0);
    }

    /** Runs the main looper until a callback arrives (or tries x 20 ms pass) and returns it, or null. */
    private Object nextResult(int tries) throws InterruptedException {
        // Each try sleeps 20 ms for the network thread, then runs posted callbacks; 250 tries
        // allow about five seconds.
        for (int i = 0; i < tries && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null means nothing arrived in time, which the no-result case asserts with a short wait.
        return results.isEmpty() ? null : results.remove(0);
    }

    @Test
    public void successAnswerGivesParsedBeanAndEncryptedParam() throws Exception {
        answer = "{\"result\":\"0\",\"message\":\"ok\",\"datas\":{\"token\":\"tk1\",\"expiredTime\":1700000000000}}";
        XdsTokenReqBean req = new XdsTokenReqBean();
        req.setApiKey("key1");
        req.setKeySecret("secret1");
        assertTrue(url.postAsyncOrJson(req));

        SuccessBean bean = (SuccessBean) nextResult(250);
        assertEquals(PathEnum.xdsGetToken, bean.getPathsEnum());
        assertEquals("ok", bean.getMessage());
        XdsTokenRspBean rsp = (XdsTokenRspBean) bean.getDataBean();
        assertEquals("tk1", rsp.getToken());
        assertEquals(1700000000000L, rsp.getExpiredTime());
        // The token request must go to this path and come back tagged PathEnum.xdsGetToken.
        assertEquals("/knight/xds/authToken", lastPath);
        assertTrue(lastBody.startsWith("param="));
        // The body is a single form field named param; after URL-decoding, AesUtilSample.decode
        // must turn it back into the request's apiKey and keySecret JSON.
        String param = URLDecoder.decode(lastBody.substring(6), "UTF-8");
        assertEquals("{\"apiKey\":\"key1\",\"keySecret\":\"secret1\"}", AesUtilSample.decode(param));
    }

    @Test
    public void failuresGiveErrorWithPathEnum() throws Exception {
        // non-"0" result: error with message and pathEnum
        answer = "{\"result\":\"1001\",\"message\":\"token invalid\"}";
        XdsMainReqBean info = new XdsMainReqBean(PathEnum.xdsGetDeviceInfo);
        info.setToken("tk1");
        assertTrue(url.postAsyncOrJson(info));
        FailureBean failure = (FailureBean) nextResult(250);
        assertEquals(PathEnum.xdsGetDeviceInfo, failure.getPathsEnum());
        assertEquals("token invalid", failure.getMessage());
        // Waiting on served makes sure the first exchange has finished before answer is replaced
        // for the next request.
        assertTrue(served.tryAcquire(5, TimeUnit.SECONDS));

        // no "result" key: no callback at all
        answer = "{\"message\":\"odd\"}";
        assertTrue(url.postAsyncOrJson(new XdsMainReqBean(PathEnum.xdsNetworkStatus)));
        // With the exchange known to be complete, a 50-try wait of about one second is enough to
        // show that no callback is produced.
        assertTrue(served.tryAcquire(5, TimeUnit.SECONDS));
        assertNull(nextResult(50));

        // refused connection: error with the pathEnum
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("xds.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        assertTrue(url.postAsyncOrJson(new XdsMainReqBean(PathEnum.xdsRideSportLast)));
        failure = (FailureBean) nextResult(250);
        // A transport failure also carries the request's PathEnum, like the result-code failure
        // above.
        assertEquals(PathEnum.xdsRideSportLast, failure.getPathsEnum());
    }
}
