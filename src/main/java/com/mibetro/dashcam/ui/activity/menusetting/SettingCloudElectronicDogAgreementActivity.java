/*
 * Shows a join or exit screen for the cloud electronic dog feature of a device. The caller passes
 * the current agreement state, the button label follows it, and a tap sends the opposite flag
 * through SetEnabledRequest. The state comes from the saved bundle when the activity is
 * re-created, otherwise from the launching intent, and onSaveInstanceState writes it back. The
 * result is set to RESULT_OK once in onCreate and is not changed anywhere else here.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetEnabledRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class SettingCloudElectronicDogAgreementActivity extends BaseDeviceActivity {

    public final static int RESULT_DECLINED = 10;

    public final static int RESULT_ACCEPTED = 20;

    private static final String IS_AGREE_KEY = "isAgree";

    private Context context = this;

    private boolean isAgree = false;
    private TextView joinTextView;

    /**
     * Stores isAgreement under IS_AGREE_KEY, the same key onCreate reads, so the screen opens in
     * the caller's state. The "deviceId" extra is passed along but is not read in this class.
     */
    public static void start(Activity activity, String deviceId, boolean isAgreement, int requestCode) {
        Intent starter = new Intent(activity, SettingCloudElectronicDogAgreementActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra(IS_AGREE_KEY, isAgreement);
        activity.startActivityForResult(starter, requestCode);
    }

    private void initViews() {
        this.setTitle(R.string.dc_setting_cloud_electronic_agreement_title);
        setReturnButton(R.mipmap.icon_titlbar_left, v -> onBackPressed());
        joinTextView = (TextView)findViewById(R.id.setting_cloud_electronicdog_join_tv);
        // Already agreed shows the exit label, otherwise the join label.
        if (isAgree) {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_exit);
        } else {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_join);
        }
        // isAgree is read when the tap happens: true sends "0" to leave, false sends "1" to join.
        // Nothing here changes isAgree after onCreate.
        findViewById(R.id.setting_cloud_electronicdog_join_tv)
                .setOnClickListener(v -> submitAgreement(isAgree ? "0" : "1"));
    }

    /**
     * Because this runs in onCreate, the caller sees RESULT_OK on every exit path, back navigation
     * included.
     */
    private void setResultOk() {
        setResult(RESULT_OK);
    }

    /**
     * 提交协议状态
     *
     */
    public void submitAgreement(String flag) {
            showCircleProgress();
            SetEnabledRequest req = new SetEnabledRequest(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean success) {
                    hideCircleProgress();
                    // A false response hides the progress and keeps the screen open for another
                    // try. Only true closes it.
                    if (!success) {
                        return;
                    }
                    finish();
                }

                @Override
                public void onError(int code, String desc) {
                    // An error also closes the screen, and no message is shown.
                    hideCircleProgress();
                    finish();
                }
            });
            req.setEnabled(flag);
    }

    @Override
    public void finish() {
        super.finish();
        // The override puts the exit animation on every finish path, the request callbacks
        // included.
        overridePendingTransition(R.anim.first_activity_in, R.anim.second_activity_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_cloud_electronicdog_agreement);
        // The saved bundle takes priority over the intent. Both default to false when the key is
        // missing.
        if(savedInstanceState != null){
            isAgree = savedInstanceState.getBoolean(IS_AGREE_KEY, false);
        }else{
            isAgree = getIntent().getBooleanExtra(IS_AGREE_KEY, false);
        }
        initViews();
        setResultOk();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_AGREE_KEY, isAgree);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
