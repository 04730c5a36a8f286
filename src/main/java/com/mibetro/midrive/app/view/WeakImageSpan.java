/*
 * ImageSpan that holds its drawable through a weak reference and gets it again from getDrawable
 * once the reference has been cleared. It draws the drawable centered vertically in the line's
 * top-to-bottom box rather than on the baseline.
 */
package com.mibetro.midrive.app.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakImageSpan extends ImageSpan {

    private WeakReference<Drawable> drawableRef;

    public WeakImageSpan(@NonNull Drawable drawable) {
        super(drawable);
        drawableRef = new WeakReference<>(drawable);
    }

    private Drawable getCachedDrawable() {
        Drawable refDrawable = null;
        if (drawableRef != null) {
            refDrawable = drawableRef.get();
        }
        if (refDrawable == null) {
            refDrawable = getDrawable();
            drawableRef = new WeakReference<>(refDrawable);
        }
        return refDrawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        canvas.save();
        // 垂直居中于行内
        int transY = top + ((bottom - top) >> 1)
                - (getCachedDrawable().getBounds().height() >> 1);

        // For example, top 0, bottom 40 and a drawable height of 20 give transY 10; both halves
        // are found by a right shift, so odd sizes round down.
        canvas.translate(x, transY);
        drawableRef.get().draw(canvas);

        canvas.restore();
    }
}
