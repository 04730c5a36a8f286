/*
 * Cycles through four voice-command tips, highlighting one at a time and playing the matching
 * animated image, and opens the completion screen when Next is tapped. onCreate binds the views
 * and starts the cycle; cycleTask reposts itself on the activity's handler every 3000 ms until
 * onDestroy removes it. titleViews and guideImages are indexed together by currentIndex, so both
 * must keep the same length.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideBaseActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideComplete;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.bumptech.glide.Glide;

public class Device2200GuideVoiceActivity extends DeviceGuideBaseActivity {
    private Activity activity = this;
    private TextView tipView1;
    private TextView tipView2;
    private TextView tipView3;
    private TextView tipView4;
    private TextView[] titleViews;

    private ImageView gifView;

    private int[] guideImages = new int[]{
            R.mipmap.dc_gif_guide_voice_hello,
            R.mipmap.dc_gif_guide_voice_en,
            R.mipmap.dc_gif_guide_voice_open,
            R.mipmap.dc_gif_guide_voice_ok
    };

    /**
     * Index of the highlighted tip; the cycle sets it to -1 after the last tip so the next
     * increment wraps to 0.
     */
    int currentIndex = 0;
    int imageCount = guideImages.length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_2200_guide_voice);
        setTitle(R.string.dc_70mai_device_guide_voice_title);

        findViewById(R.id.next).setOnClickListener(v -> {
            // Returns early when ClickThrottle reports a rapid repeat tap, so one burst of taps
            // starts the completion screen once.
            if (ClickThrottle.isFastClick()) return;
            startActivity(createIntent(DeviceGuideComplete.class));
        });

        bindViews();
    }

    private void bindViews() {
        tipView1 = (TextView) findViewById(R.id.guide_voice_2200_tv1);
        tipView2 = (TextView) findViewById(R.id.guide_voice_2200_tv2);
        tipView3 = (TextView) findViewById(R.id.guide_voice_2200_tv3);
        tipView4 = (TextView) findViewById(R.id.guide_voice_2200_tv4);
        gifView = (ImageView) findViewById(R.id.guide_voice_2200_gif_iv);

        completeGuide();
    }

    private void completeGuide() {
        // Built after bindViews has found the views and before the first run of cycleTask, which
        // indexes it.
        titleViews = new TextView[]{tipView1, tipView2, tipView3, tipView4};
        titleViews[currentIndex].setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
        Glide.with(this).load(guideImages[currentIndex]).into(gifView);
        scheduleCycle();
    }

    private void scheduleCycle() {
        handler.postDelayed(cycleTask, 3000);
    }

    // 每 3 秒高亮下一条提示并切换对应的动图
    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // -1 means the previous tip was the last one. Trace with four tips: successive runs
            // highlight 1, 2, 3; after 3 the index becomes -1, so the next run clears tip 3 and
            // highlights 0.
            titleViews[currentIndex == -1 ? imageCount - 1 : currentIndex].setTextColor(getResources().getColor(R.color.dc_text_color_666));
            titleViews[++currentIndex].setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
            // Skips the image load once the activity is destroyed, since Glide rejects loads for a
            // destroyed activity.
            if (activity != null && !activity.isDestroyed()) {
                Glide.with((Activity) activity).load(guideImages[currentIndex]).into(gifView);
            }
            if (currentIndex == imageCount - 1) {
                currentIndex = -1;
            }
            handler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting loop; without it the runnable would keep updating views after
        // destruction.
        handler.removeCallbacks(cycleTask);
    }
}
