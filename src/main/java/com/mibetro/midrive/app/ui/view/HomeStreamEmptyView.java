/*
 * A RelativeLayout that shows the home stream's empty-state layout, with an add control. Every
 * constructor runs init, which creates a TouchTargetHelper for this view, inflates the layout into
 * it and registers a click handler for the R.id.add child. Touch interception and click
 * hit-testing from the TouchTarget interface are passed straight to that helper.
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.callback.ActionCallback;
import com.mibetro.midrive.base.ui.touch.TouchTarget;
import com.mibetro.midrive.base.ui.touch.TouchTargetHelper;

public class HomeStreamEmptyView extends RelativeLayout implements TouchTarget {

    ActionCallback listener;
    private TouchTargetHelper helper;

    public HomeStreamEmptyView(Context context) {
        super(context);
        init(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeStreamEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The helper is created first, so it exists when the add handler is registered below.
        helper = new TouchTargetHelper(context, this);
        LayoutInflater.from(context).inflate(R.layout.home_stream_empty_layout, this);
        // Registered after the inflation, so R.id.add names a child now present in this view.
        helper.setOnChildClickListener(R.id.add, new EmptyViewAddClickListener(this));
    }

    public void setListener(int resId, ActionCallback l) {
        this.listener = l;
    }

    @Override
    public boolean interceptTouch(float f, float f1) {
        // Passes the coordinates to the helper unchanged and returns its answer.
        return helper.interceptTouch(f, f1);
    }

    @Override
    public boolean performClickAt(float f, float f1) {
        return helper.performClickAt(f, f1);
    }
}
