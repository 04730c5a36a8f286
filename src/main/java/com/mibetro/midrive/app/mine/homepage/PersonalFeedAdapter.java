/*
 * Extends the shared feed adapter for a profile page with two extra row kinds: one placeholder row
 * when the list is empty, and a reduced row for feeds whose status is 1. getItemViewType picks the
 * kind for each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it, passing every other row to the base adapter. The fragment sets the flags showEmpty,
 * showAction and editMode. They are read only when rows are bound, so a change shows up only after
 * a rebind.
 */
package com.mibetro.midrive.app.mine.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;

import java.util.Date;
import java.util.List;

/**
 * 个人主页的动态列表适配器，另外支持空状态条目和 status 为 1 的删除条目
 */
public class PersonalFeedAdapter extends FeedAdapter {

    /**
     * Both extra types are compared against getItemViewType results, so they must not collide with
     * any type the base adapter returns.
     */
    private static final int TYPE_DELETE = 11;

    private static final int TYPE_EMPTY = 10;

    /**
     * Called when the delete text of a status-1 row is clicked; it is used without a null check.
     */
    private PersonalFeedFragment.FeedActionListener feedActionListener;

    private View.OnClickListener actionListener;

    /**
     * When true, status-1 rows show their delete text; read in FeedDeleteViewHolder.bind.
     */
    private boolean editMode;

    /**
     * While true, the adapter reports exactly one row, the placeholder, whatever items holds.
     */
    private boolean showEmpty;

    private boolean showAction;

    public PersonalFeedAdapter(Activity context, OnFeedClickListener listener, PersonalFeedFragment.FeedActionListener feedActionListener, List<FeedStreamFragment.FeedItem> items, int screenWidth, int screenHeight) {
        super(context, items, screenWidth, screenHeight, listener);
        this.feedActionListener = feedActionListener;
    }

    /**
     * Does not notify, so the caller must refresh the list afterwards; showFeeds calls
     * notifyDataSetChanged right after.
     */
    public void hideEmpty() {
        showEmpty = false;
    }

    /**
     * Clears items before notifying, so the placeholder is the only row the list holds or reports.
     */
    public void showEmpty() {
        showEmpty = true;
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and listener; visibility is applied when the empty row is next bound.
     */
    public void setActionButton(boolean show, View.OnClickListener listener) {
        showAction = show;
        actionListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches the holder onCreateViewHolder built for that same view type.
        if (getItemViewType(position) == TYPE_EMPTY) {
            ((EmptyViewHolder) holder).updateActionVisibility();
        } else if (getItemViewType(position) == TYPE_DELETE) {
            ((FeedDeleteViewHolder) holder).bind(items.get(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_empty, parent, false));
        } else if (viewType == TYPE_DELETE) {
            return new FeedDeleteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_delete, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Example: with showEmpty true and 5 items, the count is 1 and only position 0 is asked
        // for.
        return showEmpty ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before items.get because items is empty while the placeholder shows, and get(0)
        // would throw.
        if (showEmpty && position == 0) {
            return TYPE_EMPTY;
        }
        FeedStreamFragment.FeedItem feedItem = items.get(position);
        // The null check comes before the unboxing comparison; a null status falls through to the
        // base type.
        if (feedItem.feed.getStatus() != null && feedItem.feed.getStatus() == 1) {
            return TYPE_DELETE;
        } else {
            return super.getItemViewType(position);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * As an inner class it reads the adapter's actionListener at click time, so a listener set
     * after creation still works.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView actionText;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            actionText = itemView.findViewById(R.id.txt_action);

            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until setActionButton supplies a listener, clicks do nothing.
                    if (actionListener != null) {
                        actionListener.onClick(v);
                    }
                }
            });
        }

        public void updateActionVisibility() {
            actionText.setVisibility(showAction? View.VISIBLE : View.GONE);
        }
    }

    private class FeedDeleteViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView deleteText;

        /**
         * Set in bind and read by the click handler, so it is always the row last bound to this
         * recycled holder.
         */
        private FeedStreamFragment.FeedItem feedItem;

        public FeedDeleteViewHolder(View itemView) {
            super(itemView);

            timeText = itemView.findViewById(R.id.time);
            deleteText = itemView.findViewById(R.id.delete);

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is taken at click time, so the position reflects removals
                    // made after binding.
                    feedActionListener.onFeedActionClick(v, feedItem.feed, getLayoutPosition());
                }
            });
        }

        public void bind(FeedStreamFragment.FeedItem feedItem) {
            this.feedItem = feedItem;
            // createTime is used as epoch milliseconds. A null value clears the text so a recycled
            // holder does not keep an earlier row's time.
            if (this.feedItem.feed.getCreateTime() != null) {
                timeText.setText(FeedUtil.formatTime(timeText.getContext(), new Date(this.feedItem.feed.getCreateTime())));
            } else {
                timeText.setText("");
            }

            // Both branches set visibility because holders are reused across rows.
            if (editMode) {
                deleteText.setVisibility(View.VISIBLE);
            } else {
                deleteText.setVisibility(View.GONE);
            }
        }
    }
}
