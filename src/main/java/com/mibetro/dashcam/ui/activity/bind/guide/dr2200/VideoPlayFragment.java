/*
 * Plays a guide video in a child player fragment and shows the model's title, body text, optional
 * tip and button label beneath it. newInstance stores the VideoPlayModel in the arguments, which
 * survive recreation, while the next-step callbacks are held only in fields. createView reads the
 * model back before initViews builds the player and the text. The next button calls the callback
 * at callbackIndex, so several steps can share one callbacks array with each fragment pointing at
 * its own entry.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

public class VideoPlayFragment extends BaseFragment implements VideoPlayerCallback {
    private static final String TAG = VideoPlayFragment.class.getSimpleName();

    private TextView infoView1;
    private TextView infoView2;
    private TextView infoView3;
    private TextView nextButton;

    private VideoPlayModel playModel;

    NextStepCallback[] callbacks;
    private int callbackIndex;
    private VideoPlayerBase playerFragment;

    /**
     * Example: with a callbacks array of length 3 and callbackIndex 1, tapping next calls
     * callbacks[1].onNext().
     */
    public static VideoPlayFragment newInstance(VideoPlayModel model, NextStepCallback[] callbacks, int callbackIndex) {
        VideoPlayFragment fragment = new VideoPlayFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_param1", model);
        fragment.setArguments(args);
        fragment.setCallbacks(callbacks, callbackIndex);
        return fragment;
    }

    /**
     * Reads playModel without a null check, so createView must have found the model in the
     * arguments first.
     */
    private void initViews(View rootView) {
        playerFragment = VideoPlayerFactory.create();
        playerFragment.setMediaUrl(playModel.getVideoUrl(), null);
        // Registers this fragment, which implements VideoPlayerCallback, with the player before
        // the player is added to the video_player container.
        playerFragment.setVideoPalyerActivity(this);
        getChildFragmentManager().beginTransaction().add(R.id.video_player, playerFragment).commit();

        infoView1 = (TextView) rootView.findViewById(R.id.player_info_tv1);
        infoView2 = (TextView) rootView.findViewById(R.id.player_info_tv2);
        infoView1.setText(playModel.getScrollViewTitle());
        infoView2.setText(playModel.getScrollViewContent());
        // The third text view is looked up and shown only when the model has a tip; otherwise it
        // keeps the layout's state and the field stays null.
        if (!TextUtils.isEmpty(playModel.getTip())) {
            infoView3 = (TextView) rootView.findViewById(R.id.player_info_tv3);
            infoView3.setVisibility(View.VISIBLE);
            infoView3.setText(playModel.getTip());
        }

        nextButton = (TextView) rootView.findViewById(R.id.next);
        // An empty button text keeps the layout's own label.
        if (!TextUtils.isEmpty(playModel.getButtonText())) {
            nextButton.setText(playModel.getButtonText());
        }
        nextButton.setOnClickListener(v -> {
            // callbackIndex must be within callbacks. A rebuilt fragment has no callbacks.
            if (callbacks != null) {
                callbacks[callbackIndex].onNext();
            }
        });
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_guide_http_stream_player, container);

        // Leaves playModel null when the argument is missing.
        if (getArguments() != null && getArguments().getParcelable("key_param1") != null) {
            playModel = getArguments().getParcelable("key_param1");
        }

        initViews(rootView);
        setupUi();

    }

    private void setupUi() {

    }

    private void setupListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called only from newInstance, before the fragment is attached.
     */
    private void setCallbacks(NextStepCallback[] callbacks, int callbackIndex) {
        this.callbacks = callbacks;
        this.callbackIndex = callbackIndex;
    }

    private void finishWithResult(int returnCode) {
        _mActivity.setResult(returnCode);
        _mActivity.finish();
    }

    @Override
    public void setLoading(boolean b) {

    }

    @Override
    public boolean canPlay() {
        return false;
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
    public String getResourceText(String textKey) {
        return null;
    }
}
