/*
 * Syncs dash-cam GPS log files to local storage, cuts them into trip segments and reports each
 * segment to the application as a JSON record. A single shared instance is driven by start(),
 * which loads the device, prepares two working directories and asks a GpsSyncSource for the file
 * list. setFileNodes then empties both directories and downloads the files one at a time, from the
 * last index down to zero. Once index -1 is reached, a background thread parses the files in
 * ascending order and feeds each line to the current EdogResultCallback parser. The parser writes
 * segment files and keeps distance, speed and time totals in fields of the outer class. Progress,
 * completion and errors go to a weakly held SyncListener.
 */
package com.mibetro.dashcam.download.sync;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.EdogResultCallback;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.TimeUtils;
import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Kept as a lazily created singleton, so a second start() replaces the listener, parser and paths
 * of the earlier run, while fields such as lastEndTime and writer carry over.
 */
public class GpsTrackDownloader {

    private static final String TAG = "GpsTrackDownloader";
    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GpsTrackDownloader instance;

    private static final String KEY_START_TIME = "startTime";

    private static final String KEY_END_TIME = "endTime";

    private static final String KEY_AVG_SPEED = "avgSpeed";

    private static final String KEY_MAX_SPEED = "maxSpeed";

    private static final String KEY_USER_ID = "userId";

    private static final String KEY_DURATION = "duration";

    private static final String KEY_DISTANCE = "distance";

    private static final String KEY_PATH = "path";

    private static final String KEY_DEVICE_ID = "deviceId";

    private static final String KEY_CHANNEL = "channel";

    private static final String KEY_MODULE = "module";

    private static final String KEY_DEVICE_TYPE = "deviceType";

    private static final String KEY_UPLOAD = "upload";

    private static final String KEY_PATH_LEVEL = "pathLevel";

    private WeakReference<SyncListener> callbackRef;
    private DownloadManager downloader;
    /**
     * Filled by the fetcher; downloads run from the last index down to 0, and parsing then runs
     * from 0 upwards.
     */
    private List<HisiGpsFileNode> fileNodes = new ArrayList<>();
    private boolean running;
    private String currentUrl;
    /**
     * Index of the file now downloading, reused by retryCurrent().
     */
    private int fileIndex;
    private String model;
    private File downloadDir;
    private File segmentDir;
    private String deviceId = null;
    private long userId;
    private GpsSyncSource fetcher;
    private Integer moduleId;
    private Long channelId;
    private Integer deviceType;
    /**
     * Byte count and time of the previous speed sample; -1 marks that no sample has yet been taken
     * for the current file.
     */
    private long lastBytes;
    private long lastSpeedTime;
    private final String separator = ",";
    //GPS文件输出流
    BufferedWriter writer = null;
    /**
     * Active line parser; start() resets it to the legacy format, and parseFrom swaps it when a
     * version line appears or clears it for other versions.
     */
    private EdogResultCallback parser = new LegacyGpsParser();
    /**
     * End time of the last segment the legacy parser recorded; start() does not reset it, so it
     * lasts for the life of the instance.
     */
    private long lastEndTime = 0;
    private String lastTimeText = null;
    private double avgSpeed = 0;//平均速度
    private double maxSpeed = 0;//最高速度(Km/h)
    private double distance = 0; //距离(m)
    /**
     * Previous fix, used for each distance step; the start coordinates anchor the spread check in
     * isMostlyFarFrom.
     */
    private double prevLat = 0;
    private double prevLon = 0;
    private double lat = 0;
    private double lon = 0;
    private double startLat = 0;
    private double startLon = 0;
    /**
     * Counts parsed points so that every 100th is sampled into pathPoints.
     */
    private int pointCount = 0;
    private List<WheelPathPoint> pathPoints = new ArrayList<>();
    /**
     * Millisecond times of each valid V02 point; the first and last give the segment's start and
     * end.
     */
    private List<Long> timestamps = new ArrayList<>();
    private String fileName = null;
    /**
     * Set after a V02 version line until that segment's first valid fix, which then writes
     * versionLine at the top of the new file.
     */
    private boolean pendingHeader = false;
    private Long lastTimestamp = null;
    private String durationText = null;
    /**
     * Last version line seen; it is also sent as the pathLevel of every record.
     */
    private String versionLine = "";

    private GpsTrackDownloader() {
    }


    private SyncListener getCallback() {
        return callbackRef.get();
    }

