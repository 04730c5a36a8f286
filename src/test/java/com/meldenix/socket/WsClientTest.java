package com.meldenix.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mibetro.midrive.base.model.SocketAccessInfo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The websocket client against a loopback server that checks the token and speaks AES (ECB,
 * Base64) with the session key, as the device channel does.
 */
@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final String KEY_B64 = Base64.getEncoder().encodeToString(KEY);

    private Server server;
    private final List<String> messages = new ArrayList<>();

    class Server extends WebSocketServer {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final BlockingQueue<WebSocket> authed = new LinkedBlockingQueue<>();
        final BlockingQueue<Framedata> pongs = new LinkedBlockingQueue<>();
        final CountDownLatch started = new CountDownLatch(1);

        Server() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject json = new JSONObject(message);
                if (json.optInt("type") == 100000) {
                    int code = "good-token".equals(json.getString("token")) ? 200 : 401;
                    conn.send("{\"type\":10000,\"obj\":{\"code\":" + code + "}}");
                    authed.add(conn);
                    return;
                }
            } catch (Exception notJson) {
                // an encrypted message
            }
            received.add(message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            pongs.add(f);
        }
    }

    static String aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(data))
                : new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    @Before
    public void setUp() throws Exception {
        server = new Server();
        server.start();
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    private WsClient connect(String token) throws Exception {
        SocketAccessInfo info = new SocketAccessInfo();
        info.setDeviceId("device-1");
        info.setWebsocketAddress("ws://127.0.0.1:" + server.getPort());
        info.setWebsocketToken(token);
        info.setWebsocketAesKey(KEY_B64);
        WsClient client = new WsClient(info, new SocketCallback() {
            @Override public void onOpen(String deviceId, String address) { }
            @Override public void onClose(String deviceId, String address, int code, String reason, boolean remote) { }
            @Override public void onError(String deviceId, String address, Exception e) { }
            @Override public void onAuth(String deviceId) { }

            @Override
            public void onMessage(String deviceId, String address, String message) {
                messages.add(deviceId + ":" + message);
            }
        });
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        return client;
    }

    /**
     * The client answers a ping only after it has handled the frames sent before it; then its
     * posted callbacks are run.
     */
    private void deliver(WebSocket conn) throws Exception {
        conn.sendPing();
        server.pongs.poll(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedTokenOpensAnEncryptedChannelBothWays() throws Exception {
        WsClient client = connect("good-token");
        WebSocket conn = server.authed.poll(5, TimeUnit.SECONDS);
        conn.send(aes(Cipher.ENCRYPT_MODE, "{\"type\":3003,\"obj\":{\"code\":0}}".getBytes(StandardCharsets.UTF_8)));
        deliver(conn);
        assertTrue(client.isReady());
        assertEquals("[device-1:{\"type\":3003,\"obj\":{\"code\":0}}]", messages.toString());

        client.sendMessage("{\"type\":3003,\"obj\":{\"data\":\"lock\"}}");
        String wire = server.received.poll(5, TimeUnit.SECONDS);
        byte[] sealed = Base64.getUrlDecoder().decode(wire);
        assertEquals("{\"type\":3003,\"obj\":{\"data\":\"lock\"}}", aes(Cipher.DECRYPT_MODE, sealed));
        client.closeBlocking();
    }

    @Test
    public void refusedTokenDropsEveryLaterMessage() throws Exception {
        WsClient client = connect("stale-token");
        WebSocket conn = server.authed.poll(5, TimeUnit.SECONDS);
        conn.send(aes(Cipher.ENCRYPT_MODE, "{\"type\":3003}".getBytes(StandardCharsets.UTF_8)));
        deliver(conn);
        assertFalse(client.isReady());
        assertTrue(messages.isEmpty());
        client.closeBlocking();
    }

    @Test
    public void messageUnderAnotherKeyIsNotDelivered() throws Exception {
        WsClient client = connect("good-token");
        WebSocket conn = server.authed.poll(5, TimeUnit.SECONDS);
        Cipher other = Cipher.getInstance("AES/ECB/PKCS5Padding");
        other.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("fedcba9876543210".getBytes(StandardCharsets.US_ASCII), "AES"));
        conn.send(Base64.getEncoder().encodeToString(other.doFinal("{\"type\":3003}".getBytes(StandardCharsets.UTF_8))));
        deliver(conn);
        assertTrue(client.isReady());
        assertTrue(messages.isEmpty());
        client.closeBlocking();
    }
}
