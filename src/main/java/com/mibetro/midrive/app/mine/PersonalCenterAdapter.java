package com.mibetro.midrive.app.mine;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.List;

/**
 * Maps each string key in the menu list to one of three row layouts. Keys are compared by value,
 * so the list entries must equal these constants.
 */
public class PersonalCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<String> items;
    public static final String HEADER = "header";
    public static final String HEADER_MESSAGE = "header_message";
    public static final String DEVICES = "devices";
    public static final String VEHICLES = "vehicles";
    public static final String PARK_MONITOR = "park_monitor";
    public static final String LOCALE_GALLERY = "locale_gallery";
    public static final String WHEEL_PATH = "wheel_path";
    public static final String MESSAGE = "message";
    public static final String HELPER = "helper";
    public static final String SETTING = "setting";
    public static final String ZONE = "zone";
    public static final String SPACE = "space";
    public static final String OAUTH_CENTER = "oauth_center";
    public static final String PROBLEM_FEEDBACK = "problem_feedback";
    public static final String BBS = "bbs";
    public static final String CLOUD = "cloud";
    public static final String DEBUG = "debug";
    public static final String CUSTOMER_SERVICE = "customer_service";


    /**
     * These are the values returned by getItemViewType. onCreateViewHolder builds a common row for
     * any value other than header or space.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SPACE = 1;
    public static final int TYPE_COMMON = 2;

    public PersonalCenterAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeadViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_center_head, parent, false));
        } else if (viewType == TYPE_SPACE) {
            return new SpaceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_space, parent, false));
        } else {
            return new CommonViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_personal_common, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // getItemCount is zero until setData runs, so binding only happens once items is set.
        String item = items.get(position);
        if (type == TYPE_HEADER) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            // Listeners are set again on every bind, replacing whatever a recycled holder carried.
            headHolder.wheelPathView.setOnClickListener(v -> {
                NavigationUtils.navigateFromActivity("/app_second/wheelPath", activity);
            });
            headHolder.helpCenterView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // The help URL is read when the row is tapped, so it reflects the config loaded at
                // that moment.
                bundle.putString("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5DeviceHelper);
                bundle.putString("page_initial_title", activity.getString(R.string.usercenter_help));
                AppHelper.startActivity(activity, WebViewActivity.class, bundle);

            });
        } else if (type == TYPE_COMMON) {
            CommonViewHolder commonHolder = (CommonViewHolder) holder;
            switch (item) {
                case SETTING:
                    commonHolder.titleView.setText(R.string.app_setting);
                    commonHolder.iconView.setImageResource(R.mipmap.ic_setting);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.navigateFromActivity("/app_second/app/setting", activity);
                    });
                    break;

                case OAUTH_CENTER:
                    commonHolder.titleView.setText(R.string.usercenter_oauth_center);
                    commonHolder.iconView.setImageResource(R.mipmap.ic_oauth_center);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.navigateFromActivity("/app_second/app/mi_internet", activity);
                    });
                    break;

                case PARK_MONITOR:
                    commonHolder.titleView.setText(R.string.park_monitor);
                    commonHolder.iconView.setImageResource(R.mipmap.ic_park_monitor);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.navigateFromActivity("/app_second/park/monitor", activity);
                    });

                    break;
                case LOCALE_GALLERY:

                    commonHolder.titleView.setText(R.string.usercenter_locale_gallery);
                    commonHolder.iconView.setImageResource(R.mipmap.ic_locale_gallery);
                    // The cast requires the adapter's activity to be a MainActivity. Any other
                    // Activity throws ClassCastException on tap.
                    commonHolder.itemView.setOnClickListener(v -> {
                        // The local gallery needs storage access before it can be opened
                        ((MainActivity) activity).runWithPermissions(() -> {
                                NavigationUtils.navigateFromActivity("/app_second/localgallery", activity);
                        }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    });

                    break;
                case CLOUD:

                    commonHolder.titleView.setText(R.string.cloud_space);
                    commonHolder.iconView.setImageResource(R.mipmap.ic_cloud);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.navigateFromActivity("/app_second/cloudGallery", activity);
                    });
                    break;
                case CUSTOMER_SERVICE:
                    commonHolder.titleView.setText(R.string.contact_customer_service);
                    commonHolder.iconView.setImageResource(R.drawable.ic_customer_service);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.navigateFromActivity("/app_second/app/customerService", activity);
                    });
                    break;
                case DEBUG:
                    // This title is a literal and is not taken from string resources.
                    commonHolder.titleView.setText("DEBUG");
                    commonHolder.iconView.setImageResource(R.mipmap.ic_setting);
                    commonHolder.itemView.setOnClickListener(v -> {
                        NavigationUtils.startCommonPage(activity, "/app_second/app/debug", null);
                    });
                    break;
            }
        }
    }

    /**
     * Stores the given list itself and may append to it, so the list must be mutable. The caller's
     * list also gains DEBUG, which always lands after the existing entries.
     */
    public void setData(List<String> items) {
        this.items = items;
        // The debug entry is only listed in debug mode
        if (MiDrive.loadPlatformPlugins().isDebugMode()) {
            this.items.add(DEBUG);
        }
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // items is null before the first setData, so no rows are reported.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry throws here, so the list must not hold nulls. HEADER and SPACE can sit at
        // any position; only the key decides the layout.
        String item = items.get(position);
        if (item.equals(HEADER)) {
            return TYPE_HEADER;
        } else if (item.equals(SPACE)) {
            return TYPE_SPACE;
        } else {
            return TYPE_COMMON;
        }
    }

    /**
     * Views are looked up once per holder. Their click listeners are attached in onBindViewHolder.
     */
    static class HeadViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout wheelPathView;
        RelativeLayout helpCenterView;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            wheelPathView = itemView.findViewById(R.id.rl_wheel_path);
            helpCenterView = itemView.findViewById(R.id.rl_help_center);
        }
    }

    /**
     * Spacer row; its binding does nothing.
     */
    static class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class CommonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public CommonViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_name);
            iconView = itemView.findViewById(R.id.iv_item_logo);
        }
    }
}
