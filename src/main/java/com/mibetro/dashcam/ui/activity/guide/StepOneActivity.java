/*
 * First step of the general connection guide: it picks one of three layouts by plugin name, then
 * sends the next button through a location-permission check to step two. Four plugin names share a
 * layout whose three Wi-Fi images are chosen per name and whose next button starts disabled behind
 * a checkbox. One name gets a looping light animation. All others get text instructions with
 * inline Wi-Fi icons. Every layout needs a view with id next, since its click listener is set
 * after the branch.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.function.ActionCallback;

/**
 * Step 1
 */
public class StepOneActivity extends GuideBaseActivity {

    /**
     * Set only by initAnimation for the animated layout; it stays null in the other two layouts.
     */
    private ImageView iconView;

    /**
     * Loaded by initAnimation and replayed by loopAnimation; null unless the animated layout was
     * chosen.
     */
    private AnimationDrawable frameAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_one_title);
        if ("MJMirrorDashCam".equals(getPluginName())
                || "MJDashCam1s".equals(getPluginName())
                || "MAIHisiDashCam".equals(getPluginName())
                || "MAIHisiMirrorDashCam".equals(getPluginName())) {
            setContentView(R.layout.dc_activity_hisi_guide_step_one);
            ImageView wifi1 = (ImageView) findViewById(R.id.device_wifi_1);
            ImageView wifi2 = (ImageView) findViewById(R.id.device_wifi_2);
            ImageView wifi3 = (ImageView) findViewById(R.id.device_wifi_3);

            if ("MJMirrorDashCam".equals(getPluginName())) {
                wifi1.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_1);
                wifi2.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_2);
                wifi3.setImageResource(R.mipmap.dc_ic_mj_mirror_device_wifi_3);
            } else if ("MJDashCam1s".equals(getPluginName())) {
                wifi1.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_1);
                wifi2.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_2);
                wifi3.setImageResource(R.mipmap.dc_ic_midrv2_device_wifi_3);
            } else if ("MAIHisiDashCam".equals(getPluginName())) {
                wifi1.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_1);
                wifi2.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_2);
                wifi3.setImageResource(R.mipmap.dc_ic_hisi_device_wifi_3);
            } else if ("MAIHisiMirrorDashCam".equals(getPluginName())) {
                wifi1.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_1);
                wifi2.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_2);
                wifi3.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_wifi_3);
            }

            // next starts disabled in this layout. Each tap on the checkbox container flips the
            // container's selected state and swaps the checkbox image between checked and
            // unchecked.
            final ImageView checkbox = (ImageView) findViewById(R.id.checkbox);
            final View nextButton = findViewById(R.id.next);
            nextButton.setEnabled(false);
            findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    checkbox.setImageResource(v.isSelected() ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
                    nextButton.setEnabled(checkbox.isSelected());
                }
            });
        } else if ("MAIDashCam".equals(getPluginName())) {
            setContentView(R.layout.dc_activity_70mai_guide_step_one);
            initAnimation();
        } else {
            setContentView(R.layout.dc_activity_guide_step_one);
            TextView info2 = (TextView) findViewById(R.id.info_2);
            TextView info3 = (TextView) findViewById(R.id.info_3);
            TextView info4 = (TextView) findViewById(R.id.info_4);
            ImageView icon = (ImageView) findViewById(R.id.icon);

            // Default instruction strings; the check below swaps in variant strings for one plugin
            // name.
            String text_info_2 = getString(R.string.dc_guide_step_one_info_2);
            String text_info_3 = getString(R.string.dc_guide_step_one_info_3);
            String text_info_4 = getString(R.string.dc_guide_step_one_info_4);

            if ("MJMirrorDashCam".equals(getPluginName())) {
                text_info_2 = getString(R.string.dc_guide_step_one_info_2_mj_mirror);
                text_info_3 = getString(R.string.dc_guide_step_one_info_3_mj_mirror);
                text_info_4 = getString(R.string.dc_guide_step_one_info_4_mj_mirror);
            }

            // The last two characters of the text are drawn as the Wi-Fi icon; for example, a
            // 30-character string shows the icon over indices 28 and 29. Each string therefore
            // needs at least two characters, or setSpan throws.
            SpannableString ss2 = new SpannableString(text_info_2);
            Drawable wifi = getResources().getDrawable(R.mipmap.dc_ic_wifi);
            // ImageSpan draws within the drawable's bounds, which are empty until set, so the
            // intrinsic size is applied here.
            wifi.setBounds(0, 0, wifi.getIntrinsicWidth(), wifi.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(wifi, ImageSpan.ALIGN_BOTTOM);
            ss2.setSpan(span, text_info_2.length() - 2, text_info_2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            info2.setText(ss2);

            // The same two-character replacement is made with the Wi-Fi-off icon; the fourth line
            // stays plain text.
            SpannableString ss3 = new SpannableString(text_info_3);
            Drawable noWifi = getResources().getDrawable(R.mipmap.dc_ic_wifi_off);
            noWifi.setBounds(0, 0, noWifi.getIntrinsicWidth(), noWifi.getIntrinsicHeight());
            ImageSpan noWifiSpan = new ImageSpan(noWifi, ImageSpan.ALIGN_BOTTOM);
            ss3.setSpan(noWifiSpan, text_info_3.length() - 2, text_info_3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            info3.setText(ss3);
            info4.setText(text_info_4);
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationAndNext();
            }
        });
    }


    private void initAnimation() {
        iconView = (ImageView) findViewById(R.id.icon_anim);
        Resources resources = getResources();
        frameAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.dc_70mai_device_breathe_light_blue_anim);
        loopAnimation();
    }

    /**
     * Restarts the animation after each full pass with no pause between passes, by reposting
     * itself on the inherited handler after the summed frame durations. For example, 12 frames of
     * 100 ms repost after 1200 ms. Stopping first is needed because start() does nothing on an
     * animation that is already running.
     */
    private void loopAnimation() {
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        iconView.setImageDrawable(frameAnimation);
        frameAnimation.start();
        int duration = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            duration += frameAnimation.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopAnimation();
            }
        }, duration);
    }

    /**
     * Below API 27, only the coarse and fine location permissions are requested, and both
     * callbacks passed open step two, so the guide moves on whichever one the helper calls. From
     * API 27 on, a helper that also covers the location service is used with three messages; only
     * its first callback opens step two, and the second is null.
     */
    private void checkLocationAndNext() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermission(getString(R.string.loaction_permission_to_connect),
                    new ActionCallback() {
                        @Override
                        public void call() throws Exception {
                            startActivity(createIntent(StepTwoActivity.class));
                        }
                    }, new ActionCallback() {
                        @Override
                        public void call() throws Exception {
                            startActivity(createIntent(StepTwoActivity.class));
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestLocationPermissionAndService(getString(R.string.loaction_permission_to_connect),
                    getString(R.string.may_no_location_permission_or_service),
                    getString(R.string.loaction_service_to_connect),
                    new ActionCallback() {
                        @Override
                        public void call() throws Exception {
                            startActivity(createIntent(StepTwoActivity.class));
                        }
                    }, null);
        }
    }

}
