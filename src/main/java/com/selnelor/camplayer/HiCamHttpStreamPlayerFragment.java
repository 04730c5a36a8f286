/*
 * Plays one camera video stream inside a HiCamPlayerView, together with a media controller, a GPS
 * info view and a spinning loading indicator. Callers configure the fragment before its view is
 * created: setMediaUrl and setVideoPalyerActivity, plus optionally setMediaController and
 * setOnPreparedListener. createView wires every player listener and then immediately calls play
 * with the stored URL. Player events are routed to the controller and to the host through
 * VideoPlayerCallback, while a Handler shows and hides the loading indicator after short delays.
 * Lifecycle callbacks pause the player and toggle keep-screen-on.
 */
package com.selnelor.camplayer;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.viewer.GPSInfoView;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import io.reactivex.functions.Action;

public class HiCamHttpStreamPlayerFragment extends VideoPlayerBase {
    private static final String TAG = HiCamHttpStreamPlayerFragment.class.getSimpleName();
    /**
     * Handler message codes: the show message is posted 100 ms after play and the removal 300 ms
     * after prepare, and showing cancels any pending removal.
     */
    private static final int MSG_SHOW_LOADING = 0;
    private static final int MSG_REMOVE_LOADING_AFTER_PREPARE = 1;
    private HiCamPlayerView mHiCamPlayerView;
    private VideoPlayerCallback mPlayerActivity;
    /**
     * Optional callback run once the player reports prepared; any exception it throws is printed
     * and swallowed.
     */
    private Action mPreparedlistener;
    private ImageView mLoading;
    /**
     * Set by setMediaUrl and handed to play when the view is created.
     */
    private String mMediaUrl;
    private String mThumbUrl;
    private boolean mPortrait = true;
    /**
     * Remembered so a controller that is injected or inflated later still receives the touch
     * setting.
     */
    private boolean mEnableSpeed = false;
    private GPSInfoView mGPSInfoView;
    private IMediaController mMediaController;

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment, and its messages run on that thread.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showLoadIngAnimation();
                    break;
                case MSG_REMOVE_LOADING_AFTER_PREPARE:
                    removeLoadIng();
                    break;
            }
        }
    };

    /**
     * Does nothing once the fragment is destroyed, so late player callbacks do not reach the host;
     * onBackPressed first leaves landscape, and its result is ignored.
     */
    private void encounteredError() {
        if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            onBackPressed();
            mPlayerActivity.onPlayerReady();
        }
    }

    /**
     * Same destroyed-state guard as encounteredError, reached only when the host reports nothing
     * more to play.
     */
    private void endReached() {
        if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        onBackPressed();
        mPlayerActivity.onPlayerError();
    }

    public static HiCamHttpStreamPlayerFragment newInstance() {
        return new HiCamHttpStreamPlayerFragment();
    }

    /**
     * Only records the flag, forwards it to the host and the controller, and shows the controller;
     * the activity's requested orientation is not changed here.
     */
    private void setOrientation(boolean isPortrait) {
        mPortrait = isPortrait;
        mPlayerActivity.setLoading(mPortrait);
        mMediaController.setFullScreen(mPortrait);
        mMediaController.show();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search everything attached to it.
        View root = inflater.inflate(R.layout.hicam_video_player, container, true);
        mLoading = root.findViewById(R.id.loading);
        mHiCamPlayerView = root.findViewById(R.id.player_surface);
        mGPSInfoView = root.findViewById(R.id.gps_container);
        // A controller injected through setMediaController before this point takes priority, and
        // the layout's own controller view is then dropped from root.
        if (mMediaController == null) {
            mMediaController = (MediaController) root.findViewById(R.id.controller);
        } else {
            ((ViewGroup) root).removeView(root.findViewById(R.id.controller));
        }
        mMediaController.setTouchEnabled(mEnableSpeed);
        mMediaController.setActivityListener(new MediaController.ActivityListener() {

            @Override
            public void OnBack() {
                setOrientation(true);
            }

            @Override
            public void OnFullScreen() {
                setOrientation(false);
            }

            @Override
            public void OnNext() {
                mPlayerActivity.canPlay();
            }

            @Override
            public void removeLoading() {
                removeLoadIng();
            }
        });
        // Stays hidden until onPrepared makes it visible.
        mMediaController.setVisibility(View.GONE);
        mHiCamPlayerView.setMediaController(mMediaController);
        mHiCamPlayerView.requestFocus();
        // On completion the host is asked whether there is more to play; only when canPlay returns
        // false is the stream treated as ended.
        mHiCamPlayerView.setOnCompletionListener(new HiCamPlayerView.OnCompletionListener() {

            @Override
            public void onCompletion(HiCamPlayer player) {
                if (!mPlayerActivity.canPlay()) {
                    endReached();
                }
            }
        });

        // set error listener
        mHiCamPlayerView.setOnErrorListener(new HiCamPlayerView.OnErrorListener() {

            @Override
            public void onError(HiCamPlayer mp) {
                // stop loading animation
                removeLoadIng();
                // The player is torn down before the controller refreshes its play state and the
                // host is notified through encounteredError.
                mHiCamPlayerView.release(true);
                mMediaController.onPlayStateChanged();
                encounteredError();
            }
        });

        mHiCamPlayerView.setOnPreparedListener(new HiCamPlayerView.OnPreparedListener() {
            @Override
            public void onPrepared(HiCamPlayer player) {
                mMediaController.setVisibility(View.VISIBLE);
                if (mPreparedlistener != null) {
                    try {
                        mPreparedlistener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Removal is delayed 300 ms; a seek-buffering start inside that window calls
                // showLoadIngAnimation, which cancels this pending message.
                mMainHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOADING_AFTER_PREPARE, 300);
            }
        });

        mHiCamPlayerView.setOnSeekBufferingStateListener(new HiCamPlayerView.OnSeekBufferingStateListener() {
            @Override
            public void onSeekBufferingStart(HiCamPlayer player) {
                showLoadIngAnimation();
            }

            @Override
            public void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent) {
                // do nothing
            }

            @Override
            public void onSeekBufferingEnd(HiCamPlayer player) {
                removeLoadIng();
            }
        });

        // Hardware volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Uses the URL stored by setMediaUrl, so that call must come before the view is created.
        play(mMediaUrl, mThumbUrl);
    }

    @Override
    public void enableSpeedAction(boolean enabled) {
        mEnableSpeed = enabled;
        if (mMediaController != null) {
            mMediaController.setTouchEnabled(mEnableSpeed);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 until the player view exists.
        if (mHiCamPlayerView != null) {
            return mHiCamPlayerView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // 如果是横屏则先恢复成竖屏 return true表示消费掉back事件
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the screen turn off while paused; onResume turns keep-on back on.
        if (mHiCamPlayerView != null) {
            mHiCamPlayerView.setKeepScreenOn(false);
            mHiCamPlayerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHiCamPlayerView != null) {
            mHiCamPlayerView.setKeepScreenOn(true);
            // When the player is not running on return, the controller's play/pause state is
            // refreshed and the controller is shown.
            if (!mHiCamPlayerView.isPlaying()) {
                if (mMediaController != null) {
                    mMediaController.updatePlayPause();
                    mMediaController.show();
                }
            }
        }
    }

    @Override
    public void pauseVideo() {
        if (mHiCamPlayerView != null) {
            mHiCamPlayerView.pause();
        }
        // The spinner is cleared even when no player view exists, so a pause never leaves it
        // spinning.
        removeLoadIng();
        if (mMediaController != null) {
            mMediaController.updatePlayPause();
            mMediaController.show();
        }
    }

    @Override
    public void play(String mediaPath, String thumbPath) {
        mThumbUrl = thumbPath;
        // Needs createView to have run, because the player and GPS views are used without null
        // checks; the spinner is scheduled 100 ms later.
        mHiCamPlayerView.setVideoPath(mediaPath);
        mMainHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 100);
        mGPSInfoView.setDataSource(mediaPath, this);
    }

    public void removeLoadIng() {
        if (mLoading == null) {
            return;
        }
        // The spinner is hidden and its animation cleared only while it is visible; a missing or
        // already hidden spinner is left as is.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
    }

    @Override
    public void resumeVideo() {
        if (mHiCamPlayerView != null) {
            mHiCamPlayerView.start();
        }
        if (mMediaController != null) {
            mMediaController.updatePlayPause();
            mMediaController.show();
        }
    }

    @Override
    public void seekto(int msec) {
        if (mHiCamPlayerView != null) {
            mHiCamPlayerView.seekTo(msec);
        }
    }

    @Override
    public void setMediaController(IMediaController controller) {
        // Takes effect only when called before createView, where it replaces the layout's
        // controller.
        mMediaController = controller;
    }

    @Override
    public void setMediaUrl(String url, String thumbUrl) {
        mMediaUrl = url;
        mThumbUrl = thumbUrl;
    }

    @Override
    public void setOnPreparedListener(Action listener) {
        mPreparedlistener = listener;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback target) {
        mPlayerActivity = target;
    }

    @Override
    public void enableMediacodechevc(boolean isEnable) {

    }

    public void showLoadIngAnimation() {
        // A paused player never shows the spinner; any visible spinner is removed instead.
        if (mHiCamPlayerView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }
        // Cancels a pending delayed removal so it cannot hide this newer loading state.
        mMainHandler.removeMessages(MSG_REMOVE_LOADING_AFTER_PREPARE);
        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }
        // An attached animation means the spinner is already rotating, so it is not restarted.
        if (mLoading.getAnimation() != null) {
            return;
        }
        // Rotates about its own centre, one full turn per 1000 ms, repeating without end (a repeat
        // count of -1 equals Animation.INFINITE).
        RotateAnimation ra = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(-1);
        mLoading.setAnimation(ra);
        ra.start();
    }

}
