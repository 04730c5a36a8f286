/*
 * Exports a recorded time range as one video: each segment node is downloaded over HTTP into a
 * temp directory, RS data is pulled from the segments that carry it, the first and last files are
 * trimmed with ffmpeg and the pieces are joined into a file in the Video directory. start() runs
 * the download chain on RxJava io threads, and once every node is counted it builds the trim
 * commands and hands them to runFfmpegQueue, which runs them one at a time and then calls
 * concatSegments. concatSegments either runs an ffmpeg concat or copies the single file, and both
 * paths end in saveResult, which merges RS data and registers the recording. The shared progress
 * field starts at 1, download progress is mapped onto roughly 1 to 91, each trim adds a step, and
 * saving reports 98 then 100. saveToMediaStore separately copies a given file into the system
 * video collection.
 */
package com.mibetro.dashcam.export;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;

import app.ffmpeg.FFmpegTasks;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.danmaku.ijk.media.viewer.Mp4RSDataReader;
import tv.danmaku.ijk.media.viewer.RsData;

public class VideoExporter {

    private static final String TAG = "VideoExporter";

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";

    /**
     * Every use of the callback in this class is null-checked, so a null callback is allowed;
     * download progress is reported from an RxJava io thread.
     */
    public interface ExportCallback {
        void onProgress(int progress);

        void onError(Throwable exception);

        void onSuccess();
    }

    /**
     * Requested range; buildTrimCommands measures the trim offsets between these and the first and
     * last segment times.
     */
    Date startTime, endTime;
    /**
     * Ordered segments; index 0 and the last index drive naming and trimming, so the list must not
     * be empty.
     */
    List<HisiFileNode> nodes;
    private final BaseDeviceActivity activity;
    private final ExportCallback callback;
    /**
     * start deletes and recreates this directory so downloadFile's exists check cannot reuse files
     * from an earlier run.
     */
    private String tempDir = FileUtil.getSubDir("temp_video");
    private final String videoDir = FileUtil.getSubDir("Video");
    /**
     * Running byte count across all segments, including reused files; it is the numerator of the
     * download percentage.
     */
    private long downloadedBytes = 0;
    /**
     * Shared percentage, starting at 1; downloads, ffmpeg steps and concatSegments all read or
     * advance it.
     */
    private int progress = 1;
    /**
     * Download chain; downloadFile polls isDisposed on it to stop its copy loop.
     */
    private Disposable disposable;
    /**
     * Filled in node order because each flatMap step returns one synchronous value; runFfmpegQueue
     * relies on these indices when it swaps in trimmed files.
     */
    List<File> downloadedFiles;
    /**
     * Each RS file paired with its segment's timelapse-adjusted duration, as passed to
     * RsData.combineRsData.
     */
    List<Pair<File, Long>> rsFiles;
    private List<Pair<HisiFileNode, Long>> nodeDurations;
    /**
     * Queue of ffmpeg jobs: first is the downloadedFiles index to replace on success, second is
     * the argument array.
     */
    private List<Pair<Integer, String[]>> ffmpegCommands;
    private File outputFile;
    private File rsOutputFile;
    protected CompositeDisposable disposables = new CompositeDisposable();

    public VideoExporter(BaseDeviceActivity activity, Date startTime, Date endTime, List<HisiFileNode> nodes, ExportCallback callback) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.nodes = nodes;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * With several nodes the name is the first node's name, a hyphen, and the last node's name
     * after its final hyphen; for a last name "x-0042.MP4" the suffix is "0042.MP4", and with no
     * hyphen the whole name is used.
     */
    void prepareFileNames() {
        String outputName = nodes.get(0).getName();
        if (nodes.size() > 1) {
            String fileId = nodes.get(nodes.size() - 1).getName();
            fileId = fileId.substring(fileId.lastIndexOf("-") + 1);
            outputName = outputName.replace(EMPTY_PREFIX, EMPTY_PREFIX)
                    + "-" + fileId;
        }
        outputFile = new File(videoDir, outputName);

        // The current time in milliseconds keeps RS file names distinct between exports of the
        // same range.
        String rsdName = outputName.replace(EMPTY_PREFIX, EMPTY_PREFIX) + "-" + System.currentTimeMillis() + EMPTY_SUFFIX;
        rsOutputFile = new File(FileUtil.getRsdDir(), rsdName);
    }

