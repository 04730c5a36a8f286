/*
 * Uploads a local file to the camera's file-upload URL in pieces of 102,400 bytes, each sent as
 * its own multipart POST from an AsyncTask worker thread. startUpload builds a SimplePushTask and
 * runs it; doInBackground reads each piece from a RandomAccessFile, posts it through pushSegment
 * with retries, and publishes the byte offset reached before every piece. Progress, the final
 * result and cancellation go back to SimpleUploadListener on the main thread, and only while
 * isContextGone is false. The cancelled flag is shared: cancelUpload raises it, the worker polls
 * it between pieces and retries, and the progress and finish callbacks stay silent while it is
 * set.
 */
package com.mibetro.dashcam.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.util.AppLog;

/**
 * Segmented file push
 */
public class FileUploader {
    /**
     * Called from the task's main-thread hooks; onProgress gets (file size, bytes already
     * accepted), for example (250000, 102400) before the second piece of a 250,000-byte file.
     */
    public static interface SimpleUploadListener {
        /**
         * called when upload finished
         *
         * @param success false on failure
         */
        void onFinished(boolean success);

        /**
         * called on upload cancelled
         */
        void onCancelled();

        void onProgress(long total, long finished);
    }

    private static final String TAG = "FileUploader";
    /**
     * The last piece carries the remainder, so a 250,000-byte file goes out as 102,400 + 102,400 +
     * 45,200 bytes.
     */
    private static final int SEGMENT_SIZE = 1024 * 100;
    private final byte[] binaryHeader = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private final byte[] eightBitHeader = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();
    private Context context;

    private SimpleUploadListener listener;

    private SimplePushTask uploadTask;
    /**
     * Cleared by each startUpload; because onCancelled does not read it, a cancelled run still
     * reports onCancelled even though onProgress and onFinished are suppressed.
     */
    private boolean cancelled;

