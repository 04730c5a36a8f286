/*
 * Draws a square gauge: a 270 degree track open at the bottom, a coloured arc for the current
 * value, the value number in the middle with a caption below it, the unit in the bottom gap, and
 * an arrow bitmap turned around the centre to point at the value. Values come from XML attributes
 * or the chained setters, which keep progress within 0..maxValue. The setters do not redraw, so
 * callers use refresh(). onMeasure fixes the size, radius and centre that onDraw then uses, while
 * initPaints builds the paints and loads the arrow bitmap once per instance.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class ArcProgressBar extends View {

    private final float radiusRatio = 0.4f;

    /**
     * The arc starts at 135 degrees, measured clockwise from the positive x axis (lower left), and
     * sweeps 270 degrees through the top to 45 degrees, leaving the bottom quarter open.
     */
    private final int startAngle = 135;
    private final int sweepAngle = 270;
    /**
     * Field initialisers run after the View superclass constructor, so getContext() is already
     * usable to convert dp and sp to pixels.
     */
    private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
    private final int trackColor = Color.parseColor("#1a000000");
    private final int progressColor = Color.parseColor("#32BAC0");
    private final int backgroundColor = Color.parseColor("#ffffff");


    ///变量
    private int progress = 0;
    private String unit = "km/h";
    private String caption = "";
    /**
     * Kept above 0 by the constructor and setMaxValue, so the divisions in drawing have a non-zero
     * divisor.
     */
    private int maxValue = 8;
    ///计算得到的变量
    private float unitTextWidth;
    private int bitmapHeight;
    private int bitmapWidth;
    private float strokeOffset;
    private int viewSize;
    private int radius;
    private float unitTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getContext().getResources().getDisplayMetrics());
    private float valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics());
    private Paint trackPaint, progressPaint, unitPaint, valuePaint, bitmapPaint;
    private Bitmap arrowBitmap;
    private int centerX;
    private int centerY;

    /**
     * Null or empty units are ignored; returns this for chaining.
     */
    public ArcProgressBar setUnit(String unit) {
        if (TextUtils.isEmpty(unit)) return this;
        this.unit = unit;
        return this;
    }

    /**
     * Set in onMeasure to the y of a point on the arc circle 45 degrees below the centre.
     */
    private float pointerOffset;

    public ArcProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);

        // Zero, negative or empty values keep the defaults, and progress is clamped to the max value.
        int tempProgress = tArray.getInt(R.styleable.ArcProgressBar_arc1Progress, 0);
        String tempUnit = tArray.getString(R.styleable.ArcProgressBar_arc0Unit);
        int tempMaxValue = tArray.getInt(R.styleable.ArcProgressBar_arc2MaxValue, 0);
        String tempCaption = tArray.getString(R.styleable.ArcProgressBar_arc3Caption);
        if (tempProgress > 0) progress = tempProgress;
        if (tempMaxValue > 0) maxValue = tempMaxValue;
        if (progress > maxValue) progress = maxValue;
        if (!TextUtils.isEmpty(tempUnit)) unit = tempUnit;
        if (!TextUtils.isEmpty(tempCaption)) caption = tempCaption;
        tArray.recycle();
        // Runs after the caption is read, so the caption width measured in initPaints matches it.
        initPaints();
    }

    /**
     * Reads no styled attributes, so every value keeps its default.
     */
    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * With maxValue 8, 10 becomes 8 and -3 becomes 0; call refresh() to redraw.
     */
    public ArcProgressBar setProgress(int value) {
        if (value < 0) {
            this.progress = 0;
        } else if (value > maxValue) {
            this.progress = maxValue;
        } else {
            this.progress = value;
        }
        return this;
    }

    /**
     * Ignores non-positive values and never drops below the current progress, e.g. progress 5 and
     * setMaxValue(3) give maxValue 5.
     */
    public ArcProgressBar setMaxValue(int value) {
        if (value <= 0) return this;
        if (value < progress) {
            this.maxValue = progress;
        } else {
            this.maxValue = value;
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
        // The arrow is drawn after the arcs and text so it stays on top.
        drawArrow(canvas, progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An AT_MOST spec on either side makes the view 60dp square; otherwise the smaller side is
        // used.
        if (widthModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.AT_MOST) {
            widthSize = heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
        }
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));

        viewSize = Math.min(widthSize, heightSize);
        // Cleared so drawProgress rebuilds the arc bounds from the new centre and radius.
        arcBounds = null;
        // e.g. viewSize 200 gives radius 80 and centre (100, 100), leaving 20 px around the circle
        // for the stroke and arrow.
        radius = (int) (viewSize * radiusRatio);
        centerX = viewSize / 2;
        centerY = viewSize / 2;
        // 0.7853982f is 45 degrees in radians
        pointerOffset = (float) (radius * Math.sin(0.7853982f) + centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);


        unitPaint = new Paint();
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(progressColor);
        unitTextWidth = unitPaint.measureText(caption);

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(progressColor);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setColor(progressColor);
        // Decoded once per view; its size sets where drawArrow places it.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wheel_path_speed_arrow);
        bitmapHeight = arrowBitmap.getHeight();
        bitmapWidth = arrowBitmap.getWidth();
    }

    /**
     * Setters only change fields, so this schedules the redraw.
     */
    public void refresh() {
        invalidate();
    }

    private RectF arcBounds;


    /**
     * 绘制指针
     */
    private void drawArrow(Canvas canvas, int value) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Value 0 rotates 315 degrees and maxValue adds the whole sweep angle.
        canvas.rotate(sweepAngle * (float) value / maxValue + 315);
        // The bitmap lies on the negative x axis, inset by the stroke width and one bitmap width
        // and centred vertically; 315 degrees turns that 180 degree direction to 135, the arc
        // start, and value 4 of 8 gives 450, pointing straight up at the arc midpoint.
        Matrix matrix = new Matrix();
        matrix.preTranslate(-centerX + strokeWidth + bitmapWidth, -arrowBitmap.getHeight() / 2);
        canvas.drawBitmap(arrowBitmap, matrix, bitmapPaint);
        canvas.restore();
    }

    private void drawProgress(Canvas canvas, float value) {
        int tempValue = (int) value;
        // Fills the whole canvas white first, covering whatever was drawn beneath.
        canvas.drawColor(backgroundColor);
        if (arcBounds == null) {
            // Built on the first draw after measuring from the centre and radius, then reused.
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, trackPaint);
        if (this.maxValue > 0) {
            // e.g. value 2 of 8 sweeps 67.5 degrees from the start.
            float sweepV = value / maxValue * sweepAngle;
            canvas.drawArc(arcBounds, startAngle, sweepV, false, progressPaint);
        }
        String unitText = this.unit;
        float unitTextWidth;
        // This local is the unit's width; the field of the same name holds the caption's width.
        unitTextWidth = unitPaint.measureText(unitText);
        Paint.FontMetrics unitMetrics = unitPaint.getFontMetrics();
        float unitHeight = unitMetrics.descent - unitMetrics.ascent;
        // The baseline is centerY + radius, the bottom of the circle, inside the arc's open gap.
        canvas.drawText(unitText, centerX - unitTextWidth / 2, centerY - radius + (radius * 2), unitPaint);
        float valueWidth = valuePaint.measureText(String.valueOf(tempValue));
        Paint.FontMetrics valueMetrics = valuePaint.getFontMetrics();
        float valueHeight = valueMetrics.bottom - valueMetrics.top;
        // The number is centred horizontally with its baseline a quarter of the unit text height
        // below the centre.
        canvas.drawText(String.valueOf(tempValue), centerX - valueWidth / 2, centerY + unitHeight / 4, valuePaint);
        // The caption sits half the value text height lower and is centred using the caption width
        // from initPaints.
        canvas.drawText(caption, centerX - this.unitTextWidth / 2, centerY + unitHeight / 4 + valueHeight / 2, unitPaint);
    }
}
