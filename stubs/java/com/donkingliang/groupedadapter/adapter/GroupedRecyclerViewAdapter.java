package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Stand-in for the GroupedRecyclerViewAdapter library (com.donkingliang.groupedadapter; not served by
 * any registry): a list of groups, each an optional header, its children and an optional
 * footer, laid out one after the other; with no group it can show one empty view. Child taps go
 * to the child click listener. Every notify call redraws the whole list.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int TYPE_HEADER = -201;
    public static final int TYPE_FOOTER = -202;
    public static final int TYPE_CHILD = -203;
    public static final int TYPE_EMPTY = -204;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    protected Context mContext;
    private OnChildClickListener childClickListener;
    private boolean showEmptyView;
    private int lastTypedPosition;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public View getEmptyView(ViewGroup parent) {
        return new View(parent.getContext());
    }

    public void showEmptyView(boolean show) {
        showEmptyView = show;
        notifyDataSetChanged();
    }

    private boolean emptyShown() {
        return showEmptyView && getGroupCount() == 0;
    }

    private int groupSize(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /**
     * {group, index within the group (header first), kind} of an adapter position.
     */
    private int[] locate(int position) {
        int start = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            int size = groupSize(g);
            if (position < start + size) {
                int index = position - start;
                if (hasHeader(g) && index == 0) {
                    return new int[]{g, -1, TYPE_HEADER};
                }
                int child = index - (hasHeader(g) ? 1 : 0);
                if (child < getChildrenCount(g)) {
                    return new int[]{g, child, TYPE_CHILD};
                }
                return new int[]{g, -1, TYPE_FOOTER};
            }
            start += size;
        }
        return new int[]{-1, -1, TYPE_EMPTY};
    }

    @Override
    public int getItemCount() {
        if (emptyShown()) {
            return 1;
        }
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += groupSize(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        lastTypedPosition = position;
        if (emptyShown()) {
            return TYPE_EMPTY;
        }
        int[] at = locate(position);
        if (at[2] == TYPE_HEADER) {
            return getHeaderViewType(at[0]);
        } else if (at[2] == TYPE_FOOTER) {
            return getFooterViewType(at[0]);
        }
        return getChildViewType(at[0], at[1]);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(getEmptyView(parent));
        }
        int kind = locate(lastTypedPosition)[2];
        int layout = kind == TYPE_HEADER ? getHeaderLayout(viewType) : kind == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        if (emptyShown()) {
            return;
        }
        int[] at = locate(position);
        if (at[2] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, at[0]);
        } else if (at[2] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, at[0]);
        } else if (at[2] == TYPE_CHILD) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] now = locate(holder.getAdapterPosition());
                    if (childClickListener != null && now[2] == TYPE_CHILD) {
                        childClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, now[0], now[1]);
                    }
                }
            });
            onBindChildViewHolder(holder, at[0], at[1]);
        }
    }

    /**
     * The group and child of an adapter position: {group, child}, child -1 for a header or footer.
     */
    public int[] positionOf(int position) {
        int[] at = locate(position);
        return new int[]{at[0], at[1]};
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        notifyDataSetChanged();
    }

    public void notifyGroupInserted(int groupPosition) {
        notifyDataSetChanged();
    }

    public void notifyGroupRangeRemoved(int groupPosition, int count) {
        notifyDataSetChanged();
    }

    public void notifyChildRangeChanged(int groupPosition, int childPosition, int count) {
        notifyDataSetChanged();
    }

    public void notifyChildRangeInserted(int groupPosition, int childPosition, int count) {
        notifyDataSetChanged();
    }

    public void notifyChildRangeRemoved(int groupPosition, int childPosition, int count) {
        notifyDataSetChanged();
    }
}
