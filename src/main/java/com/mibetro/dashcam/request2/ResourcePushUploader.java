/*
 * Uploads part of a local file to the resource upload URL in blocks of a caller-chosen size, one
 * multipart HTTP POST per block, on an AsyncTask. startUpload builds a PushResourceTask, whose
 * doInBackground reads each block with a RandomAccessFile and hands it to pushSegment, allowing
 * each block up to three attempts. Progress, completion and cancellation reach the UploadListener
 * on the main thread unless the context is a destroyed Activity. The cancelled flag is shared by
 * the caller and the worker: cancelUpload sets it and interrupts the task, and the loop checks it
 * between blocks and after failed attempts.
 */
package com.mibetro.dashcam.request2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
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

public class ResourcePushUploader {
    private static final String TAG = "ResourcePushUploader";
    private Context context;
    private UploadListener listener;
    /**
     * Holds only the most recent task, because startUpload replaces it; cancelUpload acts on that
     * task alone.
     */
    private PushResourceTask uploadTask;

    /**
     * startUpload sets this to false and cancelUpload sets it to true. The worker loop reads it,
     * and so do the main-thread callbacks, which use it to suppress progress and completion
     * reports after a cancel.
     */
    private boolean cancelled;
    /**
     * This lock is static, so pushSegment calls from every ResourcePushUploader instance run one
     * at a time.
     */
    private final static Object LOCK = new Object();

    /**
     * Called on the main thread from the AsyncTask hooks of PushResourceTask.
     */
    public interface UploadListener {
        void onProgress(long current, long total);

        void onComplete(boolean success);

        void onCancelled();
    }

    public ResourcePushUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null context counts as destroyed. A non-Activity context counts as alive, and so does any
     * context below API 17, where Activity.isDestroyed is unavailable. The callbacks check this so
     * that a finished Activity is not notified.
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
     * The cancel flag is reset before the task is built, so an earlier cancelUpload cannot stop
     * this run. md becomes the name sent with every block, module becomes the task's extra, and
     * offset and blocklen give the starting byte and the block size.
     */
    public void startUpload(BaseDeviceActivity activity, File file, String md, String module, Long offset, Long blocklen) {
        cancelled = false;
        uploadTask = new PushResourceTask(ApiRequests.getResourceUploadUrl(activity), file, md, module, offset, blocklen);
        uploadTask.execute();
    }

    /**
     * Does nothing before startUpload has run. stop() cancels with interruption, and AsyncTask
     * then calls onCancelled instead of onPostExecute.
     */
    public void cancelUpload() {
        if (uploadTask != null) {
            uploadTask.stop();
            cancelled = true;
        }
    }

    /**
     * Ceiling division: for fileLength 2500 and segmentLen 1000, 2500 / 1000 = 2 with remainder
     * 500, so the count is 3. segmentLen must be non-zero.
     */
    private int countSegments(long fileLength, long segmentLen) {
        int count = (int) (fileLength / segmentLen);
        if (fileLength % segmentLen != 0) {
            count++;
        }
        return count;
    }

