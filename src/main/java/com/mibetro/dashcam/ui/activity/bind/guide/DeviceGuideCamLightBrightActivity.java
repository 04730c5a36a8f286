/*
 * Shows the light-colour guide step for several dashcam models. The device icon cycles through
 * green, blue and red every 4 seconds; the step label for the current colour is enabled and the
 * others are disabled. Which images are used, which view displays them and which title is shown
 * all depend on the plugin. The next button goes to the breathing-light step for the two 1500
 * plugins and to the flashing-light step for all others, carrying the guide state through
 * createIntent.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;

public class DeviceGuideCamLightBrightActivity extends DeviceGuideBaseActivity {

    private View firstStepView;
    private View secondStepView;
    private View thirdStepView;
    private Drawable greenDrawable;
    private Drawable blueDrawable;
    private Drawable redDrawable;
    private ImageView animIconView;
    private ImageView iconView;
    private ImageView iconWrapView;
    /**
     * The view that the colour states draw into: the animated icon by default, or the wrapped icon
     * for the 1500 plugins.
     */
    private ImageView currentIconView;

    private void initViews() {
        firstStepView = findViewById(R.id.text2);
        secondStepView = findViewById(R.id.text3);
        thirdStepView = findViewById(R.id.text4);

        iconView = (ImageView) findViewById(R.id.icon);
        animIconView = (ImageView) findViewById(R.id.icon_anim);
        iconWrapView = (ImageView) findViewById(R.id.icon_wrap);
        currentIconView = animIconView;

        // Both the container icon and the animated icon get their plugin-specific size from
        // setGuideViewLayout, which resizes them only for MAIHisiDashCam2, MAIDashCam and
        // MAIDashCam1s.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        setGuideViewLayout(layoutParams, iconView);

        layoutParams = (RelativeLayout.LayoutParams) animIconView.getLayoutParams();
        setGuideViewLayout(layoutParams, animIconView);

        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())
                || "Mai1300HisDashCam".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            animIconView.setImageResource(R.mipmap.dc_ic_70mai_device_green_anim_01);
            greenDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_green_anim_06);
            blueDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_blue_anim_06);
            redDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device_red_anim_06);
        }else if ("MAIHisiDashCam2".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_container);
            animIconView.setImageResource(R.mipmap.dc_ic_hisi2_device_green_anim_06);
            greenDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_green_anim_06);
            blueDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_blue_anim_06);
            redDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_hisi2_device_red_anim_06);
        }
        // Runs after the branch above. For the 1500 plugins it switches display to the single
        // wrapped icon and hides the container and animated icons.
        if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            iconView.setVisibility(View.GONE);
            animIconView.setVisibility(View.GONE);
            iconWrapView.setVisibility(View.VISIBLE);
            iconWrapView.setImageResource(R.mipmap.dc_ic_70mai_device1500_wifi_green);
            currentIconView = iconWrapView;
            greenDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device1500_wifi_green);
            blueDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device1500_wifi_blue);
            redDrawable = ContextCompat.getDrawable(this, R.mipmap.dc_ic_70mai_device1500_wifi_red);
        }

        // Starts at step one; showGreenState sets the same state again and begins the cycle.
        firstStepView.setEnabled(true);
        secondStepView.setEnabled(false);
        thirdStepView.setEnabled(false);

        showGreenState();
    }

    /**
     * Each state enables its own step, disables the other two and schedules the next colour 4000
     * ms later on the shared handler, in the order green, blue, red, then green again.
     */
    private void showBlueState() {
        currentIconView.setImageDrawable(blueDrawable);

        firstStepView.setEnabled(false);
        secondStepView.setEnabled(true);
        thirdStepView.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showRedState();
            }
        }, 4000);
    }

    private void showGreenState() {
        currentIconView.setImageDrawable(greenDrawable);

        firstStepView.setEnabled(true);
        secondStepView.setEnabled(false);
        thirdStepView.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showBlueState();
            }
        }, 4000);
    }

    private void showRedState() {
        currentIconView.setImageDrawable(redDrawable);

        firstStepView.setEnabled(false);
        secondStepView.setEnabled(false);
        thirdStepView.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                showGreenState();
            }
        }, 4000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_cam_light_bright);
        // For any plugin outside both lists, no title is set here.
        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin())
                || "Mai1300HisDashCam".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            setTitle(R.string.dc_70mai_device_guide_light_title);
        }else if ("MAIHisiDashCam2".equals(getPlugin())) {
            setTitle(R.string.dc_70mai_device_guide_cam_light_title);
        }
        findViewById(R.id.next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The 1500 plugins have a breathing-light step next; every other plugin
                        // goes straight to the flashing-light step.
                        if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
                            startActivity(createIntent(DeviceGuideCamLightBreathActivity.class));
                        }else {
                            startActivity(createIntent(DeviceGuideCamLightFlashingActivity.class));
                        }
                    }
                }
        );
        // Runs after setContentView because it looks up views from that layout.
        initViews();
    }
}
