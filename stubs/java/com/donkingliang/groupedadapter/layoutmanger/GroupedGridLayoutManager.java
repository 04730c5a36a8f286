package com.donkingliang.groupedadapter.layoutmanger;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

/**
 * Stand-in for the GroupedRecyclerViewAdapter library (com.donkingliang.groupedadapter; not served by
 * any registry): a grid in which headers, footers and the empty view take a whole row and
 * children one cell each, unless getChildSpanSize says otherwise.
 */
public class GroupedGridLayoutManager extends GridLayoutManager {
    private final GroupedRecyclerViewAdapter adapter;

    public GroupedGridLayoutManager(Context context, final int spanCount, GroupedRecyclerViewAdapter adapter) {
        super(context, spanCount);
        this.adapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int[] at = GroupedGridLayoutManager.this.adapter.positionOf(position);
                if (at[0] < 0 || at[1] < 0) {
                    return spanCount;
                }
                return getChildSpanSize(at[0], at[1]);
            }
        });
    }

    public int getChildSpanSize(int groupPosition, int childPosition) {
        return 1;
    }
}
