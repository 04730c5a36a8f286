/*
 * Activity listing three driver-assistance alert settings of a device, each backed by one field of
 * a MenuSettings object received as JSON in the extra menu. Each row shows the display name for
 * the current value. Tapping a row opens a single-choice dialog, and picking a different entry
 * sends a request that flips that field between ON and OFF. On a true response the local field is
 * flipped, the row is refreshed and the whole MenuSettings is set as the activity result. Settings
 * and the changed flag are saved across recreation.
 */
package com.mibetro.dashcam.ui.activity.mstar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetFcwsRequest;
import com.mibetro.dashcam.request.SetLdwsRequest;
import com.mibetro.dashcam.request.SetSagRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MstarAdasAlertSettingActivity extends BaseDeviceActivity {
    private RecyclerView recyclerView;
    private MenuItemAdapter adapter;
    private MenuSettings menuSettings;
    /**
     * True once any change has succeeded. It is saved in the instance state so that onCreate can
     * set the result again after recreation.
     */
    private boolean menuChanged;
    /**
     * Each names/values pair is index-aligned: the value at i is what the device stores and the
     * name at i is what is shown. All three value arrays load the same resource.
     */
    private String[] launchNames;
    private String[] launchValues;
    private String[] laneNames;
    private String[] laneValues;
    private String[] crashNames;
    private String[] crashValues;
    /**
     * Gives the row order. Adapter positions index into this list, and updateSetting uses indexOf
     * on it to find the row to refresh.
     */
    private List<SettingMenu> settingMenus = new ArrayList<>();

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MenuItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serialises the current settings into the result intent, so the caller gets the latest state
     * after each successful change. It also sets menuChanged for restoration.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, data);
        menuChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));

        String menu;
        // Saved state takes precedence over the intent, so changes made before recreation are
        // kept.
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }
        // With an empty or missing extra, menuSettings stays null; every row then shows an empty
        // value and ignores clicks.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        // Sets the result again from the restored settings after recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnResult();
        }

        launchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        launchValues = getResources().getStringArray(R.array.mstar_adas_values);
        laneNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneValues = getResources().getStringArray(R.array.mstar_adas_values);
        crashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        crashValues = getResources().getStringArray(R.array.mstar_adas_values);
        settingMenus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        settingMenus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        settingMenus.add(SettingMenu.ADAS_LIMBER_CRASH);

        // Must run after the arrays and settingMenus are filled, because binding a row reads them.
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menuSettings));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Returns the position of value in laneValues, or 0 when it is absent, so an unknown value
     * shows and preselects the first name. For example, a value equal to laneValues[1] gives 1.
     */
    public int findLaneIndex(String value) {
        for (int i = 0; i < laneValues.length; i++) {
            if (laneValues[i].equals(value))
                return i;
        }
        return 0;
    }

    /**
     * Same lookup as findLaneIndex, over crashValues.
     */
    public int findCrashIndex(String value) {
        for (int i = 0; i < crashValues.length; i++) {
            if (crashValues[i].equals(value))
                return i;
        }
        return 0;
    }

    /**
     * Same lookup as findLaneIndex, over launchValues.
     */
    public int findLaunchIndex(String value) {
        for (int i = 0; i < launchValues.length; i++) {
            if (launchValues[i].equals(value))
                return i;
        }
        return 0;
    }

    // Toggles the current ON/OFF state of the setting; the selected value itself is not sent.
    private void updateSetting(String value, SettingMenu settingMenu) {
        // The progress indicator is hidden in both onResponse and onError of whichever request is
        // sent.
        showCircleProgress();
        // Captured for the callbacks so that only the changed row is rebound; with the three rows
        // added in onCreate, it is 0, 1 or 2.
        int index = settingMenus.indexOf(settingMenu);
        switch (settingMenu) {
            case ADAS_LIMBER_LAUNCH:
                // The request carries the opposite of the current SAG value: OFF when SAG is ON,
                // and ON for any other value. The same flip is applied locally only after the
                // device answers true.
                new SetSagRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean obj) {
                        hideCircleProgress();
                        if (obj) {
                            menuSettings.setSAG("ON".equals(menuSettings.getSAG()) ? "OFF" : "ON");
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            // Publishes the updated settings as the activity result after the
                            // local change.
                            returnResult();
                        } else {
                            // A false response leaves both the stored value and the row unchanged.
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send("ON".equals(menuSettings.getSAG()) ? "OFF" : "ON");
                break;
            // Same flow as the launch case, for LDWS.
            case ADAS_LANE_DEPARTURE:
                new SetLdwsRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean obj) {
                        hideCircleProgress();
                        if (obj) {
                            menuSettings.setLDWS("ON".equals(menuSettings.getLDWS()) ? "OFF" : "ON");
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendRequest("ON".equals(menuSettings.getLDWS()) ? "OFF" : "ON");
                break;
            // Same flow, for FCWS.
            case ADAS_LIMBER_CRASH:
                new SetFcwsRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean obj) {
                        hideCircleProgress();
                        if (obj) {
                            menuSettings.setFCWS("ON".equals(menuSettings.getFCWS()) ? "OFF" : "ON");
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendRequest("ON".equals(menuSettings.getFCWS()) ? "OFF" : "ON");
                break;
        }
    }

    /**
     * Adapter over settingMenus. All rows share the dc_item_setting layout, and the holder does
     * all binding.
     */
    public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public int getItemCount() {
           return settingMenus == null ? 0 : settingMenus.size();
        }
    }

    /**
     * Holder that keeps references to the row's views and acts as the click listener for its own
     * row.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * The click listener is set or cleared on every bind, so a recycled holder does not keep a
         * listener from a row that had a value.
         */
        public void bind(int position) {
            SettingMenu settingMenu = settingMenus.get(position);
            switch (settingMenu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSAG())) {
                        // The stored value is mapped to its display name through findLaunchIndex;
                        // an unknown value shows the first name.
                        valueView.setText(launchNames[findLaunchIndex(menuSettings.getSAG())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLDWS())) {
                        valueView.setText(laneNames[findLaneIndex(menuSettings.getLDWS())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getFCWS())) {
                        valueView.setText(crashNames[findCrashIndex(menuSettings.getFCWS())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }

            // Hides the divider only on the last row; with three menus, that is position 2.
            if (position >= settingMenus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position selects the menu, so a click acts on whatever
            // row the holder is bound to now.
            final SettingMenu menu = settingMenus.get(getAdapterPosition());
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getSAG())) {
                        // The current index serves both as the preselected dialog entry and as the
                        // value compared with the user's choice.
                        final int index = findLaunchIndex(menuSettings.getSAG());
                        SelectListDialog launchDialog = new SelectListDialog(MstarAdasAlertSettingActivity.this);
                        launchDialog.setDialogTitle(getString(R.string.dc_adas_limber_launch_title));
                        launchDialog.setSingleChoiceItems(Arrays.asList(launchNames), index);
                        launchDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int selected) {
                                // Choosing the entry that is already selected sends no request and
                                // just reports success. A different choice goes to updateSetting.
                                if (selected != index) {
                                    updateSetting(launchValues[selected], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        launchDialog.show();
                    }
                    break;
                // Same dialog flow as the launch case, using the lane arrays and LDWS.
                case ADAS_LANE_DEPARTURE:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getLDWS())) {
                        final int index = findLaneIndex(menuSettings.getLDWS());
                        SelectListDialog laneDialog = new SelectListDialog(MstarAdasAlertSettingActivity.this);
                        laneDialog.setDialogTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        laneDialog.setSingleChoiceItems(Arrays.asList(laneNames), index);
                        laneDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int selected) {
                                if (selected != index) {
                                    updateSetting(laneValues[selected], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        laneDialog.show();
                    }
                    break;
                // Same flow, using the crash arrays and FCWS.
                case ADAS_LIMBER_CRASH:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getFCWS())) {
                        final int index = findCrashIndex(menuSettings.getFCWS());
                        SelectListDialog crashDialog = new SelectListDialog(MstarAdasAlertSettingActivity.this);
                        crashDialog.setDialogTitle(getString(R.string.dc_adas_limber_crash_title));
                        crashDialog.setSingleChoiceItems(Arrays.asList(crashNames), index);
                        crashDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int selected) {
                                if (selected != index) {
                                    updateSetting(crashValues[selected], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        crashDialog.show();
                    }
                    break;
            }
        }
    }
}
