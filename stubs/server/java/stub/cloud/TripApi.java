package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints for a user's trips and cloud space (part of the cloud stand-in, see
 * CloudServer): the trip overview with its filters and paging, a trip's track by time window and
 * page (on the path the scooters' trips share), trips the app uploads or deletes,
 * and the cloud gallery's files, devices and recycle bin. Computed from the kept state.
 */
public class TripApi implements CloudServer.Api {

    /** Track points per page of a trip's track. */
    private static final int TRACK_PAGE = 500;
    /**
     * Trips per user, in the WheelPathReDesignBean.ListBean shape as it is sent (startTimestamp,
     * endTimestamp, tripDistance), with their track ("points", "maxSpeed").
     */
    public final Map<Long, List<JSONObject>> trips = new ConcurrentHashMap<>();
    /** Cloud files per user, in the CloudGalleryFile shape; fileStatus 1 = in the recycle bin. */
    public final Map<Long, List<JSONObject>> files = new ConcurrentHashMap<>();

    @Override
    public void register(CloudServer s) {
        s.route("/accountApi/V4/getDeviceTripOverview", req -> {
            JSONArray deviceIds = req.json.getJSONArray("deviceIds");
            Long lastTs = req.json.getLong("lastTs");
            Long start = req.json.getLong("startTimeStamp");
            Long end = req.json.getLong("endTimeStamp");
            Integer category = req.json.getInteger("deviceCategory");
            int count = req.json.getIntValue("count");
            List<JSONObject> matching = new ArrayList<>();
            for (JSONObject trip : tripsOf(req.requireUser())) {
                long ts = trip.getLongValue("startTimestamp");
                if ((deviceIds == null || deviceIds.contains(trip.getString("deviceId")))
                        && (start == null || ts >= start) && (end == null || ts <= end)
                        && (category == null || category == trip.getIntValue("deviceCategory"))) {
                    matching.add(trip);
                }
            }
            JSONObject stats = new JSONObject(true);
            double total = 0, max = 0;
            long time = 0;
            for (JSONObject trip : matching) {
                total += trip.getDoubleValue("tripDistance");
                max = Math.max(max, trip.getDoubleValue("tripDistance"));
                time += trip.getLongValue("endTimestamp") - trip.getLongValue("startTimestamp");
            }
            stats.put("count", matching.size());
            stats.put("totalDistance", total);
            stats.put("maxDistance", max);
            stats.put("totalTime", time);
            stats.put("type", req.json.getIntValue("statisticsType"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject trip : matching) {
                if ((lastTs == null || trip.getLongValue("startTimestamp") < lastTs) && (count <= 0 || page.size() < count)) {
                    page.add(trip);
                }
            }
            JSONObject overview = new JSONObject(true);
            overview.put("deviceTripStatisticsDTO", stats);
            overview.put("list", page);
            return overview;
        });
        s.route("/carpositionApi/getHistoryDeviceTrackWithTripId", req -> {
            JSONObject trip = null;
            for (JSONObject t : tripsOf(req.requireUser())) {
                if (t.getString("id").equals(req.param("tripId")) && t.getString("deviceId").equals(req.param("deviceId")) && t.containsKey("points")) {
                    trip = t;
                }
            }
            if (trip == null) {
                // not a trip of this list: the scooters' own trips answer on the same path
                return scooterTrack(s, req);
            }
            // points are [lon, lat, ts in seconds, speed]; one window of the trip, page by page
            long from = Long.parseLong(req.param("startTimestamp"));
            long to = Long.parseLong(req.param("endTimestamp"));
            List<Object> inWindow = new ArrayList<>();
            JSONArray points = trip.getJSONArray("points");
            for (int i = 0; points != null && i < points.size(); i++) {
                long ts = points.getJSONArray(i).getLongValue(2) * 1000;
                if (ts >= from && ts <= to) {
                    inWindow.add(points.get(i));
                }
            }
            int page = Integer.parseInt(req.param("pageIndex"));
            List<Object> pagePoints = inWindow.subList(Math.min(inWindow.size(), (page - 1) * TRACK_PAGE),
                    Math.min(inWindow.size(), page * TRACK_PAGE));
            JSONObject track = new JSONObject(true);
            track.put("total", inWindow.size());
            track.put("size", pagePoints.size());
            track.put("maxSpeed", String.valueOf(trip.getFloatValue("maxSpeed")));
            track.put("points", pagePoints);
            return track;
        });
        // a trip file the phone synced from a camera goes up as a post's file does
        s.route("/offlineTrackApi/getUploadToken", req -> s.api(FeedApi.class).uploadToken(req));
        s.route("/offlineTrackApi/offlineTrackUploaded", req -> {
            JSONObject trip = new JSONObject(true);
            trip.put("id", String.valueOf(s.newId()));
            trip.put("deviceId", req.param("deviceId"));
            trip.put("filePath", req.param("storeFileCdnFileName"));
            trip.put("tripDistance", Double.valueOf(req.param("tripDistance")));
            trip.put("startTimestamp", Long.valueOf(req.param("startTs")));
            trip.put("endTimestamp", Long.valueOf(req.param("endTs")));
            trip.put("deviceCategory", 1);
            trip.put("storeType", 2);
            tripsOf(req.requireUser()).add(trip);
            s.api(AccountApi.class).award(req.requireUser(), AccountApi.FIRST_TRIP);
            return true;
        });
        s.route("/accountApi/V4/deleteByIdList", req -> {
            JSONArray ids = req.json.getJSONArray("idList");
            return tripsOf(req.requireUser()).removeIf(t -> ids != null && ids.contains(t.getString("id")));
        });
        s.route("/UserspaceApi/getUserSpaceBrief", req -> overview(req.requireUser(), null));
        s.route("/UserspaceApi/getFilesByUser", req -> {
            JSONArray deviceIds = req.json.getJSONArray("deviceIds");
            Long start = req.json.getLong("startCreateTs");
            Long end = req.json.getLong("endCreateTs");
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject f : filesOf(req.requireUser())) {
                long ts = f.getLongValue("createTimestamp");
                if (f.getIntValue("fileStatus") == 0
                        && (deviceIds == null || deviceIds.isEmpty() || deviceIds.contains(f.getString("deviceId")))
                        && (start == null || ts >= start) && (end == null || ts <= end)) {
                    page.add(f);
                }
            }
            return overview(req.requireUser(), page(page, req));
        });
        s.route("/UserspaceApi/getNearRecycleFiles", req -> {
            List<JSONObject> recycled = new ArrayList<>();
            for (JSONObject f : filesOf(req.requireUser())) {
                if (f.getIntValue("fileStatus") == 1) {
                    recycled.add(f);
                }
            }
            return overview(req.requireUser(), page(recycled, req));
        });
        s.route("/UserspaceApi/recycleFile", req -> {
            JSONArray ids = req.json.getJSONArray("fileIdList");
            List<String> recycled = new ArrayList<>();
            for (JSONObject f : filesOf(req.requireUser())) {
                if (ids != null && ids.contains(f.getString("fileId")) && f.getIntValue("fileStatus") == 0) {
                    f.put("fileStatus", 1);
                    recycled.add(f.getString("fileId"));
                }
            }
            return recycled;
        });
        s.route("/UserspaceApi/getFilesByFileIdList", req -> {
            JSONArray ids = req.json.getJSONArray("fileIds");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject f : filesOf(req.requireUser())) {
                if (ids != null && ids.contains(f.getString("fileId"))) {
                    found.add(f);
                }
            }
            return found;
        });
        s.route("/UserspaceApi/getDeviceStats", req -> {
            Map<String, JSONObject> byDevice = new ConcurrentHashMap<>();
            for (JSONObject f : filesOf(req.requireUser())) {
                if (f.getIntValue("fileStatus") != 0) {
                    continue;
                }
                JSONObject d = byDevice.computeIfAbsent(f.getString("deviceId"), id -> {
                    JSONObject o = new JSONObject(true);
                    o.put("deviceId", id);
                    o.put("deviceType", f.get("genDeviceType"));
                    o.put("deviceModule", f.get("genDeviceModule"));
                    o.put("deviceChannel", f.get("genDeviceChannel"));
                    return o;
                });
                String kind = f.getIntValue("fileType") == 1 ? "video" : "pic";
                d.put(kind + "Count", d.getIntValue(kind + "Count") + 1);
                d.put(kind + "Size", d.getLongValue(kind + "Size") + f.getLongValue("mainObjSize"));
            }
            return new ArrayList<>(byDevice.values());
        });
    }

    /** The track of a scooter's trip (ElectricScooterApi keeps those), all in one page. */
    private static Object scooterTrack(CloudServer s, CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        ElectricScooterApi.Scooter scooter = s.api(ElectricScooterApi.class).scooters.get(String.valueOf(req.param("deviceId")));
        for (JSONObject t : scooter == null || !Long.valueOf(user).equals(scooter.userId) ? new ArrayList<JSONObject>() : scooter.trips) {
            if (t.getString("id").equals(req.param("tripId"))) {
                JSONObject o = new JSONObject(true);
                o.put("total", t.getJSONArray("points").size());
                o.put("size", t.getJSONArray("points").size());
                o.put("points", t.getJSONArray("points"));
                return o;
            }
        }
        throw new CloudServer.Failure(404, "no such trip");
    }

    /** Newest first, after lastCreateTs, at most pageCount. */
    private static List<JSONObject> page(List<JSONObject> list, CloudServer.Request req) {
        Long last = req.json.getLong("lastCreateTs");
        int count = req.json.getIntValue("pageCount");
        list.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("createTimestamp")).reversed());
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject f : list) {
            if ((last == null || f.getLongValue("createTimestamp") < last) && (count <= 0 || page.size() < count)) {
                page.add(f);
            }
        }
        return page;
    }

    /** The space totals of the user's files, with the given page of files. */
    private JSONObject overview(long user, List<JSONObject> fileList) {
        JSONObject o = new JSONObject(true);
        o.put("userId", user);
        long videoSize = 0, picSize = 0, recycleSize = 0;
        int videoCount = 0, picCount = 0, recycleCount = 0;
        for (JSONObject f : filesOf(user)) {
            long size = f.getLongValue("mainObjSize");
            if (f.getIntValue("fileStatus") == 1) {
                recycleSize += size;
                recycleCount++;
            } else if (f.getIntValue("fileType") == 1) {
                videoSize += size;
                videoCount++;
            } else {
                picSize += size;
                picCount++;
            }
        }
        o.put("diskSize", 10L * 1024 * 1024 * 1024);
        o.put("videoSize", videoSize);
        o.put("videoCount", videoCount);
        o.put("picSize", picSize);
        o.put("picCount", picCount);
        o.put("recycleSize", recycleSize);
        o.put("recycleCount", recycleCount);
        o.put("fileList", fileList);
        return o;
    }

    public List<JSONObject> tripsOf(long user) {
        List<JSONObject> list = trips.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
        list.sort(Comparator.comparingLong((JSONObject t) -> t.getLongValue("startTimestamp")).reversed());
        return list;
    }

    /**
     * What a camera with its own mobile data uploads once it is bound to the user: its last two
     * trips with their tracks, and a clip and a photo in the cloud space (the camera stand-in's samples).
     */
    public void uploadedBy(String deviceId, long user, CloudServer s) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        // the camera as the cloud knows it since its binding: its type and module name its trips
        JSONObject device = s.api(OfflineDeviceApi.class).devices.getOrDefault(deviceId, new JSONObject());
        for (int n = 1; n <= 2; n++) {
            // trips of ten and twenty minutes that ended within the last hour
            long start = now - n * 1_800_000L;
            JSONObject trip = new JSONObject(true);
            trip.put("id", String.valueOf(s.newId()));
            trip.put("deviceId", deviceId);
            trip.put("deviceCategory", 1);
            trip.put("deviceType", device.get("type"));
            trip.put("deviceModule", device.get("module"));
            trip.put("storeType", 2);
            trip.put("startTimestamp", start);
            trip.put("endTimestamp", start + n * 600_000L);
            trip.put("tripDistance", 4000.0 * n);
            // the top speed in m/s, as the app reads it (about 43 and 47 km/h)
            trip.put("maxSpeed", 11.0 + n);
            JSONArray points = new JSONArray();
            for (int i = 0; i <= 10; i++) {
                points.add(new Object[]{116.30 + i * 0.004 * n, 39.90 + i * 0.003, start / 1000 + i * 60L * n, 30 + i});
            }
            trip.put("points", points);
            tripsOf(user).add(trip);
        }
        String[][] uploads = {{"keypoint/EVT_20240105_101200.mp4", "1"}, {"photo/PIC_20240105_101500.jpg", "0"}};
        for (String[] upload : uploads) {
            JSONObject f = new JSONObject(true);
            String name = upload[0].substring(upload[0].indexOf('/') + 1);
            f.put("fileId", String.valueOf(s.newId()));
            f.put("deviceId", deviceId);
            f.put("fileType", Integer.parseInt(upload[1]));
            f.put("fileStatus", 0);
            f.put("createTimestamp", now - 600_000L);
            // the time the file covers
            f.put("fileStartTs", now - 610_000L);
            f.put("fileEndTs", now - 600_000L);
            long size = new java.io.File(stub.device.HotspotServer.SAMPLES, upload[0]).length();
            f.put("mainObjSize", size);
            // 1: a file with bytes counts in the used space, which sums mainObjSize
            f.put("userSized", size > 0 ? 1 : 0);
            f.put("fileOrigName", name);
            f.put("mainUrl", s.url("/media/" + upload[0]));
            f.put("iconUrl", s.url("/media/photo/PIC_20240105_101500.jpg"));
            f.put("compressedUrl", s.url("/media/photo/PIC_20240105_101500.jpg"));
            f.put("compressedWidth", 640);
            f.put("compressedHeight", 360);
            filesOf(user).add(f);
        }
    }

    public List<JSONObject> filesOf(long user) {
        return files.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
    }
}
