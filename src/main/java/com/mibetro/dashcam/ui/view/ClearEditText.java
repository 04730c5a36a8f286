/*
 * An edit text that shows a clear icon in the right drawable slot while it has focus and holds
 * text, and empties itself when a tap ends over that icon. Focus and text callbacks switch the
 * icon on and off, and the touch handler tests hits against the right padding area. Every text
 * change is also passed to an optional listener. A static helper builds a horizontal shake
 * animation.
 */
package com.mibetro.dashcam.ui.view;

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

import com.mibetro.dashcam.R;

/**
 * 带有删除图标的EditText
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * 删除按钮图标
     */
    private Drawable clearIcon;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;
    /**
     * Optional. Receives the full text after every change, including the clearing done by a tap on
     * the icon.
     */
    private TextChangedListener textChangedListener = null;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(textChangedListener != null) {
            textChangedListener.onTextChange(s.toString());
        }
    }

    /**
     * 初始化
     */
    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,getCompoundDrawables获取左上右下的图标
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.mipmap.edittext_delete, null);
        }
        // Bounds are needed because setCompoundDrawables draws each drawable with the bounds it
        // already has.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 设置晃动动画
     */
    public void startShake() {
        this.setAnimation(shakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts 晃动次数
     */
    public static Animation shakeAnimation(int counts) {
        // The CycleInterpolator turns the 0→10 px move into a sine wave, so the view swings up to
        // 10 px to either side, counts times over 1000 ms. For example, 5 gives five swings of 200
        // ms each.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored because onTextChanged only updates the icon while focused. Losing focus always
        // hides the icon.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
    }

    /**
     * 隐藏或显示删除小图标
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three drawables are read back so that only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 触摸事件监听器
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps only count while something is shown in the right slot.
            if (getCompoundDrawables()[2] != null) {

                // The hit test is horizontal only: the tap must lie between the start of the total
                // right padding, which includes the icon, and the inner edge of the plain padding.
                // For example, width 500, total padding 60 and padding 10 give a hit range of 440
                // to 490.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < (getWidth() - getPaddingRight()));

                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        // The event is still passed on, so the normal cursor and focus handling also happens.
        return super.onTouchEvent(event);
    }

    public void setTextChangedLister(TextChangedListener textChangedLister) {
        this.textChangedListener = textChangedLister;
    }

    public interface TextChangedListener {
        void onTextChange(String text);
    }
}
