/*
 * Lets the user change two parking settings on the device, a threshold and a crash response, and
 * hands the updated menu back to the caller. onCreate restores the menu JSON from saved state or
 * the launch intent into hisiMenu, then builds the list: initViews creates the adapter, and
 * initOptions maps the device's current values to indices in resource arrays and fills the rows.
 * Tapping a row opens a single-choice dialog. Picking a new option sends a device request, and
 * only on success are hisiMenu, the stored index and the rows updated and the activity result set.
 * A non-"0" threshold must first pass a parking-wire check before it is sent.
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
import com.mibetro.dashcam.request2.EnableOptionRequest;
import com.mibetro.dashcam.request2.SetParkingThresholdRequest;
import com.mibetro.dashcam.request2.ParkingWireRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SingleChoiceDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingParkMonitorThresholdActivity extends BaseDeviceActivity {

    /**
     * Key for the menu JSON in the launch intent, in saved state and in the result intent.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Used by start as the request code, so the calling activity matches its result against this
     * value.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Holds this activity; requests and dialogs use it as their context.
     */
    private Context context = this;
    /**
     * Menu state parsed from JSON; changed only after the device confirms a change, and serialized
     * again for the result and for saved state.
     */
    private HisiMenu hisiMenu;
    /**
     * True once a result has been set; saved so a recreated instance sets the same result again.
     */
    private boolean resultReturned;
    private RecyclerView recyclerView;
    private ThresholdAdapter adapter;
    /**
     * Rows shown by the adapter, rebuilt by refreshMenuList; it holds one or two entries.
     */
    private List<SettingMenu> settingMenus = new ArrayList<>();
    /**
     * Display labels; the label at index i belongs to the value at the same index in
     * thresholdValues.
     */
    private String[] thresholdNames;
    /**
     * Values sent to the device; the string "0" here skips the wire check and hides the crash
     * response row.
     */
    private String[] thresholdValues;
    /**
     * Index of the current threshold in both threshold arrays, used to show its label and to
     * preselect it in the dialog.
     */
    private int thresholdIndex;
    private String[] crashResponseNames;
    private String[] crashResponseValues;
    /**
     * Index of the current crash response in both crash response arrays, matched against the
     * menu's parking delay time.
     */
    private int delayIndex;

    /**
     * Adapter position of the last tapped row, so a crash response change redraws only that row.
     */
    private int clickedPosition;

    private void initOptions() {
        thresholdNames = getResources().getStringArray(R.array.three_item_parking_threshold_names);
        thresholdValues = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);

        crashResponseNames = getResources().getStringArray(R.array.parking_crash_response_names);
        crashResponseValues = getResources().getStringArray(R.array.parking_crash_response_values);


        // Looks up each current device value in its values array; the index found also selects the
        // label in the matching names array.
        thresholdIndex = DashCamUtils.indexOfString(thresholdValues, hisiMenu.getParking_threshold());
        delayIndex = DashCamUtils.indexOfString(crashResponseValues, hisiMenu.getParking_delaytime());

        // Needs the adapter, so initViews must run before this method.
        refreshMenuList();
    }

    /**
     * Rebuilds the rows: the threshold row always, and the crash response row only when a menu is
     * loaded and its threshold is not "0". For example, after "0" is saved the list drops to one
     * row.
     */
    private void refreshMenuList() {
        settingMenus.clear();
        settingMenus.add(SettingMenu.PARK_MONITOR_THRESHOLD);
        if (hisiMenu != null && !"0".equals(hisiMenu.getParking_threshold()))
            settingMenus.add(SettingMenu.CRASH_RESPONSE_STRATEGY);

        // A full refresh is used because the row count may have changed.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_setting_park_monotoring_threshold);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_park_monitor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setVisibility(View.GONE);


        recyclerView = findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ThresholdAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Puts the whole current menu as JSON into the result. It is called after every successful
     * change, so the caller receives the latest state.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps unsaved-to-caller changes across recreation; onCreate reads this before the intent
        // extra.
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_praking_monitor_title);
        String strJson;
        // Saved state wins over the intent, so changes confirmed before recreation are not
        // replaced by the original menu.
        if (null != savedInstanceState) {
            strJson = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            strJson = this.getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(strJson)) {
            hisiMenu = JSON.parseObject(strJson, HisiMenu.class);
        }
        // A new instance starts with no result set, so the result is set again if the old instance
        // had set one.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }

        // Order matters: initOptions ends in refreshMenuList, which notifies the adapter created
        // here.
        initViews();
        initOptions();
    }

    /**
     * Sends the threshold to the device. Local state changes only when the response is true; on
     * false or an error only a failure snack is shown, so the dialog still preselects the old
     * option.
     */
    private void saveThreshold(final int index, final String value) {
        SetParkingThresholdRequest recordOptionRequest = new SetParkingThresholdRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // Clears the progress indicator shown by onOptionSelected.
                hideCircleProgress();
                if (response) {
                    hisiMenu.setParking_threshold(value);
                    thresholdIndex = index;

                    // Rebuilds rather than redrawing one row, since changing to or from "0" adds
                    // or removes the crash response row.
                    refreshMenuList();
                    showSnack(getString(R.string.modify_success));
                    returnResult();

                } else {
                    showSnack(getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });

        recordOptionRequest.send(value);
    }

    /**
     * Queries the parking wire first. A true response continues to saveThreshold; a false one
     * shows an explanatory dialog and nothing is sent or changed.
     */
    private void checkAndSaveThreshold(final int index, final String value) {
        ParkingWireRequest recordOptionRequest = new ParkingWireRequest(context, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response) {
                    saveThreshold(index, value);
                } else {
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.setMessageText((CharSequence) getString(R.string.dc_park_monitor_fail));
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });

        recordOptionRequest.fetchParkingWire();

    }

    /**
     * Launches this screen for a result with the menu JSON and the device id as extras.
     */
    public static void start(Activity activi, String deviceId, String strJsonMenu) {
        Intent intent = new Intent(activi, SettingParkMonitorThresholdActivity.class);
        intent.putExtra(SettingParkMonitorThresholdActivity.EXTRA_MENU, strJsonMenu);
        intent.putExtra("deviceId", deviceId);
        activi.startActivityForResult(intent, REQUEST_CODE);
    }

    public class ThresholdAdapter extends RecyclerView.Adapter<ThresholdAdapter.ThresholdViewHolder> {

        @Override
        public ThresholdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //实例化viewholder
            ThresholdViewHolder viewHolder = new ThresholdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ThresholdViewHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reports the current row count, which refreshMenuList keeps at one or two.
            return settingMenus == null ? 0 : settingMenus.size();
        }

        public class ThresholdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView valueView;
            TextView explainView;
            View arrowView;
            ImageView switchView;
            View divideView;
            LinearLayout settingLayout;

            public ThresholdViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.name);
                valueView = view.findViewById(R.id.value);
                explainView = view.findViewById(R.id.setting_explain);
                arrowView = view.findViewById(R.id.list_arrow);
                switchView = view.findViewById(R.id.btn_switch);
                divideView = view.findViewById(R.id.divide);

                settingLayout = view.findViewById(R.id.setting_ll);
            }

            /**
             * Fills a row from its menu type, showing the label of the current option.
             */
            public void bind(int position) {
                final SettingMenu settingMenu = settingMenus.get(position);

                explainView.setVisibility(View.VISIBLE);
                switch (settingMenu) {
                    case PARK_MONITOR_THRESHOLD:
                        nameView.setText(R.string.dc_setting_park_monitor_threshold_title);
                        explainView.setText(R.string.dc_setting_park_monitor_threshold_explain);
                        valueView.setText(thresholdNames[thresholdIndex]);
                        settingLayout.setOnClickListener(this);
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        nameView.setText(R.string.dc_setting_park_monitor_crash_title);
                        explainView.setText(R.string.dc_setting_park_monitor_crash_response_explain);
                        valueView.setText(crashResponseNames[delayIndex]);
                        settingLayout.setOnClickListener(this);
                        break;
                    default:
                        break;
                }

                // Hides the divider on the last row only.
                if (position >= settingMenus.size() - 1) {
                    divideView.setVisibility(View.GONE);
                } else {
                    divideView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                // Ignores taps while the holder has no adapter position, such as during a data
                // change.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Stored for onOptionSelected, which redraws this row after a crash response
                // change.
                clickedPosition = getAdapterPosition();
                SettingMenu settingMenu = settingMenus.get(clickedPosition);
                switch (settingMenu) {
                    case PARK_MONITOR_THRESHOLD:
                        showOptionDialog(settingMenu, getString(R.string.ic_setting_park_monotoring_threshold_dilog_title), getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), thresholdIndex, thresholdNames);
                        break;
                    case CRASH_RESPONSE_STRATEGY:
                        showOptionDialog(settingMenu, getString(R.string.ic_setting_park_monotoring_crash_category_dialog_title), getString(R.string.ic_setting_park_monotoring_crash_category_dialog_desc), delayIndex, crashResponseNames);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the options with the current one preselected. Choosing that same option only shows the
     * success snack and sends nothing; any other choice goes on to onOptionSelected.
     */
    private void showOptionDialog(final SettingMenu settingMenu, String title, String desc, final int nameIndex, String[] optionName) {
        final SingleChoiceDialog feedbackScreenOrientationDialog = new SingleChoiceDialog(context);
        feedbackScreenOrientationDialog.setTitle(title);
        feedbackScreenOrientationDialog.setDesc(desc);
        feedbackScreenOrientationDialog.setItems(Arrays.asList(optionName), nameIndex);
        feedbackScreenOrientationDialog.setChoiceListener(new SingleChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(int position) {
                if (position == nameIndex) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                onOptionSelected(position, settingMenu);

            }
        });
        feedbackScreenOrientationDialog.show();

    }

    /**
     * Shows progress, then sends the chosen option; each request callback hides it again.
     */
    private void onOptionSelected(int position, SettingMenu settingMenu) {
        showCircleProgress();
        switch (settingMenu) {
            case PARK_MONITOR_THRESHOLD:
                String value = thresholdValues[position];
                // A "0" threshold is saved directly, while any other value first goes through the
                // parking-wire check.
                if ("0".equals(value)) {
                    saveThreshold(position, value);
                } else {
                    checkAndSaveThreshold(position, value);
                }
                break;
            case CRASH_RESPONSE_STRATEGY:
                // Crash responses are sent with EnableOptionRequest, with no wire check.
                final String itemValue = crashResponseValues[position];
                EnableOptionRequest enableOptionRequest = new EnableOptionRequest(SettingParkMonitorThresholdActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            hisiMenu.setParking_delaytime(itemValue);
                            delayIndex = position;
                            // Only this row is redrawn, because a crash response change does not
                            // alter the row count.
                            adapter.notifyItemChanged(clickedPosition);

                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });

                enableOptionRequest.send(itemValue);
                break;
            default:
                break;
        }
    }


}
