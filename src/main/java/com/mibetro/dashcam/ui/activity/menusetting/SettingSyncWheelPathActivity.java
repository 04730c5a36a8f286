/*
 * Offers two rows for GPS track syncing: a switch for automatic sync and an action that starts a
 * sync at once. The switch state is held in memory while the screen is shown and is written to
 * preferences only in onStop, and only when it differs from the stored value. The sync runs
 * through the GpsTrackDownloader singleton. A progress dialog's three actions map to stopAll,
 * abort and retryCurrent, and the SyncListener updates the progress or swaps the dialog for a
 * result dialog. The failure dialog offers a retry that goes through startSync again.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.sync.GpsTrackDownloader;
import com.mibetro.dashcam.download.sync.SyncDialogs;
import com.mibetro.dashcam.download.sync.SyncListener;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行车记录仪
 * 同步轮迹设置
 */
public class SettingSyncWheelPathActivity extends BaseDeviceActivity {

    /**
     * Passed to startActivityForResult in start, so the caller can tell which screen returned.
     */
    private static final int REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private HisiMenu menu;
    private WheelPathAdapter adapter;
    public static final String EXTRA_MENU = "menu";
    /**
     * autoSyncSaved mirrors the value last read from or written to preferences, and
     * autoSyncCurrent is the value that taps toggle. onStop compares the two to decide whether to
     * write.
     */
    private boolean autoSyncSaved, autoSyncCurrent;
    /**
     * Created anew by each startSync call. It is null before the first sync and again after
     * onDestroy, which is why every callback checks it.
     */
    private HorizontalProgressDialog loadingDialog;
    /**
     * Each callback first checks isFinishing and isDestroyed, because the singleton downloader can
     * call back after this screen has closed, and a dialog cannot be shown on a finished activity.
     */
    private SyncListener syncCallback = new SyncListener() {
        @Override
        public void onStart() {
            if (!isFinishing() && !isDestroyed()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SyncDialogs.showSyncSuccessDialog(SettingSyncWheelPathActivity.this);
            }
        }

        @Override
        public void onComplete() {
            // Dismisses the progress dialog and tells the user that there was no new data to sync.
            if (!isFinishing() && !isDestroyed()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SyncDialogs.showNoNewDataDialog(SettingSyncWheelPathActivity.this);
            }
        }

        @Override
        public void onError() {
            // The failure dialog is shown only while a progress dialog exists. Its retry action
            // calls startSync, which builds a fresh progress dialog.
            if (!isFinishing() && !isDestroyed()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    SyncDialogs.showSyncFailDialog(SettingSyncWheelPathActivity.this, () -> {
                        // 重试：重新启动同步
                        startSync();
                    });
                }
            }
        }

