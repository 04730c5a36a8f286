/*
 * MotionLayout whose transition progress follows the scroll of its parent AppBarLayout, from 0
 * when fully expanded to 1 when fully collapsed.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import com.google.android.material.appbar.AppBarLayout;

public class CollapsingTopBar extends MotionLayout implements AppBarLayout.BaseOnOffsetChangedListener<AppBarLayout> {

    public CollapsingTopBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset runs from 0 down to minus the total scroll range, so an offset of -50 with a
        // range of 200 gives 0.25.
        float ratio = -offset / Float.valueOf(appBarLayout.getTotalScrollRange());
        setProgress(ratio);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((AppBarLayout) getParent()).addOnOffsetChangedListener(this);
    }
}
