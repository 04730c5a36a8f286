/*
 * Draws a rounded teal frame whose right edge slides left as steps advance. A translucent dark
 * strip covers the space to the right of the frame, and a short vertical tick sits centered in
 * each side border. onMeasure lays out the resting frame, onDraw recomputes the moving parts from
 * progressOffset, and advance turns the step index and setCount's total into that offset. The
 * rectangles are created in onMeasure, so drawing relies on measurement having run first.
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mibetro.midrive.app.R;

public class SlidingframeView extends View {

    private int cornerRadius;
    private int padding;
    private int innerPadding;
    private int strokeWidth;

    private int width;
    private int height;
    private int maxOffset;
    private int totalCount;
    private int tickHeight;

    int currentIndex;
    private int progressOffset;
    private int edgeWidth;
    private RectF trackRect;
    private RectF endRect;
    private RectF clipRect;
    private int leftTickX;
    private int tickY;
    private int rightTickX;
    private int rightTickY;
    private Paint progressPaint;
    private Paint maskPaint;
    private Paint tickPaint;

    public SlidingframeView(Context context) {
        this(context, null);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by their position in the styleable array, and their dp defaults are
        // converted to pixels. Reordering the declared attributes would shift which value lands in
        // each field.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingframeView, defStyleAttr, 0);
        cornerRadius = a.getDimensionPixelOffset(6, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        padding = a.getDimensionPixelOffset(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        innerPadding = a.getDimensionPixelOffset(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        edgeWidth = a.getDimensionPixelOffset(5, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()));
        maxOffset = a.getDimensionPixelOffset(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        strokeWidth = a.getDimensionPixelOffset(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        tickHeight = a.getDimensionPixelOffset(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#23BBB6"));
        progressPaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#000000"));
        maskPaint.setAntiAlias(true);
        // Alpha 153 of 255 makes the black strip about 60% opaque, so content behind it stays
        // visible.
        maskPaint.setAlpha(153);
        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(Color.parseColor("#FFFFFF"));
        tickPaint.setAntiAlias(true);


        a.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track's right edge shrinks by progressOffset and endRect starts at the same x, so
        // the frame and the strip stay touching as they slide. The left edge and left tick never
        // move, which is why leftTickX is not recomputed here.
        trackRect.set(0, 0, width - edgeWidth - progressOffset, height);
        clipRect.set(padding + innerPadding, padding, width - padding - innerPadding - edgeWidth - progressOffset, height - padding);
        endRect.set(width - edgeWidth - progressOffset, padding, width, height - padding);
        // Uses the onMeasure formula: clipRect's right edge plus half the side border width, which
        // centers the tick in the right border.
        rightTickX = (padding + innerPadding) / 2 + width - padding - innerPadding - edgeWidth - progressOffset;
        rightTickY = height / 2;
        canvas.save();
        // DIFFERENCE with the full view clip leaves only the area outside clipRect. The filled rounded
        // track then shows as a border of padding + innerPadding on the sides and padding on the
        // top and bottom.
        canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, progressPaint);
        canvas.restore();
        // Drawn after restore, so the difference clip does not cut into the mask.
        canvas.drawRect(endRect, maskPaint);

        canvas.drawLine(leftTickX, tickY - tickHeight / 2, leftTickX, tickY + tickHeight / 2, tickPaint);
        canvas.drawLine(rightTickX, rightTickY - tickHeight / 2, rightTickX, rightTickY + tickHeight / 2, tickPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        if (trackRect == null) {
            trackRect = new RectF();
        }
        if (clipRect == null) {
            clipRect = new RectF();
        }
        if (endRect == null) {
            endRect = new RectF();
        }
        // In the resting layout the track fills all but the rightmost edgeWidth pixels, and
        // endRect covers those.
        trackRect.set(0, 0, width - edgeWidth, height);
        clipRect.set(padding + innerPadding, padding, width - padding - innerPadding - edgeWidth, height - padding);
        endRect.set(width - edgeWidth, padding, width, height - padding);

        // Each side border is padding + innerPadding wide, so half of that centers the tick; with
        // 5 px each, the left tick sits at x = 5.
        leftTickX = (padding + innerPadding) / 2;
        tickY = height / 2;
        rightTickX = (padding + innerPadding) / 2 + width - padding - innerPadding - edgeWidth;
        rightTickY = height / 2;
    }

    /**
     * Does not reset currentIndex or redraw; the new total only affects the next advance.
     */
    public void setCount(int count) {
        this.totalCount = count;
    }

    public void advance() {
        currentIndex++;
        // Past the last step the offset keeps its last value. With a count of zero this returns at
        // once, so the division below never sees a zero total.
        if (currentIndex >= totalCount) {
            return;
        }
        // The factors of 100 cancel, and the double makes this floating-point division. With
        // totalCount 4, maxOffset 200 px and currentIndex 1, the offset is 1/4 × 200 = 50 px. The
        // last index that reaches here is totalCount - 1, so the frame never slides the full
        // maxOffset.
        progressOffset = (int) ((currentIndex * 100) / (totalCount * 100d) * maxOffset);
        invalidate();
    }
}
