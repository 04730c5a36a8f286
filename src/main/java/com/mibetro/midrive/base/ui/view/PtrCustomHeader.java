package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Pull-to-refresh header of the app's lists: the classic arrow, status text and last update time.
 */
public class PtrCustomHeader extends PtrClassicDefaultHeader {

    public PtrCustomHeader(Context context) {
        super(context);
    }

    public PtrCustomHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
