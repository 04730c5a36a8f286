/*
 * Shows the outcome of the bind flow from the result code, device JSON and key that BindActivity
 * passes in, and restores them after recreation. showResult picks the icon, text and button action
 * for each RESULT_* code. Failure codes make the button simply close this page. The already-bound
 * case also offers a help page. On success, the button fetches the device brief, stores the key
 * under a per-device preference, opens the main screen and closes the earlier guide activities.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.DeviceBriefService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.PreferenceUtils;

public class BindResultActivity extends GuideBaseActivity {

    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DEVICE = "result_device";
    public static final String EXTRA_RESULT_KEY = "result_key";

    private ImageView statusIcon;
    private TextView statusInfo;
    private TextView statusDescription;
    private TextView helperLink;
    private TextView nextButton;

    /**
     * Parsed from the JSON extra. BindActivity only sends it with RESULT_SUCCESS, and
     * onStartClick, the only code that reads it, is only attached in that case.
     */
    private DBDevice device;
    private DbManager deviceManager;
    /**
     * Server app key from the bind step; it may be null, because BindActivity omits the extra when
     * the key is empty.
     */
    private String deviceKey;

    private View.OnClickListener onHelperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Looks up the plugin by the name carried in the intent. If it is not an
            // ElectricScooter, or has no config loaded yet, the click does nothing.
            IPlatformPlugin plugin = (IPlatformPlugin) BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPlugin());
            if (!(plugin instanceof ElectricScooter)) {
                return;
            }
            ConfigModel configModel = ((ElectricScooter) plugin).getConfigModel();
            if (configModel == null) {
                return;
            }
            bundle.putString("url", configModel.deviceUnbindHelpPage);
            AppHelper.startActivity(BindResultActivity.this, WebViewActivity.class, bundle);
        }
    };

    private View.OnClickListener onFinishClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onStartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores repeated taps, so a double tap does not start two brief requests and two
            // main screens.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            showCircleProgress();
            new DeviceBriefService(BindResultActivity.this, new ResponseListener<DBDeviceDetail>() {
                @Override
                public void onResponse(DBDeviceDetail data) {
                    // A null brief leaves the user on this page with the progress hidden. Only a
                    // non-null brief moves on.
                    hideCircleProgress();
                    if (data != null) {
                        // The key is stored under the preference prefix plus the device ID from
                        // the bound device, whatever ID the brief reports.
                        PreferenceUtils.putPreference(BindResultActivity.this, "com.mibetro.electricsooter.device.key" + device.getDeviceID(), deviceKey);
                        ScooterUtils.startMainActivity(BindResultActivity.this, data.getDeviceID(), getPlugin());
                        // Closes the earlier guide and scan screens, so back from the main screen
                        // does not go back into the bind flow.
                        BaseProjectActivity.finishActivities(BindResultActivity.this, true,
                                StepOneActivity.class.getName(),
                                StepTwoActivity.class.getName(),
                                ScanActivity.class.getName(),
                                ScanResultActivity.class.getName(),
                                QRCodeActivity.class.getName());
                        finish();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideCircleProgress();
                    PreferenceUtils.putPreference(BindResultActivity.this, "com.mibetro.electricsooter.device.key" + device.getDeviceID(), deviceKey);
                    ScooterUtils.startMainActivity(BindResultActivity.this, device.getDeviceID(), getPlugin());
                    BaseProjectActivity.finishActivities(BindResultActivity.this, true,
                            StepOneActivity.class.getName(),
                            StepTwoActivity.class.getName(),
                            ScanActivity.class.getName(),
                            ScanResultActivity.class.getName(),
                            QRCodeActivity.class.getName());
                    finish();
                }
            }).requestDeviceBrief(device.getDeviceID());
        }
    };

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    private void initViews() {
        setTitle(getString(R.string.elst_bind_device));
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusDescription = (TextView) findViewById(R.id.status_description);
        helperLink = (TextView) findViewById(R.id.helper);
        nextButton = (TextView) findViewById(R.id.next);
    }

    /**
     * Codes with no case, such as the -1 default when the extra is missing, leave the layout as it
     * was inflated. Every failure case makes the button just close this page, which shows the
     * guide screen left below it.
     */
    private void showResult(int resultCode) {
        switch (resultCode) {
            case BindActivity.RESULT_BLE_CONNECT_FAIL:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
                statusInfo.setText(R.string.elst_bind_fail_ble_connect_err);
                nextButton.setText(R.string.elst_bind_retry);
                nextButton.setOnClickListener(onFinishClick);
                break;
            case BindActivity.RESULT_FAIL:
            case BindActivity.RESULT_NO_WAY:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
                statusInfo.setText(R.string.elst_bind_fail_no_way);
                nextButton.setText(R.string.elst_bind_retry);
                nextButton.setOnClickListener(onFinishClick);
                break;
            case BindActivity.RESULT_BINDED:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_warn);
                statusInfo.setText(R.string.elst_bind_fail_binded);
                // Only the already-bound case shows the help link; other results keep the layout's
                // visibility.
                helperLink.setVisibility(View.VISIBLE);
                helperLink.setOnClickListener(onHelperClick);
                nextButton.setText(R.string.confirm);
                nextButton.setOnClickListener(onFinishClick);
                break;
            case BindActivity.RESULT_NO_NET:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
                statusInfo.setText(R.string.elst_bind_fail_no_net);
                nextButton.setText(R.string.elst_bind_retry);
                nextButton.setOnClickListener(onFinishClick);
                break;
            case BindActivity.RESULT_NO_BIND_UI:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_fail);
                statusInfo.setText(R.string.elst_bind_fail_no_bind_ui);
                nextButton.setText(R.string.elst_bind_retry);
                nextButton.setOnClickListener(onFinishClick);
                break;
            case BindActivity.RESULT_SUCCESS:
                statusIcon.setImageResource(R.mipmap.elst_ic_status_success);
                statusInfo.setText(R.string.elst_bind_device_success);
                nextButton.setText(R.string.elst_start_user);
                nextButton.setOnClickListener(onStartClick);
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int resultCode;
        String deviceInfo;

        // Saved state is preferred when present. onSaveInstanceState writes the code and device
        // JSON from the original intent, so both paths give the same values.
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt(EXTRA_RESULT_CODE);
            deviceInfo = savedInstanceState.getString(EXTRA_RESULT_DEVICE);
            deviceKey = savedInstanceState.getString(EXTRA_RESULT_KEY);
        } else {
            resultCode = getIntent().getIntExtra(EXTRA_RESULT_CODE, -1);
            deviceInfo = getIntent().getStringExtra(EXTRA_RESULT_DEVICE);
            deviceKey = getIntent().getStringExtra(EXTRA_RESULT_KEY);
        }

        // An empty or missing JSON string leaves device null; this is expected for every result
        // except success.
        if (!TextUtils.isEmpty(deviceInfo)) {
            device = JSON.parseObject(deviceInfo, DBDevice.class);
        }

        deviceManager = DbManager.getInstance(this);

        setContentView(R.layout.elst_activity_bind_result);

        initViews();

        showResult(resultCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_RESULT_CODE, getIntent().getIntExtra(EXTRA_RESULT_CODE, -1));
        outState.putString(EXTRA_RESULT_DEVICE, getIntent().getStringExtra(EXTRA_RESULT_DEVICE));
        // The key comes from the field, and the other two values are taken again from the intent.
        outState.putString(EXTRA_RESULT_KEY, deviceKey);
    }

}
