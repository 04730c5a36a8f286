package stub.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for the devices of an account (part of the cloud stand-in, see CloudServer):
 * the cloud devices bound to each user and the offline (locally bound) devices reported by the app.
 */
public class DeviceApi implements CloudServer.Api {

    /** Cloud devices per user id, each in the shape the plugins read. */
    public final Map<Long, List<JSONObject>> devices = new ConcurrentHashMap<>();
    /** Offline devices per user id. */
    public final Map<Long, List<JSONObject>> offlineDevices = new ConcurrentHashMap<>();

    @Override
    public void register(CloudServer server) {
        server.route("/accountApi/V2/getAllDeviceForUser", req -> {
            long user = req.requireUser();
            JSONObject page = new JSONObject(true);
            page.put("cardeviceserviceCardeviceList", page(devices.get(user), req.json.getIntValue("onlineCount")));
            page.put("offlinedeviceserviceDeviceList", page(offlineDevices.get(user), req.json.getIntValue("offlineCount")));
            return page;
        });
    }

    private static List<JSONObject> page(List<JSONObject> all, int count) {
        List<JSONObject> list = all == null ? new ArrayList<>() : new ArrayList<>(all);
        return count > 0 && list.size() > count ? list.subList(0, count) : list;
    }

    public List<JSONObject> devicesOf(long user) {
        return devices.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }
}
