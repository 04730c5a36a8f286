/*
 * Changes the device Wi-Fi password: the current key is fetched and filled into the old password
 * field, submit is enabled only while all three fields hold exactly 8 characters, and
 * changePassword checks the fields locally before sending the new key. The activity is the text
 * watcher for all three fields and the click listener for the three visibility icons. After a
 * successful change the process network is unbound and the current Wi-Fi is checked.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.GetWifiInfoAlt;
import com.mibetro.dashcam.request2.SetWifiPasswordRequest;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.NetworkUtils;

public class ChangePwdActivity extends BaseDeviceActivity implements View.OnClickListener, TextWatcher {

    private static final String KEY_PWD = "pwd";
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageView visibleIcon1;
    private ImageView visibleIcon2;
    private ImageView visibleIcon3;
    private TextView errorText;
    private TextView submitButton;
    /**
     * Key fetched from the device; it stays empty if the fetch fails, so the current password
     * check then rejects every 8 character entry.
     */
    private String savedPwd = "";

    public static void start(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, ChangePwdActivity.class);
        intent.putExtra("deviceId", deviceId);
        activity.startActivity(intent);
    }

    /**
     * Counts the raw text with no trimming, so spaces count toward the 8 characters.
     */
    private boolean isInputComplete() {
        return oldPwdEdit.length() == 8 && newPwdEdit.length() == 8 && confirmPwdEdit.length() == 8;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by all three fields, so the submit state is rechecked after any edit to any of
        // them.
        submitButton.setEnabled(isInputComplete());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void loadData() {
        loadWifiPassword();
    }

    private void initViews() {
        setTitle(R.string.dc_change_password_title);
        oldPwdEdit = (EditText) findViewById(R.id.change_pwd_old_password_et);
        newPwdEdit = (EditText) findViewById(R.id.change_pwd_new_password_et);
        errorText = (TextView) findViewById(R.id.change_pwd_errortext_tv);
        confirmPwdEdit = (EditText) findViewById(R.id.change_pwd_new_password_again_et);
        visibleIcon1 = (ImageView) findViewById(R.id.change_pwd_password_visible1_iv);
        visibleIcon2 = (ImageView) findViewById(R.id.change_pwd_password_visible2_iv);
        visibleIcon3 = (ImageView) findViewById(R.id.change_pwd_password_visible3_iv);

        submitButton = (TextView) findViewById(R.id.submit);

        oldPwdEdit.addTextChangedListener(this);
        newPwdEdit.addTextChangedListener(this);
        confirmPwdEdit.addTextChangedListener(this);
        visibleIcon1.setOnClickListener(this);
        visibleIcon2.setOnClickListener(this);
        visibleIcon3.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initViews();
        loadData();
    }


    public void loadWifiPassword() {
        showCircleProgress();
        new GetWifiInfoAlt(this, new ResponseListener<HisiWifiInfo>() {
            @Override
            public void onResponse(HisiWifiInfo result) {
                hideCircleProgress();
                // Needs both whichkey and wifikey non-null; otherwise the fields are left as they
                // are.
                if (result == null || result.getWhichkey() == null || result.getWifikey() == null) {
                    return;
                }
                savedPwd = result.getWifikey();
                oldPwdEdit.setText(savedPwd);
                // Puts the cursor at the end of the prefilled key.
                oldPwdEdit.setSelection(savedPwd.length());
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
            }
        }).fetch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString(KEY_PWD, savedPwd);
    }

    /**
     * Trims each field, so an entry padded with spaces can pass the length gate and still reach
     * the checks shorter than 8.
     */
    public void submit(View view) {
        changePassword(oldPwdEdit.getText().toString().trim(), newPwdEdit.getText().toString().trim(), confirmPwdEdit.getText().toString().trim());
    }

    /**
     * Hides the soft keyboard using the window token of whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (oldPwdEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(oldPwdEdit.getWindowToken(), 0);
        }
        if (newPwdEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(newPwdEdit.getWindowToken(), 0);
        }
        if (confirmPwdEdit.hasFocus()) {
            imm.hideSoftInputFromWindow(confirmPwdEdit.getWindowToken(), 0);
        }
    }

    private void changePassword(final String oldPwd, final String newPwd, final String confirmPwd) {
        hideKeyboard();
        // The current password is checked before the match check, so only one error shows at a
        // time, on the same errorText.
        if (!oldPwd.equals(savedPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_curpwd_error);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.dc_setting_changepwd_error_text_not_match);
            return;
        }
        // The error line is hidden only when both checks pass.
        errorText.setVisibility(View.GONE);
        showCircleProgress();
        new SetWifiPasswordRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_success));
                logoutAfterChange();
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(getString(R.string.dc_setting_passport_error));
            }
        }).send(newPwd);
    }

    /**
     * Runs only after a successful change: it unbinds the process from the bound network and then
     * checks which Wi-Fi is current.
     */
    private void logoutAfterChange() {
        NetworkUtils.unbindProcessNetwork(this);
        DashCamUtils.checkCurrentWifi(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one tap toggles masking once.
        if (ClickThrottle.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.change_pwd_password_visible1_iv) {
            togglePasswordVisibility(oldPwdEdit);
            // The icon's selected state flips together with the field's masking.
            v.setSelected(!v.isSelected());
        } else if (id == R.id.change_pwd_password_visible2_iv) {
            togglePasswordVisibility(newPwdEdit);
            v.setSelected(!v.isSelected());
        } else if (id == R.id.change_pwd_password_visible3_iv) {
            togglePasswordVisibility(confirmPwdEdit);
            v.setSelected(!v.isSelected());
        }
    }

    /**
     * Reads the cursor end first and restores it after the transformation method changes, so the
     * cursor stays where it was.
     */
    public static void togglePasswordVisibility(EditText etPassword) {
        int pos = etPassword.getSelectionEnd();
        // 取得当前输入框内的内容是否是密码显示的
        boolean isMasked = etPassword != null && etPassword.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (isMasked) {
            // 恢复成明文显示
            etPassword.setTransformationMethod(null);
        } else {
            // 设置成密文显示
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 设置竖线位置
        etPassword.setSelection(pos);
    }
}
