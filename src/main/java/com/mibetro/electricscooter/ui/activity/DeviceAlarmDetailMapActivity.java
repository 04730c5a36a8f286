/*
 * Shows one device alarm: a map marker at its position, the device name, the alarm time, a
 * reverse-geocoded place text and a list of the alarm's reasons. The alarm comes as JSON from the
 * intent or saved state, or is fetched by id through GetDeviceAlarmService. loadAlarm builds
 * reasonList and calls updateViews, which fills the screen; the row adapter reads reasonList and
 * deviceAlarm directly. updateViews also asks CheckMonitorSessionService whether to show the two
 * buttons, and the check button sends the parsed position to ResetMonitorPositionService. The map
 * is a fragment whose lifecycle calls are forwarded from the activity.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.DeviceAlarm;
import com.mibetro.electricscooter.service.device.CheckMonitorSessionService;
import com.mibetro.electricscooter.service.device.GetDeviceAlarmService;
import com.mibetro.electricscooter.service.device.ResetMonitorPositionService;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements UpdateListener so that onUpdate reloads the alarm; the EXTRA_ keys name both the
 * intent extras and the saved-state entries.
 */
public class DeviceAlarmDetailMapActivity extends BaseActivity implements View.OnClickListener, UpdateListener {
    public static final String EXTRA_DEVICE_ALARM_ID = "device_alarm_id";
    public static final String EXTRA_DEVICE_ALARM = "device_alarm";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_DEVICE_PLUGIN = "device_plugin";
    private String deviceId;
    private String devicePlugin;
    private String deviceAlarmId;
    /**
     * Null until parsed from JSON or fetched; loadAlarm treats null as the signal to fetch by
     * deviceAlarmId.
     */
    private DeviceAlarm deviceAlarm;

    private RecyclerView actionList;
    private ActionAdapter actionAdapter;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat timeFormat;
    private TextView nameView;
    private TextView timeView;
    private TextView locationView;
    private TextView goButton;
    private TextView checkButton;
    private MapView2 routeMapView;
    private FrameLayout markerLayout;
    private CircleImageView carPic;
    private ImageView carPicDefault;
    private LinearLayout contentLayout;
    /**
     * Reversed copy of the alarm's reasons and the only row source for ActionAdapter; it is null
     * before the first load and after onNewIntent without alarm JSON, which the adapter counts as
     * zero rows.
     */
    private List<DeviceAlarm.Reason> reasonList;
    /**
     * Parsed alarm position, where 0,0 means no known position, both in updateViews and in the
     * check-button guard in onClick.
     */
    private Double latitude = 0d;
    private Double longitude = 0d;

    /**
     * Runs only when the alarm has a monitor session id; a true reply shows both buttons, while a
     * false reply or an error leaves their visibility unchanged.
     */
    private void checkMonitorSession(){
        if (deviceAlarm != null && !TextUtils.isEmpty(deviceAlarm.getMonitorSessionId())){
            new CheckMonitorSessionService(this, new ResponseListener<Boolean>() {
                @Override
                public void onError(int i, String message) {
                }

                @Override
                public void onResponse(Boolean check) {
                    if (check){
                        goButton.setVisibility(View.VISIBLE);
                        checkButton.setVisibility(View.VISIBLE);
                    }
                }
            }).checkMonitorSession(deviceId, deviceAlarm.getMonitorSessionId());
        }
    }

    /**
     * With an alarm in memory it builds the reversed list and redraws at once; otherwise it shows
     * the spinner and fetches by deviceId and deviceAlarmId, then either redraws on success or
     * shows a full-screen error on failure.
     */
    private void loadAlarm() {
        if (deviceAlarm != null){
            // A new ArrayList is reversed, so the list held by deviceAlarm keeps its own order.
            reasonList = new ArrayList<>(deviceAlarm.getReasonList());
            // A copy of the reason list is reversed before display.
            Collections.reverse(reasonList);
            updateViews();
        } else {
            showCircleProgress();
            new GetDeviceAlarmService(this, new ResponseListener<DeviceAlarm>() {
                @Override
                public void onError(int i, String s) {
                    hideCircleProgress();
                    showFullScreenError(0);
                }

                @Override
                public void onResponse(DeviceAlarm response) {
                    hideCircleProgress();
                    // The fetched alarm is stored so that later calls such as onClick and
                    // onSaveInstanceState use it.
                    deviceAlarm = response;
                    reasonList = new ArrayList<>(deviceAlarm.getReasonList());
                    Collections.reverse(reasonList);
                    updateViews();
                }
            }).getDeviceAlarm(deviceId, deviceAlarmId);
        }

    }

