/*
 * Plays a file through HiCamPlayer on a SurfaceView and exposes it to a media controller through
 * MediaPlayerControl. Creating the surface calls playVideo, which releases any earlier player and
 * then builds, prepares and starts a new HiCamPlayer on a worker thread. That player is stored in
 * mHiCamPlayer only if the surface still exists and mPlayGeneration has not changed meanwhile.
 * Player callbacks arrive on player threads and are reposted to mPlayerHandler, whose handlers
 * update mCurrentState, the controller and the client listeners. onMeasure sizes the view to the
 * video aspect ratio, which handleASRChange keeps current; setVideoPath must be called before the
 * surface appears, or playVideo or restart called afterwards.
 */
package com.selnelor.camplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

public class HiCamPlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaController.MediaPlayerControl {
    public static final String TAG = HiCamPlayerView.class.getSimpleName();
    /**
     * Until onASRChange reports a positive size, onMeasure uses this 640x360 (16:9) size for its
     * aspect ratio.
     */
    private static final int DEFAULT_VIDEO_HEIGHT = 360;
    private static final int DEFAULT_VIDEO_WIDTH = 640;
    /**
     * isInPlaybackState treats any state other than ERROR and IDLE as one where mHiCamPlayer may
     * be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private static volatile boolean mIsHiCamLibLoaded = false;

    private String mfilePath;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekBufferingStateListener mOnSeekBufferingStateListener;

    private volatile HiCamPlayer mHiCamPlayer = null;
    private IMediaController mMediaController;

    private GestureDetector mGesture = null;


    private int mVideoWidth = DEFAULT_VIDEO_WIDTH;
    private int mVideoHeight = DEFAULT_VIDEO_HEIGHT;
    /**
     * Written both by public calls on the caller's thread and by runnables posted to
     * mPlayerHandler, hence volatile.
     */
    private volatile int mCurrentState = STATE_IDLE;
    /**
     * Records the state last requested through start, pause, completion or error; release(true)
     * resets it to IDLE.
     */
    private int mTargetState = STATE_IDLE;
    private SurfaceHolder mSurfaceHolder;
    private Context mAppContext;
    /**
     * Set directly on the player's callback thread so isPlaying reports true while a seek is
     * buffering, even if the player itself is not playing.
     */
    private volatile boolean mSeekBuffering;
    /**
     * Read by the playVideo worker thread between its steps so it can stop once the surface is
     * gone.
     */
    private volatile boolean mSurfaceDestroyed;
    /**
     * Guards the generation bump in release against the worker's final check and publication of
     * its player.
     */
    private final Object mPlayerLock = new Object();
    /**
     * Incremented by each release; a worker remembers the value it started with and gives up if it
     * changes, so an outdated worker never installs its player.
     */
    private volatile int mPlayGeneration;

