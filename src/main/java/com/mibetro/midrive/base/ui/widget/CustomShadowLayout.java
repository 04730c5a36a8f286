package com.mibetro.midrive.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Card of the device list: keeps a margin round its one child and draws a soft shadow there,
 * under a white rounded card of the child's bounds.
 */
public class CustomShadowLayout extends FrameLayout {
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private final float radius;

    public CustomShadowLayout(Context context) {
        this(context, null);
    }

    public CustomShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 8 * density;
        int shadow = (int) (8 * density);
        setPadding(shadow, shadow / 2, shadow, shadow * 3 / 2);
        cardPaint.setColor(Color.WHITE);
        cardPaint.setShadowLayer(shadow * 3 / 4f, 0, shadow / 4f, 0x40000000);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View child = getChildAt(0);
        if (child != null) {
            card.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(card, radius, radius, cardPaint);
        }
        super.dispatchDraw(canvas);
    }
}
