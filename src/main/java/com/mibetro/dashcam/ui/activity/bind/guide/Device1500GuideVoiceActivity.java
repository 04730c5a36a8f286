package com.mibetro.dashcam.ui.activity.bind.guide;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.ClickThrottle;

/**
 * Plays a looping voice-guide animation around a device icon until the user moves on. The icon
 * first runs a four-step pulse; the end of its second step calls completeGuide, which starts three
 * ripple circles 300 ms apart. When the third circle finishes, the icon pulse starts again, so the
 * pulse and the ripples alternate for as long as the screen is shown. The next button opens
 * DeviceGuideComplete, with fast repeat taps ignored.
 */
public class Device1500GuideVoiceActivity extends DeviceGuideBaseActivity {

    private ImageView iconView;

    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;

    // 依次启动三个波纹动画
    private void completeGuide() {
        // All three circles run 1600 ms starting at scale 1, so with the 300 ms and 600 ms delays
        // the third ends about 2200 ms after this call, and that end restarts the icon pulse.
        animateDiffuseCircle(diffuseCircle1, 1600, 1f);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDiffuseCircle(diffuseCircle2, 1600, 1f);
            }
        }, 300);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateDiffuseCircle(diffuseCircle3, 1600, 1f);
            }
        }, 600);

    }

    /**
     * Must run after setContentView so the lookups find the inflated views; starting the icon
     * pulse here begins the whole loop.
     */
    private void initViews() {
        iconView = findViewById(R.id.icon);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);

        iconView.setImageResource(R.mipmap.dc_ic_70mai_device1500_voice);
        startIconAnimation(iconView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_70mai_device1500_guide_voice);
        setTitle(R.string.dc_70mai_device_guide_voice_title);
        findViewById(R.id.next).setOnClickListener(v -> {
            // Taps that ClickThrottle judges too fast are ignored, so a double tap does not open
            // the completion screen twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            startActivity(createIntent(DeviceGuideComplete.class));
        });

        initViews();
    }

    //开始图标动画
    private void startIconAnimation(View view) {
        // The steps run back to back: 0 to 800 ms grows to 1.03, 800 to 1400 ms shrinks to 0.98,
        // 1400 to 1800 ms grows to 1.02 and 1800 to 2200 ms shrinks to 0.98.
        AnimationSet animationSet = new AnimationSet(true);

        Animation animation1 = new ScaleAnimation(1f, 1.03f, 1f, 1.03f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setDuration(800);
        Animation animation2 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setStartOffset(800);
        animation2.setDuration(600);
        // The ripples are started from the end of the second step, about 1400 ms in, so they
        // overlap the last two pulse steps.
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                completeGuide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation animation3 = new ScaleAnimation(1f, 1.02f, 1f, 1.02f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation3.setStartOffset(1400);
        animation3.setDuration(400);
        Animation animation4 = new ScaleAnimation(1f, 0.98f, 1f, 0.98f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation4.setStartOffset(1800);
        animation4.setDuration(400);

        // An AnimationSet composes its children, so with fillAfter each finished step keeps its
        // end scale and the next multiplies onto it; after 1400 ms the icon sits at 1.03 × 0.98,
        // about 1.009.
        animation1.setFillAfter(true);
        animation2.setFillAfter(true);
        animation3.setFillAfter(true);
        animation4.setFillAfter(true);

        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation4);
        view.startAnimation(animationSet);
    }

    //波纹动画
    private void animateDiffuseCircle(View view, int duration, float startSz) {
        // Clearing first drops any ripple still running on this view before a new one is started
        // on it.
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);

        // Scales from startSz to 1.6 about the view's centre while fading from full to 0.1
        // opacity, both over the same duration.
        Animation scaleAnimation = new ScaleAnimation(startSz, 1.6f, startSz, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden at the end so the circle does not stay visible between rounds until its
                // next ripple starts it again.
                view.setVisibility(View.INVISIBLE);
                // Only the third circle restarts the pulse, because it is started last and so ends
                // last, and the loop is restarted once per round.
                if (view.getId() == R.id.dffuse_circle_3) {
                    startIconAnimation(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

}
