/*
 * Shows the first step of the BLE pairing guide: a power icon with a pulsing overlay and a next
 * button. The next button calls AppHelper.checkBluetoothEnvironment with two actions. One action
 * finishes the host activity, and the other starts BleScanActivity through the guide activity's
 * intent builder. The title is set again on every resume.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppHelper;

import io.reactivex.functions.Action;

public class BleStepOneFragment extends BaseFragment {

    private ImageView icon;
    private ImageView iconAnim;
    private View info3View;

    private void confirmAndScan() {
        AppHelper.checkBluetoothEnvironment(getGuideActivity(),
                new Action() {
                    @Override
                    public void run() throws Exception {
                        _mActivity.finish();
                    }
                }, new Action() {
            @Override
            public void run() throws Exception {
                startActivity(getGuideActivity().createIntent(BleScanActivity.class));
            }
        });
    }

    private CategoryGuideAcivity getGuideActivity() {
        return ((CategoryGuideAcivity) _mActivity);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dc_activity_70mai_guide_ble_step_one, container);
        initViews(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_ble_no_screen_guide_step_one_title);
    }

    private void initViews(View contentView) {
        icon = contentView.findViewById(R.id.icon);
        iconAnim = contentView.findViewById(R.id.icon_anim);
        info3View = contentView.findViewById(R.id.text3);
        icon.setImageResource(R.mipmap.dc_ic_2200_wifi_power);
        // This step uses no third info line, so its view is removed from the layout.
        info3View.setVisibility(View.GONE);
        startIconAnimation(R.mipmap.dc_ic_2200_wifi_power_anim);
        contentView.findViewById(R.id.next).setOnClickListener((v) -> confirmAndScan());
    }

    private void startIconAnimation(@DrawableRes int iconResId) {
        iconAnim.setImageResource(iconResId);
        // The overlay fades from transparent to opaque over one second. With REVERSE and repeat
        // count -1 it then fades back and forth without end, which pulses it over the static icon.
        AlphaAnimation animation =
                new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(-1);
        iconAnim.startAnimation(animation);
    }
}
