/*
 * A vertical letter index along the right edge of the view. setLetters supplies the letters and
 * creates the paints. onMeasure sets the bounds strip that drawing and touch both use. A touch's y
 * position is mapped to a letter slot, and the listener hears each new letter. While a letter is
 * selected, it is drawn over a circle in the strip and repeated in a large bubble in the middle of
 * the view. setLetters must run before the first draw or touch, because textPaint and letters are
 * only set there.
 */
package com.mibetro.midrive.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mibetro.midrive.app.R;

import java.util.List;

public class AZSideBarView extends View {

    private Paint circlePaint;

    private int normalTextColor, selectedTextColor, bubbleTextColor, bubbleColor;
    private int normalTextSize, selectedTextSize, bubbleTextSize;
    private int paddingRight, marginRight, bubbleRadius, bubbleCornerRadius;
    private int sidebarWidth, padding;
    private int topOffset, bottomOffset;
    private RectF bounds;
    private RectF bubbleRect;
    private TextPaint textPaint;
    private Paint bubblePaint;
    private ValueAnimator animator;
    private int touchY;
    /**
     * selectedIndex is -1 when nothing is selected. lastIndex keeps the selection from before the
     * current event, so only real changes are reported.
     */
    List<String> letters;
    OnLetterChangeListener letterChangeListener;
    int selectedIndex;
    int lastIndex;
    int touchIndex;
    float bubbleY;
    public AZSideBarView(Context context) {
        this(context, null);
    }