    /**
     * Downloaded files land in downloadDir under names produced by SignatureGenerator; parseFrom
     * finds them again with fileFor and the same URL.
     */
    private void initDownloader() {
        downloader = new DownloadManager.Builder(BaseApplication.getAppContext()).setDirectory(downloadDir).setNameGenerator(new SignatureGenerator()).build();
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once the file list arrives. deleteRecursively returns false for a missing directory, so
     * a directory that does not exist also ends the run with an error.
     */
    private void startProcessing() {
        // An empty list ends the run with no new data, a working directory that cannot be emptied
        // as an error.
        if (fileNodes != null && fileNodes.size() > 0 && deleteRecursively(segmentDir) && deleteRecursively(downloadDir)) {
            BaseApplication.from(BaseApplication.getAppContext()).onDeviceEvent(userId, deviceId);
            // Starts at the highest index; each successful download moves one index lower.
            startDownloadAt(fileNodes.size() - 1);
        } else {
            running = false;
            if (getCallback() != null && (fileNodes == null || fileNodes.isEmpty())) {
                getCallback().onComplete();
            } else if (getCallback() != null) {
                getCallback().onError();
            }
        }
    }


    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists.
     */
    public static GpsTrackDownloader getInstance() {
        if (instance == null) {
            synchronized (GpsTrackDownloader.class) {
                if (instance == null) {
                    instance = new GpsTrackDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Restarts the download at fileIndex; on success the chain then continues downward from there.
     */
    public void retryCurrent() {
        downloadSegment(fileIndex);
    }

    /**
     * Clears running first so isRunning() reports the stop at once. shutdown() runs whenever a
     * manager exists, so the next run relies on start() building a new one through initDownloader.
     */
    public void stop() {
        running = false;
        if (downloader != null && downloader.isRunning(currentUrl)) {
            cancelCurrent();
        }
        if (downloader != null) {
            downloader.shutdown();
        }
    }

    public void abort() {
        cancelCurrent();
    }

    /**
     * Cancels only the URL of the file in flight.
     */
    public void cancelCurrent() {
        downloader.cancel(currentUrl);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Device module, channel and type are read from the local database and stored for every record
     * this run creates. Both directories are created level by level under the app files directory;
     * if either fails, the run ends with onError. Model tier 1 selects HisiGpsSyncTask and any
     * other tier selects GpsSyncTask.
     */
    public void start(SyncListener callback, String model, String deviceId, long userId) {
        running = true;
        callbackRef = new WeakReference<>(callback);
        this.model = model;
        parser = new LegacyGpsParser();
        this.userId = userId;
        String userDir = String.valueOf(userId);
        this.deviceId = deviceId;
        DBDevice device = DeviceDbService.getInstance(BaseApplication.getAppContext()).loadDevice(this.deviceId);
        moduleId = device.getModule();
        channelId = device.getChannel();
        deviceType = device.getType();
        downloadDir = getSubDir("allGpsDatas", userDir, this.deviceId, "gpsDownloadFiles");
        segmentDir = getSubDir("allGpsDatas", userDir, this.deviceId, "segmentationGpsFiles");
        if (downloadDir != null && segmentDir != null) {
            initDownloader();
            if (DashCamUtils.getModelTier(this.model) == 1) {
                fetcher = new HisiGpsSyncTask();
            } else {
                fetcher = new GpsSyncTask();
            }
            // Success passes the list to setFileNodes; the failure lambda calls the listener
            // passed in, not the weak reference.
            fetcher.fetchGpsFileNodes(this::setFileNodes, () -> {
                running = false;
                callback.onError();
            });
            return;
        }
        AppLog.logError(TAG, "create file failed");
        running = false;
        if (getCallback() != null) {
            getCallback().onError();
        }
    }

    /**
     * Calls startSync on the fetcher before cancelling and shutting down, as downloadSegment also
     * does once every file is downloaded.
     */
    public void stopAll() {
        fetcher.startSync();
        stop();
    }

    public void setFileNodes(List<HisiGpsFileNode> nodes) {
        this.fileNodes = nodes;
        startProcessing();
    }

    private void startDownloadAt(int index) {
        downloadSegment(index);
    }

    /**
     * Speed tracking is reset for every file. A negative index means every file is downloaded:
     * startSync is called and parsing starts on a new thread, off the download callbacks.
     * Otherwise the node's URL is downloaded, and onSuccess recurses with index - 1; running out
     * of space or an error ends the run.
     */
    protected void downloadSegment(int index) {
        lastBytes = -1;
        lastSpeedTime = System.currentTimeMillis();
        if (index < 0) {
            fetcher.startSync();
            //segmentation
            new Thread(new Runnable() {
                @Override
                public void run() {
                    parseFrom(0);
                }
            }).start();
            return;
        } else {
            fileIndex = index;
            currentUrl = buildUrl(fileNodes.get(index));
            downloader.download(currentUrl, null, new DownloadListener() {
                @Override
                public void onExists() {
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess(File file) {
                    startDownloadAt(index - 1);
                }

                @Override
                public void onNoSpace() {
                    running = false;
                    if (getCallback() != null) {
                        getCallback().onError();
                    }
                }

                @Override
                public void onError() {
                    running = false;
                    if (getCallback() != null) {
                        getCallback().onError();
                    }
                }

                @Override
                public void onVerifying() {

                }

                @Override
                public void onProgress(long totalSize, long currentSize) {
                    // Percent of the current file only: 250000 of 1000000 bytes gives 25.
                    int progress = (int) (currentSize * 100 / totalSize);
                    long speed = 0;
                    // The first callback after downloadSegment only records a baseline.
                    if (lastBytes < 0) {
                        lastBytes = currentSize;
                        lastSpeedTime = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - lastSpeedTime > 300) {
                        long spentTime = System.currentTimeMillis() - lastSpeedTime;
                        long bytesDelta = currentSize - lastBytes;
                        // A drop in byte count counts as zero, not as a negative speed.
                        if (bytesDelta < 0) {
                            bytesDelta = 0;
                        }
                        speed = bytesDelta * 1000 / spentTime;
                        lastBytes = currentSize;
                        lastSpeedTime = System.currentTimeMillis();
                    }

                    // The baseline call and callbacks that fall inside a window report a speed of
                    // 0.
                    if (speed > 0) {
                        if (getCallback() != null) {
                            getCallback().onProgressUpdate(progress, speed);
                        }
                    } else {
                        if (getCallback() != null) {
                            getCallback().onProgressUpdate(progress, 0);
                        }
                    }
                }
            }, true);
        }
    }

    private String buildUrl(HisiGpsFileNode node) {
        String baseUrl = ApiRequests.getBaseUrl();
        StringBuilder sb = new StringBuilder();
        sb.append("http://").append(baseUrl).append(node.getPath()).append(node.getName());
        return sb.toString();
    }

    /**
     * Builds a flat map of the segment summary, with path joined onto segmentDir, and hands its
     * JSON text to the application's onMessage; userId and deviceId come from the fields start()
     * set.
     */
    private void insertRecord(long startTime, double avgSpeed, double distance, double maxSpeed, String path, Long endTime, String duration, Integer module, Long channel, Integer deviceType, Boolean upload, String pathLevel) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(KEY_START_TIME, startTime);
        properties.put(KEY_AVG_SPEED, avgSpeed);
        properties.put(KEY_MAX_SPEED, maxSpeed);
        properties.put(KEY_END_TIME, endTime);
        properties.put(KEY_USER_ID, userId);
        properties.put(KEY_DURATION, duration);
        properties.put(KEY_DISTANCE, distance);
        properties.put(KEY_PATH, new File(segmentDir, path).getPath());
        properties.put(KEY_DEVICE_ID, deviceId);
        properties.put(KEY_CHANNEL, channel);
        properties.put(KEY_MODULE, module);
        properties.put(KEY_DEVICE_TYPE, deviceType);
        properties.put(KEY_UPLOAD, upload);
        properties.put(KEY_PATH_LEVEL, pathLevel);

        String msg = JSON.toJSONString(properties);
        BaseApplication.from(BaseApplication.getAppContext()).onMessage(msg);
    }

    /**
     * Parser for files holding $V02 lines: 13 comma-separated fields per record, with field 0 a
     * time in seconds, 1 the status, 2 and 3 latitude and longitude, and 5 the speed. A segment
     * runs from one version line to the next.
     */
    class V02GpsParser implements EdogResultCallback {

        /**
         * 28800000 ms is eight hours, added to each time only for model tier 1.
         */
        int timeOffsetMs = 28800000;
        String lastStatus = null;
        long segmentStart = 0;

        /**
         * Closes the previous segment file and opens a new one in segmentDir, named from
         * segmentStart in seconds. That is the value left by the previous segment, or 0 for a new
         * parser.
         */
        private void createOutputFile() {
            closeWriter();
            fileName = "/GpsInfo" + segmentStart / 1000 + ".txt";

            File file = new File(segmentDir, fileName);
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(String text) {
            // A version line closes the current segment and opens a new file, and the header is
            // written later, at the first valid fix.
            if (text.contains("$V")) {
                pendingHeader = true;
                versionLine = text;
                onFinish();
                createOutputFile();
                return;
            }

            String[] arr = null;
            try {
                arr = text.split(",");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //split error
            if (arr.length != 13) {
                return;
            }
            String status = arr[1];
            // Non-A lines before a segment's first valid fix are dropped, so each file starts with
            // its version line.
            if (!"A".equals(status) && pendingHeader) {
                return;
            }
            // Non-A lines after that are copied to the file but add nothing to the totals.
            if (!"A".equals(status)) {
                try {
                    writer.write(text);
                    writer.newLine();
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            lat = Double.parseDouble(arr[2]);
            lon = Double.parseDouble(arr[3]);
            // Field 5 is divided by 100 and multiplied by 3.6: a raw 1000 becomes 36.0.
            double speed = Double.parseDouble(arr[5]) / 100.0 * 3.6;
            segmentStart = Long.parseLong(arr[0]) * 1000;
            if (DashCamUtils.getModelTier(model) == 1) {
                segmentStart += timeOffsetMs;
            }
            timestamps.add(segmentStart);
            pointCount++;
            // Every 100th point is sampled for the spread check; the counter is reset just below
            // at a segment's first fix, so sampling counts from there.
            if (pointCount % 100 == 0) {
                pathPoints.add(new WheelPathPoint.Builder(lat, lon)
                        .withSpeed((float) speed)
                        .build());
            }
            // The first valid fix after a version line sets the start position and writes the
            // stored version line before this point.
            if (pendingHeader) {
                pendingHeader = false;
                pointCount = 0;
                startLat = lat;
                startLon = lon;
                try {
                    writer.write(versionLine);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.write(text);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (speed > 0) {
                maxSpeed = Math.max(maxSpeed, speed);
            }
            // lastStatus is only null or "A", so distance is added from the previous valid fix
            // once this segment has one.
            if ("A".equals(lastStatus)) {
                distance += distanceMeters(prevLon, prevLat, lon, lat);
            }
            prevLat = lat;
            prevLon = lon;
            lastStatus = status;
        }

        /**
         * A segment is recorded only with a start fix, at least 20% of its samples 500 m or more
         * from the start, a distance of at least 1000 m and a top speed of at least 10. A single
         * stored time gives equal start and end. Apart from the empty-times return, the totals are
         * reset afterwards whether or not a record was made.
         */
        @Override
        public void onFinish() {
            //无效数据
            if (startLat == 0 || startLon == 0) {
            } else if (isMostlyFarFrom(pathPoints, startLat, startLon)
                    && distance >= 1000 && maxSpeed >= 10) {//10km/h
                if (timestamps.size() <= 0) {
                    return;
                }
                if (timestamps.size() == 1) {
                    lastTimestamp = timestamps.get(0);
                    segmentStart = lastTimestamp;
                } else {
                    segmentStart = timestamps.get(0);
                    lastTimestamp = timestamps.get(timestamps.size() - 1);
                }
                durationText = TimeUtils.formatDuration(segmentStart, lastTimestamp);
                avgSpeed = distance / TimeUtils.hoursBetween(segmentStart, lastTimestamp);
                insertRecord(segmentStart, avgSpeed, distance, maxSpeed, fileName, lastTimestamp, durationText, moduleId, channelId, deviceType, false, versionLine);
            }
            pathPoints.clear();
            timestamps.clear();
            distance = 0;
            maxSpeed = 0;
            prevLon = 0;
            prevLat = 0;
            pointCount = 0;
            lastTimeText = "";
            startLat = 0;
            startLon = 0;
            lastStatus = null;

        }
    }

    /**
     * Parser for the default line format, and the first parser of each run: 8 comma-separated
     * fields, with field 0 a yyyy-MM-dd HH:mm:ss time, 2 the status, 3 a speed followed by 'k', 4
     * and 5 latitude and longitude, and 6 a segment flag.
     */
    class LegacyGpsParser implements EdogResultCallback {
        String lastStatus = null;
        long segmentStart = 0;
        /**
         * Parses in the phone's default time zone, so start and end times follow that setting.
         */
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public void onFail(String text) {

            String[] arr = text.split(",");
            //split error
            if (arr.length != 8) {
                return;
            }
            // Counted before the status is checked, so V lines also advance the sampling counter.
            pointCount++;

            String segmentFlag = arr[6];
            String segmentInfo = arr[0];
            // Strips the separators from the time, so yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmmss
            // for the segment's file name; a field 0 shorter than 11 characters throws here.
            String timeText = segmentInfo.substring(0, 10).replace("-", "") + segmentInfo.substring(11).replace(":", "");
            // Speed is the text before the first 'k', so "36km/h" reads as 36.0.
            double tempLastSpeed = Double.parseDouble(arr[3].split("k")[0]);
            lat = Double.parseDouble(arr[4]);
            lon = Double.parseDouble(arr[5]);
            String status = arr[2];
            if (pointCount % 100 == 0 && "A".equals(status)) {
                pathPoints.add(new WheelPathPoint.Builder(lat, lon)
                        .withSpeed((float) tempLastSpeed)
                        .build());
            }

            // Field 6 equal to "1" starts a new segment, whose start is parsed again. If the full
            // text fails to parse, the last 19 characters (one "yyyy-MM-dd HH:mm:ss" stamp) are
            // tried.
            if ("1".equals(segmentFlag)) {
                // The previous segment is finished before its start is cleared and the new one parsed.
                onFinish();
                segmentStart = 0;
                if (segmentStart == 0) {
                    Date d;
                    try {
                        d = format.parse(segmentInfo);
                        if (d != null) {
                            segmentStart = d.getTime();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            d = format.parse(segmentInfo.substring(segmentInfo.length() - 19));
                            if (d != null) {
                                segmentStart = d.getTime();
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // The totals are reset and the new file is opened.

                fileName = "/GpsInfo" + timeText + ".txt";
                distance = 0;
                prevLon = 0;
                prevLat = 0;
                lastTimeText = "";
                pointCount = 0;
                maxSpeed = 0;
                pathPoints.clear();
                lastStatus = null;

                closeWriter();
                File file = new File(segmentDir, fileName);
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Lines are written and counted only while a file is open, so lines before the first
            // segment flag are skipped when no writer exists.
            if (writer != null) {
                //写入行
                try {
                    writer.write(text);
                    //写入换行
                    writer.newLine();
                    //刷新内部缓存的数据，以免出现写入数据的不完整性
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Void fixes stay in the file but add nothing to speed or distance.
                if ("V".equals(status)) {
                    return;
                }
                // The flag line's own fix becomes the start position for the spread check.
                if ("1".equals(segmentFlag)) {
                    pointCount = 0;
                    startLat = lat;
                    startLon = lon;
                }
                if (tempLastSpeed > 0) {
                    maxSpeed = Math.max(maxSpeed, tempLastSpeed);
                }
                if ("A".equals(lastStatus)) {
                    distance += distanceMeters(prevLon, prevLat, lon, lat);
                }
                prevLat = lat;
                prevLon = lon;
                lastStatus = status;
                // Keeps the text time of the last valid fix; onFinish parses it as the segment
                // end.
                lastTimeText = segmentInfo;
            }
        }

        /**
         * Also called by parseFrom at the end of every file. It requires spread samples, a last
         * fix time, a start that differs from the previous recorded end, at least 1000 m and a top
         * speed of at least 10. Unlike the V02 parser, it clears only the start position, and the
         * totals are reset at the next segment flag.
         */
        @Override
        public void onFinish() {
            //无效数据不添加
            if (isMostlyFarFrom(pathPoints, startLat, startLon)
                    && !TextUtils.isEmpty(lastTimeText)
                    && segmentStart != lastEndTime
                    && distance >= 1000
                    && maxSpeed >= 10) {
                try {
                    // lastEndTime now holds this segment's end, which the next call compares its
                    // start against.
                    lastEndTime = format.parse(lastTimeText).getTime();
                    durationText = TimeUtils.formatDuration(segmentStart, lastEndTime);
                    avgSpeed = distance / TimeUtils.hoursBetween(segmentStart, lastEndTime);
                    insertRecord(segmentStart, avgSpeed, distance, maxSpeed, fileName, lastEndTime, durationText, moduleId, channelId, deviceType, false, versionLine);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            startLat = 0;
            startLon = 0;
        }
    }

    /**
     * Takes longitude before latitude and reorders them for Location.distanceBetween; the result
     * is in metres.
     */
    private double distanceMeters(double lon, double lat, double lon1, double lat1) {
        float[] result = new float[1];
        Location.distanceBetween(lat, lon, lat1, lon1, result);
        return Math.abs(result[0]);
    }

    /**
     * Walks down from the app files directory, creating each missing level with mkdir, and returns
     * null if any level cannot be made; ("a", "b") yields filesDir/a/b.
     */
    private File getSubDir(String... paths) {
        File dir = BaseApplication.getAppContext().getFilesDir();
        for (String path : paths) {
            dir = new File(dir, path);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    return null;
                }
            }
        }
        return dir;
    }

    /**
     * Empties a directory: files are deleted and subdirectories emptied in turn, but no directory
     * itself is removed. Returns false for null or missing input and stops at the first file that
     * cannot be deleted; an empty existing directory gives true.
     */
    private boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File e : files) {
                if (e.isDirectory()) {
                    if (!deleteRecursively(e)) {
                        return false;
                    }
                } else {
                    if (!e.delete()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds the default zone's raw offset and ignores daylight saving: a raw offset of 3600000 ms
     * moves a time forward one hour.
     */
    private long toLocalTime(long time) {
        TimeZone tz = TimeZone.getDefault();
        return time + tz.getRawOffset();
    }

    /**
     * Parses one downloaded file, then recurses to the next; recursion depth grows by one per
     * file. The current parser and its per-segment totals carry over between files, so one segment
     * can span several files. After the last file, the download directory is deleted and stop()
     * and the listener's success (onStart) are posted to the main thread.
     */
    private void parseFrom(int index) {
        // Past the last node, the downloaded copies are deleted while the segment files in
        // segmentDir remain. The listener is then called on the main thread.
        if (index >= this.fileNodes.size()) {
            FileUtil.deleteFile(downloadDir.getPath());
            new Handler(Looper.getMainLooper()).post(() -> {
                stop();
                if (getCallback() != null) {
                    // the listeners take onStart as the sync's success (onComplete: no new data)
                    getCallback().onStart();
                }
            });
            return;
        }
        HisiGpsFileNode fileNode = fileNodes.get(index);
        // Looks up the local copy under the same URL buildUrl produced for the download.
        File file = downloader.fileFor(buildUrl(fileNode));
        BufferedReader br = null;
        try {
            // If the file cannot be opened, br stays null, the loop is skipped and only the
            // parser's onFinish runs.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String line;
        while (br != null) {
            try {
                line = br.readLine();
                if (line == null) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            // The version line picks the parser before the line itself is passed on, so the V02
            // parser sees its own header. "$V02" keeps or creates a V02 parser, finishing any
            // other first. Any other version finishes the current parser and leaves none, so lines
            // are ignored until the next "$V02".
            if (line.startsWith("$V")) {
                String versionId = line.substring(2);
                switch (versionId) {
                    case "02":
                        if (parser == null) {
                            parser = new V02GpsParser();
                        } else if (!(parser instanceof V02GpsParser)) {
                            parser.onFinish();
                            parser = new V02GpsParser();
                        }
                        break;
                    default:
                        if (parser != null) {
                            parser.onFinish();
                            parser = null;
                        }
                        break;
                }
            }

            if (parser != null) {
                parser.onFail(line);
            }
        }
        // Finishes the open segment at the end of each file; the segment file itself is closed
        // only after the last node.
        if (parser != null) {
            parser.onFinish();
        }
        try {
            if (br != null) {
                br.close();
            }
            if (writer != null && index == this.fileNodes.size() - 1) {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        parseFrom(index + 1);

    }

    /**
     * Checks that the sampled points move away from the start: true when at least 20% lie 500 m or
     * more away. For example, 2 of 10 points give 0.2 and pass, while 1 of 10 fails. An empty
     * sample list also passes, so a segment with no sampled point is not held back here.
     */
    private boolean isMostlyFarFrom(List<WheelPathPoint> points, Double lat, Double lon) {
        //无效数据
        if (points.size() <= 0) {
            return true;
        }
        double far = 0;
        for (int i = 0; i < points.size(); i++) {
            WheelPathPoint point = points.get(i);
            double wgLat = point.getWgLat();
            double wgLon = point.getWgLon();
            double distance = distanceMeters(lon, lat, wgLon, wgLat);
            if (distance >= 500) {
                far++;
            }
        }
        return far / (double) points.size() >= 0.2;
    }

}
