package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one source through an IjkMediaPlayer and shows it in a render view fitted to the video's
 * aspect ratio, with an optional RS data overlay. start, pause and seekTo asked for before the
 * player is prepared are applied once it is.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private IjkMediaPlayer mMediaPlayer;
    private String mPath;
    private PipedStreamDataSource mPipedStream;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private int mSeekWhenPrepared;
    private int mRender = RENDER_SURFACE_VIEW;
    private View mRenderView;
    private Surface mSurface;
    private RsView mRsView;
    private IMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private boolean mRtsp;
    private boolean mRtspOverTcp;
    private boolean mCodecLowDelay;
    private boolean mMediacodecHevc;
    private String mAst;
    private String mVst;
    private long mMaxBufferSize;
    private float mSpeed = 1f;

    public IjkVideoView(Context context) {
        super(context);
        setRender(mRender);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRender(mRender);
    }

    public void setRender(int render) {
        mRender = render;
        if (mRenderView != null) {
            removeView(mRenderView);
        }
        mRenderView = render == RENDER_TEXTURE_VIEW ? new TextureView(getContext()) : new SurfaceView(getContext());
        if (mRenderView instanceof TextureView) {
            ((TextureView) mRenderView).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurface = new Surface(surface);
                    if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        } else {
            ((SurfaceView) mRenderView).getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
                }
            });
        }
        addView(mRenderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setCurrentRender(int render) {
        setRender(render);
    }

    public int getCurrentRender() {
        return mRender;
    }

    public void setVideoPath(String path) {
        mPath = path;
        mSeekWhenPrepared = 0;
    }

    public void setPipedOutputStream(PipedStreamDataSource stream) {
        mPipedStream = stream;
    }

    public void setNativeLogLevel(int level) {
        IjkMediaPlayer.native_setLogLevel(level);
    }

    public void setRtsp() {
        mRtsp = true;
    }

    public void setRtspOverTcp() {
        mRtspOverTcp = true;
    }

    public void setCodecLowDelay() {
        mCodecLowDelay = true;
    }

    public void enableMediacodechevc(boolean enable) {
        mMediacodecHevc = enable;
    }

    public void setAST(String ast) {
        mAst = ast;
    }

    public void setVST(String vst) {
        mVst = vst;
    }

    public void setMaxBufferSize(long size) {
        mMaxBufferSize = size;
    }

    public void openVideo() {
        if (mPipedStream == null && (mPath == null || mPath.isEmpty())) {
            return;
        }
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        applyOptions(mMediaPlayer);
        bindSurface();
        if (mPipedStream != null) {
            mMediaPlayer.setDataSource(mPipedStream);
        } else {
            mMediaPlayer.setDataSource(mPath);
        }
        mMediaPlayer.setSpeed(mSpeed);
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mCurrentState = STATE_PREPARED;
                fitRenderView(mp.getVideoWidth(), mp.getVideoHeight());
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
                if (mMediaController != null) mMediaController.release();
                if (mSeekWhenPrepared != 0) seekTo(mSeekWhenPrepared);
                if (mTargetState == STATE_PLAYING) start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mMediaController != null) mMediaController.onMediaReady();
                if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                if (mMediaController != null) mMediaController.hide();
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mCurrentState = STATE_PREPARING;
        mMediaPlayer.prepareAsync();
    }

    private void bindSurface() {
        if (mRenderView instanceof TextureView) {
            if (mSurface != null) mMediaPlayer.setSurface(mSurface);
        } else {
            SurfaceHolder holder = ((SurfaceView) mRenderView).getHolder();
            if (holder.getSurface().isValid()) mMediaPlayer.setDisplay(holder);
        }
    }

    private void applyOptions(IjkMediaPlayer player) {
        if (mRtsp) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", mRtspOverTcp ? "tcp" : "udp");
        }
        if (mCodecLowDelay) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "flags", "low_delay");
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", mMediacodecHevc ? 1 : 0);
        if (mAst != null) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ast", mAst);
        }
        if (mVst != null) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vst", mVst);
        }
        if (mMaxBufferSize > 0) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", mMaxBufferSize);
        }
    }

    private void fitRenderView(int videoWidth, int videoHeight) {
        int width = getWidth();
        int height = getHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
            mRenderView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
            if (mRsView != null) mRsView.setRsSize(width, height);
        }
        if (mOnRenderViewMeasureListener != null) {
            mOnRenderViewMeasureListener.onMeasure(width, height);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mMediaController != null) mMediaController.onPlayStateChanged();
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mMediaController != null) mMediaController.onPlayStateChanged();
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            if (mRsView != null) mRsView.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    @Override
    public void restart() {
        openVideo();
        start();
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
        mSpeed = speed;
        if (mMediaPlayer != null) mMediaPlayer.setSpeed(speed);
        if (mRsView != null) mRsView.setSpeed(speed);
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return !mRtsp;
    }

    @Override
    public boolean canSeekForward() {
        return !mRtsp;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    public void setRsData(List<RsData> rsData) {
        if (mRsView == null) {
            mRsView = new RsView(getContext());
            mRsView.setPlayer(this);
            addView(mRsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mRsView.setSpeed(mSpeed);
        mRsView.setRsData(rsData);
    }

    public void openRs() {
        if (mRsView != null) {
            mRsView.setVisibility(VISIBLE);
            mRsView.play();
        }
    }

    public void stopRs() {
        if (mRsView != null) mRsView.stop();
    }

    public void closeRs() {
        if (mRsView != null) {
            mRsView.destroy();
            mRsView.setVisibility(GONE);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener l) {
        mOnRenderViewMeasureListener = l;
    }
}
