package com.mibetro.midrive.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Cloud calls through the app's request queue to a loopback server: errors other than the session
 * codes (SessionEventsTest) reach the caller, and a refused request is tried again up to the
 * policy's limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseListenerTest {
    private HttpServer server;
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final AtomicInteger refusalsLeft = new AtomicInteger();
    private final AtomicInteger hits = new AtomicInteger();
    private Context app;

    private final Result result = new Result();

    static class Result implements ResponseListener<String> {
        String value;
        Integer code;
        String message;

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public void onResponse(String value) {
            this.value = value;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean refuse = refusalsLeft.getAndDecrement() > 0;
            String body = bodies.getOrDefault(exchange.getRequestURI().getPath(), "{}");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(refuse ? 401 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void get(String path, BooleanSupplier done) {
        ApiResponseListener<String> listener = new ApiResponseListener<String>(app, result) {
            @Override
            public String parse(JSONObject object) {
                return object.optJSONObject("resultBodyObject").optString("name");
            }
        };
        listener.getDefaultOptions().get("http://127.0.0.1:" + server.getAddress().getPort() + path, listener, false, false);
        ShadowPausedLooper mainLooper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            mainLooper.poll(100);
            mainLooper.idle();
        }
        assertTrue("no answer for " + path, done.getAsBoolean());
    }

    @Test
    public void otherErrorsReachTheCallerWithTheLocalTextFirst() {
        bodies.put("/known", "{\"error\":true,\"errorCode\":500200,\"errorMessage\":\"server text\"}");
        get("/known", () -> result.code != null);
        assertEquals(500200, (int) result.code);
        assertEquals(app.getString(R.string.login_account_not_exsit), result.message);

        result.code = null;
        bodies.put("/unknown", "{\"error\":true,\"errorCode\":123,\"errorMessage\":\"server text\"}");
        get("/unknown", () -> result.code != null);
        assertEquals(123, (int) result.code);
        assertEquals("server text", result.message);
    }

    @Test
    public void refusedRequestIsRetriedTwiceThenGivenUp() {
        bodies.put("/ok", "{\"error\":false,\"errorCode\":0,\"resultBodyObject\":{\"name\":\"car\"}}");
        refusalsLeft.set(2);
        get("/ok", () -> result.value != null);
        assertEquals(3, hits.get());
        assertEquals("car", result.value);

        hits.set(0);
        refusalsLeft.set(100);
        get("/ok", () -> result.code != null);
        assertEquals(3, hits.get());
        assertEquals(-3, (int) result.code);
    }
}
