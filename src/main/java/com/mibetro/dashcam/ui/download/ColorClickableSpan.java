/*
 * Clickable text span that draws its text in one fixed color without underline and hands each
 * click to the listener given at construction.
 */
package com.mibetro.dashcam.ui.download;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class ColorClickableSpan extends ClickableSpan {
    private SpanClickListener listener;
    @ColorInt
    private int color;

    public ColorClickableSpan(@ColorInt int color, SpanClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onSpanClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        // Applied after the default styling so the fixed color and the removed underline override
        // the link defaults.
        ds.setUnderlineText(false);
    }

    public interface SpanClickListener {
        void onSpanClick(View view);
    }
}
