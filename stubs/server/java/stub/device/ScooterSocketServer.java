package stub.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.cloud.ElectricScooterApi;

/**
 * Stand-in for the cloud's websocket channel to scooters (not the real service): a Java-WebSocket
 * server on 127.0.0.1. A client first sends {type:100000, token} with a token from
 * /cardeviceApi/getWebsocketAddressForApp and gets {type:10000, obj:{code:200}} (401 for an unknown
 * token). After that every frame is AES/ECB (the key handed out with the token) in Base64: task
 * 100001 binds the scooter to the token's user and answers its app key, task 100011 stores a
 * destination on the scooter; each answer is {deviceId, type: task - 90000, obj:{code, object}}.
 */
public class ScooterSocketServer extends WebSocketServer {

    private final ElectricScooterApi api;
    private volatile boolean started;
    private final Map<WebSocket, String> tokens = new ConcurrentHashMap<>();

    public ScooterSocketServer(ElectricScooterApi api) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.api = api;
        setReuseAddr(true);
    }

    /** Starts listening and tells the cloud stand-in where. */
    public static ScooterSocketServer start(stub.cloud.CloudServer cloud) throws InterruptedException {
        ElectricScooterApi api = cloud.api(ElectricScooterApi.class);
        ScooterSocketServer server = new ScooterSocketServer(api);
        server.start();
        synchronized (server) {
            while (!server.started) {
                server.wait(50);
            }
        }
        api.websocketAddress = "ws://127.0.0.1:" + server.getPort();
        return server;
    }

    @Override
    public void onStart() {
        synchronized (this) {
            started = true;
            notifyAll();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String token = tokens.get(conn);
        if (token == null) {
            JSONObject auth = JSON.parseObject(message);
            String given = auth.getString("token");
            boolean ok = auth.getIntValue("type") == 100000 && given != null && api.socketTokens.containsKey(given);
            if (ok) {
                tokens.put(conn, given);
            }
            JSONObject obj = new JSONObject();
            obj.put("code", ok ? 200 : 401);
            JSONObject reply = new JSONObject();
            reply.put("type", 10000);
            reply.put("obj", obj);
            conn.send(reply.toJSONString());
            return;
        }
        String key = api.socketKeys.get(token);
        JSONObject task = JSON.parseObject(new String(crypt(Cipher.DECRYPT_MODE, key, Base64.getUrlDecoder().decode(message)), StandardCharsets.UTF_8));
        int type = task.getIntValue("type");
        String deviceId = task.getString("deviceId");
        JSONObject info = task.getJSONObject("obj");
        JSONObject result = new JSONObject(true);
        result.put("orignOperateId", info.getString("operateId"));
        result.put("ts", System.currentTimeMillis());
        int code = 200;
        ElectricScooterApi.Scooter scooter = api.scooters.get(deviceId);
        if (scooter == null || !deviceId.equals(api.socketTokens.get(token))) {
            code = 404;
        } else if (type == 100001) {
            Long user = api.socketUsers.get(token);
            if (scooter.userId != null && !scooter.userId.equals(user)) {
                code = 409;
            } else {
                api.bind(scooter, user);
                result.put("escooterAppKey", scooter.appKey);
            }
        } else if (type == 100011) {
            scooter.destinations.add(info);
        } else {
            code = 400;
        }
        JSONObject obj = new JSONObject(true);
        obj.put("code", code);
        obj.put("object", result.toJSONString());
        JSONObject reply = new JSONObject(true);
        reply.put("deviceId", deviceId);
        reply.put("type", type - 90000);
        reply.put("ts", System.currentTimeMillis());
        reply.put("obj", obj.toJSONString());
        conn.send(Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, key, reply.toJSONString().getBytes(StandardCharsets.UTF_8))));
    }

    private static byte[] crypt(int mode, String key64, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key64), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        tokens.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
