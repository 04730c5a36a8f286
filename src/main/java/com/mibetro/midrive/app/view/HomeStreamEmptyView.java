/*
 * Inflates the empty-stream layout into itself and routes taps on its add control to a callback
 * set by the owner. Touches arrive through the TouchEventListener methods. These hand the
 * coordinates to a TouchClickDispatcher, which holds the click registration.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.controls.TouchClickDispatcher;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;

import io.reactivex.functions.Action;

public class HomeStreamEmptyView extends RelativeLayout implements TouchEventListener {

    private TouchClickDispatcher touchHelper;
    private Action retryAction;

    public HomeStreamEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeStreamEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The helper is created first so that every constructor path has it before any touch is
        // forwarded to it.
        touchHelper = new TouchClickDispatcher(context, this);
        LayoutInflater.from(context).inflate(R.layout.home_stream_empty_layout, this);
        touchHelper.setClickListener(R.id.add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, the tap is ignored. An exception thrown by the callback is
                // printed and swallowed, so it never leaves the click handler.
                if (null != retryAction) {
                    try {
                        retryAction.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null turns the add tap into a no-op.
     */
    public void setAddAction(int resId, Action callback) {
        retryAction = callback;
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return touchHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return touchHelper.dispatchTouch(x, y);
    }
}
