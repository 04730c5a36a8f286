/*
 * First step of the wifi guide. The user must tick a confirmation checkbox before Next is enabled,
 * and Next requests location permission and then opens GuideStepTwoActivity. The help link opens a
 * web page whose address comes from the ElectricScooter plugin's config. As a BaseGalleryActivity,
 * this screen is left out of the base wifi checks and finishes on the wifi-guide exit broadcast.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

public class GuideStepOneActivity extends BaseGalleryActivity {

    private TextView tipText;
    private TextView tipTextThree;

    private void requestLocationPermission() {
        // Below Android 8.1 only the coarse and fine location permissions are requested. Both
        // Actions passed here open step two.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermissionsWithRationale(getResources().getString(R.string.loaction_permission_to_connect), new Action() {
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
            // From Android 8.1 on, the base helper also gets texts about the location service.
            // Only the first Action opens step two; null is passed for the other.
            requestLocationPermission(getResources().getString(R.string.loaction_permission_to_connect),
                    getResources().getString(R.string.may_no_location_permission_or_service),
                    getResources().getString(R.string.loaction_service_to_connect), new Action() {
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
        setTitle(getString(R.string.elst_gallery_guide_step_one_title));
        setContentView(R.layout.elst_activity_gallery_guide_1);

        tipText = findViewById(R.id.tip);
        tipText.setText(getString(R.string.elst_gallery_guide_step_one_info_1));

        tipTextThree = findViewById(R.id.tip3);
        tipTextThree.setText(getString(R.string.elst_gallery_guide_step_one_info_3));
        ImageView checkbox = findViewById(R.id.checkbox);
        View nextButton = findViewById(R.id.next);
        // Next starts disabled and follows the checkbox, so it can only be tapped after the user
        // has ticked the box.
        nextButton.setEnabled(false);
        findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the single source for both the icon and the Next button's
                // enabled state.
                checkbox.setSelected(!checkbox.isSelected());
                checkbox.setImageResource(checkbox.isSelected() ? R.mipmap.elst_ic_checkbox_checked
                        : R.mipmap.elst_ic_checkbox_unchecked);
                nextButton.setEnabled(checkbox.isSelected());
            }
        });
        findViewById(R.id.helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                IPlatformPlugin plugin = (IPlatformPlugin) BaseApplication.from(getApplicationContext())
                        .getPlatformPlugins().get(getPluginName());
                // If the plugin for this screen is not an ElectricScooter, or it has no config
                // yet, the tap does nothing.
                if (!(plugin instanceof ElectricScooter)) return;
                ConfigModel configModel = ((ElectricScooter) plugin).getConfigModel();
                if (configModel == null) return;
                bundle.putString("url", configModel.wifiOpenHelpPage);
                AppHelper.startActivity(GuideStepOneActivity.this, WebViewActivity.class, bundle);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        });
    }
}
