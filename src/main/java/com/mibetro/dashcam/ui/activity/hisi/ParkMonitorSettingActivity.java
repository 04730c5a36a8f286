/*
 * Shows and edits a parking-monitor settings screen: an on/off switch row, plus threshold and
 * entry-time rows that appear only while the switch is on. The activity takes a JSON-serialized
 * HisiMenu from the intent extra "menu", or from saved state after recreation. It turns that menu
 * into a list of SettingMenu rows, which the inner adapter and view holder render. Tapping a row
 * either toggles the switch or opens a single-choice dialog, and both paths end in applySetting,
 * which sends the matching request. On success the local menu and rows are updated and
 * returnMenuResult puts the updated menu into the activity result.
 */
package com.mibetro.dashcam.ui.activity.hisi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.ParkingMonitorAttrRequest;
import com.mibetro.dashcam.request2.SetParkingMonitorRequest;
import com.mibetro.dashcam.request2.SetParkingEnterTimeRequest;
import com.mibetro.dashcam.request2.SetParkingThresholdRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiParkingMonitorAttr;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置
 */
public class ParkMonitorSettingActivity extends BaseDeviceActivity {


    private RecyclerView recyclerView;

    /**
     * Parsed settings model. It stays null when no non-empty "menu" string arrives, and every row
     * then shows blank and ignores taps.
     */
    private HisiMenu menu;
    /**
     * Set once returnMenuResult has run. It is saved in onSaveInstanceState so a recreated
     * instance can set the result again, because the result set on the previous instance does not
     * carry over.
     */
    private boolean menuChanged;
    /**
     * Each pair is parallel: the label at index i belongs to the value at index i. Indices found
     * in a values array are used directly on the matching names array, so the names array must be
     * at least as long as the values array.
     */
    private String[] entertimeNames, entertimeValues, thresholdNames, thresholdValues;

    private SettingAdapter adapter;

