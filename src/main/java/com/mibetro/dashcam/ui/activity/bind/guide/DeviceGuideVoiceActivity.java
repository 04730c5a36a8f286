/*
 * Shows the voice-control guide step: it picks instruction texts, hidden rows and the icon by
 * plugin name and, for some plugins, by the device channel, then loops an icon animation. The loop
 * runs between two methods: playPulseAnimation scales the icon and, 1400 ms in, calls
 * startDiffuseAnimations, which fades three circles out at staggered delays, and the third
 * circle's end starts the pulse again. The Next button picks the following guide screen from the
 * plugin, the static recording state in MainLoadPresenterImpl and the stored device info.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;
import com.mibetro.midrive.base.ui.ClickThrottle;

public class DeviceGuideVoiceActivity extends DeviceGuideBaseActivity {

    /**
     * The three circles are expanded one after another around the icon; only the third one's id
     * restarts the pulse.
     */
    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;
    private ImageView iconView;
    /**
     * Only the second line of each instruction row is kept; which rows show depends on the plugin
     * branch in initViews.
     */
    private TextView info2Text;
    private TextView info3Text;
    private TextView info4Text;
    private TextView info5Text;
    private TextView info6Text;
    private TextView info7Text;

    /**
     * Grows view from fromScale to 1.6 times its size around its centre while fading from full to
     * 0.1 alpha over duration ms. The view is visible only while the animation runs.
     */
    private void playDiffuseAnimation(final View view, int duration, float fromScale) {
        // Clearing first drops any earlier run still on this view, so a restart does not stack on
        // top of it.
        view.clearAnimation();
        // True makes the scale and fade share one interpolator, so both progress at the same rate.
        AnimationSet animation = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, 1.6f, fromScale, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // The last circle restarts the icon pulse, looping the animation
                if (view.getId() == R.id.dffuse_circle_3) {
                    playPulseAnimation(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Plays four scale beats on one set, timed by start offsets: up to 1.03 over 0 to 800 ms, down
     * to 0.98 over 800 to 1400 ms, up to 1.02 over 1400 to 1800 ms, down to 0.98 over 1800 to 2200
     * ms.
     */
    private void playPulseAnimation(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation s1Big = new ScaleAnimation(1, 1.03f, 1, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s1Big.setDuration(800);
        Animation s1Small = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s1Small.setDuration(600);
        s1Small.setStartOffset(800);
        // The first down-beat ends at 1400 ms, so the circles start spreading while the second
        // beat is still playing.
        s1Small.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startDiffuseAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation s2Up = new ScaleAnimation(1, 1.02f, 1, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s2Up.setDuration(400);
        s2Up.setStartOffset(1400);
        Animation s2Down = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s2Down.setDuration(400);
        s2Down.setStartOffset(1800);
        // Fill-after keeps each beat at its end scale, so the set combines the finished beats with
        // the running one instead of snapping back between them.
        s1Big.setFillAfter(true);
        s1Small.setFillAfter(true);
        s2Up.setFillAfter(true);
        s2Down.setFillAfter(true);
        animationSet.addAnimation(s1Big);
        animationSet.addAnimation(s1Small);
        animationSet.addAnimation(s2Up);
        animationSet.addAnimation(s2Down);
        view.startAnimation(animationSet);
    }

    /**
     * Starts the circles at 0, 300 and 600 ms. Each runs 1600 ms, so circle 3 ends 2200 ms after
     * this call and triggers the next pulse.
     */
    private void startDiffuseAnimations() {
        playDiffuseAnimation(diffuseCircle1, 1600, 1);
        // The delayed posts go through the handler field, so later circles start on that handler's
        // thread after the first has begun.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playDiffuseAnimation(diffuseCircle2, 1600, 1);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playDiffuseAnimation(diffuseCircle3, 1600, 1);
            }
        }, 600);
    }

    /**
     * Must run after setContentView, because every view lookup here needs the inflated layout. For
     * a plugin matched by no branch, the layout's own texts stay, all rows show and no animation
     * is started.
     */
    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);
        info2Text = (TextView) findViewById(R.id.info_2_2);
        info3Text = (TextView) findViewById(R.id.info_3_3);
        info4Text = (TextView) findViewById(R.id.info_4_2);
        info5Text = (TextView) findViewById(R.id.info_5_2);
        info6Text = (TextView) findViewById(R.id.info_6_2);
        info7Text = (TextView) findViewById(R.id.info_7_2);
        View text4 = findViewById(R.id.text4);
        View text5 = findViewById(R.id.text5);
        View text6 = findViewById(R.id.text6);
        View text7 = findViewById(R.id.text7);

        // MAIDashCam shows all six rows only for a null, zero or one of the two listed channels.
        // Any other channel gets the _ru texts for the two listed ones or the _en texts otherwise,
        // with rows 4 to 7 hidden.
        if ("MAIDashCam".equals(getPlugin())) {
            // The null test comes first, so the comparisons with 0 and the longs never unbox a
            // null channel.
            if (getDevice().getChannel() == null || getDevice().getChannel() == 0
                    || getDevice().getChannel() == 8001001L || getDevice().getChannel() == 8001002L) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
                info4Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_4));
                info5Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_5));
                info6Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_6));
                info7Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_7));
            } else if (getDevice().getChannel() == 8001007L || getDevice().getChannel() == 8001008L) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_ru));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_ru));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
            } else {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_en));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_en));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                text6.setVisibility(View.GONE);
                text7.setVisibility(View.GONE);
            }
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            playPulseAnimation(iconView);
        } else if ("MAIHisiDashCam2".equals(getPlugin())) {
            info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
            info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
            text4.setVisibility(View.GONE);
            text5.setVisibility(View.GONE);
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_voice);
        } else if ("MAIDashCam1s".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            playPulseAnimation(iconView);
            if (getDevice().getChannel() == null || getDevice().getChannel() == 0
                    || getDevice().getChannel() == 27001001L || getDevice().getChannel() == 27001002L) {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3));
                info4Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_4));
                info5Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_5));
            } else {
                info2Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_2_en));
                info3Text.setText(getString(R.string.dc_70mai_device_guide_voice_info_3_en));
                text4.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
            }
        } else if ("Mai1300HisDashCam".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_voice);
            playPulseAnimation(iconView);
            text6.setVisibility(View.GONE);
            text7.setVisibility(View.GONE);
        } else if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device1500_voice);
            playPulseAnimation(iconView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device_guide_voice);

        setTitle(R.string.dc_70mai_device_guide_voice_title);

        // The listener is set before initViews, but it reads plugin and device only when tapped.
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickThrottle reports as too fast is dropped, so one press cannot
                // open the next screen twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if ("MAIDashCam".equals(getPlugin())) {
                    // The camera angle check needs a non-empty stream URL and a record mode that
                    // isVideoMode accepts. Otherwise the user is told the check is skipped and
                    // goes straight to DeviceGuideComplete.
                    if (!TextUtils.isEmpty(MainLoadPresenterImpl.streamUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                        startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
                    } else {
                        showSnack(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                        startActivity(createIntent(DeviceGuideComplete.class));
                    }
                } else {
                    DBDeviceInfo deviceInfo = getDeviceInfo();
                    // Missing device info counts the same as an empty park-monitor value, so both
                    // lead to the cigarette-lighter step.
                    if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getApkParkMonitor())) {
                        Intent intent = createIntent(DeviceGuideCigaretteLighterActivity.class);
                        // The extra tells the next screen it was opened from this guide with the
                        // value 0.
                        intent.putExtra("isFormFlashGuide", 0);
                        startActivity(intent);
                    } else {
                        startActivity(createIntent(DeviceGuideParkingMonitoringActivity.class));
                    }
                }
            }
        });

        initViews();
    }

}
