/*
 * Plays an RTSP live stream in a fragment through ijkplayer's video view, with a loading spinner,
 * a black placeholder preview and automatic retries. Options such as TCP transport, low codec
 * delay, native log level and a custom controller are stored first and applied only when
 * createView builds the view, so they must be set before it. load or reLoad posts a delayed start
 * on the main-thread handler, play opens the stream and arms a 5 s timeout, and onPrepared cancels
 * that timeout. A timeout, an error or a completion stops playback and goes through
 * videoPlayRetry, which allows three more attempts before it hands control back to the hosting
 * callback.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Depends on ijkplayer.
 */

public class IjkRtspStreamPlayerFragment extends StreamPlayerBase {
    public static final String TAG = IjkRtspStreamPlayerFragment.class.getSimpleName();

    private IjkVideoView mVideoView;
    /**
     * Width divided by height of the video frame, for example 16/9 ≈ 1.78; setDefaultRatio and a
     * rotation-change event overwrite it.
     */
    private double mFrameAspectRatio = 16d / 9;
    private boolean mDisableLoading;
    private ImageView mLoading, mDefaultPreview;
    private View mRootView;
    private String mMediaUrl;
    /**
     * A negative value means no native log level was requested, so createView leaves the player's
     * default in place.
     */
    private int mNativeLogLevel = -1;
    private IMediaController mMediaController;
    private boolean mOverTcp;

    private static final int MSG_PLAY_TIMEOUT = 1;
    public static final int PLAY_TIMEOUT = 5000;
    /**
     * Counts retries since the last successful prepare or fresh load; videoPlayRetry caps it at 3
     * and resets it to 0.
     */
    private int mPlayRetryCount;
    private Handler mMainHandler;


    private VideoPlayerCallback mPlayerActivity;

    /**
     * 低延迟
     */
    private boolean mCodecLowDelay;

    /**
     * True between openVideo being called and playback being stopped or completing; stop only
     * tears the player down while it is set, and reLoad refuses to start while it is set.
     */
    private boolean mPlaying;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;

    public static IjkRtspStreamPlayerFragment newInstance() {
        IjkRtspStreamPlayerFragment f = new IjkRtspStreamPlayerFragment();
        return f;
    }

    /**
     * Bound to the main looper in onCreate, so the timeout and every posted start run on the UI
     * thread where the views may be touched.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_TIMEOUT:

                    // The stream did not prepare within PLAY_TIMEOUT, so the half-open player is
                    // released before another attempt.
                    stop();

                    videoPlayRetry();

                    break;

            }
        }
    }

    /**
     * 延迟一点时间再播放
     * */
    private void playLiveStream() {
        // Combined with the 100 ms post in load or reLoad, the stream is opened about 200 ms after
        // the request.
        play(100);
    }

    private void setOrientation(boolean portrait) {
        mMediaController.setFullScreen(!portrait);
        mPlayerActivity.setLoading(!portrait);
        initSurfaceSize();
    }

    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The native libraries must be loaded before any ijkplayer object or native call below
        // uses them.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mRootView = inflater.inflate(R.layout.midrive_ijk_preview_player, container, true);
        mLoading = (ImageView) mRootView.findViewById(R.id.loading);
        mDefaultPreview = (ImageView) mRootView.findViewById(R.id.default_preview);
        mDefaultPreview.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

        mVideoView = (IjkVideoView) mRootView.findViewById(R.id.player_surface);

        // This is the only place these stored options are read, so calling setNativeLogLevel,
        // setOverTcp or codecLowDelay after createView has no effect on this view.
        if (mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }

        mVideoView.setRtsp();
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }

        // An empty URL leaves the path unset; setMediaUrl can supply it later because it forwards
        // to the view once it exists.
        if (!TextUtils.isEmpty(mMediaUrl)) {
            mVideoView.setVideoPath(mMediaUrl);
        }

        // With no controller injected, the one from the layout is used; otherwise the injected
        // controller is detached from any earlier parent and put in the layout controller's place,
        // sized to the video surface.
        if (mMediaController == null) {
            mMediaController = (IMediaController) mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null) {
                ((ViewGroup) mMediaController.getParent()).removeView(mMediaController);
            }

            RelativeLayout.LayoutParams mediaCtlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mediaCtlLp.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            mediaCtlLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            mediaCtlLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(mediaCtlLp);

            View oldControl = mRootView.findViewById(R.id.controller);
            ViewGroup oControlParent = (ViewGroup) oldControl.getParent();
            oControlParent.removeView(oldControl);
            oControlParent.addView(mMediaController);
        }

        mMediaController.setActivityListener(new MediaController.ActivityListener() {
            @Override
            public void OnNext() {

            }

            @Override
            public void OnBack() {
                setOrientation(false);
            }

            @Override
            public void OnFullScreen() {
                setOrientation(true);
            }

            @Override
            public void removeLoading() {

            }
        });

        // The controller starts hidden; showController toggles it explicitly.
        mMediaController.setVisibility(View.GONE);
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();

        // ----------------- Listeners -----------------
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                AppLog.logDebug(TAG, "onCompletion!");
                mPlaying = false;
                // The stream ended after it prepared, so the pending timeout is cancelled before
                // the retry schedules a new one.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);

                videoPlayRetry();
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                AppLog.logDebug(TAG, "onError!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // stop is needed here because mPlaying is still true, and without it the failed
                // player would not be released before play reopens it.
                stop();
                videoPlayRetry();
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                AppLog.logDebug(TAG, "onPrepared!");
                // A successful prepare ends the timeout, drops the placeholder and resets the
                // retry budget, so later failures get three fresh retries.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mDefaultPreview.setVisibility(View.GONE);
                mPlayRetryCount = 0;
            }
        });

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                    removeLoadIng();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED");
                    // Recomputes the ratio from the reported size, for example 1080 x 1920 gives
                    // 0.5625.
                    mFrameAspectRatio = mp.getVideoWidth() * 1.0 / mp.getVideoHeight();
                    initSurfaceSize();
                }
                return true;
            }
        });
        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int videoWidth, int videoHeight) {
                if (null != mOnRenderViewMeasureListener) {
                    mOnRenderViewMeasureListener.onMeasure(videoWidth, videoHeight);
                }
            }
        });

        initSurfaceSize();

        // Hardware volume keys then adjust the media stream while this fragment's activity is
        // shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    /**
     * 重新加载LiveVideo
     * */
    @Override
    public void load() {
        // A fresh load gets the full retry budget and shows the placeholder until the new stream
        // prepares.
        mPlayRetryCount = 0;
        mDefaultPreview.setVisibility(View.VISIBLE);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLiveStream();
            }
        }, 100);
    }

    @Override
    public boolean onBackPressed() {
        // Back in landscape is consumed to leave full screen; otherwise false lets the host handle
        // back normally.
        if (null != getActivity() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (null != getActivity() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(false);
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before createView's listeners, load or play post to it, so
        // onCreate has to run first.
        mMainHandler = new MyHandler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.setMediaController(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.setKeepScreenOn(false);
        // Cancels every pending delayed start and the timeout, so no retry chain revives the
        // player while the fragment is paused.
        mMainHandler.removeCallbacksAndMessages(null);
        stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            stop();
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Does nothing when the fragment is detached from its activity; otherwise the open, the
     * spinner and the 5 s timeout all happen together after delay ms on the main thread.
     */
    public void play(int delay) {
        if (null != getActivity()) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mPlaying = true;
                        mVideoView.openVideo();
                        showLoadIngAnimation();
                        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT);
                    }
                }
            }, delay);
        }
    }

    @Override
    public void reLoad() {

        // Skipped while a stream is already playing, or when no URL has been set, so repeated
        // calls do not open a second player.
        if (!mPlaying && !TextUtils.isEmpty(mMediaUrl)) {
            mPlayRetryCount = 0;
            mDefaultPreview.setVisibility(View.VISIBLE);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLiveStream();
                }
            }, 100);
        }
    }

    public void removeLoadIng() {
        if (mDisableLoading) {
            return;
        }
        if(null == mLoading) {
            return;
        }

        // Clearing the animation here lets the next showLoadIngAnimation attach a new one, because
        // that method returns early while an animation is still attached.
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void setDefaultRatio(double ratio) {
        this.mFrameAspectRatio = ratio;
    }

    @Override
    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
    }

    @Override
    public void setMediaUrl(String mediaUrl) {
        mMediaUrl = mediaUrl;

        if(mVideoView != null) {
            mVideoView.setVideoPath(mMediaUrl);
        }
    }

    @Override
    public void setNativeLogLevel(int level) {
        mNativeLogLevel = level;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        this.mOnRenderViewMeasureListener = listener;
    }

    /**
     * 使用TCP连接
     * */
    @Override
    public void setOverTcp() {
        this.mOverTcp = true;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback videoPalyerActivity) {
        this.mPlayerActivity = videoPalyerActivity;
    }

    @Override
    public void showController(boolean isShow) {
        if (isShow) {
            mMediaController.show();
        } else {
            mMediaController.hide();
        }
    }

    @Override
    public void showDefaultPreview() {
        if (null != mDefaultPreview) {
            mDefaultPreview.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadIngAnimation() {
        if (mDisableLoading) {
            return;
        }

        // A paused player is not loading, so any spinner left over is hidden instead of shown.
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }

        if (null == mLoading) {
            return;
        }

        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (mLoading.getAnimation() != null) {
            return;
        }

        RotateAnimation aniRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        aniRotateAnimation.setDuration(1000);
        // A repeat count of -1 is Animation.INFINITE, so the spinner turns once per second until
        // removeLoadIng clears it.
        aniRotateAnimation.setRepeatCount(-1);
        mLoading.setAnimation(aniRotateAnimation);
        aniRotateAnimation.start();
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showLoadIngAnimation();
        } else {
            removeLoadIng();
        }
    }

    @Override
    public void stop() {
        // Release happens at most once per open, because mPlaying is cleared first; repeated calls
        // from onPause and onStop then only reach the profiling call.
        if (mPlaying) {
            mPlaying = false;
            removeLoadIng();
            mVideoView.stopPlayback();
            mVideoView.release(true);

            // 重新设置当前的render
            if(mVideoView.getCurrentRender() == 2) {
                mVideoView.setRender(2);
            }
        }
        // Runs even when nothing was playing, pairing with the native_profileBegin call in
        // createView.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Retry等于3次之后、不再连接
     * */
    public void videoPlayRetry() {
        // Counts 1, 2 and 3 each schedule another open 100 ms later; the fourth failure in a row
        // resets the count to 0 and calls onPlayerReady instead of retrying.
        if(mPlayRetryCount < 3) {
            mPlayRetryCount++;
            AppLog.logDebug("PlayRetryCount:" + mPlayRetryCount);

            /**
             * 重新播放之前
             * 重置VideoView
             * */
            if(mVideoView != null) {
                // Hiding and then re-showing the view before reopening resets it, as the comment
                // above notes, ahead of the next attempt.
                mVideoView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
            }
            play(100);
        } else {
            mPlayRetryCount = 0;
            mPlayerActivity.onPlayerReady();
        }
    }

    private void initSurfaceSize() {
    }
}
