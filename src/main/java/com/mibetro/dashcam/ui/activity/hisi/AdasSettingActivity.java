/*
 * Shows and edits a connected dash cam's ADAS settings as a RecyclerView list, backed by a
 * HisiMenu parsed from the "menu" JSON in the launching intent or in saved state. Taps on the rows
 * toggle ADAS, pick an environment label in a dialog, or open AdasAlertSettingActivity for the
 * alert options. Changes go to the device through the request classes. After a successful change
 * the local menu is updated, the rows are refreshed, and returnMenuResult sets the serialized menu
 * as this activity's result. The menuChanged flag is saved and restored, so a recreated instance
 * sets that result again.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.GetAdasAttr;
import com.mibetro.dashcam.request2.GpsAttachRequest;
import com.mibetro.dashcam.request2.SetAdasConfigRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adas设置
 */
public class AdasSettingActivity extends BaseDeviceActivity {

    /**
     * Request code for AdasAlertSettingActivity; onActivityResult only reads results that carry
     * this code.
     */
    private static final int REQUEST_ADAS_ALERT = 1;

    private RecyclerView recyclerView;
    private MenuAdapter adapter;


    /**
     * Parallel arrays loaded in onCreate: the name at index i is shown for the value at index i,
     * which is how bindData and the selection dialog map between them.
     */
    private String[] environmentLableNames;
    private String[] environmentLableValues;

    /**
     * Ordered rows currently shown; refreshMenuItems rebuilds it, and the adapter, bindData and
     * onClick all index into it by adapter position.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * Stays null when no non-empty JSON arrived; the binding and click code checks for null before
     * reading it.
     */
    private HisiMenu menu;
    /**
     * Set by returnMenuResult and saved in onSaveInstanceState, so onCreate can set the result
     * again after recreation, since a new instance starts without one.
     */
    private boolean menuChanged;