    /**
     * Fills every view from deviceAlarm, so it must run only after deviceAlarm and reasonList are
     * set; it also adds the map marker, starts the session check and refreshes the rows.
     */
    private void updateViews(){
        contentLayout.setVisibility(View.VISIBLE);
        if (deviceAlarm.getDeviceNickName() != null) {
            nameView.setText(deviceAlarm.getDeviceNickName());
        } else {
            String model = ScooterUtils.getPluginName(this, devicePlugin);
            // Without a nickname the name is the plugin's model name, a dash and the last four
            // characters of the device id; an id ending in 9A3F gives the model name followed by
            // "-9A3F".
            String name = model + "-" + deviceId.substring(deviceId.length() - 4);
            nameView.setText(name);
        }

        // getCreateTime is read as milliseconds since the epoch and formatted with the full
        // date-time pattern.
        timeView.setText(dateTimeFormat.format(new Date(deviceAlarm.getCreateTime())));

        // Reset first so that a previous alarm's position does not carry over when this runs again
        // after onNewIntent or onUpdate.
        latitude = 0d;
        longitude = 0d;
        if (!TextUtils.isEmpty(deviceAlarm.getCoordinatesLat()) && !TextUtils.isEmpty(deviceAlarm.getCoordinatesLng())){
            // If the latitude parses but the longitude throws, latitude keeps its parsed value and
            // longitude stays 0, so the position still counts as known.
            try {
                latitude = Double.parseDouble(deviceAlarm.getCoordinatesLat());
                longitude = Double.parseDouble(deviceAlarm.getCoordinatesLng());
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            // Any parsed latitude and longitude other than 0,0 count as a known position; anything
            // else shows the unknown-location text.
            if (latitude != 0 || longitude != 0) {
                // The place text arrives asynchronously from the map's geocode manager; until then
                // locationView keeps the text it already had.
                BaseApplication.from(this).getMapManager().getGeocodeManager(this).reverseGeocode(latitude, longitude, new PositionListener() {
                    @Override
                    public void onLocationChanged(MapOptions options) {
                        String desc = ScooterUtils.getLocationDescription(DeviceAlarmDetailMapActivity.this, options);
                        locationView.setText(desc);
                    }
                });
            } else {
                locationView.setText(getString(R.string.elst_location_unknow));
            }
        } else {
            locationView.setText(getString(R.string.elst_location_unknow));
        }
        //车辆位置标志
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                (int) DensityUtils.dpToPx(getResources(), 45), (int) DensityUtils.dpToPx(getResources(), 55));
        // The marker is sized to 45 by 55 dp and given its background image; only the default car
        // icon is shown and carPic is hidden.
        markerLayout.setLayoutParams(params);
        markerLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.elst_bg_device_location_track));
        carPic.setVisibility(View.GONE);
        carPicDefault.setVisibility(View.VISIBLE);
        // Gives the default icon a 4 dp top margin, a 14 dp bottom margin and horizontal centering
        // before its image is set.
        adjustMarkerLayout(carPicDefault);
        carPicDefault.setImageResource(R.mipmap.elst_ic_device_location_default);

        // This runs even without a known position and places the marker at the current latitude
        // and longitude fields, which are 0,0 if none was parsed.
        routeMapView.addInfoView(latitude, longitude, markerLayout);

        // The session check runs on every redraw, so the buttons can reappear after any reload if
        // the server replies true again.
        checkMonitorSession();

        // Rows read reasonList and deviceAlarm when they are bound, so this refresh picks up the
        // new alarm.
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        // Uses the alarm in memory when deviceAlarm is set; only a null alarm causes a network
        // fetch.
        loadAlarm();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before either button acts.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.go){
            // Opens the security settings screen, passing the plugin and device id as "plugin" and
            // "deviceId" extras.
            Intent intent = new Intent(this, VehicleSecuritySettingActivity.class);
            intent.putExtra("plugin", devicePlugin);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        } else if (v.getId() == R.id.check){
            // 重置坐标点 重置告警点
            if (!TextUtils.isEmpty(deviceAlarm.getMonitorSessionId()) && (latitude != 0 || longitude != 0)){
                // Reached only for an alarm with a monitor session id and a known position;
                // otherwise the tap does nothing.
                showCircleProgress();
                // The service takes the position as longitude first, then latitude, as passed
                // below.
                new ResetMonitorPositionService(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onError(int i, String message) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        // On success both buttons are hidden. A false reply or an error only shows
                        // the failure message and leaves the buttons visible.
                        if (response){
                            showSnack(getString(R.string.modify_success));
                            goButton.setVisibility(View.GONE);
                            checkButton.setVisibility(View.GONE);
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }
                }).resetMonitorPosition(deviceId, deviceAlarm.getMonitorSessionId(),
                        longitude, latitude);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both patterns come from string resources and use the default locale; timeFormat is used
        // only for reason rows.
        dateTimeFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());
        timeFormat = new SimpleDateFormat(getString(R.string.date_format_HHmmss), Locale.getDefault());
        String devieAlarmStr = null;
        // A saved bundle takes priority over the launching intent; it holds the values current
        // when state was saved, including any set by onNewIntent.
        if (savedInstanceState != null) {
            devieAlarmStr = savedInstanceState.getString(EXTRA_DEVICE_ALARM);
            deviceAlarmId = savedInstanceState.getString(EXTRA_DEVICE_ALARM_ID);
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            devicePlugin = savedInstanceState.getString(EXTRA_DEVICE_PLUGIN);
        } else {
            devieAlarmStr = getIntent().getStringExtra(EXTRA_DEVICE_ALARM);
            deviceAlarmId = getIntent().getStringExtra(EXTRA_DEVICE_ALARM_ID);
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            devicePlugin = getIntent().getStringExtra(EXTRA_DEVICE_PLUGIN);
        }
        // Alarm JSON is optional; without it deviceAlarm stays null and loadAlarm fetches the
        // alarm by id.
        if (!TextUtils.isEmpty(devieAlarmStr)){
            deviceAlarm = JSON.parseObject(devieAlarmStr, DeviceAlarm.class);
        }
        AppLog.logDebug("DeviceAlarmDetailMapActivity", " -- " + devieAlarmStr + " --- " + deviceAlarmId);
        setContentView(R.layout.activity_device_alarm_map_detail);
        setTitle(R.string.device_alarm_detail);

        // Inflated without a parent and handed to the map in updateViews; its two icon views are
        // looked up once here.
        markerLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.elst_device_maker, null);
        carPicDefault = markerLayout.findViewById(R.id.car_pic_default);
        carPic = markerLayout.findViewById(R.id.car_pic);

        // Must follow setContentView, because initViews looks up views in that layout.
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map fragment gets its destroy, pause, resume and save-state calls forwarded from
        // this activity's lifecycle.
        routeMapView.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String devieAlarmStr = intent.getStringExtra(EXTRA_DEVICE_ALARM);
        // deviceAlarm is replaced by the new intent's alarm JSON, or cleared when there is none
        // so that loadAlarm fetches the requested alarm.
        if (!TextUtils.isEmpty(devieAlarmStr)){
            deviceAlarm = JSON.parseObject(devieAlarmStr, DeviceAlarm.class);
        } else {
            deviceAlarm = null;
            reasonList = null;
            // Clearing the rows at once keeps the old alarm's reasons from showing while the fetch
            // runs.
            actionAdapter.notifyDataSetChanged();
        }
        deviceAlarmId = intent.getStringExtra(EXTRA_DEVICE_ALARM_ID);
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        devicePlugin = intent.getStringExtra(EXTRA_DEVICE_PLUGIN);
        loadAlarm();
    }

    @Override
    protected void onPause() {
        super.onPause();
        routeMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        routeMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        routeMapView.onSaveInstanceState(outState);
        // The alarm id is saved only when non-empty and the alarm JSON only when loaded; the
        // device id and plugin are always written, even when null.
        if (!TextUtils.isEmpty(deviceAlarmId)){
            outState.putString(EXTRA_DEVICE_ALARM_ID, deviceAlarmId);
        }
        if (deviceAlarm != null){
            outState.putString(EXTRA_DEVICE_ALARM, JSON.toJSONString(deviceAlarm));
        }
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_DEVICE_PLUGIN, devicePlugin);
    }

    private void initViews(Bundle savedInstanceState){
        contentLayout = (LinearLayout) findViewById(R.id.content);

        // The route map comes from the app's map manager and is placed in the route_map container
        // as a fragment.
        routeMapView = BaseApplication.from(this).getMapManager().getRouteMapView(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.route_map, routeMapView).commit();

        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        locationView = (TextView) findViewById(R.id.location);
        actionList = (RecyclerView) findViewById(R.id.action_list);
        actionList.setLayoutManager(new LinearLayoutManager(this));
        actionList.setItemAnimator(new DefaultItemAnimator());
        actionAdapter = new ActionAdapter();
        actionList.setAdapter(actionAdapter);
        goButton = (TextView) findViewById(R.id.go);
        checkButton = (TextView) findViewById(R.id.check);
        goButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
    }


    /**
     * Row count follows reasonList, and each row is bound by its position through
     * ActionViewHolder.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {
        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_action, parent, false));
        }

        @Override
        public int getItemCount() {
            return reasonList == null ? 0 : reasonList.size();
        }
    }

    public class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView actionView;
        private TextView timeView;
        public ActionViewHolder(View itemView) {
            super(itemView);
            actionView = itemView.findViewById(R.id.action);
            timeView = itemView.findViewById(R.id.time);
        }

        /**
         * Picks a label from the alarm type and the reason code. Types 1 and 2 share one set of
         * codes and type 3 has its own. Types 5, 6 and 7 use one fixed label whatever the code.
         * Any other type or unmatched code leaves the label empty. For example, type 3 with code
         * 4001 gives device_alarm_action_lx_start_upload, while type 1 with code 3001 gives an
         * empty label.
         */
        public void bind(int position){
            DeviceAlarm.Reason reason = reasonList.get(position);
            // With no alarm type the row shows no action, only its time.
            if (deviceAlarm.getAlramType() == null){
                actionView.setText("");
                timeView.setText(timeFormat.format(new Date(reason.getHappenTime())));
                return;
            }
            String action = "";
            if (deviceAlarm.getAlramType() == 1 || deviceAlarm.getAlramType() == 2){
                if (1001 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_yd_wheel_move);
                }
                if (1002 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_yd_crash);
                }
                if (1003 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_yd_overturn);
                }
                if (2001 == reason.getReason()) {
                    action = getString(R.string.device_alarm_action_yd_gps);
                }
                if (4001 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_yd_start_upload);
                }
                if (4002 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_yd_end_upload);
                }
            } else if (deviceAlarm.getAlramType() == 3){
                if (3001 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_lx);
                }
                if (4001 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_lx_start_upload);
                }
                if (4002 == reason.getReason()){
                    action = getString(R.string.device_alarm_action_lx_end_upload);
                }
            } else if (deviceAlarm.getAlramType() == 5){
                action = getString(R.string.device_alarm_action_battery_out);
            } else if (deviceAlarm.getAlramType() == 6){
                action = getString(R.string.device_alarm_action_lock_fail_blue_key);
            } else if (deviceAlarm.getAlramType() == 7){
                action = getString(R.string.device_alarm_action_lock_fail_no_running);
            }
            // Labels without a dash are written as they are. For labels with a dash the text before
            // the last dash is tinted red: for "A-B-C", lastIndexOf is 3, so "A-B" (indices 0 to 2) is colored.
            if (!TextUtils.isEmpty(action) && action.contains("-")){
                SpannableString spannableString = new SpannableString(action);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF14545")),
                        0, action.lastIndexOf("-"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                actionView.setText(spannableString);
            } else {
                actionView.setText(action);
            }

            // Each row's time is the reason's happen time, formatted with the time-only pattern.
            timeView.setText(timeFormat.format(new Date(reason.getHappenTime())));
        }
    }

    /**
     * Casts to FrameLayout.LayoutParams, which holds for children of the inflated marker
     * FrameLayout.
     */
    private void adjustMarkerLayout(View v) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        params.topMargin = (int) DensityUtils.dpToPx(getResources(), 4);
        params.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 14);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        v.setLayoutParams(params);
    }
}
