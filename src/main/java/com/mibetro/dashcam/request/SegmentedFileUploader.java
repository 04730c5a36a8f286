/*
 * Uploads a file to the camera's segment-upload URL in pieces of a configurable size, each posted
 * as a multipart request that carries the piece and the caller's md5 string, and can resume from a
 * given piece index. startUpload creates a SegmentPushTask whose worker reads pieces from a
 * RandomAccessFile, posts them through pushSegment with retries, and publishes the byte offset
 * reached before each one. Progress, the result and cancellation reach SegmentUploadListener on
 * the main thread only while isContextGone is false. The worker stops on AsyncTask's own
 * cancellation state, while the cancelled field set by cancelUpload only silences progress and
 * finish callbacks.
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
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.midrive.base.util.AppLog;

/**
 * Segmented file push
 */
public class SegmentedFileUploader {
    /**
     * onProgress gets (file size, byte offset reached); a resumed run starts counting at
     * startSegment * segmentSize, not 0.
     */
    public static interface SegmentUploadListener{
        /**
         * called when upload finished
         * @param success false on failure
         */
        void onFinished(boolean success);

        /**
         * called on upload cancelled
         */
        void onCancelled();

        void onProgress(long total, long finished);
    }

    private static final String TAG = "SegmentedFileUploader";
    /**
     * Size used when the constructor receives null: 102,400 bytes.
     */
    private static final int DEFAULT_SEGMENT_SIZE = 1024 * 100;
    private final byte[] binaryHeader = "Content-Transfer-Encoding: binary\r\n\r\n".getBytes();
    private final byte[] eightBitHeader = "Content-Transfer-Encoding: 8bit\r\n\r\n".getBytes();
    private Context context;

    private SegmentUploadListener listener;

    /**
     * Piece length in bytes, fixed per instance; it must be positive, since 0 makes the division
     * in doInBackground throw ArithmeticException.
     */
    private int segmentSize;

    private SegmentPushTask uploadTask;
    /**
     * Read only by onPostExecute and onProgressUpdate, so a set flag hides progress and the result
     * from the listener.
     */
    private boolean cancelled;

    public SegmentedFileUploader(Context context, SegmentUploadListener listener, Integer segmentSize) {
        this.context = context;
        this.listener = listener;
        if (segmentSize != null) {
            this.segmentSize = segmentSize;
        } else {
            this.segmentSize = DEFAULT_SEGMENT_SIZE;
        }
    }

    /**
     * Counts a null context, or a destroyed Activity on API 17 and later, as gone; other contexts,
     * and any Activity on older releases, count as alive.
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
     * startSegment is the zero-based index of the first piece sent; earlier pieces are neither
     * read nor posted, and md5 goes unchanged with every piece.
     */
    public void startUpload(File file, String fileName, String md5, int startSegment) {
        // Cleared first, so an earlier cancel does not silence the new task's callbacks.
        cancelled = false;
        URL url = CameraUrls.segmentUploadUrl(context);
        String urlToCall = url != null ? url.toString() : "";
        uploadTask = new SegmentPushTask(urlToCall, file, fileName, md5, startSegment);
        uploadTask.execute();
    }

    /**
     * cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
     * onPostExecute. The task's own cancelled state is also read between segments and retries, so
     * a following startUpload does not revive it.
     */
    public void cancelUpload() {
        // With no task started yet the call does nothing and the flag stays as it was.
        if (uploadTask != null) {
            uploadTask.cancelTask();
            cancelled = true;
        }
    }

