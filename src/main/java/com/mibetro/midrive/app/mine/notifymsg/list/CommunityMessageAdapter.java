/*
 * Shows community notifications with an avatar, name, content, time, a feed thumbnail and a play
 * icon for videos. Any other handler type falls back to a title-and-message row. Each holder keeps
 * the adapter's message list and looks up its message by adapter position when tapped. Avatar taps
 * open the sender's personal feed; other taps mark the message read and then pass the click to its
 * handler. An unread dot follows status 1, and a successful mark sets the status, redraws that row
 * and posts the message on the notify_msg_count_read bus channel.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.UpdateNotifyStatusRequest;
import com.mibetro.midrive.app.model.notify.NotifyCommunityMsgBody;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityMessageAdapter extends RecyclerView.Adapter<CommunityMessageAdapter.CommunityMessageViewHolder> {

    private final CustomActivity activity;
    private List<NotifyMsg> messages = new ArrayList<>();
    private final NotifyDispatcher notifyMsgService;

    public CommunityMessageAdapter(CustomActivity activity, List<NotifyMsg> messages) {

        this.activity = activity;
        this.messages = messages;

        notifyMsgService = NotifyDispatcher.getInstance(activity);
    }


    @NonNull
    @Override
    public CommunityMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The holder receives the same list reference as the adapter, so taps resolve against the
        // list the owner changes.
        return new CommunityMessageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_community_message, parent, false), messages);

    }

    @Override
    public void onBindViewHolder(@NonNull CommunityMessageViewHolder holder, int position) {


        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        // Unlike CommonMessageAdapter, there is no null check here, so the list passed in must be
        // non-null.
        return messages.size();
    }

    public class CommunityMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private ImageView avatarView;
        private View readMarkView;
        private TextView nameView;
        private TextView descView;
        private TextView timeView;
        private ImageView thumbView;
        private ImageView playView;
        private List<NotifyMsg> messages;


        public CommunityMessageViewHolder(@NonNull View view, List<NotifyMsg> messages) {
            super(view);
            this.messages = messages;

            avatarView = view.findViewById(R.id.iv_avatar);
            readMarkView = view.findViewById(R.id.iv_read_mark);
            nameView = view.findViewById(R.id.tv_name);
            descView = view.findViewById(R.id.tv_des);
            timeView = view.findViewById(R.id.tv_time);
            thumbView = view.findViewById(R.id.iv_thumb);
            playView = view.findViewById(R.id.iv_play);

            // The holder handles both the avatar and the whole row, and onClick tells them apart
            // by view id.
            avatarView.setOnClickListener(this);
            view.setOnClickListener(this);

        }

        public void bind(NotifyMsg data) {

            // Looks up the play icon again on each bind, replacing the reference found in the
            // constructor.
            playView = itemView.findViewById(R.id.iv_play);

            NotifyMsgHandler handler = notifyMsgService.convertNotifyMsg(data);
            // Only community bodies carry user and feed info; any other handler takes the generic
            // branch below.
            if (handler instanceof NotifyCommunityMsgBody) {

                NotifyCommunityMsgBody body = (NotifyCommunityMsgBody) handler;
                NotifyCommunityMsgBody.UserInfo userInfo = body.getUserInfo();
                // A missing user or empty avatar URL shows the default avatar. Setting it
                // explicitly also clears an image left over from a recycled row.
                if (userInfo == null || TextUtils.isEmpty(userInfo.faceImageUrl)) {
                    avatarView.setImageResource(R.mipmap.ic_avatar_default);
                } else {
                    ImageLoader2.displayUrl2(avatarView, userInfo.faceImageUrl, R.mipmap.ic_avatar_default);
                }
                // The name is cleared to empty rather than left alone, so a recycled row does not
                // keep another user's name.
                if (userInfo == null || TextUtils.isEmpty(userInfo.nickName)) {
                    nameView.setText("");
                } else {
                    nameView.setText(userInfo.nickName);
                }
                String content = body.getDetailContent(activity);
                descView.setText(content);
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(body.getDetailDes(activity));

                thumbView.setVisibility(View.VISIBLE);
                NotifyCommunityMsgBody.FeedInfo feedInfo = body.getFeedInfo();
                // The thumbnail stays visible even without a feed URL and then shows the default
                // image.
                if (feedInfo == null || TextUtils.isEmpty(feedInfo.compressedUrl)) {
                    thumbView.setImageResource(R.drawable.bg_default_image);
                } else {
                    ImageLoader2.displayUrl2(thumbView, feedInfo.compressedUrl, R.drawable.bg_default_image);
                }
                // file type 1 is a video, which gets the play icon
                if (feedInfo == null || feedInfo.fileType == null || feedInfo.fileType != 1) {
                    // Also reached when fileType is null; checking null first keeps the Integer
                    // from being unboxed while it is null.
                    playView.setVisibility(View.GONE);
                } else {
                    playView.setVisibility(View.VISIBLE);
                }

            } else {
                // Generic handlers get the default avatar plus their own title and message, and
                // the time, thumbnail and play icon are hidden.
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
                nameView.setText(handler.getTitle(nameView.getContext()));
                descView.setText(handler.getMessage(nameView.getContext()));
                timeView.setVisibility(View.GONE);
                thumbView.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
            }

            // Set on every bind in both branches, so the unread dot matches the current status,
            // including after onAllMarkedRead redraws the list.
            readMarkView.setVisibility(data.getStatus() == 1 ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onClick(View v) {

            if (ClickThrottle.isFastClick()) {
                return;
            }
            // The message is fetched by its current adapter position; a null message, or one
            // without a handler, ignores the tap.
            NotifyMsg msg = messages.get(getAdapterPosition());
            if (null == msg || null == msg.getNotifyMsgHandler()) {
                return;
            }
            // Avatar taps need a community body with user info. They only navigate, passing the
            // user id under user_id, and do not mark the message read.
            if (v.getId() == R.id.iv_avatar) {
                if (!(msg.getNotifyMsgHandler() instanceof NotifyCommunityMsgBody)) {
                    return;
                }
                NotifyCommunityMsgBody.UserInfo userInfo = ((NotifyCommunityMsgBody) msg.getNotifyMsgHandler()).getUserInfo();
                if (userInfo == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putLong("user_id", userInfo.userId);
                NavigationUtils.navigateInContext("/app_second/feed/personal", activity, bundle);
            } else {
                // Any other tap sends the read update first, without waiting for its reply, and
                // then lets the handler act.
                markAsRead(msg, getAdapterPosition());
                msg.getNotifyMsgHandler().handleOnClick(activity, v);
            }
        }


        // status 1 is unread, 2 is read
        public void markAsRead(NotifyMsg msg, int pos) {
            // Builds a one-item id list only for status 1, so a read message sends nothing.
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
                    // Status 2 is set only after the server answers, and only the row at the
                    // position captured at tap time is redrawn. An error leaves the message
                    // unread.
                    msg.setStatus(2);
                    CommunityMessageAdapter.this.notifyItemRangeChanged(pos, 1);
                    LiveDataBus.getInstance().with("notify_msg_count_read", NotifyMsg.class).postValue(msg);
                }

                @Override
                public void onError(int code, String msg) {

                }

            }).updateNotifyStatus(ids);
        }

    }

}
