/*
 * Draws an image and, when a positive radius comes from XML, paints white quarter-round fills over
 * chosen corners so the image looks rounded against a white background. The corner choice starts
 * from the styled attributes. It can later be changed through setRoundCorners, roundAll,
 * resetRounds and the single-corner setters, and dispatchDraw reads the flags at each draw. An
 * optional square mode makes the measured height equal the width.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mibetro.midrive.app.R;

public class FeedImageView extends AppCompatImageView {

    /**
     * Corner flags: start/end always map to left/right in drawing, with no layout-direction check;
     * allRound covers every corner regardless of the other four.
     */
    private boolean startTopRound, startBottomRound, endTopRound, endBottomRound, allRound, square;
    /**
     * Pixel radius, read only from the feedItem2Radius attribute; there is no setter, so a view
     * built without attributes keeps 0 and never paints corners.
     */
    private float radius = 0;
    /**
     * White anti-aliased fill used for all four corner shapes; the corners only blend in where the
     * surrounding background is also white.
     */
    private final Paint fillPaint;
    private final Paint layerPaint;

    public FeedImageView(Context context) {
        this(context, null);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = t.getBoolean(R.styleable.FeedItemView_feedItem6StartTopRound, false);
            startBottomRound = t.getBoolean(R.styleable.FeedItemView_feedItem5StartBottomRound, false);
            endTopRound = t.getBoolean(R.styleable.FeedItemView_feedItem4EndTopRound, false);
            endBottomRound = t.getBoolean(R.styleable.FeedItemView_feedItem3EndBottomRound, false);
            allRound = t.getBoolean(R.styleable.FeedItemView_feedItem0AllRound, false);
            radius = t.getDimension(R.styleable.FeedItemView_feedItem2Radius, 0f);
            square = t.getBoolean(R.styleable.FeedItemView_feedItem1Square, false);
            t.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    public void setRoundCorners(boolean startTopRound, boolean startBottomRound, boolean endTopRound, boolean endBottomRound) {
        this.startTopRound = startTopRound;
        this.startBottomRound = startBottomRound;
        this.endTopRound = endTopRound;
        this.endBottomRound = endBottomRound;
        // Redraw so the new flags take effect at once.
        invalidate();
    }

    public void roundAll() {
        this.allRound = true;
        invalidate();
    }

    public void resetRounds() {
        // Clears the four per-corner flags but leaves allRound, so after roundAll every corner is
        // still covered.
        this.startTopRound = endTopRound = startBottomRound = endBottomRound = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A radius of 0 or less skips the layer and all corner work.
        if (radius > 0) {
            // Offscreen layer over the whole canvas; the corner fills are drawn into it and the
            // layer is blended back with the plain layerPaint at restore.
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
            // View.draw calls dispatchDraw after onDraw, so the fills land on top of the image
            // content.
            super.dispatchDraw(canvas);
            // Cover the selected corners with white fills so they appear rounded
            if (startTopRound || allRound) drawTopLeftCorner(canvas);
            if (endTopRound || allRound) drawTopRightCorner(canvas);
            if (startBottomRound || allRound) drawBottomLeftCorner(canvas);
            if (endBottomRound || allRound) drawBottomRightCorner(canvas);
            // Pops the layer saved above; every saveLayer here must be paired with this restore.
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Fills the area between the corner point and a quarter arc. For radius 16 the path runs
     * (0,16) to (0,0) to (16,0), then arcs over the oval (0,0,32,32) from -90° sweeping -90° to
     * end at (0,16).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path topLeftPath = new Path();
        topLeftPath.moveTo(0, radius);
        topLeftPath.lineTo(0, 0);
        topLeftPath.lineTo(radius, 0);
        RectF dstRectF = new RectF(0, 0, radius * 2, radius * 2);
        topLeftPath.arcTo(dstRectF, -90f, -90f);
        topLeftPath.close();
        canvas.drawPath(topLeftPath, fillPaint);
    }

    /**
     * Right-edge mirror: start at (width-r,0), go to the corner (width,0) and down to (width,r),
     * then sweep -90° from 0° on the oval, ending back at (width-r,0).
     */
    private void drawTopRightCorner(Canvas canvas) {
        int width = getWidth();
        Path topRightPath = new Path();
        topRightPath.moveTo(width - radius, 0);
        topRightPath.lineTo(width, 0);
        topRightPath.lineTo(width, radius);
        RectF dstRectF = new RectF(width - radius * 2, 0, width, radius * 2);
        topRightPath.arcTo(dstRectF, 0f, -90f);
        topRightPath.close();
        canvas.drawPath(topRightPath, fillPaint);
    }

    /**
     * Bottom-left mirror: the corner is at (0,height); the arc starts at 90°, the point
     * (r,height), and sweeps +90° to (0,height-r).
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        int height = getHeight();
        Path bottomLeftPath = new Path();
        bottomLeftPath.moveTo(0, height - radius);
        bottomLeftPath.lineTo(0, height);
        bottomLeftPath.lineTo(radius, height);
        RectF dstRectF = new RectF(0, height - radius * 2, radius * 2, height);
        bottomLeftPath.arcTo(dstRectF, 90f, 90f);
        bottomLeftPath.close();
        canvas.drawPath(bottomLeftPath, fillPaint);
    }

    /**
     * Bottom-right: the corner is at (width,height); the arc starts at 0°, the point
     * (width,height-r), and sweeps 90° to (width-r,height). Size is read at each draw, so the
     * corners follow size changes.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        final Path bottomLeftPath = new Path();
        bottomLeftPath.moveTo(width - radius, height);
        bottomLeftPath.lineTo(width, height);
        bottomLeftPath.lineTo(width, height - radius);
        RectF dstRectF = new RectF(width - radius * 2, height - radius * 2, width, height);
        bottomLeftPath.arcTo(dstRectF, 0f, 90f);
        bottomLeftPath.close();
        canvas.drawPath(bottomLeftPath, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square) {
            // getDefaultSize returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
            // So a 300px width spec measures 300x300, and an unspecified width gives 0x0; the
            // height spec is ignored.
            final int width = getDefaultSize(0, widthMeasureSpec);
            setMeasuredDimension(width, width);
            setMaxHeight(width);
            setMaxWidth(width);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Unlike setRoundCorners, these setters only store the flag without invalidating; the change
     * shows at the next draw.
     */
    public void setEndBottomRound(boolean endBottomRound) {
        this.endBottomRound = endBottomRound;
    }

    public void setEndTopRound(boolean endTopRound) {
        this.endTopRound = endTopRound;
    }

    public void setStartBottomRound(boolean startBottomRound) {
        this.startBottomRound = startBottomRound;
    }

    public void setStartTopRound(boolean startTopRound) {
        this.startTopRound = startTopRound;
    }
}