    /**
     * The ADAS switch row is always present; the alert and display rows are added only when
     * adas_on is exactly "1". For example, adas_on "0" or a null menu gives one row, and "1" gives
     * three. The row count can change, so the whole adapter is notified rather than single items.
     */
    private void refreshMenuItems() {
        menuItems.clear();

        menuItems.add(SettingMenu.ADAS);
        if (menu != null && !TextUtils.isEmpty(menu.getAdas_on()) &&
                "1".equals(menu.getAdas_on())) {
            menuItems.add(SettingMenu.ADAS_ALERT);
            menuItems.add(SettingMenu.ADAS_DISPLAY);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter, so it must run before refreshMenuItems, which calls
     * adapter.notifyDataSetChanged.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);

        // The GPS help banner and its link to GpsHelperActivity appear only for devices with an
        // external GPS module; otherwise the banner is removed from layout.
        if (getDashCam().externalGpsModule()) {
            ((TextView) findViewById(R.id.gps_help_info)).setText(R.string.dc_gps_adas_helper);
            findViewById(R.id.gps_help).setVisibility(View.VISIBLE);
            findViewById(R.id.gps_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(newIntent(GpsHelperActivity.class));
                }
            });
        } else {
            findViewById(R.id.gps_help).setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the whole current menu, not just the changed field, so the caller receives the
     * full state. Each call overwrites the previous result intent.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(menu));
        setResult(RESULT_OK, intent);
        menuChanged = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADAS_ALERT && resultCode == RESULT_OK && data != null) {
            String adasAttr = data.getStringExtra("adasAttr");
            if (!TextUtils.isEmpty(adasAttr)) {
                HisiAdasAttr hisiAdasAttr = JSON.parseObject(adasAttr, HisiAdasAttr.class);
                menu.setAdas_on(hisiAdasAttr.getAdas_on());
                menu.setAdas_environment_lable(hisiAdasAttr.getAdas_environment_lable());
                menu.setAdas_lane_departure(hisiAdasAttr.getAdas_lane_departure());
                menu.setAdas_limber_crash(hisiAdasAttr.getAdas_limber_crash());
                menu.setAdas_limber_launch(hisiAdasAttr.getAdas_limber_launch());
                returnMenuResult();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting_gps_help);
        setTitle(getString(R.string.dc_adas_title));

        String menuJson = null;
        if (savedInstanceState != null) {
            menuJson = savedInstanceState.getString("menu","");
        } else {
            menuJson = getIntent().getStringExtra("menu");
        }
        if( ! TextUtils.isEmpty(menuJson)){
            menu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnMenuResult();
        }

        // Loaded before initViews and refreshMenuItems because bindData and findEnvironmentIndex
        // read these arrays.
        environmentLableNames = getResources().getStringArray(R.array.adas_environment_lable_names);
        environmentLableValues = getResources().getStringArray(R.array.hisi_adas_environment_lable_values);

        initViews();
        refreshMenuItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the menu and the changed flag that onCreate reads back under the same keys.
        super.onSaveInstanceState(outState);
        outState.putString("menu", JSON.toJSONString(menu));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Linear search that returns the first index whose value equals the argument, or 0 when
     * nothing matches (a null argument never matches). For example, a value equal to the third
     * entry returns 2, while an unknown value returns 0, so the first name is displayed and
     * preselected.
     */
    public int findEnvironmentIndex(String value) {
        int index = 0;
        for (int i = 0; i < environmentLableValues.length; i++) {
            String environmentLable = environmentLableValues[i];
            if (environmentLable.equals(value)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The parameter menu is the row type and shadows the HisiMenu field, which is why the
     * callbacks use AdasSettingActivity.this.menu. With ifAttchGps false, the caller has already
     * shown the progress indicator. The row index is captured before the asynchronous request so
     * the display callback can refresh just that row.
     */
    private void setMenuValue(String value, SettingMenu menu, boolean ifAttchGps) {
        if (ifAttchGps) {
            showCircleProgress();
        }
        final int index = menuItems.indexOf(menu);
        // Only the ADAS and ADAS_DISPLAY rows send anything; the alert row is handled by its own
        // screen.
        switch (menu) {
            case ADAS:
                // After sending adas_on, the full attribute set is fetched back and becomes the
                // local state. Toggling ADAS adds or removes rows, so refreshMenuItems rebuilds
                // the list instead of a single-item update.
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        new GetAdasAttr(AdasSettingActivity.this, new ResponseListener<HisiAdasAttr>() {
                            @Override
                            public void onResponse(HisiAdasAttr result) {
                                hideCircleProgress();
                                AdasSettingActivity.this.menu.setAdas_on(result.getAdas_on());
                                AdasSettingActivity.this.menu.setAdas_environment_lable(result.getAdas_environment_lable());
                                AdasSettingActivity.this.menu.setAdas_lane_departure(result.getAdas_lane_departure());
                                AdasSettingActivity.this.menu.setAdas_limber_crash(result.getAdas_limber_crash());
                                AdasSettingActivity.this.menu.setAdas_limber_launch(result.getAdas_limber_launch());
                                refreshMenuItems();
                                showSnack(getString(R.string.modify_success));
                                returnMenuResult();
                            }

                            @Override
                            public void onError(int error, String msg) {
                                hideCircleProgress();
                                showSnack(getString(R.string.modify_fail));
                            }
                        }).fetch();
                    }

                    @Override
                    public void onError(int error, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendAdasOn(value);
                break;
            // The label is stored locally only when the device answers true, so a rejected change
            // leaves the displayed value as it was. The row count is unchanged, so only that row
            // is re-bound.
            case ADAS_DISPLAY:
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            AdasSettingActivity.this.menu.setAdas_environment_lable(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            returnMenuResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int error, String msg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendEnvironmentLabel(value);
                break;
        }
    }

    /**
     * Row count follows menuItems, and each row inflates the shared setting item layout.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

        @Override
        public void onBindViewHolder(MenuViewHolder viewHolder, int position) {
            viewHolder.bindData(position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MenuViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return menuItems == null ? 0 : menuItems.size();
        }
    }

    /**
     * One settings row; the holder itself is the click listener, attached or cleared on every bind
     * depending on whether the row can be acted on.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = (ImageView) itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
        }

        public void bindData(int position) {
            // Holders are recycled across row types, so the switch and arrow are reset before each
            // case sets its own visibility.
            switchView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            final SettingMenu name = menuItems.get(position);
            switch (name) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    // The ADAS row always shows a switch. With no known adas_on state it is drawn
                    // closed and ignores taps; otherwise "1" draws it open and any other value
                    // draws it closed.
                    if (menu != null && !TextUtils.isEmpty(menu.getAdas_on())) {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource("1".equals(menu.getAdas_on()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        switchView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_DISPLAY:
                    nameView.setText(R.string.dc_adas_display_title);
                    // The value text is the display name at the matched index of the stored label
                    // value; the row is clickable only when a label is known.
                    if (menu != null && !TextUtils.isEmpty(menu.getAdas_environment_lable())) {
                        valueView.setText(environmentLableNames[findEnvironmentIndex(menu.getAdas_environment_lable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert_title);
                    valueView.setText("");
                    // The alert row has no inline value and is clickable whenever a menu exists,
                    // even if its fields are empty.
                    if (menu != null) {
                        itemView.setOnClickListener(this);
                    } else {
                        itemView.setOnClickListener(null);
                    }
                    break;
            }
            // Hides the divider under the last row; with three rows, only position 2 hides it.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The local menu here is the tapped row type and shadows the HisiMenu field. Position
            // is read at click time so it matches the current list.
            final SettingMenu menu = menuItems.get(getAdapterPosition());
            switch (menu) {
                case ADAS:
                    if (AdasSettingActivity.this.menu != null && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_on())) {
                        // Any non-empty state other than "1" is treated as off, so "0" becomes "1"
                        // and "1" becomes "0".
                        final String value = "1".equals(AdasSettingActivity.this.menu.getAdas_on()) ? "0" : "1";
                        // On the turn-on path, progress is shown here before the GPS query, and
                        // setMenuValue is then called with false so it does not show progress a
                        // second time. A false answer ends the flow with an explanatory dialog and
                        // sends nothing to the device.
                        if ("1".equals(value)) {
                            showCircleProgress();
                            // Turning ADAS on requires the GPS module to be attached
                            new GpsAttachRequest(AdasSettingActivity.this, new ResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean result) {
                                    if (result) {
                                        setMenuValue(value, menu, false);
                                    } else {
                                        hideCircleProgress();
                                        MessageDialog dialog = new MessageDialog(AdasSettingActivity.this);
                                        dialog.setMessageText(getString(R.string.dc_gps_close_adas_alert));
                                        dialog.setSingleButton(getString(R.string.know), null);
                                        dialog.show();

                                    }
                                }

                                @Override
                                public void onError(int error, String msg) {
                                    hideCircleProgress();
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }).query();
                        } else {
                            // Turning ADAS off skips the GPS check and lets setMenuValue show the
                            // progress indicator.
                            setMenuValue(value, menu, true);
                        }
                    }
                    break;
                case ADAS_ALERT:
                    // Hands the current five ADAS fields to the alert screen as JSON; its edited
                    // copy comes back through onActivityResult under REQUEST_ADAS_ALERT.
                    if (AdasSettingActivity.this.menu != null) {
                        HisiAdasAttr adasAttr = new HisiAdasAttr();
                        adasAttr.setAdas_on(AdasSettingActivity.this.menu.getAdas_on());
                        adasAttr.setAdas_environment_lable(AdasSettingActivity.this.menu.getAdas_environment_lable());
                        adasAttr.setAdas_lane_departure(AdasSettingActivity.this.menu.getAdas_lane_departure());
                        adasAttr.setAdas_limber_launch(AdasSettingActivity.this.menu.getAdas_limber_launch());
                        adasAttr.setAdas_limber_crash(AdasSettingActivity.this.menu.getAdas_limber_crash());
                        Intent intent = newIntent(AdasAlertSettingActivity.class);
                        intent.putExtra("adasAttr", JSON.toJSONString(adasAttr));
                        startActivityForResult(intent, REQUEST_ADAS_ALERT);
                    }
                    break;
                case ADAS_DISPLAY:
                    if (AdasSettingActivity.this.menu != null && !TextUtils.isEmpty(AdasSettingActivity.this.menu.getAdas_environment_lable())) {
                        // Preselects the current label, falling back to the first entry when the
                        // stored value matches none.
                        final int index = findEnvironmentIndex(AdasSettingActivity.this.menu.getAdas_environment_lable());
                        SelectListDialog dialog = new SelectListDialog(AdasSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.dc_adas_display_title));
                        dialog.setSingleChoiceItems(Arrays.asList(environmentLableNames), index);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Picking the value already stored sends no request but still
                                // reports success to the user.
                                if (!environmentLableValues[which].equals(AdasSettingActivity.this.menu.getAdas_environment_lable())) {
                                    setMenuValue(environmentLableValues[which], menu, true);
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
