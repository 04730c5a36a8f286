package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Dims its area except a round hole around the pierce point, so the control below shows through.
 * The point is given in pixels relative to this view.
 */
public class PiercedImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float pierceX = -1;
    private float pierceY = -1;

    public PiercedImageView(Context context) {
        this(context, null);
    }

    public PiercedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
    }

    public void setPiercePoint(float x, float y) {
        pierceX = x;
        pierceY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (pierceX >= 0 && pierceY >= 0) {
            path.addCircle(pierceX, pierceY, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}