    /**
     * Only single taps do anything: in playback state with a controller, a confirmed tap shows or
     * hides it; fling and scroll return false.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public static final int GESTURE_STATE_START = 0x01;
        public static final int GESTURE_STATE_RUN = 0x02;
        public static final int GESTURE_STATE_END = 0x03;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isInPlaybackState() && mMediaController != null) {
                toggleMediaControlsVisiblity();
                return false;
            } else {
                return super.onSingleTapConfirmed(e);
            }
        }
    }

    public HiCamPlayerView(Context context) {
        super(context);
        initVideoView(context);

    }

    public HiCamPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public HiCamPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    @TargetApi(21)
    public HiCamPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initVideoView(context);
    }

    /**
     * Keeps the video aspect ratio within the measure specs. Example with both specs AT_MOST
     * 1080x1920 and a 640x360 video: spec ratio 0.5625 is below 1.777, so width stays 1080 and
     * height becomes (int) (1080 / 1.777) = 607. The integer branches divide by mVideoWidth and
     * mVideoHeight, so both must be positive.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
            float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
            float displayAspectRatio = (float) mVideoWidth / (float) mVideoHeight;
            boolean shouldBeWider = displayAspectRatio > specAspectRatio;

            if (shouldBeWider) {
                // too wide, fix the width
                width = widthSpecSize;
                height = (int) (width / displayAspectRatio);
            } else {
                // too high, fix the height
                height = heightSpecSize;
                width = (int) (height * displayAspectRatio);
            }
        } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
            // the size is fixed
            width = widthSpecSize;
            height = heightSpecSize;
            // for compatibility, we adjust size based on aspect ratio
            if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            } else if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            }
        } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
            width = widthSpecSize;
            height = width * mVideoHeight / mVideoWidth;
            if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                height = heightSpecSize;
            }
        } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
            // only the height is fixed, adjust the width to match aspect ratio if possible
            height = heightSpecSize;
            width = height * mVideoWidth / mVideoHeight;
            if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                width = widthSpecSize;
            }
        } else {
            // neither the width nor the height are fixed, try to use actual video size
            width = mVideoWidth;
            height = mVideoHeight;
            if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                height = heightSpecSize;
                width = height * mVideoWidth / mVideoHeight;
            }
            if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                width = widthSpecSize;
                height = width * mVideoHeight / mVideoWidth;
            }
        }
        this.setMeasuredDimension(width, height);
    }


    private void toggleMediaControlsVisiblity() {
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    /**
     * Replaces the size onMeasure uses until the player reports its own; it does not request a new
     * layout, so it takes effect at the next measure.
     */
    public void setDefaultVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Keeps the application context for AudioManager lookups and registers this view as its own
     * surface callback, so surfaceCreated starts playback.
     */
    private void initVideoView(Context context) {
        mAppContext = context.getApplicationContext();
        // Native setup runs once per constructed view, before any HiCamPlayer can be created by
        // playVideo.
        HiCamPlayer.initNative();
        getHolder().addCallback(this);

        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;

        mGesture = new GestureDetector(getContext(), new GestureListener());

    }

    /**
     * Consumes every touch so the gesture detector receives the full down and up sequence it needs
     * to confirm a single tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGesture.onTouchEvent(event);
        return true;
    }

    /**
     * Does nothing until both a player and a controller exist; the controller is enabled only when
     * isInPlaybackState holds.
     */
    private void attachMediaController() {
        if (mHiCamPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private boolean isInPlaybackState() {
        return (mHiCamPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE);
    }

    /**
     * Without a player this only records the target; the playVideo worker starts the player itself
     * once it is prepared.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mHiCamPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * The player is paused and the state changed only if it is actually playing, but the target is
     * recorded either way.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mHiCamPlayer.isPlaying()) {
                mHiCamPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mHiCamPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mHiCamPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeking from the completed state restarts playback and shows the controller; from paused the
     * state is left as is, so the player stays paused.
     */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mHiCamPlayer.seekTo(msec);
            if (mCurrentState == STATE_PLAYBACK_COMPLETED) {
                mHiCamPlayer.start();
                mCurrentState = STATE_PLAYING;
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        }
    }

    /**
     * Seek buffering counts as playing, so the controller keeps showing the playing state during a
     * buffered seek.
     */
    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && (mSeekBuffering || mHiCamPlayer.isPlaying());
    }

    @Override
    public int getBufferPercentage() {
        return -1;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * True only after pause() found the player playing and paused it; a pause requested before
     * playback is not reflected here.
     */
    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    interface OnErrorListener {
        void onError(HiCamPlayer player);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    interface OnCompletionListener {
        void onCompletion(HiCamPlayer player);
    }


    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }


    interface OnPreparedListener {
        void onPrepared(HiCamPlayer player);
    }

    public void setOnSeekBufferingStateListener(OnSeekBufferingStateListener listener) {
        mOnSeekBufferingStateListener = listener;
    }

    interface OnSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);

