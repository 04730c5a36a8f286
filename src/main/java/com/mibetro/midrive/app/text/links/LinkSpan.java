/*
 * Clickable span that HtmlLinks puts in place of URLSpan. It paints its text in one fixed colour
 * without an underline and passes each click to its listener.
 */
package com.mibetro.midrive.app.text.links;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class LinkSpan extends ClickableSpan {

    @ColorInt
    private int color;
    private ClickListener listener;

    LinkSpan(@ColorInt int color, ClickListener listener) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(@NonNull View widget) {
        listener.onSpanClicked(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // super applies the default link colour and underline, so the overrides must follow it.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public interface ClickListener {
        void onSpanClicked(View view);
    }
}
