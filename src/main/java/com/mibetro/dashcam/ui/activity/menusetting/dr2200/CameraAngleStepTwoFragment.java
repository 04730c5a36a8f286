/*
 * Second step of the angle check: it plays the device's live stream in a preview with side masks,
 * draws a reference line over it, and shows the title and text from the VideoPlayModel passed in
 * the arguments. onAttach captures the host activity. createView builds the player from the
 * activity's platform name and then sets up the views. Each onResume posts loadVideo, so the
 * stream starts once the views are in place. The Next button ends the host activity with result
 * code 20 and the back key ends it with 10, while a second button opens PositionAdjustFragment on
 * top.
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PositionAdjustFragment;
import com.mibetro.dashcam.ui.view.CustomRtspMediaControllerWithEmptyView;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

public class CameraAngleStepTwoFragment extends BaseFragment implements VideoPlayerCallback {

    private static final String TAG = CameraAngleStepTwoFragment.class.getSimpleName();
    private static final String KEY_PARAM1 = "key_param1";

    /**
     * Built in createView from the host's platform name; loadVideo skips playback when it is null.
     */
    private StreamPlayerBase player;
    private BaseDeviceActivity activity;
    /**
     * Supplies the stream URL and the two texts; it is read from the arguments in createView and
     * setupViews needs it.
     */
    private VideoPlayModel playModel;

    private TextView titleView;
    private TextView contentView;
    private VideoPreviewContainer previewContainer;
    private View nextButton;
    private View platformPositionButton;
    private View checkLine;

    private void setupViews(View view) {
        previewContainer = view.findViewById(R.id.video_preview_container);
        // The player must exist before this call, which createView ensures by building it first.
        previewContainer.showPreview(getChildFragmentManager(),player);
        checkLine = view.findViewById(R.id.check_line);
        RelativeLayout cameraPreviewLayout = view.findViewById(R.id.camera_preview);
        titleView = view.findViewById(R.id.camera_angle_check_info_tv);
        contentView = view.findViewById(R.id.camera_angle_check_info_tv2);

        titleView.setText(playModel.getScrollViewTitle());
        contentView.setText(playModel.getScrollViewContent());

        previewContainer.showSideMasks();

        cameraPreviewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                previewContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = cameraPreviewLayout.getMeasuredWidth();
                int height = cameraPreviewLayout.getMeasuredHeight();
                Log.i(TAG, width + " " + height);

                // Keep the check line at a fixed fraction of the preview height
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkLine.getLayoutParams();
                // Example: a preview 540 px high gives 540 × 0.074074075 ≈ 40.00, which becomes a
                // 40 px bottom margin; the int cast truncates, so a 100 px preview gives 7.
                layoutParams.bottomMargin = (int) (height * 0.074074075f);

                checkLine.setLayoutParams(layoutParams);
            }
        });

        nextButton = view.findViewById(R.id.next);
        // Result code 20 goes back to whatever started CameraAngleCheckActivity, and then the
        // whole check closes.
        nextButton.setOnClickListener(v -> finishWithResult(20));

        platformPositionButton = view.findViewById(R.id.change_cloundplatform_position_tv);
        platformPositionButton.setOnClickListener(v -> openAdjustPosition());
    }


    private void openAdjustPosition() {
        // Opens the adjust screen on this fragment's stack and hands it this::goBack as its
        // callback.
        start(PositionAdjustFragment.create(new AdjustPositionModel(0, activity.getPlatformName(), getString(R.string.dc_adjust_position_desc), getString(R.string.dc_save)),
                this::goBack));
    }

    private void setupPlayer() {
    }

    private void finishWithResult(int result) {
        // The result is set on the host before finish so that it reaches the starter.
        _mActivity.setResult(result);
        _mActivity.finish();
    }


    @Override
    public void setLoading(boolean isLoading) {

    }

    private void loadVideo() {
        // Hides the status panel, then loads the stream URL with the controller hidden; the
        // buttons are enabled afterwards even when player is null.
        previewContainer.hideStatusPanel();
        if (player != null) {
            player.setMediaUrl(playModel.getVideoUrl());
            player.load();
            player.showController(false);
        }
        nextButton.setEnabled(true);
        platformPositionButton.setEnabled(true);
    }


    @Override
    public String getResourceText(String id) {
        return null;
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerError() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public boolean canPlay() {
        return false;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dc_fragment_dr2200_camera_angle_check_step_two, container);
        if (getArguments() != null && getArguments().getParcelable(KEY_PARAM1) != null) {
            playModel = getArguments().getParcelable(KEY_PARAM1);
        }
        // activity is set in onAttach, which runs before the view is created, so it is available
        // here.
        player = DashCamUtils.getViewerConfig(activity, activity.getPlatformName());
        // Registers this fragment as the player's callback.
        player.setVideoPalyerActivity(this);
        CustomRtspMediaControllerWithEmptyView mediaController = new CustomRtspMediaControllerWithEmptyView(_mActivity);
        player.setMediaController(mediaController);
        // setupViews runs after the player exists because it hands the player to the preview
        // container.
        setupViews(layout);
        setupPlayer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BaseDeviceActivity) context;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back ends the whole activity with code 10 instead of returning to an earlier fragment;
        // returning true consumes the event.
        finishWithResult(10);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted instead of called directly, so loading runs after the current resume pass; it
        // runs again on every resume, setting the URL and loading the stream each time.
        mSafeHandler.post(() -> loadVideo());
    }

    public static CameraAngleStepTwoFragment newInstance(VideoPlayModel videoPlayModel) {
        CameraAngleStepTwoFragment fragment = new CameraAngleStepTwoFragment();
        Bundle args = new Bundle();
        // The model is stored as a Parcelable, so it comes back with the arguments when the
        // fragment is recreated.
        args.putParcelable(KEY_PARAM1, videoPlayModel);
        fragment.setArguments(args);
        return fragment;
    }
}
