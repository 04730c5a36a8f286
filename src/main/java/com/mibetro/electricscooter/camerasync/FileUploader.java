/*
 * Uploads one file to the device in fixed-size chunks, one POST per chunk, each sent only after
 * the one before it succeeds. startUpload works out the chunk count and sends chunk 0. Each
 * delivered response first adds to the summed progress; onSegmentResult then either queues the
 * next chunk or ends the run with onCompleted, onFailed or onCancelled. Results are kept per chunk
 * index, so resume can carry on at the first unsent chunk with a new listener. SegmentRequest
 * reads the outer file, length and chunk count when it builds its slice.
 */
package com.mibetro.electricscooter.camerasync;

import android.net.Uri;
import com.mibetro.electricscooter.util.ScooterUtils;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.model.ElstApiResult;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.HttpRequester;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.util.AppLog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {
    private static final String TAG = FileUploader.class.getSimpleName();

    /**
     * This is the base timeout in milliseconds; prepare stretches it by 10/6, giving 400000 ms per
     * attempt.
     */
    static final int REQUEST_TIMEOUT_MS = 240000;
    /**
     * Each chunk is 1,048,576 bytes, and every chunk except the last has exactly this length.
     */
    static final int CHUNK_SIZE = 0x100000;

    private File file;
    private String userName;
    private long fileLength;
    private int segmentCount;
    private String fileName;
    private String message;
    private String checksum;

    private boolean cancelled;
    private SegmentRequest currentRequest;
    private SparseArray<Long> segmentProgress = new SparseArray<>();// key: segment index, value: progress
    private SparseArray<ElstApiResult> segmentResults = new SparseArray<>();// key: segment index, value: result

    private HttpRequester requestQueue;
    private UploadListener listener;

    public FileUploader(BaseDeviceActivity activity, UploadListener listener) {
        requestQueue = RequestQueueProvider.getCachedClient(activity);
        this.listener = listener;
    }

    /**
     * Joins parent and formatted into one File, then hands off to startUpload.
     */
    public void start(String user, String parent, String formatted, String name, String checksum, String description) {
        File file = new File(parent, formatted);
        startUpload(user, file, name, checksum, description);
    }


    /**
     * Resets the cancelled flag and stores the upload metadata that every SegmentRequest later
     * reads.
     */
    public void startUpload(String user, File file, String fileName, String checksum, String description) {
        cancelled = false;
        userName = user;
        this.file = file;
        fileLength = this.file.length();
        AppLog.logDebug(TAG, "mFileLength:" + fileLength);
        this.fileName = fileName;
        this.checksum = checksum;
        this.message = description;

        // This is ceiling division. A 2,500,000-byte file gives 2 full chunks plus 402,848 bytes,
        // so 3 segments, while exactly 2,097,152 bytes gives 2. An empty file gives 0, yet chunk 0
        // is still sent with a length of 0.
        if (fileLength % CHUNK_SIZE > 0) {
            segmentCount = (int) (fileLength / CHUNK_SIZE) + 1;
        } else {
            segmentCount = (int) (fileLength / CHUNK_SIZE);
        }
        listener.onTotalLength(fileLength);
        sendSegment(0);
    }

    /**
     * The flag is set before the request is cancelled, so any result that still arrives is
     * reported as onCancelled and does not start the next chunk.
     */
    public void cancel() {
        cancelled = true;
        if (currentRequest != null){
            currentRequest.cancel();
        }
    }

    /**
     * Chunks succeed strictly in order, so the number of stored results equals the index of the
     * next chunk to send; with 2 stored results, the upload resumes at chunk 2. Earlier progress
     * is not reported again until the next chunk lands.
     */
    public void resume(UploadListener listener) {
        cancelled = false;
        this.listener = listener;
        this.listener.onTotalLength(this.fileLength);
        if (segmentResults.size() < segmentCount) {
            sendSegment(segmentResults.size());
        } else {
            this.listener.onCompleted();
        }
    }

    /**
     * A new request is built each time. Its error listener passes a null result, which
     * onSegmentResult treats as failure unless the upload was cancelled.
     */
    public void sendSegment(final int index) {
        String requestUrl = ScooterUtils.DEVICE_AP_ADDRESS + "/update/file?userName=" + Uri.encode(userName);
        currentRequest = new SegmentRequest(requestUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug(TAG, error);
                onSegmentResult(index, null);
            }
        });
        currentRequest.prepare(index, segmentCount, fileName, checksum, message);
        requestQueue.addRequest(currentRequest);
    }

    public void onSegmentProgress(int index, Long value) {
        AppLog.logDebug(TAG, "onProgress ::" + (index + 1) + " " + value);
        // Progress is keyed by index, so a chunk sent again replaces its earlier value rather than
        // adding to it; the sum is the bytes of all acknowledged chunks.
        segmentProgress.put(index, value);
        long total = 0;
        int size = segmentProgress.size();
        for (int i = 0; i < size; i++) {
            total += segmentProgress.valueAt(i);
        }
        // The map is updated even while cancelled, so a later resume still counts those bytes.
        if (cancelled) {
            return;
        }
        listener.onProgress(total);
    }

    public void onSegmentResult(int index, ElstApiResult result) {
        AppLog.logDebug(TAG, "onSegmentComplete ::" + (index + 1) + " " + JSON.toJSONString(result));
        // The terminal branches clear the listener, so resume must supply a new one before any
        // further callback.
        if (cancelled) {
            listener.onCancelled();
            listener = null;
        } else if (isSuccess(result)) {
            segmentResults.put(index, result);
            // The upload completes once one stored result exists per segment; otherwise the next
            // index is sent.
            if (segmentResults.size() >= segmentCount) {
                listener.onCompleted();
                listener = null;
            } else {
                sendSegment(index + 1);
            }
        } else {
            listener.onFailed();
            listener = null;
        }
    }

    /**
     * A result counts only when its status and code are both present and the code is 0. The null
     * passed on network errors fails here.
     */
    public boolean isSuccess(ElstApiResult result) {
        return result != null && result.getStatus() != null && result.getStatus().getCode() != null && result
                .getStatus().getCode() == 0;
    }

    /**
     * Callbacks for one run: the total length comes first, then running progress totals, and
     * completion, failure or cancellation ends it.
     */
    public interface UploadListener {
        void onTotalLength(long length);

        void onProgress(long total);

        void onCompleted();

        void onFailed();

        void onCancelled();
    }

    public class SegmentRequest extends Request<ElstApiResult> {

        private int index;
        private int count;
        private String fileName;
        private String checksum;
        private String message;
        private long offset;
        private long segmentLength;


        public SegmentRequest(String url, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
        }

        /**
         * prepare must run before the request is queued, because getBody and getHeaders read the
         * fields it sets.
         */
        public void prepare(int index, int count, String fileName, String checksum, String message) {
            this.count = count;
            this.fileName = fileName;
            this.checksum = checksum;
            this.index = index;
            // This is the chunk's byte offset in the file; chunk 2, for example, starts at
            // 2,097,152.
            this.offset = CHUNK_SIZE * index;
            // only the last segment carries the message
            if (index >= segmentCount - 1) {
                this.message = message;
                // The last chunk takes whatever remains, for example 2,500,000 − 2,097,152 =
                // 402,848 bytes. Other chunks leave message unset, so they send no message header.
                this.segmentLength = fileLength - offset;
            } else {
                this.segmentLength = CHUNK_SIZE;
            }
            // Sets a Volley policy of a 400000 ms timeout and up to 2 retries; the backoff
            // multiplier of 1 keeps the timeout the same on each retry.
            setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS * 10 / 6, 2, 1f));
            AppLog.logDebug(TAG, (index + 1) + " length:" + segmentLength);
        }

        @Override
        public byte[] getBody() {
            // The slice is read from disk on each call rather than kept in memory. Any read
            // failure, including a file shorter than the expected length, surfaces as an
            // IllegalStateException.
            byte[] segment = new byte[(int) segmentLength];
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.seek(offset);
                randomAccessFile.readFully(segment);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return segment;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("content-type", "application/octet-stream");
            headers.put("total", "" + count);
            headers.put("current", "" + (index + 1));
            headers.put("filename", fileName);
            headers.put("checksum", checksum);
            if (!TextUtils.isEmpty(message)) {
                try {
                    headers.put("message", URLEncoder.encode(message, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return headers;
        }

        @Override
        protected Response<ElstApiResult> parseNetworkResponse(NetworkResponse response) {

            try {
                // The body is decoded with the charset named in the response headers, then mapped
                // onto ElstApiResult by fastjson.
                String jsonString =
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                ElstApiResult result = JSON.parseObject(jsonString, ElstApiResult.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(ElstApiResult response) {
            // Progress is reported before the result, so listeners see the final byte count before
            // onCompleted.
            onSegmentProgress(index, segmentLength);
            onSegmentResult(index, response);
        }

        @Override
        public String getBodyContentType() {
            return "application/octet-stream";
        }
    }
}
