/*
 * Shows plain notifications in a list, each with a title, message, relative time and an optional
 * action label taken from the message's handler. Tapping a row marks it read on the server when it
 * is unread, then lets the handler react to the click. A successful mark updates the row and posts
 * the message on the notify_msg_count_read bus channel. The adapter reads the list passed to it,
 * shared with its owner, until setMessages replaces it.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.UpdateNotifyStatusRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.CustomActivity;

import java.util.ArrayList;
import java.util.List;

public class CommonMessageAdapter extends RecyclerView.Adapter<CommonMessageAdapter.CommonMessageViewHolder> {

    private List<NotifyMsg> messages = new ArrayList<>();
    private CustomActivity activity;
    private NotifyDispatcher notifyMsgService;

    public CommonMessageAdapter(CustomActivity activity, List<NotifyMsg> messages) {

        this.activity = activity;
        this.messages = messages;

        notifyMsgService = NotifyDispatcher.getInstance(activity);
    }



    public void addMessages(List<NotifyMsg> messages) {
        // Appends to the shared list, so the owner sees the added items too, and redraws every
        // row.
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later changes to the previous list no longer reach this
     * adapter.
     */
    public void setMessages(List<NotifyMsg> messages){
        this.messages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommonMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CommonMessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_common_message, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull CommonMessageViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == messages ? 0 : messages.size();
    }

    public class CommonMessageViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView timeView;
        private TextView contentView;
        private TextView actionText;
        private RelativeLayout actionLayout;

        public CommonMessageViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.tvTitle);
            timeView = view.findViewById(R.id.tvTime);
            contentView = view.findViewById(R.id.tvMessageContent);
            actionText = view.findViewById(R.id.tvAction);
            actionLayout = view.findViewById(R.id.rlAction);

            // The position is read when the row is tapped, not when it is bound, so it follows any
            // moves since binding. A message without a handler ignores the tap and is not marked
            // read.
            view.setOnClickListener(v -> {
                NotifyMsg message = messages.get(getAdapterPosition());

                if (message.getNotifyMsgHandler() == null) {
                    return;
                }
                // The read update is sent before the handler runs, and the handler does not wait
                // for the server reply.
                markAsRead(message, getAdapterPosition());
                message.getNotifyMsgHandler().handleOnClick(activity, v);
            });

        }

        public void bind(int position) {
            NotifyMsg data = messages.get(position);
            // Each bind converts the message again and takes its title, message and action label
            // from the returned handler.
            NotifyMsgHandler handler = notifyMsgService.convertNotifyMsg(data);
            titleView.setText(handler.getTitle(activity));
            contentView.setText(handler.getMessage(activity));
            timeView.setText(AppUtils.formatRecentTime(activity, data.getCreateTimeStamp()));


            // The action row and its label appear only when the handler says it can be clicked;
            // otherwise the row is set to GONE and takes no space.
            if (handler.canClick()) {
                actionLayout.setVisibility(View.VISIBLE);
                actionText.setText(handler.getActionName(activity));
            } else {
                actionLayout.setVisibility(View.GONE);
            }


        }

        // status 1 is unread, 2 is read
        public void markAsRead(NotifyMsg msg, int position) {
            // Only an unread message, status 1, yields an id, so a read message sends no request.
            List<Long> ids = new ArrayList<>();
            if (msg.getStatus() == 1) {
                ids.add(msg.getId());
            }
            if (ids.size() == 0) {
                return;
            }
            new UpdateNotifyStatusRequest(activity, new ResponseListener<Boolean>() {

                @Override
                public void onResponse(Boolean result) {
                    // On success the status is set to read locally, and only the row at the
                    // position captured at tap time is redrawn.
                    msg.setStatus(2);
                    CommonMessageAdapter.this.notifyItemRangeChanged(position, 1);
                    LiveDataBus.getInstance().with("notify_msg_count_read", NotifyMsg.class).postValue(msg);
                }

                // A failed update leaves the message unread and the row unchanged.
                @Override
                public void onError(int code, String msg) {

                }

            }).updateNotifyStatus(ids);
        }

    }
}
