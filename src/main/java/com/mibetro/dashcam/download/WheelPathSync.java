/*
 * Syncs GPS track files from the connected device into per-trip segment files and trip records.
 * start reports sync status 1, fetches the file list, clears both working directories and
 * downloads the files from the last index to the first. After the last download, processNode reads
 * the files in list order and sends each line to the current handler (CsvGpsWriter or
 * HeaderGpsWriter, chosen by "$V" version lines). The handler writes the trip's lines into
 * segmentDir, accumulates distance and speed, and saves a JSON record for each trip that passes
 * the movement thresholds. Status 0 is then sent and the downloader, dialogs and pending transfer
 * are released. Both handlers read and write the same position, time and statistics fields of this
 * instance.
 */
package com.mibetro.dashcam.download;

import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.dashcam.request2.GpsFileListRequest;
import com.mibetro.dashcam.request2.SetGpsSyncStatusRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.TimeUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

/**
 * Downloads the GPS files from the device, splits them into trip segments
 * and stores a record for every trip found.
 */
public class WheelPathSync {
    private static final String TAG = "WheelPathSync";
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
    /**
     * Read from the device's database row in start and copied unchanged into every saved record.
     */
    private Integer deviceModule;
    private Long deviceChannel;
    private Integer deviceType;
    private BaseDeviceActivity activity;
    private DownloadManager downloader;
    HorizontalProgressDialog progressDialog;
    MessageDialog cancelDialog;
    /**
     * Owner of the records; saveRecord puts it under "userId", and the duplicate lookup in both
     * onFinish methods also uses it.
     */
    private long userId;
    private File downloadDir;
    private File segmentDir;
    /**
     * Set by downloadNode. The close listener cancels currentUrl, and the keep-syncing buttons
     * restart currentNode, so these must match the transfer in progress.
     */
    private String currentUrl;
    private int currentNode;
    /**
     * Only entries whose names pass isPlainFileName. Downloads go from the last index down to 0,
     * but processNode parses from index 0 upward.
     */
    private List<HisiGpsFileNode> nodes = new ArrayList<>();
    private String deviceId = null;
    /**
     * Both handlers split lines on it; CsvGpsWriter needs exactly 8 fields and HeaderGpsWriter
     * reads fields 0 to 5.
     */
    private final String separator = ",";
    /**
     * -1 is a marker meaning no progress has been reported yet for this file; onProgress then
     * takes that report as the baseline instead of working out a speed.
     */
    private long lastProgressBytes;
    private long lastProgressTime;
    private SyncStateListener syncListener;

    /**
     * Shared by both handlers and processNode. Each new segment replaces it, and processNode
     * closes and clears it after the last file, so a segment that runs on into the next file keeps
     * its lines and the next sync starts with no writer.
     */
    BufferedWriter writer = null;
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a half-built
     * instance to another thread.
     */
    private static volatile WheelPathSync instance;
    /**
     * A file without any "$V" line is parsed as CSV. While this is null, processNode drops lines
     * until a "$V02" line arrives.
     */
    private EdogResultCallback lineHandler = new CsvGpsWriter();
    /**
     * State of the segment in progress, shared by both handlers. Each handler's onFinish and
     * segment-start code reset it, so a handler switch must call onFinish first, which processNode
     * does.
     */
    private long startTime = 0L;
    /**
     * End time of the last trip CsvGpsWriter saved. A segment whose startTime equals it is not
     * saved again.
     */
    private long lastEndTime = 0L;
    private String lastPointTime = null;
    private double averageSpeed = 0.0d;
    private double maxSpeed = 0.0d;
    private double distance = 0.0d;
    private String currentStatus = null;
    /**
     * Distance is only added when the previous counted point was "A", so the first point after a
     * reset adds nothing.
     */
    private String previousStatus = null;
    private double prevLat = 0.0d;
    private double prevLon = 0.0d;
    private double lat = 0.0d;
    private double lon = 0.0d;
    /**
     * First fix of the segment; isMoving measures the sampled points against it. HeaderGpsWriter
     * also treats 0/0 as "no segment started".
     */
    private double startLat = 0.0d;
    private double startLon = 0.0d;
    /**
     * Counts points so that every 100th one is sampled into wheelPathPoints. With 250 "A" points,
     * 2 samples are kept.
     */
    private int pointCount = 0;
    /**
     * Sampled points, used only by isMoving to tell a trip from a vehicle standing still.
     */
    private List<WheelPathPoint> wheelPathPoints = new ArrayList<>();
    /**
     * Time of every "A" point in the current header segment. HeaderGpsWriter.onFinish takes the
     * first entry as start and the last as end.
     */
    private List<Long> timestamps = new ArrayList<>();
    private String currentFileName = null;
    /**
     * Set by a "$V" line so that the next "A" point opens a new segment file and becomes its start
     * point.
     */
    private boolean headerSeen = false;
    private Long endTimeMs = null;
    /**
     * The last "$V" line seen. It is written as the first line of each header segment file and
     * saved as the record's pathLevel; it stays "" until a header is seen.
     */
    private String headerLine = "";
    private String duration = null;

