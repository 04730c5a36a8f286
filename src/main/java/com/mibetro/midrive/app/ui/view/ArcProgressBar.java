/*
 * Draws a speedometer-style gauge. A 270-degree track arc has a filled arc over it in proportion
 * to value / maxValue, the unit, the whole-number value and a footer text are drawn in the centre,
 * and an arrow bitmap is rotated to point at the current value. onMeasure fixes a square size and
 * works out the centre and radius that both draw passes read. The setters keep 0 <= value <=
 * maxValue and maxValue > 0, and the rotation in drawArrow divides by maxValue. Setters don't
 * redraw, so callers follow them with refresh().
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mibetro.midrive.app.R;

public class ArcProgressBar extends View {

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint unitPaint;
    private Paint valuePaint;
    private Paint bitmapPaint;
    private RectF arcRect;
    private final float radiusRatio = 0.4f;//radius占view长宽的比值
    /**
     * Field initializers run after the View super constructor, so getContext() is already usable
     * here. The same width is also used as an inset when drawArrow places the arrow.
     */
    private float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
    private float unitTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getContext().getResources().getDisplayMetrics());
    private float valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics());
    private int viewSize;
    private int centerX;
    private int centerY;
    private int radius;

    /**
     * Canvas angles run clockwise from the 3 o'clock direction. Starting at 135 and sweeping 270
     * ends at 45, which leaves the opening at the bottom.
     */
    private final int startAngle = 135;//开始角度
    private final int sweepAngle = 270;//开扫描角度

    private final int trackColor = Color.parseColor("#1a000000");//背景圆环颜色
    private final int progressColor = Color.parseColor("#32BAC0");//进度条颜色
    private final int backgroundColor = Color.parseColor("#ffffff");//整体背景颜色


    private int maxValue;
    private float tipY;
    private Bitmap arrowBitmap;
    private int bitmapWidth;
    private int bitmapHeight;

    public ArcProgressBar(Context context) {
        super(context);
        unit = "km/h";
        value = 0;
        footerText = "";
        // These defaults are set before the attributes are read and before initPaints, which
        // measures footerText.
        maxValue = 8;
        initPaints();
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        unit = "km/h";
        value = 0;
        footerText = "";
        maxValue = 8;

        // The attributes are read by index: 0 is the unit, 1 the value, 2 the max and 3 the
        // footer. A zero or negative number, or an empty string, keeps the default set just above.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        int tempValue = ta.getInt(1, 0);
        String tempUnit = ta.getString(0);
        int tempMax = ta.getInt(2, 0);
        String tempFooter = ta.getString(3);
        if (tempValue > 0) {
            value = tempValue;
        }
        if (tempMax > 0) {
            maxValue = tempMax;
        }
        if (!TextUtils.isEmpty(tempUnit)) {
            unit = tempUnit;
        }
        if (!TextUtils.isEmpty(tempFooter)) {
            footerText = tempFooter;
        }
        ta.recycle();

        initPaints();
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        unit = "km/h";
        value = 0;
        footerText = "";
        maxValue = 8;
        initPaints();
    }

    /**
     * Clamps into [0, maxValue] and returns this for chaining. With maxValue 8, setValue(10)
     * stores 8 and setValue(-3) stores 0.
     */
    public ArcProgressBar setValue(int value) {
        if (value < 0) {
            this.value = 0;
        } else if (value > maxValue) {
            this.value = maxValue;
        } else {
            this.value = value;

        }
        return this;
    }


    private String unit;
    private int value;
    private String footerText;
    private float footerTextWidth;


    /**
     * Values of zero or less are ignored, and a max below the current value is raised to it. With
     * value 6, setMaxValue(4) sets maxValue to 6, so the fill never passes the full sweep.
     */
    public ArcProgressBar setMaxValue(int value) {
        if (value <= 0) {
            return this;
        }
        if (value < this.value) {
            this.maxValue = this.value;
        } else {
            this.maxValue = value;
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arrow is drawn after the arcs and text, so it stays on top.
        drawProgress(canvas, value);
        drawArrow(canvas, value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With wrap_content (AT_MOST) on either side, the gauge falls back to a fixed 60dp square.
        if (widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST) {
            widthSize = heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
        }
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
        // The measured size is the smaller side, and the geometry below follows it too.
        viewSize = Math.min(widthSize, heightSize);
        // Clearing arcRect makes drawProgress rebuild it from the new centre and radius.
        arcRect = null;
        // For example, viewSize 200 gives radius 80 and centre (100, 100).
        radius = (int) (viewSize * radiusRatio);
        centerX = viewSize / 2;
        centerY = viewSize / 2;
        tipY = (float) (centerY + radius * Math.sin((float) (Math.PI / 4)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    private void initPaints() {
        //绘制背景圆环
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆环的边
        //绘制进度条的Paint
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆环的边


        unitPaint = new Paint();
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(progressColor);
        // The footer width is measured once here, so footerText has to be set before initPaints
        // runs.
        footerTextWidth = unitPaint.measureText(footerText);

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(progressColor);


        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setColor(progressColor);

        // Decoded once per view. Its width and height set the offset used in drawArrow.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wheel_path_speed_arrow);
        bitmapHeight = arrowBitmap.getHeight();
        bitmapWidth = arrowBitmap.getWidth();

    }

    public ArcProgressBar setUnit(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return this;
        }
        this.unit = unit;
        return this;
    }

    /**
     * 刷新视图
     */
    public void refresh() {
        // Needed after setValue, setMaxValue or setUnit, because those only change fields.
        invalidate();
    }

    /**
     * 绘制背景圆环和进度圆环
     *
     * @param canvas canvas对象
     */
    private void drawProgress(Canvas canvas, float progres) {
        // This holds the value, not an angle. It is truncated to an int for the number shown.
        int currentAngle = (int) progres;
        // The whole canvas is painted white on each draw before the arcs go on.
        canvas.drawColor(backgroundColor);
        // Built at the first draw after each measure, so it reflects the current centre and
        // radius.
        if (arcRect == null) {
            arcRect = new RectF((centerX - radius),
                    (centerY - radius),
                    (centerX + radius),
                    (centerY + radius));
        }
        //绘制背景圆弧-底层圆弧
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, trackPaint); // 绘制背景圆弧
        // 绘制进度条
        if (maxValue > 0) {
            // The sweep is value / maxValue * 270. With value 4 and maxValue 8, the fill spans 135
            // degrees, from 135 to 270 (straight up).
            canvas.drawArc(arcRect, startAngle, progres / maxValue * sweepAngle, false, progressPaint);
        }


        //绘制速度单位
        float unitTextWidth = unitPaint.measureText(unit);//文本的实际宽度
        // The unit is centred horizontally with its baseline at centerY + radius, the bottom of
        // the arc's circle, inside the gap.
        final Paint.FontMetrics fontMetrics = unitPaint.getFontMetrics();
        // This ascent-to-descent height only sets the vertical offsets of the value and footer
        // lines below.
        final float unitTextHeight = fontMetrics.descent - fontMetrics.ascent;
//        绘制单位文本
        canvas.drawText(unit, (centerX - unitTextWidth / 2),
                centerY - radius + radius * 2,
                unitPaint);


//        绘制具体速度和结尾文本
        final float valueTextWidth = valuePaint.measureText(String.valueOf(currentAngle));//文本的实际宽度
        final float valueTextHeight = valuePaint.getFontMetrics().bottom - valuePaint.getFontMetrics().top;
        // The value baseline sits a quarter of the unit text height below the centre.
        canvas.drawText(String.valueOf(currentAngle), (centerX - valueTextWidth / 2),
                (centerY + unitTextHeight / 4),
                valuePaint);

        // The footer goes half a value-text height below the value, in the smaller unit font,
        // using the width cached in initPaints.
        canvas.drawText(footerText, (centerX - footerTextWidth / 2),
                (centerY + unitTextHeight / 4 + valueTextHeight / 2),
                unitPaint);
    }

    private void drawArrow(Canvas canvas, int currentAngle) {
        canvas.save();
        // Translating to the centre makes the rotation pivot there. save and restore keep the
        // transform from leaking into later draws.
        canvas.translate(centerX, centerY);

        // The bitmap lies on the negative x axis (180 degrees), so the 315 offset places it at
        // 135, the arc start. Each unit adds 270 / maxValue degrees, so maxValue reaches 45, the arc end.
        canvas.rotate(currentAngle * 270.0f / maxValue + 315.0f);

        // The bitmap starts centerX - strokeWidth - bitmapWidth from the centre along the rotated
        // negative x axis. The -height/2 shift centres it on that axis. Example: value 4 and max 8
        // give a rotation of 450 (90), which places it at 270, the top.
        Matrix matrix = new Matrix();
        matrix.preTranslate(-centerX + strokeWidth + bitmapWidth,-arrowBitmap.getHeight() / 2);
        canvas.drawBitmap(arrowBitmap, matrix, bitmapPaint);
        canvas.restore();
    }
}
