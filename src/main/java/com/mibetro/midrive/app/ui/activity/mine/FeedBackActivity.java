/*
 * Collects a feedback text and a contact string, checks that neither is blank, and sends both
 * through ApiAddAccountFeedBack while a progress indicator shows; on success it shows a
 * confirmation and closes the screen. A live counter shows 500 minus the number of characters
 * typed. Tapping the view with id title_bar_next five times within 3 seconds collects the
 * non-empty log files from the app cache directory into the shared fileList. It then uploads them
 * one at a time, and each successful upload starts the next.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiAddAccountFeedBack;
import com.mibetro.midrive.app.interactor.resourceapi.ApiUploadLogFile;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedBackEditText;
    private EditText contactEditText;
    /**
     * Only feeds the counter text; for example, 120 typed characters display 380.
     */
    private int MAX_LENGTH = 500;
    private TextView submitBtn;
    private TextView maxLength;

    private InputMethodManager mInputMethodManager;

    /**
     * Tap times in uptime milliseconds, oldest first; each tap shifts the array left and writes
     * the newest time last.
     */
    long[] mHits = new long[5];
    /**
     * Shared between onClick, which clears it, and getLogFileList, which appends to it and returns
     * it.
     */
    private List<File> fileList = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleNext("  ", this);
        setContentView(R.layout.activity_feedback);

        // Kept so submit taps can hide the soft keyboard before validation messages appear.
        mInputMethodManager  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();
    }

    public void submit() {
        // validate
        String content = feedBackEditText.getText().toString();
        String contact = contactEditText.getText().toString();

        // Trimming makes whitespace-only input count as empty; content is checked first, so only
        // one message shows when both fields are blank.
        if (TextUtils.isEmpty(content.trim())) {
            showSnack(getString(R.string.setting_feedback_content_empty));
            return;
        }

        if (TextUtils.isEmpty(contact.trim())) {
            showSnack(getString(R.string.setting_feedback_contact_empty));
            return;
        }

        // Both callbacks below hide this progress indicator, whichever way the request ends.
        showCircleProgress();

        ResponseHandler<Boolean> mResponseHandler = new ResponseHandler<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                showSnack(getString(R.string.setting_feedback_success));
                finish();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }

        };
        ApiAddAccountFeedBack mApi = new ApiAddAccountFeedBack(this, mResponseHandler);
        // Both values are sent untrimmed; only the emptiness check used trimmed copies.
        mApi.request(feedBackEditText.getText().toString(), contact);
    }

    private void initViews() {
        feedBackEditText = (EditText)findViewById(R.id.feedback_content);
        maxLength = (TextView)findViewById(R.id.max_size);
        contactEditText = (EditText)findViewById(R.id.feedback_contact);
        feedBackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every edit, so pasting or deleting updates the counter at once.
                String content = feedBackEditText.getText().toString();
                maxLength.setText(MAX_LENGTH - content.length() + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitBtn = (TextView)findViewById(R.id.btn_commit);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // Only the focused field's window token is used; if neither field has focus, the
            // keyboard is left as it is.
            if (feedBackEditText.hasFocus()){
                mInputMethodManager.hideSoftInputFromWindow(feedBackEditText.getWindowToken(),0);
            } else if (contactEditText.hasFocus()){
                mInputMethodManager.hideSoftInputFromWindow(contactEditText.getWindowToken(),0);
            }
            submit();
        }else if (v.getId() == R.id.title_bar_next) {
            // five taps within 3 seconds upload the log files
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);    //第一个位置之后的中间移位
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();//开机时间毫秒
            // mHits[0] holds the tap four taps before the current one, so the test passes when
            // five taps fall within 3000 ms; for example, taps at 1000, 1500, 2000, 2500 and 3200
            // give 1000 ≥ 200.
            if(mHits[0] >= (SystemClock.uptimeMillis() - 3000)){
                // Cleared first because getLogFileList appends to this same list, so a second
                // trigger would otherwise list each file twice.
                fileList.clear();
                fileList = getLogFileList();
                if (fileList != null && fileList.size() > 0){
                    // 调用上传方法
                    showCircleProgress(getString(R.string.upload_logfile_start));
                    startUploadLogFile(fileList, 0);
                }else{
                    showSnack(getString(R.string.upload_logfile_empty));
                }
                // Zeroing the history means the next upload needs five new taps.
                for (int i = 0; i < mHits.length; i++) {
                    mHits[i] = 0;
                }
            }
        }
    }

    /**
     * Scans only the top level of the "MiDriveApp" cache directory and keeps non-empty regular
     * files whose names contain "midrive.log".
     */
    private List<File> getLogFileList(){
        // 针对日志文件进行上传
        File root = CommonUtils.getAppCacheDirectory(this, "MiDriveApp");
        // listFiles returns null when the path is not a readable directory; that case yields an
        // empty list.
        File[] files = root.listFiles();
        if (files != null && files.length > 0){
            for (File file : files){
                if (file.length() > 0 && file.isFile() && file.getName().contains("midrive.log")) {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    /**
     * Uploads are chained rather than looped: each success calls this method again with offset +
     * 1. For example, with three files, offsets 0, 1 and 2 upload, and offset 3 reports success.
     * The first failure stops the chain, so later files are not sent. An empty list does nothing.
     */
    private void startUploadLogFile(final List<File> fileList, final int offset) {
        if (fileList.size() > 0 ) {
            if (offset >= fileList.size()) {
                hideCircleProgress();
                showSnack(getString(R.string.upload_logfile_success));
                return;
            }

            File file = fileList.get(offset);
            new ApiUploadLogFile(this, new ResponseHandler<String>() {
                @Override
                public void onResponse(String response) {
                    startUploadLogFile(fileList, offset + 1);
                }

                @Override
                public void onErrorResponse(int error, String msg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.upload_logfile_fail));
                }
            }).uploadLogfile(file);// 上传一条一条的上传
        }
    }

}
