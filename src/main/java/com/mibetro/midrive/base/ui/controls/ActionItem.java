/*
 * Holds one action's icon, label, enabled flag and click listener, and copies them onto a row's
 * views in bind. The item keeps the view it was last bound to, so setEnabled updates that view at
 * once. The icon, text and listener setters only change the stored values, and they show up at the
 * next bind.
 */
package com.mibetro.midrive.base.ui.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ActionItem {

    private
    @DrawableRes
    int iconRes;

    private
    @StringRes
    int textRes;

    private
    @NonNull
    View.OnClickListener clickListener;

    private boolean enabled = true;

    /**
     * This is the last view passed to bind, and it stays null until the first bind. setEnabled
     * uses it to push state changes straight to the screen.
     */
    private View view;

    public ActionItem(@DrawableRes int iconRes, @StringRes int textRes, boolean enabled, @NonNull View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.clickListener = clickListener;
        this.enabled = enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setTextRes(@StringRes int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return this.textRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(@NonNull View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Replaces the remembered view, so later setEnabled calls affect only the view from the most
     * recent bind.
     */
    public void bind(View view, ImageView imageView, TextView textView) {
        this.view = view;
        imageView.setImageResource(getIconRes());
        textView.setText(getTextRes());
        view.setEnabled(isEnabled());
        view.setOnClickListener(getClickListener());
    }
}
