/*
 * Draws a tap-to-show video control overlay for a feed player and drives a MediaPlayerControl
 * handed in through setMediaPlayer. It inflates one layout holding both a portrait bar and a
 * landscape bar, and keeps the bar that matches the current orientation wired to a shared seek bar
 * listener. Key, touch and trackball input lead into showWithTimeout, togglePlayback and hide,
 * which post MSG_SHOW, MSG_FADE_OUT and MSG_PROGRESS to the ControllerHandler. updateProgress and
 * updatePlayButton refresh the bar, the time labels and the play images from the player. The state
 * field and the needsRestart flag decide whether the large play button appears and whether a
 * toggle restarts or resumes playback.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.viewer.MediaController;

import java.util.Formatter;
import java.util.Locale;

public class FeedMediaController extends FrameLayout implements ControllerView
{
    public interface ControlListener {
        void OnBack();
        void OnFullScreen();
        void OnNext();
        void removeLoading();
    }

    /**
     * Player contract the controller reads and drives; updateProgress and formatTime treat
     * getDuration and getCurrentPosition as milliseconds in the same unit.
     */
    public interface MediaPlayerControl    {
        void    start();
        void    pause();
        void    restart();
        int     getDuration();
        int     getCurrentPosition();
        void    seekTo(int pos);
        boolean isPlaying();
        int     getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        int     getAudioSessionId();
    }

    /**
     * Playback phase kept in state: resetPlayback sets READY and onPlaybackEnded sets ENDED. Only
     * ENDED lets updatePlayButton show the large play button and lets a touch release hide the
     * controller.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_ENDED = 3;
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    /**
     * Handler message codes: MSG_SHOW is posted on every showWithTimeout, MSG_FADE_OUT after a
     * nonzero timeout, and MSG_PROGRESS 30 ms after scheduleProgressUpdate.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW = 2;
    private static final int MSG_PROGRESS = 3;
    private int state = STATE_IDLE;

    /**
     * Selects which bar initControllerViews binds progressBar, the time labels and the bar buttons
     * to.
     */
    private boolean portrait = true;

    private Context         context;
    long lastActionTime;
    MediaPlayerControl      mediaPlayer;
    private View portraitControllerBar;
    private View           landscapeControllerBar;
    private SeekBar         progressBar;
    private TextView endTime;
    TextView currentTime;
    private ImageView defaultMask;
    private String defaultVideoImgUrl;
    private ImageView backButton;
    ImageView              playButton;
    private ImageView controllerPlayButton;
    private ImageView nextButton;
    private ImageView fullscreenButton;
    /**
     * Shared by every formatTime call; the Formatter appends into formatBuilder, so the builder
     * must be emptied before each format.
     */
    Formatter formatter;
    StringBuilder formatBuilder;
    /**
     * While userSeeking is set, updateProgress leaves the bar and labels untouched so it does not
     * fight the drag. showing mirrors whether this view is visible and starts true after
     * inflation.
     */
    boolean userSeeking, showing;
    /**
     * When set, togglePlayback calls restart instead of start or pause; markForRestart sets it and
     * only setMediaPlayer clears it.
     */
    private boolean needsRestart;
    private ImageLoader imageLoader;
    private OnClickListener controlClickListener =  new ControllerClickListener(this);
    ActivityListener    activityListener;
    /**
     * Field initializers run before any constructor body, so the handler and both click listeners
     * already exist when onFinishInflate attaches them.
     */
    Handler   handler   = new ControllerHandler(this);
    private OnClickListener playClickListener = new PlayClickListener(this);

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    /**
     * Every constructor does the same setup: the seek bar listener, a Formatter writing into
     * formatBuilder with the default locale, and an image loader for the cover mask.
     */
    public FeedMediaController(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        seekBarListener = new SeekBarListener(this);
        this.context = context;

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        this.imageLoader = ImageLoaderFactory.getImageLoader(this.context);
    }

    public FeedMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBarListener = new SeekBarListener(this);
        this.context = context;

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        this.imageLoader = ImageLoaderFactory.getImageLoader(this.context);
    }

    public FeedMediaController(Context context) {
        super(context);
        seekBarListener = new SeekBarListener(this);
        this.context = context;

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        this.imageLoader = ImageLoaderFactory.getImageLoader(this.context);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility events carry the viewer MediaController class name instead of this
        // FrameLayout's.
        event.setClassName(MediaController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        // The node info reports the same MediaController class name, so events and nodes describe
        // the view alike.
        accessibilityNodeInfo.setClassName(MediaController.class.getName());
    }

    public void setActivityListener(ActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int i = keyEvent.getKeyCode();
        boolean flag = false;
        // flag is true only for the first ACTION_DOWN of a press, so actions fire once per press;
        // repeats and key-ups of handled keys are consumed without acting.
        if(keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == 0) {
            flag = true;
        }

        // Headset hook, media play/pause and space toggle playback, reshow the controller for 3 s
        // and focus the bar's play button. These branches need a player already set through
        // setMediaPlayer.
        if(i != 79 && i != 85 && i != 62) {
            // Media play only starts a player that is not playing; the key is consumed even when
            // playback is already running.
            if(i == 126) {
                if(flag && !this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.start();
                    this.updatePlayButton();
                    this.showWithTimeout(3000);
                }

                return true;
            } else if(i != 86 && i != 127) {
                // Volume up, volume down, mute and camera go to the parent without showing the
                // controller.
                if(i != 25 && i != 24 && i != 164 && i != 27) {
                    // Back and menu hide the controller on first press and are consumed; any other
                    // key reshows the controller and is dispatched normally.
                    if(i != 4 && i != 82) {
                        this.showWithTimeout(3000);
                        return super.dispatchKeyEvent(keyEvent);
                    } else {
                        if(flag) {
                            this.hide();
                        }

                        return true;
                    }
                } else {
                    return super.dispatchKeyEvent(keyEvent);
                }
            } else {
                if(flag && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    this.updatePlayButton();
                    this.showWithTimeout(3000);
                }

                return true;
            }
        } else {
            if(flag) {
                this.togglePlayback();
                this.showWithTimeout(3000);
                if(this.controllerPlayButton != null) {
                    this.controllerPlayButton.requestFocus();
                }
            }

            return true;
        }
    }

    @Override
    public boolean isShowing() {
        return this.showing;
    }

    @Override
    public void onCompletion() {
        // Refreshes the button images, then shows the controller for the default 3 s.
        this.updatePlayButton();
        this.show();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this view, then finds the cover mask and the large play button.
        // backButton must be found before setPortrait(true), because setPortrait reads it and
        // binds the portrait bar.
        LayoutInflater layoutinflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutinflater.inflate(R.layout.feed_media_controller, this);
        this.defaultMask = (ImageView)view.findViewById(R.id.default_mask);
        this.playButton = (ImageView)this.findViewById(R.id.video_play);
        this.backButton = (ImageView)this.findViewById(R.id.video_back);
        this.backButton.setOnClickListener(this.controlClickListener);
        this.playButton.setOnClickListener(this.playClickListener);
        this.setPortrait(true);
        // Marked visible, so the first showWithTimeout only reschedules messages instead of
        // re-running the reveal steps.
        this.showing = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch down reveals without a timeout, so no new fade-out is queued and any pending one
        // stays. Release hides only after playback has ended, and cancel always hides. Every touch
        // is consumed.
        switch(motionEvent.getAction()) {
            case 0:
                showWithTimeout(0);
                break;
            case 1:
                if(this.showing && this.state == 3) {
                    this.hide();
                }
                break;
            case 2:
            default:
                break;
            case 3:
                this.hide();
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        // Returns false so the trackball event is not treated as handled here.
        this.showWithTimeout(3000);
        return false;
    }

    public void setDefaultVideoImgUrl(String url) {
        this.defaultVideoImgUrl = url;
        // The image is loaded only once the mask has been inflated and url is non-empty; called
        // earlier, this only stores the url.
        if(this.defaultMask != null && !TextUtils.isEmpty(this.defaultVideoImgUrl)) {
            this.imageLoader.displayImage(this.defaultVideoImgUrl, this.defaultMask);
        }

    }

    @Override
    public void setMediaPlayer(MediaPlayerControl mediaPlayerControl) {
        // Swapping players clears needsRestart. resetPlayback then replaces ENDED with READY and
        // clears the bar for the new source.
        this.mediaPlayer = mediaPlayerControl;
        this.needsRestart = false;
        this.updatePlayButton();
        this.resetPlayback();
    }

    @Override
    public void show() {
        this.showWithTimeout(3000);
    }

    /**
     * Requires a player. Pausing also asks the activity listener to remove its loading indicator;
     * every path finishes by syncing the button images.
     */
    final void togglePlayback() {
        if(this.needsRestart) {
            this.mediaPlayer.restart();
        } else if(this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            if(this.activityListener != null) {
                this.activityListener.removeLoading();
            }
        } else {
            this.mediaPlayer.start();
        }

        this.updatePlayButton();
    }

    /**
     * Returns the current position. It returns 0 when there is no player, the user is seeking, the
     * duration is negative or the position exceeds the duration; in those cases only the play
     * button is refreshed.
     */
    final int updateProgress() {
        this.updatePlayButton();
        if(this.mediaPlayer != null && !this.userSeeking) {
            int i = this.mediaPlayer.getCurrentPosition();
            int j = this.mediaPlayer.getDuration();
            if(j < 0) {
                return 0;
            } else if(i > j) {
                return 0;
            } else {
                if(this.progressBar != null) {
                    if(j > 0) {
                        // The bar is scaled per mille: position 30000 of duration 120000 gives
                        // 30000*1000/120000 = 250. Long math keeps large positions from
                        // overflowing int, and a zero duration skips the bar but still sets the
                        // labels.
                        long l = (long)i * 1000L / (long)j;
                        this.progressBar.setProgress((int)l);
                    }

                    int k = this.mediaPlayer.getBufferPercentage();
                    // Buffer percent is scaled to the same per-mille range, so 40 becomes 400,
                    // matching the 1000 max the first bar gets in initControllerViews.
                    this.progressBar.setSecondaryProgress(k * 10);
                }

                if(this.endTime != null) {
                    this.endTime.setText(formatTime(j));
                }

                if(this.currentTime != null) {
                    this.currentTime.setText(formatTime(i));
                }

                return i;
            }
        } else {
            return 0;
        }
    }

    /**
     * Rounds milliseconds to whole seconds and splits them. 3725400 ms gives 3725 s, which is 1 h,
     * 2 min and 5 s, shown as "1:02:05". Under an hour, 65000 ms gives "01:05"; the hour field
     * appears only when nonzero.
     */
    private String formatTime(int time) {
        int h = Math.round((float) time / 1000);
        int s = h % 60;
        int m = h / 60 % 60;
        int f = h / 3600;
        this.formatBuilder.setLength(0);
        return f > 0 ? this.formatter.format("%d:%02d:%02d", new Object[]{Integer.valueOf(f), Integer.valueOf(m), Integer.valueOf(s)}).toString() : this.formatter.format("%02d:%02d", new Object[]{Integer.valueOf(m), Integer.valueOf(s)}).toString();
    }

    /**
     * Both bars are looked up and given touch listeners only on the first call. Every call moves
     * progressBar to the active bar's seek bar and copies the old bar's max and progress, so
     * rotating keeps the position; on the first call max is 1000 and progress 0.
     */
    private void initControllerViews() {
        if(this.portraitControllerBar == null) {
            this.portraitControllerBar = this.findViewById(R.id.portrait_controller_bar);
            this.landscapeControllerBar = this.findViewById(R.id.landscape_controller_bar);
            this.portraitControllerBar.setOnTouchListener(new PortraitTouchListener(this));
            this.landscapeControllerBar.setOnTouchListener(new LandscapeTouchListener(this));
        }

        int defaultDuration = 1000;
        int defaultProgress = 0;

        if(this.portrait) {
            this.portraitControllerBar.setVisibility(View.VISIBLE);
            this.landscapeControllerBar.setVisibility(View.GONE);

            if(this.progressBar != null) {
                defaultDuration = this.progressBar.getMax();
                defaultProgress = this.progressBar.getProgress();
            }

            this.progressBar = (SeekBar)this.findViewById(R.id.portrait_controller_progress);
            this.progressBar.setOnSeekBarChangeListener(this.seekBarListener);
            this.progressBar.setMax(defaultDuration);
            this.progressBar.setProgress(defaultProgress);

            this.endTime = (TextView)this.findViewById(R.id.portrait_controller_end_time);
            this.currentTime = (TextView)this.findViewById(R.id.portrait_controller_current_time);
            this.controllerPlayButton = (ImageView)this.findViewById(R.id.portrait_controller_play);
            this.fullscreenButton = (ImageView)this.findViewById(R.id.portrait_controller_fullscreen);
            // Both bars share the same play and full-screen listeners, so those buttons act the
            // same in either orientation.
            this.controllerPlayButton.setOnClickListener(this.playClickListener);
            this.fullscreenButton.setOnClickListener(this.controlClickListener);
        } else {
            this.portraitControllerBar.setVisibility(View.GONE);
            this.landscapeControllerBar.setVisibility(View.VISIBLE);

            if(this.progressBar != null) {
                defaultDuration = this.progressBar.getMax();
                defaultProgress = this.progressBar.getProgress();
            }

            this.progressBar = (SeekBar)this.findViewById(R.id.landscape_controller_progress);
            this.progressBar.setOnSeekBarChangeListener(this.seekBarListener);
            this.progressBar.setMax(defaultDuration);
            this.progressBar.setProgress(defaultProgress);

            this.endTime = (TextView)this.findViewById(R.id.landscape_controller_end_time);
            this.currentTime = (TextView)this.findViewById(R.id.landscape_controller_current_time);
            this.controllerPlayButton = (ImageView)this.findViewById(R.id.landscape_controller_play);
            this.fullscreenButton = (ImageView)this.findViewById(R.id.landscape_controller_fullscreen);
            this.controllerPlayButton.setOnClickListener(this.playClickListener);
            this.fullscreenButton.setOnClickListener(this.controlClickListener);
        }

    }

    public void setPortrait(boolean portrait) {
        // The back button shows only in landscape. This must run after onFinishInflate, because
        // backButton and both bars come from the inflated layout.
        this.portrait = portrait;
        this.backButton.setVisibility(this.portrait?GONE: VISIBLE);
        // 重新初始化进度条
        this.initControllerViews();

        this.updatePlayButton();
    }

    public void hideDefaultMask() {
        if(this.defaultMask != null) {
            this.defaultMask.setVisibility(GONE);
        }

    }

    public void scheduleProgressUpdate() {
        // Queues MSG_PROGRESS 30 ms ahead for the handler; onPlaybackEnded removes any that are
        // still queued.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 30);
    }

    @Override
    public void onPlaybackEnded() {
        // Stops queued progress updates before switching to ENDED.
        handler.removeMessages(MSG_PROGRESS);
        state = STATE_ENDED;
    }

    public void setSeekBarEnabled(boolean b) {
        // Needs progressBar, which exists once setPortrait has run.
        this.progressBar.setEnabled(b);
    }

    public void resetPlayback() {
        // Labels and bars are cleared only while the controller is visible. show() then restarts
        // the 3 s fade-out, and the large play button is hidden because the state is no longer
        // ENDED.
        state = STATE_READY;
        if(this.showing) {
            if(this.progressBar != null) {
                this.progressBar.setProgress(0);
                this.progressBar.setSecondaryProgress(0);
            }

            if(this.endTime != null) {
                this.endTime.setText("");
            }

            if(this.currentTime != null) {
                this.currentTime.setText("");
            }
        }
        this.show();
        if(this.playButton != null) {
            this.playButton.setVisibility(GONE);
        }

    }

    public void markForRestart() {
        // Refreshes the button and labels from the player's last position, then arms needsRestart
        // so the next toggle calls restart.
        this.updatePlayButton();
        this.updateProgress();
        needsRestart = true;
    }

    public void updatePlayButton() {
        // While playing, the large button is hidden and the bar button shows the pause image.
        // Otherwise the bar shows the play image and the large button appears only in ENDED, so a
        // merely paused video shows no large button.
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            if(this.playButton != null) {
                this.playButton.setVisibility(GONE);
            }

            if(this.controllerPlayButton != null) {
                this.controllerPlayButton.setImageResource(R.drawable.midrive_media_controller_pause);
            }

        } else {
            if(this.playButton != null) {
                if(state == STATE_ENDED) {
                    this.playButton.setVisibility(View.VISIBLE);
                } else {
                    this.playButton.setVisibility(GONE);
                }
            }

            if(this.controllerPlayButton != null) {
                this.controllerPlayButton.setImageResource(R.drawable.midrive_media_controller_play);
            }
        }

    }

    @Override
    public void showWithTimeout(int timeout) {
        // The reveal steps run only when the controller is hidden. Progress is refreshed before
        // the view turns visible so it opens with current times, and the cover mask is hidden.
        if(!this.showing) {
            this.updateProgress();
            if(controllerPlayButton != null) {
                this.controllerPlayButton.requestFocus();
            }
            this.setVisibility(View.VISIBLE);
            if(this.defaultMask != null && this.defaultMask.getVisibility() == View.VISIBLE) {
                this.defaultMask.setVisibility(GONE);
            }
            this.showing = true;
        }

        // MSG_SHOW is re-posted on every call, replacing any pending one.
        handler.removeMessages(MSG_SHOW);
        handler.sendEmptyMessage(MSG_SHOW);
        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        // A nonzero timeout replaces the pending fade-out; timeout 0 leaves any earlier fade-out
        // queued and the obtained message unsent.
        if(timeout != 0) {
            handler.removeMessages(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public void hide() {
        if(this.showing) {
            // Removes a pending MSG_SHOW but leaves any queued MSG_FADE_OUT in place.
            handler.removeMessages(MSG_SHOW);
            this.setVisibility(GONE);
            this.showing = false;
        }
    }

}