    /**
     * 上传单个segment
     */
    private boolean pushSegment(HttpClient client, String url, byte[] data, String fileName, String module) {
        // Sends one block as the multipart part named "filename", using fileName as the part's
        // file name. It returns true only when the status line text contains "200", as in
        // "HTTP/1.1 200 OK". Protocol and I/O errors return false, so the caller's retry loop
        // decides what happens next. The static LOCK is held for the whole request.
        synchronized (LOCK) {
            HttpPost httpPost = new HttpPost(url);
            try {
                // The Expect: 100-continue header asks the server to accept the headers before the
                // block body is sent. The wait-for-continue parameter limits how long the client
                // waits for that interim reply.
                httpPost.addHeader("Expect", "100-continue");
                    httpPost.getParams().setIntParameter("http.protocol.wait-for-continue", 10);

                MultipartEntity multipartEntity = new ResourceMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new ResourceProgressCallback() {
                    @Override
                    public void onTransferred(long transferred) {

                    }

                    @Override
                    public void onFinished(long totalSize) {

                    }
                });
                ByteArrayBody byteArrayBody = new ByteArrayBody(data, fileName);
                multipartEntity.addPart("filename", byteArrayBody);
                httpPost.setEntity(multipartEntity);

                // A new BasicHttpContext for each request means no per-request context state
                // carries from one block to the next.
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
                    // Aborting in finally ends this request's use of the client's connection,
                    // whether the request succeeded or failed, before the next block reuses the
                    // same client. Errors from abort are ignored.
                    httpPost.abort();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Progress hooks for ResourceMultipartEntity. onTransferred receives the running byte count of
     * the current request body.
     */
    public interface ResourceProgressCallback {
        void onTransferred(long num);

        void onFinished(long totalSize);
    }

    /**
     * Runs the block loop off the main thread. Progress is published as pairs of (file length,
     * current byte offset).
     */
    public class PushResourceTask extends AsyncTask<String, Long, Boolean> {
        private String url;
        private File file;
        private String namePrefix;
        private String extra;
        private long fileLength;
        private HttpClient httpClient;
        /**
         * The starting byte position. doInBackground advances it by each sent block's length, so
         * after a full run it equals the file length.
         */
        private Long offset;
        /**
         * The block size in bytes. Block boundaries are counted from byte 0 of the file, not from
         * offset.
         */
        private Long blockSize;


        public PushResourceTask(String url, File file, String namePrefix, String extra, Long offset, Long blockSize) {
            this.url = url;
            this.file = file;
            this.extra = extra;
            this.namePrefix = namePrefix;
            this.offset = offset;
            this.blockSize = blockSize;
        }

        public void stop() {
            cancel(true);
        }


        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs on the main thread after cancel(true). Shutting down the connection manager breaks
         * any request still in flight on the worker. The listener hears of the cancel only while
         * the context is alive.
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

        /**
         * A cancel before start, an empty URL or a missing file each return false before anything
         * is opened.
         */
        @Override
        protected Boolean doInBackground(String... filenames) {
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
            RandomAccessFile raf = null;
            int countSegments = 0;
            int nSegment = 0;
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // The client is also stored in the field so that onCancelled can shut it down from the
            // main thread.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            this.httpClient = httpClient;
            // 单个请求不重试
            httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
            HttpParams params = httpClient.getParams();
            int timeout = 20000;
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
            // This is the index of the block that contains offset; for example, offset 1500 with
            // blockSize 1000 starts at index 1.
            countSegments = countSegments(fileLength, blockSize);
            nSegment = (int) (offset / blockSize);
            for (int i = nSegment; i < countSegments; i++) {
                // Progress is reported before each block is sent, so it counts only bytes already
                // uploaded and never the block in flight.
                publishProgress(fileLength, offset);
                Long len = 0l;
                // The first block runs from offset to the next block boundary, or to the end of
                // the file if that boundary lies past it. Later blocks are full size except the
                // tail. Example: with fileLength 2500, blockSize 1000 and offset 1500, index 1
                // gets 2000 - 1500 = 500 bytes and offset becomes 2000; index 2 then gets the
                // remaining 500 bytes and offset becomes 2500.
                if (i == nSegment) {
                    if ((i + 1) * blockSize > fileLength) {
                        len = fileLength - offset;
                    } else {
                        len = (1 + i) * blockSize - offset;
                    }
                } else {
                    if ((fileLength - offset) < blockSize) {
                        len = fileLength - offset;
                    } else {
                        len = blockSize;
                    }
                }
                // len is never larger than blockSize, so intValue holds it whenever blockSize fits
                // in an int.
                byte[] data = new byte[len.intValue()];

                String filename = null;
                // Every block is sent under the same name: the md argument, or the file's own name
                // when md is empty.
                if (TextUtils.isEmpty(namePrefix)) {
                    filename = file.getName();
                } else {
                    filename = namePrefix;
                }

                try {
                    raf.seek(offset);
                    raf.read(data, 0, len.intValue());
                    // retry takes the values 0, 1 and 2, so a block gets at most three attempts. A
                    // cancel stops the retries after the current failed attempt, and the client
                    // and file are then closed.
                    for (int retry = 0; ; retry++) {
                        boolean success = pushSegment(httpClient, url, data, filename, extra);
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
                    AppLog.logDebug("ApiResourcePush2", filename + "  " + i + "---offfset :" + offset + " ---- blocklen : " + len + "  " + "totolCount \uff1a " + countSegments + "  " + "startcount " + nSegment + " --- fileLenght " + fileLength);
                    // offset grows only after a successful send, so a failed run leaves it at the
                    // start of the block that failed.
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
                // This check runs between blocks, so a cancel takes effect once the current block
                // is done.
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

            // The final report gives the file length for both values. For an empty file, or an
            // offset at or past the last block, the loop is skipped and true is returned.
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
         * Completion is suppressed when the context is a destroyed Activity or when cancelUpload
         * has run.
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
            // values[0] is the file length and values[1] is the current offset, as passed to
            // publishProgress. They reach onProgress as its first and second arguments.
            if (isActivityDestroyed()) {
                return;
            }
            if (listener != null && !cancelled) {
                listener.onProgress(values[0], values[1]);
            }
        }

    }

    /**
     * A multipart body that sends its bytes through ResourceOutputStream, so the callback sees the
     * running count while HttpClient writes the request.
     */
    public class ResourceMultipartEntity extends MultipartEntity {

        private final ResourceProgressCallback callback;

        public ResourceMultipartEntity(final ResourceProgressCallback callback) {
            super();
            this.callback = callback;
        }


        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Each writeTo call wraps the stream anew, so the count for that write of the body
            // starts from 0.
            super.writeTo(new ResourceOutputStream(outstream, callback));
        }

        public ResourceMultipartEntity(HttpMultipartMode mode, ResourceProgressCallback callback) {
            super(mode);
            this.callback = callback;
        }

        public ResourceMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ResourceProgressCallback callback) {
            super(mode, boundary, charset);
            this.callback = callback;
        }

        /**
         * Counts bytes passed to the wrapped stream. The count grows only after the underlying
         * write returns, so a write that throws is not counted.
         */
        public class ResourceOutputStream extends FilterOutputStream {

            private final ResourceProgressCallback callback;
            private long transferred;

            public ResourceOutputStream(OutputStream out, ResourceProgressCallback callback) {
                super(out);
                this.callback = callback;
                this.transferred = 0;
            }

            /**
             * Overridden because FilterOutputStream's array write forwards one byte at a time.
             * This version passes the whole range through in one call and adds length to the
             * count.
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
