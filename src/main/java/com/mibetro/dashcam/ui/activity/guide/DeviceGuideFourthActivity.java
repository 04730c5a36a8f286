/*
 * Shows the fourth guide step. A frame animation of the device light plays in a fixed rhythm, and
 * the next button opens the fifth step with state forwarded by createIntent. initViews loads the
 * animation and starts the cycle. scheduleAnimation waits 400 ms and calls playFrames(0), which
 * plays one pass; playFrames(1) then plays a second pass, after which the 400 ms wait starts
 * again. All timing runs on the inherited handler.
 */
package com.mibetro.dashcam.ui.activity.guide;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibetro.dashcam.R;

public class DeviceGuideFourthActivity extends GuideBaseActivity {
    private ImageView iconView;
    private AnimationDrawable frameAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_step_four);
        setTitle(R.string.dc_70mai_device_guide_step_three_title);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(createIntent(DeviceGuideFifthActivity.class));
            }
        });
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon_anim);
        Resources resources = getResources();
        frameAnimation = (AnimationDrawable) resources.getDrawable(R.drawable.dc_device_blue_anim);
        scheduleAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void scheduleAnimation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playFrames(0);
            }
        }, 400);
    }

    /**
     * index 0 marks the first of two back-to-back passes, and any other value ends the pair and
     * returns to the 400 ms pause. Stopping a running animation first matters because start() does
     * nothing on an AnimationDrawable that is already running, so without it the pass would not
     * restart from frame one.
     */
    private void playFrames(final int index) {
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        iconView.setImageDrawable(frameAnimation);
        frameAnimation.start();
        // The wait equals one pass, the sum of every frame's duration; for example, 8 frames of
        // 125 ms give 1000 ms.
        int duration = 0;
        for (int i = 0; i < frameAnimation.getNumberOfFrames(); i++) {
            duration += frameAnimation.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index == 0) {
                    playFrames(1);
                } else {
                    scheduleAnimation();
                }
            }
        }, duration);
    }

}
