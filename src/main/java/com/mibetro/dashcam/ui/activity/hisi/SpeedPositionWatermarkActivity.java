/*
 * Shows a settings list for a speed watermark switch and, on one platform, a speed unit picker,
 * sending each change to the device and handing the edited menu back to the caller. A HisiMenu
 * arrives as JSON from saved state or the launching intent and is rendered row by row from the
 * menus list by SettingAdapter and SettingViewHolder. Local state changes only after a request
 * reports success, and then setResultMenu records RESULT_OK with the new JSON. In onCreate the
 * unit arrays and views are set up before loadSettings, because the fetch callback and bind read
 * the adapter and the unit arrays.
 */
package com.mibetro.dashcam.ui.activity.hisi;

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
import com.mibetro.dashcam.request2.GetSpeedUnit;
import com.mibetro.dashcam.request2.SetSpeedUnitRequest;
import com.mibetro.dashcam.request2.SetWatermarkRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.adapter.DialogHelper;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpeedPositionWatermarkActivity extends BaseDeviceActivity {
    public static final String EXTRA_MENU = "menu";
    /**
     * Request code that start passes to startActivityForResult.
     */
    private static final int REQUEST_CODE = 1;
    public static String ON_VALUE = "1";
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Rows in display order: SPEED_WATERMARK is always first, and SPEEDUNIT is appended only after
     * a non-empty unit fetch.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * Stays null when no menu JSON is supplied, and bind then shows the watermark switch closed
     * and not clickable.
     */
    private HisiMenu menu;
    /**
     * Set once a result has been recorded; it is saved so that onCreate records the result again
     * after the activity is recreated.
     */
    private boolean menuChanged;

    private DialogHelper.UnitPickerListener unitPicker;
    private String[] unitNames;
    private String[] unitValues;
    /**
     * Device value of the speed unit, looked up in unitValues; it stays null until the fetch
     * returns a value.
     */
    private String selectedUnit;

    /**
     * Rebuilds the rows: the watermark row is added at once and the unit row is added later by the
     * asynchronous callback.
     */
    private void loadSettings() {
        menus.clear();
        menus.add(SettingMenu.SPEED_WATERMARK);
        // The speed unit row is only offered on this platform
        if ("Mai2500HisiDashCam".equals(getPlatformName())) {
            new GetSpeedUnit(this, new ResponseListener<String>() {

                @Override
                public void onResponse(String result) {
                    hideCircleProgress();
                    // An empty or null answer leaves only the watermark row, so no unit row
                    // appears.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    selectedUnit = result;
                    menus.add(SettingMenu.SPEEDUNIT);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideCircleProgress();
                }
            }).fetch();
            // Refreshes straight away so the watermark row shows before the unit request answers.
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes menu at call time, so callers change menu first and call this afterwards.
     */
    private void setResultMenu() {
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        menuChanged = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (menu != null) {
            outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        }
        outState.putBoolean("menuChanged", menuChanged);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_position_watermark);

        setTitle(getString(R.string.speed_water_mark_settings));

        // The saved copy wins over the intent extra because it holds any toggles made before
        // recreation; a null or empty string leaves menu null.
        String menuStr;
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuStr = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            setResultMenu();
        }

        // Parallel arrays: the name at index i is shown for the device value at index i.
        unitNames = getResources().getStringArray(R.array.speed_unit_names);
        unitValues = getResources().getStringArray(R.array.speed_unit_values);

        initViews();
        loadSettings();
    }

    /**
     * menu is expected to be HisiMenu JSON; deviceId goes under the key "deviceId".
     */
    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SpeedPositionWatermarkActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only SPEEDUNIT sends a request; on success selectedUnit is updated before the refresh so the
     * row shows the new name, and the result is then recorded.
     */
    private void saveSpeedUnit(final String value, SettingMenu s) {
        showCircleProgress();
        switch (s) {
            case SPEEDUNIT:
                new SetSpeedUnitRequest(SpeedPositionWatermarkActivity.this, new ResponseListener<Boolean>() {
                    
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            selectedUnit = value;
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            setResultMenu();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValue(value);
                break;
            default:
                break;
        }
    }

    /**
     * Linear search that returns 0 when the item is absent or null, so an unknown unit shows the
     * first name; with items {"a","b"}, "b" gives 1 and "c" gives 0.
     */
    public int indexOf(String item, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return 0;
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
            return menus != null ? menus.size() : 0;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textName;
        ImageView switchIcon;
        TextView textValue;
        View divide;
        View arrow;

        public SettingViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(R.id.name);
            textValue = (TextView) itemView.findViewById(R.id.value);
            arrow = itemView.findViewById(R.id.list_arrow);
            switchIcon = (ImageView) itemView.findViewById(R.id.btn_switch);
            divide = itemView.findViewById(R.id.divide);
        }

        /**
         * Switch and arrow visibility are reset first because holders are reused across rows of
         * both kinds.
         */
        public void bind(int position) {
            switchIcon.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);

            SettingMenu settingMenu = menus.get(position);
            switch (settingMenu) {
                case SPEED_WATERMARK:
                    textName.setText(R.string.speed_water_mark_settings);
                    String value = "";
                    // A missing menu or empty flag shows a closed switch with no click listener,
                    // so the row cannot be toggled.
                    if (menu == null || TextUtils.isEmpty(menu.getWatermark_on())) {
                        textValue.setText(value);
                        switchIcon.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.GONE);
                        switchIcon.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        textValue.setText(value);
                        switchIcon.setVisibility(View.VISIBLE);
                        arrow.setVisibility(View.GONE);
                        // Only the exact value "1" shows the switch open; any other non-empty
                        // value shows it closed.
                        switchIcon.setImageResource("1".equals(menu.getWatermark_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                case SPEEDUNIT:
                    textName.setText(R.string.dc_speed_unit);
                    itemView.setOnClickListener(this);
                    // The unit row stays in menus but is hidden with GONE and made unclickable
                    // while the watermark is not "1".
                    if (menu != null && "1".equals(menu.getWatermark_on())) {
                        itemView.setVisibility(View.VISIBLE);
                        textName.setText(R.string.dc_speed_unit);
                        textValue.setText(unitNames[indexOf(selectedUnit, unitValues)]);
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setVisibility(View.GONE);
                        itemView.setOnClickListener(null);
                    }
                    break;
                default:
                    break;
            }
            // The last row hides its divider; every other row shows one.
            if (position >= menus.size() - 1) {
                divide.setVisibility(View.GONE);
            } else {
                divide.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            SettingMenu s = menus.get(getAdapterPosition());

            switch (s) {
                case SPEED_WATERMARK:
                    // Sends the opposite of the current flag and flips it locally only once the
                    // device confirms; for example "1" sends "0", and on success menu becomes "0"
                    // and the refresh hides the unit row.
                    new SetWatermarkRequest(SpeedPositionWatermarkActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                // The flip is worked out from the still unchanged flag, so it
                                // equals the value that was sent.
                                menu.setWatermark_on("1".equals(menu.getWatermark_on()) ? "0" : "1");
                                adapter.notifyDataSetChanged();
                                setResultMenu();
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
                    }).sendValue("1".equals(menu.getWatermark_on()) ? "0" : "1");
                    break;
                case SPEEDUNIT:
                    // Preselects index 1 when selectedUnit is "1" and index 0 otherwise, without
                    // searching unitValues.
                    int checkedIndex = "1".equals(selectedUnit) ? 1 : 0;
                    SelectListDialog dialog = new SelectListDialog(SpeedPositionWatermarkActivity.this);
                    dialog.setDialogTitle(getString(R.string.dc_speed_unit));
                    dialog.setSingleChoiceItems(Arrays.asList(unitNames), checkedIndex);
                    dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // Choosing the current value sends nothing and only shows the success
                            // message.
                            if (!unitValues[which].equals(selectedUnit)) {
                                saveSpeedUnit(unitValues[which], s);
                            } else {
                                showSnack(getString(R.string.modify_success));
                            }
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    }

}
