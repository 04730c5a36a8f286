/*
 * Shows the plugins a user can pick to add a device, read live from the host
 * PluginSelecterActivity's list of header rows (type 0) and plugin rows (any other type). The
 * adapter and holders query that list on each call rather than copying it. An item decoration adds
 * space under the last plugin of each group. Tapping a plugin starts its add-device flow, sets
 * result 1 on the host and closes it.
 */
package com.mibetro.midrive.app.device;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.List;

public class PluginSelectorFragment extends AbstractAppActivity {

    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * Without a PluginSelecterActivity host this returns null, which getItemCount turns into an
     * empty list.
     */
    private List<PluginSelecterActivity.ListItem> getSelectableItems() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getAllItems();
        }

        return null;
    }

    @Override
    public void createView(LayoutInflater i, ViewGroup container, Bundle bundle) {
        recyclerView = new RecyclerView(getContext());

        container.setBackgroundResource(R.color.windowBackgroundColor);
        // The container may convert these params into its own type. The margins below apply only
        // if that type supports margins.
        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.leftMargin = (int) DensityUtils.dpToPx(getResources(), 15);
            params.rightMargin = (int) DensityUtils.dpToPx(getResources(), 15);
        }
        // 每组插件的最后一项下方留出间距
        RecyclerView.ItemDecoration offsetDH = new RecyclerView.ItemDecoration() {
            // Spacing goes under a plugin row when it is the last item or when a header follows.
            // For items H, P, P, H, P, positions 2 and 4 get 15dp.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int offset = parent.getChildAdapterPosition(view);
                if (adapter.getItemViewType(offset) != 0 && (offset + 1 >= adapter.getItemCount() ||
                        (adapter.getItemViewType(offset + 1) == 0))) {
                    outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 15);
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(offsetDH);
        // Rows are built once in createView.
        recyclerView.setHasFixedSize(true);

        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the host's more button whenever this screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).hideMoreButton();
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            viewHolder.bindItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a category header. Every other type is treated as a plugin row.
            return getSelectableItems().get(position).getType();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ItemViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plugin_selecter_category, viewGroup, false), viewType);
                    break;
                default:
                    holder = new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_plugin_selecter, viewGroup, false), viewType);
                    break;
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            return getSelectableItems() == null ? 0 : getSelectableItems().size();
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;

        private TextView nameView;

        public ItemViewHolder(View v, int viewType) {
            super(v);
            iconView = v.findViewById(R.id.icon);
            nameView = v.findViewById(R.id.name);
            // Only plugin rows listen for clicks. Headers stay inert.
            if (viewType == 1) {
                v.setOnClickListener(this);
            }
        }

        /**
         * The row's view type, not the position, picks the cast. Header rows show a title and
         * plugin rows show the plugin's icon and name.
         */
        public void bindItem(int position) {
            if (getItemViewType() == 0) {
                nameView.setText(((PluginSelecterActivity.HeaderItem) getSelectableItems().get(position)).getTitle());
            } else {
                IPlatformPlugin platformPlugin = ((PluginSelecterActivity.PluginItem) getSelectableItems().get(position)).getPlugin();
                iconView.setImageResource(platformPlugin.getPluginSimpleIcon());
                nameView.setText(platformPlugin.getPluginName());
            }
        }

        @Override
        public void onClick(View v) {
            if (getItemViewType() == 1) {
                // Reads the position at click time, so the row clicked now is used even after list
                // changes.
                IPlatformPlugin platformPlugin = ((PluginSelecterActivity.PluginItem) getSelectableItems().get(getAdapterPosition())).getPlugin();
                if (platformPlugin != null) {
                    platformPlugin.addDevice(getContext());
                    // Result 1 tells the host that an add-device flow was started, before the
                    // screen closes.
                    getActivity().setResult(1);
                    getActivity().finish();
                }
            }
        }
    }
}
