/*
 * Frame container that imitates rounded corners by painting white corner wedges over its drawn
 * children, so it only looks rounded against a white background. The corners to paint and the
 * radius come from the FeedItemView XML attributes or from the setters, and nothing is painted
 * while the radius is 0. dispatchDraw draws the children into a saved layer, paints the chosen
 * corners on top, then restores the layer.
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
import android.widget.FrameLayout;

import com.mibetro.midrive.app.R;

public class FeedFrameLayout extends FrameLayout {

    /**
     * Start is drawn on the left and end on the right; the drawing code makes no layout-direction
     * check.
     */
    private boolean startTopRound;
    private boolean startBottomRound;
    private boolean endTopRound;
    private boolean endBottomRound;
    /**
     * In pixels from getDimension; only XML sets it.
     */
    private float cornerRadius = 0;
    private final Paint fillPaint;
    private final Paint clipPaint;

    public FeedFrameLayout(Context context) {
        this(context, null);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Read only when the view is inflated from XML; a view built in code keeps every
            // corner off and radius 0.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedItemView, defStyleAttr, 0);
            startTopRound = ta.getBoolean(R.styleable.FeedItemView_feedItem6StartTopRound, false);
            startBottomRound = ta.getBoolean(R.styleable.FeedItemView_feedItem5StartBottomRound, false);
            endTopRound = ta.getBoolean(R.styleable.FeedItemView_feedItem4EndTopRound, false);
            endBottomRound = ta.getBoolean(R.styleable.FeedItemView_feedItem3EndBottomRound, false);
            cornerRadius = ta.getDimension(R.styleable.FeedItemView_feedItem2Radius, 0);
            ta.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        clipPaint = new Paint();
        // Paint with no transfer mode, used only to composite the saved layer.
        clipPaint.setXfermode(null);
    }

    /**
     * Unlike the single-corner setters, this invalidates, so the change shows at once.
     */
    public void setRoundCorners(boolean startTop, boolean startBottom, boolean endTop, boolean endBottom) {
        startTopRound = startTop;
        startBottomRound = startBottom;
        endTopRound = endTop;
        endBottomRound = endBottom;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            // The children and the corner wedges go into one offscreen layer, which restore then
            // composites onto the canvas.
            canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clipPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);

            if (startTopRound) {
                drawTopLeftRound(canvas);
            }
            if (endTopRound) {
                drawTopRightRound(canvas);
            }
            if (startBottomRound) {
                drawBottomLeftRound(canvas);
            }
            if (endBottomRound) {
                drawBottomRightRound(canvas);
            }
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * This setter, the three below it and enableAllRounds only change fields without invalidate,
     * so the new corners appear on the next redraw.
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

    public void enableAllRounds() {
        this.endTopRound = true;
        this.endBottomRound = true;
        this.startBottomRound = true;
        this.startTopRound = true;
    }

    public void disableAllRounds() {
        this.endTopRound = false;
        this.endBottomRound = false;
        this.startBottomRound = false;
        this.startTopRound = false;
        invalidate();
    }

    /**
     * Fills the wedge between the top-left corner and a quarter circle of radius r: from (0, r) up
     * to the corner, across to (r, 0), then along the circle in the square 0..2r from its top
     * point at -90 degrees, counter-clockwise, to its left point at 180 degrees.
     */
    private void drawTopLeftRound(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadius);
        path.lineTo(0, 0);
        path.lineTo(cornerRadius, 0);
        path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * Mirrored wedge: the arc starts at angle 0, point (width, r), and sweeps back 90 degrees to
     * (width - r, 0).
     */
    private void drawTopRightRound(Canvas canvas) {
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - cornerRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, cornerRadius);
        path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 0, -90);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * The arc runs from the circle's bottom point (r, height) at 90 degrees to its left point (0,
     * height - r) at 180 degrees.
     */
    private void drawBottomLeftRound(Canvas canvas) {
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, height - cornerRadius);
        path.lineTo(0, height);
        path.lineTo(cornerRadius, height);
        path.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * The arc runs clockwise from (width, height - r) at 0 degrees to (width - r, height) at 90
     * degrees.
     */
    private void drawBottomRightRound(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - cornerRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - cornerRadius);
        path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

}
