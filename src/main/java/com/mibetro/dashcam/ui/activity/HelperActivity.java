/*
 * Shows a fixed four-row help menu for one plugin and opens the chosen help page in
 * WebViewActivity. onCreate reads the plugin name and title from saved state or from the launching
 * intent, and onSaveInstanceState writes them back under the same keys so both survive recreation.
 * HelperAdapter holds no data and reports ITEM_COUNT rows, and HelperViewHolder labels each row by
 * its position. On a tap the holder picks the plugin's ParamList from ConfigManager and passes
 * that row's page and a matching title to WebViewActivity.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.ConfigManager;
import com.mibetro.dashcam.model.PluginConfigs;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DebugLog;

public class HelperActivity extends BaseActivity {

    /**
     * Both onCreate and onSaveInstanceState use these keys, so renaming one changes the launch
     * contract and the restore path together.
     */
    public static final String PLUGIN_KEY = "plugin";
    public static final String TITLE_KEY = "title";

    /**
     * Row positions also serve as the case labels in bind and onClick, so they must run from 0 to
     * ITEM_COUNT - 1 in display order.
     */
    public static final int ITEM_USE_GUIDE = 0;
    public static final int ITEM_INSTALL_GUIDE = 1;
    public static final int ITEM_MANUAL = 2;
    public static final int ITEM_FAQ = 3;

    private String pluginName;
    private String title;

    private RecyclerView recyclerView;
    private HelperAdapter adapter;

    /**
     * Must run after setContentView, because R.id.list is looked up in the inflated layout.
     */
    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HelperActivity.HelperAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated activity (for example after
        // rotation) keeps the values it already had.
        if (savedInstanceState != null) {
            pluginName = savedInstanceState.getString(PLUGIN_KEY);
            title = savedInstanceState.getString(TITLE_KEY);
        } else {
            pluginName = getIntent().getStringExtra(PLUGIN_KEY);
            title = getIntent().getStringExtra(TITLE_KEY);
        }
        // A null or empty plugin name stops creation with an exception before any layout is set.
        if (TextUtils.isEmpty(pluginName)) {
            DebugLog.log(pluginName + " is not an available plugin!");
            throw new IllegalArgumentException(pluginName + " is not an available device!");
        }
        setContentView(R.layout.dc_activity_helper);

        setTitle(title);
        setupList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, pluginName);
        outState.putString(TITLE_KEY, title);
    }

    /**
     * Fixed row count, which must match the number of positions handled in bind and onClick.
     */
    public static final int ITEM_COUNT = 4;

    public class HelperAdapter extends RecyclerView.Adapter<HelperViewHolder> {

        @Override
        public void onBindViewHolder(HelperViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public HelperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HelperViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_helper, parent, false));
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }

    /**
     * Non-static inner class, so it can read pluginName and call getString on the enclosing
     * activity.
     */
    class HelperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView arrowView;
        View divider;

        public HelperViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            divider = itemView.findViewById(R.id.divide);
            // The holder is its own click listener, and onClick uses getAdapterPosition to tell
            // which row was tapped.
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Reset to visible first because holders are recycled. Only the FAQ row, the last one,
            // hides its divider, so without the reset a reused FAQ holder would keep the divider
            // hidden in another row.
            divider.setVisibility(View.VISIBLE);
            switch (position) {
                case ITEM_USE_GUIDE:
                    titleView.setText(R.string.dc_use_guide);
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_INSTALL_GUIDE:
                    titleView.setText(R.string.dc_install_guide);
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_MANUAL:
                    titleView.setText(R.string.dc_manual);
                    arrowView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_FAQ:
                    titleView.setText(R.string.dc_FAQ);
                    arrowView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            PluginConfigs.ParamList paramList;
            // Only these three plugin names map to a ParamList here. Any other name, even one that
            // onCreate accepted, throws when a row is tapped.
            if ("MJDashCam".equals(pluginName)) {
                paramList = ConfigManager.getInstance(HelperActivity.this).getPluginConfigs().midrv1ParamList;
            } else if ("MJDashCam1s".equals(pluginName)) {
                paramList = ConfigManager.getInstance(HelperActivity.this).getPluginConfigs().midrv2ParamList;
            } else if ("MJMirrorDashCam".equals(pluginName)) {
                paramList = ConfigManager.getInstance(HelperActivity.this).getPluginConfigs().MJMirrorParamList;
            } else {
                throw new IllegalArgumentException(pluginName + " is not an available device!");
            }
            Bundle bundle = new Bundle();
            // The use-guide row loads h5UsingSkills. Each of the other three rows loads the field
            // that matches its label.
            switch (getAdapterPosition()) {
                case ITEM_USE_GUIDE:
                    bundle.putString("page_initial_title", getString(R.string.dc_use_guide));
                    bundle.putString("url", paramList.h5UsingSkills);
                    break;
                case ITEM_INSTALL_GUIDE:
                    bundle.putString("page_initial_title", getString(R.string.dc_install_guide));
                    bundle.putString("url", paramList.h5InstallGuide);
                    break;
                case ITEM_MANUAL:
                    bundle.putString("page_initial_title", getString(R.string.dc_manual));
                    bundle.putString("url", paramList.h5Instruction);
                    break;
                case ITEM_FAQ:
                    bundle.putString("page_initial_title", getString(R.string.dc_FAQ));
                    bundle.putString("url", paramList.h5Faq);
                    break;
            }
            ActivityNavigator.startActivity(HelperActivity.this, WebViewActivity.class, bundle);
        }
    }
}
