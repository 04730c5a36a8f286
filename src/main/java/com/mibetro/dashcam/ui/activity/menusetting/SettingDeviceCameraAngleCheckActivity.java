/*
 * Walks the user through a three-step camera angle check while the device's live RTSP stream plays
 * in a preview container with masks and a guide line. The current step comes from the saved bundle
 * or the launching intent. CalibrationPageFactory turns it into a page, and bindStep applies that
 * page's texts and mask layout. The Next button and back handling move step up or down. Player
 * callbacks and handler messages go to a single DefaultStepHandler, which starts the stream on
 * resume and shows a retry panel when the player reports ready or failed; Next on step 3 finishes
 * with result 20, and back on step 3 finishes with 10.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.view.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

public class SettingDeviceCameraAngleCheckActivity extends BaseDeviceActivity implements VideoPlayerCallback {

    public static final String STEP_KEY = "step";
    private static final String TAG = SettingDeviceCameraAngleCheckActivity.class.getSimpleName();
    /**
     * Receives the player and handler events the activity forwards. Only one instance, the
     * DefaultStepHandler made in onCreate, is used.
     */
    interface StepHandler {
        void onNextEnabled();

        void onNextDisabled();

        void startPreview();

        void handleMessage(Message msg);
    }

    private StepHandler stepHandler;

    private class DefaultStepHandler implements StepHandler, View.OnClickListener {

        @Override
        public void onNextEnabled(){
            // Both the ready and the disabled paths go to setNextListener. That disables Next and
            // shows the retry panel with this handler as its click listener, so a retry tap runs
            // startPreview again.
            setNextListener(this);
        }

        @Override
        public void onNextDisabled(){
            setNextListener(this);
        }

        @Override
        public void startPreview() {
            // The URL is built from the current device host on port 554, the standard RTSP port,
            // with the path livestream/12.
            String testURL = "rtsp://" + ApiRequests.getDeviceHost() + ":554/livestream/12";
            previewContainer.hideStatusPanel();
            if (player != null) {
                player.setMediaUrl(testURL);
                player.load();
                player.showController(false);
            }
            // Next is enabled as soon as loading starts, before the player reports ready or
            // failed.
            nextButton.setEnabled(true);
        }

        @Override
        public void onClick(View v) {
            startPreview();
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Ranges over 1 to 3 during the flow. onCreate overwrites it from the saved bundle or the
     * intent, and both default to -1 when the key is missing.
     */
    int step = 1;

    private TextView infoText, infoText2, nextButton;
    private VideoPreviewContainer previewContainer;
    private View checkLine;
    private StreamPlayerBase player;

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    private void initViews() {
        infoText = findViewById(R.id.camera_angle_check_info_tv);
        infoText2 = findViewById(R.id.camera_angle_check_info_tv2);
        nextButton = findViewById(R.id.next);
        previewContainer = findViewById(R.id.video_preview_container);
        previewContainer.showPreview(this, player);
        checkLine = findViewById(R.id.check_line);
        final RelativeLayout cameraPreview = findViewById(R.id.camera_preview);
        cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = cameraPreview.getMeasuredWidth();
                int height = cameraPreview.getMeasuredHeight();
                Log.i(TAG, width + " " + height);
                RelativeLayout.LayoutParams checkLineLP = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                // The guide line sits above the bottom by a fixed fraction of the measured preview
                // height; for example, a height of 486 gives a margin of 86 px. The listener stays
                // registered, so the margin is recomputed on every layout pass.
                checkLineLP.bottomMargin = (int) (height * 0.17695473f);
                checkLine.setLayoutParams(checkLineLP);
            }
        });

        nextButton.setOnClickListener(v -> {
            // Next moves 1 to 2 to 3 and rebinds the page. On step 3 it finishes with 20 instead.
            if (step < 3) {
                step++;
                bindStep(CalibrationPageFactory.create(step, this));
            } else {
                finishWithResult(20);
            }
        });

        bindStep(CalibrationPageFactory.create(step, this));
    }

    public void resetPreview(){
        nextButton.setEnabled(false);
        previewContainer.showLoading();
    }

    @Override
    public void onBackPressedSupport() {
        // Back from step 1 leaves the usual way, with no result set here. Back from step 3
        // finishes with 10, and back from step 2 returns to step 1.
        if(step == 1){
            super.onBackPressedSupport();
        }else if (step == 3) {
            finishWithResult(10);
        } else {
            step--;
            bindStep(CalibrationPageFactory.create(step, this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_camera_angle_check);
        this.setTitle(R.string.dc_70mai_setting_device_guide_camera_angle_check_title);//修改标题
        stepHandler = new DefaultStepHandler();
        // The player must exist before initViews, because showPreview attaches it to the preview
        // container.
        player = DashCamUtils.getViewerConfig(SettingDeviceCameraAngleCheckActivity.this, getPlatformName());
        player.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView mediaController = new CustomRtspMediaControllerWithEmptyView(this);
        player.setMediaController(mediaController);
        if(savedInstanceState != null){
            step = savedInstanceState.getInt(STEP_KEY, -1);
        }else{
            step = getIntent().getIntExtra(STEP_KEY, -1);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startPreview is queued on the handler rather than run inline, so it runs after onResume
        // returns, and again on each resume.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stepHandler.startPreview();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP_KEY, step);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player gets the same onBackPressed call as in the ready and error callbacks each
        // time the activity stops.
        if(player != null){
            player.onBackPressed();
        }
    }

    public static void start(Activity activity, String deviceId, int step, int requestCode) {
        Intent starter = new Intent(activity, SettingDeviceCameraAngleCheckActivity.class);
        starter.putExtra(STEP_KEY, step);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onPlayerReady() {
        // Ready and error take the same route: the player gets onBackPressed, then the step
        // handler disables Next and shows the retry panel.
        if (player != null) {
            player.onBackPressed();
        }
        stepHandler.onNextEnabled();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onPlayerError() {
        if (player != null) {
            player.onBackPressed();
        }
        stepHandler.onNextDisabled();
    }

    @Override
    public void onPaused() {

    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public String getResourceText(String key) {
        return null;
    }

    /**
     * The final step shows all masks. Other steps show side masks when the page has a preview,
     * otherwise top and bottom masks.
     */
    private void bindStep(CalibrationPage page) {
        infoText.setText(page.getTitle());
        infoText2.setText(page.getDescription());
        nextButton.setText(getString(page.getButtonText()));
        if (page.isFinalStep()) {
            previewContainer.showAllMasks();
        } else {
            if (page.isPreviewShown()) {
                previewContainer.showSideMasks();
            } else {
                previewContainer.showTopBottomMasks();
            }
        }
    }

    /**
     * Next stays disabled until the retry listener runs startPreview, which enables it again.
     */
    public void setNextListener(View.OnClickListener listener) {
        nextButton.setEnabled(false);
        previewContainer.showRetry(listener);
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // The base activity handles the message first, then the step handler, whose default
        // implementation ignores it.
        stepHandler.handleMessage(msg);
    }

}
