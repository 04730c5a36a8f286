/*
 * Container view that only shows a fixed layout: each of the four constructors inflates
 * home_stream_unknow_layout directly into this view, and it adds no behavior of its own.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;

public class HomeStreamUnKnowView extends RelativeLayout {

    public HomeStreamUnKnowView(Context context) {
        super(context);
        initView(context);
    }

    public HomeStreamUnKnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeStreamUnKnowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeStreamUnKnowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to the view itself.
        LayoutInflater.from(context).inflate(R.layout.home_stream_unknow_layout, this);
    }

}
