/*
 * Shows and edits a dash camera's ADAS settings as a list: a main on/off row, plus an alert row
 * and a display row that appear only while ADAS is exactly "ON". The settings arrive as a JSON
 * string under "menu", from the launching intent or from saved state, and are parsed into
 * menuSettings. Tapping a row either sends a device request through toggleSetting or opens the
 * alert screen. Every confirmed change updates menuSettings locally and passes the whole object
 * back to the caller as a result, without closing the screen.
 */
package com.mibetro.dashcam.ui.activity.mstar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetAdasMarkRequest;
import com.mibetro.dashcam.request.SetAdasRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ADAS设置页面
 */
public class MstarAdasSettingActivity extends BaseDeviceActivity {

    /**
     * Request code for the alert screen; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_CODE_ALERT_SETTING = 1;

    /**
     * Rows currently shown; rebuilt by buildMenuItems, and read by position in the holder's bind
     * and onClick.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    private RecyclerView recyclerView;
    private MenuSettings menuSettings;
    /**
     * Set once any change has been reported through returnResult, and kept in saved state so that
     * a recreated instance sets the result again.
     */
    private boolean menuChanged;
    /**
     * Display labels; an entry is picked by the index that indexOfAdasValue finds in adasValues,
     * so the two resource arrays are read as parallel.
     */
    private String[] environmentLabels;
    private SettingAdapter adapter;
    private String[] adasValues;

    /**
     * Rebuilds the row list from menuSettings; adapter must already exist, so initViews has to run
     * first.
     */
    private void buildMenuItems() {
        menus.clear();
        menus.add(SettingMenu.ADAS);
        // For example, getADAS() "ON" gives three rows, while "OFF", empty or null settings give
        // only the ADAS row.
        if (menuSettings != null &&!TextUtils.isEmpty(menuSettings.getADAS())
                &&"ON".equals(menuSettings.getADAS())) {
            menus.add(SettingMenu.ADAS_ALERT);
            menus.add(SettingMenu.ADAS_DISPLAY);
        }
        // A full refresh is used because the number of rows can change between one and three.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
        ((TextView) findViewById(R.id.gps_help_info)).setVisibility(View.GONE);
    }

    /**
     * Puts the current settings JSON under "menu" with RESULT_OK but leaves the screen open; each
     * call replaces the earlier result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, intent);
        menuChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALERT_SETTING && resultCode == RESULT_OK && data != null) {
            // The alert screen's settings replace the whole local object and are then passed
            // straight on to this screen's caller.
            menuSettings = JSON.parseObject(data.getStringExtra("menu"), MenuSettings.class);
            returnResult();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));
        // Saved state wins over the launch intent, so changes made before the activity was
        // recreated are kept.
        String menuStr;
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        // With no string, menuSettings stays null and bind shows every row with no click listener.
        if (!TextUtils.isEmpty(menuStr)) {
            menuSettings = JSON.parseObject(menuStr, MenuSettings.class);
        }
        // The result intent is set again for the recreated instance, because a change had already
        // been reported.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnResult();
        }
        environmentLabels = getResources().getStringArray(R.array.adas_environment_lable_names);
        adasValues = getResources().getStringArray(R.array.mstar_adas_values);
        // Views first, since buildMenuItems calls notifyDataSetChanged on the adapter created
        // here.
        initViews();
        buildMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Linear search over adasValues; a null or unknown value returns 0, so the first label is
     * shown as the fallback.
     */
    public int indexOfAdasValue(String adasValue) {
        for (int i = 0; i < adasValues.length; i++) {
            if (adasValues[i].equals(adasValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Handles only the ADAS and ADAS_DISPLAY rows; hasFeature only controls whether the spinner is
     * shown, and both callbacks hide it either way.
     */
    private void toggleSetting(SettingMenu item, boolean hasFeature) {
        if (hasFeature) {
            showCircleProgress();
        }
        // Row position is captured before the asynchronous request so that the display callback
        // can refresh just that row.
        final int position = menus.indexOf(item);
        switch (item) {
            case ADAS: {
                //ADAS设置
                SetAdasRequest request = new SetAdasRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            // The local value flips only after the device confirms; "ON" becomes
                            // "OFF", and any other value becomes "ON".
                            menuSettings.setADAS("ON".equals(menuSettings.getADAS()) ? "OFF" : "ON");
                            // The row list is rebuilt rather than refreshing one row, because
                            // turning ADAS on or off adds or removes the alert and display rows.
                            buildMenuItems();
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String content) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                // Sends the opposite of the current value, for example "OFF" when ADAS is "ON",
                // and "ON" for null or anything else.
                request.sendRequest("ON".equals(menuSettings.getADAS()) ? "OFF" : "ON");
                break;
            }

            case ADAS_DISPLAY: {
                SetAdasMarkRequest request = new SetAdasMarkRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            menuSettings.setAdasMark("ON".equals(menuSettings.getAdasMark()) ? "OFF" : "ON");
                            // The row count does not change here, so only this row is rebound.
                            adapter.notifyItemChanged(position);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String content) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });
                request.sendRequest("ON".equals(menuSettings.getAdasMark()) ? "OFF" : "ON");
                break;
            }
        }
    }

