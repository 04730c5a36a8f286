package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.PtrCustomHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Pull-to-refresh header of the car home; after a failed refresh it says so while it closes.
 */
public class PtrHomeHeader extends PtrCustomHeader {
    private boolean mSuccess = true;

    public PtrHomeHeader(Context context) {
        super(context);
    }

    /**
     * Called with the result before the frame closes the header.
     */
    public void refreshComplete(boolean success) {
        mSuccess = success;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        super.onUIRefreshComplete(frame);
        TextView title = (TextView) findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        if (!mSuccess && title != null) {
            title.setText(R.string.home_refresh_fail);
        }
    }
}
