/*
 * A FrameLayout used as a control bar that can be hidden: key, touch and trackball input show or
 * hide it, and play and pause keys drive a PlayerControl set through setMediaPlayer.
 * onFinishInflate inflates the controller layout into this view, attaches a click listener to the
 * full-screen button and starts with the bar gone. show sets state to STATE_SHOWN and makes the
 * view visible once; for a nonzero timeout it schedules a single MSG_FADE_OUT on the handler. hide
 * returns the view to GONE. Both methods check shown, so duplicate calls only affect the pending
 * message.
 */
package com.mibetro.midrive.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VlcMediaController extends FrameLayout {
    /**
     * Timeout in milliseconds used by showDefault, trackball input and most of the keys that are
     * handled.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Initial state. show changes it to STATE_SHOWN, and no method here restores it.
     */
    private static final int STATE_DEFAULT = 1;
    /**
     * The code of the delayed message. show removes any pending message with this code before
     * queueing a new one.
     */
    public static final int MSG_FADE_OUT = 1;
    public static final int STATE_SHOWN = 2;

    /**
     * Used only to get the LayoutInflater service in makeControllerView.
     */
    private Context context;
    private PlayerControl player;
    /**
     * True while the view is visible. isShowing returns it, and show and hide rely on it to skip
     * redundant visibility changes.
     */
    private boolean shown;
    private int state = STATE_DEFAULT;
    /**
     * Package-private. It is assigned through setFullScreenListener.
     */
    OnClickListener fullScreenListener;
    /**
     * Set in onFinishInflate. It stays null if the layout has not been inflated yet.
     */
    private ImageView fullScreenButton;

    /**
     * Target of the MSG_FADE_OUT messages queued by show. It holds a reference to this controller.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new VlcHandler(this);

    public VlcMediaController(Context context) {
        super(context);
        this.context = context;
    }

    public VlcMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VlcMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * state becomes STATE_SHOWN on every call, even when the bar is already visible. A nonzero
     * timeout such as 3000 cancels any pending MSG_FADE_OUT and queues a new one 3000 ms out.
     * Timeout 0 queues nothing and leaves an earlier message untouched.
     */
    public void show(int timeout) {
        state = STATE_SHOWN;
        if (!shown) {
            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }
            setVisibility(View.VISIBLE);
            shown = true;
        }
        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        if (timeout != 0) {
            handler.removeMessages(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Changes visibility only when shown is true, so calling it twice is harmless.
     */
    public void hide() {
        if (shown) {
            setVisibility(View.GONE);
            shown = false;
        }
    }


    public void showDefault() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Each key group acts only when uniqueDown is true, yet returns true for every event of its
     * keys, so key-up and repeats of those keys are swallowed too. Volume and camera keys go
     * straight to super and leave the bar as it is. Unlisted keys show the bar for DEFAULT_TIMEOUT
     * before reaching super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press; auto-repeats while the key is held have
        // counts of 1 or more and fail this test.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                toggleFullScreen();
                show(DEFAULT_TIMEOUT);
                if (fullScreenButton != null) {
                    fullScreenButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown) {
                // Starts playback only when a player is set and is paused or stopped. Otherwise
                // the press is consumed with no effect.
                if (player != null && !player.isPlaying()) {
                    player.start();
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown) {
                // Stop and pause both pause the player, and only while it is playing.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    updatePausePlay();
                    show(DEFAULT_TIMEOUT);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // The bar hides on the first down of back or menu. The event never reaches super.
                hide();
            }
            return true;
        }

        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    /**
     * With this view given as root, the inflated views become its children and the return value is
     * this controller.
     */
    public View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.midrive_vlc_media_controller, this);
    }
    /**
     * Requires onFinishInflate to have run first, since fullScreenButton is dereferenced directly.
     */
    public void updateFullScreenIcon(boolean isFullScreen) {
        fullScreenButton.setImageResource(isFullScreen ? R.drawable.midrive_media_controller_fullscreen : R.drawable.midrive_media_controller_exit_fullscreen);
    }

    public void setFullScreenListener(OnClickListener l) {
        fullScreenListener = l;
    }

    private void toggleFullScreen(){
    }

    public void refreshPausePlay() {
        updatePausePlay();
    }

    /**
     * Setting shown to true makes the following hide actually apply GONE, so the inflated bar
     * starts hidden. The fullscreen view must be an ImageView for the cast to succeed.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View view = makeControllerView();
        fullScreenButton = (ImageView) view.findViewById(R.id.fullscreen);
        fullScreenButton.setOnClickListener(new VlcFullScreenListener(this));
        shown = true;
        hide();
    }

    /**
     * Accessibility events are labelled with MediaController's class name instead of this class's.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaController.class.getName());
    }

    /**
     * Node info carries the MediaController class name as well.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }

    /**
     * ACTION_DOWN shows the bar with no timeout. The matching ACTION_UP then finds shown true and
     * state STATE_SHOWN, and hides it. ACTION_CANCEL hides unconditionally. Returning true for
     * every action keeps the gesture in this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0); // show until hide is called
                break;
            case MotionEvent.ACTION_UP:
                if (shown && state == STATE_SHOWN) {
                    hide();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Shows the bar for DEFAULT_TIMEOUT but returns false, so the event counts as not consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIMEOUT);
        return false;
    }

    /**
     * Accepts null; the key handlers check for null before using the player.
     */
    public void setMediaPlayer(PlayerControl player) {
        this.player = player;
    }

    /**
     * The contract for the player this controller drives. Only start, pause and isPlaying are
     * called in this class.
     */
    public interface PlayerControl {
        void start();

        void pause();

        void restart();

        boolean isPlayStateError();

        boolean isPlayStateComplete();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        int getAudioSessionId();
    }
    public void updatePausePlay() {

    }

    public void onFullScreenIconChanged(boolean isFullScreen) {

    }
}
