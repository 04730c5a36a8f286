/*
 * Shows a feed's replies in a RecyclerView, or a single empty-state row once showEmptyState has
 * been called. setReplies and resetReplies replace the list and leave empty mode, and
 * appendReplies extends the current list in place. Each bind passes the adapter's current list to
 * the holder and then binds by position. A holder draws the avatar, name, time and reply text.
 * Tapping the avatar opens the author's profile, and any other tap on the row goes to the
 * OnReplyClickListener.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedCommentAdapter extends RecyclerView.Adapter<FeedCommentAdapter.FeedCommentViewHolder> {

    /**
     * Starts as an empty ArrayList. setReplies and resetReplies swap in the caller's list, and
     * appendReplies then adds to that same list object, so the list handed in must be mutable.
     */
    private List<FeedReply> replies;
    private BaseFeedDetailFragment emptyClickListener;
    private OnReplyClickListener replyClickListener;
    /**
     * When true, getItemCount reports exactly one row and that row uses the empty layout, whatever
     * replies holds.
     */
    private boolean showingEmpty;

    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    public FeedCommentAdapter(BaseFeedDetailFragment emptyClickListener, OnReplyClickListener replyClickListener) {
        this.replies = new ArrayList<>();
        this.emptyClickListener = emptyClickListener;
        this.replyClickListener = replyClickListener;
    }

    public void setReplies(List<FeedReply> replies) {
        this.showingEmpty = false;
        this.replies = replies;
        notifyDataSetChanged();
    }

    public void showEmptyState() {
        this.showingEmpty = true;
        notifyDataSetChanged();
    }

    /**
     * Adds to the existing list object. While the empty state is showing the row count stays 1, so
     * no insert is announced. Example: 10 existing replies plus 5 new ones announces 5 rows
     * inserted starting at position 10.
     */
    public void appendReplies(List<FeedReply> replies) {
        int oldSize = this.replies.size();
        this.replies.addAll(replies);
        if (!showingEmpty) {
            notifyItemRangeInserted(oldSize, replies.size());
        }
    }

    /**
     * Has the same effect as setReplies: it swaps the list reference, leaves empty mode and
     * redraws every row.
     */
    public void resetReplies(List<FeedReply> replies) {
        this.showingEmpty = false;
        this.replies = replies;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FeedCommentViewHolder holder, int position) {
        // Holders keep the list they were created with. Reassigning it here makes them read the
        // list that setReplies or resetReplies swapped in since then.
        holder.replies = replies;
        holder.bindReply(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the mode, never on the position, so every row switches layout
        // together when the mode flips.
        return showingEmpty ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public FeedCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than VIEW_TYPE_ITEM inflates the empty layout.
        return new FeedCommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == VIEW_TYPE_ITEM ? R.layout.item_feed_comment : R.layout.item_feed_comment_empty, parent, false), replies, replyClickListener);
    }

    @Override
    public int getItemCount() {
        return showingEmpty ? 1 : replies.size();
    }

    /**
     * Receives taps on a reply row anywhere except the avatar, together with the reply at that
     * row.
     */
    public interface OnReplyClickListener {
        void onReplyClick(View view, FeedReply reply);
    }

    public static class FeedCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private List<FeedReply> replies;
        private FeedReply currentReply;
        private ImageView avatarView;
        private TextView usernameView;
        private TextView timeView;
        private TextView replyView;
        private OnReplyClickListener replyClickListener;

        public FeedCommentViewHolder(@NonNull View itemView, List<FeedReply> replies, OnReplyClickListener commentClickListener) {
            super(itemView);
            this.replyClickListener = commentClickListener;
            this.replies = replies;
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeView = itemView.findViewById(R.id.tv_time);
            replyView = itemView.findViewById(R.id.tv_reply);
            // The avatar view may be missing from the inflated layout, so it gets the click
            // listener only when it is found. The whole row always gets one.
            if (avatarView != null) {
                avatarView.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        public void bindReply(int index) {
            // Nothing is bound when the list is null or empty, and the views keep whatever they
            // showed before.
            if (replies != null && replies.size() > 0) {
                // handleAvatar
                currentReply = replies.get(index);
                if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getFaceImageUrl())) {
                    ImageLoader2.displayUrl2(avatarView, currentReply.replyUser.getFaceImageUrl(), R.mipmap.ic_avatar_default);
                } else {
                    avatarView.setImageResource(R.mipmap.ic_avatar_default);
                }

                // handleUserName
                if (currentReply.replyUser != null && !TextUtils.isEmpty(currentReply.replyUser.getNickName())) {
                    usernameView.setText(currentReply.replyUser.getNickName());
                } else {
                    // Falls back to the numeric user id when there is no reply user or the
                    // nickname is empty.
                    usernameView.setText(String.valueOf(currentReply.userId));
                }

                // handleTime
                timeView.setText(AppUtils.formatCommentTime(new Date(currentReply.createTime), null, timeView.getContext()));

                String prefix;
                // A reply with a toUserId gets an "@nickname" prefix taken from receiver. Without
                // one, the reply text is shown as is.
                if (currentReply.toUserId == null) {
                    prefix = "";
                } else {
                    prefix = "@" + currentReply.receiver.getNickName();
                }
                // handleReplyContent
                if (!TextUtils.isEmpty(prefix)) {
                    // Example: prefix "@Ann" and text "hi" give "@Ann:hi". The first span covers
                    // indices 0–4, the prefix plus its colon, in the accent color. The second span
                    // covers the rest in the body color.
                    String content = prefix + ":" + currentReply.text;
                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#12C6CE"));
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    builder.setSpan(greenSpan, 0, prefix.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(blackSpan, prefix.length() + 1, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    replyView.setText(builder);
                } else {
                    String content = currentReply.text;
                    replyView.setText(content);
                }
            }

        }


        @Override
        public void onClick(View v) {
            // Taps do nothing when the holder has no replies to look up.
            if(replies == null || replies.size() == 0){
                return;
            }
            // An avatar tap opens the profile page with the user id of the reply at the holder's
            // current position. It stops early if that reply or its userId is null, because
            // putLong needs an unboxed value.
            if (v.getId() == R.id.iv_avatar) {
                if (replies.get(getAdapterPosition()) == null || replies.get(getAdapterPosition()).userId == null ) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", replies.get(getAdapterPosition()).userId);
                NavigationUtils.navigateInContextWithChannel("/app_second/feed/personal", v.getContext(), bundle, true);
            } else {
                // Any other tap hands the reply at the holder's current position to the listener,
                // if one was given.
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(v, replies.get(getAdapterPosition()));
                }
            }
        }
    }
}
