/*
 * An overlay control bar that shows and hides itself in response to key, touch and trackball
 * input, and passes play and pause key presses to a player set through setMediaPlayer.
 * onFinishInflate inflates the controller layout into the view itself, wires up the full-screen
 * button and leaves the bar hidden. show sets state to STATE_SHOWN and makes the bar visible; for
 * a nonzero timeout it also queues one MSG_FADE_OUT on the handler after that many milliseconds.
 * hide sets the bar to GONE. Both methods check the shown flag first, so repeated calls change
 * nothing except the pending message.
 */
package com.mibetro.midrive.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

public class IjkRtspMediaController extends IMediaController {
    /**
     * Milliseconds passed to show by showDefault, by most handled keys and by trackball input.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Starting value of state. show replaces it with STATE_SHOWN and nothing in this class sets it
     * back, so after the first show only shown decides the touch check in onTouchEvent.
     */
    private static final int STATE_DEFAULT = 1;
    /**
     * The message code that show queues, and that removeMessages uses to drop an earlier pending
     * message before a new one is queued.
     */
    public static final int MSG_FADE_OUT = 1;
    public static final int STATE_SHOWN = 2;

    /**
     * Kept so makeControllerView can look up the LayoutInflater.
     */
    private Context context;
    private MediaController.MediaPlayerControl player;
    /**
     * Tracks whether the bar is visible. isShowing reports it, and show and hide test it before
     * changing visibility.
     */
    private boolean shown;
    private int state = STATE_DEFAULT;
    /**
     * Null until onFinishInflate finds it in the inflated layout. show and dispatchKeyEvent check
     * it for null; updateFullScreenIcon does not.
     */
    private ImageView fullScreenButton;
    /**
     * Package-private. It is set only through setFullScreenListener.
     */
    View.OnClickListener fullScreenListener;

    /**
     * Receives the MSG_FADE_OUT messages that show queues. It is built with a reference to this
     * controller.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new IjkHandler(this);

    public IjkRtspMediaController(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public IjkRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IjkRtspMediaController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean isShowing() {
        return shown;
    }

    /**
     * Every call obtains a message, but only a nonzero timeout swaps it in for the pending one.
     * For example, show(3000) twice in a row leaves one message, due 3000 ms after the second
     * call. With timeout 0 nothing is queued, and a message that is already pending stays in
     * place.
     */
    @Override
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
     * Does nothing unless shown is true, so a second hide in a row has no effect.
     */
    @Override
    public void hide() {
        if (shown) {
            setVisibility(View.GONE);
            shown = false;
        }
    }


    @Override
    public void showDefault() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Handled keys act only on uniqueDown, but their whole group returns true, so up and repeat
     * events are consumed as well. Volume and camera keys go to super without showing the bar. Any
     * other key shows the bar for DEFAULT_TIMEOUT and is then forwarded.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Holding a key produces repeat counts 0, 1, 2 and so on; only the down event with count 0
        // passes.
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
                // Needs a player that is set and not already playing, so pressing play again
                // during playback does nothing.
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
                // Stop is treated the same as pause: it acts only while the player is playing.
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
                // Back and menu never reach super. The first down hides the bar.
                hide();
            }
            return true;
        }

        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Passing this view as the root attaches the layout to the controller and returns the
     * controller itself. findViewById on the result therefore searches this view.
     */
    public View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflate.inflate(R.layout.midrive_vlc_media_controller, this);
    }
    /**
     * Must not be called before onFinishInflate has set fullScreenButton, because the button is
     * used without a null check.
     */
    public void updateFullScreenIcon(boolean isFullScreen) {
        fullScreenButton.setImageResource(isFullScreen ? R.drawable.midrive_media_controller_fullscreen : R.drawable.midrive_media_controller_exit_fullscreen);
    }

    public void setFullScreenListener(View.OnClickListener l) {
        fullScreenListener = l;
    }

    private void toggleFullScreen(){
    }

    public void refreshPausePlay() {
        updatePausePlay();
    }

    /**
     * shown is set to true just before hide because hide does nothing otherwise. This forces
     * setVisibility(GONE), so the bar starts hidden. The cast requires the view with id fullscreen
     * to be an ImageView.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View view = makeControllerView();
        fullScreenButton = (ImageView) view.findViewById(R.id.fullscreen);
        fullScreenButton.setOnClickListener(new IjkFullScreenListener(this));
        shown = true;
        hide();
    }

    /**
     * Reports this view to accessibility services under the class name of MediaController.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaController.class.getName());
    }

    /**
     * Gives node info the same MediaController class name as the events above.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaController.class.getName());
    }

    /**
     * Tap example: the down calls show(0), which sets shown and STATE_SHOWN, so the following up
     * meets the check and hides the bar. Cancel hides in every case. The method returns true for
     * every action, so the view keeps the whole gesture.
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
     * Shows the bar, but returns false, so the trackball event is not reported as consumed.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(DEFAULT_TIMEOUT);
        return false;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * May be null. The play and pause keys check for null before calling it.
     */
    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void updatePausePlay() {

    }
}
