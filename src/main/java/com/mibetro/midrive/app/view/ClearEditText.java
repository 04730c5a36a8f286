/*
 * Text field that shows a clear icon on its right while it has focus and holds text, and empties
 * itself when that icon is tapped. It listens to its own focus and text changes to toggle the
 * icon, passes each new text to an optional TextChangeListener, and offers a horizontal shake
 * animation.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.app.R;

public class ClearEditText extends AppCompatEditText implements
        TextWatcher, View.OnFocusChangeListener {
    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    private boolean focused;
    private TextChangeListener textChangeListener = null;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // Index 2 of getCompoundDrawables is the right drawable, so an icon set in XML is reused;
        // otherwise the bundled delete icon is loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.edittext_delete, null);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, unlike the
        // intrinsic-bounds variant, so the bounds are set once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth()
                , clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面的内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * CycleInterpolator turns the 10 px shift into a sine swing of up to 10 px either side,
     * repeated counts times within the 1000 ms; 5 gives five swings of 200 ms each.
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void startShakeAnimation() {
        setAnimation(createShakeAnimation(5));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only toggles while focused, so text set from code on an unfocused field leaves the icon
        // hidden.
        if (focused) {
            setClearIconVisible(s.length() > 0);
        }
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fires after the icon clears the field, so the listener then receives "".
        if (textChangeListener != null) {
            textChangeListener.onTextChange(s.toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap only counts on release while the right icon is shown; x must lie between where the
        // right compound padding starts and the plain right padding, which is the icon area.
        // Example: width 500, paddingRight 20 and totalPaddingRight 80 accept x in (420, 480).
        if (event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null) {
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                this.setText("");
            }
        }
        // The event still goes to the superclass, so normal cursor and focus handling takes place.
        return super.onTouchEvent(event);
    }


    protected void setClearIconVisible(boolean visible) {
        // Keeps the left, top and bottom drawables and swaps only the right one.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    public void setTextChangedLister(TextChangeListener textChangedLister) {
        this.textChangeListener = textChangedLister;
    }


    public interface TextChangeListener {
        void onTextChange(String s);
    }
}
