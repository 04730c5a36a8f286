/*
 * Wraps a context so a view picks up the theme overlay named by the materialThemeOverlay
 * attribute, resolved from the view's XML attributes, default style attribute and default style
 * resource. wrap resolves that overlay id first and wraps the context in a ContextThemeWrapper
 * only when it is not already themed with the same id. It then layers any android:theme or
 * app:theme value on top, so that value wins over the overlay.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] { android.R.attr.theme, R.attr.theme };
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[] { R.attr.materialThemeOverlay };

  private MaterialThemeOverlay() {
    // no op
  }

  @NonNull
  public static Context wrap(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    int materialThemeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    // Skips wrapping when the context is already a ContextThemeWrapper whose theme id equals the
    // resolved overlay, so repeated calls do not stack identical wrappers.
    boolean shouldApplyOverlay =
        !(context instanceof ContextThemeWrapper)
            || (((ContextThemeWrapper) context).getThemeResId() != materialThemeOverlayId);
    if (materialThemeOverlayId != 0 && shouldApplyOverlay) {
      Context contextThemeWrapper = new ContextThemeWrapper(context, materialThemeOverlayId);
      // Retrieve the android:theme or app:theme value from the attributes.
      int androidThemeResId = obtainAndroidThemeOverlayId(context, attrs);
      // applyStyle with force true lets the view's own theme attribute override any values the
      // overlay set.
      if (androidThemeResId != 0) {
        // If there is a theme value apply it as the outermost theme.
        contextThemeWrapper.getTheme().applyStyle(androidThemeResId, true);
      }
      return contextThemeWrapper;
    } else {
      // With no overlay found (id 0), or an identical one already in place, the caller's context
      // is returned unchanged.
      return context;
    }
  }

  @StyleRes
  private static int obtainMaterialThemeOverlayId(@NonNull Context context, @Nullable AttributeSet attrs,
      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    // Index 0 is the only entry of the one-element attribute array; 0 means no overlay was set.
    int themeOverlayResId = a.getResourceId(0, 0);
    a.recycle();
    return themeOverlayResId;
  }

  @StyleRes
  private static int obtainAndroidThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
    int androidThemeResId = a.getResourceId(0, 0);
    int appThemeResId = a.getResourceId(1, 0);
    a.recycle();
    // android:theme takes precedence, so when both are set the app:theme value is ignored; 0 means
    // neither is present.
    if (androidThemeResId != 0) {
      return androidThemeResId;
    } else if (appThemeResId != 0) {
      return appThemeResId;
    } else {
      return 0;
    }
  }
}
