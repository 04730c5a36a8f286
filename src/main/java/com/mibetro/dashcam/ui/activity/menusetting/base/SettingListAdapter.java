/*
 * Base adapter for setting lists. Subclasses supply a row layout and fill each row through
 * bindItem. The adapter inflates rows, records the parent's context and hides the divider on the
 * last row. SettingViewHolder caches child views by id and offers chained setters for text,
 * images, visibility and clicks. Every row layout must contain a view with id divide, because
 * every bind touches it.
 */
package com.mibetro.dashcam.ui.activity.menusetting.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SettingListAdapter<T> extends RecyclerView.Adapter<SettingListAdapter.SettingViewHolder> {
    public Context context;
    protected List<T> items;

    public SettingListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    @NonNull
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        // The divider is made visible before bindItem because a recycled holder may come from the
        // last row, where it was hidden. For three items, only position 2 ends with it GONE.
        holder.findView(R.id.divide).setVisibility(View.VISIBLE);
        bindItem(holder, items.get(position), position);
        if (getItemCount() - 1 == position) {
            View dividerView = holder.findView(R.id.divide);
            dividerView.setVisibility(View.GONE);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(SettingViewHolder holder, T info, int position);

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter may be built with null.
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public static class SettingViewHolder extends RecyclerView.ViewHolder {
        private Map<Integer, View> viewCache = new HashMap<>();

        public SettingViewHolder(View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        public SettingViewHolder setClickListener(int viewId, View.OnClickListener listener) {
            findView(viewId).setOnClickListener(listener);
            return this;
        }

        public SettingViewHolder setImage(int viewId, @DrawableRes int resId) {
            ((ImageView) findView(viewId)).setImageResource(resId);
            return this;
        }

        // Looks up a child view by id, caching the result.
        public <T extends View> T findView(int viewId) {
            View view = viewCache.get(viewId);
            // A null result is cached too, but get then returns null again, so a missing id is
            // looked up on every call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                viewCache.put(viewId, view);
            }
            // The cast is unchecked, so the type the caller expects decides T, and a wrong type
            // throws ClassCastException at the call site.
            return (T) view;
        }

        public SettingViewHolder setText(int viewId, String text) {
            ((TextView) findView(viewId)).setText(text);
            return this;
        }

        public SettingViewHolder setVisibility(int viewId, int visibility) {
            findView(viewId).setVisibility(visibility);
            return this;
        }
    }
}
