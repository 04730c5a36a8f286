/*
 * Shows the camera-light step of the device binding guide and sends the user to the next guide
 * screen. onCreate sets a title that depends on the plugin, wires the next button and calls
 * setupViews. setupViews either starts a repeating frame animation or, for the Mai1500 plugins,
 * starts a timer that swaps the light image every 500 ms. The frame loop runs on handler:
 * scheduleAnimation waits 400 ms, and playAnimation plays the drawable twice by waiting for its
 * summed frame durations before going round again. The timer path keeps its on/off state in
 * lightOn and cancels its task in onDestroy.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DBDeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceGuideCamLightFlashingActivity extends DeviceGuideBaseActivity {
    private ImageView iconView;
    private ImageView iconAnimView;
    /**
     * Records which image the timer task last asked for. The show methods return the new value so
     * the task can store it straight back.
     */
    private boolean lightOn= false;
    private Timer flashTimer = new Timer();
    // Toggles the light image between blue and default on every tick. The task runs on the timer's
    // own thread, so each image change is handed to the UI thread.
    private TimerTask flashTask = new TimerTask() {
        @Override
        public void run() {
            if(lightOn) {
                lightOn = showDefaultLight();
            }else {
                lightOn = showBlueLight();
            }
        }
    };
    private AnimationDrawable animationDrawable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_70mai_device_guide_cam_light_flashing);

        // Only the listed plugins get a title here; any other plugin keeps whatever title the base
        // activity set.
        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin()) || "Mai1300HisDashCam".equals(getPlugin()) || "Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            setTitle(R.string.dc_70mai_device_guide_light_title);
        } else if ("MAIHisiDashCam2".equals(getPlugin())) {
            setTitle(R.string.dc_70mai_device_guide_cam_light_title);
        }
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAIDashCam always goes to the voice step. Other plugins are routed by the device
                // info in this order: a speech-sensitivity value, then a park-monitor value, then
                // the cigarette-lighter step.
                if ("MAIDashCam".equals(getPlugin())) {
                    startActivity(createIntent(DeviceGuideVoiceActivity.class));
                }else {
                    DBDeviceInfo deviceInfo = getDeviceInfo();
                    if (deviceInfo != null) {
                        if (!TextUtils.isEmpty(deviceInfo.getApkGetSpeechSens())) {
                            startActivity(createIntent(DeviceGuideVoiceActivity.class));
                        } else if (!TextUtils.isEmpty(deviceInfo.getApkParkMonitor())) {
                            startActivity(createIntent(DeviceGuideParkingMonitoringActivity.class));
                        } else {
                            Intent intent = createIntent(DeviceGuideCigaretteLighterActivity.class);
                            // The value 1 is what the cigarette-lighter screen's completeGuide
                            // checks to know it was reached from this screen.
                            intent.putExtra(DeviceGuideCigaretteLighterActivity.EXTRA_IS_FORM_FLASH_GUIDE, 1);
                            startActivity(intent);
                        }
                    }else {
                        // A missing device info is treated the same as one that has neither
                        // capability.
                        Intent intent = createIntent(DeviceGuideCigaretteLighterActivity.class);
                        intent.putExtra(DeviceGuideCigaretteLighterActivity.EXTRA_IS_FORM_FLASH_GUIDE, 1);
                        startActivity(intent);
                    }
                }
            }
        });
        setupViews();
    }

    private void setupViews() {
        iconView = findViewById(R.id.icon);
        iconAnimView = findViewById(R.id.icon_anim);
        // Both views are laid out from iconView's position, so the animation overlay sits on the
        // container image.
        setGuideViewLayout((RelativeLayout.LayoutParams)iconView.getLayoutParams(),iconView);
        setGuideViewLayout((RelativeLayout.LayoutParams)iconAnimView.getLayoutParams(),iconView);

        // For a plugin in neither branch animationDrawable stays null, so playAnimation returns at
        // once and no loop runs.
        if ("MAIDashCam".equals(getPlugin()) || "MAIDashCam1s".equals(getPlugin()) || "Mai1300HisDashCam".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            iconAnimView.setImageResource(R.mipmap.dc_ic_70mai_device_blue_anim_01);
            animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.dc_device_blue_anim);
        } else if ("MAIHisiDashCam2".equals(getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_container);
            iconAnimView.setImageResource(R.mipmap.dc_ic_hisi2_device_blue_anim_06);
            animationDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.dc_device_hisi2_blue_anim);
        }
        // The Mai1500 plugins use timer-driven flashing instead of the frame animation.
        if ("Mai1500HisiDashCam".equals(getPlugin()) || "Mai1500HisiDashCamIntl".equals(getPlugin())) {
            completeGuide();
        } else {
            scheduleAnimation();
        }
    }

    private void scheduleAnimation() {
        // Each round starts 400 ms after the previous pair of plays ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAnimation(0);
            }
        },400);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flashTask.cancel();
    }

    private boolean showBlueLight() {
        // Called from the timer thread. Returning true makes the task's next tick switch back to
        // the default image.
        runOnUiThread(() -> iconAnimView.setImageResource(R.mipmap.dc_ic_70mai_device1500_wifi_blue));
        return true;
    }

    private boolean showDefaultLight() {
        runOnUiThread(() -> iconAnimView.setImageResource(R.mipmap.dc_ic_70mai_device1500_wifi_default));
        return false;
    }
    // Plays the animation twice, then schedules the next round
    private void playAnimation(final int step) {
        // Returning here posts nothing further, so the loop never starts.
        if (animationDrawable == null) {
            return;
        }
        // Stopping first makes start() replay from the first frame instead of being ignored while
        // the animation is still running.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iconAnimView.setImageDrawable(animationDrawable);
        animationDrawable.start();

        // For example, 6 frames of 100 ms each sum to 600 ms, so the callback fires just after one
        // full pass. Step 0 replays once as step 1, and step 1 waits another 400 ms through
        // scheduleAnimation.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (step == 0) {
                    playAnimation(1);
                } else {
                    scheduleAnimation();
                }
            }
        },duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void completeGuide() {
        // Runs the first tick at once and then every 500 ms. A TimerTask can be scheduled only
        // once, so a second call would throw IllegalStateException.
        flashTimer.schedule(flashTask, 0, 500);
    }
}
