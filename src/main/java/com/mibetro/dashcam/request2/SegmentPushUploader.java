/*
 * Uploads a whole file to the segment upload URL in fixed 1 MiB pieces, one multipart HTTP POST
 * per piece, on an AsyncTask, and can resume at a given segment index. startUpload builds a
 * PushSegmentsTask. Its doInBackground reads each piece with a RandomAccessFile, names it with the
 * segment index plus an "end" marker on the last piece, and sends it through pushSegment with up
 * to three attempts. Progress, completion and cancellation reach the UploadListener on the main
 * thread. The shared cancelled flag, set by cancelUpload, is checked between pieces and after
 * failed attempts.
 */
package com.mibetro.dashcam.request2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.midrive.base.util.AppLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class SegmentPushUploader {
    private static final String TAG = "SegmentPushUploader";
    // 上传分段大小
    private final static int SEGMENT_SIZE = 1024 * 1024;
    private Context context;
    private UploadListener listener;
    /**
     * Holds only the latest task; cancelUpload acts on that task alone.
     */
    private PushSegmentsTask uploadTask;

    /**
     * startUpload and cancelUpload write this flag on the caller's thread. The worker loop and the
     * main-thread callbacks read it.
     */
    private boolean cancelled;
    /**
     * This lock is static, so pushSegment requests from all SegmentPushUploader instances are
     * serialized. It is a separate lock from the one in ResourcePushUploader.
     */
    private final static Object LOCK = new Object();

    public interface UploadListener {
        void onProgress(long current, long total);

        void onComplete(boolean success);

        void onCancelled();
    }

    public SegmentPushUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null context counts as destroyed. Below API 17, or for a non-Activity context, the result
     * is false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityDestroyed() {
        if (context == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * offset is a segment index, not a byte position: 2 resumes at byte 2 × 1,048,576 = 2,097,152.
     * cancelled is reset first so that a new upload can run after a cancelled one.
     */
    public void startUpload(File file, String md, String module, int offset) {
        cancelled = false;
        uploadTask = new PushSegmentsTask(ApiRequests.getSegmentUploadUrl(), file, md, module, offset);
        uploadTask.execute();
    }

    /**
     * Has no effect until startUpload has run. The task is interrupted, and its onCancelled runs
     * in place of onPostExecute.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.stop();
            cancelled = true;
        }
    }

    /**
     * Public so that callers get the same count the loop uses. Example: 2,500,000 bytes is 2 full
     * MiB pieces plus a 402,848-byte remainder, so the count is 3. An empty file gives 0.
     */
    public static int countSegments(long fileLength) {
        int count = (int) (fileLength / SEGMENT_SIZE);
        if (fileLength % SEGMENT_SIZE != 0) {
            count++;
        }
        return count;
    }

    /**
     * 上传单个segment
     */
    private boolean pushSegment(HttpClient client, String url, byte[] data, String fileName, String module) {
        // Sends data as the part named "file" under fileName. Success means the status line text
        // contains "200". The static LOCK is held for the entire request, so concurrent uploads
        // from different instances wait for each other.
        synchronized (LOCK) {
            HttpPost httpPost = new HttpPost(url);
            try {
                MultipartEntity multipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ProgressCallback() {
                    @Override
                    public void onTransferred(long transferred) {

                    }

                    @Override
                    public void onFinished(long totalSize) {

                    }
                });
                ByteArrayBody byteArrayBody = new ByteArrayBody(data, fileName);
                multipartEntity.addPart("file", byteArrayBody);
                httpPost.setEntity(multipartEntity);
                // doInBackground set up this client with no automatic retries and a 20-second
                // socket timeout, so one attempt either answers or fails within that limit.
                HttpResponse response = client.execute(httpPost, new BasicHttpContext());
                String status = response.getStatusLine().toString();
                AppLog.logDebug(TAG, "pushDataSegment " + fileName + ":" + status);
                return status != null && status.toLowerCase().contains("200");
            } catch (ClientProtocolException e) {
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    // abort() in finally closes out this request whatever its result, so the
                    // shared client can send the next piece. Exceptions from abort are ignored.
                    httpPost.abort();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Hook for ProgressMultipartEntity. onTransferred receives the running byte count of one
     * request body.
     */
    public interface ProgressCallback {
        void onTransferred(long num);

        void onFinished(long totalSize);
    }

    /**
     * Progress is published as pairs of (file length, byte offset of the next unsent piece).
     */
    public class PushSegmentsTask extends AsyncTask<String, Long, Boolean> {
        private String url;
        private File file;
        private String namePrefix;
        private String extra;
        private long fileLength;
        private HttpClient httpClient;
        /**
         * The first segment index to send. An offset of zero or less leaves it at 0.
         */
        private int startSegment = 0;


        public PushSegmentsTask(String url, File file, String namePrefix, String extra, int offset) {
            this.url = url;
            this.file = file;
            this.extra = extra;
            this.namePrefix = namePrefix;
            if (offset > 0) {
                startSegment = offset;
            }
        }

        public void stop() {
            cancel(true);
        }


        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the main thread after cancel(true). Shutting down the connection manager ends a
         * request the worker may be blocked on. The listener hears of the cancel only while the
         * context is alive.
         */
        @Override
        protected void onCancelled() {
            if (httpClient != null) {
                try {
                    httpClient.getConnectionManager().shutdown();
                    httpClient = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isActivityDestroyed() && listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        protected Boolean doInBackground(String... filenames) {
            // A cancel before start, an empty URL or a missing file each return false before the
            // file is opened.
            if (cancelled) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            fileLength = file.length();
            byte[] buff = null;
            RandomAccessFile raf = null;
            long offset = 0;
            int countSegments = 0;
            int nSegment = 0;
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // The client is also stored in the field so that onCancelled can reach it. A retry
            // handler with 0 turns off HttpClient's own resending, and the loop below does the
            // retrying instead.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            this.httpClient = httpClient;
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpParams params = httpClient.getParams();
            int timeout = 20000;
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            countSegments = countSegments(fileLength);
            nSegment = startSegment;
            // Casting to long before multiplying keeps large indexes from overflowing int: index
            // 3000 × 1,048,576 = 3,145,728,000, which is above Integer.MAX_VALUE. If startSegment
            // is at or past countSegments, the loop is skipped and true is returned.
            offset = (long) startSegment * SEGMENT_SIZE;
            AppLog.logDebug(TAG, "PushTask segmentCount :" + countSegments);
            while (nSegment < countSegments) {
                // Progress is reported before each piece, so the second value counts only bytes
                // already confirmed.
                publishProgress(fileLength, offset);
                int len = SEGMENT_SIZE;
                // Only the last piece is shorter. For a 2,500,000-byte file, segment 2 starts at
                // 2,097,152 and gets 402,848 bytes.
                if (fileLength - offset < SEGMENT_SIZE) {
                    len = (int) (fileLength - offset);
                    buff = new byte[len];
                } else {
                    buff = new byte[SEGMENT_SIZE];
                }

                String filename = null;
                if (TextUtils.isEmpty(namePrefix)) {
                    filename = file.getName();
                } else {
                    filename = namePrefix;
                }

                // The index is zero-padded to two digits, and the last piece also gets "end". With
                // prefix "abc" and 12 segments, the names are "abc00" through "abc09", then
                // "abc10", and finally "abc11end". From index 100 on, three digits are appended.
                if (nSegment < 10) {
                    filename = filename + "0" + nSegment;
                } else {
                    filename = filename + nSegment;
                }
                if (nSegment >= countSegments - 1) {
                    filename = filename + "end";
                }
                try {
                    raf.seek(offset);
                    raf.read(buff, 0, len);
                    // Up to three attempts, with retry going from 0 to 2. A cancel ends the
                    // retries after the current failed attempt, and the client and file are then
                    // closed.
                    for (int retry = 0; ; retry++) {
                        boolean success = pushSegment(httpClient, url, buff, filename, extra);
                        if (!success) {
                            if (cancelled || retry >= 2) {
                                //已经取消 或者尝试3次都失败
                                httpClient.getConnectionManager().shutdown();
                                raf.close();
                                return false;
                            }
                        } else {
                            break;
                        }
                    }
                    // offset grows only after a successful send, so it always points at the start
                    // of the next unsent piece.
                    offset += len;
                } catch (IOException e) {
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    return false;
                }
                nSegment++;

                // This check runs after nSegment++, so a cancel takes effect between pieces and
                // the piece in flight finishes first.
                if (cancelled) {
                    httpClient.getConnectionManager().shutdown();
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }

            // For an empty file, countSegments is 0, the loop is skipped, and the upload reports
            // full progress and returns true.
            publishProgress(fileLength, fileLength);

            httpClient.getConnectionManager().shutdown();

            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;

        }

        /**
         * Completion is dropped for a destroyed Activity or after cancelUpload has run.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (isActivityDestroyed()) {
                return;
            }
            if (listener != null && !cancelled) {
                listener.onComplete(result);
            }
        }

        /**
         * 回传进度更新
         *
         * @param values
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            // Forwards values[0], the file length, and values[1], the offset, as onProgress's
            // first and second arguments.
            if (isActivityDestroyed()) {
                return;
            }
            if (listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }

    }

    /**
     * A multipart body whose writeTo counts the bytes HttpClient streams out and reports the
     * running total to the callback.
     */
    public class ProgressMultipartEntity extends MultipartEntity {

        private final ProgressCallback callback;

        public ProgressMultipartEntity(final ProgressCallback callback) {
            super();
            this.callback = callback;
        }


        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            super.writeTo(new ProgressOutputStream(outstream, callback));
        }

        public ProgressMultipartEntity(HttpMultipartMode mode, ProgressCallback callback) {
            super(mode);
            this.callback = callback;
        }

        public ProgressMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressCallback callback) {
            super(mode, boundary, charset);
            this.callback = callback;
        }

        /**
         * Counts after each underlying write returns. Each writeTo call gets a new stream, so each
         * count covers one write of the body.
         */
        public class ProgressOutputStream extends FilterOutputStream {

            private final ProgressCallback callback;
            private long transferred;

            public ProgressOutputStream(OutputStream out, ProgressCallback callback) {
                super(out);
                this.callback = callback;
                this.transferred = 0;
            }

            /**
             * Passes the whole array range through in one call, instead of FilterOutputStream's
             * default byte-by-byte write, and adds length to the count.
             */
            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                out.write(buffer, offset, length);
                transferred += length;
                AppLog.logDebug(TAG, "transferred [" + transferred + "] len [" + length + "]");
                if (callback != null) {
                    callback.onTransferred(transferred);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                transferred++;
                AppLog.logDebug(TAG, "transferred [" + transferred + "]");
                if (callback != null) {
                    callback.onTransferred(transferred);
                }
            }
        }
    }

}
