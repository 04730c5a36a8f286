/*
 * Shows the parking-related dashcam settings as a list and sends each change to the device.
 * createView parses a HisiMenu from the JSON string argument "key_param1", then initList builds
 * the rows, attaches SettingAdapter and loads the crash-response arrays, so menu must be parsed
 * before initList runs. The menu object is the shared state: bind reads it to draw each row,
 * onClick reads it to pick the new value, and the save methods write a new value into it only
 * after the device request returns. Each save then refreshes one row or, for the parking
 * threshold, the whole list.
 */
package com.mibetro.dashcam.ui.activity.bind.guide;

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
import com.mibetro.dashcam.request2.SetTimeLapseRequest;
import com.mibetro.dashcam.request2.EnableOptionRequest;
import com.mibetro.dashcam.request2.SetParkingThresholdRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StationaryCarFragment extends BaseFragment {
    private RecyclerView recyclerView;

    /**
     * Rows currently shown, rebuilt by buildItems; the adapter reads this list directly, so every
     * change to it must be followed by a notify call.
     */
    private List<SettingItem> items = new ArrayList<>();

    private HisiMenu menu;

    /**
     * Index into responseValues of the current parking delay; the dialog opens with it
     * preselected, bind recomputes it and a successful saveDelayTime sets it.
     */
    private int selectedIndex = 0;
    /**
     * Read as parallel arrays: entry i of responseNames is the label shown for entry i of
     * responseValues, which is the value sent to the device.
     */
    private String[] responseNames;
    private String[] responseValues;
    private SettingAdapter adapter;

    private void initList() {
        buildItems();

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);

        responseNames = getResources().getStringArray(R.array.parking_crash_response_names);
        responseValues = getResources().getStringArray(R.array.parking_crash_response_values);

        // Seeds the dialog preselection before any row is bound; bind recomputes it when the
        // open-time row is drawn.
        selectedIndex = DashCamUtils.indexOfString(responseValues, menu.getParking_delaytime());

        // 驻车监控被关闭时，重新设为 "2"
        if (("Mai1500HisiDashCam".equals(((DeviceGuideBaseActivity) _mActivity).getPlugin()) ||
                        "Mai1500HisiDashCamIntl".equals(((DeviceGuideBaseActivity) _mActivity).getPlugin()))
                && "0".equals(menu.getParking_threshold())) {
            // Runs only for the two named plugins; the cast assumes the host activity is a
            // DeviceGuideBaseActivity. The -1 row index does no harm because saveParkingThreshold
            // ignores it and refreshes the whole list.
            saveParkingThreshold("2", -1);
        }
    }

    /**
     * Clears first so that rebuilding after a threshold change does not duplicate rows. The
     * open-time row is added only while menu exists and the threshold is not "0": threshold "0"
     * gives [PARK_MONITOR, TIME_PARK], threshold "3" gives [PARK_MONITOR, PARK_MONITOR_OPEN_TIME,
     * TIME_PARK].
     */
    private void buildItems() {
        items.clear();
        items.add(SettingItem.PARK_MONITOR);
        if (menu != null && !"0".equals(menu.getParking_threshold())) {
            items.add(SettingItem.PARK_MONITOR_OPEN_TIME);
        }

        items.add(SettingItem.TIME_PARK);
    }

    /**
     * Renders items with one shared row layout; the holder decides per row kind which parts are
     * visible.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            return new SettingViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_set_stationary_car, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * One holder class serves all three row kinds and holders are recycled between rows, so
         * bind sets the visibility of arrow, switch, explanation and icon in each case instead of
         * relying on the layout defaults; the holder is also the click listener of its row
         * container.
         */
        public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView valueView;
            View arrowView;
            ImageView switchView;
            ImageView iconView;
            View dividerView;

            TextView explainView;

            LinearLayout containerView;

            public SettingViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.name);
                valueView = view.findViewById(R.id.value);
                arrowView = view.findViewById(R.id.list_arrow);
                switchView = view.findViewById(R.id.btn_switch);
                iconView = view.findViewById(R.id.dc_item_set_stationary_car_iv);
                dividerView = view.findViewById(R.id.divide);
                explainView = view.findViewById(R.id.setting_explain);
                containerView = view.findViewById(R.id.setting_ll);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured in bind, so it matches
                // items after the list has been rebuilt.
                int position = getAdapterPosition();

                SettingItem item = items.get(position);
                switch (item) {
                    case PARK_MONITOR:
                        if (menu != null) {
                            // Flips the threshold: "0" sends "3", any other value sends "0"; for
                            // example a threshold of "2" is switched off.
                            String status = "0".equals(menu.getParking_threshold()) ? "3" : "0";
                            saveParkingThreshold(status, position);
                        }
                        break;
                    case PARK_MONITOR_OPEN_TIME:
                        showSelectDialog(
                                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_title),
                                getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc),
                                selectedIndex,
                                responseNames,
                                position
                        );
                        break;
                    case TIME_PARK:
                        if (menu != null && "0".equals(menu.getLapserec_on())) {
                            // 开启延时摄影时给予提示
                            showParkMonitorTip();
                        }
                        // The request goes out right after the tip is shown; the dialog does not
                        // wait for the user. Example: lapserec_on "1" sends "0", any other value
                        // sends "1".
                        saveTimePhoto("1".equals(menu.getLapserec_on()) ? "0" : "1", position);
                        break;
                }
            }

            /**
             * Fills the holder for items[position]; the row container gets this holder as click
             * listener only when the matching menu value is non-empty, otherwise the row shows as
             * off or blank and ignores taps.
             */
            public void bind(int position) {
                SettingItem item = items.get(position);
                // The divider is hidden for every row kind.
                dividerView.setVisibility(View.GONE);

                switch (item) {
                    case PARK_MONITOR:
                        arrowView.setVisibility(View.GONE);
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.dc_praking_monitor_title);
                        explainView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_explain);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setBackgroundResource(R.mipmap.dc_ic_device_guide_set_stationary_car_park_monitor);

                        if (menu != null && !TextUtils.isEmpty(menu.getParking_threshold())) {
                            // Threshold "0" shows the switch off; any other non-empty value shows
                            // it on.
                            switchView.setImageResource("0".equals(menu.getParking_threshold()) ? R.mipmap.dc_ic_switch_close : R.mipmap.dc_ic_switch_open);
                            containerView.setOnClickListener(this);
                        } else {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                            containerView.setOnClickListener(null);
                        }
                        break;
                    case PARK_MONITOR_OPEN_TIME:
                        arrowView.setVisibility(View.VISIBLE);
                        switchView.setVisibility(View.GONE);

                        explainView.setVisibility(View.GONE);

                        titleView.setText(R.string.dc_setting_park_monitor_crash_title);

                        iconView.setVisibility(View.GONE);

                        if (menu != null && !TextUtils.isEmpty(menu.getParking_delaytime())) {
                            // Recomputed from the menu on every bind so the label and the dialog
                            // preselection follow the latest saved delay.
                            selectedIndex = DashCamUtils.indexOfString(responseValues, menu.getParking_delaytime());
                            valueView.setText(responseNames[selectedIndex]);
                            containerView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            containerView.setOnClickListener(null);
                        }
                        break;
                    case TIME_PARK:
                        arrowView.setVisibility(View.GONE);
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        titleView.setText(R.string.dc_time_lapse_title);
                        explainView.setVisibility(View.VISIBLE);
                        explainView.setText(R.string.dc_70mai_device_guide_set_stationary_car_time_photo_explain);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setBackgroundResource(R.mipmap.dc_ic_device_guide_set_stationary_car_time_photo);

                        if (menu != null && !TextUtils.isEmpty(menu.getLapserec_on())) {
                            // Only "1" shows time-lapse as on.
                            switchView.setImageResource("1".equals(menu.getLapserec_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                            containerView.setOnClickListener(this);
                        } else {
                            switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                            containerView.setOnClickListener(null);
                        }
                        break;
                }
            }

        }
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.device_guide_set_stationary_car_rv);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_acc_on, container);

        // menu stays null when the argument is missing or empty; bind then draws the switches off
        // and leaves the rows unclickable.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_param1"))) {
            menu = JSON.parseObject(getArguments().getString("key_param1"), HisiMenu.class);
        }

        // Views must be bound before initList, which configures recyclerView.
        bindViews(rootView);
        initList();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back closes the whole guide activity instead of popping this fragment; returning true
        // marks the press as handled.
        _mActivity.finish();
        return true;
    }

    /**
     * Sends the time-lapse flag; on response the menu is updated and only row itemIndex is
     * redrawn, without looking at the returned Boolean. An error leaves the menu unchanged.
     */
    private void saveTimePhoto(String value, int itemIndex) {
        showCircleProgress();
        new SetTimeLapseRequest(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean enable) {
                hideCircleProgress();
                menu.setLapserec_on(value);
                showSnack(getString(R.string.modify_success));
                adapter.notifyItemChanged(itemIndex);
            }

            @Override
            public void onError(int error, String msg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        }).send(value);
    }

    /**
     * Sends responseValues[newIndex] as the new parking delay. The menu and selectedIndex change
     * only when the device answers true; a false answer or an error leaves both as they were and
     * shows the failure message.
     */
    private void saveDelayTime(int newIndex, int itemIndex) {
        showCircleProgress();
        final String delayValue = responseValues[newIndex];
        new EnableOptionRequest(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean aBoolean) {
                hideCircleProgress();
                if (aBoolean) {
                    menu.setParking_delaytime(delayValue);
                    selectedIndex = newIndex;
                    adapter.notifyItemChanged(itemIndex);
                    showSnack(getString(R.string.modify_success));
                } else {
                    showSnack(getString(R.string.modify_fail));
                }

            }

            @Override
            public void onError(int i, String s) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        }).send(delayValue);
    }

    /**
     * selected is captured when the dialog opens; choosing that same entry sends no request and
     * only shows success. Example: with selected 1, choosing 1 just shows the snack, choosing 2
     * calls saveDelayTime(2, itemIndex).
     */
    private void showSelectDialog(String title, String desc, int selected, String[] names, int itemIndex) {
        SingleChoiceDialog dc = new SingleChoiceDialog(_mActivity);
        dc.setTitle(title);
        dc.setDesc(desc);

        dc.setItems(Arrays.asList(names), selected);
        dc.setChoiceListener(position -> {
            if (position != selected) {
                saveDelayTime(position, itemIndex);
            } else {
                showSnack(getString(R.string.modify_success));
            }
        });

        dc.show();
    }

    /**
     * 显示提示对话框，点击按钮后不做任何操作
     */
    private void showParkMonitorTip() {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setMessageText(getString(R.string.dc_70mai_device_guide_set_stationary_car_park_montor_dialog_centent));
        messageDialog.setSingleButton(getString(R.string.dc_p2pMonitor_streamlicensed_i_know), null);
        messageDialog.show();
    }

    /**
     * Sends the parking threshold; on response the menu is updated and items rebuilt, because the
     * threshold decides whether the open-time row exists. notifyDataSetChanged is used since the
     * row count can change, e.g. "0" to "3" grows the list from two rows to three, so itemIndex
     * goes unused.
     */
    private void saveParkingThreshold(String parkingThreshold, int itemIndex) {
        showCircleProgress();
        new SetParkingThresholdRequest(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean enable) {
                hideCircleProgress();
                menu.setParking_threshold(parkingThreshold);

                showSnack(getString(R.string.modify_success));
                buildItems();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int error, String msg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        }).send(parkingThreshold);
    }

    /**
     * Row kinds; bind and onClick both switch on them, so a new constant needs a case in each and
     * a place in buildItems.
     */
    public enum SettingItem {
        /**
         * 停车监控开关
         */
        PARK_MONITOR,
        /**
         * 停车监控开启时间
         */
        PARK_MONITOR_OPEN_TIME,
        /**
         * 延时摄影
         */
        TIME_PARK
    }
}
