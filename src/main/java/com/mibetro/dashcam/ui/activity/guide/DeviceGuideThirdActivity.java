/*
 * Third guide step: cycles through three static device-light images, green, blue and red, showing
 * each for 4000 ms. During each image only the matching one of three text views is enabled, so a
 * full cycle takes 12 seconds. showGreenStep, showBlueStep and showRedStep each set the image and
 * text states, then post the next step on the inherited handler, with red leading back to green.
 * initViews starts the loop, and next opens the second screen of this step.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;

public class DeviceGuideThirdActivity extends GuideBaseActivity {

    private View firstText, secondText, thirdText;
    private ImageView iconView;
    private Drawable greenDrawable, blueDrawable, redDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_three);
        setTitle(R.string.dc_70mai_device_guide_step_three_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(createIntent(DeviceGuideThird2Activity.class));
            }
        });
        initViews();
    }

    /**
     * The three drawables are loaded once here and reused on every turn of the cycle instead of
     * being fetched per step.
     */
    private void initViews(){
        firstText = findViewById(R.id.text2);
        secondText = findViewById(R.id.text3);
        thirdText = findViewById(R.id.text4);
        iconView = (ImageView) findViewById(R.id.icon_anim);
        Resources resources = getResources();
        greenDrawable = resources.getDrawable(R.mipmap.dc_ic_70mai_device_green_anim_06);
        blueDrawable = resources.getDrawable(R.mipmap.dc_ic_70mai_device_blue_anim_06);
        redDrawable = resources.getDrawable(R.mipmap.dc_ic_70mai_device_red_anim_06);
        firstText.setEnabled(true);
        secondText.setEnabled(false);
        thirdText.setEnabled(false);
        showGreenStep();
    }

    /**
     * Each step sets all three texts itself, so the enabled state never depends on which step ran
     * before.
     */
    private void showGreenStep() {
        iconView.setImageDrawable(greenDrawable);
        firstText.setEnabled(true);
        secondText.setEnabled(false);
        thirdText.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBlueStep();
            }
        }, 4000);
    }

    private void showBlueStep() {
        iconView.setImageDrawable(blueDrawable);
        firstText.setEnabled(false);
        secondText.setEnabled(true);
        thirdText.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRedStep();
            }
        }, 4000);
    }

    private void showRedStep() {
        iconView.setImageDrawable(redDrawable);
        firstText.setEnabled(false);
        secondText.setEnabled(false);
        thirdText.setEnabled(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showGreenStep();
            }
        }, 4000);
    }
}
