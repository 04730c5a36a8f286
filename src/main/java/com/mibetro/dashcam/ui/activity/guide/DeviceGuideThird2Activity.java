/*
 * Second screen of the third guide step, reusing that step's title: it shows a green
 * breathing-light frame animation, and next opens the fourth step. The animation cycle runs on the
 * inherited handler. scheduleAnimation waits 400 ms and calls playFrames(0). playFrames plays one
 * full pass, and when its summed duration has elapsed, index 0 triggers a second pass while any
 * other index returns to the 400 ms wait.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;

public class DeviceGuideThird2Activity extends GuideBaseActivity {

    private View textView;
    private ImageView iconView;
    private AnimationDrawable frameAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_three_2);
        setTitle(R.string.dc_70mai_device_guide_step_three_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(DeviceGuideFourthActivity.class));
            }
        });
        initViews();
    }

    private void initViews(){
        textView = findViewById(R.id.text2);
        iconView = (ImageView) findViewById(R.id.icon_anim);
        Resources resources = getResources();
        frameAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.dc_device_breathe_light_green_anim);
        scheduleAnimation();
    }

    private void scheduleAnimation(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playFrames(0);
            }
        }, 400);
    }

    /**
     * Stopping first is needed because start() is ignored on an AnimationDrawable that is already
     * running. Without it, the second pass would not restart from frame one.
     */
    private void playFrames(final int index){
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        iconView.setImageDrawable(frameAnimation);
        frameAnimation.start();
        // The delay is the sum of the frame durations; for example, frames of 100, 100 and 200 ms
        // give 400 ms before the next pass or pause.
        int duration = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            duration += frameAnimation.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(index == 0){
                    playFrames(1);
                    return;
                }
                scheduleAnimation();
            }
        }, duration);
    }
}
