/*
 * Draws one time segment of a timeline: a tinted block with a gradient underline, tick marks with
 * HH:mm labels beneath, an optional gap at the end, and no-data panels half a screen wide on the
 * left, right or both sides. setData must supply the TimePart first, since onMeasure, onDraw and
 * the gap checks all read it. onMeasure turns the time span into ruleWidth at unitGap pixels per
 * getUnit() milliseconds, builds the type's gradient and sizes the view. onDraw then paints the
 * right panel, bar, ticks, gap and left panel in that order from those values, and timeAt maps a
 * tick index back to a Date with the same unit.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.TimePart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeRuleView extends View {

    public static final int MILLIS_PER_SECOND = 1000;
    /**
     * Set from the TimePart in setData; adds gapWidth to the measured width and enables
     * drawGapBar.
     */
    private boolean hasGap = false;
    /**
     * Null until setData is called.
     */
    private TimePart timePart;
    private int ruleWidth = 0;
    /**
     * Overridden by the gapWidth attribute, then replaced per gap type in setData.
     */
    private int gapWidth = DashCamUtils.dpToPx(20); // the gap width in px
    private Paint paint;
    private int bgColor = Color.parseColor("#444444");

    private int lineWidth;
    private float smallTickHeight;
    private float midTickHeight;
    /**
     * Top of the tick marks, set in onMeasure just below the gradient bar.
     */
    private float tickY;
    /**
     * Half the width of "00:00", used to center each time label on its tick.
     */
    private final float labelHalfWidth;
    private final int lightTickColor = Color.parseColor("#999999");
    private final int headerHeight = DashCamUtils.dpToPx(35);
    private final float gradientBarThickness = DashCamUtils.dpToPx(1);

    private int gradationColor;
    private float gradationTextSize;
    private float gradationTextGap;
    private int gapColor = Color.parseColor("#888888");
    private TextPaint textPaint;
    private int longInterval;
    private int shortInterval;
    /**
     * Half the real screen width: the width of each no-data panel and the offset used for a right
     * gap.
     */
    int halfScreenWidth = 0;
    private int totalWidth;
    private int totalHeight;
    /**
     * Raw pixels, used only on Lollipop and later for rounded corners.
     */
    float cornerRadius = 8;
    /**
     * Seconds per tick; setData sets it to the buffer duration, or to 30 for the full-range type.
     */
    private int unitSeconds = 60;
    /**
     * Gradient for the underline and hex color for the tinted block, built in onMeasure.
     */
    private Pair<LinearGradient, String> gradientPair;
    /**
     * Pixels between neighbouring ticks.
     */
    private int unitGap;
    private Drawable gapDateLine;
    private int rectHeight = DashCamUtils.dpToPx(46);

    public static final int DEFAULT_UNIT_SECONDS = 30;
    public static final String TIME_PATTERN = "HH:mm";

    public TimeRuleView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Each attribute falls back to the given default when absent; recycle at the end hands the
        // TypedArray back.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeRuleView);
        bgColor = ta.getColor(R.styleable.TimeRuleView_bgColor, bgColor);
        lineWidth = DashCamUtils.dpToPx(1);
        smallTickHeight = ta.getDimension(R.styleable.TimeRuleView_smallScaleHeight, DashCamUtils.dpToPx(7));
        midTickHeight = ta.getDimension(R.styleable.TimeRuleView_midScaleHeight, DashCamUtils.dpToPx(9));
        gradationColor = ta.getColor(R.styleable.TimeRuleView_gradationColor, Color.GRAY);
        gradationTextSize = ta.getDimension(R.styleable.TimeRuleView_gradationTextSize, DashCamUtils.spToPx(12));
        gradationTextGap = ta.getDimension(R.styleable.TimeRuleView_gradationTextGap, DashCamUtils.dpToPx(2));
        gapColor = ta.getColor(R.styleable.TimeRuleView_gapColor, gapColor);
        unitGap = (int) ta.getDimension(R.styleable.TimeRuleView_unitGap, getResources().getDimension(R.dimen.dc_timeline_unit_gap));
        gapWidth = (int) ta.getDimension(R.styleable.TimeRuleView_gapWidth, gapWidth);
        rectHeight = (int) ta.getDimension(R.styleable.TimeRuleView_rectHeight, rectHeight);
        longInterval = 10 * MILLIS_PER_MINUTE;
        shortInterval = 5 * MILLIS_PER_MINUTE;
        noDataText = context.getString(R.string.dc_timeline_no_more_data);

        // The extra 1.5 × cornerRadius (12 px) of height makes up for the band clipped off the
        // bottom of the rounded block in drawGradientBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rectHeight = rectHeight + (int) (cornerRadius * 1.5f);
        }
        ta.recycle();
    }

    String noDataText;

    /**
     * Fills the no-data panel beside the bar with noDataText centered in it, then restores
     * textPaint because drawTicks uses it for labels.
     */
    private void drawGapLabel(Canvas canvas) {
        paint.reset();
        paint.setColor(Color.TRANSPARENT);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(DashCamUtils.spToPx(14));
        Rect bounds = new Rect();
        textPaint.getTextBounds(noDataText, 0, noDataText.length(), bounds);
        // A left gap puts the panel at the right end of the view; a right gap puts it at the left.
        if (isLeftGap()) {
            canvas.drawRect(totalWidth - halfScreenWidth, rectHeight, totalWidth, totalHeight, paint);
            canvas.drawText(noDataText, totalWidth - halfScreenWidth + (halfScreenWidth - bounds.width()) / 2f, (totalHeight - bounds.height()) * 0.5f, textPaint);
        }
        if (isRightGap()) {
            canvas.drawRect(0, rectHeight, halfScreenWidth, totalHeight, paint);
            canvas.drawText(noDataText, (halfScreenWidth - bounds.width()) / 2f, (totalHeight - bounds.height()) * 0.5f, textPaint);
        }
        textPaint.setColor(gradationColor);
        textPaint.setTextSize(gradationTextSize);
    }

    /**
     * Gap types 2 and 5 get 40dp, types 1 and 6 get 10dp, and all others none.
     */
    public static int gapWidthForType(int type) {
        switch (type) {
            case 2:
            case 5:
                return DashCamUtils.dpToPx(40);
            case 1:
            case 6:
                return DashCamUtils.dpToPx(10);
            default:
                return 0;
        }
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: initPaints reads the text size and color set by readAttributes, and
        // labelHalfWidth needs the configured textPaint.
        readAttributes(context, attrs);
        initPaints();
        labelHalfWidth = textPaint.measureText("00:00") * 0.5f;
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(gradationTextSize);
        textPaint.setColor(gradationColor);
        halfScreenWidth = DashCamUtils.getRealScreenWidth(getContext()) / 2;
        gapDateLine = ResourcesCompat.getDrawable(getResources(), R.drawable.dc_ic_timeline_gap_date_line, null);
    }

    public boolean isLeftGap() {
        // Type 7 is both a left and a right gap, so both panels are drawn and measured.
        return 4 == timePart.getGapType() || 7 == timePart.getGapType();
    }

    public boolean isRightGap() {
        return 3 == timePart.getGapType() || 5 == timePart.getGapType()
                || 6 == timePart.getGapType() || 7 == timePart.getGapType();
    }

    public boolean isFullRangeType() {
        return 5 == timePart.getType();
    }

    public TimePart getTimePart() {
        return timePart;
    }

    public int getUnitGap() {
        return unitGap;
    }

    /**
     * Full-range segments use unitSeconds/2 minutes per tick, which is 15 min since setData sets
     * 30; others use unitSeconds seconds, e.g. 10 000 ms for a buffer of 10.
     */
    public int getUnit() {
        if (isFullRangeType()) {
            return unitSeconds / 2 * MILLIS_PER_MINUTE;
        } else {
            return unitSeconds * MILLIS_PER_SECOND;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftOffset = 0;
        // A right gap shifts the bar and ticks right by half a screen to leave room for the panel
        // at the left.
        if (isRightGap()) {
            leftOffset = halfScreenWidth;
            drawGapLabel(canvas);
        }
        drawGradientBar(canvas, leftOffset);
        drawTicks(canvas, leftOffset);
        drawGapBar(canvas);
        if (isLeftGap()) {
            drawGapLabel(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // e.g. a 10 min span at 10 s per tick gives 60 ticks; a span shorter than one unit still
        // gets one tick's width.
        int tickCount = (int) (timePart.getEndTime().getTime() - timePart.getStartTime().getTime()) / getUnit();
        if (tickCount == 0) {
            tickCount = 1;
        }
        long timeSpan = tickCount * unitGap;
        ruleWidth = (int) timeSpan;
        // Built here because the gradient spans ruleWidth, which has just been set.
        gradientPair = gradientForType(timePart.getType());

        // Width adds the gap for segments that have one, plus half a screen per gap side, twice
        // for type 7.
        totalWidth = ruleWidth + (hasGap ? gapWidth : 0);
        if (isLeftGap() || isRightGap()) {
            totalWidth += halfScreenWidth;
        }

        if (isLeftGap() && isRightGap()) {
            totalWidth += halfScreenWidth;
        }

        totalHeight = headerHeight + rectHeight;
        // Ticks start 10 px below the gradient strip.
        tickY = rectHeight + gradientBarThickness + 10;
        setMeasuredDimension(totalWidth, totalHeight);
    }

    public final static int MILLIS_PER_MINUTE = 60 * 1000;

    private void drawGradientBar(Canvas canvas, float left) {
        if (timePart == null) {
            return;
        }
        // Repeats the width calculation from onMeasure in long arithmetic.
        long timeSpan = timePart.getEndTime().getTime() - timePart.getStartTime().getTime();
        long tickCount = (timeSpan) / getUnit();
        if (tickCount < 1) {
            tickCount = 1;
        }
        long ruleWidth = tickCount * unitGap;
        // Type color at alpha 51 of 255, about 20% opacity.
        paint.setColor(ColorUtils.setAlphaComponent(Color.parseColor(gradientPair.second), 51));
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clipping at rectHeight - cornerRadius cuts away the bottom rounded corners, leaving
            // only the top ones rounded.
            canvas.clipRect(left, 0, ruleWidth + left, rectHeight - cornerRadius);
            canvas.drawRoundRect(left, 0, ruleWidth + left, rectHeight, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(left, 0, ruleWidth + left, rectHeight, paint);
        }
        canvas.restore();
        paint.reset();
        paint.setShader(gradientPair.first);
        canvas.save();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The gradient strip covers the clipped band plus the 1dp underline; its round rect
            // starts higher, so only its lower, smaller-radius corners show.
            canvas.clipRect(left, rectHeight - cornerRadius, ruleWidth + left, rectHeight + gradientBarThickness);
            canvas.drawRoundRect(left, rectHeight - cornerRadius * 2, ruleWidth + left, rectHeight + gradientBarThickness, cornerRadius * 0.5f, cornerRadius * 0.5f, paint);
        } else {
            canvas.drawRect(left, rectHeight, left + ruleWidth, rectHeight + gradientBarThickness, paint);
        }
        canvas.restore();
    }

    /**
     * Tick index to time, e.g. pos 3 at 10 s per tick gives the start plus 30 s.
     */
    public Date timeAt(int pos) {
        Calendar c = Calendar.getInstance();
        c.setTime(timePart.getStartTime());
        c.add(Calendar.MILLISECOND, (int) (getUnit() * pos));
        return c.getTime();
    }

    public boolean hasGap() {
        return hasGap;
    }

    private void drawTicks(Canvas canvas, int xStart) {
        if (timePart == null) {
            return;
        }
        canvas.save();
        paint.reset();
        // Starts half a line width in so the first stroke is not cut at the edge.
        int currentX = xStart + lineWidth / 2;
        paint.setColor(bgColor);
        paint.setStrokeWidth(lineWidth);
        long t = floorToTenSeconds(timePart.getStartTime()).getTime();
        // With no left offset the second condition keeps going until x passes unitGap + lineWidth,
        // so even a short span gets at least two ticks.
        while (t <= timePart.getEndTime().getTime() || currentX <= unitGap + lineWidth) {
            // Major ticks get a label and a mid-length light line, mid ticks only the line, and
            // the rest a shorter line in bgColor centered within the mid-tick height.
            if (isMajorTick(t)) {
                SimpleDateFormat format = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
                String date = DateUtil.formatDate(t, format);
                canvas.drawText(date, currentX - labelHalfWidth, tickY + midTickHeight + gradationTextGap + gradationTextSize, textPaint);
                paint.setColor(lightTickColor);
                canvas.drawLine(currentX, tickY, currentX, tickY + midTickHeight, paint);
            } else if (isMidTick(t)) {
                paint.setColor(lightTickColor);
                canvas.drawLine(currentX, tickY, currentX, tickY + midTickHeight, paint);
            } else {
                paint.setColor(bgColor);
                canvas.drawLine(currentX, tickY + (midTickHeight - smallTickHeight) / 2, currentX, tickY + (midTickHeight - smallTickHeight) / 2 + smallTickHeight, paint);
            }
            t += getUnit();
            currentX += unitGap;
        }
        canvas.restore();
    }

    private boolean isMidTick(long currentTimestamp) {
        if (isFullRangeType()) {
            return false;
        }

        Calendar tTime = Calendar.getInstance();
        tTime.setTimeInMillis(currentTimestamp);

        // At 10 s per tick every whole minute qualifies, the same rule as isMajorTick, so those
        // ticks always take the major branch; otherwise every fifth minute qualifies.
        boolean mid = unitSeconds == 10 ? tTime.get(Calendar.SECOND) == 0 : tTime.get(Calendar.MINUTE) % 5 == 0;
        // Ticks within two units of either end are skipped, e.g. the first and last 20 s at 10 s
        // per tick, keeping labels off the segment edges.
        return mid && (currentTimestamp >= timePart.getStartTime().getTime() + unitSeconds * 2 * MILLIS_PER_SECOND) && (currentTimestamp <= timePart.getEndTime().getTime() - unitSeconds * 2 * MILLIS_PER_SECOND);
    }

    private boolean isMajorTick(long currentTimestamp) {
        if (isFullRangeType()) {
            return false;
        }

        Calendar tTime = Calendar.getInstance();
        tTime.setTimeInMillis(currentTimestamp);

        // Every whole minute at 10 s per tick, otherwise minutes divisible by 10.
        boolean major = unitSeconds == 10 ? tTime.get(Calendar.SECOND) == 0 : tTime.get(Calendar.MINUTE) % 10 == 0;
        return major && (currentTimestamp >= timePart.getStartTime().getTime() + unitSeconds * 2 * MILLIS_PER_SECOND) && (currentTimestamp <= timePart.getEndTime().getTime() - unitSeconds * 2 * MILLIS_PER_SECOND);
    }

    /**
     * Drops the last seconds digit of the formatted time, e.g. 12:03:47 becomes 12:03:40, and
     * parses it back; formatDateTime's output has to match the pattern parsed here.
     */
    private Date floorToTenSeconds(Date startTime) {
        String startTimeText = DateUtil.formatDateTime(startTime);
        String substring = startTimeText.substring(0, startTimeText.length() - 1);
        String floored = substring + "0";
        return DateUtil.parseDate(floored, "yyyy-MM-dd HH:mm:ss");
    }

    private void drawGapBar(Canvas canvas) {
        if (hasGap) {
            canvas.save();
            // Gap types 2 and 5 show a 1dp date line near the middle of the gap, from the top down
            // to the bottom of the tick marks.
            if (timePart.getGapType() == 2 || timePart.getGapType() == 5) {
                gapDateLine.setBounds(totalWidth - (int) (gapWidth * 0.5f) - DashCamUtils.dpToPx(1), 0, totalWidth - (int) (gapWidth * 0.5f) - DashCamUtils.dpToPx(1) + DashCamUtils.dpToPx(1), (int) (tickY + midTickHeight));
                gapDateLine.draw(canvas);
            }
            paint.reset();
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(totalWidth - gapWidth, 0, totalWidth, totalHeight, paint);
            canvas.restore();
        }
    }

    /**
     * Only invalidates; the widths from onMeasure change on the next layout pass.
     */
    public void setData(TimePart part, int bufferDuration) {
        timePart = part;
        hasGap = part.isHasGap();
        gapWidth = gapWidthForType(part.getGapType());
        // A buffer of 10 sets the intervals to 30 s and 60 s; other values keep the 5 and 10 min
        // set in readAttributes.
        if (bufferDuration == 10) {
            shortInterval = 30 * MILLIS_PER_SECOND;
            longInterval = 60 * MILLIS_PER_SECOND;
        }
        // Must come after the timePart assignment, since isFullRangeType reads it.
        unitSeconds = isFullRangeType() ? 30 : bufferDuration;
        invalidate();
    }

    /**
     * Maps segment types 1, 2, 5 and any other to a two-stop horizontal gradient across ruleWidth
     * plus a base color string; it reads the ruleWidth field, so the width must be set first.
     */
    public Pair<LinearGradient, String> gradientForType(int type) {
        switch (type) {
            case 1:
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{0xFFFE3B3B, 0xFFFF527B}, null, Shader.TileMode.CLAMP), "#FF485F");
            case 2:
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{0xFFFFD56B, 0xFFFFCA28}, null, Shader.TileMode.CLAMP), "#FFCB31");
            case 5:
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{0xFF8C69FD, 0xFF7B7BFD}, null, Shader.TileMode.CLAMP), "#866FFD");
            default:
                return new Pair<>(new LinearGradient(0, 0, ruleWidth, 0, new int[]{0xFF16DF8D, 0xFF3FDE50}, null, Shader.TileMode.CLAMP), "#3CDE55");
        }
    }

    public int getRuleWidth() {
        return ruleWidth;
    }

    /**
     * Leaves out the left panel width when there is a right gap.
     */
    public int getRuleWidthAndGap() {
        return isRightGap() ? totalWidth - halfScreenWidth : totalWidth;
    }

    /**
     * getGapWidth and getGapSize return the same value.
     */
    public int getGapWidth() {
        return gapWidth;
    }

    public int getGapSize() {
        return gapWidth;
    }

    public interface OnRuleChangeListener {
        void onRuleChanged(int position);
    }
}
