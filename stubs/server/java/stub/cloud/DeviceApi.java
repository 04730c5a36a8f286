package stub.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for the devices of an account (part of the cloud stand-in, see CloudServer):
 * the cloud devices bound to each user and the offline (locally bound) devices, which are the
 * records that OfflineDeviceApi keeps for the user, in order of bind time and paged after a bind time;
 * the same lists of the devices on no car (no accountCarId) for the vehicle's bind screen.
 */
public class DeviceApi implements CloudServer.Api {

    /** Cloud devices per user id, each in the shape the plugins read. */
    public final Map<Long, List<JSONObject>> devices = new ConcurrentHashMap<>();
    private CloudServer server;

    @Override
    public void register(CloudServer server) {
        this.server = server;
        server.route("/accountApi/V2/getAllDeviceForUser", req -> pages(req, false));
        server.route("/accountApi/V2/getAllDeviceNotBindCarForUser", req -> pages(req, true));
    }

    private JSONObject pages(CloudServer.Request req, boolean onNoCar) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject page = new JSONObject(true);
        page.put("cardeviceserviceCardeviceList", page(devices.get(user), onNoCar,
                req.json.getLong("onlineBindTime"), req.json.getIntValue("onlineCount")));
        page.put("offlinedeviceserviceDeviceList", page(offlineDevicesOf(user), onNoCar,
                req.json.getLong("offlineBindTime"), req.json.getIntValue("offlineCount")));
        return page;
    }

    /** The devices bound after the given time (only those on no car if asked), at most count of them (count 0: all). */
    private static List<JSONObject> page(List<JSONObject> all, boolean onNoCar, Long after, int count) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject device : all == null ? new ArrayList<JSONObject>() : all) {
            if ((after == null || device.getLongValue("bindTime") > after) && (count <= 0 || list.size() < count)
                    && !(onNoCar && device.getLong("accountCarId") != null)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The offline device records (OfflineDeviceApi) of the user, by bind time. */
    public List<JSONObject> offlineDevicesOf(long user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject device : server.api(OfflineDeviceApi.class).devices.values()) {
            if (Long.valueOf(user).equals(device.getLong("userId"))) {
                list.add(device);
            }
        }
        list.sort(Comparator.comparingLong(d -> d.getLongValue("bindTime")));
        return list;
    }

    public List<JSONObject> devicesOf(long user) {
        return devices.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }
}
