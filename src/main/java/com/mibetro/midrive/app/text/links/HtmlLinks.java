package com.mibetro.midrive.app.text.links;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.AppHelper;

public class HtmlLinks {


    /**
     * Convert Html coded text into a simple text with all links turned into clickable spans.
     * This renders url text into bold type, and turns them clickable by the user.
     *
     * @param html html-formatted string.
     */
    public static CharSequence toLinkedText(String html) {
        // Uses the app's accent color for links and attaches no extra listener.
        return toLinkedText(html, BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), null);
    }

    public static CharSequence toLinkedText(String html, UrlClickListener urlClickListener) {
        return toLinkedText(html, BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), urlClickListener);
    }

    /**
     * Convert Html coded text into a simple text with all links turned into clickable spans.
     * This renders url text into bold type, and turns them clickable by the user.
     *
     * @param html  html-formatted string.
     * @param color url text color
     */
    public static CharSequence toLinkedText(String html, @ColorInt int color) {
        return toLinkedText(html, color, null);
    }

    public static CharSequence toLinkedText(String html, @ColorInt int color, UrlClickListener urlClickListener) {

        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder buffer = new SpannableStringBuilder(spanned);
        // getSpans returns a new array, so spans can be removed from buffer while looping over it.
        URLSpan[] urlSpans = buffer.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(buffer, urlSpan, color, urlClickListener);
        }

        return buffer;
    }

    private static void replaceUrlSpan(SpannableStringBuilder spans, final URLSpan urlSpan, @ColorInt int color, UrlClickListener urlClickListener) {
        // Bounds must be read before removeSpan below, because a removed span reports -1 for both.
        int start = spans.getSpanStart(urlSpan);
        int end = spans.getSpanEnd(urlSpan);
        // A click always opens WebViewActivity with the link under the "url" key. The optional
        // listener is told only after that.
        LinkSpan linkSpan = new LinkSpan(color, view -> {
            String url = urlSpan.getURL();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            AppHelper.startActivity(BaseApplication.getAppContext(), WebViewActivity.class, bundle);
            if (urlClickListener != null) {
                urlClickListener.onUrlClicked(url);
            }
        });
        // Bold and LinkSpan cover exactly the old URLSpan range. Exclusive flags keep text
        // inserted at either edge outside them.
        spans.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Removing the URLSpan leaves LinkSpan as the only click handler on that range.
        spans.removeSpan(urlSpan);
    }

    public interface UrlClickListener {
        void onUrlClicked(String url);
    }

}
