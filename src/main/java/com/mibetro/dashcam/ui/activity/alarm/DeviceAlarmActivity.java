/*
 * Opens either a device's alarm list or the detail of one alarm, depending on whether an alarm id
 * is present. The ids come from the saved bundle on recreation, otherwise from the launching
 * intent. onSaveInstanceState writes them back under the same keys. With an alarm id, the alarm is
 * fetched through GetDeviceAlarmService while a progress spinner shows. The detail fragment is
 * then built from the alarm serialized to JSON. On error, the detail fragment is shown with empty
 * arguments and the message appears in a snackbar.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.net.service.GetDeviceAlarmService;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class DeviceAlarmActivity extends BaseActivity {

    /**
     * Each key names both an intent extra and a saved-state entry.
     */
    public static final String PLUGIN_EXTRA = "plugin";
    public static final String DEVICE_ID_EXTRA = "deviceId";
    public static final String ALARM_ID_EXTRA = "alarm_id";

    private String deviceId;
    private String plugin;
    private String alarmId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key leaves the field null under either source.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(DEVICE_ID_EXTRA);
            plugin = savedInstanceState.getString(PLUGIN_EXTRA);
            alarmId = savedInstanceState.getString(ALARM_ID_EXTRA);
        } else {
            deviceId = getIntent().getStringExtra(DEVICE_ID_EXTRA);
            plugin = getIntent().getStringExtra(PLUGIN_EXTRA);
            alarmId = getIntent().getStringExtra(ALARM_ID_EXTRA);
        }

        setContentLayout(R.layout.dc_activity_fragment_container);
        // isEmpty treats null and "" alike, so both cases open the list.
        if (TextUtils.isEmpty(alarmId)) {
            AlarmListFragment alarmListFragment = (AlarmListFragment) findFragment(AlarmListFragment.class);
            // The lookup keeps a second list fragment from being loaded when one is already
            // present.
            if (alarmListFragment == null) {
                alarmListFragment = AlarmListFragment.newInstance(deviceId);
                loadRootFragment(R.id.fl_container, alarmListFragment);
            }
        } else {
            // Both callbacks hide the spinner, so the spinner clears whether the request succeeds
            // or fails.
            showCircleProgress();
            new GetDeviceAlarmService(this, new ResponseListener<DeviceAlarm>() {
                @Override
                public void onResponse(DeviceAlarm alarm) {
                    hideCircleProgress();
                    // A null alarm loads no fragment, which leaves the container empty.
                    if (alarm != null) {
                        AlarmDetailFragment alarmDetailFragment = findFragment(AlarmDetailFragment.class);
                        if (alarmDetailFragment == null) {
                            // The alarm is passed as a JSON string, and its title is resolved with
                            // this activity as the context.
                            alarmDetailFragment = AlarmDetailFragment.newInstance(JSON.toJSONString(alarm), alarm.getAlarmTitle(DeviceAlarmActivity.this));
                            loadRootFragment(R.id.fl_container, alarmDetailFragment);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    hideCircleProgress();
                    showSnack(message);
                    AlarmDetailFragment alarmDetailFragment = findFragment(AlarmDetailFragment.class);
                    if (alarmDetailFragment == null) {
                        // Empty strings produce a detail fragment with no alarm data, so the
                        // screen still has content after a failed request.
                        alarmDetailFragment = AlarmDetailFragment.newInstance("", "");
                        loadRootFragment(R.id.fl_container, alarmDetailFragment);
                    }
                }
            }).getDeviceAlarm(deviceId, alarmId);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These values are stored under the same keys that onCreate reads back.
        outState.putString(DEVICE_ID_EXTRA, deviceId);
        outState.putString(PLUGIN_EXTRA, plugin);
        outState.putString(ALARM_ID_EXTRA, alarmId);
    }

}
