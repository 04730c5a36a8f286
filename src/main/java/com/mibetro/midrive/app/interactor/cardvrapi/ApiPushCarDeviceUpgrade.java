/*
 * Uploads a file to the card recorder host in 1 MiB segments, one POST per segment, strictly in
 * order. push resets the state and sends segment 0, and each accepted reply triggers the next
 * segment until every segment is acknowledged. UploadRequest reads its slice of the file from disk
 * in getBody and sends the segment number, segment count, file name and checksum as headers.
 * Per-segment progress and results live in two sparse arrays shared by the outer class and its
 * requests. The listener is set to null after its final finish, error or stopped call.
 */
package com.mibetro.midrive.app.interactor.cardvrapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.service.INetService;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.app.constants.Constants;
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

// cardevice升级推包接口
public class ApiPushCarDeviceUpgrade {

    /**
     * 1 MiB is 1048576 bytes, so a 2621440-byte file makes three segments.
     */
    final static int SEGMENT_SIZE = 1024 * 1024;
    final static int DEFAULT_TIMEOUT = 4 * 60 * 1000;
    private static final String TAG = ApiPushCarDeviceUpgrade.class.getSimpleName();
    private long mUserId;
    private INetService mNetService;
    /**
     * The request in flight, kept so that stop() can cancel it; upload replaces it for every
     * segment.
     */
    private UploadRequest mCurrentRequest;

    /**
     * The number of segments, computed by push from the file length.
     */
    private int mTotal;
    private File mFile;
    private long mFileLength;
    private String mRealName;
    private String mChecksum;
    private String mPackageRemark;
    private UploadListener mUploadListener;
    // 多少片传完
    private SparseArray<Long> mProgressList = new SparseArray<Long>();
    /**
     * Accepted results, keyed by segment index. Because segments finish in order, its size is both
     * the count done and the next index to send.
     */
    private SparseArray<CardeviceResult> mResultList = new SparseArray<CardeviceResult>();
    /**
     * Set by stop(), which reports the stop itself; no further segment is sent.
     */
    private boolean mStopped;

    public ApiPushCarDeviceUpgrade(Context context, UploadListener uploadListener) {
        mNetService = ServiceManager.getDeviceNetService(context);
        mUploadListener = uploadListener;
    }


    public void push(long userId, String path, String name, String realName, String checksum, String packageRemark) {
        push(userId, new File(path, name), realName, checksum, packageRemark);
    }

    public void push(long userId, File file, String realName, String checksum, String packageRemark) {
        mStopped = false;
        mUserId = userId;
        mFile = file;
        // The file length is read once here, and every segment offset and length is derived from
        // it.
        mFileLength = mFile.length();
        AppLog.logDebug(TAG, "mFileLength:" + mFileLength);
        mRealName = realName;
        mChecksum = checksum;
        mPackageRemark = packageRemark;
        // Ceiling division: 2621440 % 1048576 = 524288 > 0, so mTotal = 2 + 1 = 3, while an exact
        // 2097152 bytes gives 2.
        if (mFileLength % SEGMENT_SIZE > 0) {
            mTotal = (int) (mFileLength / SEGMENT_SIZE) + 1;
        } else {
            mTotal = (int) (mFileLength / SEGMENT_SIZE);
        }
        mUploadListener.onUploadStart(mFileLength);
        // Only segment 0 is sent here; each later segment is sent from onSegmentComplete.
        upload(0);
    }

