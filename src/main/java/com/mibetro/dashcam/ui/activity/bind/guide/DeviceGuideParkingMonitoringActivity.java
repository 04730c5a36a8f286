/*
 * Shows whether parking monitoring can be used and lets the user enable it, disable it or move on.
 * Each action is handed to a ParkingGuidePresenter chosen by plugin. onCreate binds the views,
 * picks the presenter and calls checkCameraState. The public methods showUnusableState,
 * completeGuide and showUsable switch the screen between the unusable and usable layouts. For the
 * Mai1500 plugins showUsable starts a looping animation: a pulse on the car icon whose second
 * phase launches three staggered ripple circles, and the end of the last circle starts the pulse
 * again.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.ParkingGuidePresenter;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.ParkingGuidePresenterImpl;
import com.mibetro.dashcam.ui.activity.bind.guide.parkingmonitor.ParkingMonitorGuidePresenter;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.DensityUtils;

public class DeviceGuideParkingMonitoringActivity extends DeviceGuideBaseActivity implements View.OnClickListener {
    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;
    private ImageView iconView;
    private TextView tipText;
    private TextView yesParkButton;
    private LinearLayout noParkLayout;
    private TextView abortButton;
    private TextView noNextButton;
    private TextView text4gView;

    private ParkingGuidePresenter guidePresenter;

    /**
     * The circles start 0, 300 and 600 ms apart and each runs 1600 ms growing from scale 1 to 2.
     * The third therefore ends 2200 ms after the first starts, and its end restarts the pulse.
     */
    private void startDiffuseAnimations() {
        playDiffuseAnimation(diffuseCircle1, 1600, 1);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_prak_monitor);
        setTitle(getString(R.string.dc_70mai_device_guide_prak_monitor_title));

        initViews();
        // getPlugin() must be one of the plugins listed here; any other leaves guidePresenter
        // null when checkCameraState runs.
        if ("MAIDashCam1s".equals(getPlugin()) || "MAIDashCam".equals(getPlugin()) || "Mai2800HisiDashCam".equals(getPlugin())) {
            guidePresenter = new ParkingMonitorGuidePresenter(this);
        } else if ("MAIHisiDashCam2".equals(getPlugin()) || "Mai1300HisDashCam".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            guidePresenter = new ParkingGuidePresenterImpl(this);
        }
        guidePresenter.checkCameraState();
    }

    private void initViews() {
        iconView = findViewById(R.id.icon);
        tipText = findViewById(R.id.text);
        text4gView = findViewById(R.id.text_4g_tv);
        yesParkButton = findViewById(R.id.yes_park_next);
        abortButton = findViewById(R.id.no_abort);
        noNextButton = findViewById(R.id.no_next);
        noParkLayout = findViewById(R.id.no_park);
        yesParkButton.setOnClickListener(this);
        noNextButton.setOnClickListener(this);
        abortButton.setOnClickListener(this);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);

    }

    /**
     * Unusable layout: the icon sits 40 dp above its bottom edge, and only the yes-park button is
     * shown.
     */
    public void showUnusableState() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        // The cast requires iconView's parent to be a FrameLayout. Reassigning the params makes
        // the new margin take effect.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
        iconView.setLayoutParams(layoutParams);
        tipText.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        yesParkButton.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the screen in the same state as showUnusableState.
     */
    public void completeGuide() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
        iconView.setLayoutParams(layoutParams);
        tipText.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        yesParkButton.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }

    public void showUsable() {
        // The Mai1500 plugins show the 4G text and the pulsing car icon and keep the current
        // margin. All other plugins get a static icon with a 20 dp margin.
        if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            text4gView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_car);
            playPulseAnimation(iconView);
        } else {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_canuse);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 20);
            iconView.setLayoutParams(layoutParams);
        }
        tipText.setText(getString(R.string.dc_guide_park_monitor_use_tip));
        // The usable state swaps the buttons: yes-park is hidden and the layout holding the abort
        // and next buttons is shown.
        yesParkButton.setVisibility(View.GONE);
        noParkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dropping rapid repeat taps keeps a presenter action from being started twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.yes_park_next) {
            guidePresenter.navigateNext(0);
        } else if (v.getId() == R.id.no_abort) {
            guidePresenter.disableParkingMonitor();
        } else if (v.getId() == R.id.no_next) {
            guidePresenter.enableParkingMonitor();
        }
    }

    private void playPulseAnimation(View v) {
        AnimationSet animationSet = new AnimationSet(true);
        // Pulse timeline: grow to 1.03 over 0–800 ms, shrink to 0.98 over 800–1400 ms, grow to
        // 1.02 over 1400–1800 ms, then shrink to 0.98 over 1800–2200 ms. All four steps scale
        // about the view's centre.
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(800); // 放大效果的持续时间

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setStartOffset(800); // 缩小效果开始时间
        scaleAnimation2.setDuration(600); // 缩小效果的持续时间
        // The ripples start when this shrink step ends at 1400 ms, so they overlap the last two
        // pulse steps.
        scaleAnimation2.setAnimationListener(new Animation.AnimationListener() {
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

        ScaleAnimation scaleAnimation3 = new ScaleAnimation(1.0f, 1.02f, 1.0f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation3.setStartOffset(1400); // 放大效果开始时间
        scaleAnimation3.setDuration(400); // 放大效果的持续时间

        ScaleAnimation scaleAnimation4 = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation4.setStartOffset(1800); // 缩小效果开始时间
        scaleAnimation4.setDuration(400); // 缩小效果的持续时间

        // fillAfter keeps each step's end scale in place, so the steps compound within the set
        // instead of snapping back.
        scaleAnimation1.setFillAfter(true); // 保持动画结束后的状态
        scaleAnimation2.setFillAfter(true);
        scaleAnimation3.setFillAfter(true);
        scaleAnimation4.setFillAfter(true);

        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(scaleAnimation3);
        animationSet.addAnimation(scaleAnimation4);

        v.startAnimation(animationSet);
    }

    private void playDiffuseAnimation(View v, int duration, float scaleFrom) {
        // Clearing first restarts a circle that is still animating, so it begins again from
        // scaleFrom.
        v.clearAnimation(); // 取消所有之前的动画
        AnimationSet animationSet = new AnimationSet(true);

        // 缩放动画，从指定大小扩展到2倍大小，保持以圆心为中心
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleFrom, 2.0f,
                scaleFrom, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        // 透明度动画，从1.0逐渐变为0.1
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);

        // 监听动画结束
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE); // 开始时确保可见
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE); // 动画结束后隐藏
                // Only the third circle's end restarts the pulse, which then starts the ripples
                // again, so the cycle keeps repeating.
                if (v.getId() == R.id.dffuse_circle_3) {
                    playPulseAnimation(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        v.startAnimation(animationSet);
    }
}
