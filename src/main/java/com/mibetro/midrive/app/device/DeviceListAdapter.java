/*
 * RecyclerView adapter for a list of string items that can show a single placeholder row in place
 * of an empty list. When items is null or empty and the empty view is enabled, the count is 1 and
 * position 0 gets the empty view type, which onCreateViewHolder inflates from the add-device empty
 * layout. Otherwise each row gets the device item layout. Both setters notify the whole list, and
 * setEmptyViewEnabled does so only when the flag really changes.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    private static final int TYPE_ITEM  = 1;
    private static final int TYPE_EMPTY = 2;

    private boolean emptyViewEnabled = false;
    private List<String> items;
    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * True only for the single placeholder row: position 0, empty view on, and no items, with null
     * counted as none.
     */
    private boolean isEmptyPosition(int position){
        int numberOfItems = items != null ? items.size() : 0;
        return position == 0 && emptyViewEnabled && numberOfItems == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        if (isEmptyPosition(position)) {
        }
    }

    public boolean isEmptyViewEnabled() {
        return emptyViewEnabled;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return isEmptyPosition(position) ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new DeviceViewHolder(createEmptyView(parent));
        }
        // Inflates with the adapter's own context and without attaching, since RecyclerView adds
        // the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new DeviceViewHolder(view);
    }

    public void setEmptyViewEnabled(boolean enabled) {
        if(enabled != emptyViewEnabled) {
            emptyViewEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    private View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.empty_view_add_device, parent, false);
    }

    @Override
    public int getItemCount() {
        // Example: 3 items gives 3 whatever the flag is; no items gives 1 with the empty view
        // enabled and 0 without it.
        int numberOfItems = items != null ? items.size() : 0;
        if(numberOfItems > 0) {
            return numberOfItems;
        }else if(emptyViewEnabled) {
            return 1;
        }

        return 0;
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