        @Override
        public void onProgressUpdate(int current, long speed) {
            if (!isFinishing() && !isDestroyed() && loadingDialog != null) {
                // With a positive speed, the dialog shows a formatted rate followed by "/s"
                // alongside the progress. Otherwise only the progress value moves, so a zero speed
                // shows no rate text.
                if (speed > 0) {
                    loadingDialog.setPercentAndProgress(FileUtil.formatFileSize(speed, "B", 1) + "/s", current);
                } else {
                    loadingDialog.setProgress(current);
                }
            }
        }
    };
    /**
     * Used for preference reads and writes, and captured when the activity is built.
     */
    private Context context = this;
    /**
     * The order of this list is the order of rows on screen, and getAdapterPosition indexes into
     * it on click.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * 启动同步流程
     */
    private void startSync() {
        // If a download is already running, nothing happens. This way a second tap or a retry
        // cannot open another dialog or start a parallel download.
        if (GpsTrackDownloader.getInstance().isRunning()) {
            return;
        }
        // The three actions are handed to the dialog's own buttons, and each calls into the same
        // downloader instance.
        loadingDialog = SyncDialogs.createSyncProgressDialog(
                this,
                () -> GpsTrackDownloader.getInstance().stopAll(),
                () -> GpsTrackDownloader.getInstance().abort(),
                () -> GpsTrackDownloader.getInstance().retryCurrent()
        );
        loadingDialog.show();
        // Starts the download with this screen's listener, the platform name, the device id and
        // the device's user id, all provided by the base device activity.
        GpsTrackDownloader.getInstance().start(syncCallback, getPlatformName(), deviceId, getDevice().getUserId());
    }

    private void loadSettings() {
        menuItems.clear();
        menuItems.add(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuItems.add(SettingMenu.SYNC_WHEELPATH_IMMEDIATELY);
        // Reads false when the preference has never been written.
        autoSyncSaved = (boolean) PreferenceUtils.getPreference(context, "com.mibetro.dashcam.auto_synchronize", false);
        // Makes the two flags equal at start, so onStop writes nothing unless the switch was
        // toggled.
        autoSyncCurrent = autoSyncSaved;
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_sync_wheelpath);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(getString(R.string.dc_setting_sync_wheelpath_name));
        findViewById(R.id.setting_desc).setVisibility(View.GONE);
        TextView tvWifi = (TextView) findViewById(R.id.setting_bottom);
        // The bottom tip is made visible only for cameras that support 4G. Otherwise its
        // visibility stays as the layout sets it, while its text is set in either case.
        if (getDashCam().support4G()) {
            tvWifi.setVisibility(View.VISIBLE);
        }
        tvWifi.setText(R.string.dc_setting_sync_wheelpath_tip);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached before loadSettings fills menuItems. The first layout pass comes
        // after onCreate returns, so both rows appear.
        adapter = new WheelPathAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        this.setTitle(R.string.dc_setting_sync_wheelpath_title);
        String submenu;
        if (savedInstanceState != null) {
            submenu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            submenu = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(submenu)) {
            menu = JSON.parseObject(submenu, HisiMenu.class);
        }
        initViews();
        loadSettings();
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed so that it does not outlive the window. The field is cleared so
        // that late downloader callbacks find it null and skip it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The switch state is persisted when the screen stops, and only if it differs from the
        // value last read or saved.
        if (autoSyncSaved != autoSyncCurrent) {
            // Uses the same key that loadSettings reads. The saved flag is then updated, so a
            // later stop without a further toggle writes nothing.
            PreferenceUtils.putPreference(context, "com.mibetro.dashcam.auto_synchronize", autoSyncCurrent);
            autoSyncSaved = autoSyncCurrent;
        }
    }

    /**
     * The menu argument is JSON that onCreate parses, under the same key.
     */
    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SettingSyncWheelPathActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public class WheelPathAdapter extends RecyclerView.Adapter<WheelPathAdapter.WheelPathViewHolder> {

        @Override
        public WheelPathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WheelPathViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(WheelPathViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }


        public class WheelPathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View dividerView;
            LinearLayout settingLayout;
            long lastClickTime = 0;

            public WheelPathViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                valueView = (TextView) itemView.findViewById(R.id.value);
                explainView = (TextView) itemView.findViewById(R.id.setting_explain);
                arrowView = itemView.findViewById(R.id.list_arrow);
                switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
                dividerView = itemView.findViewById(R.id.divide);
                settingLayout = (LinearLayout) itemView.findViewById(R.id.setting_ll);
            }

            public void bind(int position) {
                SettingMenu settingMenu = menuItems.get(position);
                // Text and explain visibility are reset on each bind, because holders are recycled
                // between rows.
                explainView.setVisibility(View.VISIBLE);
                valueView.setText("");
                switch (settingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        nameView.setText(R.string.dc_setting_auto_sync_wheelpath_name);
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        explainView.setText(R.string.dc_setting_auto_sync_wheelpath_name_explain);
                        if (autoSyncCurrent) {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_open);
                        } else {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        }
                        // Clicks are taken on the inner setting layout, not the whole item view,
                        // so only that area reacts.
                        settingLayout.setOnClickListener(this);
                        break;
                    case SYNC_WHEELPATH_IMMEDIATELY:
                        nameView.setText(R.string.dc_setting_sync_wheelpath_immediately_name);
                        switchView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_setting_sync_wheelpath_immediately_explain);
                        settingLayout.setOnClickListener(this);
                        break;
                }
                // The divider is hidden on the last row. With the two rows here, position 0 shows
                // it and position 1 hides it.
                if (position >= menuItems.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // Ignores taps that come too quickly after a previous one, so a double tap cannot
                // toggle twice or start sync twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Uses the holder's current adapter position rather than the one it was bound
                // with.
                SettingMenu settingMenu = menuItems.get(getAdapterPosition());
                switch (settingMenu) {
                    case AUTO_SYNC_WHEELPATH:
                        // Flips the icon directly instead of rebinding, then inverts the flag. The
                        // new value is persisted only when the screen stops.
                        if (autoSyncCurrent) {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        } else {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_open);
                        }
                        autoSyncCurrent = !autoSyncCurrent;
                        break;
                    case SYNC_WHEELPATH_IMMEDIATELY:
                        // 启动同步流程
                        startSync();
                        break;
                }
            }
        }
    }
}
