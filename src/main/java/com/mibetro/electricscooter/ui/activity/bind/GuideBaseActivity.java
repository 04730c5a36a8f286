/*
 * Base for the bind guide screens; it carries the plugin name, flow type, device ID and MAC
 * address from screen to screen. onCreate reads them from saved state or, on a first start, from
 * the launching intent. onSaveInstanceState writes them back under the same keys, and createIntent
 * copies them into the next screen's intent. A missing plugin name is fatal.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.AppLog;

public class GuideBaseActivity extends BaseProjectActivity {

    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DEVICE_ID = "deviceID";
    public static final String EXTRA_MAC = "mac";

    public static final int TYPE_NEW_DEVICE = 0x0;
    /**
     * Flow type passed through the extras; the default is -1 when the intent does not carry one.
     */
    public static final int TYPE_RESET_DEVICE = 0x2;

    private String plugin;
    private int type;
    /**
     * The empty-string defaults are replaced in onCreate by whatever the intent or state holds,
     * and that is null when the extra is absent.
     */
    private String deviceId = "";
    private String macAddress = "";

    public String getDeviceID() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPlugin() {
        return plugin;
    }

    public int getType() {
        return type;
    }

    /**
     * Subclasses open the next step through this so the four shared extras are never lost along
     * the chain.
     */
    public Intent createIntent(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_MAC, macAddress);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            type = savedInstanceState.getInt(EXTRA_TYPE);
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            macAddress = savedInstanceState.getString(EXTRA_MAC);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            type = getIntent().getIntExtra(EXTRA_TYPE, -1);
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            macAddress = getIntent().getStringExtra(EXTRA_MAC);
        }
        // Without a plugin name the screens cannot look up device support, so creation fails at
        // once with an exception instead of going on with no plugin.
        if (TextUtils.isEmpty(plugin)) {
            AppLog.logDebug(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putInt(EXTRA_TYPE, type);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_MAC, macAddress);
    }

}
