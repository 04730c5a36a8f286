/*
 * Shows a guide step of setup instructions with a looping animation on an icon, and picks the next
 * step from the shared camera state. Next opens the angle check only when MainLoadPresenterImpl
 * already holds a live stream address and a video record mode; otherwise it shows a toast and
 * skips to DeviceGuideComplete. The angle check is started without EXTRA_FLAG, so it runs with
 * completeOnNext true. The animation runs as a cycle: the icon pulses, three circles ripple out
 * one after another, and the end of the third circle restarts the icon pulse.
 */
package com.mibetro.dashcam.ui.activity.guide;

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
import com.mibetro.dashcam.ui.presenter.impl.MainLoadPresenterImpl;

public class DeviceGuideFifthActivity extends GuideBaseActivity {
    private ImageView iconView;
    private View diffuseCircle1;
    private View diffuseCircle2;
    private View diffuseCircle3;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private TextView infoText5;
    private TextView infoText6;
    private TextView infoText7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_five);

        setTitle(R.string.dc_70mai_device_guide_step_five_title);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold, because the angle check can only preview right away
                // with a stream address and a video mode.
                if (!TextUtils.isEmpty(MainLoadPresenterImpl.liveUrl) && MainLoadPresenterImpl.isVideoMode(MainLoadPresenterImpl.recordMode)) {
                    startActivity(createIntent(DeviceCameraAngleCheckActivity.class));
                } else {
                    showToast(getString(R.string.dc_70mai_device_guide_skip_camera_angle_check));
                    startActivity(createIntent(DeviceGuideComplete.class));
                }
            }
        });
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        diffuseCircle1 = findViewById(R.id.dffuse_circle_1);
        diffuseCircle2 = findViewById(R.id.dffuse_circle_2);
        diffuseCircle3 = findViewById(R.id.dffuse_circle_3);

        startIconAnimation(iconView);

        infoText2 = (TextView) findViewById(R.id.info_2_2);
        infoText3 = (TextView) findViewById(R.id.info_3_3);
        infoText4 = (TextView) findViewById(R.id.info_4_2);
        infoText5 = (TextView) findViewById(R.id.info_5_2);
        infoText6 = (TextView) findViewById(R.id.info_6_2);
        infoText7 = (TextView) findViewById(R.id.info_7_2);

        View text4View = findViewById(R.id.text4);
        View text5View = findViewById(R.id.text5);
        View text6View = findViewById(R.id.text6);
        View text7View = findViewById(R.id.text7);

        if (GuideBaseActivity.apkBranchId == 0L
                || GuideBaseActivity.apkBranchId == 8001001L
                || GuideBaseActivity.apkBranchId == 8001002L) {
            infoText2.setText(getString(R.string.dc_70mai_device_guide_step_five_info_2_2));
            infoText3.setText(getString(R.string.dc_70mai_device_guide_step_five_info_3_2));
            infoText4.setText(getString(R.string.dc_70mai_device_guide_step_five_info_4_2));
            infoText5.setText(getString(R.string.dc_70mai_device_guide_step_five_info_5_2));
            infoText6.setText(getString(R.string.dc_70mai_device_guide_step_five_info_6_2));
            infoText7.setText(getString(R.string.dc_70mai_device_guide_step_five_info_7_2));
        } else if (GuideBaseActivity.apkBranchId == 8001007L
                || GuideBaseActivity.apkBranchId == 8001008L) {
            infoText2.setText(getString(R.string.dc_70mai_device_guide_step_five_info_2_2_ru));
            infoText3.setText(getString(R.string.dc_70mai_device_guide_step_five_info_3_2_ru));

            text4View.setVisibility(View.GONE);
            text5View.setVisibility(View.GONE);
            text6View.setVisibility(View.GONE);
            text7View.setVisibility(View.GONE);
        } else {
            infoText2.setText(getString(R.string.dc_70mai_device_guide_step_five_info_2_2_en));
            infoText3.setText(getString(R.string.dc_70mai_device_guide_step_five_info_3_2_en));
            text4View.setVisibility(View.GONE);
            text5View.setVisibility(View.GONE);
            text6View.setVisibility(View.GONE);
            text7View.setVisibility(View.GONE);
        }
    }

    private void startIconAnimation(View icon) {
        // The true argument shares one interpolator across the four steps. Each step scales about
        // the center and holds its end value, and the set composes them. The size goes to 1.03,
        // then about 1.03×0.98≈1.01 by 1400 ms, back to about 1.03 by 1800 ms, and about 1.01 by
        // 2200 ms.
        AnimationSet animationSet = new AnimationSet(true);
        Animation a1 = new ScaleAnimation(1, 1.03f, 1, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a1.setDuration(800);
        Animation a2 = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a2.setStartOffset(800);
        a2.setDuration(600);
        // The listener sits on a2, so the ripples start when a2 ends at about 1400 ms, while a3
        // and a4 still run on the icon.
        a2.setAnimationListener(new Animation.AnimationListener() {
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

        Animation a3 = new ScaleAnimation(1, 1.02f, 1, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a3.setStartOffset(1400);
        a3.setDuration(400);
        Animation a4 = new ScaleAnimation(1, 0.98f, 1, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a4.setStartOffset(1800);
        a4.setDuration(400);

        a1.setFillAfter(true);
        a2.setFillAfter(true);
        a3.setFillAfter(true);
        a4.setFillAfter(true);

        animationSet.addAnimation(a1);
        animationSet.addAnimation(a2);
        animationSet.addAnimation(a3);
        animationSet.addAnimation(a4);
        icon.startAnimation(animationSet);
    }

    private void startDiffuseAnimations() {
        // The circles start at 0, 300 and 600 ms and each runs 1600 ms, so the third ends about
        // 2200 ms after the first starts.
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

    private void animateDiffuseCircle(final View view, int duration, float startScale) {
        // Cancels any run still going on this view before starting a new one.
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(startScale, 1.6f, startScale, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        animationSet.addAnimation(sa);
        animationSet.addAnimation(aa);
        // The duration set on the set applies to both the scale up to 1.6 and the fade down to
        // 0.1.
        animationSet.setDuration(duration);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // Only the last circle restarts the icon pulse, which closes the loop; the other
                // two just hide.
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
