/*
 * Base drawable that keeps one Paint for subclasses to draw with, filled and antialiased, with an
 * opaque grey as the default colour. The color, alpha and color-filter setters all change that
 * same paint.
 */
package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 基于画笔的图像
 */

public abstract class PaintDrawable extends Drawable {

    protected Paint paint = new Paint();

    protected PaintDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the paint's alpha.
        return PixelFormat.TRANSLUCENT;
    }

}
