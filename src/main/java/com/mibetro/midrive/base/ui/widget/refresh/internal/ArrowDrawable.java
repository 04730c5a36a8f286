/*
 * Draws a filled downward-pointing arrow sized to the drawable's bounds. The arrow has a vertical
 * shaft whose width is 30/225 of the bounds' width, and a head whose tip touches the bottom centre
 * and whose wings reach both side edges at half height. The outline is rebuilt only when the
 * bounds change size; otherwise the cached path is drawn again.
 */
package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/**
 * 箭头图像
 */

public class ArrowDrawable extends PaintDrawable {

    /**
     * Size the cached path was built for; because these start at zero, the first draw with
     * non-zero bounds builds the path.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private Path path = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Integer maths: a width of 225 gives a 30-pixel bar, and a width of 100 gives 13.
        int barHeight = width * 30 / 225;

        if (!(lastWidth == width && lastHeight == height)) {
            path.reset();
            float sqrt2 = (float) (0.7071067811865475f);//Math.sqrt(2)/2;
            float sqrt2barHeight = barHeight * sqrt2;
            float h = barHeight / sqrt2;
            path.moveTo(width / 2f, height);//fractor left-top line
            path.lineTo(0, height / 2f);//fractor left-center line
            path.lineTo(sqrt2barHeight, height / 2f - sqrt2barHeight);//fractor left-bottom line
            path.lineTo(width/2f-barHeight/2f, height - h - barHeight/2f);//left line1
            path.lineTo(width/2f-barHeight/2f, 0);//left line2
            path.lineTo(width/2f+barHeight/2f, 0);//right line1
            path.lineTo(width/2f+barHeight/2f, height - h - barHeight/2f);//right line2
            path.lineTo(width - sqrt2barHeight, height / 2f - sqrt2barHeight);//fractor right-bottom line
            path.lineTo(width, height / 2f);//fractor right-center line
            path.close();//fractor right-top line
            lastWidth = width;
            lastHeight = height;
        }

        canvas.drawPath(path, paint);
    }
}