    /**
     * Decides on RS merging from the last node alone, then records the output through
     * onRecordFull; the RS path is passed only if the merge left a file behind.
     */
    void saveResult() {
        final HisiFileNode lastNode = nodes.get(nodes.size() - 1);
        if (callback != null) {
            callback.onProgress(98);
        }
        Disposable d = Observable.just(outputFile)
                .flatMap(outFile -> {
                    if (lastNode.hasRs()) {
                        // The merge window ends at the last segment's duration minus endOffset,
                        // e.g. 60000 - 15000 = 45000.
                        return RsData.combineRsData(rsFiles, startOffset, lastNode.getDurationWithTimelapse() - endOffset, rsOutputFile);
                    } else {
                        return Observable.just(outFile);
                    }

                }).flatMap(outFile -> {
                    // The size comes from the finished output file and the start time is the
                    // requested start, not a segment time.
                    BaseApplication.from(activity).onRecordFull(outputFile.getName(), outputFile.getPath(),
                            (short) 0, outputFile.length(), startTime.getTime(), activity.getChannel(), activity.getModule(), activity.getType(),
                            activity.getDeviceID(), lastNode.isHevc(), 0,
                            rsOutputFile.exists() ? rsOutputFile.getAbsolutePath() : null, false);
                    return Observable.just(outputFile);
                })
                .compose(RxUtils.ioToMainThread())
                .doOnError(e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }).subscribe(outFile -> {
                    if (callback != null) {
                        callback.onProgress(100);
                        callback.onSuccess();
                        FileUtil.deleteFile(tempDir);
                    }
                });
        disposables.add(d);
    }

    /**
     * 取消
     */
    public void cancel() {
        // Only the download chain is disposed; the copy loop in downloadFile then stops writing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Names the local file after the URL's last path segment; an existing file of that name is
     * counted and returned without downloading again.
     */
    private File downloadFile(String url) throws IOException {
        File downloadFile = new File(tempDir, fileNameOf(url));
        if (downloadFile.exists()) {
            downloadedBytes += downloadFile.length();
            return downloadFile;
        }
        Request req = new Request.Builder().get().url(url).build();
        Response response = new OkHttpClient().newCall(req).execute();
        if (response.body() != null) {
            InputStream is = response.body().byteStream();
            FileOutputStream fos = new FileOutputStream(downloadFile);
            int count;
            byte[] buffer = new byte[2048];
            long startTime = System.currentTimeMillis();
            while (-1 != (count = is.read(buffer)) && !disposable.isDisposed()) {
                fos.write(buffer, 0, count);
                downloadedBytes += count;
                // Progress is reported at most about once per second; with totalSize 200 MB and
                // 100 MB done it reports 100*90/200 + 1 = 46.
                if (System.currentTimeMillis() - startTime > 1000 && callback != null) {
                    progress = (int) ((downloadedBytes * 90) / (totalSize)) + 1;
                    callback.onProgress(progress);
                    startTime = System.currentTimeMillis();
                }
            }
            fos.flush();
            fos.close();
            is.close();
        }
        return downloadFile;
    }
    
    /**
     * Sum of all node file sizes, stored inside the stream before any download begins.
     */
    long totalSize = 0;

    /**
     * Resets the lists and counters, then reports the current progress field, which is 1 on a
     * first run.
     */
    public void start() {
        downloadedFiles = new ArrayList<>();
        rsFiles = new ArrayList<>();

        if (callback != null) {
            callback.onProgress(progress);
        }
        // Local loop index that shadows the field; the field keeps its value here.
        int progress = 0;
        long totalSize = 0L;
        processedCount = 0;
        nodeDurations = new ArrayList<>();
        for (; progress < nodes.size(); progress++) {
            final HisiFileNode node = nodes.get(progress);
            nodeDurations.add(new Pair<>(node, (long) node.getDuration()));
            totalSize += nodes.get(progress).getFileSize();
        }

        FileUtil.deleteFile(tempDir);

        tempDir = FileUtil.getSubDir("temp_video");
        // The summed size travels into the chain as its first item and is copied into the field
        // there.
        disposable = Observable.just(totalSize)
                .flatMap(tSize -> {
                    // Output names are fixed on the io thread before the first download.
                    prepareFileNames();
                    this.totalSize = tSize;
                    return Observable.fromIterable(nodeDurations);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(pair -> {
                    File file = downloadFile(ApiRequests.getDownloadUrl(pair.first));
                    downloadedFiles.add(file);
                    return Observable.just(new Pair<>(file, pair.first));
                })
                .flatMap(pair -> {
                    // The RS path is derived from the MP4 path and emitted even for nodes without
                    // RS data.
                    File rsFile = FileUtil.getRsdFileForMp4(pair.first.getAbsolutePath());
                    if (pair.second.hasRs()) {
                        try {
                            new Mp4RSDataReader().parse(pair.first.getAbsolutePath(), rsFile);
                            rsFiles.add(new Pair<>(rsFile, pair.second.getDurationWithTimelapse()));
                        } catch (Exception e) {
                            if (rsFile.exists()) {
                                rsFile.delete();
                            }

                            if (callback != null) {
                                callback.onError(e);
                            }
                            AppLog.logError(TAG, "save RS file failure!");
                        }
                    }
                    processedCount++;
                    return Observable.just(rsFile);
                })
                .doOnError(e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                })
                .subscribe(file -> {
                    // Trimming starts only after every node is counted; the step is a third of
                    // what remains, e.g. progress 91 gives (100 - 91) / 3 = 3.
                    if (processedCount == nodeDurations.size()) {
                        progressStep = (100 - this.progress) / 3;
                        buildTrimCommands(downloadedFiles);
                        runFfmpegQueue();
                    }
                });
        disposables.add(disposable);

    }

    private int processedCount;

    int progressStep;

    /**
     * Runs only the head command; the next one starts from the success callback, so the jobs run
     * strictly in order, and an error stops the queue.
     */
    void runFfmpegQueue() {
        if (ffmpegCommands.isEmpty()) {
            concatSegments();
            return;
        }
        AppLog.logError("----", "*******FFMPEG Command:" + JSON.toJSONString(ffmpegCommands.get(0).second));
        FFmpegTasks.runCommand(activity, ffmpegCommands.get(0).second, new FFmpegTasks.CommandCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError(new Exception());
                }
            }

            @Override
            public void onSuccess() {
                Pair<Integer, String[]> commandPair = ffmpegCommands.get(0);
                if (commandPair.first != null && commandPair.second != null) {
                    // The second-to-last argument is the command's output path, which replaces the
                    // original file at the recorded index.
                    downloadedFiles.set(commandPair.first, new File(commandPair.second[commandPair.second.length - 2]));
                }

                if (callback != null) {
                    VideoExporter.this.progress += progressStep;
                    callback.onProgress(VideoExporter.this.progress);
                }
                // The head is removed only after success, so the recursive call sees the next job
                // or an empty queue.
                ffmpegCommands.remove(0);
                runFfmpegQueue();
            }
        });
    }

    String normalizePath(String path) {
        return path.replace(EMPTY_PREFIX, EMPTY_PREFIX);
    }

    String fileNameOf(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    void concatSegments() {
        // Space left for the concat step, used below to scale ffmpeg's progress.
        final int remaining = 100 - progress;
        File inputFile = new File(tempDir, "video.txt");
        FileUtil.deleteRecursively(inputFile);

        if (downloadedFiles.size() > 1) {
            try (RandomAccessFile listFileContent = new RandomAccessFile(inputFile, EMPTY_PREFIX)) {
                for (File f : downloadedFiles) {
                    // Writes one "file '<path>'" line per segment, in downloadedFiles order, which
                    // sets the order of the joined output.
                    listFileContent.writeBytes("file '" + f.getAbsolutePath() + "'\r\n");
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            String[] concatCommand = new String[]{EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX,
                    inputFile.getAbsolutePath(), EMPTY_PREFIX, EMPTY_PREFIX, outputFile.getAbsolutePath()};
            AppLog.logError("----", "*******FFMPEG Command:" + JSON.toJSONString(concatCommand));
            FFmpegTasks.runCommand(activity, concatCommand, new FFmpegTasks.CommandCallback() {

                @Override
                public void onProgress(int progress) {
                    if (callback != null) {
                        // Integer division scales ffmpeg progress; with progress 94 (remaining 6)
                        // a reported 120 adds 120 / 60 = 2, giving 96.
                        callback.onProgress(VideoExporter.this.progress + progress / (remaining * 10));
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError(new Exception());
                    }
                }

                @Override
                public void onSuccess() {
                    saveResult();
                }
            });
        } else {
            // One segment needs no concat: the possibly trimmed file is copied straight to the
            // output path.
            File segment = downloadedFiles.get(0);
            copyFile(segment, outputFile);
            saveResult();
        }
    }

    /**
     * Milliseconds trimmed from the head of the first file and the tail of the last; timelapse
     * values are divided by fps.
     */
    private long startOffset, endOffset;

    private void buildTrimCommands(List<File> videos) {
        HisiFileNode first = nodes.get(0);
        HisiFileNode last = nodes.get(nodes.size() - 1);
        String end = videos.get(videos.size() - 1).getAbsolutePath();
        String start = videos.get(0).getAbsolutePath();
        Date firstFileTime = DateUtil.parseDate(first.getTime(), EMPTY_PREFIX);
        Date lastFileTime = DateUtil.parseDate(last.getTime(), EMPTY_PREFIX);
        // Start 10:00:20 against a first file at 10:00:00 gives 20000 ms; a timelapse file at 30
        // fps gives 666.
        startOffset = startTime.getTime() - firstFileTime.getTime();
        // An unparsable fps falls back to 30.
        int fps = DashCamUtils.parseIntOr(first.getFps(), 30);
        startOffset = first.isTimeLapse() ? startOffset / fps : startOffset;
        int duration = first.getDuration();
        // Seconds as text for ffmpeg: 20000 ms becomes "20.0", and a 60000 ms file then keeps
        // "40.0".
        String firstFileStart = String.valueOf(startOffset * 1.0 / 1000.0);
        String firstFileDuration = String.valueOf((duration - startOffset) * 1.0 / 1000.0);
        if (videos.size() == 1) {
            // For one file the end trim reads the same normalized path the first trim writes to,
            // so both trims chain on one file.
            end = normalizePath(videos.get(0).getAbsolutePath());
        }
        ffmpegCommands = new ArrayList<>();
        String[] trimFirst = new String[]{EMPTY_PREFIX, EMPTY_PREFIX, firstFileStart, EMPTY_PREFIX, firstFileDuration, EMPTY_PREFIX,
                start, EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX, EMPTY_PREFIX, normalizePath(start), EMPTY_PREFIX};
        // The head trim is queued only when the requested start falls after the file start.
        if (startOffset > 0) {
            ffmpegCommands.add(new Pair(0, trimFirst));
        }

        // Last file at 10:05:00 with 60000 ms, end at 10:05:45, gives 15000 ms to cut.
        endOffset = lastFileTime.getTime() + last.getDurationWithTimelapse() - endTime.getTime();
        fps = DashCamUtils.parseIntOr(last.getFps(), 30);
        endOffset = last.isTimeLapse() ? endOffset / fps : endOffset;
        // For one file already head-trimmed, the tail trim also subtracts startOffset, e.g. 60000
        // - 15000 - 20000 = 25000 ms, "25.0".
        String lastFileDuration = String.valueOf((videos.size() == 1 && startOffset > 0) ?
                (last.getDuration() - endOffset - startOffset) * 1.0 / 1000.0
                : (last.getDuration() - endOffset) * 1.0 / 1000.0);
        String[] trimSeconds = new String[]{"ffmpeg", EMPTY_PREFIX, String.valueOf(0), EMPTY_PREFIX, lastFileDuration, EMPTY_PREFIX,
                videos.size() == 1 && ffmpegCommands.isEmpty() ? start : end, "-vcodec", "copy", "-acodec", "copy",
                normalizePath(end), EMPTY_PREFIX};
        if (endOffset > 0) {
            // Tied to the last index so runFfmpegQueue replaces the final segment with the trimmed
            // output.
            ffmpegCommands.add(new Pair(videos.size() - 1, trimSeconds));
        }
    }

    /**
     * Copies in one transferFrom call from position 0; failures go to the callback instead of
     * being thrown to the caller.
     */
    private void copyFile(File src, File dst) {
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Names the entry from the current time; from Android Q it inserts a pending row under a
     * relative path, and on older versions it inserts a row whose DATA points into the external
     * cache Movies directory.
     */
    void saveToMediaStore(File f) {
        if (callback != null) {
            callback.onProgress(98);
        }
        ContentResolver resolver = activity.getContentResolver();

        Uri collection;
        String fileName = EMPTY_PREFIX + System.currentTimeMillis() + EMPTY_SUFFIX;
        ContentValues newVideoDetails = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newVideoDetails.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/ExampleCam");
            newVideoDetails.put(MediaStore.Video.Media.TITLE, fileName);
            newVideoDetails.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            newVideoDetails.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            newVideoDetails.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            newVideoDetails.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // IS_PENDING 1 keeps the item hidden until the update after the copy clears it.
            newVideoDetails.put(MediaStore.Video.Media.IS_PENDING, 1);
            collection = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    newVideoDetails);
        } else {
            //Older than Android Q
            //获取视频存储路径
            String videoFilePath = activity.getExternalCacheDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_MOVIES + EMPTY_PREFIX;
            File videoFile = new File(videoFilePath, fileName);
            //调用系统的方法通知系统新增视频，主要是更新数据库
            newVideoDetails.put(MediaStore.Video.Media.TITLE, fileName);
            newVideoDetails.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            newVideoDetails.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            newVideoDetails.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            newVideoDetails.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            //最后通知图库更新
            collection = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newVideoDetails);
        }

        try (ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(collection, EMPTY_PREFIX);
             FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
             FileInputStream fis = new FileInputStream(f)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the 8 KB copy loop.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }

        // Only the Q-and-later row was marked pending, so only it is released here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newVideoDetails.clear();
            newVideoDetails.put(MediaStore.Video.Media.IS_PENDING, 0);
            activity.getContentResolver().update(collection, newVideoDetails, null, null);
        }
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess();
            FileUtil.deleteFile(tempDir);
        }
    }

}
