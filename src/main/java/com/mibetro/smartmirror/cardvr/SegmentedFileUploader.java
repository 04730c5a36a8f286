/*
 * Uploads one local file to the device server as a series of POST requests, each carrying a slice
 * of at most SEGMENT_SIZE bytes. upload computes the slice count and starts slice 0. Each
 * delivered reply goes through handleSegmentResult, which records it and starts the next slice, so
 * one SegmentRequest is in flight at a time. The inner request reads its slice from the file when
 * Volley asks for the body and reports progress back to the outer object. The UploadListener is
 * set to null after onComplete, onError or onCancel, and resume installs a new one.
 */
package com.mibetro.smartmirror.cardvr;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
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
import com.mibetro.smartmirror.model.CardvrApiResult;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.constants.ApiPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SegmentedFileUploader {
    private static final String TAG = SegmentedFileUploader.class.getSimpleName();
    static final int SEGMENT_SIZE = 1024 * 1024; // 1M
    static final int SEGMENT_TIMEOUT_MS = 4 * 60 * 1000; // 4 min
    private File file;
    private HttpRequester requestQueue;
    private long fileLength;
    private UploadListener listener;
    /**
     * Bytes delivered per slice index; these are summed on every report to give total progress.
     */
    private SparseArray<Long> segmentProgress = new SparseArray<>();
    /**
     * Successful replies keyed by slice index; because slices finish in order, its size is also
     * the index of the next slice to send.
     */
    private SparseArray<CardvrApiResult> segmentResults = new SparseArray<>();
    private int segmentCount;
    /**
     * The one request in flight, kept so cancel() can stop it.
     */
    private SegmentRequest currentRequest;
    private boolean cancelled;
    private String userName;
    private String fileName;
    private String checksum;
    private String message;

    public SegmentedFileUploader(BaseActivity activity, UploadListener listener) {
        this.requestQueue = RequestQueueProvider.getCachedClient(activity);
        this.listener = listener;
    }

    public void upload(String userName, String dirPath, String localFileName, String fileName, String fileCheckSum, String message) {
        upload(userName, new File(dirPath, localFileName), fileName, fileCheckSum, message);
    }

    public void upload(String userName, File file, String fileName, String fileCheckSum, String message) {
        cancelled = false;
        this.userName = userName;
        this.file = file;
        fileLength = file.length();
        AppLog.logDebug(TAG, "mFileLength:" + fileLength);
        this.fileName = fileName;
        this.checksum = fileCheckSum;
        this.message = message;

        // round up so a partial last segment is counted
        if (fileLength % SEGMENT_SIZE > 0) {
            segmentCount = (int) (fileLength / SEGMENT_SIZE) + 1;
        } else {
            segmentCount = (int) (fileLength / SEGMENT_SIZE);
        }
        listener.onStart(fileLength);
        uploadSegment(0);
    }


    public void cancel() {
        // The flag is checked when the next reply arrives, so a result landing after cancel
        // reports onCancel instead of moving on.
        this.cancelled = true;
        if (null != currentRequest)
            currentRequest.cancel();
    }

    /**
     * Continues with the first slice that has no stored success and keeps earlier results; if
     * every slice already succeeded, it reports completion at once.
     */
    public void resume(UploadListener listener) {
        cancelled = false;
        this.listener = listener;
        listener.onStart(fileLength);
        if (segmentResults.size() < segmentCount) {
            uploadSegment(segmentResults.size());
        } else {
            this.listener.onComplete();
        }
    }

    public void uploadSegment(int segmentIndex) {
        String url = ApiPaths.LOCAL_SERVER_URL + "/update/file?userName=" + Uri.encode(userName);
        // A network or parse failure is passed on as a null result, which isSuccess rejects, so
        // the upload ends with onError.
        currentRequest = new SegmentRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug(TAG, error);
                handleSegmentResult(segmentIndex, null);
            }
        });
        // configure must run before the request is queued, because getBody and getHeaders read the
        // offset, length and header values it sets.
        currentRequest.configure(segmentIndex, segmentCount, fileName, checksum, message);
        requestQueue.addRequest(currentRequest);
    }

    /**
     * Example: with the 3-slice file above, the total is 2,097,152 after slices 0 and 1 are
     * delivered. Storing by index means a repeated report for one slice replaces its entry instead
     * of adding to it.
     */
    public void reportProgress(int segmentIndex, Long progress) {
        AppLog.logDebug(TAG, "onProgress ::" + (segmentIndex + 1) + " " + progress);
        segmentProgress.put(segmentIndex, progress);
        int size = segmentProgress.size();
        long totalProgress = 0;
        for (int i = 0; i < size; i++) {
            totalProgress += segmentProgress.valueAt(i);
        }
        listener.onProgress(totalProgress);
    }

    public void handleSegmentResult(int segmentIndex, CardvrApiResult response) {
        AppLog.logDebug(TAG, "onSegmentComplete ::" + (segmentIndex + 1) + " " + JSON.toJSONString(response));
        // Cancellation takes priority over the reply's content: the listener hears onCancel and is
        // cleared, and no further slice is started.
        if (cancelled) {
            listener.onCancel();
            listener = null;
            return;
        }

        if (isSuccess(response)) {
            segmentResults.put(segmentIndex, response);
            // Completion is counted by stored successes, so the last slice's success, with all
            // earlier ones stored, triggers onComplete.
            if (segmentResults.size() >= segmentCount) {
                listener.onComplete();
                listener = null;
                return;
            } else {
                // The next slice starts only after this one succeeded, which keeps the slices in
                // order on the server.
                uploadSegment(segmentIndex + 1);
            }
        } else {
            listener.onError();
            listener = null;
        }
    }

    /**
     * A reply counts as success only when status.code is present and equals 0; null at any level
     * is failure.
     */
    public boolean isSuccess(CardvrApiResult response) {
        return response != null
                && response.getStatus() != null
                && response.getStatus().getCode() != null
                && response.getStatus().getCode() == 0;
    }

    /**
     * Sends one slice; its body, headers and reply handling all read the fields set by configure,
     * plus the outer uploader's file and state.
     */
    public class SegmentRequest extends Request<CardvrApiResult> {

        private int index;
        private int totalSegments;
        private long offset;
        private long segmentLength;
        private String message;
        private String fileName;
        private String checksum;

        public SegmentRequest(String url, Response.ErrorListener listener) {
            super(Method.POST, url, listener);
        }

        public void configure(int segmentIndex, int segmentCount, String fileName, String checkSum, String message) {
            totalSegments = segmentCount;
            this.fileName = fileName;
            this.checksum = checkSum;
            index = segmentIndex;
            // Byte offset of the slice; in the example, slice 2 starts at 2 × 1,048,576 =
            // 2,097,152.
            offset = segmentIndex * SEGMENT_SIZE;
            // only the last segment carries the message and the remaining bytes
            if (segmentIndex >= SegmentedFileUploader.this.segmentCount - 1) {
                this.message = message;
                // The last slice's length is 2,500,000 - 2,097,152 = 402,848 in the example;
                // earlier slices are a full SEGMENT_SIZE.
                segmentLength = fileLength - offset;
            } else {
                segmentLength = SEGMENT_SIZE;
            }
            // Each slice gets a 400,000 ms timeout, 2 retries and a backoff multiplier of 1.
            setRetryPolicy(new DefaultRetryPolicy(400000, 2, 1.0f));
            AppLog.logDebug(TAG, (segmentIndex + 1) + " length:" + segmentLength);
        }

        @Override
        public byte[] getBody() {
            // The file is reopened and the slice read again on each call, so a retry re-reads the
            // same bytes; a read error is rethrown as an unchecked exception.
            byte[] body = new byte[(int) segmentLength];
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(offset);
                raf.readFully(body);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            return body;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            headers.put("content-type", "application/octet-stream");
            // total and current tell the server how many slices exist and which one this is,
            // counted from 1.
            headers.put("total", "" + totalSegments);
            headers.put("current", "" + (index + 1));
            headers.put("filename", fileName);
            headers.put("checksum", checksum);
            if (!TextUtils.isEmpty(message)) {
                try {
                    // The message is URL-encoded as UTF-8 before it goes into a header; an empty
                    // or absent message sends no header.
                    headers.put("message", URLEncoder.encode(message, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return headers;
        }

        @Override
        protected Response<CardvrApiResult> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the bytes with the charset named in the response headers, then maps the
                // JSON onto CardvrApiResult.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(JSON.parseObject(jsonString, CardvrApiResult.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(CardvrApiResult response) {
            // Progress is recorded before the result is judged, so a reply with a non-zero status
            // still counts its bytes.
            reportProgress(index, segmentLength);
            handleSegmentResult(index, response);
        }

        @Override
        public String getBodyContentType() {
            return "application/octet-stream";
        }
    }

    /**
     * Callbacks for one upload run: onStart with the total length, onProgress with cumulative
     * bytes, then one of onComplete, onError or onCancel ends the run.
     */
    public interface UploadListener {
        void onStart(long fileLength);

        void onProgress(long progress);

        void onError();

        void onComplete();

        void onCancel();
    }
}
