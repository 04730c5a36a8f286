/*
 * Lets the user write feedback text and a contact, pick a device in FeedBackDevicesActivity, and
 * send it through FeedbackRequest; when the device has a plugin, the plugin supplies channel,
 * version and module. The commit button is enabled only while a device is selected and both fields
 * hold non-blank text, and submitFeedback repeats those checks. Two five-tap gestures share
 * clickTimes. Five taps on the title-bar button within 3 seconds zip the log directory and upload
 * it. Five taps on the counter label copy the push device token into the content field. The upload
 * is an Rx chain: compress, then upload the zip by one of two routes, then record it with
 * ApiRequests.submitFeedback.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.FeedbackRequest;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.UploadAvatarQiNiuToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(group = "app_third", path = "/app_third/feedback", extras = 1)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedBackActivity";

    private TextView maxSizeText;
    private EditText contentEdit;
    private EditText contactEdit;
    private TextView commitButton;
    private InputMethodManager inputMethodManager;

    private View deviceView;
    /**
     * Request code for the device picker; onActivityResult accepts a result only when this code
     * and RESULT_OK both match.
     */
    private static final int REQUEST_DEVICE = 1;
    private TextView deviceNameText;
    /**
     * Stays null until the picker returns a device. It gates the commit button, decides between
     * account-level and device-level submission, and supplies the device id for log uploads, where
     * null is passed on as is.
     */
    private PlatformDevice selectedDevice;
    /**
     * Keyed by the value of PlatformDevice.getPlugin(); read once in onCreate and used in
     * submitFeedback to get device metadata.
     */
    private Map<String, IPlatformPlugin> pluginMap;
    /**
     * In this class it only feeds the remaining-count label, shown as maxLength minus the current
     * length, so 240 typed characters shows 760.
     */
    private int maxLength = 1000;
    /**
     * Zip written by the compression step. It is deleted before each new zip, and the later upload
     * steps read both its file name and its content.
     */
    private String logFilePath = FileUtil.getFilesRootDir() + File.separator + "log.zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the listener of the title-bar button with a blank label;
        // onClick handles that button as R.id.title_bar_next and uses it for the log-upload
        // gesture.
        setNextButton("  ", this);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.setting_feedback);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        pluginMap = MiDrive.getInstanceFrom(this).getPlatformPlugins();
        initViews();
    }

    private void initViews() {
        contentEdit = findViewById(R.id.feedback_content);
        maxSizeText = findViewById(R.id.max_size);
        // Starts by showing the full maxLength, since no text has been typed yet.
        maxSizeText.setText(getString(R.string.setting_feedback_contact_label, maxLength));
        maxSizeText.setOnClickListener(this);
        contactEdit = findViewById(R.id.feedback_contact);
        deviceView = findViewById(R.id.device);
        deviceNameText = findViewById(R.id.device_name);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed span, so the count always reflects
                // the complete current text.
                String content = contentEdit.getText().toString();
                maxSizeText.setText(getString(R.string.setting_feedback_contact_label, maxLength - content.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both text fields re-check the button after every edit, so it enables as soon as
                // the last required input becomes non-blank.
                updateCommitButtonState();
            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButtonState();
            }
        });
        commitButton = findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        deviceView.setOnClickListener(this);
    }

    /**
     * Called after the picker returns; the button state depends on selectedDevice, so it is
     * refreshed together with the name.
     */
    private void updateSelectedDevice() {
        if (selectedDevice != null) {
            deviceNameText.setText(selectedDevice.getName());
        } else {
            deviceNameText.setText("");
        }
        updateCommitButtonState();
    }

    private void updateCommitButtonState() {
        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        // trim() makes whitespace-only input count as empty, for example a content of three spaces
        // keeps the button disabled.
        if (selectedDevice == null || TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(contact.trim())) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    /**
     * Validates the inputs, shows progress, then sends the request. On success it shows a message
     * and closes the screen; on failure it shows the server message and keeps the screen open for
     * another try.
     */
    public void submitFeedback() {

        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        if (TextUtils.isEmpty(content.trim())) {
            showSnack(getString(R.string.setting_feedback_content_empty));
            return;
        }

        if (TextUtils.isEmpty(contact.trim())) {
            showSnack(getString(R.string.setting_feedback_contact_empty));
            return;
        }

        // Returns without a message, because in this state the commit button is already disabled
        // by updateCommitButtonState.
        if (selectedDevice == null) {
            return;
        }

        // Both callbacks below hide the progress, so every path that gets past the checks ends
        // with it hidden.
        showCircleProgress();
        FeedbackRequest feedbackRequest = new FeedbackRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                showSnack(getString(R.string.setting_feedback_success_redesign));
                finish();
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        });
        // A device without a plugin key is sent with contact and content only. Otherwise the
        // plugin found in pluginMap supplies channel, version and module, along with the device
        // id.
        if (selectedDevice.getPlugin() == null) {
            feedbackRequest.submitFeedback(contact, content);
        } else {
            IPlatformPlugin platformPlugin = pluginMap.get(selectedDevice.getPlugin());
            feedbackRequest.submitDeviceFeedback(contact, content,
                    platformPlugin.getDeviceChannel(selectedDevice),
                    selectedDevice.getDeviceId(),
                    platformPlugin.getDeviceVersion(selectedDevice),
                    platformPlugin.getDeviceModule(selectedDevice));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection in place; the same extra key is used to
        // send and to receive the device.
        if (requestCode == REQUEST_DEVICE && resultCode == Activity.RESULT_OK) {
            selectedDevice = data.getParcelableExtra("FragmentFeedbackDevices_extra_device");
            updateSelectedDevice();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // Hides the keyboard from whichever field has focus before submitting, so the snack or
            // progress shown next is not covered.
            if (contentEdit.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            } else if (contactEdit.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
            }
            submitFeedback();
        } else if (v.getId() == R.id.title_bar_next) {
            // The network check comes before the tap is recorded, so taps made while offline do
            // not count toward the gesture.
            if (!NetworkUtils.isNetworkAvailable()) {
                showSnack(getString(R.string.common_hint_network_unavailable));
                return;
            }
            // Shifts the tap history left by one, dropping the oldest time, so index 0 holds the
            // earliest of the last five taps.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            //实例化数组对象的最后一个数值，以便计算和第一个数值间的间隔
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // Fires when the earliest of the last five taps is within 3000 ms of now. Taps at
            // 1000, 1500, 2000, 2500 and 3200 ms give 1000 >= 3200 - 3000 = 200, so the upload
            // starts.
            if (clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                showCircleProgress();
                // The device id is optional here; without a selected device, null is passed
                // through to the feedback record.
                addDisposable(createUploadObservable(selectedDevice != null ? selectedDevice.getDeviceId() : null).subscribe(result -> {
                    hideCircleProgress();
                    if (result.isSuccess()) {
                        showSnack(getString(R.string.setting_upload_logfile_success));
                    } else {
                        showSnack(getString(R.string.setting_upload_logfile_fail));
                    }
                }, throwable -> {
                    hideCircleProgress();
                    // CustomException carries the chain's own messages, such as the empty-log text
                    // with code -2. Any other throwable gets the generic network error.
                    if (throwable instanceof CustomException) {
                        showSnack(((CustomException) throwable).getMessage());
                    } else {
                        showSnack(getString(R.string.net_error));
                    }
                }));
                // Clearing the history means the next trigger needs five new taps. Both gestures
                // shift this same array, so taps on either view count together.
                for (int i = 0; i < clickTimes.length; i++) clickTimes[i] = 0;
            }
        } else if (v.getId() == R.id.device) {
            // The current selection is passed to the picker so it can be shown there; the reply
            // arrives in onActivityResult.
            Intent intent = new Intent(this, FeedBackDevicesActivity.class);
            intent.putExtra("FragmentFeedbackDevices_extra_device", selectedDevice);
            startActivityForResult(intent, REQUEST_DEVICE);
        } else if (v.getId() == R.id.max_size) {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            //实例化数组对象的最后一个数值，以便计算和第一个数值间的间隔
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            if (clickTimes[0] >= SystemClock.uptimeMillis() - 3000) {
                IPusher pusher = MiDrive.getInstanceFrom(this).getPusher();
                // The content field is replaced only when a pusher exists and its token is
                // non-empty; otherwise the taps only reset the history.
                if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                    contentEdit.setText(pusher.getDeviceToken());
                }
                for (int i = 0; i < clickTimes.length; i++) clickTimes[i] = 0;
            }
        }
    }

    /**
     * Recursively collects non-empty regular files under filePath. When a listing is null or
     * empty, that path is deleted and nothing is returned for it; this covers empty folders and
     * paths that are not directories, because listFiles gives null for those. Zero-length files
     * are skipped.
     */
    private List<File> collectLogFiles(String filePath) {
        List<File> results = new ArrayList<>();
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            file.delete();
            return results;
        }
        for (File logFile : files) {
            if (logFile.isFile()) {
                if (logFile.length() > 0) {
                    results.add(logFile);
                }
            } else {
                results.addAll(collectLogFiles(logFile.getAbsolutePath()));
            }
        }
        return results;
    }

    /**
     * The compression step emits true once the zip exists. It fails with CustomException code -2
     * when no non-empty log files are found and code -1 for any other failure. The upload route is
     * then chosen by the "cdn-qiniu" feature check.
     */
    private Observable<MaiCommonResult<Boolean>> createUploadObservable(String deviceId) {
        Observable<Boolean> compressObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // Removing an old zip first makes the existence check after zipping reflect
                    // only this run.
                    if (FileUtil.fileExists(logFilePath)) {
                        FileUtil.deleteFile(logFilePath);
                    }
                    // The collected list only decides whether there is anything to send; zipFile
                    // below packs the whole log directory.
                    List<File> logFiles = collectLogFiles(FileUtil.getLogDir());
                    if (logFiles == null || logFiles.size() <= 0) {
                        // Each emit is guarded so nothing is signalled to a subscriber that has
                        // already disposed.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new CustomException(-2, getString(R.string.setting_upload_logfile_empty)));
                        return;
                    }
                    FileUtil.zipFile(FileUtil.getLogDir(), logFilePath);
                    if (FileUtil.fileExists(logFilePath)) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                    }
                } catch (Exception e) {
                    AppLog.logDebug(TAG, "压缩文件失败", e);
                    if (emitter.isDisposed()) {
                        return;
                    }
                    emitter.onError(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
            }
        });
        // Both routes share the same compression step and end in the same
        // ApiRequests.submitFeedback record, so subscribers see one result type.
        if (MiDrive.getInstanceFrom(this).isSupported("cdn-qiniu")) {
            return buildQiniuUploadChain(deviceId, compressObservable);
        } else {
            return buildUrlUploadChain(deviceId, compressObservable);
        }
    }

    /**
     * Asks for an upload URL for the zip's file name, PUTs the zip there, and then records the
     * upload with the returned fileName and cdnCode, the device id and the app version. Any null
     * or unsuccessful response along the way becomes CustomException -1.
     */
    private Observable<MaiCommonResult<Boolean>> buildUrlUploadChain(String deviceId, Observable<Boolean> compressObservable) {
        return compressObservable.flatMap(new Function<Boolean, ObservableSource<MaiCommonResult<UploadUrlModel>>>() {
            @Override
            public ObservableSource<MaiCommonResult<UploadUrlModel>> apply(Boolean aBoolean) throws Exception {
                return ApiRequests.getUploadUrl(new File(logFilePath).getName());
            }
        }).flatMap(new Function<MaiCommonResult<UploadUrlModel>, ObservableSource<Pair<Boolean, UploadUrlModel>>>() {
            @Override
            public ObservableSource<Pair<Boolean, UploadUrlModel>> apply(MaiCommonResult<UploadUrlModel> uploadUrlModelMaiCommonResult) throws Exception {
                if (uploadUrlModelMaiCommonResult == null
                        || !uploadUrlModelMaiCommonResult.isSuccess()
                        || uploadUrlModelMaiCommonResult.resultBodyObject == null) {
                    return Observable.error(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
                return uploadFileToUrl(uploadUrlModelMaiCommonResult.resultBodyObject, new File(logFilePath));
            }
        }).flatMap(new Function<Pair<Boolean, UploadUrlModel>, ObservableSource<MaiCommonResult<Boolean>>>() {
            @Override
            public ObservableSource<MaiCommonResult<Boolean>> apply(Pair<Boolean, UploadUrlModel> booleanUploadAvatarQiNiuTokenPair) throws Exception {
                // A false flag means uploadFileToUrl received a non-2xx status. That case is
                // turned into an error here, so a failed PUT never reaches submitFeedback.
                if (booleanUploadAvatarQiNiuTokenPair == null
                        || booleanUploadAvatarQiNiuTokenPair.first == null
                        || !booleanUploadAvatarQiNiuTokenPair.first
                        || booleanUploadAvatarQiNiuTokenPair.second == null) {
                    return Observable.error(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
                return ApiRequests.submitFeedback(booleanUploadAvatarQiNiuTokenPair.second.fileName, booleanUploadAvatarQiNiuTokenPair.second.cdnCode, deviceId, "", "Andriod日志上传", AppHelper.getVersionName(FeedBackActivity.this));
            }
        });
    }

    /**
     * Same three steps as buildUrlUploadChain, but it fetches an upload token and hands the file
     * to the bound upload service. The record then uses getCdnFileName and getCdnConfigCode from
     * the token.
     */
    private Observable<MaiCommonResult<Boolean>> buildQiniuUploadChain(String deviceId, Observable<Boolean> compressObservable) {
        return compressObservable.flatMap(new Function<Boolean, ObservableSource<MaiCommonResult<UploadAvatarQiNiuToken>>>() {
            @Override
            public ObservableSource<MaiCommonResult<UploadAvatarQiNiuToken>> apply(Boolean aBoolean) throws Exception {
                return ApiRequests.getZipUploadToken(new File(logFilePath).getName());
            }
        }).flatMap(new Function<MaiCommonResult<UploadAvatarQiNiuToken>, ObservableSource<Pair<Boolean, UploadAvatarQiNiuToken>>>() {

            @Override
            public ObservableSource<Pair<Boolean, UploadAvatarQiNiuToken>> apply(MaiCommonResult<UploadAvatarQiNiuToken> uploadAvatarQiNiuTokenMaiCommonResult) throws Exception {
                if (uploadAvatarQiNiuTokenMaiCommonResult == null || !uploadAvatarQiNiuTokenMaiCommonResult.isSuccess() || uploadAvatarQiNiuTokenMaiCommonResult.resultBodyObject == null) {
                    return Observable.error(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
                return startQiniuUpload(uploadAvatarQiNiuTokenMaiCommonResult.resultBodyObject, new File(logFilePath));
            }
        }).flatMap(new Function<Pair<Boolean, UploadAvatarQiNiuToken>, ObservableSource<MaiCommonResult<Boolean>>>() {
            @Override
            public ObservableSource<MaiCommonResult<Boolean>> apply(Pair<Boolean, UploadAvatarQiNiuToken> booleanUploadAvatarQiNiuTokenPair) throws Exception {
                if (booleanUploadAvatarQiNiuTokenPair == null
                        || booleanUploadAvatarQiNiuTokenPair.first == null
                        || !booleanUploadAvatarQiNiuTokenPair.first
                        || booleanUploadAvatarQiNiuTokenPair.second == null) {
                    return Observable.error(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
                return ApiRequests.submitFeedback(booleanUploadAvatarQiNiuTokenPair.second.getCdnFileName(), booleanUploadAvatarQiNiuTokenPair.second.getCdnConfigCode(), deviceId, "", "Andriod日志上传", AppHelper.getVersionName(FeedBackActivity.this));
            }
        });
    }

    /**
     * setPackage limits the action to this app's own package. The service is bound only when the
     * observable is subscribed, through UploadServiceSubscriber.
     */
    private Observable<Pair<Boolean, UploadAvatarQiNiuToken>> startQiniuUpload(UploadAvatarQiNiuToken token, File file) {
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        return Observable.create(new UploadServiceSubscriber(this, intent, token, file));
    }

    /**
     * Uptimes of the five most recent gesture taps, oldest first; a zero marks a slot with no tap
     * since the last reset.
     */
    long[] clickTimes = new long[5];

    /**
     * Streams the file as the body of an HTTP PUT in 4096-byte chunks on the io scheduler. A 2xx
     * status emits (true, urlModel), and any other status emits (false, urlModel) instead of an
     * error. An IOException becomes CustomException -1.
     */
    public Observable<Pair<Boolean, UploadUrlModel>> uploadFileToUrl(UploadUrlModel urlModel, final File file){
        return Observable.<Pair<Boolean, UploadUrlModel>>create(emitter -> {
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                URL url = new URL(urlModel.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Content-type", "application/zip");
                connection.setDoOutput(true);
                connection.setRequestMethod("PUT");
                OutputStream outputStream = connection.getOutputStream();

                int len;
                byte[] buffer = new byte[4096];
                while ((len = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                int responseCode = connection.getResponseCode();
                // For example, 204 counts as success, while 403 yields a false pair that the next
                // step turns into the failure message.
                if (responseCode < 200 || responseCode >= 300) {
                    //上传失败
                    if(!emitter.isDisposed()) {
                        emitter.onNext(new Pair<>(false, urlModel));
                        emitter.onComplete();
                    }
                    return;
                }
                if(!emitter.isDisposed()) {
                    emitter.onNext(new Pair<>(true, urlModel));
                    emitter.onComplete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(new CustomException(-1, getString(R.string.setting_upload_logfile_fail)));
                }
            } finally {
                // Runs on every path; a failure while closing the file stream is ignored so that
                // the connection is still disconnected.
                try {
                    if (null != fileInputStream)
                        fileInputStream.close();
                } catch (Exception e) {
                }
                if (null != connection)
                    connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }
}
