/*
 * Uploads a list of GPS records strictly one after another. For each record it fetches an upload
 * token, hands the file to the bound WebBridge service and then saves the trip record on the
 * server, and only the callback at the end of that chain starts the next index. startUpload resets
 * the fail count, shows a progress dialog and turns keep-screen-on on. When uploadAt moves past
 * the end, it turns keep-screen-on off, shows a summary for batches of more than one record and
 * dismisses the dialog. gpsInfos, currentIndex and failCount are shared across the asynchronous
 * chain, and each success marks the record uploaded locally and reloads the activity's list.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.view.DownloadProgressDialog;
import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.service.callback.WebBridge;
import com.mibetro.midrive.base.util.AppLog;

import java.util.List;

import org.json.JSONObject;

public class PathUploader {
    private final DelayUpLoadActivity activity;
    private final WebBridge uploadService;
    private final UploadStateListener uiListener;
    private final Long userId;

    private List<DBGpsInfo> gpsInfos;
    /**
     * Incremented once for each record that ends in failure; the summary reports the list size
     * minus this count as the number uploaded.
     */
    private int failCount = 0;
    /**
     * Index of the record now in flight; both callbacks advance from it, and progress uses it as
     * the number of records already finished.
     */
    private int currentIndex;
    public DownloadProgressDialog progressDialog;
    /**
     * One shared callback. On success it also tells the listener that an upload succeeded. Success
     * and failure both move on to the next index, so one failure does not stop the batch.
     */
    private final UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onSuccess() {
            uiListener.onUploadStateChanged(true);
            uploadAt(currentIndex + 1, uploadCallback);
        }

        @Override
        public void onFailure() {
            failCount += 1;
            uploadAt(currentIndex + 1, uploadCallback);
        }
    };

    public PathUploader(DelayUpLoadActivity activity, WebBridge uploadService, UploadStateListener uiListener) {
        this.activity = activity;
        this.uploadService = uploadService;
        this.uiListener = uiListener;
        this.userId = MiDrive.loadPlatformPlugins().getCurrentUser().userID;
    }

    public void startUpload(List<DBGpsInfo> gpsInfos) {
        // A null or empty list returns before the dialog is created or shown.
        if (gpsInfos == null || gpsInfos.size() <= 0) {
            return;
        }
        this.gpsInfos = gpsInfos;
        failCount = 0;

        // The dialog is created once per instance and reused if startUpload runs again.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(activity);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.updateProgress(0, activity.getString(R.string.path_uploading, 0, "%"));

        uiListener.onKeepScreenChanged(true);
        uploadAt(0, uploadCallback);
    }

    public void uploadAt(int index, UploadCallback callback) {
        // An index past the end finishes the batch. Example: 5 records with 2 failures shows 3 and
        // 2. A single-record batch shows no summary and only dismisses the dialog.
        if (index > gpsInfos.size() - 1) {
            uiListener.onKeepScreenChanged(false);
            if (gpsInfos.size() > 1) {
                activity.showSnack(activity.getString(R.string.path_uploaded_details, (gpsInfos.size() - failCount), failCount));
            }
            progressDialog.dismiss();
            return;
        }

        AppLog.logError("888", "sss    " + index);

        currentIndex = index;
        uploadGpsInfo(gpsInfos.get(currentIndex), callback);
    }

    private void uploadGpsInfo(DBGpsInfo info, UploadCallback callback) {
        String path = info.getPath();
        // Takes the text after the last '/'; with no '/', lastIndexOf gives -1 and the whole path
        // is used.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String deviceId = info.getDeviceId();
        Long startTs = info.getStartTime();
        Long endTs = info.getEndTime();

        activity.addDisposable(ApiRequests.getUploadToken(fileName, deviceId, startTs, endTs)
                .subscribe(response -> {
                    if (!response.isSuccess()) {
                        int code = response.errorCode;
                        // Error code 502003 is handled like a success: the local row is looked up
                        // by user, device and start time, flagged uploaded, the list is reloaded
                        // and the next record starts. Any other error counts as a failure.
                        if (code == 502003) {
                            DBGpsInfo dbGpsInfo = DatabaseService.getInstance(activity)
                                    .loadGpsInfo(userId, info.getDeviceId(), info.getStartTime());
                            DatabaseService.getInstance(activity).setGpsInfoUpload(dbGpsInfo, true);
                            activity.loadItems();
                            callback.onSuccess();
                        } else {
                            uploadCallback.onFailure();
                        }
                    } else {
                        UploadToken token = response.resultBodyObject;
                        // A successful token response goes on to the upload service, carrying the
                        // token's file name and upload token.
                        uploadWithToken(info, token, path, callback);
                    }
                }, throwable -> uploadCallback.onFailure()));
    }

    private void uploadWithToken(DBGpsInfo info, UploadToken token, String path, UploadCallback callback) {
        String customFileName = token.getFileName();
        String uploadToken = token.getUploadToken();

        if (uploadService != null) {
            // A new callback is set for each record before submit; with no service connected,
            // nothing is submitted for this record.
            uploadService.setCallback(new JsCallback() {
                @Override
                public void onEventWithData(String event, JSONObject data) {
                    // A data event is treated as upload complete, and its event string is passed
                    // on as the record's URL for saving.
                    saveRecordOnServer(info, event, callback);
                }

                @Override
                public void onEventWithValue(String event, double progress) {
                    // Overall percent is (currentIndex + progress) / record count *
                    // 100. At index 2 of 4 with progress 0.5, that is 2.5 / 4 * 100, which
                    // truncates to 62.
                    int overall;
                    double base = currentIndex;
                    base += progress;
                    overall = (int) (base / gpsInfos.size() * 100.0);

                    progressDialog.updateProgress(overall, activity.getString(R.string.path_uploading, overall, "%"));
                }

                @Override
                public void onEvent(String event) {

                }

                @Override
                public void onFailure(String event) {
                    // Failure is posted through the activity's handler, so the next record starts
                    // from that handler's queue and not from inside the service callback.
                    activity.handler.post(callback::onFailure);
                }
            });
            uploadService.submit(path, customFileName, uploadToken);
        }
    }

    /**
     * Saves the trip with device id, uploaded URL, distance as a string and start and end times. A
     * true result marks the local row uploaded and reloads the list before advancing, while false
     * or an error counts as a failure.
     */
    private void saveRecordOnServer(DBGpsInfo info, String url, UploadCallback callback) {
        activity.addDisposable(ApiRequests.saveTripRecord(info.getDeviceId(), url,
                        String.valueOf(info.getDistance()), info.getStartTime(), info.getEndTime())
                .subscribe(response -> {
                    if (response.resultBodyObject) {
                        DBGpsInfo dbGpsInfo = DatabaseService.getInstance(activity)
                                .loadGpsInfo(userId, info.getDeviceId(), info.getStartTime());
                        DatabaseService.getInstance(activity).setGpsInfoUpload(dbGpsInfo, true);
                        AppLog.logDebug("sss", "===> : 起始时间为::" + info.getStartTime() + " deviceId:: " + info.getDeviceId() + " 上传成功");
                        activity.loadItems();
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }, throwable -> callback.onFailure()));
    }

    /**
     * In the shown code, onUploadStateChanged is only ever called with true, after a record
     * succeeds.
     */
    public interface UploadStateListener {
        void onKeepScreenChanged(boolean enabled);
        void onUploadStateChanged(boolean done);
    }

    /**
     * Both methods move the batch to the next index; they differ only in that failure increments
     * failCount and success notifies the listener.
     */
    public interface UploadCallback {
        void onSuccess();
        void onFailure();
    }
}