    public AZSideBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so attributes are read once whichever one is called.
     */
    public AZSideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AZSideBarView, defStyleAttr, 0);

        //normal letters
        normalTextColor = ta.getColor(R.styleable.AZSideBarView_sidebar13NormalTextColor, Color.parseColor("#666666"));
        normalTextSize = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar14NormalTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        //selected letter
        selectedTextColor = ta.getColor(R.styleable.AZSideBarView_sidebar11SelectedTextColor, Color.parseColor("#FFFFFF"));
        selectedTextSize = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar12SelectedTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        //bubble letter
        bubbleTextColor = ta.getColor(R.styleable.AZSideBarView_sidebar09BubbleTextColor, Color.parseColor("#FFFFFF"));
        bubbleTextSize = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar10BubbleTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        bubbleRadius = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar07BubbleRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        bubbleCornerRadius = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar08BubbleCornerRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        bubbleColor = ta.getColor(R.styleable.AZSideBarView_sidebar06BubbleColor, Color.parseColor("#bef9b81b"));

        padding = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar05Padding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        topOffset = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar03TopOffset, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        bottomOffset = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar00BottomOffset, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        marginRight = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar01MarginRight, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        paddingRight = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar02PaddingRight, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));

        // A width of 0, the default, becomes twice the normal text size. For example, 10sp at
        // density 3 gives 30px, so the width is 60px.
        sidebarWidth = ta.getDimensionPixelOffset(R.styleable.AZSideBarView_sidebar04Width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        if (sidebarWidth == 0) {
            sidebarWidth = normalTextSize * 2;
        }
        ta.recycle();
    }

    /**
     * Clears any selection and creates fresh paints. textPaint is shared and gets its colour and
     * size set again before each use.
     */
    public void setLetters(List<String> letters) {
        this.letters = letters;
        selectedIndex = -1;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#23BBB6"));

        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // y is measured from topOffset, which is also bounds.top.
        float y = event.getY() - topOffset;
        float x = event.getX();
        lastIndex = selectedIndex;
        // The index is y / strip height * count, truncated. With a 600px strip and 26 letters, y
        // 130 gives 5.63, so 5. Truncation toward zero also maps a small negative y during a move
        // to 0.
        touchIndex = (int) (y / (bounds.bottom - bounds.top) * letters.size());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the strip or above or below it return false, so this view
                // doesn't receive the rest of that gesture.
                if (x < bounds.left || event.getY() < bounds.top || event.getY() > bounds.bottom) {
                    return false;
                } else {
                    touchY = (int) y;
                    // The listener fires only when the slot changes and falls inside the list.
                    if (lastIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                        selectedIndex = touchIndex;
                        if (letterChangeListener != null) {
                            letterChangeListener.onLetterChanged(letters.get(selectedIndex));
                        }
                    }
                    invalidate();
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                touchY = (int) y;
                if (lastIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                    selectedIndex = touchIndex;
                    if (letterChangeListener != null) {
                        letterChangeListener.onLetterChanged(letters.get(selectedIndex));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling clears the selection, which hides the bubble and the circle on
            // the next draw.
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLetters(canvas);
        drawBubble(canvas);
        drawSelection(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bubbleRect == null){
            bubbleRect = new RectF();
        }

        if (bounds == null) {
            bounds = new RectF();
        }
        // The strip runs from width - sidebarWidth - marginRight to width - paddingRight
        // horizontally, and from topOffset to height - bottomOffset vertically. For example, width
        // 100, sidebarWidth 60 and both margins 18 give 22 to 82.
        bounds.set(getMeasuredWidth() - sidebarWidth - marginRight,
                topOffset,
                getMeasuredWidth() - paddingRight,
                getMeasuredHeight() - bottomOffset);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener onLetterChangeListener) {
        this.letterChangeListener = onLetterChangeListener;
    }

    private void drawLetters(Canvas canvas) {
        // This is the strip's usable height, less padding top and bottom, shared equally by the
        // letters. For example, 600 - 12 over 26 letters is about 22.6px each.
        float itemWidth = bounds.bottom - bounds.top - 2 * padding;
        float itemHeight = itemWidth / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            float letterCenterY = bounds.top + padding + i * itemHeight + itemHeight / 2;
            // calcTextBaseline sets the paint's size before it reads the metrics, so the baseline
            // matches the size used to draw.
            float baseLineY = calcTextBaseline(letterCenterY, textPaint, normalTextSize);
            textPaint.setColor(normalTextColor);
            textPaint.setTextSize(normalTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float centerX = bounds.left + (bounds.right - bounds.left) / 2;
            canvas.drawText(letters.get(i), centerX, baseLineY, textPaint);
        }
    }

    private void drawSelection(Canvas canvas) {
        if (selectedIndex != -1) {
            textPaint.setColor(selectedTextColor);
            textPaint.setTextSize(selectedTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float itemWidth = bounds.bottom - bounds.top - 2 * padding;
            float itemHeight = itemWidth / letters.size();
            float letterCenterY = bounds.top + padding + selectedIndex * itemHeight + itemHeight / 2;
            float baseLineY = calcTextBaseline(letterCenterY, textPaint, selectedTextSize);
            float centerX = bounds.left + (bounds.right - bounds.left) / 2;
            // The circle's radius in pixels is selectedTextSize, centred on the selected slot.
            canvas.drawCircle(centerX, bounds.top + padding + itemHeight * selectedIndex + itemHeight / 2, selectedTextSize, circlePaint);
            canvas.drawText(letters.get(selectedIndex), centerX, baseLineY, textPaint);
        }
    }

    private void drawBubble(Canvas canvas) {
        // 气泡水平居中于视图
        float bubbleCenterX = getMeasuredWidth() + bubbleRadius - (-getMeasuredWidth() / 2 + (getMeasuredWidth() + bubbleRadius));
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(bubbleColor);
        if (selectedIndex != -1) {
            // A square of side 2 * bubbleRadius, centred vertically in the whole view rather than
            // beside the letter.
            bubbleRect.set(bubbleCenterX - bubbleRadius, getMeasuredHeight() / 2.0f - bubbleRadius, bubbleCenterX + bubbleRadius, getMeasuredHeight() / 2.0f + bubbleRadius);
            canvas.drawRoundRect(bubbleRect, bubbleCornerRadius, bubbleCornerRadius, bubblePaint);
            String letter = letters.get(selectedIndex);
            float baseLineY = calcTextBaseline(getMeasuredHeight() / 2.0f, textPaint, bubbleTextSize);
            textPaint.setColor(bubbleTextColor);
            textPaint.setTextSize(bubbleTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter, bubbleCenterX, baseLineY, textPaint);
        }
    }

    private void animateTo(float ty) {
        if (animator == null) {
            animator = new ValueAnimator();
        }
        animator.cancel();
        animator.setFloatValues(ty);
        animator.addUpdateListener(animation -> {
            bubbleY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * 根据画笔和文字的中心点，计算baseline
     *
     * @param centerY   文字中轴线的Y坐标
     * @return textBaseline
     */
    public static float calcTextBaseline(float centerY, final TextPaint textPaint, int textSize) {
        // This overload changes the size of the paint passed in as a side effect. The baseline is
        // centerY + (bottom - top) / 2 - bottom. With top -20 and bottom 5, that is centerY + 7.5,
        // which centres the 25px text box on centerY.
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    /**
     * Same formula, using the paint's current text size.
     */
    public static float calcTextBaseline(float centerY, final TextPaint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    public interface OnLetterChangeListener {

        /**
         * Called with the letter itself, once for each change of slot during a press or drag.
         */
        void onLetterChanged(String letter);

    }
}
