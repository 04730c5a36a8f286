/*
 * Lists platform plugins grouped by device category; tapping a plugin starts its add-device flow
 * and closes the screen with RESULT_OK. onCreate flattens AppUtils.getPluginList into entries:
 * each category gets a header followed by one row per device plugin that some registered
 * IPlatformPlugin supports. initRecyclerView then attaches PluginAdapter, which uses each entry's
 * type to pick the header or plugin layout. PluginViewHolder casts the entry by that same type
 * when binding and on click.
 */
package com.mibetro.midrive.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PluginSelecterActivity extends BaseActivity {

    /**
     * View types stored in each ListEntry and returned by getItemViewType; the holder casts
     * entries based on them.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_PLUGIN = 1;

    private RecyclerView recyclerView;
    private PluginAdapter pluginAdapter;

    /**
     * Flat list filled once in onCreate; adapter positions are indices into it.
     */
    private List<ListEntry> entries = new ArrayList<>();

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Entries are filled before the adapter is attached and are not changed afterwards in this
        // class.
        recyclerView.setHasFixedSize(true);

        pluginAdapter = new PluginAdapter();
        recyclerView.setAdapter(pluginAdapter);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_selecter);
        hideTitleBar();

        PluginList pluginList = AppUtils.getPluginList(this);
        for (String category : pluginList.getCategoryList()) {
            // Known category keys get localized titles, and any other key is shown as is; a header
            // is added even when none of its plugins match.
            if ("smartmirror".equals(category)) {
                entries.add(new CategoryEntry(getString(R.string.plugin_select_device_type_smartmirror)));
            } else if ("dashcam".equals(category)) {
                entries.add(new CategoryEntry(getString(R.string.plugin_select_device_type_dashcam)));
            } else if ("other".equals(category)) {
                entries.add(new CategoryEntry(getString(R.string.plugin_select_device_type_other)));
            } else {
                entries.add(new CategoryEntry(category));
            }
            for (PluginList.Plugin plugin : pluginList.getPluginListByCategory(category)) {
                // Device plugins that no registered platform plugin supports are left out, and the
                // lookup runs twice for each match; two device types handled by the same platform
                // plugin add two rows for it.
                if (findPluginForDevice(plugin) != null) {
                    entries.add(new PluginEntry(findPluginForDevice(plugin)));
                }
            }
        }

        initRecyclerView();
    }

    /**
     * Returns the first platform plugin, in the map's value order, whose supportList contains the
     * device type; null when none match or no plugins are registered.
     */
    private IPlatformPlugin findPluginForDevice(PluginList.Plugin devicePlugin) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstance(this).getPlatformPlugins();
        if (plugins != null && plugins.size() > 0) {
            for (IPlatformPlugin plugin : plugins.values()) {
                if (plugin.supportList().contains(devicePlugin.getDeviceType())) {
                    return plugin;
                }
            }
        }
        return null;
    }

    private class ListEntry {
        private int type;

        ListEntry(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private class CategoryEntry extends ListEntry {
        private String title;

        CategoryEntry(String title) {
            super(TYPE_CATEGORY);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private class PluginEntry extends ListEntry {
        private IPlatformPlugin plugin;

        PluginEntry(IPlatformPlugin plugin) {
            super(TYPE_PLUGIN);
            this.plugin = plugin;
        }

        public IPlatformPlugin getPlugin() {
            return plugin;
        }
    }

    public class PluginAdapter extends RecyclerView.Adapter<PluginViewHolder> {

        @Override
        public void onBindViewHolder(PluginViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return entries != null ? entries.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return entries.get(position).getType();
        }

        @Override
        public PluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_CATEGORY) {
                return new PluginViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_plugin_category, parent, false), viewType);
            } else {
                return new PluginViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_plugin, parent, false), viewType);
            }
        }
    }

    public class PluginViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;

        public PluginViewHolder(View itemView, int viewType) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            // Only plugin rows get a click listener, so category headers do nothing when tapped.
            if (viewType == TYPE_PLUGIN) {
                itemView.setOnClickListener(this);
            }
        }

        public void bind(int position) {
            // getItemViewType is the type this holder was created for, which matches the entry at
            // this position.
            if (getItemViewType() == TYPE_CATEGORY) {
                nameView.setText(((CategoryEntry) entries.get(position)).getTitle());
            } else {
                IPlatformPlugin plugin = ((PluginEntry) entries.get(position)).getPlugin();
                iconView.setImageResource(plugin.getPluginSimpleIcon());
                nameView.setText(plugin.getPluginName());
            }
        }

        @Override
        public void onClick(View v) {
            if (getItemViewType() == TYPE_PLUGIN) {
                // getAdapterPosition gives the row's current position at click time.
                IPlatformPlugin plugin = ((PluginEntry) entries.get(getAdapterPosition())).getPlugin();
                if (plugin != null) {
                    // addDevice gets this activity as context; the selector then reports RESULT_OK
                    // and closes.
                    plugin.addDevice(PluginSelecterActivity.this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }
}