    public FileUploader(Context context, SimpleUploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * True for a null context or, on API 17 and later, a destroyed Activity; any other Context,
     * and any Activity on older releases, counts as alive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextGone() {
        if (context == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity) {
            return ((Activity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Pieces are named after file.getName(); a null URL becomes an empty string, which makes the
     * task finish with false before touching the file.
     */
    public void startUpload(File file) {
        cancelled = false;
        URL url = CameraUrls.fileUploadUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        uploadTask = new SimplePushTask(urlToCall, file);
        // An AsyncTask instance can run only once, so each start builds a fresh task and replaces
        // the reference cancelUpload uses.
        uploadTask.execute();
    }

    public void startUpload(File file, String fileName) {
        cancelled = false;
        URL url = CameraUrls.fileUploadUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        uploadTask = new SimplePushTask(urlToCall, file, fileName);
        uploadTask.execute();
    }

    /**
     * Ignored before the first startUpload; otherwise it interrupts the worker with cancel(true)
     * and raises the flag, so AsyncTask calls onCancelled instead of onPostExecute.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.cancelTask();
            cancelled = true;
        }
    }

    /**
     * Sends one piece as the multipart part "file" named after the piece and returns true only if
     * the status line text contains "200", as in "HTTP/1.1 200 OK"; any IOException,
     * ClientProtocolException included, yields false so the caller retries.
     */
    private boolean pushSegment(HttpClient httpClient, String url, byte[] data, String fileName) {
        HttpPost request = new HttpPost(url);
        try {
            MultipartEntity mpe = new SimpleProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new SimpleProgressListener() {
                @Override
                public void onWriteStart(long current) {

                }

                @Override
                public void onBytesWritten(long current) {

                }
            });
            mpe.addPart("file", new ByteArrayBody(data, fileName));
            request.setEntity(mpe);

            // 执行
            BasicHttpContext localContext = new BasicHttpContext();

            String pushResult = httpClient.execute(request, localContext).getStatusLine().toString();
            AppLog.logDebug(TAG, "pushDataSegment " + fileName + ":" + pushResult);
            return pushResult != null && pushResult.toLowerCase().contains("200");
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Aborting in finally frees the connection the unread response would otherwise
                // hold, so the next piece can use the same client.
                request.abort();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * One upload run: execute parameters are ignored, progress values are (total, sent) pairs, and
     * the Boolean is true only when every piece was accepted or the file was empty.
     */
    public class SimplePushTask extends AsyncTask<String, Long, Boolean> {
        private String uploadUrl;
        private File file;
        private String fileName;
        private long fileSize;
        /**
         * Held so onCancelled, on the main thread, can shut down the connection manager the worker
         * is using and break off a blocked request.
         */
        private HttpClient httpClient;

        public SimplePushTask(String uploadUrl, File file) {
            this.uploadUrl = uploadUrl;
            this.file = file;
        }

        public SimplePushTask(String uploadUrl, File file, String fileName) {
            this.uploadUrl = uploadUrl;
            this.file = file;
            this.fileName = fileName;
        }

        public void cancelTask() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs instead of onPostExecute once the task is cancelled; the shutdown here can make the
         * worker's pending request fail with an IOException.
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
            if (!isContextGone() && listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (cancelled) {
                return false;
            }

            if (TextUtils.isEmpty(uploadUrl)) {
                return false;
            }
            if (file == null || !file.exists()) {
                return false;
            }
            fileSize = file.length();
            RandomAccessFile rfile = null;
            try {
                rfile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            DefaultHttpClient client = new DefaultHttpClient();
            httpClient = client;
            HttpParams httpParams = client.getParams();
            // A retry count of 0 turns off HttpClient's own resends; each piece is retried by the
            // loop below instead.
            HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
            client.setHttpRequestRetryHandler(retryHandler);
            // 20-second read timeout, in milliseconds, for ordinary pieces; the last piece raises
            // it to 50 seconds.
            httpParams.setParameter("http.socket.timeout", 20000);

            // Ceiling division: 250,000 / 102,400 is 2 with remainder 45,200, so segmentCount
            // becomes 3; an empty file gives 0, skips the loop and returns true after reporting
            // (0, 0).
            int segmentCount = (int) (fileSize / SEGMENT_SIZE);
            long start = 0;
            if (fileSize % SEGMENT_SIZE != 0) {
                segmentCount = segmentCount + 1;
            }
            AppLog.logDebug(TAG, "PushTask segmentCount :" + segmentCount);

            for (int i = 0; i < segmentCount; i++) {
                // Reported before the piece is sent, so the finished value counts only accepted
                // bytes: 0, 102,400 and 204,800 for the three pieces above.
                publishProgress(fileSize, start);
                long endLen = SEGMENT_SIZE;
                byte[] data = null;
                // Only the last piece can be shorter, and its buffer is sized to the remainder so
                // the POST carries no padding.
                if (fileSize - start < SEGMENT_SIZE) {
                    endLen = fileSize - start;
                    data = new byte[(int) endLen];
                } else {
                    data = new byte[SEGMENT_SIZE];
                }

                String segmentName = fileName;
                if (TextUtils.isEmpty(segmentName)) {
                    segmentName = file.getName();
                }
                // The index is zero-padded only below 10: "clip.mp4" gives clip.mp400 to
                // clip.mp409, then clip.mp410, clip.mp411.
                if (i < 10) {
                    segmentName = segmentName + "0" + i;
                } else {
                    segmentName = segmentName + i;
                }
                // The last piece gets the "end" suffix, for example clip.mp402end for a
                // three-piece file, along with the 50-second timeout.
                if(i >= segmentCount - 1){
                    httpParams.setParameter("http.socket.timeout", 50000);
                    segmentName = segmentName + "end";
                }
                try {
                    // Seeking from start for every piece keeps reads aligned with the byte count;
                    // retries resend the same buffer without rereading.
                    rfile.seek(start);
                    rfile.read(data, 0, (int) endLen);
                    int trys = 0;
                    // A piece is tried at most six times, the first send plus five retries,
                    // because trys is checked before it is incremented; cancelUpload also ends the
                    // retries.
                    while(!pushSegment(client, uploadUrl, data, segmentName)){
                        if(cancelled || trys >= 5){
                            client.getConnectionManager().shutdown();
                            rfile.close();
                            return false;
                        }
                        trys++;
                    }
                    // start advances only after the piece was accepted, so it always marks the end
                    // of the accepted bytes.
                    start += endLen;
                } catch (IOException e) {
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    try {
                        rfile.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    return false;
                }
                // Checked after each accepted piece, so a cancel takes effect at the next piece
                // boundary even if no request fails.
                if(cancelled) {
                    client.getConnectionManager().shutdown();
                    try {
                        rfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            publishProgress(fileSize, fileSize);
            client.getConnectionManager().shutdown();
            try {
                rfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The result reaches the listener only if the context is alive and no cancel was
            // requested.
            if (!isContextGone() && listener != null && !cancelled) {
                listener.onFinished(aBoolean);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the file size and values[1] the bytes accepted so far, as passed to
            // publishProgress.
            if (!isContextGone() && listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }
    }

    public static interface SimpleProgressListener {
        void onWriteStart(long total);

        void onBytesWritten(long current);
    }

    // Which is MultipartEntity with Progress listener
    public class SimpleProgressMultipartEntity extends MultipartEntity {
        // Progress listener
        private final SimpleProgressListener progressListener;

        // Multi-parts entity constructor
        public SimpleProgressMultipartEntity(SimpleProgressListener progressListener) {
            super();
            this.progressListener = progressListener;
        }

        // Multi-parts entity constructor with mode
        public SimpleProgressMultipartEntity(HttpMultipartMode mode, SimpleProgressListener progressListener) {
            super(mode);
            this.progressListener = progressListener;
        }

        // Multi-parts entity constructor with mode, boundary and charset
        public SimpleProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,
                                             SimpleProgressListener progressListener) {
            super(mode, boundary, charset);
            this.progressListener = progressListener;
        }

        // Proxy FilterOutputStream use progress listener
        public class SimpleProgressOutputStream extends FilterOutputStream {
            private final SimpleProgressListener listener;
            /**
             * Counts every body byte passed through this wrapper, multipart boundaries and headers
             * included, starting from 0.
             */
            private long bytesWritten;

            // constructor
            public SimpleProgressOutputStream(OutputStream out, SimpleProgressListener listener) {
                super(out);
                this.listener = listener;

                // initialize initiative bytes count
                bytesWritten = 0;
            }

            // override write method to update bytes count when writing data
            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // Forwards the whole range in one call instead of FilterOutputStream's default
                // byte-by-byte loop, so each buffer adds its length once.
                out.write(buffer, offset, length);

                // update bytes count
                bytesWritten = bytesWritten + length;

                AppLog.logDebug(TAG, "transferred [" + bytesWritten + "] len [" + length + "]");
                if (listener != null) {
                    listener.onBytesWritten(bytesWritten);
                }
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);

                // update bytes count
                bytesWritten = bytesWritten + 1;

                AppLog.logDebug(TAG, "transferred [" + bytesWritten + "]");
                if (listener != null) {
                    listener.onBytesWritten(bytesWritten);
                }
            }
        }

        // override writeTo to add progress listener
        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // A fresh counting wrapper is made on every writeTo, so the count restarts each time
            // the entity is written.
            super.writeTo(new SimpleProgressOutputStream(outstream, progressListener));
        }
    }
}
