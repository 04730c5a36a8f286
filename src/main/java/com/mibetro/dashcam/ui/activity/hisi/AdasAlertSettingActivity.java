/*
 * Shows three ADAS alert settings for a connected device: limber launch, lane departure and limber
 * crash. The current attributes arrive as JSON, from saved state if there is any and otherwise
 * from the launching intent. Each row finds the label for its stored value through a pair of
 * parallel resource arrays. Tapping a row opens a single-choice dialog, and a new choice goes to
 * applySetting, which sends it with SetAdasConfigRequest. When the device accepts, the local
 * attribute is updated, the row is redrawn and the full attribute JSON is set as the activity
 * result.
 */
package com.mibetro.dashcam.ui.activity.hisi;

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
import com.mibetro.dashcam.request2.SetAdasConfigRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdasAlertSettingActivity extends BaseDeviceActivity {

    /**
     * Current attributes parsed from JSON. This stays null when no non-empty JSON arrived, and
     * then every row shows an empty value and has no click listener.
     */
    private HisiAdasAttr adasAttr;
    /**
     * Set by returnResult after any accepted change and saved in onSaveInstanceState, so that
     * after recreation onCreate calls returnResult again with the restored attributes.
     */
    private boolean attrChanged;
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Each names array runs parallel to its values array. The label shown for values[i] is
     * names[i], and the lookups index a names array with a position found in the values array, so
     * each names array must be at least as long as its values array.
     */
    private String[] limberLaunchNames;
    private String[] limberLaunchValues;
    private String[] laneDepartureNames;
    private String[] laneDepartureValues;
    private String[] limberCrashNames;
    private String[] limberCrashValues;
    
    /**
     * Row order for the list. A menu's position here is both its adapter position and the index
     * that applySetting passes to notifyItemChanged.
     */
    private List<SettingMenu> menus = new ArrayList<>();

    /**
     * Called last in onCreate, because binding reads menus, adasAttr and all six arrays, which
     * must be filled by then. setHasFixedSize is used because the row count never changes after
     * setup.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Puts the whole attribute object into the result, not only the field that changed, so the
     * caller gets one complete snapshot. Calling it again simply replaces the earlier result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("adasAttr", JSON.toJSONString(adasAttr));
        setResult(RESULT_OK, intent);
        attrChanged = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_adas_alert_title));
        String attr;
        // Saved state takes priority over the intent. After a change followed by recreation, the
        // activity therefore keeps the changed value instead of going back to the value it was
        // first launched with.
        if(null != savedInstanceState) {
            attr = savedInstanceState.getString("adasAttr", "");
        } else {
            attr = getIntent().getStringExtra("adasAttr");
        }
        if(!TextUtils.isEmpty(attr)) {
            adasAttr = JSON.parseObject(attr, HisiAdasAttr.class);
        }
        // Sets the result again after restore, so a change made before recreation is still
        // reported to the caller.
        if (savedInstanceState != null && savedInstanceState.getBoolean("attrChanged")) {
            returnResult();
        }
        // Labels and device values are loaded as pairs. Each pair must stay in the same order,
        // because positions found in a values array are used to read the names array.
        limberLaunchNames = getResources().getStringArray(R.array.adas_limber_launch_names);
        limberLaunchValues = getResources().getStringArray(R.array.hisi_adas_limber_launch_values);
        laneDepartureNames = getResources().getStringArray(R.array.adas_lane_departure_names);
        laneDepartureValues = getResources().getStringArray(R.array.hisi_adas_lane_departure_values);
        limberCrashNames = getResources().getStringArray(R.array.adas_limber_crash_names);
        limberCrashValues = getResources().getStringArray(R.array.hisi_adas_limber_crash_values);
        
        // This insertion order decides the row order, and the last of these rows has its divider
        // hidden.
        menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menus.add(SettingMenu.ADAS_LIMBER_CRASH);
        
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are read back in onCreate. The adasAttr JSON here reflects every change the
        // device has accepted so far.
        outState.putString("adasAttr", JSON.toJSONString(adasAttr));
        outState.putBoolean("attrChanged", attrChanged);
    }

    // Position of the value in its values array, or 0 when not found.
    public int laneDepartureIndex(String value) {
        for(int i=0; i<laneDepartureValues.length; i++) {
            if(laneDepartureValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Works the same way as laneDepartureIndex, but over the crash values. A device value that
     * isn't in the array is shown as the first label and is preselected first in the dialog.
     */
    public int limberCrashIndex(String value) {
        for(int i=0; i<limberCrashValues.length; i++) {
            if(limberCrashValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over the launch values. A null or unknown value never matches equals, so it maps
     * to index 0.
     */
    public int limberLaunchIndex(String value) {
        for(int i=0; i<limberLaunchValues.length; i++) {
            if(limberLaunchValues[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Shows a progress indicator that every callback path hides again. The row index is captured
     * before the request, so the callback can refresh the right row without searching again.
     */
    private void applySetting(final String value, final SettingMenu menu) {
        showCircleProgress();
        final int index = menus.indexOf(menu);
        // Each menu sends its value through a different SetAdasConfigRequest method. Changing one
        // case does not change the others.
        switch (menu) {
            case ADAS_LIMBER_LAUNCH:
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        // The local attribute changes only when the device reports true. A false
                        // response or an error leaves adasAttr and the row unchanged and shows a
                        // failure message.
                        if(response) {
                            adasAttr.setAdas_limber_launch(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            // Runs after the attribute update, so the result JSON already holds
                            // the new value.
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendLimberLaunch(value);
                break;
            case ADAS_LANE_DEPARTURE:
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if(response) {
                            adasAttr.setAdas_lane_departure(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendLaneDeparture(value);
                break;
            case ADAS_LIMBER_CRASH:
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if(response) {
                            adasAttr.setAdas_limber_crash(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendLimberCrash(value);
                break;
        }
    }
    
    /**
     * Draws one row for each entry in menus and hands all per-row work to
     * SettingViewHolder.bindMenu.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bindMenu(position);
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

    /**
     * Each holder acts as its own click listener, but bindMenu attaches it only when the row's
     * attribute has a value.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View arrowView;
        TextView nameView;
        TextView valueView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Sets the row's title and value label from menus and adasAttr. It also decides whether
         * the row can be tapped and whether its divider shows.
         */
        public void bindMenu(int position) {
            SettingMenu menu = menus.get(position);
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    // The listener is cleared in the else branch because holders are recycled.
                    // Otherwise a holder that once showed a value would stay clickable after
                    // rebinding to an empty one.
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_limber_launch())) {
                        valueView.setText(limberLaunchNames[limberLaunchIndex(adasAttr.getAdas_limber_launch())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    // These models use the common lane departure title
                    if (TextUtils.equals("Mai16HisDashCam", getPlatformName())
                            || TextUtils.equals("MAI4KHisiDashCam", getPlatformName())
                            || TextUtils.equals("Mai2500HisiDashCam", getPlatformName())
                            || TextUtils.equals("Mai2500HisiDashCamInland", getPlatformName())
                            || TextUtils.equals("Mai2400HisiDashCam", getPlatformName())
                            || TextUtils.equals("Mai2401HisiDashCam", getPlatformName())) {
                        nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    } else {
                        nameView.setText(R.string.dc_adas_lane_departure_title);
                    }
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_lane_departure())) {
                        valueView.setText(laneDepartureNames[laneDepartureIndex(adasAttr.getAdas_lane_departure())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_limber_crash())) {
                        valueView.setText(limberCrashNames[limberCrashIndex(adasAttr.getAdas_limber_crash())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider on the last row only. With three menus, position 2 meets 2 >= 3 -
            // 1 and the divider is hidden, while positions 0 and 1 show it.
            if(position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position to find the menu. Because menus never
            // changes after onCreate, this matches the position used when the row was bound.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case ADAS_LIMBER_LAUNCH:
                    // The same condition bindMenu used before attaching the listener is checked
                    // again here, so a dialog opens only when a current value exists.
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_limber_launch())) {
                        final int index = limberLaunchIndex(adasAttr.getAdas_limber_launch());
                        SelectListDialog dialog = new SelectListDialog(AdasAlertSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_adas_limber_launch_title));
                        // Preselects the label for the current device value. An unknown value
                        // preselects the first entry, because limberLaunchIndex falls back to 0.
                        dialog.setSingleChoiceItems(Arrays.asList(limberLaunchNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Choosing the already-selected entry sends nothing and just
                                // reports success.
                                if(!limberLaunchValues[position].equals(adasAttr.getAdas_limber_launch())) {
                                    applySetting(limberLaunchValues[position], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LANE_DEPARTURE:
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_lane_departure())) {
                        final int index = laneDepartureIndex(adasAttr.getAdas_lane_departure());
                        SelectListDialog dialog = new SelectListDialog(AdasAlertSettingActivity.this);
                        // Chooses the same title as bindMenu for this platform, so the dialog
                        // title matches the row it was opened from.
                        if (TextUtils.equals("Mai16HisDashCam", getPlatformName())
                                || TextUtils.equals("MAI4KHisiDashCam", getPlatformName())
                                || TextUtils.equals("Mai2500HisiDashCam", getPlatformName())
                                || TextUtils.equals("Mai2500HisiDashCamInland", getPlatformName())
                                || TextUtils.equals("Mai2400HisiDashCam", getPlatformName())
                                || TextUtils.equals("Mai2401HisiDashCam", getPlatformName())) {
                            dialog.setDialogTitle(getString(R.string.dc_adas_lane_departure_title_common));
                        } else {
                            dialog.setDialogTitle(getString(R.string.dc_adas_lane_departure_title));
                        }
                        // The dialog lists labels in names order, and the chosen position is used
                        // to index laneDepartureValues. This is why both arrays must keep the same
                        // order.
                        dialog.setSingleChoiceItems(Arrays.asList(laneDepartureNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Sends only when the chosen value differs from the stored one.
                                // Otherwise it reports success without contacting the device, the
                                // same as the launch dialog.
                                if(!laneDepartureValues[position].equals(adasAttr.getAdas_lane_departure())) {
                                    applySetting(laneDepartureValues[position], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ADAS_LIMBER_CRASH:
                    if(adasAttr != null && !TextUtils.isEmpty(adasAttr.getAdas_limber_crash())) {
                        // Computed when the dialog opens. The dialog therefore reflects adasAttr
                        // as it was at tap time, which already includes any change the device has
                        // accepted.
                        final int index = limberCrashIndex(adasAttr.getAdas_limber_crash());
                        SelectListDialog dialog = new SelectListDialog(AdasAlertSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_adas_limber_crash_title));
                        dialog.setSingleChoiceItems(Arrays.asList(limberCrashNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // The chosen crash value is compared against the stored one. Only
                                // a different value reaches applySetting, where it is sent through
                                // sendLimberCrash.
                                if(!limberCrashValues[position].equals(adasAttr.getAdas_limber_crash())) {
                                    applySetting(limberCrashValues[position], menu);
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
}
