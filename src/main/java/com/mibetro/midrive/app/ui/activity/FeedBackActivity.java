/*
 * Collects a feedback message and a contact and sends them about a device the user picks on a
 * separate screen. Text watchers and the device-pick result all call updateCommitButton, so the
 * submit button is enabled only when all three inputs are present. On submit, the selected
 * device's plugin, if loaded, adds device details to the request. Five quick taps on the blank
 * title-bar item upload local log files one after another. Five quick taps on the length label put
 * the push device token into the content field. Both gestures share one tap history.
 */
package com.mibetro.midrive.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.feedback.FeedbackSubmitter;
import com.mibetro.midrive.app.api.log.LogFileUploader;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.constants.AppConstants;
import com.mibetro.midrive.base.utils.FileSizeUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.IPusher;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_DEVICE = 1;

    /**
     * Shown in the label under the content box; nothing in this class cuts input to this length.
     */
    int maxContentLength = 500;
    EditText contentEditText;
    TextView maxSizeView;

    private TextView commitButton;
    private EditText contactEditText;
    private View deviceView;
    private TextView deviceNameView;
    private PlatformDevice selectedDevice;

    private InputMethodManager inputMethodManager;

    /**
     * Sliding window of the last five tap times in uptime milliseconds, shared by the title-bar
     * and length-label gestures, so taps on either count toward both.
     */
    long[] clickTimes = new long[5];

    /**
     * Reused between uploads: onClick clears it before collectLogFiles adds to it again.
     */
    private List<File> logFiles = new ArrayList<>();
    private Map<String, IPlatformPlugin> plugins;

    /**
     * @return 日志文件
     * */
    private List<File> collectLogFiles() {
        // Scans only the top level of the log directory; a null listing, for example when the
        // directory cannot be read, leaves the list empty.
        File[] fs = FileSizeUtils.getDirectory(this, AppConstants.LOG_DIR).listFiles();
        if (null != fs && fs.length > 0) {
            for (File f1 : fs) {
                // Keeps only non-empty regular files whose name contains "midrive.log", so rotated
                // files such as midrive.log.1 are included too.
                if (f1.length() > 0 && f1.isFile() && f1.getName().contains("midrive.log")) {
                    logFiles.add(f1);
                }
            }
        }
        return logFiles;
    }

    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.feedback_content);
        maxSizeView = (TextView) findViewById(R.id.max_size);
        maxSizeView.setText(getString(R.string.setting_feedback_contact_label, maxContentLength));
        maxSizeView.setOnClickListener(this);
        contactEditText = (EditText) findViewById(R.id.feedback_contact);
        deviceView = findViewById(R.id.device);
        deviceNameView = (TextView) findViewById(R.id.device_name);
        contentEditText.addTextChangedListener(new ContentTextWatcher(this));
        contactEditText.addTextChangedListener(new ContactTextWatcher(this));
        commitButton = (TextView) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        deviceView.setOnClickListener(this);
    }

    private void refreshDeviceName() {
        if (selectedDevice != null) {
            deviceNameView.setText(selectedDevice.getName());
        } else {
            deviceNameView.setText("");
        }
        updateCommitButton();
    }

    /**
     * Called after any change to the content, the contact or the device.
     */
    final void updateCommitButton() {
        String content = contentEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        // Whitespace-only input counts as empty: a content of "   " trims to "" and keeps the
        // button disabled.
        if (selectedDevice == null || TextUtils.isEmpty(content.trim()) || TextUtils.isEmpty(contact.trim())) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE && resultCode == Activity.RESULT_OK) {
            selectedDevice = data.getParcelableExtra(FeedBackDevicesActivity.EXTRA_DEVICE);
            refreshDeviceName();
        }
    }

    @Override
    public void onClick(View v) {
        int i;
        if (v.getId() == R.id.btn_commit) {
            if (contentEditText.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
            } else if  (contactEditText.hasFocus()) {
                inputMethodManager.hideSoftInputFromWindow(contactEditText.getWindowToken(),0);
            }
            submitFeedback();
        } else if (v.getId() == R.id.title_bar_next) {
            // Shifts the history left and appends this tap. Taps at 10000, 10500, 11000, 11500 and
            // 12000 ms leave 10000 in slot 0, which is at or after 12000 - 3000 = 9000, so five
            // taps within 3 s trigger. With fewer than five taps, slot 0 is still 0 and the test
            // fails once uptime passes 3 s.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000L)) {
                logFiles.clear();
                logFiles = collectLogFiles();
                if (null != logFiles && logFiles.size() > 0) {
                    showProgressMessage(getString(R.string.setting_upload_logfile_start));
                    // Starts the upload chain at index 0; the progress message stays up until
                    // uploadLogFiles reaches the end of the list.
                    uploadLogFiles(logFiles, 0);
                } else {
                    showToast(getString(R.string.setting_upload_logfile_empty));
                }
                // 清空连续点击
                for (i = 0; i < clickTimes.length; i++) {
                    clickTimes[i] = 0;
                }
            }
        } else if (v.getId() == R.id.device) {
            Intent intent = new Intent(this, FeedBackDevicesActivity.class);
            // Passes the current choice so the picker opens with it; the picked device comes back
            // in onActivityResult under the same key.
            intent.putExtra(FeedBackDevicesActivity.EXTRA_DEVICE, selectedDevice);
            startActivityForResult(intent, REQUEST_CODE_DEVICE);
        } else if (v.getId() == R.id.max_size) {
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3000L)) {
                IPusher pusher = MiDrive.getApp(this).getPusher();
                // The token is copied into the content only when a pusher exists and it has a
                // non-empty token.
                if (pusher != null && !TextUtils.isEmpty(pusher.getDeviceToken())) {
                    contentEditText.setText(pusher.getDeviceToken());
                }

                // 清空连续点击
                for (i = 0; i < clickTimes.length; i++) {
                    clickTimes[i] = 0;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity as the click listener for a title-bar item with blank text, so
        // the item is easy to miss.
        setTitleBarNextText("  ", this);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.setting_feedback);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        plugins = MiDrive.getApp(this).getPlugins();
        initViews();
    }

    public void submitFeedback() {
        String content = contentEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            showToast(getString(R.string.setting_feedback_content_empty));
            return;
        }
        if (TextUtils.isEmpty(contact.trim())) {
            showToast(getString(R.string.setting_feedback_contact_empty));
            return;
        }
        // No toast here, unlike the text checks; the disabled commit button normally stops this
        // case earlier.
        if (selectedDevice == null) {
            return;
        }

        showLoadingDialog();
        FeedbackSubmitter feedbackSubmitter = new FeedbackSubmitter(this, new FeedbackSubmitCallback(this));
        // A device with no plugin key, or whose plugin is not loaded, is sent as plain feedback.
        // Otherwise the plugin adds channel, version and module details.
        IPlatformPlugin p = selectedDevice.getPlugin() == null ? null : plugins.get(selectedDevice.getPlugin());
        if (p == null) {
            feedbackSubmitter.submit(contact, content);
        } else {
            feedbackSubmitter.submitWithDevice(contact, content, p.getDeviceChannel(selectedDevice), selectedDevice.getDeviceId(),
                    p.getDeviceVersion(selectedDevice), p.getDeviceModule(selectedDevice));
        }
    }

    /**
     * Static entry that forwards to the private uploadLogFiles with a list and a start index, so
     * other code in the package can continue the upload sequence.
     */
    static void access$5900(FeedBackActivity activity, List list, int index) {
        activity.uploadLogFiles(list, index);
    }

    private void uploadLogFiles(final List<File> files, final int index) {
        // An empty list returns at once, without dismissing any dialog or showing a toast.
        if (files.size() <= 0) {
            return;
        }
        // An index past the last file means the whole sequence is done; with three files, index 3
        // dismisses the dialog and reports success.
        if (index >= files.size()) {
            dismissLoadingDialog();
            showToast(getString(R.string.setting_upload_logfile_success));
        } else {
            File f = files.get(index);
            // Uploads one file per call; the callback receives the list and this index to carry
            // the sequence on.
            LogFileUploader updatingLogSubmitter = new LogFileUploader(this, new LogUploadCallback(this, files, index));
            updatingLogSubmitter.upload(f);
        }
    }
}
