/*
 * A frame layout with 2x, 1x and 0.5x speed buttons in a container that slides in and out
 * horizontally. A click stores the speed, reports it with a label to the listener, updates which
 * button is selected and slides the panel closed. open and close animate translationX between the
 * container's width and 0 over 500 ms, and do nothing before the container has a width.
 * showOrHideSpeedView toggles between them and ignores calls while either animation runs. isOpen
 * changes when an animation starts, not when it ends.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.viewer.R;

public class VideoSpeedChoiceView extends FrameLayout implements View.OnClickListener {

    private View mSpeedContainer;
    private ObjectAnimator mCloseAnim, mOpenAnim;
    private boolean isOpen;
    private View mFast;
    private View mNormal;
    private View mSlow;
    /**
     * Starts at 1, matching the normal button that initView selects.
     */
    private float mSpeed = 1;
    private SpeedChangeListener mSpeedChangeListener;

    public VideoSpeedChoiceView(Context context) {
        this(context, null);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void close() {
        // Before layout the width is 0, so there is nothing to animate and isOpen keeps its value.
        if (mSpeedContainer.getWidth() <= 0) {
            return;
        }
        isOpen = false;
        // Moves the container right by its own width, off the right edge.
        mCloseAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX", 0, mSpeedContainer.getWidth()).setDuration(500);
        mCloseAnim.start();
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getSpeedText(float speed) {
        // Exact comparison works because clicks assign only 2, 1 or 0.5; any other value gets the
        // normal label.
        if (speed == 2f) {
            return getContext().getString(R.string.playback_speed_fast);
        } else if (speed == 0.5) {
            return getContext().getString(R.string.playback_speed_slow);
        }
        return getContext().getString(R.string.playback_speed);
    }

    void initView() {
        View rootView = View.inflate(getContext(), R.layout.midrive_media_speed_view, this);
        mSpeedContainer = rootView.findViewById(R.id.tv_speed_container);
        mFast = findViewById(R.id.tv_speed_fast);
        mFast.setOnClickListener(this);
        mNormal = findViewById(R.id.tv_speed_normal);
        mNormal.setOnClickListener(this);
        mSlow = findViewById(R.id.tv_speed_slow);
        mSlow.setOnClickListener(this);
        mNormal.setSelected(true);
        setSpeed(mSpeed);

    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves the speed unchanged, but the listener is still
        // notified and the panel still closes.
        if (v.getId() == R.id.tv_speed_fast) {
            mSpeed = 2f;
        }
        if (v.getId() == R.id.tv_speed_normal) {
            mSpeed = 1f;
        }
        if (v.getId() == R.id.tv_speed_slow) {
            mSpeed = 0.5f;
        }
        if (mSpeedChangeListener != null) {
            // The listener runs before setSpeed updates the selected button.
            mSpeedChangeListener.update(mSpeed, getSpeedText(mSpeed));
        }
        setSpeed(mSpeed);

        close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch while the panel is open closes it and returns false, so this view does not
        // consume the event.
        if (isOpen) {
            close();
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void open() {
        if (mSpeedContainer.getWidth() <= 0) {
            return;
        }
        isOpen = true;
        mOpenAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX", mSpeedContainer.getWidth(), 0).setDuration(500);
        mOpenAnim.start();
    }

    /**
     * Selection uses exact equality, so a speed other than 2, 1 or 0.5 leaves no button selected.
     */
    public void setSpeed(float speed) {
        this.mSpeed = speed;
        mFast.setSelected(speed == 2);
        mNormal.setSelected(speed == 1);
        mSlow.setSelected(speed == 0.5);
    }

    public void setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.mSpeedChangeListener = speedChangeListener;
    }

    public boolean showOrHideSpeedView() {
        // While either animation runs, the current state is returned and no new animation starts.
        if (mCloseAnim != null && mCloseAnim.isRunning()) {
            return isOpen;
        }
        if (mOpenAnim != null && mOpenAnim.isRunning()) {
            return isOpen;
        }
        if (isOpen) {
            close();
        } else {
            open();
        }
        return isOpen;
    }

    public interface SpeedChangeListener {
        void update(float speed, String speedTxt);
    }
}
