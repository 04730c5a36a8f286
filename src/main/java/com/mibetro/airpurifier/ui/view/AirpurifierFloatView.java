/*
 * A LinearLayout that marks itself inflated once its XML children are attached, so refresh runs
 * the state update only after that point. Before that, and on views built without inflation,
 * refresh does nothing.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AirpurifierFloatView extends LinearLayout {
    private boolean inflated;

    public AirpurifierFloatView(Context context) {
        this(context, null);
    }

    /**
     * Before onFinishInflate this call does nothing.
     */
    public void refresh(){
        if (inflated){
            refreshState();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
    }

    public AirpurifierFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirpurifierFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void readAttributes(TypedArray typedArray) {
    }

    private void refreshState(){
    }
}