    private WheelPathSync() {
    }

    /**
     * Downloaded files are written to downloadDir, with names given by SignatureGenerator. The
     * downloader is built only after status 1 is accepted.
     */
    private void createDownloader() {
        downloader = new DownloadManager.Builder(activity)
                .setDirectory(downloadDir)
                .setNameGenerator(new SignatureGenerator())
                .build();
    }

    /**
     * A single instance holds the sync state, so a second start works on the same fields as the
     * first.
     */
    public static WheelPathSync getInstance(){
        if (instance == null){
            synchronized (WheelPathSync.class){
                if (instance == null){
                    instance = new WheelPathSync();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the download of node i and, on the first call, shows a progress dialog.
     * downloadNode's success callback calls it again with i - 1, so it walks down to -1.
     */
    private void beginDownload(int i) {
        // The progressDialog == null check keeps later calls from stacking a second dialog, and i
        // < 0 means nothing is left to download.
        if(i >= 0 && progressDialog == null){
            progressDialog =new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_synchronizing));
            progressDialog.setPercentAndProgress("0 MB/s",0);
            // Cancelling the dialog sends status 0, and the adapter releases the sync whether or
            // not that request succeeds.
            progressDialog.setOnCancelListener(dialog -> {
                queryStatus(0, new SyncStepCallbackAdapter(this));
            });
            // Closing asks for confirmation. Keeping the sync, by the left button or by dismissing
            // the question, downloads the node that was cut off again. Confirming cancels the
            // progress dialog and so goes through the cancel listener above.
            progressDialog.setOnCloseListener(() ->{
                downloader.cancel(currentUrl);
                cancelDialog = new MessageDialog(activity);
                cancelDialog.setMessageText((CharSequence) activity.getString(R.string.wheel_path_sure_cancel_synchronize));
                cancelDialog.setLeftButton(activity.getString(R.string.cancel), view -> {
                    downloadNode(currentNode);
                });
                cancelDialog.setRightButton(activity.getString(R.string.confirm), view -> {
                    if (progressDialog !=null){
                        progressDialog.cancel();

                    }
                });
                cancelDialog.setOnCancelListener(dialog -> {
                    downloadNode(currentNode);
                });
                cancelDialog.show();
            });
            progressDialog.show();
        }
        downloadNode(i);
    }

    /**
     * Cancels a running transfer, dismisses both dialogs and shuts the downloader down.
     * createDownloader in start builds a new downloader before the next sync.
     */
    public void release(){
        // release downloader,etc.
        if (currentUrl != null && downloader.isRunning(currentUrl)){
            downloader.cancel(currentUrl);
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog =null;
        if (cancelDialog != null && cancelDialog.isShowing()){
            cancelDialog.dismiss();
        }
        cancelDialog =null;
        if (downloader != null){
            downloader.shutdown();
        }
    }

    /**
     * Parses downloaded file j, then calls itself for j + 1. The handler and the segment
     * statistics carry over from one file to the next.
     */
    private void processNode(int j) {
        // Past the last file the sync is complete. The downloaded raw files are deleted only when
        // a progress dialog was still up.
        if (j >= nodes.size()){
            if (progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
                FileUtil.deleteFile(downloadDir.getPath());
            }
            if (syncListener != null){
                syncListener.onComplete();
            }
            return;
        }
        BufferedReader reader = null;
        HisiGpsFileNode node = nodes.get(j);
        // Files are opened by the names filtered in withPlainNames. If a file cannot be opened,
        // reader stays null, the loop is skipped and only the handler's onFinish runs.
        File file = new File(downloadDir,node.getName());
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        }catch (Exception e){
            e.printStackTrace();
        }
        String lineText = null;
        while (reader != null){
            try {
                lineText = reader.readLine();
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
            if (lineText == null){
                break;
            }
            // A version line chooses the parser for the lines after it: "$V02" gives "02" here.
            if(lineText.startsWith("$V")){
                // set version for decide which dataHAndler
                String v = lineText.substring(2);
                switch (v){
                    case "02":
                        // A HeaderGpsWriter that is already active is kept, so its onFail sees
                        // this "$V" line and closes the previous segment itself.
                        if(lineHandler == null){
                            lineHandler = new HeaderGpsWriter();
                        }else if(!(lineHandler instanceof HeaderGpsWriter)){
                            lineHandler.onFinish();
                            lineHandler = new HeaderGpsWriter();
                        }
                        break;
                    // Any other version finishes the current segment and turns parsing off until a
                    // "$V02" line appears.
                    default:
                        if(lineHandler != null){
                            lineHandler.onFinish();
                            lineHandler = null;
                        }
                }
            }
            // The version line itself is passed on too. HeaderGpsWriter needs it to start a
            // segment, and CsvGpsWriter drops it because it does not have 8 fields.
            if(lineHandler != null){
                lineHandler.onFail(lineText);
            }
        }
        // Runs at the end of every file. For HeaderGpsWriter this resets the statistics, so later
        // lines in the next file are still written but start no new record until another "$V"
        // line.
        if(lineHandler != null){
            lineHandler.onFinish();
        }
        try {
            if(reader != null){
                reader.close();
            }
            // The writer stays open across files and is closed only after the last one, so a
            // segment can go on into the next file.
            if(writer != null && j == nodes.size() - 1){
                writer.close();
                writer = null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        // One stack frame per file, so the depth grows with the number of files.
        processNode(j + 1);
    }

    /**
     * Must run on the activity that owns the connection. It reads the user and device, creates the
     * working directories and starts the status, list, download and parse chain.
     */
    public void start(BaseDeviceActivity activity, SyncStateListener listener){
        this.syncListener = listener;
        this.activity =activity;
        // A new CsvGpsWriter, so a handler left from an earlier sync does not decide how files
        // without a version line are parsed.
        lineHandler = new CsvGpsWriter();
        userId = BaseApplication.from(activity).getCurrentUser().userID;
        String userID = String.valueOf(BaseApplication.from(activity).getCurrentUser().userID);
        deviceId = String.valueOf(this.activity.getDeviceID());
        DBDevice dbDevice = DeviceDbService.getInstance(activity).loadDevice(deviceId);
        deviceModule =dbDevice.getModule();
        deviceChannel =dbDevice.getChannel();
        deviceType =dbDevice.getType();
        // create destination dir for gps files download
        downloadDir = getOrCreateDir("allGpsDatas",userID,deviceId,"gpsDownloadFiles");
        segmentDir = getOrCreateDir("allGpsDatas",userID,deviceId,"segmentationGpsFiles");
        if (downloadDir == null || segmentDir == null){
            Toast.makeText(this.activity,"create file failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // start process:status->download->status
        queryStatus(1, new SyncStepCallback(){

            @Override
            public void onSuccess() {
                createDownloader();
                // get gps list
                new GpsFileListRequest(WheelPathSync.this.activity, new ResponseListener<HisiGpsFileNodeList>(){
                    @Override
                    public void onResponse(HisiGpsFileNodeList hisiGpsFileNodeList) {
                        // Unsafe names are dropped before they are joined to downloadDir, buildUrl
                        // or segmentDir. A null list stays null and counts as empty.
                        nodes = withPlainNames(hisiGpsFileNodeList.getList());
                        if(nodes != null && nodes.size() > 0){
                            // Clears the files left by an earlier sync, so the parse step sees
                            // only this round's files and segments.
                            deleteRecursively(segmentDir);
                            deleteRecursively(downloadDir);
                            beginDownload(nodes.size() - 1);
                        }else{
                            if(listener != null){
                                listener.onEmpty();
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        if(listener != null){
                            listener.onError();
                        }
                        // Listing failed after status 1 was set, so status 0 is sent and
                        // everything is released whatever the answer.
                        queryStatus(0, new SyncStepCallback() {
                            @Override
                            public void onSuccess() {
                                release();
                            }

                            @Override
                            public void onFailure() {
                                release();
                            }
                        });
                    }
                }).query();
            }

            @Override
            public void onFailure() {
                if(listener != null){
                    listener.onError();
                }
            }
        });
    }

    /**
     * Downloads nodes[node] and chains to the next lower index on success. Once node is below 0,
     * every file has been downloaded.
     */
    private void downloadNode(int node) {
        // Resets the speed baseline for this file, so bytes from the previous file are not counted
        // in the first rate.
        lastProgressBytes = -1L;
        lastProgressTime =System.currentTimeMillis();
        // All files are on disk. They are parsed synchronously first, then status 0 is sent and
        // resources released.
        if(node < 0){
            processNode(0);
            queryStatus(0, new SyncStepCallback() {
                @Override
                public void onSuccess() {
                    release();
                }

                @Override
                public void onFailure() {
                    release();
                }
            });
            return;
        }
        HisiGpsFileNode nodeFile = nodes.get(node);
        currentNode = node;
        // The device host joined with the node's path and its file name; the name has already
        // passed isPlainFileName.
        currentUrl = buildUrl(nodeFile);
        downloader.download(currentUrl, null, new DownloadListener(){

            @Override
            public void onError() {
                progressDialog.dismiss();
                progressDialog =null ;
                if(syncListener != null){
                    syncListener.onError();
                }
                queryStatus(0, new SyncStepCallbackAdapter(WheelPathSync.this));
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }

            @Override
            public void onExists() {

            }

            @Override
            public void onNoSpace() {

            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onSuccess(File file) {
                beginDownload(node - 1);
            }

            @Override
            public void onProgress(long totalSize, long downloadedSize) {
                // Multiplies before dividing so integer division keeps precision: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                int percent = (int) (downloadedSize * 100l / totalSize);
                long bytesPerSec = 0;
                // The first report only records the baseline, so the speed shows from the second
                // report on.
                if(lastProgressBytes < 0){
                    lastProgressBytes = downloadedSize;
                    lastProgressTime = System.currentTimeMillis();
                }else if (System.currentTimeMillis() - lastProgressTime > 300){
                    long timePast = System.currentTimeMillis() - lastProgressTime;
                    bytesPerSec = (downloadedSize - lastProgressBytes < 0 ) ? 0l : downloadedSize - lastProgressBytes;
                    // Bytes per millisecond scaled to seconds: 600000 bytes over 400 ms gives
                    // 600000 * 1000 / 400 = 1500000 B/s. A negative difference counts as 0.
                    bytesPerSec = bytesPerSec * 1000L / timePast;
                    lastProgressBytes = downloadedSize;
                    lastProgressTime = System.currentTimeMillis();
                }
                if(bytesPerSec > 0){
                    if (progressDialog != null){
                        progressDialog.setPercentAndProgress(FileUtil.formatFileSize(bytesPerSec,"B",1) + "/s", percent);
                    }
                }else {
                    if(progressDialog != null){
                        progressDialog.setProgress(percent);
                    }
                }

            }
        },true);
    }

    /**
     * Returns a new list in the original order, skipping null entries and names that could point
     * outside the target directory.
     */
    private List<HisiGpsFileNode> withPlainNames(List<HisiGpsFileNode> list) {
        if (list == null) {
            return null;
        }
        List<HisiGpsFileNode> ret = new ArrayList<>();
        for (HisiGpsFileNode n : list) {
            if (n != null && isPlainFileName(n.getName())) {
                ret.add(n);
            }
        }
        return ret;
    }

    /**
     * Rejects empty names, "." and "..", names with '/' or '\\', and names with a NUL character,
     * so a name can only refer to one entry directly inside the directory.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private String buildUrl(HisiGpsFileNode nodeFile) {
        // Plain HTTP to ApiRequests.getHost(). The path is put before the name as it is, with no
        // separator added.
        return "http://" + ApiRequests.getHost() + nodeFile.getPath() + nodeFile.getName();
    }

    /**
     * Builds one trip record and hands it to the application as a JSON string. Both handlers pass
     * upload as false and pathLevel as the current headerLine.
     */
    private void saveRecord(long startTime, double avgSpeed, double distance, double maxSpeed, String fileName, Long endTime, String duration, Integer deviceModule, Long deviceChannel, Integer deviceType, Boolean upload, String pathLevel) {
        Map<String,Object> hMap = new HashMap<>();
        hMap.put(KEY_START_TIME,startTime);
        hMap.put(KEY_AVG_SPEED,avgSpeed);
        hMap.put(KEY_MAX_SPEED,maxSpeed);
        hMap.put(KEY_END_TIME,endTime);
        hMap.put(KEY_USER_ID,userId);
        hMap.put(KEY_DURATION,duration);
        hMap.put(KEY_DISTANCE,distance);
        // fileName starts with "/", and java.io.File still joins it under segmentDir, so the saved
        // path points at the segment file.
        File newFile = new File(segmentDir,fileName);
        hMap.put(KEY_PATH,newFile.getPath());
        hMap.put(KEY_DEVICE_ID,deviceId);
        hMap.put(KEY_CHANNEL,deviceChannel);
        hMap.put(KEY_MODULE,deviceModule);
        hMap.put(KEY_DEVICE_TYPE,deviceType);
        hMap.put(KEY_UPLOAD,upload);
        hMap.put(KEY_PATH_LEVEL,pathLevel);
        // Gson serializes the map, so a null value such as an unknown endTime is left out of the
        // JSON.
        BaseApplication.from(activity).onMessage(new Gson().toJson(hMap));
    }

    /**
     * Parameters come as longitude, latitude pairs and are reordered for Location.distanceBetween,
     * which takes latitude first. The result is in meters.
     */
    private double distanceMeters(double startLon2, double startLat2, double endLon, double lat) {
        float[] results = new float[1];
        Location.distanceBetween(startLat2,startLon2,lat,endLon,results);
        return Math.abs(results[0]);
    }

    /**
     * Result of a status request. The Boolean in the server's answer never reaches it.
     */
    interface SyncStepCallback{
        void onSuccess();
        void onFailure();
    }

    /**
     * Walks the segments under the files directory, creating each missing one. Returns null as
     * soon as a mkdir fails, and the caller aborts then.
     */
    private File getOrCreateDir(String... paths) {
        File ret = activity.getFilesDir();
        for(String path : paths){
            ret = new File(ret,path);
            if(!ret.exists()){
                boolean result = ret.mkdir();
                if(!result){
                    return null;
                }else{
                    continue;
                }
            }
        }
        return ret;
    }

    /**
     * Empties the tree: files are deleted at every level, but dir and its subdirectories stay in
     * place.
     */
    private void deleteRecursively(File dir) {
        if(dir != null && dir.exists()){
            File[] files = dir.listFiles();
            if(files != null && files.length > 0){
                for(File f : files){
                    String dirName = dir.getName();
                    System.out.println(dirName);
                    if(f.isDirectory()){
                        deleteRecursively(f);
                    }else{
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Reports how the sync ended. After detach, only the calls made inside start still arrive,
     * because they use the listener captured there.
     */
    public interface SyncStateListener {
        void onEmpty();

        void onError();

        void onComplete();
    }

    /**
     * Parses 8-field CSV lines: 0 time, 2 fix status, 3 speed, 4 latitude, 5 longitude, 6
     * segment-start flag. A flag of "1" on a line starts a new trip file.
     */
    class CsvGpsWriter implements EdogResultCallback {
        /**
         * Default-locale pattern of exactly 19 characters. The fallback in onFail relies on that
         * length.
         */
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public void onFail(String lineText) {
            String[] fields = lineText.split(separator);
            // Lines with any other field count are skipped, including "$V" lines and blank lines.
            if(fields.length != 8){
                return;
            }
            pointCount++;
            String lastLine = fields[6];
            String timeText = fields[0];
            // The name comes from the time text with '-' and ':' removed. "yyyy-MM-dd HH:mm:ss"
            // gives a 14-digit "yyyyMMddHHmmss".
            String day = timeText.substring(0, 10);
            String ymd = day.replace("-", "");
            String hns = timeText.substring(11).replace(":", "");
            String fileName = ymd + hns;
            String speedStr = fields[3];
            // Keeps only the text before the first 'k', so "36.5km/h" becomes 36.5.
            double speed = Double.parseDouble(speedStr.split("k")[0]);
            lat = Double.parseDouble(fields[4]);
            lon = Double.parseDouble(fields[5]);
            currentStatus = fields[2];
            // Only every 100th line whose fix is "A" is sampled. pointCount is reset on a "1"
            // line, so the sampling counts from there.
            if(pointCount % 100 == 0 && "A".equals(currentStatus)){
                wheelPathPoints.add(new WheelPathPoint.Builder(lat, lon).withSpeed((float) speed).build());
            }
            // Flag "1" starts a segment. The previous segment is evaluated first, then startTime
            // is taken from this line, the counters reset and a new file is opened.
            if("1".equals(lastLine)){
                // deal with last file if exists
                onFinish();
                // If both parses fail, startTime stays 0 for this segment.
                startTime = 0;
                if(startTime == 0){
                    try {
                        Date parse = dateFormat.parse(timeText);
                        if(parse != null){
                            startTime = parse.getTime();
                        }
                    }catch (ParseException e){
                        e.printStackTrace();
                        try {
                            // Retries with the last 19 characters, the length of the pattern, so
                            // text with a prefix before the time still parses.
                            Date parse = dateFormat.parse(timeText.substring(timeText.length() - 19));
                            if(parse != null){
                                startTime = parse.getTime();
                            }
                        }catch (ParseException e1){
                            e1.printStackTrace();
                        }
                    }
                }
                currentFileName ="/GpsInfo" + fileName + ".txt";
                distance = 0.0d;
                prevLon = 0.0d;
                prevLat =0.0d;
                lastPointTime ="";
                pointCount = 0;
                maxSpeed = 0.0d;
                wheelPathPoints.clear();
                previousStatus = null;
                File originFile = new File(segmentDir,currentFileName);
                try {
                    // Replaces the shared writer; processNode closes the last one after the final
                    // file.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(originFile)));
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }
            }
            if(writer != null){
                try {
                    writer.write(lineText);
                    writer.newLine();
                    writer.flush();
                }catch (IOException e){
                    e.printStackTrace();
                }
                // "V" lines are still written to the file but add nothing to distance, speed or
                // the last point time.
                if("V".equals(currentStatus)){
                    return;
                }
                // pointCount was raised earlier on this line, so it is set back to 0 here. The
                // start position is taken from the flag line only when its status is not "V".
                if("1".equals(lastLine)){
                    pointCount = 0;
                    startLat = lat;
                    startLon = lon;
                }
                if(speed > 0){
                    maxSpeed = Math.max(maxSpeed, speed);
                }
                // previousStatus only changes on non-"V" lines, so a run of "V" lines between two
                // fixes still adds the straight-line distance between those fixes.
                if("A".equals(previousStatus)){
                    distance = distance + distanceMeters(prevLon, prevLat, lon, lat);
                }
                prevLon = lon;
                prevLat = lat;
                previousStatus = currentStatus;
                lastPointTime = timeText;
            }
        }

        @Override
        public void onFinish() {
            // lastPointTime is empty until a non-"V" point follows a flag line. A segment whose
            // start equals the last saved end is skipped.
            if(isMoving(wheelPathPoints, startLat, startLon) && !TextUtils.isEmpty(lastPointTime) && startTime != lastEndTime){
                // A record needs at least 1000 m travelled and a top speed of at least 10.
                if(distance >= 1000 && maxSpeed >= 10){
                    Pair<Boolean, Long> matched = BaseApplication.from(activity).buildPair(userId, deviceId, startTime);
                    // Skipped only when the lookup returns true with an end equal to lastEndTime.
                    // A null in either part counts as not found.
                    if(matched.first == null || matched.second == null || !matched.first || matched.second != lastEndTime){
                        try{
                            lastEndTime = dateFormat.parse(lastPointTime).getTime();
                            duration = TimeUtils.formatDuration(startTime, lastEndTime);
                            // Meters per hour as computed by TimeUtils.hoursBetween: 5000 m over
                            // 0.5 h gives 10000.
                            averageSpeed = distance / TimeUtils.hoursBetween(startTime, lastEndTime);
                            saveRecord(startTime, averageSpeed, distance, maxSpeed, currentFileName, lastEndTime, duration, deviceModule, deviceChannel, deviceType, false, headerLine);
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            startLat = 0.0d;
            startLon = 0.0d;
        }
    }

    /**
     * Parses lines after a "$V02" header: 0 epoch seconds, 1 fix status, 2 latitude, 3 longitude,
     * 5 speed. Each "$V" line closes the segment in progress and opens the next one.
     */
    class HeaderGpsWriter implements EdogResultCallback {

        /**
         * 8 * 60 * 60 * 1000 = 28,800,000 ms, a fixed eight hours added to every timestamp read.
         */
        int utcOffsetMs = 8 * 60 * 60 * 1000;


        @Override
        public void onFail(String lineText) {
            // Evaluates the previous segment before the next "A" point opens a new file, because
            // onFinish resets the statistics.
            if(lineText.contains("$V")){
                headerSeen = true;
                headerLine = lineText;
                onFinish();
                return;
            }

            String[] fields = lineText.split(separator);
            currentStatus = fields[1];
            // Non-"A" lines go into the open file as they are, but touch neither the timestamps
            // nor the statistics.
            if(!"A".equals(currentStatus)){
                if(writer != null){
                    try {
                        writer.write(lineText);
                        writer.newLine();
                        writer.flush();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
                return;
            }
            lat = Double.parseDouble(fields[2]);
            lon = Double.parseDouble(fields[3]);
            // Divides by 100 and multiplies by 3.6: 2500 gives 90.0, the value compared against
            // the 10 threshold in onFinish.
            double speed = Double.parseDouble(fields[5]) / 100.0d * 3.6d;
            if("A".equals(currentStatus)){
                // Epoch seconds become milliseconds plus the fixed offset: 1000 s gives 1,000,000
                // + 28,800,000 = 29,800,000.
                startTime = Long.parseLong(fields[0]) * 1000;
                startTime += utcOffsetMs;
                timestamps.add(startTime);
                pointCount++;
            }
            if(pointCount % 100 == 0 && "A".equals(currentStatus)){
                wheelPathPoints.add(new WheelPathPoint.Builder(lat, lon).withSpeed((float) speed).build());
            }
            // The first "A" point after a header starts the segment. The file is named after its
            // time in seconds, offset included, and starts with the header line.
            if(headerSeen){
                headerSeen = false;
                pointCount = 0;
                if(currentStatus.equals("A")){
                    startLat = lat;
                    startLon = lon;
                }
                currentFileName = "/GpsInfo" + (startTime / 1000) + ".txt";
                File oriFile = new File(segmentDir, currentFileName);
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(oriFile)));
                    writer.write(headerLine);
                    writer.newLine();
                    writer.flush();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(writer != null){
                try {
                    writer.write(lineText);
                    writer.newLine();
                    writer.flush();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(!"A".equals(currentStatus)){
                return;
            }
            if(speed > 0){
                maxSpeed = Math.max(maxSpeed, speed);
            }
            // As in CsvGpsWriter, the distance between consecutive "A" fixes is summed even when
            // non-"A" lines come between them.
            if("A".equals(previousStatus)){
                distance = distance + distanceMeters(prevLon, prevLat, lon, lat);
            }
            prevLon = lon;
            prevLat = lat;
            previousStatus = currentStatus;
        }


        @Override
        public void onFinish() {
            // A zero start position means no segment was opened after a header. The thresholds are
            // the same as CsvGpsWriter's: 1000 m and 10.
            if(startLat != 0 && startLon != 0 && isMoving(wheelPathPoints, startLat, startLon) && distance >= 1000 && maxSpeed >= 10){
                // With one timestamp, start and end are equal. Without any, the method returns
                // before the reset below.
                if(timestamps.size() == 1){
                    startTime = endTimeMs = timestamps.get(0);
                    AppLog.logDebug(TAG, "wirteToGpsRecordFile1: " + startTime + "    " + String.valueOf(endTimeMs));
                }else if(timestamps.size() > 1){
                    startTime = timestamps.get(0);
                    endTimeMs = timestamps.get(timestamps.size() - 1);
                    AppLog.logDebug(TAG, "wirteToGpsRecordFile2: " + startTime + "    " + String.valueOf(endTimeMs));
                }else{
                    AppLog.logDebug(TAG, "wirteToGpsRecordFile:   continue");
                    return;
                }
                AppLog.logDebug(TAG, "wirteToGpsRecordFile: " + startTime + "    " + String.valueOf(endTimeMs));
                duration = TimeUtils.formatDuration(startTime, endTimeMs);
                // Distance divided by the hours between the first and last "A" point, using the
                // offset times for both.
                averageSpeed = distance / TimeUtils.hoursBetween(startTime, endTimeMs);
                Pair<Boolean, Long> matched = BaseApplication.from(activity).buildPair(userId, deviceId, startTime);

                // If the lookup finds the start time already recorded, the new segment file is
                // deleted instead of recorded again.
                if(matched.first != null && matched.first){
                    AppLog.logDebug("sss", "===> : " + "本地数据库有 " + new File(segmentDir, currentFileName).getPath() + "  记录,故删除");
                    FileUtil.deleteFile(new File(segmentDir, currentFileName).getPath());
                }else{
                    saveRecord(startTime, averageSpeed, distance, maxSpeed, currentFileName, endTimeMs, duration, deviceModule, deviceChannel, deviceType, false, headerLine);
                }
            }
            wheelPathPoints.clear();
            timestamps.clear();
            distance = 0.0d;
            maxSpeed = 0.0d;
            prevLat = 0.0d;
            prevLon = 0.0d;
            pointCount = 0;
            lastPointTime = "";
            startLat = 0.0d;
            startLon = 0.0d;
            previousStatus = null;
        }
    }

    /**
     * True when at least 20% of the sampled points lie 500 m or more from the start. With no
     * samples, a segment shorter than 100 points, it returns true.
     */
    private boolean isMoving(List<WheelPathPoint> points, double lat, double lon) {
        if(points.size() <= 0){
            return true;
        }
        double count = 0.0d;
        for(int index = 0; index < points.size(); index++){
            WheelPathPoint p = points.get(index);
            double wgLat = p.getWgLat();
            double wgLon = p.getWgLon();
            double dis = distanceMeters(lon, lat, wgLon, wgLat);
            if(dis >= 500){
                count++;
            }
        }
        // With 10 samples and 2 beyond 500 m, the rate is 0.2 and the trip counts; 1 of 10 gives
        // 0.1 and it does not.
        double rate = count / points.size();
        if(rate >= 0.2){
            return true;
        }
        return false;
    }

    /**
     * Adds the default zone's raw offset, which leaves daylight saving out.
     */
    private long toLocalTime(long timestamp) {
        return timestamp + TimeZone.getDefault().getRawOffset();
    }

    /**
     * Sends the status through SetGpsSyncStatusRequest. The Boolean in the response is ignored;
     * only success or failure reaches the callback.
     */
    private void queryStatus(final int status, final SyncStepCallback stepCallback) {
        // start sends 1 before the file list is fetched. 0 is sent when the sync finishes, fails
        // or is cancelled, each time followed by release.
        new SetGpsSyncStatusRequest(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                stepCallback.onSuccess();
            }

            @Override
            public void onError(int i, String s) {
                stepCallback.onFailure();
            }
        }).sendValue(String.valueOf(status));
    }

    /**
     * Drops the activity and the listener. Callbacks that check syncListener then stay silent.
     */
    public void detach(){
        this.activity = null;
        this.syncListener = null;
    }
}
