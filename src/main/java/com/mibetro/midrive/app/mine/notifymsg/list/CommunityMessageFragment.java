/*
 * Community notification list on a white background, with a mark-all-read action on the
 * MessageActivity's more button. The button first checks for unread messages, then asks for
 * confirmation in a dialog. Confirming calls the base markAllRead. When the presenter reports
 * success, onAllMarkedRead marks each loaded message read locally and reports all_read with this
 * fragment's type.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class CommunityMessageFragment extends BaseNotifyMsgFragment<CommunityMessageAdapter.CommunityMessageViewHolder> {


    public static CommunityMessageFragment newInstance(String title, int type, int count) {
        CommunityMessageFragment fragment = new CommunityMessageFragment();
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
        ((MessageActivity) _mActivity).setMoreButton(R.mipmap.ic_clear_message,
                v -> {
                    // With nothing loaded, or no message at status 1, a snackbar says there is
                    // nothing unread and no dialog opens.
                    if (messages.size() == 0 || unreadIds().size() == 0) {
                        showSnack(getString(R.string.notify_msg_no_unread));
                        return;
                    }
                    showMarkAllReadDialog(messages);
                });

    }

    @Override
    protected int backgroundColor() {
        return ContextCompat.getColor(_mActivity, R.color.white);
    }


    @Override
    public void onAllMarkedRead() {
        // The server call was made for the whole type, but only messages already loaded are set to
        // status 2 here, and then the whole list is redrawn.
        for (NotifyMsg message : messages) {
            message.setStatus(2);
        }
        adapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putBoolean("all_read", true);
        bundle.putInt(KEY_TYPE, type);
        // This is the same result bundle that replaceMessages sends when the fragment was opened
        // with a positive unread count.
        setFragmentResult(1, bundle);
    }

    private void showMarkAllReadDialog(List<NotifyMsg> messages) {

        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessageText((CharSequence) getString(R.string.notify_msg_mark_all_read_confirm));
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllRead();
            }
        });
        dialog.show();
    }

    /**
     * Collects the ids of loaded messages at status 1; here it is used for the emptiness check
     * before the dialog opens.
     */
    public List<Long> unreadIds() {
        List<Long> ids = new ArrayList<>();
        for (NotifyMsg message : messages) {
            if (message.getStatus() == 1) {
                ids.add(message.getId());
            }
        }
        return ids;
    }

    @Override
    RecyclerView.Adapter<CommunityMessageAdapter.CommunityMessageViewHolder> createAdapter() {
        // Shares the inherited messages list with the adapter.
        return new CommunityMessageAdapter((MessageActivity) _mActivity, messages);
    }

}