    /**
     * Cancels the request in flight and reports the stop at once, since a cancelled request
     * delivers no completion.
     */
    public void stop() {
        mStopped = true;
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
            if (mUploadListener != null) {
                mUploadListener.onUploadStopped();
                mUploadListener = null;
            }
        }
    }

    /**
     * Resumes at index mResultList.size(). For example, after segments 0 and 1 succeed, the size
     * is 2, so segment 2 is sent. mProgressList keeps its earlier entries, so reported progress
     * includes bytes already sent.
     */
    public void retry(UploadListener uploadListener) {
        mStopped = false;
        mUploadListener = uploadListener;
        mUploadListener.onUploadStart(mFileLength);
        if (mResultList.size() < mTotal) {
            upload(mResultList.size());
        } else {
            mUploadListener.onUploadFinish();
        }
    }

    public void upload(int seg) {
        // Network and HTTP failures reach onSegmentComplete with a null result, which isResponseOk
        // rejects, ending in onUploadError.
        final String url = Constants.CARDVR_HOST + "/update/file?userId=" + mUserId;
        mCurrentRequest = new UploadRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.logDebug(TAG, error);
                onSegmentComplete(seg, null);
            }
        });
        mCurrentRequest.init(seg, mTotal, mRealName, mChecksum, mPackageRemark);
        mNetService.addRequest(mCurrentRequest);
    }

    /**
     * Each call replaces that segment's entry and then re-sums every entry, so the listener gets
     * cumulative bytes; after two full segments it reports 2097152.
     */
    public void onProgress(int seq, Long progress) {
        AppLog.logDebug(TAG, "onProgress ::" + (seq + 1) + " " + progress);
        mProgressList.put(seq, progress);
        long total = 0;
        int nsize = mProgressList.size();
        for (int i = 0; i < nsize; i++) {
            total += mProgressList.valueAt(i);
        }
        mUploadListener.onUploadProgress(total);
    }

    public void onSegmentComplete(int seq, CardeviceResult result) {
        AppLog.logDebug(TAG, "onSegmentComplete ::" + (seq + 1) + " " + JSON.toJSONString(result));
        // A completion arriving after stop reports stopped instead of sending the next segment.
        if(mStopped) {
            mUploadListener.onUploadStopped();
            mUploadListener = null;
            return;
        }
        if (isResponseOk(result)) {
            mResultList.put(seq, result);
            // Finish is reported only once every segment index has an accepted result.
            if (mResultList.size() >= mTotal) {
                mUploadListener.onUploadFinish();
                mUploadListener = null;
            } else {
                upload(seq + 1);
            }
        } else {
            mUploadListener.onUploadError();
            mUploadListener = null;
        }
    }

    /**
     * Success requires status.code to be present and equal to 0; a null result, status or code
     * counts as failure.
     */
    public boolean isResponseOk(CardeviceResult response) {
        return response != null && response.getStatus() != null && response.getStatus().getCode() != null
                && response.getStatus().getCode() == 0;
    }

    /**
     * An inner class, so it reads mFile, mFileLength and mTotal from the outer object and calls
     * back into its onProgress and onSegmentComplete.
     */
    public class UploadRequest extends Request<CardeviceResult> {

        private int total;
        private long startOffset;
        private long length;
        private int seg;
        private String filename;
        private String checksum;
        private String packageRemark;

        public UploadRequest(String url, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, errorListener);
        }

        public void init(int seg, int total, String filename, String checksum, String packageRemark) {
            this.total = total;
            this.filename = filename;
            this.checksum = checksum;
            this.seg = seg;
            // Segment 2 starts at 1048576 * 2 = 2097152.
            startOffset = SEGMENT_SIZE * seg;
            // the last segment carries the remark and the remaining bytes
            if (seg >= mTotal - 1) {
                this.packageRemark = packageRemark;
                length = mFileLength - SEGMENT_SIZE * (seg);
            } else {
                length = SEGMENT_SIZE;
            }
            // A 400 second timeout with two retries; a retry resends the same segment.
            setRetryPolicy(new DefaultRetryPolicy(400000, 2, 1.0F));
            AppLog.logDebug(TAG, (seg + 1) + " length:" + length);
        }

        @Override
        protected void deliverResponse(CardeviceResult response) {
            // Progress moves a whole segment at a time, only when that segment's reply is
            // delivered, and before the result is judged.
            onProgress(seg, length);
            onSegmentComplete(seg, response);
        }

        @Override
        protected Response<CardeviceResult> parseNetworkResponse(NetworkResponse response) {
            Response<CardeviceResult> result;
            try {
                // The body is decoded with the charset from the response headers and parsed by
                // fastjson into CardeviceResult.
                String str = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                result = Response.success(
                        JSON.parseObject(str, CardeviceResult.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> header = new HashMap<>();
            header.put("content-type", "application/octet-stream");
            header.put("total", total + "");
            // The segment index is sent 1-based, so segment 0 goes out as current 1.
            header.put("current", (seg + 1) + "");
            header.put("filename", filename);
            header.put("checksum", checksum);
            if (!TextUtils.isEmpty(packageRemark)) {
                try {
                    // The remark is URL-encoded as UTF-8 so it can travel in a header value.
                    header.put("message",URLEncoder.encode(packageRemark, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return header;
        }

        @Override
        public String getBodyContentType() {
            return "application/octet-stream";
        }

        @Override
        public byte[] getBody() {
            byte[] temp = null;
            // Reads exactly length bytes from startOffset. readFully throws if the file is now
            // shorter, and the failure surfaces as IllegalStateException. The file is opened and
            // closed on every call, so each retry rereads it.
            int lengthTemp = (int) length;
            temp = new byte[lengthTemp];
            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(mFile, "r");
                rf.seek(startOffset);
                rf.readFully(temp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            } finally {
                if (rf != null) {
                    try {
                        rf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return temp;
        }
    }

    /**
     * Mirrors a reply shaped like {"status":{"code":0}} and is filled by fastjson.
     */
    public static class CardeviceResult {
        Status status;

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }
    }

    public static class Status {
        public Integer code;

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }
    }


    /**
     * onUploadStart receives the total file length, and onUploadProgress receives cumulative bytes
     * sent across all segments.
     */
    public interface UploadListener {
        void onUploadStart(long fileLength);

        void onUploadProgress(long uploadedLength);

        void onUploadError();

        void onUploadFinish();

        void onUploadStopped();
    }
}
