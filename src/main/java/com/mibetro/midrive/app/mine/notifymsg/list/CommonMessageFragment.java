/*
 * Shows plain notifications with CommonMessageAdapter on the bg_f7f7f7 colour. It needs a
 * MessageActivity host: after the first page is requested, it sets the host's title and hides its
 * more button.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;

public class CommonMessageFragment extends BaseNotifyMsgFragment<CommonMessageAdapter.CommonMessageViewHolder> {


    /**
     * Packs title, type and count into the arguments that the base class reads in onCreate.
     */
    public static CommonMessageFragment newInstance(String title, int type, int count) {
        CommonMessageFragment fragment = new CommonMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_COUNT, count);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        ((MessageActivity) _mActivity).setTitle(title);
        ((MessageActivity) _mActivity).hideMoreButton();
        
    }

    @Override
    protected int backgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.bg_f7f7f7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    RecyclerView.Adapter<CommonMessageAdapter.CommonMessageViewHolder> createAdapter() {
        // Passes the inherited messages list, so the adapter and the base fragment share one list.
        return new CommonMessageAdapter((MessageActivity) _mActivity, messages);
    }

    /**
     * Left without action, since this fragment hides the more button, which is where the community
     * list offers mark-all-read.
     */
    @Override
    public void onAllMarkedRead() {

    }
}
