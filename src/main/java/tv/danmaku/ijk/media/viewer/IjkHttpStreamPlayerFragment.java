/*
 * Plays an HTTP or piped media stream in an IjkVideoView, with a play/pause controller, a spinning
 * loading icon and an optional GPS overlay. Most setters only store settings in fields. createView
 * later applies them to the inflated view, so those setters must run before it. createView also
 * wires the player callbacks and picks or installs a controller. It then calls play, which sets
 * the source and posts MSG_PLAY to a handler that opens and starts the video 100 ms later.
 * onDestroy and stop stop and release the player, and both end the native profiling that
 * createView begins.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.viewer.GPSInfoView;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import java.io.IOException;
import java.util.List;

import io.reactivex.functions.Action;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkHttpStreamPlayerFragment extends VideoPlayerBase {

    /**
     * Handler message codes: MSG_PLAY opens and starts the video; MSG_REMOVE_LOADING_AFTER_PREPARE
     * hides the spinner after a delay that a new buffering start can cancel.
     */
    private final static int MSG_PLAY = 0;
    private final static String TAG = IjkHttpStreamPlayerFragment.class.getSimpleName();
    private final static int MSG_REMOVE_LOADING_AFTER_PREPARE = 1;
    private ImageView mLoading;
    private IjkVideoView mVideoView;
    private GPSInfoView mGPSInfoView;
    private TableLayout mHudView;
    /**
     * Set by codecLowDelay and read only in createView, so setting it afterwards has no effect on
     * the current view.
     */
    private boolean mCodecLowDelay;
    private IMediaController mMediaController;
    private String mMediaUrl;
    private String mThumbUrl;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * When true, createView calls setRtsp and keeps the live controller from the layout instead of
     * the normal one.
     */
    private boolean mLiveVideo;

    // 播放完毕
    private Action mCompletionListener;

    // 开始播放, 缓冲完毕
    private Action mOnStartListener;

    // 准备完毕
    private Action mPreparedlistener;
    /**
     * Receives the render view's measured size, forwarded from the video view's own measure
     * callback.
     */
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private boolean mPortrait = true;
    private View mForgroundFrame;
    private VideoPlayerCallback mPlayerActivity;
    /**
     * When non-null, play feeds the video view from this source and ignores the URL; onDestroy
     * closes it.
     */
    private PipedStreamDataSource mPipedOutputStream;
    private String mAst;
    private String mVst;
    /**
     * Null means the view keeps its own render; setRenderToSurfaceView stores 1 and
     * setRenderToTextureView stores 2.
     */
    private Integer mRender;
    private boolean mMediacodechevc = false;

    /**
     * These defaults act as "not set": createView applies the buffer size only when above 0, the
     * log level only when 0 or more, and the speed only when above 0.
     */
    private long mMaxBufferSize = 0;
    private int mNativeLogLevel = -1;
    private boolean mShowGpsInfo = true;
    private float mSpeed = -1;
    private boolean mEnableSpeed = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * both messages are handled there. MSG_PLAY opens the video before starting it, then shows the
     * spinner until buffering or prepare removes it.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLAY) {
                if (mVideoView != null) {
                    mVideoView.openVideo();
                    mVideoView.start();
                    showLoadIngAnimation();
                }
            } else if (msg.what == MSG_REMOVE_LOADING_AFTER_PREPARE) {
                removeLoadIng();
            }
        }
    };

    /**
     * Called from onError after playback has been stopped: it first drops out of landscape if
     * needed, then notifies the player callback.
     */
    private void encounteredError() {
        onBackPressed();
        if (mPlayerActivity != null) {
            mPlayerActivity.onPlayerReady();
        }
    }

    /**
     * 播放完毕
     */
    private void endReached() {
        onBackPressed();
        if (mPlayerActivity != null) {
            mPlayerActivity.onPlayerError();
        }
    }

    //将gps信息对齐到视频画面的右侧边框处
    private void layoutGps() {
        if (mShowGpsInfo) {
            if (mVideoView != null) {
                View view = mVideoView.getChildAt(0) != null ? mVideoView.getChildAt(0) : null;
                if (view != null && mGPSInfoView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGPSInfoView.getLayoutParams();
                    // The gap is the distance from the child's right edge to the view's right
                    // edge. For example, a view ending at 1080 px with a child ending at 960 px
                    // gives 120 px, plus 10 dp of padding.
                    int rightMargin = mVideoView.getRight() - view.getRight();
                    layoutParams.rightMargin = rightMargin + (int) DensityUtils.dpToPx(getResources(), 10);
                    mGPSInfoView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public static IjkHttpStreamPlayerFragment newInstance() {
        return new IjkHttpStreamPlayerFragment();
    }

    /**
     * Uses a fixed 100 ms delay, so MSG_PLAY runs after the current layout pass has a chance to
     * complete.
     */
    private void playLiveStream() {
        play(100);
    }

    /**
     * Called with true from the controller's back action and from onBackPressed, and with false
     * from the full-screen action. It stores the flag, passes it to the activity callback and to
     * the controller, then shows the controller.
     */
    private void setOrientation(boolean portrait) {
        mPortrait = portrait;
        if (mPlayerActivity != null) {
            mPlayerActivity.setLoading(mPortrait);
        }
        mMediaController.setFullScreen(mPortrait);
        mMediaController.show();
        initSurfaceSize();
    }

    /**
     * Switches only when the stored render differs from the view's current one. Before createView,
     * mVideoView is null, so only the field changes and createView applies it later.
     */
    private void setRender() {
        if (mVideoView != null && mVideoView.getCurrentRender() != mRender) {
            mVideoView.setCurrentRender(mRender);
        }
    }

    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The native libraries must be loaded before the video view creates a player. Profiling
        // started here is ended in onDestroy or stop.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        View inflate = inflater.inflate(R.layout.midrive_ijk_video_player, container, true);
        mForgroundFrame = inflate.findViewById(R.id.forground_frame);
        mLoading = (ImageView) inflate.findViewById(R.id.loading);
        mVideoView = (IjkVideoView) inflate.findViewById(R.id.player_surface);
        mGPSInfoView = (GPSInfoView) inflate.findViewById(R.id.gps_container);
        // Visibility is fixed here from mShowGpsInfo, so a later showGpsInfo call changes only
        // whether play and layoutGps touch the overlay.
        mGPSInfoView.setVisibility(mShowGpsInfo ? View.VISIBLE : View.GONE);
        // Any resize or move of the video view re-aligns the GPS overlay to the new picture edge.
        mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutGps();
            }
        });

        // The stored settings are pushed to the view before any source is set, because play runs
        // only at the end of this method.
        mVideoView.enableMediacodechevc(mMediacodechevc);
        mVideoView.setAST(mAst);
        mVideoView.setVST(mVst);

        if (mMaxBufferSize > 0) {
            mVideoView.setMaxBufferSize(mMaxBufferSize);
        }
        if (mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }


        if (mLiveVideo) {
            mVideoView.setRtsp();
        }

        if (mSpeed > 0) {
            mVideoView.setSpeed(mSpeed);
        }

        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }

        if (mRender != null) {
            setRender();
        }

        // Without an injected controller, the one matching the live flag is taken from the layout
        // and the other is removed. An injected controller is detached from any old parent and
        // laid over the player surface, and both layout controllers are removed. This assumes both
        // share one parent.
        if (mMediaController == null) {
            // init controller
            if (mLiveVideo) {
                mMediaController = (IMediaController) inflate.findViewById(R.id.live_controller);
                ViewGroup parent = (ViewGroup) inflate;
                parent.removeView(inflate.findViewById(R.id.controller));
            } else {
                mMediaController = (IMediaController) inflate.findViewById(R.id.controller);
                ViewGroup parent = (ViewGroup) inflate;
                parent.removeView(inflate.findViewById(R.id.live_controller));
            }
        } else {
            if (mMediaController.getParent() != null) {
                ViewGroup parent = (ViewGroup) mMediaController.getParent();
                parent.removeView(mMediaController);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(layoutParams);

            View controller = inflate.findViewById(R.id.controller);
            View liveController = inflate.findViewById(R.id.live_controller);

            ViewGroup parent = (ViewGroup) controller.getParent();
            parent.removeView(controller);
            parent.removeView(liveController);
            parent.addView(mMediaController);
        }

        // attach controller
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
                IjkHttpStreamPlayerFragment.this.removeLoadIng();
            }
        });
        // Kept hidden until onPrepared makes it visible, so no controls appear before the stream
        // is ready.
        mMediaController.setVisibility(View.GONE);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setTouchEnabled(mEnableSpeed);

        mVideoView.requestFocus();
        // Completion first asks the callback whether another video can play and ends only when it
        // cannot. The user action then runs either way, and its exceptions are printed rather than
        // thrown.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                AppLog.logDebug(TAG, "onCompletion");

                //下一个视频还可以走
                if (mPlayerActivity != null && !mPlayerActivity.canPlay()) {
                    endReached();
                }
                if (mCompletionListener != null) {
                    try {
                        mCompletionListener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returning true marks the error as handled. The spinner is removed and playback stopped
        // before the controller refreshes its state and the error path runs.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                AppLog.logError(TAG, "mp : " + (mp == null) + "  what: " + what + "  extra : " + extra);
                removeLoadIng();
                mVideoView.stopPlayback();
                mMediaController.onPlayStateChanged();
                encounteredError();
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mMediaController.setVisibility(View.VISIBLE);
                AppLog.logDebug(TAG, "OnPrepared");
                if (mPreparedlistener != null) {
                    try {
                        mPreparedlistener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The spinner is hidden 300 ms after prepare, unless showLoadIngAnimation removes
                // this message because buffering started again.
                mMainHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOADING_AFTER_PREPARE, 300);
            }
        });

        // The start action runs on every buffering end, including rebuffering during playback, not
        // only on the first.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    AppLog.logDebug(TAG, "MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                    if (mOnStartListener != null) {
                        try {
                            mOnStartListener.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });
        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                if (mOnRenderViewMeasureListener != null) {
                    mOnRenderViewMeasureListener.onMeasure(width, height);
                }
            }
        });
        initSurfaceSize();

        // Hardware volume keys then adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Starts with the URL stored by setMediaUrl, or the piped source when genPipedOutputStream
        // ran first.
        play(mMediaUrl, mThumbUrl);
    }

    @Override
    public void destroyRs() {
        if (mVideoView != null) mVideoView.closeRs();
    }

    @Override
    public void enableMediacodechevc(boolean value) {
        mMediacodechevc = value;
    }

    @Override
    public void enableSpeedAction(boolean value) {
        super.enableSpeedAction(value);
        mEnableSpeed = value;
        if (mMediaController != null) mMediaController.setTouchEnabled(mEnableSpeed);
    }

    /**
     * Must be called before createView, or before a later play, for the piped source to take the
     * place of the URL.
     */
    @Override
    public PipedStreamDataSource genPipedOutputStream(Context context) throws IOException {
        mPipedOutputStream = new PipedStreamDataSource();
        return mPipedOutputStream;
    }

    @Override
    public int getCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }


    /**
     * Returns true only when it consumed the press by leaving landscape; otherwise the caller
     * handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    /**
     * The piped source is closed before the player is released, and profiling ends here even when
     * stop already ended it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPipedOutputStream != null) {
            try {
                mPipedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }

        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            mVideoView.pause();
        }
    }

    /**
     * When the video is not playing on return, the controls are refreshed and shown so the paused
     * state is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(true);
            if (!mVideoView.isPlaying()) {
                if (mMediaController != null) {
                    mMediaController.updatePlayPause();
                    mMediaController.show();
                }
            }
        }
    }

    @Override
    public void openRs() {
        if (mVideoView != null) mVideoView.openRs();
    }

    /**
     * Also hides the spinner, since a pause during buffering would otherwise leave it spinning.
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public void pauseVideo() {
        if (mVideoView != null) mVideoView.pause();
        removeLoadIng();
        if (mMediaController != null) {
            mMediaController.updatePlayPause();
            mMediaController.show();
        }
    }

    /**
     * Needs createView to have run, because mVideoView is used without a null check. A piped
     * source takes precedence over the URL, and a null or empty URL becomes "". mMediaUrl is not
     * updated here.
     */
    @Override
    public void play(String paramUrl, String paramThumbUrl) {
        mThumbUrl = paramThumbUrl;

        if (mPipedOutputStream != null) {
            mVideoView.setVideoPath("");
            mVideoView.setPipedOutputStream(mPipedOutputStream);
        } else {
            mVideoView.setVideoPath(TextUtils.isEmpty(paramUrl) ? "" : paramUrl);
        }

        playLiveStream();

        // The GPS overlay gets the raw URL, even when the video itself comes from the piped
        // source.
        if (mShowGpsInfo && mGPSInfoView != null) mGPSInfoView.setDataSource(paramUrl, this);
    }

    /**
     * Acts only while the spinner is visible, and clears its animation so the next
     * showLoadIngAnimation builds a new one.
     */
    @SuppressWarnings("WeakerAccess")
    public void removeLoadIng() {

        if (mLoading == null) {
            return;
        }
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public void resumeVideo() {
        if (mVideoView != null) mVideoView.start();
        if (mMediaController != null) {
            mMediaController.updatePlayPause();
            mMediaController.show();
        }
    }

    @Override
    public void seekto(int sub) {
        if (mVideoView != null) mVideoView.seekTo(sub);
    }

    @Override
    public void setAST(String ast) {
        mAst = ast;
    }

    @Override
    public void setLiveVideo() {
        mLiveVideo = true;
    }

    @Override
    public void setMaxBufferSize(long value) {
        mMaxBufferSize = value;
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        mMediaController = mediaController;
    }

    @Override
    public void setMediaUrl(String url, String thumbUrl) {
        mMediaUrl = url;
        mThumbUrl = thumbUrl;
    }

    @Override
    public void setNativeLogLevel(int level) {
        this.mNativeLogLevel = level;
    }

    @Override
    public void setOnCompletionListener(Action callback) {
        mCompletionListener = callback;
    }

    @Override
    public void setOnPreparedListener(Action callback) {
        mPreparedlistener = callback;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        mOnRenderViewMeasureListener = listener;
    }

    @Override
    public void setOnStartListener(Action callback) {
        mOnStartListener = callback;
    }

    /**
     * Stores the choice and applies it at once if the view exists, or otherwise in createView.
     */
    @Override
    public void setRenderToSurfaceView() {
        mRender = 1;
        setRender();
    }

    @Override
    public void setRenderToTextureView() {
        mRender = 2;
        setRender();
    }

    @Override
    public void setRsData(List<RsData> rsDatas) {
        if (mVideoView != null) mVideoView.setRsData(rsDatas);
    }

    /**
     * Applied immediately when the view exists; createView reapplies only positive values.
     */
    @Override
    public void setSpeed(float value) {
        mSpeed = value;
        if (mVideoView != null) mVideoView.setSpeed(mSpeed);
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback activity) {
        mPlayerActivity = activity;
    }

    @Override
    public void setVst(String vst) {
        mVst = vst;
    }

    @Override
    public void showGpsInfo(boolean value) {
        mShowGpsInfo = value;
    }

    /**
     * While paused, the spinner is hidden instead of shown. Otherwise any pending delayed removal
     * is cancelled so prepare cannot hide a spinner that rebuffering needs. An existing animation
     * is reused. A new one turns 0 to 360 degrees about the icon's centre in 1000 ms, repeating
     * without end (-1).
     */
    public void showLoadIngAnimation() {

        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }
        mMainHandler.removeMessages(MSG_REMOVE_LOADING_AFTER_PREPARE);
        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (mLoading.getAnimation() != null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(-1);
        mLoading.setAnimation(animation);
        animation.start();
    }

    /**
     * Releases the player and ends profiling, so createView must run again before this fragment
     * can play.
     */
    @Override
    public void stop() {
        super.stop();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    public void stopRs() {
        if (mVideoView != null) mVideoView.stopRs();
    }

    /**
     * Skipped when detached from an activity; otherwise MSG_PLAY is handled after the given delay
     * in milliseconds.
     */
    @SuppressWarnings("WeakerAccess")
    public void play(int delayed) {
        if (getActivity() == null) {
            return;
        }
        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY, delayed);
    }

    private void initSurfaceSize() {
    }

}
