/*
 * Shows a breathing-light guide step: the Wi-Fi icon alternates between green and blue every 4
 * seconds while fading out and back in, and the step label that matches the current colour is
 * enabled. The next button moves on to the flashing-light step, passing the guide state along
 * through createIntent.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;

public class DeviceGuideCamLightBreathActivity extends DeviceGuideBaseActivity {

    private TextView titleText;
    private TextView descText;
    private View firstStepView;
    private View secondStepView;
    private View thirdStepView;
    private Drawable greenDrawable;
    private Drawable blueDrawable;
    private ImageView animIconView;
    private ImageView iconView;
    private ImageView iconWrapView;
    private ObjectAnimator alphaAnimator;

    /**
     * Only the wrapped icon is shown. The plain icon, the animated icon and the third step are
     * hidden, since this screen has just two states.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.text1);
        descText =  (TextView) findViewById(R.id.text1_1);
        firstStepView = findViewById(R.id.text2);
        secondStepView = findViewById(R.id.text3);
        thirdStepView = findViewById(R.id.text4);

        iconView = (ImageView) findViewById(R.id.icon);
        animIconView = (ImageView) findViewById(R.id.icon_anim);
        iconWrapView = (ImageView) findViewById(R.id.icon_wrap);
        thirdStepView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        animIconView.setVisibility(View.GONE);
        findViewById(R.id.icon_background).setVisibility(View.VISIBLE);
        iconWrapView.setVisibility(View.VISIBLE);
        greenDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device1500_wifi_green);
        blueDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device1500_wifi_blue);
        titleText.setText(R.string.dc_70mai_device1500_guide_light_breath_title);
        descText.setText(R.string.dc_70mai_device1500_guide_light_breath_desc);

        firstStepView.setEnabled(true);
        secondStepView.setEnabled(false);
        thirdStepView.setEnabled(false);

        showGreenState();
    }

    /**
     * alphaAnimator is always set here, because initViews starts with showGreenState, which
     * creates it before any blue state is scheduled.
     */
    private void showBlueState() {
        alphaAnimator.end();
        iconWrapView.setImageDrawable(blueDrawable);

        firstStepView.setEnabled(false);
        secondStepView.setEnabled(true);

        startObjectAnimatorAnim(iconWrapView);

        // Each state schedules the other on the shared handler, so green and blue keep
        // alternating.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showGreenState();
            }
        }, 4000);
    }

    private void showGreenState() {
        // Null on the first call from initViews. Later calls stop the previous fade before a new
        // one starts.
        if (alphaAnimator != null) {
            alphaAnimator.end();
        }
        iconWrapView.setImageDrawable(greenDrawable);

        firstStepView.setEnabled(true);
        secondStepView.setEnabled(false);

        startObjectAnimatorAnim(iconWrapView);

        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showBlueState();
            }
        }, 4000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_cam_light_bright);
        setTitle(R.string.dc_70mai_device_guide_light_title);
        findViewById(R.id.next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(createIntent(DeviceGuideCamLightFlashingActivity.class));
                    }
                }
        );
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        iconWrapView.clearAnimation();
    }

    // Fades the view out and back in once
    public void startObjectAnimatorAnim(final View target) {
        // Fades from 1 to 0 over 2000 ms, then the single reversed repeat brings it back over
        // another 2000 ms. One fade cycle therefore fills the 4000 ms each colour is shown.
        alphaAnimator = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(2000);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(1);
        alphaAnimator.start();
    }
}