    /**
     * Row types currently shown. The adapter reads this list directly, so every change to it needs
     * an adapter notification.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * Rebuilds the rows from the menu. With parking_on "1" there are three rows; with "0", empty
     * or a null menu only the switch row remains. The adapter must already exist, which is why
     * onCreate calls initRecyclerView first.
     */
    private void refreshMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.PARK_MONITORING);
        if (menu != null && !TextUtils.isEmpty(menu.getParking_on())
                && "1".equals(menu.getParking_on())) {
            menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD);
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME);
        }
        // A full refresh is used because the row count can jump between one and three.
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_praking_monitor_title));

        String menuStr;
        // Saved state is preferred because it holds edits made on this screen, while the intent
        // extra still holds the state the caller passed in at launch.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // Restores the activity result after recreation if a change had already succeeded before
        // it.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnMenuResult();
        }
        // The label and value arrays must be loaded before any row binds, since bind indexes into
        // them.
        entertimeNames = getResources().getStringArray(R.array.parking_monitor_entertime_names);
        entertimeValues = getResources().getStringArray(R.array.hisi_praking_monitor_entertime_values);
        thresholdNames = getResources().getStringArray(R.array.parking_monitor_threshold_names);
        thresholdValues = getResources().getStringArray(R.array.hisi_praking_monitor_threshold_values);

        // The adapter has to exist before refreshMenuItems notifies it.
        initRecyclerView();
        refreshMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menu));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Linear search over the entry-time values. A value that is not found, including null, falls
     * back to index 0, so the first label is shown and preselected. For example, an unknown device
     * value "7" displays entertimeNames[0].
     */
    public int getEntertimeIndex(String entertime) {
        for (int i = 0; i < entertimeValues.length; i++) {
            if (entertimeValues[i].equals(entertime)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup for the threshold values, with the same fallback to index 0 when there is no
     * match.
     */
    public int getThresholdIndex(String threshold) {
        for (int i = 0; i < thresholdValues.length; i++) {
            if (thresholdValues[i].equals(threshold)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sends one setting change and shows a progress indicator. Every success, failure and error
     * path hides it again and shows a snackbar. The local menu changes only after the request
     * succeeds.
     */
    private void applySetting(final String value, final SettingMenu settingMenu) {
        showCircleProgress();
        // The row position is captured before sending, so the threshold and entry-time callbacks
        // refresh the row the user tapped.
        final int index = menuItems.indexOf(settingMenu);
        switch (settingMenu) {
            case PARK_MONITORING:
                // For the switch, success is judged by the follow-up attribute fetch rather than
                // by the Boolean reply. Any non-error reply triggers the fetch.
                SetParkingMonitorRequest setEdogOptionRequest = new SetParkingMonitorRequest(this, new ResponseListener<Boolean>() {

                    @Override
                    public void onResponse(Boolean bl) {
                        // Reload the parking monitor attributes after switching, since the device may change them
                        ParkingMonitorAttrRequest parkingMonitorAttrRequest = new ParkingMonitorAttrRequest(ParkMonitorSettingActivity.this, new ResponseListener<HisiParkingMonitorAttr>() {
                            @Override
                            public void onResponse(HisiParkingMonitorAttr hisiParkingMonitorAttr) {
                                hideCircleProgress();
                                // All three fields are copied from the fetched attributes.
                                // refreshMenuItems then rebuilds the list, because turning
                                // monitoring on adds two rows and turning it off removes them.
                                ParkMonitorSettingActivity.this.menu.setParking_on(hisiParkingMonitorAttr.getParking_on());
                                ParkMonitorSettingActivity.this.menu.setParking_threshold(hisiParkingMonitorAttr.getParking_threshold());
                                ParkMonitorSettingActivity.this.menu.setParking_entertime(hisiParkingMonitorAttr.getParking_entertime());
                                ParkMonitorSettingActivity.this.refreshMenuItems();
                                showSnack(getString(R.string.modify_success));
                                returnMenuResult();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                hideCircleProgress();
                                showSnack(getString(R.string.modify_fail));
                            }
                        });
                        parkingMonitorAttrRequest.fetchMonitorAttr();
                    }

                    @Override
                    public void onError(int i, String s) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                setEdogOptionRequest.send(value);
                break;
            case PARK_MONITOR_THRESHOLD:
                // On a true reply the threshold is written into the local menu and only its row is
                // rebound. A false reply shows failure and leaves the menu unchanged.
                SetParkingThresholdRequest setRecordOptionRequest = new SetParkingThresholdRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideCircleProgress();
                        if (aBoolean) {
                            ParkMonitorSettingActivity.this.menu.setParking_threshold(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                setRecordOptionRequest.send(value);
                break;
            case PARK_MONITOR_ENTERTIME:
                // Mirrors the threshold branch for the entry time: the local value changes only
                // when the reply is true.
                SetParkingEnterTimeRequest setOptionRequest = new SetParkingEnterTimeRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        hideCircleProgress();
                        if (aBoolean) {
                            ParkMonitorSettingActivity.this.menu.setParking_entertime(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                setOptionRequest.send(value);
                break;
        }
    }

    /**
     * Binds one row and acts as that row's click listener. Both bind and onClick read the row type
     * from menuItems by position.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Visibility is reset first because holders are recycled across row types, and only the
         * switch row changes these views.
         */
        public void bind(int position) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);

            SettingMenu item = menuItems.get(position);
            switch (item) {
                case PARK_MONITORING:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    // With no known switch state, the switch is drawn closed and the row does not
                    // respond to taps.
                    if (menu == null || TextUtils.isEmpty(menu.getParking_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        // Only the exact string "1" shows the switch as open; any other value
                        // shows it closed.
                        switchView.setImageResource("1".equals(menu.getParking_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    nameView.setText(R.string.dc_praking_monitor_Threshold_title);
                    // A missing threshold leaves the value blank and the row not clickable, so no
                    // dialog can open without a current value to preselect.
                    if (menu == null || TextUtils.isEmpty(menu.getParking_threshold())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(thresholdNames[getThresholdIndex(menu.getParking_threshold())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    nameView.setText(R.string.dc_praking_monitor_Entertime_title);
                    if (menu == null || TextUtils.isEmpty(menu.getParking_entertime())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText(entertimeNames[getEntertimeIndex(menu.getParking_entertime())]);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }

            // Hides the divider on the last row. With three rows, position 2 hides it and
            // positions 0 and 1 show it.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final SettingMenu item = menuItems.get(getAdapterPosition());
            switch (item) {
                case PARK_MONITORING:
                    // Toggling needs a known current state. "1" sends "0", and any other non-empty
                    // value sends "1".
                    if (menu != null && !TextUtils.isEmpty(menu.getParking_on())) {
                        String value = "1".equals(menu.getParking_on()) ? "0" : "1";
                        applySetting(value, item);
                    }
                    break;
                case PARK_MONITOR_THRESHOLD:
                    if (menu != null && !TextUtils.isEmpty(menu.getParking_threshold())) {
                        // The dialog preselects the current threshold, or the first option when
                        // the stored value is not in the list.
                        final int index = getThresholdIndex(menu.getParking_threshold());
                        SelectListDialog dialog = new SelectListDialog(ParkMonitorSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_praking_monitor_Threshold_title));
                        dialog.setSingleChoiceItems(Arrays.asList(thresholdNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Picking the value already stored skips the request but still
                                // shows the success message.
                                if (!thresholdValues[which].equals(menu.getParking_threshold())) {
                                    applySetting(thresholdValues[which], item);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case PARK_MONITOR_ENTERTIME:
                    if (menu != null && !TextUtils.isEmpty(menu.getParking_entertime())) {
                        // The entry-time dialog follows the same steps as the threshold dialog,
                        // using the entry-time arrays.
                        final int index = getEntertimeIndex(menu.getParking_entertime());
                        SelectListDialog dialog = new SelectListDialog(ParkMonitorSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_praking_monitor_Entertime_title));
                        dialog.setSingleChoiceItems(Arrays.asList(entertimeNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Sends a request only when the choice differs from the stored
                                // entry time.
                                if (!entertimeValues[which].equals(menu.getParking_entertime())) {
                                    applySetting(entertimeValues[which], item);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Serves the rows in menuItems and delegates all per-row drawing and click wiring to
     * SettingViewHolder.bind.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses one layout; bind switches which parts are visible.
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    /**
     * Serializes the current menu into the result under "menu" with RESULT_OK and marks
     * menuChanged. It runs after each successful change, so the caller gets the latest state
     * whenever this screen closes.
     */
    private void returnMenuResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        menuChanged = true;
    }
}
