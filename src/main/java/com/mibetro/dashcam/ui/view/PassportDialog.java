/*
 * Dialog with three text fields for the old value, the new value and a confirmation. On confirm,
 * each check runs in order and the first failure shows a toast. If the current value is unknown,
 * the dialog only fetches it. Otherwise it writes the new value with SetWifiPasswordRequest and,
 * on success, sends RestartWifiRequest through modifyPassport. onBindWindow must run before
 * onClick or modifyPassport, because they use the views it stores. The confirm button is disabled
 * while each request is in flight and re-enabled in its callbacks.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.RestartWifiRequest;
import com.mibetro.dashcam.request.SetWifiPasswordRequest;
import com.mibetro.dashcam.request.WifiPasswordRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.NetworkUtils;

/**
 * Dialog for changing the device passport. It checks three inputs, writes the new value, then
 * sends a RestartWifiRequest, and closes on success.
 */
public class PassportDialog extends BaseDialog implements View.OnClickListener {

    private EditText oldPassportInput;
    private EditText newPassportInput;
    private EditText confirmPassportInput;
    /**
     * Value the old-input field is compared against. When it is null or empty the comparison is
     * skipped and the confirm path fetches it instead; a successful WifiPasswordRequest replaces
     * it.
     */
    private String oldPassport;
    private String title;
    private View confirmButton;

    public PassportDialog(Context context, String oldPassport) {
        super(context);
        this.oldPassport = oldPassport;
    }


    /**
     * Runs after a successful write. On success it re-enables the button, shows a separate
     * MessageDialog and dismisses this dialog. The MessageDialog's button unbinds the process
     * network and rechecks the current Wi-Fi. On error it re-enables the button and shows a toast.
     */
    public void modifyPassport() {
        new RestartWifiRequest(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                confirmButton.setEnabled(true);
                MessageDialog successDialogTemp = new MessageDialog(getContext());
                successDialogTemp.setTitleText(getContext().getString(R.string.modify_success));
                successDialogTemp.setMessageText(getContext().getString(R.string.dc_setting_passport_success));
                successDialogTemp.setSingleButton(getContext().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NetworkUtils.unbindProcessNetwork(getContext());
                        DashCamUtils.checkCurrentWifi(getContext());
                    }
                });
                successDialogTemp.show();
                dismiss();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                confirmButton.setEnabled(true);
                showToast(getContext().getString(R.string.dc_setting_passport_error));
            }
        }).sendDefaultRequest();
    }

    /**
     * Returns true only when every character is an ASCII letter or digit. An empty string returns
     * true, and a non-ASCII letter such as 'é' returns false.
     */
    public boolean isAlphanumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The three ranges are the ASCII codes for a–z, A–Z and 0–9.
            if (!(97 <= c && c <= 122) && !(65 <= c && c <= 90) && !(48 <= c && c <= 57)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            dismiss();
        } else if (v.getId() == R.id.btn_right) {
            // Checks run in a fixed order and each failure returns early, so the user sees one
            // message at a time.
            if (TextUtils.isEmpty(oldPassportInput.getText())) {
                showToast(getContext().getString(R.string.dc_setting_old_passpor_toast));
                return;
            }
            // A mismatch is reported only when the current value is already known.
            if (!TextUtils.isEmpty(oldPassport) && !oldPassport.equals(oldPassportInput.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_old_passport_wrong));
                return;
            }
            if (TextUtils.isEmpty(newPassportInput.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_toast));
                return;
            }
            // The new value must be exactly 8 ASCII letters or digits. "abc12345" passes, while
            // "abc-1234" and 7-character input fail.
            if (newPassportInput.getText().length() != 8 || !isAlphanumeric(newPassportInput.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_wrong));
                return;
            }
            if (TextUtils.isEmpty(confirmPassportInput.getText())) {
                showToast(getContext().getString(R.string.dc_setting_new_passport_confirm_empty));
                return;
            }
            if (!newPassportInput.getText().toString().equals(confirmPassportInput.getText().toString())) {
                showToast(getContext().getString(R.string.dc_setting_passport_diff_error));
                return;
            }

            // With no known current value, the code only fetches it. onResponse stores the result
            // and shows the error toast without writing anything. A second press then compares the
            // old-input field against the fetched value and takes the write path.
            if (TextUtils.isEmpty(oldPassport)) {
                confirmButton.setEnabled(false);
                new WifiPasswordRequest(getContext(), new ResponseListener<String>() {
                    @Override
                    public void onResponse(String result) {
                        oldPassport = result;
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }
                }).fetch();
            } else {
                // Disabling the button stops repeat taps. On success it stays disabled until
                // modifyPassport's request answers.
                confirmButton.setEnabled(false);
                new SetWifiPasswordRequest(getContext(), new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // The write succeeded; the restart request follows from here.
                        modifyPassport();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        confirmButton.setEnabled(true);
                        showToast(getContext().getString(R.string.dc_setting_passport_error));
                    }
                }).sendRequest(newPassportInput.getText().toString());
            }
        }


    }

    @Override
    public void onBindWindow(Window window) {
        TextView titleView = window.findViewById(R.id.title);
        oldPassportInput = window.findViewById(R.id.old_passport);
        newPassportInput = window.findViewById(R.id.new_passport);
        confirmPassportInput = window.findViewById(R.id.new_passport_confirm);
        View cancelButton = window.findViewById(R.id.btn_left);
        confirmButton = window.findViewById(R.id.btn_right);
        // The title is copied from the field only here, so setTitle must be called before the
        // window is bound to show.
        titleView.setText(title);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    public void showToast(String message) {
        ToastHelper.getInstance().showMessage(getContext(), message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_passport;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
