/*
 * Draws a bitmap through a BitmapShader so that it covers the drawable's bounds. draw only fills
 * the bounds rectangle with the shader paint. Which part of the bitmap appears is set entirely by
 * the local matrix that onBoundsChange puts on the shared shader. Until bounds are set, the stored
 * rectangle is empty and nothing is drawn.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BitmapShaderDrawable extends Drawable {

    protected final Bitmap bitmap;
    protected final BitmapShader shader;
    protected final RectF bitmapRect;
    protected final RectF bounds = new RectF();
    protected final int bitmapWidth;
    protected final int bitmapHeight;
    protected final int cornerRadius;
    protected final Paint paint;

    public BitmapShaderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapRect = new RectF(0, 0, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // Set to 8% of the bitmap height, truncated: a height of 500 gives 40. Nothing here draws
        // rounded corners with it; onBoundsChange uses it to crop that many rows off the top.
        cornerRadius = (int) ((double) bitmapHeight * 0.08D);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }


    public void draw(Canvas canvas) {
        RectF b = this.bounds;
        canvas.drawRect(b, paint);
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(0, 0, bounds.width(), bounds.height());
        int boundsWidth = (int) this.bounds.width();
        int boundsHeight = (int) this.bounds.height();
        float startTranslateX = 0.0F;
        float startTranslateY = 0.0F;
        float scale;
        // Compares aspect ratios by cross-multiplying, which avoids division. For a 1000x500
        // bitmap in 400x400 bounds, 1000*400 > 400*500, so the wider bitmap takes this branch.
        if (bitmapWidth * boundsHeight > boundsWidth * bitmapHeight) {
            // Fits the bitmap height, less cornerRadius, to the bounds height and shifts up by the
            // scaled cornerRadius so those top rows fall outside. With the example above, scale =
            // 400/460 ≈ 0.87, the Y shift ≈ -34.8, and the X shift (400 - 869.6) / 2 ≈ -234.8
            // centers the excess width.
            scale = (float) boundsHeight / (float) (bitmapHeight - cornerRadius);
            startTranslateY = -1 * cornerRadius * scale;
            startTranslateX = (boundsWidth - bitmapWidth * scale) * 0.5F;
        } else {
            // Fits the width and centers vertically. Any gap above or below is filled by CLAMP,
            // which repeats the edge pixels.
            scale = (float) boundsWidth / (float) bitmapWidth;
            startTranslateY = (boundsHeight - bitmapHeight * scale) * 0.5F;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels. postTranslate applies them after scaling, so they
        // are in bounds pixels, not bitmap pixels.
        matrix.postTranslate(Math.round(startTranslateX), Math.round(startTranslateY));
        shader.setLocalMatrix(matrix);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
