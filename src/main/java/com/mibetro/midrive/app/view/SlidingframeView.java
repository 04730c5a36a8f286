/*
 * Draws a horizontal sliding frame: a teal rounded outline whose right edge moves left as steps
 * advance, a 60%-opaque black mask from that edge to the view's right side, and two white vertical
 * lines centred in the frame's left and right side bands. Sizes come from XML attributes with dp
 * defaults, read once at construction. onMeasure allocates the rectangles and lays them out with
 * no offset, and onDraw recomputes them with the current slideOffset. advance() derives that
 * offset from the step count given to setCount and requests a redraw.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class SlidingframeView extends View {

    private Paint trackPaint;
    private Paint maskPaint;
    private Paint linePaint;

    /**
     * Pixels by which the frame's right edge, the mask's left edge and the second line are shifted
     * left; advance() sets it.
     */
    private int slideOffset;

    private RectF backgroundRect;
    private RectF innerRect;
    private RectF maskRect;

    private int cornerRadius;
    private int padding;
    private int innerPadding;
    private int maskWidth;
    private int slideRange;
    private int strokeWidth;
    private int lineLength;

    private int viewWidth;
    private int viewHeight;
    private int firstLineX;
    private int secondLineX;
    private int firstLineY;
    private int secondLineY;

    /**
     * Steps taken so far, checked against count; advance() keeps incrementing it past count, and
     * setCount does not reset it.
     */
    int position;
    private int count;

    public SlidingframeView(Context context) {
        this(context, null);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SlidingframeView, defStyleAttr, 0);

        // Defaults are converted from dp to whole pixels.
        cornerRadius = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding6CornerRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        padding = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding1Padding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        innerPadding = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding0InnerPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        maskWidth = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding5MaskWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics()));
        slideRange = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding4SlideRange, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        strokeWidth = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding3StrokeWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        lineLength = a.getDimensionPixelOffset(R.styleable.SlidingframeView_sliding2LineLength, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.parseColor("#12C6CE"));
        trackPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#000000"));
        maskPaint.setAntiAlias(true);
        // ceil(60 * 255 / 100) = 153, so the mask is 60% opaque.
        maskPaint.setAlpha((int) Math.ceil(60f * 255f / 100f));

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);

        // drawLine uses this width as the line thickness even with FILL style; at the default 0
        // Paint draws hairlines.
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.parseColor("#FFFFFF"));
        linePaint.setAntiAlias(true);

        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw assumes onMeasure has already created these rectangles. Side bands are padding +
        // innerPadding wide, while the top and bottom bands are only padding tall.
        backgroundRect.set(0, 0, viewWidth - maskWidth - slideOffset, viewHeight);
        innerRect.set(padding + innerPadding, padding,
                viewWidth - padding - innerPadding - maskWidth - slideOffset,
                viewHeight - padding);

        maskRect.set(viewWidth - maskWidth - slideOffset, padding, viewWidth, viewHeight - padding);

        // Centres the line in the right side band. With 1px per dp and defaults, the band spans
        // viewWidth - 46 - offset to viewWidth - 36 - offset, and the line sits at viewWidth - 41
        // - offset.
        secondLineX = (padding + innerPadding) / 2 + viewWidth - padding - innerPadding - maskWidth - slideOffset;
        secondLineY = viewHeight / 2;

        canvas.save();
        // Clipping out the inner rectangle leaves only the band between innerRect and
        // backgroundRect drawable, so the rounded track shows as a frame. save and restore keep
        // this clip from affecting the mask and lines.
        canvas.clipRect(innerRect, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, trackPaint);
        canvas.restore();
        // Drawn after restore, so the mask is unclipped. It covers from the frame's right edge to
        // the view's edge and widens as the offset grows.
        canvas.drawRect(maskRect, maskPaint);
        canvas.drawLine(firstLineX, firstLineY - lineLength/2, firstLineX, firstLineY + lineLength/2, linePaint);
        canvas.drawLine(secondLineX, secondLineY - lineLength/2, secondLineX, secondLineY + lineLength/2, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Rectangles are created once and reused on later measure passes, so onDraw does not
        // allocate.
        if (null == backgroundRect) {
            backgroundRect = new RectF();
        }
        if (null == innerRect) {
            innerRect = new RectF();
        }
        if (null == maskRect) {
            maskRect = new RectF();
        }
        backgroundRect.set(0, 0, viewWidth - maskWidth, viewHeight);
        innerRect.set(padding + innerPadding, padding, viewWidth - padding - innerPadding - maskWidth, viewHeight - padding);
        maskRect.set(viewWidth - maskWidth, padding, viewWidth, viewHeight - padding);
        // Centre of the left band; with defaults, (5 + 5) / 2 = 5.
        firstLineX = (padding + innerPadding) / 2;
        firstLineY = viewHeight / 2;
        secondLineX = (padding + innerPadding) / 2 + viewWidth - padding - innerPadding - maskWidth;
        secondLineY = viewHeight / 2;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Moves the frame one step further, proportionally to the step count.
     */
    public void advance() {
        // The offset only changes while position < count. With count 4, positions 1 to 3 update
        // it; the fourth call returns and leaves the last offset, so the frame never moves the
        // full slideRange. With count 0 or less, every call returns at once.
        if (++position >= count) {
            return;
        }
        // The two factors of 100 cancel, giving position / count * slideRange truncated to int.
        // For example, with count 4 and slideRange 100px, position 3 gives 75.
        slideOffset = (int) ((double) (position * 100) / ((double) count * 100) * slideRange);
        invalidate();
    }
}
