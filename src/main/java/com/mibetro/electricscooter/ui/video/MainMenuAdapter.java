/*
 * Builds the main screen's menu grid from a string-array resource of keys. One array is picked by
 * plugin name, and its key strings become the adapter's list. bind maps each key to a title and
 * icon, and onClick maps the same key to a destination screen. Some destinations need device data
 * first: traffic looks up the device detail and SIM info through DbManager, and the web pages take
 * their URLs from the ElectricScooterConfigModel read in the constructor. Everything runs on the
 * hosting MainActivity, which supplies the device id, plugin name, intents and snackbar.
 */
package com.mibetro.electricscooter.ui.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.electricscooter.model.config.ElectricScooterConfigModel;
import com.mibetro.electricscooter.ui.activity.DeviceBleMoreSetting;
import com.mibetro.electricscooter.ui.activity.DeviceKeyActivity;
import com.mibetro.electricscooter.ui.activity.MainActivity;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.ui.activity.bind.StepOneActivity;
import com.mibetro.electricscooter.ui.activity.gallery.GalleryActivity;
import com.mibetro.electricscooter.ui.activity.map.SetNavigationActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Action;

/**
 * Description: 主界面菜单适配器
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MenuViewHolder> {

    /**
     * These values must match the entries of main_menu_list and main_menu_list_h exactly, because
     * both bind and onClick switch on them. An entry that matches no key falls to the default
     * branches, so its row gets no title or icon of its own and a click on it does nothing.
     */
    public static final String KEY_GALLERY = "gallery";// 图库
    public static final String KEY_TRAFFIC = "traffic";// 流量查看
    public static final String KEY_LOCATION = "location";// 发送位置
    public static final String KEY_SHARE_DEVICE = "share_device";// 分享设备
    public static final String KEY_PATCH = "key_patch";// 增加新钥匙
    public static final String KEY_AUTHORIZED_STORE = "authorized_store";// 授权门店
    public static final String KEY_REPAIR = "repair";// 报修
    public static final String KEY_MORE_BLE_SETTING = "more_ble_setting";// 更多设置(蓝牙直连)

    /**
     * Initialised here and refilled only by loadMenuItems, so it is never null; each element is
     * one of the KEY_ strings above.
     */
    private List<String> menuItems = new ArrayList<>();
    private MainActivity activity;
    private DbManager deviceManager;
    private ElectricScooterConfigModel configModel;

    /**
     * loadMenuItems runs before the two lookups below and needs only activity. deviceManager and
     * configModel are first used on click, by which time they are set.
     */
    public MainMenuAdapter(MainActivity activity) {
        this.activity = activity;
        loadMenuItems();
        deviceManager = DbManager.getInstance(activity);
        configModel = ElectricScooter.getElectricScooterConfigModel();
    }

    /**
     * Chooses the menu by plugin name. Exactly "MaiHighElectriScooter" loads main_menu_list_h; any
     * other name, including null (the constant-first equals handles null), loads main_menu_list.
     * The list is cleared first, so a repeat call replaces the items rather than appending to
     * them.
     */
    private void loadMenuItems() {
        menuItems.clear();
        String[] menuArray;

        if ("MaiHighElectriScooter".equals(activity.getPluginName())) {
            menuArray = activity.getResources().getStringArray(R.array.main_menu_list_h);
        } else {
            menuArray = activity.getResources().getStringArray(R.array.main_menu_list);
        }

        menuItems.addAll(Arrays.asList(menuArray));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu, parent, false));
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    /**
     * Inner, non-static class, so each holder reads the adapter's menuItems, activity,
     * deviceManager and configModel directly.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public MenuViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.name);
            iconView = view.findViewById(R.id.icon);
            // The whole row is clickable, and the listener is this holder. As a result, onClick
            // can look up the current key through getAdapterPosition.
            view.setOnClickListener(this);
        }

        /**
         * Sets only the title text and icon for the key at this position. The default branch
         * changes nothing, so a recycled holder bound to an unknown key keeps the title and icon
         * from its previous row.
         */
        public void bind(int position) {
            switch (menuItems.get(position)) {
                case KEY_GALLERY:
                    titleView.setText(R.string.elst_gallery);
                    iconView.setImageResource(R.mipmap.elst_ic_gallery);
                    break;
                case KEY_MORE_BLE_SETTING:
                    titleView.setText(R.string.elst_more_ble_setting);
                    iconView.setImageResource(R.mipmap.elst_ic_device_setting);
                    break;
                case KEY_TRAFFIC:
                    titleView.setText(R.string.elst_traffic);
                    iconView.setImageResource(R.mipmap.elst_ic_traffic);
                    itemView.setOnClickListener(this);
                    break;
                case KEY_LOCATION:
                    titleView.setText(R.string.elst_send_location);
                    iconView.setImageResource(R.mipmap.elst_ic_send_location);
                    itemView.setOnClickListener(this);
                    break;
                case KEY_SHARE_DEVICE:
                    titleView.setText(R.string.elst_share_device);
                    iconView.setImageResource(R.mipmap.elst_ic_share);
                    break;
                case KEY_PATCH:
                    titleView.setText(R.string.elst_key_patch);
                    iconView.setImageResource(R.mipmap.elst_ic_key_patch);
                    break;
                case KEY_AUTHORIZED_STORE:
                    titleView.setText(R.string.elst_auth_store);
                    iconView.setImageResource(R.mipmap.elst_ic_auth_store);
                    break;
                case KEY_REPAIR:
                    titleView.setText(R.string.elst_repair);
                    iconView.setImageResource(R.mipmap.elst_ic_repair);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // A click that ClickThrottle reports as too fast is dropped before any lookup or
            // navigation.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            Intent intent;
            switch (menuItems.get(getAdapterPosition())) {
                case KEY_GALLERY:
                    activity.startActivity(activity.createIntent(GalleryActivity.class));
                    break;
                case KEY_MORE_BLE_SETTING:
                    // checkBluetoothEnvironment receives two Actions: the first does nothing, and
                    // only the second opens DeviceBleMoreSetting. When each one runs is decided
                    // inside AppHelper.
                    AppHelper.checkBluetoothEnvironment(activity, new Action() {
                        @Override
                        public void run() throws Exception {
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            activity.startActivity(activity.createIntent(DeviceBleMoreSetting.class));
                        }
                    });
                    break;
                case KEY_TRAFFIC:
                    // Traffic needs two lookups to succeed in turn: the device detail for the
                    // current device id must have a non-empty IMEI, and the SIM record for that
                    // IMEI must have a non-empty IMSI. A miss at either step shows the same
                    // sim_traffic_query_err snack and returns without opening anything.
                    DBDeviceDetail detail = deviceManager.getDeviceDetail(activity.getDeviceID());
                    if (detail == null || TextUtils.isEmpty(detail.getImei())) {
                        activity.showSnack(activity.getString(R.string.sim_traffic_query_err));
                        return;
                    }

                    DBDeviceSimInfo simInfo = deviceManager.getSimInfo(detail.getImei());
                    if (simInfo == null || TextUtils.isEmpty(simInfo.getImsi())) {
                        activity.showSnack(activity.getString(R.string.sim_traffic_query_err));
                        return;
                    }

                    intent = new Intent(activity, WebViewActivity.class);
                    // The page URL comes from configModel.h5MobileData. The device id passed here
                    // is the SIM record's own, not activity.getDeviceID().
                    intent.putExtra("url", configModel.h5MobileData);
                    intent.putExtra("imsi", simInfo.getImsi());
                    intent.putExtra("deviceId", simInfo.getDeviceId());
                    intent.putExtra("imsi_type", simInfo.getSimType());
                    activity.startActivity(intent);
                    break;
                case KEY_LOCATION:
                    activity.startActivity(activity.createIntent(SetNavigationActivity.class));
                    break;
                case KEY_SHARE_DEVICE:
                    activity.startActivity(activity.createIntent(DeviceKeyActivity.class));
                    break;
                case KEY_PATCH:
                    // Opens the binding flow's first step with the plugin name, the current device
                    // id and a type of 2.
                    intent = new Intent(activity, StepOneActivity.class);
                    intent.putExtra("plugin", activity.getPluginName());
                    intent.putExtra("type", 2);
                    intent.putExtra("deviceID", activity.getDeviceID());
                    activity.startActivity(intent);
                    break;
                case KEY_AUTHORIZED_STORE:
                    // Authorized store and repair differ only in the URL taken from configModel;
                    // both pass the current device id as "deviceId" to WebViewActivity.
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", configModel.h5AuthStore);
                    intent.putExtra("deviceId", activity.getDeviceID());
                    activity.startActivity(intent);
                    break;
                case KEY_REPAIR:
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", configModel.h5Repair);
                    intent.putExtra("deviceId", activity.getDeviceID());
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
