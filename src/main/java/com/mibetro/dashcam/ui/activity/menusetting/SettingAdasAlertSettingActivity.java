/*
 * Shows a list of on/off switches for driver-assistance alerts, sends each change to the device,
 * and reports the edited settings back to the caller. The two settings models arrive as JSON
 * strings, either from the launch intent or from saved state. They are parsed in onCreate and
 * shared by the adapter's rows and the request callbacks. Binding a row reads a flag from adasAttr
 * or hisiMenu to choose the switch icon, and enables clicks only when that flag is present. A
 * click sends the flipped flag through a request; only a successful response writes the flag into
 * the model, redraws the row and calls returnResult, which puts both models into the activity
 * result.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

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
import com.mibetro.dashcam.request2.SetAdasConfigRequest;
import com.mibetro.dashcam.request2.SetSpeedLimitRemindRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Launched through start with startActivityForResult, so the launching activity receives the data
 * that returnResult places in the result.
 */
public class SettingAdasAlertSettingActivity extends BaseDeviceActivity {

    /**
     * These are both intent extra keys and saved-state keys for the JSON forms of the two models.
     * returnResult writes the same strings as literals, so the keys must stay in step.
     */
    public static final String EXTRA_ADAS_ATTR = "adasAttr";
    public static final String EXTRA_HISI_MENU = "hisimenu";

    /**
     * Passed to startActivityForResult in start; the launching activity gets it back together with
     * the result.
     */
    private static final int REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    private AlertAdapter adapter;
    /**
     * Filled once in onCreate. The order of this list fixes the adapter positions that both bind
     * and onClick use to index into it.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * Both models stay null when no ADAS string arrives. In that case every row is bound without a
     * click listener, so onClick never reads a null model.
     */
    private HisiAdasAttr adasAttr;
    private HisiMenu hisiMenu;

    /**
     * Holds the value sent by the most recent toggle request. Each response callback keeps its own
     * copy of the value it sent and copies it into the model only on success.
     */
    String pendingValue = "";