    /**
     * Row holder; the click listener is set or cleared on every bind, because a recycled view can
     * move to a row with a different state.
     */
    public class SettingItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public SettingItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bind(int position) {
            // Resets the layout to arrow-only before each case, since the holder may have shown a
            // switch for another row.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            SettingMenu item = menus.get(position);
            switch (item) {
                case ADAS: {
                    nameView.setText(R.string.dc_adas_title);
                    // Without a loaded ADAS value, the switch is drawn closed and the row ignores
                    // taps.
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getADAS())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("ON".equals(menuSettings.getADAS()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                }
                    break;
                case ADAS_DISPLAY: {
                    nameView.setText(R.string.dc_adas_display_title);
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // The label is found through the value's index in adasValues, falling back
                        // to the first label.
                        valueView.setText(environmentLabels[indexOfAdasValue(menuSettings.getAdasMark())]);
                        itemView.setOnClickListener(this);
                    }
                }
                    break;
                case ADAS_ALERT: {
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    // The alert row is tappable whenever settings are loaded, whatever their
                    // values.
                    if (menuSettings == null) {
                        itemView.setOnClickListener(null);
                    } else {
                        itemView.setOnClickListener(this);
                    }
                }
                    break;
            }
            // The last row hides its divider; with three rows, only position 2 has none.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so the tap maps to the row as it is now.
            final SettingMenu item = menus.get(getAdapterPosition());
            switch (item) {
                case ADAS: {
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getADAS())) {
                        toggleSetting(item, true);
                    }
                }
                break;
                case ADAS_DISPLAY: {
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getAdasMark())) {
                        // Index of the current value, used both to preselect the dialog entry and
                        // to detect whether a new one was chosen.
                        final int index = indexOfAdasValue(menuSettings.getAdasMark());
                        SelectListDialog dialog = new SelectListDialog(MstarAdasSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_adas_display_title));
                        dialog.setSingleChoiceItems(Arrays.asList(environmentLabels), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Picking the entry that is already selected sends no request and
                                // only reports success; any other choice goes through
                                // toggleSetting.
                                if (which != index) {
                                    toggleSetting(item, true);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                }

                break;
                case ADAS_ALERT: {
                    if (menuSettings != null) {
                        // Opens the alert screen with the current settings; its answer comes back
                        // through onActivityResult.
                        Intent intent = newIntent(MstarAdasAlertSettingActivity.class);
                        intent.putExtra("menu", JSON.toJSONString(menuSettings));
                        startActivityForResult(intent, REQUEST_CODE_ALERT_SETTING);
                    }
                }
                break;
            }
        }
    }

    public class SettingAdapter extends RecyclerView.Adapter<SettingItemHolder> {

        @Override
        public int getItemCount() {
            // Guards against a null list, although the field is initialized when declared.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(SettingItemHolder holder, int position) {
            holder.bind(position);
        }
    }
}
