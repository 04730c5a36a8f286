/*
 * Shows the entries supplied by the hosting PluginSelecterActivity as a two-column RecyclerView
 * grid, with category headers and the shared BLE scanner view spanning the full row. The adapter
 * keeps no copy of the data; every count, type and bind call reads the host's visible item list at
 * that moment. Each item's type selects its layout, span, spacing and click behaviour. Tapping a
 * plugin (type 1) or a device category (type 2) hands the context to that plugin or profile, sets
 * result 1 on the host and finishes it. The title bar's more button opens PluginSelectorFragment.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.view.BleScanner;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.List;

/**
 * 配对设备——插件选择——插件展示
 */
public class AddDeviceFragment extends AbstractAppActivity {

    private RecyclerView recyclerView;
    /**
     * Created at the end of createView; the span lookup and item decoration call it only during
     * layout, which happens after it has been set.
     */
    private PluginAdapter adapter;

    /**
     * Number of grid columns; full-width rows return this value from getSpanSize.
     */
    private static int spanCount = 2;

    /**
     * Returns the scanner view owned by the host activity, or null when the fragment sits in any
     * other activity.
     */
    private BleScanner getBleScanner() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getScanner();
        } else {
            return null;
        }
    }

    /**
     * Returns the host's current visible list rather than a snapshot, or null when not hosted by
     * PluginSelecterActivity.
     */
    private List<PluginSelecterActivity.ListItem> getPluginList() {
        if (getActivity() instanceof PluginSelecterActivity) {
            return ((PluginSelecterActivity) getActivity()).getVisibleItems();
        } else {
            return null;
        }
    }

    @Override
    public void createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Built in code and added straight to the container instead of being inflated.
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(recyclerView, params);
        // addView may turn the plain LayoutParams into the container's own type; the 15 dp side
        // margins are applied only if that type supports margins.
        if (recyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            marginLayoutParams.leftMargin = (int) DensityUtils.dpToPx(getResources(), 15);
            marginLayoutParams.rightMargin = (int) DensityUtils.dpToPx(getResources(), 15);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        // category rows (0) and the BLE scanner row (3) take the full width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: items [header, plugin, plugin, plugin] give spans 2,1,1,1, so the
                // header fills a row, two plugins share the next row and the third sits alone.
                if (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 3) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int currentPosition = parent.getChildAdapterPosition(view);

                // The scanner row gets 10 dp above and below.
                if (adapter.getItemViewType(currentPosition) == 3) {
                    outRect.top = (int) DensityUtils.dpToPx(getResources(), 10);
                    outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 10);
                } else if (adapter.getItemViewType(currentPosition) != 0) {
                    // Grid cells get a 5 dp bottom gap only when the next item is a header or
                    // there is no next item. Example: [header, p, p, header, p] gives the gap to
                    // positions 2 and 4 only.
                    int nextPosition = currentPosition + 1;

                    if (nextPosition >= adapter.getItemCount() || adapter.getItemViewType(nextPosition) == 0) {
                        outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 5);
                    }
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(itemDecoration);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // re-measure itself on updates.
        recyclerView.setHasFixedSize(true);
        adapter = new PluginAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title, status bar and more button are applied on every resume, not once in createView.
        _mActivity.setTitle(R.string.add_device);
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).setStatusBarStyle(true, getResources().getColor(R.color.windowBackgroundColor));
            ((BaseProjectActivity) _mActivity).setMoreButton(R.mipmap.ic_title_list, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(new PluginSelectorFragment());
                }
            });
        }
    }

    /**
     * Returns null until createView has run.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Holds no data of its own; each method goes back to getPluginList().
     */
    public class PluginAdapter extends RecyclerView.Adapter<PluginViewHolder> {
        public PluginAdapter() {
        }

        @Override
        public void onBindViewHolder(PluginViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The list item's own type drives layout choice, span and decoration: 0 header, 3
            // scanner, anything else a grid cell.
            return getPluginList().get(position).getType();
        }

        @Override
        public PluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PluginViewHolder viewHolder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_category, parent, false);
                viewHolder = new PluginViewHolder(view, viewType);
            } else if (viewType == 3) {
                // The single scanner view owned by the activity is reused as the row, so it is
                // first detached from any previous parent; a view with a parent cannot be added to
                // the RecyclerView.
                BleScanner bleScanner = getBleScanner();
                if (null != bleScanner.getParent()) {
                    ((ViewGroup) bleScanner.getParent()).removeView(bleScanner);
                }
                viewHolder = new PluginViewHolder(getBleScanner(), viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin_selecter_grid, parent, false);
                viewHolder = new PluginViewHolder(view, viewType);
            }

            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // An absent host list shows as an empty grid.
            if (null != getPluginList()) {
                return getPluginList().size();
            } else {
                return 0;
            }
        }
    }

    public class PluginViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        /**
         * For the scanner row the icon and name lookups may find nothing; bind never touches them
         * for type 3.
         */
        public PluginViewHolder(View itemView, int viewType) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            // Only plugin and category cells react to taps; headers and the scanner row get no
            // listener here.
            if (viewType == 1 || viewType == 2) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Casts the list entry to the class that matches its view type; type 3 has nothing to
         * bind.
         */
        public void bind(int position) {
            if (getItemViewType() == 0) {
                nameView.setText(((PluginSelecterActivity.HeaderItem) getPluginList().get(position)).getTitle());
            } else if (getItemViewType() == 1) {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) getPluginList().get(position)).getPlugin();
                iconView.setImageResource(plugin.getPluginSimpleIcon());
                nameView.setText(plugin.getPluginName());
            } else if (getItemViewType() == 2) {
                DeviceProfile deviceProfile = ((PluginSelecterActivity.CategoryGroupItem) getPluginList().get(position)).getCategory();
                iconView.setImageResource(deviceProfile.getIconRes());
                nameView.setText(deviceProfile.getDisplayName());
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the item currently at that position is
            // used, not the one from the last bind.
            if (getItemViewType() == 1) {
                IPlatformPlugin plugin = ((PluginSelecterActivity.PluginItem) getPluginList().get(getAdapterPosition())).getPlugin();
                if (null != plugin) {
                    plugin.addDevice(getContext());
                    // The host activity returns result 1 and closes only when the plugin was
                    // found; a null plugin leaves the screen open.
                    getActivity().setResult(1);
                    getActivity().finish();
                }
            } else if (getItemViewType() == 2) {
                DeviceProfile deviceProfile = ((PluginSelecterActivity.CategoryGroupItem) getPluginList().get(getAdapterPosition())).getCategory();
                if (null != deviceProfile) {
                    deviceProfile.initialize(getContext());
                    getActivity().setResult(1);
                    getActivity().finish();
                }
            }
        }
    }
}
