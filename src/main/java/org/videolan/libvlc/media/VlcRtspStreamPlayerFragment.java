/*
 * Fragment that plays a live RTSP stream in a VlcVideoViewer, fitting the video frame to the
 * stream's aspect ratio and retrying failed starts. load or reLoad posts playLiveStream, which
 * posts play; play opens the video, shows a spinning loading icon and arms a 5-second timeout
 * message on the main-thread handler. Player callbacks cancel that timeout; errors, completions
 * and timeouts go to videoPlayRetry, which retries up to three times before reporting to the
 * VideoPlayerCallback. onCreate must create the handler and createView must build the views before
 * load and playback methods run, since several use them without null checks.
 */
package org.videolan.libvlc.media;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.StreamPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class VlcRtspStreamPlayerFragment extends StreamPlayerBase {
    public static final String TAG = "VLC/VlcRtspStreamPlayerFragment";
    private VlcVideoViewer mVideoView;
    private IMediaController mMediaController;
    private View mRootView;
    private String mMediaUrl;
    /**
     * Width over height of the video frame; 16:9 until setDefaultRatio or onSizeChange replaces
     * it.
     */
    private double mFrameAspectRatio = 16.0 / 9;
    /**
     * Fraction of the decoded buffer that is visible picture, set by onSizeChange; scales the
     * video view inside the surface frame.
     */
    private double mVideoVisibleWidthRatio = 1;
    private double mVideoVisibleHeightRatio = 1;
    private VideoPlayerCallback mPlayerActivity;
    private ImageView mDefaultPreview;
    private ImageView mLoading;
    private FrameLayout mSurfaceFrame;
    private boolean mDisableLoading;
    /**
     * Set when play opens the video and cleared by stop, onCompletion or onStop; reLoad does
     * nothing while it is set.
     */
    private boolean mPlaying;
    /**
     * Retries made since the last load or reLoad; videoPlayRetry allows three, then resets it to
     * zero.
     */
    private int mPlayRetryCount;
    /**
     * Milliseconds play waits for a player callback before MSG_PLAY_TIMEOUT stops the player and
     * retries.
     */
    public static final int PLAY_TIMEOUT = 5000;
    private MyHandler mMainHandler;
    private static final int MSG_PLAY_TIMEOUT = 1;
    /**
     * True for the inline layout, false for full screen; setOrientation changes it and
     * initSurfaceSize reads it.
     */
    private boolean mPortrait = true;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mOverTcp;

    /**
     * Fits a frame of mFrameAspectRatio into the available area along its tighter side, sizes the
     * root view, surface frame and video view, then reports the frame size to the measure
     * listener. Example, portrait on a 1080x2340 screen at 16:9: 1080/2340 ≈ 0.46 is below 1.78,
     * so the frame is 1080 wide and 607 high, and the root view becomes 1080x607.
     */
    private void initSurfaceSize() {
        int width = 0;
        int height = 0;
        if (mPortrait) {
            int w = mScreenWidth;
            int h = mScreenHeight;
            if ((double) w / h < mFrameAspectRatio) {
                width = w;
                height = (int) (w / mFrameAspectRatio);
            } else {
                height = h;
                width = (int) (h * mFrameAspectRatio);
            }
            ViewGroup.LayoutParams fullLp = mRootView.getLayoutParams();
            fullLp.width = w;
            fullLp.height = height;
            mRootView.setLayoutParams(fullLp);
            mRootView.invalidate();

        } else {
            //FULL
            ViewGroup.LayoutParams fullLp = mRootView.getLayoutParams();
            fullLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            fullLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mRootView.setLayoutParams(fullLp);
            mRootView.invalidate();

            // Full screen treats the stored height as width and the width as height; on 1080x2340,
            // 2340/1080 ≈ 2.17 is not below 1.78, so the frame is 1920x1080.
            int w = mScreenHeight;
            int h = mScreenWidth;
            if ((double) w / h < mFrameAspectRatio) {
                width = w;
                height = (int) (w / mFrameAspectRatio);
            } else {
                height = h;
                width = (int) (h * mFrameAspectRatio);
            }
        }

        ViewGroup.LayoutParams lp = mSurfaceFrame.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSurfaceFrame.setLayoutParams(lp);
        mSurfaceFrame.invalidate();

        lp = mVideoView.getLayoutParams();

        // Shrinks the video view by the visible fraction of the buffer; a 1920x1088 buffer showing
        // 1920x1080 makes the view about 0.993 of the frame height.
        lp.width = (int) (width * mVideoVisibleWidthRatio);
        lp.height = (int) (height * mVideoVisibleHeightRatio);
        mVideoView.setLayoutParams(lp);
        mVideoView.invalidate();
        if (mOnRenderViewMeasureListener != null) {
            mOnRenderViewMeasureListener.onMeasure(width, height);
        }
    }

    public static VlcRtspStreamPlayerFragment newInstance() {
        VlcRtspStreamPlayerFragment fragment = new VlcRtspStreamPlayerFragment();
        return fragment;
    }

    private int mNetCache = -1;

    /**
     * Adds another 100 ms, on top of the 100 ms delay that load and reLoad already post.
     */
    private void playLiveStream() {
        play(100);
    }

    /**
     * Passes the portrait flag to the controller and to the player callback, which must have been
     * set through setVideoPalyerActivity, then recomputes all sizes.
     */
    private void setOrientation(boolean portrait) {
        mPortrait = portrait;
        mMediaController.setFullScreen(mPortrait);
        mPlayerActivity.setLoading(mPortrait);
        initSurfaceSize();
    }

    /**
     * Reads the screen size, inflates the layout into v, hands URL, transport and controller to
     * the video view, and registers the listeners that drive sizing, loading and retry.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup v, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mRootView = inflater.inflate(R.layout.midrive_vlc_preview_player, v, true);
        mLoading = mRootView.findViewById(R.id.loading);
        mSurfaceFrame = mRootView.findViewById(R.id.surface_frame);
        mDefaultPreview = mRootView.findViewById(R.id.default_preview);
        mVideoView = mRootView.findViewById(R.id.player_surface);
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        if (!TextUtils.isEmpty(mMediaUrl)) {
            // Covers a URL given before the view existed; later calls to setMediaUrl pass it on
            // directly. Without a positive net cache, 600 is used.
            mVideoView.setVideoURI(mMediaUrl, mNetCache > 0 ? mNetCache : 600);
        }

        // Without a supplied controller the layout's own one is used; a supplied controller is
        // detached from any old parent and replaces the layout's, stretched between the top and
        // bottom of the surface frame.
        if (mMediaController == null) {
            mMediaController = (IMediaController) mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null) {
                ((ViewGroup) mMediaController.getParent()).removeView(mMediaController);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.surface_frame);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surface_frame);
            mMediaController.setLayoutParams(params);

            View oldController = mRootView.findViewById(R.id.controller);
            ViewGroup parent = (ViewGroup) oldController.getParent();
            parent.removeView(oldController);
            parent.addView(mMediaController);
        }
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

            }

            @Override
            public void removeLoading() {

            }
        });
        mMediaController.setVisibility(View.GONE);
        mVideoView.setMediaController(mMediaController);


        mVideoView.requestFocus();
        mVideoView.setMediaPlayerListener(new VlcVideoViewer.MediaPlayerListener() {
            @Override
            public void onBuffer(int position) {
                // A buffer level of 95 or more counts as ready and hides the loading icon; lower
                // levels show it.
                if (position >= 95) {
                    removeLoadIng();
                } else {
                    showLoadIngAnimation();
                }
            }

            @Override
            public void onCompletion() {
                AppLog.logDebug("VlcRtspStreamPlayerFragment onCompletion!");
                mPlaying = false;
                // Each player callback removes the pending timeout so it cannot stop and retry a
                // second time.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // 重连
                videoPlayRetry();
            }

            @Override
            public void onError() {
                AppLog.logDebug("VlcRtspStreamPlayerFragment onError!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // 停止播放
                stop();
                videoPlayRetry();
            }

            @Override
            public void onPlay() {
                AppLog.logDebug("VlcRtspStreamPlayerFragment onPlay!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // 取消预览图
                mDefaultPreview.setVisibility(View.GONE);
            }

            @Override
            public void onSizeChange(int width, int height, int bufWidth, int bufHeight) {
                // The aspect ratio uses the full buffer size, while the visible size becomes the
                // fraction that shrinks the video view.
                mFrameAspectRatio = (double) bufWidth / bufHeight;
                mVideoVisibleWidthRatio = (double) width / bufWidth;
                mVideoVisibleHeightRatio = (double) height / bufHeight;
                initSurfaceSize();
            }

            @Override
            public void onStop() {
                AppLog.logDebug("VlcRtspStreamPlayerFragment onStop!");
                mPlaying = false;
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                // 显示预览图
                mDefaultPreview.setVisibility(View.VISIBLE);

            }
        });
        initSurfaceSize();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    /**
     * Resets the retry budget, shows the preview image and starts playback 100 ms later; unlike
     * reLoad it checks neither mPlaying nor the URL.
     */
    @Override
    public void load() {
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
        // Consumes Back only while the activity requests landscape, returning to the inline
        // layout; otherwise returns false so the caller handles it.
        if (getActivity() == null
                || getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return false;
        }
        setOrientation(true);
        return true;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (getActivity() == null
                || getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return false;
        }
        setOrientation(true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the main looper, so play, timeout and retry all execute on the UI thread.
        mMainHandler = new MyHandler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.setMediaPlayerListener(null);
            mVideoView.setMediaController(null);

        }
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
        // Drops every pending play, retry and timeout before releasing the player, so none fires
        // after the fragment stops.
        mMainHandler.removeCallbacksAndMessages(null);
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
     * Schedules nothing if the fragment has no activity. The timeout armed here is removed by
     * onPlay, onError, onCompletion or onStop, or fires after PLAY_TIMEOUT.
     */
    public void play(int delay) {
        if (getActivity() != null) {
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
        // Restarts only when nothing is playing and a URL is set.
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
        if (mLoading == null) {
            return;
        }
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


    /**
     * Only stored; it takes effect at the next initSurfaceSize.
     */
    @Override
    public void setDefaultRatio(double ratio) {
        mFrameAspectRatio = ratio;
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        mMediaController = mediaController;
    }


    /**
     * Stored for createView when the view does not exist yet, otherwise passed straight to the
     * video view with the same cache fallback.
     */
    @Override
    public void setMediaUrl(String mediaUrl) {
        mMediaUrl = mediaUrl;
        if (mVideoView != null) {
            mVideoView.setVideoURI(mMediaUrl, mNetCache > 0 ? mNetCache : 600);
        }
    }

    @Override
    public void setNetCache(int netCache) {
        mNetCache = netCache;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener l) {
        mOnRenderViewMeasureListener = l;
    }

    @Override
    public void setOverTcp() {
        mOverTcp = true;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback playerActivity) {
        mPlayerActivity = playerActivity;
    }

    @Override
    public void showController(boolean show) {
        if (show) {
            mMediaController.show();
        } else {
            mMediaController.hide();
        }
    }

    @Override
    public void showDefaultPreview() {
        if (mDefaultPreview != null) {
            mDefaultPreview.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadIngAnimation() {
        if (mDisableLoading) {
            return;
        }
        // A paused player gets no spinner, and any showing one is removed.
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }

        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }
        // An attached animation means the spinner is already running, so a second rotation is not
        // stacked; removeLoadIng clears it again.
        if (mLoading.getAnimation() != null) {
            return;
        }
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // -1 equals Animation.INFINITE, so the icon turns once per second until removeLoadIng
        // clears it.
        rotate.setRepeatCount(-1);
        mLoading.setAnimation(rotate);
        rotate.start();
    }

    @Override
    public void showLoading(boolean loading) {
        if (loading) {
            showLoadIngAnimation();
        } else {
            removeLoadIng();
        }
    }

    @Override
    public void stop() {
        mPlaying = false;
        removeLoadIng();
        if (mVideoView != null) {
            mVideoView.releasePlayer(true);
        }
    }

    /**
     * Retries up to three times, each 100 ms later; the next failure resets the count and calls
     * onPlayerReady instead. Example: after load the count is 0, failures raise it to 1, 2 and 3,
     * and the fourth failure hands off.
     */
    public void videoPlayRetry() {
        if (mPlayRetryCount < 3) {
            mPlayRetryCount++;
            AppLog.logDebug("PlayRetryCount:" + mPlayRetryCount);
            play(100);

        } else {
            mPlayRetryCount = 0;
            mPlayerActivity.onPlayerReady();
        }
    }


    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No player callback arrived in time: releases the player and counts a failed
                // attempt.
                case MSG_PLAY_TIMEOUT:
                    // 播放超时
                    stop();
                    videoPlayRetry();
                    break;
            }
        }
    }
}