    /**
     * Sends one piece as two form parts, "file" with the bytes named after the piece and "md5" as
     * UTF-8 text, and returns true only when the status line contains "200"; an IOException,
     * ClientProtocolException included, gives false for the caller to retry.
     */
    private boolean pushSegment(HttpClient httpClient, String url, byte[] data, String fileName, String md5) {
        HttpPost request = new HttpPost(url);
        try {
            MultipartEntity mpe = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new SegmentProgressListener() {
                @Override
                public void onWriteStart(long current) {

                }

                @Override
                public void onBytesWritten(long current) {

                }
            });
            mpe.addPart("file", new ByteArrayBody(data, fileName));
            mpe.addPart("md5", new StringBody(md5, Charset.forName("UTF-8")));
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
                // Aborting in finally drops the connection held by the unread response, letting
                // the next piece reuse the client.
                request.abort();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * One upload or resume; true only when every piece from startSegment to the last was accepted,
     * or none remained.
     */
    public class SegmentPushTask extends AsyncTask<String, Long, Boolean> {
        private String uploadUrl;
        private File file;
        private String fileName;
        private String md5;
        private long fileSize;
        private int startSegment;
        /**
         * Kept so onCancelled, on the main thread, can shut down the connection manager under the
         * worker's blocked request.
         */
        private HttpClient httpClient;

        public SegmentPushTask(String uploadUrl, File file, String fileName, String md5, int startSegment) {
            this.uploadUrl = uploadUrl;
            this.file = file;
            this.fileName = fileName;
            this.md5 = md5;
            this.startSegment = startSegment;
        }

        public void cancelTask() {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Called instead of onPostExecute after cancel(true); it notifies the listener without
         * checking the cancelled field.
         */
        @Override
        protected void onCancelled() {
            if(httpClient != null) {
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
            // Early exits before the file is opened need no cleanup.
            if(isCancelled()) {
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
            // Retry count 0 disables HttpClient's automatic resends; the loop below retries each
            // piece itself.
            HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
            client.setHttpRequestRetryHandler(retryHandler);
            // 20-second socket timeout, in milliseconds, for ordinary pieces, raised to 50 seconds
            // for the last.
            httpParams.setParameter("http.socket.timeout", 20000);

            // Counts pieces over the whole file regardless of startSegment, rounding up: 250,000
            // bytes at 102,400 each give 2 remainder 45,200, so 3.
            int segmentCount = (int) (fileSize / segmentSize);
            // With startSegment 1 this is 102,400; if startSegment is at or past segmentCount the
            // loop is skipped and the run reports (fileSize, fileSize) and true.
            long start = startSegment * segmentSize;
            if(fileSize%segmentSize != 0){
                segmentCount = segmentCount + 1;
            }
            AppLog.logDebug(TAG, "PushTask segmentCount :" + segmentCount);

            // i is the absolute piece index, so a resumed piece keeps the name it would have in a
            // full run: resuming the file above at 1 sends x01 then x02end.
            for (int i = startSegment; i < segmentCount; i++) {
                // Sent before each piece, so the finished value counts accepted bytes, including
                // the pieces before startSegment.
                publishProgress(fileSize, start);
                long endLen = segmentSize;
                byte[] data = null;
                // Only the last piece is shorter; its buffer is sized to the remainder, 45,200
                // bytes in the example.
                if (fileSize - start < segmentSize) {
                    endLen = fileSize - start;
                    data = new byte[(int) endLen];
                } else {
                    data = new byte[segmentSize];
                }

                String segmentName = fileName;
                if (TextUtils.isEmpty(segmentName)) {
                    segmentName = file.getName();
                }
                // Two-digit zero padding only below 10: x00 to x09, then x10, x11.
                if (i < 10) {
                    segmentName = segmentName + "0" + i;
                } else {
                    segmentName = segmentName + i;
                }
                // The last piece is marked with "end" and gets the longer timeout, which then
                // stays set on this client.
                if(i >= segmentCount - 1){
                    httpParams.setParameter("http.socket.timeout", 50000);
                    segmentName = segmentName + "end";
                }
                try {
                    // Each piece is located by absolute offset; retries resend the same buffer
                    // without rereading.
                    rfile.seek(start);
                    rfile.read(data, 0, (int) endLen);
                    int trys = 0;
                    // At most six sends per piece, the first plus five retries, since trys is
                    // tested before it grows; cancellation also stops the loop.
                    while(!pushSegment(client, uploadUrl, data, segmentName, md5)){
                        if(isCancelled() || trys >= 5){
                            client.getConnectionManager().shutdown();
                            rfile.close();
                            return false;
                        }
                        trys++;
                    }
                    // start moves on only after acceptance, so it always marks the end of the
                    // accepted bytes.
                    start += endLen;
                } catch (IOException e) {
                    e.printStackTrace();
                    client.getConnectionManager().shutdown();
                    try {
                        rfile.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return false;
                }
                // A cancel that arrives during a successful send is noticed here, at the piece
                // boundary.
                if(isCancelled()) {
                    client.getConnectionManager().shutdown();
                    try {
                        rfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            // Final (fileSize, fileSize) report before cleanup and onFinished(true).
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
            // The cancelled field also keeps the result from the listener.
            if (!isContextGone() && listener != null && !cancelled) {
                listener.onFinished(aBoolean);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // values[0] is the file size, values[1] the bytes counted as sent.
            if (!isContextGone() && listener != null && !cancelled) {
                listener.onProgress(values[0],values[1]);
            }
        }
    }

    /**
     * Gets the running byte count while one request body is written.
     */
    public static interface SegmentProgressListener {
        void onWriteStart(long total);

        void onBytesWritten(long current);
    }

    // Which is MultipartEntity with Progress listener
    public class ProgressMultipartEntity extends MultipartEntity {
        // Progress listener
        private final SegmentProgressListener progressListener;

        // Multi-parts entity constructor
        public ProgressMultipartEntity(SegmentProgressListener progressListener) {
            super();
            this.progressListener = progressListener;
        }

        // Multi-parts entity constructor with mode
        public ProgressMultipartEntity(HttpMultipartMode mode, SegmentProgressListener progressListener) {
            super(mode);
            this.progressListener = progressListener;
        }

        // Multi-parts entity constructor with mode, boundary and charset
        public ProgressMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset,
                                       SegmentProgressListener progressListener) {
            super(mode, boundary, charset);
            this.progressListener = progressListener;
        }

        // Proxy FilterOutputStream use progress listener
        public class ProgressOutputStream extends FilterOutputStream {
            private final SegmentProgressListener listener;
            /**
             * Body bytes passed through this wrapper so far, multipart boundaries and headers
             * included.
             */
            private long bytesWritten;

            // constructor
            public ProgressOutputStream(OutputStream out, SegmentProgressListener listener) {
                super(out);
                this.listener = listener;

                // initialize initiative bytes count
                bytesWritten = 0;
            }

            // override write method to update bytes count when writing data
            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // Forwards the range in one call instead of FilterOutputStream's byte-by-byte
                // default, adding length once.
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
            // A new counting wrapper per writeTo, so counts restart whenever the entity is
            // written.
            super.writeTo(new ProgressOutputStream(outstream, progressListener));
        }
    }
}
