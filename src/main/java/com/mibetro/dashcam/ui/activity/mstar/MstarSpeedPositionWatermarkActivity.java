/*
 * Shows a two-row settings screen for a dashcam's speed watermark and speed unit, changes them on
 * the device, and hands the updated settings back to the caller as JSON. The settings arrive as a
 * JSON extra or from saved state and are parsed into one MenuSettings object, which every row
 * reads while binding. Tapping a row sends a request. Only a successful response changes the local
 * settings, refreshes the list and rebuilds the activity result. The changed flag is saved across
 * recreation, so a recreated screen sets the result again.
 */
package com.mibetro.dashcam.ui.activity.mstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetSpeedUnitRequest;
import com.mibetro.dashcam.request.SetSpeedStampRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarSpeedPositionWatermarkActivity extends BaseDeviceActivity {

    /**
     * Key for the settings JSON in the launching intent, in the result intent and in the
     * saved-state bundle.
     */
    public static final String extraMenu = "menu";
    /**
     * Passed to startActivityForResult in start so the caller can match the returned result.
     */
    private static final int requestCode = 1;

    private MenuSettings settings;
    /**
     * Set once a result has been built; saved in onSaveInstanceState so a recreated instance,
     * which starts with no result, rebuilds it from the restored settings.
     */
    private boolean menuChanged;
    /**
     * Row order for the adapter; bind indexes into this list by position, and its last index
     * decides which row hides the divider.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    private String[] watermarkNames;
    private String[] watermarkValues;
    /**
     * Parallel to speedUnitValues: speedUnitNames[i] is the label shown for the stored value
     * speedUnitValues[i], so both arrays must keep the same length and order.
     */
    private String[] speedUnitNames;
    private String[] speedUnitValues;

    /**
     * Clears before adding so a repeated call does not duplicate rows.
     */
    private void initMenus() {
        menus.clear();
        menus.add(SettingMenu.SPEED_WATERMARK);
        menus.add(SettingMenu.SPEEDUNIT);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes the whole current settings object, not just the changed field; setResult replaces
     * any earlier result, so the latest successful change is what the caller receives.
     */
    private void returnSettings() {
        Intent intent = new Intent();
        intent.putExtra(extraMenu, JSON.toJSONString(settings));
        setResult(RESULT_OK, intent);
        menuChanged = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_position_watermark);
        setTitle(getString(R.string.speed_water_mark_settings));
        String menuJson;
        // Saved state wins over the launching intent so that edits made before recreation are not
        // lost.
        if (null != savedInstanceState) {
            menuJson = savedInstanceState.getString(extraMenu, "");
        } else {
            menuJson = getIntent().getStringExtra(extraMenu);
        }
        // With a missing or empty string, settings is left unset rather than parsed.
        if (!TextUtils.isEmpty(menuJson)) {
            settings = JSON.parseObject(menuJson, MenuSettings.class);
        }
        // A recreated activity has no result of its own, so if a change was already returned it is
        // set again here.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnSettings();
        }
        watermarkNames = getResources().getStringArray(R.array.speed_position_watermark_names);
        watermarkValues = getResources().getStringArray(R.array.speed_position_watermark_values);
        speedUnitNames = getResources().getStringArray(R.array.speed_unit_names);
        speedUnitValues = getResources().getStringArray(R.array.mstar_speed_unit_values);
        initViews();
        // Rows are added after the adapter is attached; the adapter reads the list size and rows
        // from this same shared list.
        initMenus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(extraMenu, JSON.toJSONString(settings));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Launches for a result; the settings JSON comes back under the same extra key once something
     * has been changed.
     */
    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, MstarSpeedPositionWatermarkActivity.class);
        intent.putExtra(extraMenu, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    // Falls back to the first entry when the value is not found.
    public int indexOf(String value, String[] values) {
        // Example: with values {"a","b"} and value "b" the loop returns 1; a null or unknown value
        // matches nothing and yields 0.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the progress indicator before sending; the local value changes only when the device
     * answers true, so a false answer or an error leaves the displayed unit as it was.
     */
    private void updateSetting(final String value, final SettingMenu menu) {
        showCircleProgress();
        switch (menu) {
            case SPEEDUNIT:
                new SetSpeedUnitRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            settings.setSpeedUnit(value);
                            // Rebinding every row makes the unit row show the new name taken from
                            // speedUnitNames.
                            adapter.notifyDataSetChanged();
                            MstarSpeedPositionWatermarkActivity.this.showSnack(getString(R.string.modify_success));
                            returnSettings();
                        } else {
                            MstarSpeedPositionWatermarkActivity.this.showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        MstarSpeedPositionWatermarkActivity.this.showSnack(getString(R.string.modify_fail));
                    }
                }).applyValue(value);
                break;
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingHolder> {
        @Override
        public void onBindViewHolder(SettingHolder settingHolder, int i) {
            settingHolder.bind(i);
        }

        @Override
        public SettingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false);
            return new SettingHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // An empty list gives zero rows.
            return menus != null ? menus.size() : 0;
        }
    }

    public class SettingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Holders are recycled, so the switch and arrow are reset to the defaults for a plain row
         * before the case below overrides them.
         */
        public void bind(int i) {
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu menu = menus.get(i);
            int index;
            switch (menu) {
                case SPEED_WATERMARK:
                    itemView.setOnClickListener(this);
                    nameView.setText(R.string.speed_water_mark_settings);
                    valueView.setText("");
                    switchView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    // Any stamp value other than "ON", including null, draws the closed switch.
                    switchView.setImageResource("ON".equals(settings.getSpeedStamp()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                    break;
                case SPEEDUNIT:
                    // The speed unit row is only shown while the speed watermark is on.
                    if ("ON".equals(settings.getSpeedStamp())) {
                        itemView.setVisibility(View.VISIBLE);
                        nameView.setText(R.string.dc_speed_unit);
                        // An unrecognized unit falls back to index 0, so the first unit name is
                        // shown instead of failing.
                        index = indexOf(settings.getSpeedUnit(), speedUnitValues);
                        valueView.setText(speedUnitNames[index]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }
            // Example: with two rows, position 1 satisfies 1 >= 1 and hides its divider, while
            // position 0 shows it.
            if (i >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the clicked holder back to its menu row through its current adapter position.
            final SettingMenu menu = menus.get(getAdapterPosition());
            int index;
            switch (menu) {
                case SPEED_WATERMARK:
                    new SetSpeedStampRequest(MstarSpeedPositionWatermarkActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                // Flips relative to the current value: "ON" becomes "OFF" and
                                // anything else becomes "ON", matching the value sent in the
                                // request.
                                settings.setSpeedStamp("ON".equals(settings.getSpeedStamp()) ? "OFF" : "ON");
                                adapter.notifyDataSetChanged();
                                returnSettings();
                                showSnack(getString(R.string.modify_success));
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    }).send("ON".equals(settings.getSpeedStamp()) ? "OFF" : "ON");
                    break;
                case SPEEDUNIT:
                    // Preselects the current unit in the dialog, or the first entry when the
                    // stored unit is not in the list.
                    index = indexOf(settings.getSpeedUnit(), speedUnitValues);
                    SelectListDialog dia = new SelectListDialog(MstarSpeedPositionWatermarkActivity.this);
                    dia.setDialogTitle(getString(R.string.dc_speed_unit));
                    dia.setSingleChoiceItems(Arrays.asList(speedUnitNames), index);
                    dia.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Choosing the entry that is already selected sends nothing and only
                            // reports success.
                            if (!speedUnitValues[position].equals(settings.getSpeedUnit())) {
                                // menu is SPEEDUNIT here, so updateSetting takes its speed-unit
                                // branch and sends the chosen value.
                                updateSetting(speedUnitValues[position], menu);
                            } else {
                                showSnack(getString(R.string.modify_success));
                            }
                        }
                    });
                    dia.show();
                    break;
            }

        }
    }
}
