/*
 * Refresh footer for the SmartRefreshLayout library that only shows a fixed layout and adds no
 * behaviour of its own.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class EmptyRefreshFooter extends SimpleComponent implements RefreshFooter {
    public EmptyRefreshFooter(Context context) {
        this(context, null);
    }

    public EmptyRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Adds the footer layout as a child of this component.
        View.inflate(context, R.layout.layout_empty_footer, this);
    }
}
