/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees with 3D perspective, while moving
 * it along Z by depth. The Z offset shrinks from depth to zero over the run, or with reverse grows
 * from zero to depth. The Camera is created in initialize, so applyTransformation needs initialize
 * to have run first, which the Animation framework does before any frame.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private final float fromDegrees, toDegrees;
    private Camera camera;
    private final float depth;
    float density = 1;


    public FlipAnimation(Context context, float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
        // Screen density is read once here and later scales down the perspective terms.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        if (reverse) {
            // With reverse the Z offset goes 0 → depth; otherwise it goes depth → 0.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        float[] values = new float[9];
        matrix.getValues(values); //获取数值
        // values[6] and values[7] are the matrix's perspective terms. Dividing them by density
        // keeps the tilt from getting stronger on denser screens; density 3 cuts them to a third.
        values[6] = values[6] / density; //数值修正
        values[7] = values[7] / density; //数值修正
        matrix.setValues(values); //重新赋值

        // Together with the postTranslate below, this moves the pivot from the view origin to
        // (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
