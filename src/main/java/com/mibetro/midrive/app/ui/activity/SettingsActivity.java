/*
 * Shows the settings list plus a logout button. onCreate builds itemTypes, an ordered list of
 * TYPE_ constants that serves both binding and clicks: bind maps a row position to its type to
 * pick the label and indicators, and onClick maps the adapter position back to a type to pick the
 * action. A saved OTA record, if present, decides whether the version row shows a new-version
 * marker. Clearing the cache and logging out both ask for confirmation first, then show a loading
 * indicator and hand the result to a callback object.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.account.QuitAccountRequest;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.FileUtils;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row type ids stored in itemTypes. They are only compared, so the on-screen order comes from
     * the add calls in onCreate rather than from these values.
     */
    public static final int TYPE_CLEAR_CACHE = 0;
    public static final int TYPE_VERSION = 1;
    public static final int TYPE_FEEDBACK = 2;
    public static final int TYPE_ABOUT = 3;
    public static final int TYPE_AGREEMENT = 4;
    public static final int TYPE_USER_RIGHT_CENTER = 5;
    public static final int TYPE_STETHO = 6;
    /**
     * Null when no saved.ota.info string was stored; the version row then never shows the notify
     * icon.
     */
    private AppOtaInfo otaInfo;

    /**
     * "V" plus the full package versionName, keeping any + suffix, unlike getAppVersionName. It
     * stays null if the package lookup fails.
     */
    private String versionName;
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    /**
     * Filled once in onCreate before the adapter exists. getItemCount reads its size directly, so
     * any later change would need an adapter notification.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    /**
     * Sends the local refresh.waterfall broadcast first, then shows the progress message, then
     * starts AppUtils.clearCache with false as its second argument. ClearCacheCallback receives
     * the outcome.
     */
    final void clearCache() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("com.mibetro.midrive.refresh.waterfall"));
        showLoadingMessage(getString(R.string.setting_clear_cache_progress_msg));
        AppUtils.clearCache(this, false, new ClearCacheCallback(this));
    }

    /**
     * Cuts the name at the first +, so "1.4+build7" gives "1.4" and a name without + is returned
     * whole. The + is escaped because split takes a regex. Returns an empty string if the lookup
     * fails. The result feeds only the newer-version comparison.
     */
    private String getAppVersionName() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName.split("\\+")[0];
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs at the end of onCreate, after itemTypes and versionName are set, because the adapter
     * reads both. The activity itself listens to the logout button.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);

        // logout button
        findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    /**
     * Shows loading and sends QuitAccountRequest; the response goes to LogoutCallback, built with
     * this activity.
     */
    final void logout() {
        showLoading();
        QuitAccountRequest request = new QuitAccountRequest(SettingsActivity.this, new LogoutCallback(SettingsActivity.this));
        request.send();
    }

    @Override
    public void onClick(View v) {
        // Only btn_exit is handled. The dialog's cancel button has no listener of its own, and
        // confirm runs logout.
        if (v.getId() == R.id.btn_exit) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.usercenter_logout_confirm));
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.confirm), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.setting);


        // FileUtils.get returns the stored value or the "" default, hence the String cast.
        // Non-empty text is parsed with fastjson into AppOtaInfo.
        String otaInfoJson = (String) FileUtils.get(SettingsActivity.this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaInfoJson)) {
            otaInfo = JSON.parseObject(otaInfoJson, AppOtaInfo.class);
        }

        // The screen order equals the order of these add calls: clear cache, version, feedback,
        // agreement, the optional user right center, then about.
        itemTypes.add(TYPE_CLEAR_CACHE);
        itemTypes.add(TYPE_VERSION);
        itemTypes.add(TYPE_FEEDBACK);
        itemTypes.add(TYPE_AGREEMENT);

        // This row depends on the user-right-center feature flag, so about sits one position later
        // when the flag is on.
        if (AppUtils.isFeatureEnabled(this, "user-right-center")) {
            itemTypes.add(TYPE_USER_RIGHT_CENTER);
        }

        itemTypes.add(TYPE_ABOUT);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = "V" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initRecyclerView();
    }

    /**
     * Adapter over itemTypes with a single view type. Every row inflates item_settings, and all
     * per-type differences are applied in bind.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<SettingsItemHolder> {

        @Override
        public void onBindViewHolder(SettingsItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

        @Override
        public SettingsItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingsItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
        }
    }

    /**
     * Inner class, so bind and onClick can read the activity's itemTypes, versionName and otaInfo.
     * Each holder is its own item click listener.
     */
    class SettingsItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView detailView;
        View dividerView;
        ImageView arrowView;
        ImageView notifyView;


        public SettingsItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            notifyView = (ImageView) itemView.findViewById(R.id.notify);
            detailView = (TextView) itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(this);
        }

        /**
         * Each case sets the arrow, notify and detail visibility explicitly, because a recycled
         * holder keeps whatever state it had for the row it showed before.
         */
        public void bind(int position) {
            int type = itemTypes.get(position);
            switch (type) {
                case TYPE_CLEAR_CACHE:
                    titleView.setText(R.string.setting_clear_data);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case TYPE_VERSION:
                    titleView.setText(R.string.setting_version);
                    arrowView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(versionName);
                    // The marker appears only when the saved OTA version is newer than the
                    // installed version with its + suffix removed, as judged by
                    // VersionUtils.isNewerVersion.
                    if (otaInfo != null && VersionUtils.isNewerVersion(getAppVersionName(), otaInfo.getVersion())) {
                        notifyView.setVisibility(View.VISIBLE);
                    } else {
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_FEEDBACK:
                    titleView.setText(R.string.setting_feedback);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case TYPE_ABOUT:
                    titleView.setText(R.string.about);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case TYPE_AGREEMENT:
                    titleView.setText(R.string.app_agreement_and_privacy);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case TYPE_USER_RIGHT_CENTER:
                    titleView.setText(R.string.user_right_center);
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    break;
                case TYPE_STETHO:
                    /** stetho.调试用，开始 */
                    titleView.setText("Start stetho.调试用,生产版不会出现");
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    detailView.setVisibility(View.GONE);
                    /** stetho.调试用，结束 */
                    break;
            }
            // Only the last row hides its divider. With six rows, position 5 gives 5 >= 5 and
            // hides it, while positions 0 to 4 show it.
            if (position >= itemTypes.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The type is read again from the holder's current adapter position, not kept from
            // bind time.
            int type = itemTypes.get(getAdapterPosition());
            switch (type) {
                case TYPE_CLEAR_CACHE:
                    // Clearing the cache only starts from the confirm button; cancel has no
                    // listener.
                    final ConfirmDialog dialog = new ConfirmDialog(SettingsActivity.this);
                    dialog.setMessage(getString(R.string.setting_clear_cache_alert));
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.setPositiveButton(getString(R.string.confirm), new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCache();
                        }
                    });
                    dialog.show();
                    break;
                case TYPE_VERSION:
                    ActivityNavigator.start(SettingsActivity.this, UpgradeActivity.class, null);
                    break;
                case TYPE_FEEDBACK:
                    ActivityNavigator.start(SettingsActivity.this, FeedBackActivity.class, null);
                    break;
                case TYPE_ABOUT:
                    Bundle bundle = new Bundle();
                    // AboutActivity receives the V-prefixed name under the key verisonName, so the
                    // reading side must use the same key.
                    bundle.putString("verisonName", versionName);
                    ActivityNavigator.start(SettingsActivity.this, AboutActivity.class, bundle);
                    break;
                case TYPE_AGREEMENT:
                    Intent intent = new Intent(SettingsActivity.this, AgreementActivity.class);
                    // AgreementActivity is started with the boolean extra agree set to true.
                    intent.putExtra("agree", true);
                    startActivity(intent);
                    break;
                case TYPE_USER_RIGHT_CENTER:
                    ActivityNavigator.start(SettingsActivity.this, UserRightCenterActivity.class, null);
                    break;
                case TYPE_STETHO:
                    /** stetho.调试用，开始 */
                    BaseApplication.startStetho();
                    /** stetho.调试用，结束 */
                    break;
            }
        }
    }
}