        void onSeekBufferingEnd(HiCamPlayer player);
    }

    /**
     * Only stores the path; playback begins at surfaceCreated or on a later playVideo or restart.
     */
    public void setVideoPath(String filePath) {
        mfilePath = filePath;
    }

    /**
     * The previous controller is hidden before being replaced, so it does not stay on screen
     * unattached.
     */
    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * Sets an RGB_565 surface format before playVideo hands this holder to the player.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceDestroyed = false;
        mSurfaceHolder = holder;
        mSurfaceHolder.setFormat(PixelFormat.RGB_565);
        playVideo();
    }

    /**
     * Returns silently if there is no path or no surface. release(false) bumps the generation,
     * which makes any worker still running from an earlier call give up, and keeps the target
     * state. Audio focus is requested with no listener, so focus loss is not handled here.
     */
    public void playVideo() {
        if (TextUtils.isEmpty(mfilePath) || mSurfaceHolder == null) {
            return;
        }
        release(false);
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Captured on the calling thread so the worker compares against the generation of this
        // call and uses this holder even if the fields change later.
        final int generation = mPlayGeneration;
        final SurfaceHolder holder = mSurfaceHolder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HiCamPlayer player = null;
                boolean published = false;
                try {
                    // The 100 ms wait gives a surface teardown or a second playVideo call time to
                    // bump the generation before any native player is built.
                    Thread.sleep(100);
                    // Each of these checks returns early; the finally block then releases any
                    // player already created but not stored.
                    if (mSurfaceDestroyed || generation != mPlayGeneration) {
                        return;
                    }
                    player = new HiCamPlayer();
                    player.setHiCamPlayerListener(mPlayerListener);
                    player.setOnSeekBufferingStateListener(mSeekListener);
                    if (mSurfaceDestroyed || generation != mPlayGeneration) {
                        return;
                    }
                    player.setDisplay(holder);
                    player.setDataSource(mfilePath);
                    if (mSurfaceDestroyed || generation != mPlayGeneration) {
                        return;
                    }
                    // Posted before prepare(). The player is not published yet at that point, so
                    // the controller is attached again once the player runs.
                    mPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            attachMediaController();
                        }
                    });
                    // prepare blocks, which is why all of this runs off the UI thread.
                    player.prepare();
                    // The final check and the store happen under the same lock as release's
                    // increment. Either release runs first, and the worker sees the new generation
                    // and frees its own player in finally, or the worker stores first, and release
                    // then finds the player in mHiCamPlayer and frees it.
                    synchronized (mPlayerLock) {
                        if (mSurfaceDestroyed || generation != mPlayGeneration) {
                            return;
                        }
                        mHiCamPlayer = player;
                        published = true;
                        player.start();
                    }

                    // State changes and controller calls are posted so they run on the handler's
                    // thread, like the other callbacks.
                    mPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentState = STATE_PLAYING;
                            attachMediaController();
                            if (mMediaController != null) {
                                mMediaController.show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mPlayerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlePlayerErr(mHiCamPlayer);
                        }
                    });
                } finally {
                    // Covers both the early returns and exceptions; a stored player is instead
                    // freed by release.
                    if (player != null && !published) {
                        try {
                            player.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * The flag is set before release so a worker paused between steps sees it and stops, and
     * release(true) also clears the target state.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceDestroyed = true;
        mSurfaceHolder = null;
        release(true);
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    /**
     * The generation bump always happens, even without a player, so it invalidates workers that
     * have not stored one yet. reset and release failures are each caught so the field is still
     * cleared, and the state drops to IDLE only when a player existed.
     */
    public void release(boolean cleartargetstate) {
        AudioManager am = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        synchronized (mPlayerLock) {
            mPlayGeneration++;
        }
        if (mHiCamPlayer != null) {
            try {
                mHiCamPlayer.reset();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                mHiCamPlayer.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mHiCamPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * Each callback updates mSeekBuffering immediately on the player's thread and posts the
     * controller and listener work to mPlayerHandler.
     */
    HiCamPlayer.onSeekBufferingStateListener mSeekListener = new HiCamPlayer.onSeekBufferingStateListener() {

        @Override
        public void onSeekBufferingStart(final HiCamPlayer mplayer) {
            mSeekBuffering = true;
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSeekBufferingStart(mplayer);
                }
            });
        }

        @Override
        public void onSeekBufferingLoadingPercent(final HiCamPlayer mplayer, final int percent) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSeekBufferingLoadingPercent(mplayer, percent);
                }
            });
        }

        @Override
        public void onSeekBufferingEnd(final HiCamPlayer mplayer) {
            mSeekBuffering = false;
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSeekBufferingEnd(mplayer);
                }
            });
        }
    };

    /**
     * Every event is reposted to mPlayerHandler so controller and listener calls run on one
     * thread; buffering updates are ignored.
     */
    HiCamPlayer.HiCamPlayerStateListener mPlayerListener = new HiCamPlayer.HiCamPlayerStateListener() {

        @Override
        public void onStateChange(final HiCamPlayer curplayer, final HiCamPlayer.HiCamPlayerState curstate) {
            AppLog.logDebug(TAG, "onStateChange curstate: " + curstate);
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleStateChange(curplayer, curstate);
                }
            });
        }

        @Override
        public void onBufferingUpdate(final HiCamPlayer curplayer, final int percent) {
        }

        @Override
        public void onError(final HiCamPlayer curplayer, String msg, int errorcode) {
            AppLog.logDebug(TAG, "Error: " + msg + "," + errorcode);
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePlayerErr(curplayer);
                }
            });
        }

        @Override
        public void onFinish(final HiCamPlayer curplayer) {
            AppLog.logDebug(TAG, "onFinish");
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePlayerComplete(curplayer);
                }
            });
        }

        @Override
        public void onASRChange(final HiCamPlayer mplayer) {
            if (mplayer != null)
                AppLog.logDebug(TAG, "onASRChange Width: " + mplayer.getVideoWidth() + ",Height: " + mplayer.getVideoHeight());
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleASRChange(mplayer);
                }
            });
        }
    };

    /**
     * Built with no Looper argument, it runs on the thread that constructs the view; it handles no
     * messages and serves only as a target for posted runnables.
     */
    Handler mPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    };

    /**
     * The controller is disabled for the whole seek buffering and re-enabled in
     * handleSeekBufferingEnd.
     */
    private void handleSeekBufferingStart(HiCamPlayer mplayer) {
        if (mMediaController != null) {
            mMediaController.setEnabled(false);
        }
        if (mOnSeekBufferingStateListener != null) {
            mOnSeekBufferingStateListener.onSeekBufferingStart(mplayer);
        }
    }

    private void handleSeekBufferingLoadingPercent(HiCamPlayer mplayer, int percent) {
        if (mOnSeekBufferingStateListener != null) {
            mOnSeekBufferingStateListener.onSeekBufferingLoadingPercent(mplayer, percent);
        }
    }

    private void handleSeekBufferingEnd(HiCamPlayer mplayer) {
        if (mMediaController != null) {
            mMediaController.setEnabled(true);
        }
        if (mOnSeekBufferingStateListener != null) {
            mOnSeekBufferingStateListener.onSeekBufferingEnd(mplayer);
        }
    }

    /**
     * PREPARED notifies the prepared listener and enables the controller before calling its
     * release; PLAY marks the view playing; other states are ignored.
     */
    private void handleStateChange(HiCamPlayer curplayer, HiCamPlayer.HiCamPlayerState curstate) {
        if (curstate == HiCamPlayer.HiCamPlayerState.HICAMPLAYER_STATE_PREPARED) {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(curplayer);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
                mMediaController.release();
            }
        } else if (curstate == HiCamPlayer.HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
            mCurrentState = STATE_PLAYING;
        }
    }

    /**
     * ERROR makes isInPlaybackState false, so controls stop driving the player until a later
     * playVideo succeeds and posts PLAYING again.
     */
    private void handlePlayerErr(HiCamPlayer curplayer) {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(curplayer);
        }
    }

    /**
     * Ignores non-positive sizes. The surface buffer width is rounded down to a multiple of 16
     * while the height is kept: a 1080-wide video gets 1080/16*16 = 1072. requestLayout makes
     * onMeasure apply the new ratio.
     */
    private void handleASRChange(HiCamPlayer mplayer) {
        if (mplayer != null && mplayer.getVideoWidth() > 0 && mplayer.getVideoHeight() > 0) {
            mVideoWidth = mplayer.getVideoWidth();
            mVideoHeight = mplayer.getVideoHeight();
            if (mSurfaceHolder != null) {
                mSurfaceHolder.setFixedSize(mVideoWidth / 16 * 16, mVideoHeight);
            }
            requestLayout();
        }
    }

    /**
     * The COMPLETED state is what lets a later seekTo restart playback.
     */
    private void handlePlayerComplete(HiCamPlayer curplayer) {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (mMediaController != null) {
            mMediaController.onMediaReady();
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(curplayer);
        }
    }

    /**
     * Replays from the stored path by releasing the current player and building a new one.
     */
    @Override
    public void restart() {
        playVideo();
    }

    @Override
    public boolean isPlayStateError() {
        return mCurrentState == STATE_ERROR;
    }

    @Override
    public boolean isPlayStateComplete() {
        return mCurrentState == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public void setSpeed(float speed) {

    }

}