    /**
     * True once a change has succeeded and a result has been set. It is saved because an
     * activity's result belongs to one instance, and a recreated instance starts with
     * RESULT_CANCELED until returnResult runs again.
     */
    private static final String KEY_RESULT_SET = "resultSet";
    private boolean resultSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.dc_adas_alert));

        String adasAttrStr = null;
        String hisiMenuStr = null;
        // Saved state is preferred over the intent because it holds any edits made before
        // recreation. The intent still holds only the values from launch.
        if (savedInstanceState != null) {
            adasAttrStr =savedInstanceState.getString(EXTRA_ADAS_ATTR,"");
            hisiMenuStr = savedInstanceState.getString(EXTRA_HISI_MENU, "");
            resultSet = savedInstanceState.getBoolean(KEY_RESULT_SET, false);
        } else {
            adasAttrStr = getIntent().getStringExtra(EXTRA_ADAS_ATTR);
            hisiMenuStr = getIntent().getStringExtra(EXTRA_HISI_MENU);
        }
        // hisiMenu is parsed only inside this check. An empty ADAS string therefore leaves both
        // models null, even when a menu string was supplied.
        if (!TextUtils.isEmpty(adasAttrStr)) {
            adasAttr = JSON.parseObject(adasAttrStr, HisiAdasAttr.class);
            hisiMenu = JSON.parseObject(hisiMenuStr, HisiMenu.class);
        }
        // Puts the result back on the new instance, so edits made before a rotation or process
        // restart still reach the caller.
        if (resultSet) {
            returnResult();
        }

        // Rows appear in this order. Adding, removing or reordering entries changes which position
        // maps to which setting.
        menus.add(SettingMenu.ADAS_LIMBER_CRASH);
        menus.add(SettingMenu.ADAS_LANE_DEPARTURE);
        menus.add(SettingMenu.ADAS_LIMBER_LAUNCH);
        menus.add(SettingMenu.ADAS_PEDESTRIAN_COLLISION);

        // The speed limit sign reminder is only offered on these models
        if("Mai1500HisiDashCam".equals(getPlatformName()) || "Mai2200HisiDashCam".equals(getPlatformName())){
            // Appended last, so on other platforms the list has four rows and positions 0 to 3
            // mean the same settings on every model.
            menus.add(SettingMenu.SPEED_LIMIT_LABELS_REMIND);
        }

        // Runs after menus is filled, so the adapter's first getItemCount call already sees every
        // row.
        initViews();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_setting_video_code);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_adas_alert_explain);
        findViewById(R.id.setting_desc).setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows only change in place through notifyItemChanged and are never added or removed, so
        // the list size stays fixed.
        recyclerView.setHasFixedSize(true);
        adapter = new AlertAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called after each successful change, so the result always carries the latest state of both
     * models. Setting resultSet lets onSaveInstanceState record that a result exists.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("adasAttr", JSON.toJSONString(adasAttr));
        intent.putExtra("hisimenu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
        resultSet = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current models, including edits the device has accepted, so a recreated
        // activity shows and returns the edited values.
        outState.putString(EXTRA_ADAS_ATTR, JSON.toJSONString(adasAttr));
        outState.putString(EXTRA_HISI_MENU, JSON.toJSONString(hisiMenu));
        outState.putBoolean(KEY_RESULT_SET, resultSet);
    }

    /**
     * Both strings must be the JSON forms of HisiAdasAttr and HisiMenu that onCreate parses. An
     * empty ADAS string leaves every row disabled.
     */
    public static void start(Activity activity, String deviceId, String adasAttrStr, String hisimenuStr) {
        Intent intent = new Intent(activity, SettingAdasAlertSettingActivity.class);
        intent.putExtra(EXTRA_ADAS_ATTR, adasAttrStr);
        intent.putExtra(EXTRA_HISI_MENU, hisimenuStr);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Reads the activity's menus list and models directly instead of keeping its own copy. Calling
     * notifyItemChanged after a model update is therefore enough to redraw a row.
     */
    public class AlertAdapter extends RecyclerView.Adapter<AlertItemViewHolder> {

        @Override
        public void onBindViewHolder(AlertItemViewHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public AlertItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dc_item_setting, parent, false);
            return new AlertItemViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, giving an empty screen in that case.
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Each holder is the click listener for its own row and looks up its setting from its adapter
     * position when clicked.
     */
    public class AlertItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchView;
        View dividerView;
        TextView explainView;

        public AlertItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
        }

        /**
         * Views shared by every row type are reset first because holders are recycled between
         * rows. Values left over from a previous row would otherwise stay visible.
         */
        public void bind(int position) {
            SettingMenu menu = menus.get(position);
            switchView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            valueView.setText("");
            switch (menu) {
                // The row is clickable only when the flag is present. Clearing the listener is
                // what lets onClick read adasAttr without a null check.
                case ADAS_LIMBER_CRASH: {
                    nameView.setText(R.string.dc_adas_limber_crash_title);
                    explainView.setVisibility(View.GONE);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_limber_crash())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // A value of "1" shows the open icon; any other non-empty value, such as
                        // "0", shows the closed icon.
                        switchView.setImageResource("1".equals(adasAttr.getAdas_limber_crash()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                }
                case ADAS_LIMBER_LAUNCH: {
                    nameView.setText(R.string.dc_adas_limber_launch_title);
                    explainView.setVisibility(View.GONE);
                    // When the value is missing, this row and the lane departure row also force
                    // the closed icon in addition to clearing the listener.
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_limber_launch())) {
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_limber_launch()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                }
                case ADAS_LANE_DEPARTURE: {
                    nameView.setText(R.string.dc_adas_lane_departure_title_common);
                    // The lane departure row and the speed limit row are the only rows that show
                    // an explanation line. The other rows hide it so that text from a recycled
                    // holder does not carry over.
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_lane_departure_explain);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_lane_departure())) {
                        switchView.setImageResource(R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_lane_departure()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                }
                case ADAS_PEDESTRIAN_COLLISION: {
                    nameView.setText(R.string.dc_setting_pedestrian_collision_alert);
                    explainView.setVisibility(View.GONE);
                    if (adasAttr == null || TextUtils.isEmpty(adasAttr.getAdas_people_crash())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(adasAttr.getAdas_people_crash()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
                }
                case SPEED_LIMIT_LABELS_REMIND:
                    nameView.setText(R.string.dc_setting_smart_sight_speed_limit_labels_remind);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_smart_sight_speed_limit_labels_remind_explain);
                    // This row reads hisiMenu instead of adasAttr, so it can be enabled or
                    // disabled on its own regardless of the ADAS flags.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getRestrictionboard())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        switchView.setImageResource("1".equals(hisiMenu.getRestrictionboard()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        itemView.setOnClickListener(this);
                    }
                    break;
            }

            // Hides the divider under the last row. With five rows, size minus one is 4, so
            // position 4 hides the divider and positions 0 to 3 show it.
            if (position >= menus.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Returns NO_POSITION when the holder is no longer tied to a row, for example during a
            // pending layout update. Indexing menus with it would throw.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is final so that the callbacks below refresh the same row that was
            // clicked.
            SettingMenu menu = menus.get(position);
            switch (menu) {
                // Each row is tied to its own SetAdasConfigRequest send method. Moving a row to
                // another method would send its value through a different call.
                case ADAS_LIMBER_CRASH: {
                    // Flips the stored flag: "1" sends "0", and any other value (say "0" or "2")
                    // sends "1". The value is kept in sentValue until the device answers.
                    final String sentValue = pendingValue = "1".equals(adasAttr.getAdas_limber_crash()) ? "0" : "1";
                    (new SetAdasConfigRequest(SettingAdasAlertSettingActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            // A false result leaves the model unchanged, so the switch keeps its
                            // old state and only the failure message appears.
                            if (result) {
                                adasAttr.setAdas_limber_crash(sentValue);
                                // Reruns bind for this row, which reads the updated flag and flips
                                // the icon.
                                adapter.notifyItemChanged(position);
                                showSnack(getString(R.string.modify_success));
                                // Refreshes the activity result after every success, so the caller
                                // receives each accepted change even if more clicks follow.
                                returnResult();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The progress indicator is hidden on both success and error, and an
                            // error never touches the model.
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    })).sendLimberCrash(pendingValue);
                    break;
                }
                case ADAS_LIMBER_LAUNCH: {
                    // Works the same way as the row above, but uses the launch flag and
                    // sendLimberLaunch.
                    final String sentValue = pendingValue = "1".equals(adasAttr.getAdas_limber_launch()) ? "0" : "1";
                    (new SetAdasConfigRequest(SettingAdasAlertSettingActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                adasAttr.setAdas_limber_launch(sentValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(R.string.modify_success));
                                returnResult();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    })).sendLimberLaunch(pendingValue);
                    break;
                }
                case ADAS_LANE_DEPARTURE: {
                    // Lane departure uses the same flip rule, writes its flag back with
                    // setAdas_lane_departure and sends it with sendLaneDeparture.
                    final String sentValue = pendingValue = "1".equals(adasAttr.getAdas_lane_departure()) ? "0" : "1";
                    (new SetAdasConfigRequest(SettingAdasAlertSettingActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                adasAttr.setAdas_lane_departure(sentValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(R.string.modify_success));
                                returnResult();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    })).sendLaneDeparture(pendingValue);
                    break;
                }
                case ADAS_PEDESTRIAN_COLLISION: {
                    // The pedestrian row reads and writes the people_crash flag of adasAttr and
                    // sends it with sendPeopleCrash.
                    final String sentValue = pendingValue = "1".equals(adasAttr.getAdas_people_crash()) ? "0" : "1";
                    (new SetAdasConfigRequest(SettingAdasAlertSettingActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                adasAttr.setAdas_people_crash(sentValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(R.string.modify_success));
                                returnResult();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    })).sendPeopleCrash(pendingValue);
                    break;
                }
                // This row goes through SetSpeedLimitRemindRequest and stores its flag in hisiMenu instead of
                // adasAttr. It is also the only row that depends on hisiMenu being present.
                case SPEED_LIMIT_LABELS_REMIND: {
                    // hisiMenu is non-null here because bind attaches the listener only when
                    // getRestrictionboard is non-empty.
                    final String sentValue = pendingValue = "1".equals(hisiMenu.getRestrictionboard()) ? "0" : "1";
                    SetSpeedLimitRemindRequest setAdasManagerRequest = new SetSpeedLimitRemindRequest(SettingAdasAlertSettingActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            hideCircleProgress();
                            if (result) {
                                // The flag is written to hisiMenu, and returnResult serialises it
                                // into the result's "hisimenu" extra.
                                hisiMenu.setRestrictionboard(sentValue);
                                adapter.notifyItemChanged(position);
                                showSnack(getString(R.string.modify_success));
                                returnResult();
                            } else {
                                showSnack(getString(R.string.modify_fail));
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    });
                    // Unlike the other rows, the flipped value goes to setMode on this request
                    // object rather than to a send method of SetAdasConfigRequest.
                    setAdasManagerRequest.setMode(pendingValue);
                    break;
                }
            }
        }

    }
}
