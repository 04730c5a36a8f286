/*
 * Runs the first step of the Wi-Fi setup guide: the user must tick a checkbox before Next is
 * enabled. Next requests location permission and then opens GuideStepTwoActivity. A helper link
 * opens a web help page from the SmartMirror config, and the illustration is chosen from the
 * plugin id. As a BaseDeviceActivity this screen skips the base class's Wi-Fi checks and is closed
 * by the exit-Wi-Fi-guide broadcast.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.model.config.ConfigModel;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;

public class GuideStepOneActivity extends BaseDeviceActivity {

    private TextView tipTextView;
    private TextView tip3TextView;

    /**
     * Below API 27 both the granted and the denied actions open step two, so the guide goes on
     * either way. On API 27 and above the combined permission-and-location-service request is
     * used, with step two as the success action and null for the other action.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermissionsWithRationale(getResources().getString(R.string.loaction_permission_to_connect),
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            startActivity(createIntent(GuideStepTwoActivity.class));
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            startActivity(createIntent(GuideStepTwoActivity.class));
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestLocationPermission(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect),
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            startActivity(createIntent(GuideStepTwoActivity.class));
                        }
                    }, null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sm_guide_step_one_title, MirrorHelper.getProductForm(getPlugin(), this)));
        setContentView(R.layout.sm_activity_guide_step_one);
        tipTextView = (TextView) findViewById(R.id.tip);
        tipTextView.setText(getString(R.string.sm_guide_step_one_info_1, MirrorHelper.getProductForm(getPlugin(), this)));
        tip3TextView = (TextView) findViewById(R.id.tip3);
        tip3TextView.setText(getString(R.string.sm_guide_step_one_info_3, MirrorHelper.getProductForm(getPlugin(), this)));
        final ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
        final View next = findViewById(R.id.next);
        // Next stays disabled until the checkbox is ticked. Each tap flips the selection, swaps
        // the checkbox image to match and enables Next only while the box is selected.
        next.setEnabled(false);
        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox.setSelected(!checkbox.isSelected());
                checkbox.setImageResource(checkbox.isSelected() ? R.mipmap.sm_ic_checkbox_checked : R.mipmap.sm_ic_checkbox_unchecked);
                next.setEnabled(checkbox.isSelected());
            }
        });
        findViewById(R.id.helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page opens only when the plugin under getPlugin() is a SmartMirror
                // with a config. Otherwise the tap does nothing.
                IPlatformPlugin plugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPlugin());
                if (plugin instanceof SmartMirror) {
                    ConfigModel configModel = ((SmartMirror) plugin).getConfigModel();
                    if (configModel != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", configModel.wifiOpenHelpPage);
                        AppHelper.startActivity(GuideStepOneActivity.this, WebViewActivity.class, bundle);
                    }
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        });
        // The illustration is picked by exact plugin id. 70mai6SmartMirror reuses the mai4 image
        // and FordSmartMirror reuses the Mijia image. Any other id keeps the layout's own image.
        final ImageView icon = findViewById(R.id.icon);
        if (getPlugin().equals("70maiSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai_device_wifi_tip);
        else if (getPlugin().equals("MJSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mijia_device_wifi_tip);
        else if (getPlugin().equals("70mai2SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai2_device_wifi_tip);
        else if (getPlugin().equals("70mai3SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai3_device_wifi_tip);
        else if (getPlugin().equals("70mai4SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai4_device_wifi_tip);
        else if (getPlugin().equals("70mai5SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai5_device_wifi_tip);
        else if (getPlugin().equals("70mai6SmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mai4_device_wifi_tip);
        else if (getPlugin().equals("FordSmartMirror"))
            icon.setImageResource(R.mipmap.sm_ic_mijia_device_wifi_tip);

    }
}
