/*
 * Base screen that carries the id of the selected device and its plugin name from one activity to
 * the next and across recreation. onCreate reads both from saved state when there is one,
 * otherwise from the launching intent; onSaveInstanceState writes them back, and createIntent puts
 * them into the next intent under the same two keys. The type, channel and module getters look the
 * device up in DeviceRepository again on each call.
 */
package com.mibetro.smartmirror.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.util.MirrorHelper;

public class BaseActivity extends BaseProjectActivity {
    /**
     * Extra and saved-state keys; onCreate, onSaveInstanceState and createIntent must all use
     * these same names or the values are lost between screens.
     */
    public static final String BASE_DEVICE_ID = "baseDeviceId";
    public static final String BASE_PLUGIN = "basePlugin";
    private String deviceId;
    private String plugin;

    /**
     * Spelled getDeviceID: Context has its own int getDeviceId() since API 34.
     */
    public String getDeviceID() {
        return deviceId;
    }

    public Integer getType() {
        // Nothing is cached, so a change to the stored detail shows on the next call; null comes
        // back when the repository has no detail for this id.
        final DBDeviceDetail deviceDetail = DeviceRepository.getInstance(this).getDeviceDetail(deviceId);
        return deviceDetail != null ? deviceDetail.getType() : null;
    }

    public Long getChannel() {
        final DBDeviceDetail deviceDetail = DeviceRepository.getInstance(this).getDeviceDetail(deviceId);
        return deviceDetail != null ? deviceDetail.getChannel() : null;
    }

    public Integer getModule() {
        final DBDeviceDetail deviceDetail = DeviceRepository.getInstance(this).getDeviceDetail(deviceId);
        return deviceDetail != null ? deviceDetail.getModule() : null;
    }

    public String getPlugin() {
        // Resolved lazily and kept in the field, so a plugin passed in through the intent wins and
        // the lookup runs only while the field is null or empty.
        if (TextUtils.isEmpty(plugin) && MirrorHelper.getPluginForDevice(this, deviceId) != null) {
            plugin = MirrorHelper.getPluginForDevice(this, deviceId).getPlugin();
        }
        return plugin;
    }

    public Intent createIntent(Class activity){
        // Carrying both values lets a target activity that extends this class pick them up in its
        // own onCreate.
        Intent intent = new Intent(this, activity);
        intent.putExtra(BASE_DEVICE_ID, getDeviceID());
        intent.putExtra(BASE_PLUGIN, getPlugin());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            //取出保存的数据
            deviceId = savedInstanceState.getString(BASE_DEVICE_ID);
            plugin = savedInstanceState.getString(BASE_PLUGIN);
        }else{
            deviceId = getIntent().getStringExtra(BASE_DEVICE_ID);
            plugin = getIntent().getStringExtra(BASE_PLUGIN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存数据
        outState.putString(BASE_DEVICE_ID, deviceId);
        outState.putString(BASE_PLUGIN, plugin);
    }

}
