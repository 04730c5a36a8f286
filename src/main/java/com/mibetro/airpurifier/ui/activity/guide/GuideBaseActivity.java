/*
 * Base for the add-device guide screens. It reads the plugin name from saved state or the launch
 * intent, keeps it across recreation, and passes it to the next screen through newIntent.
 */
package com.mibetro.airpurifier.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.AppLog;

public class GuideBaseActivity extends BaseProjectActivity {
    public static final String PLUGIN_KEY = "plugin";

    private String plugin;

    public String getPlugin() {
        return plugin;
    }

    /**
     * Screens started this way receive the same plugin, so their onCreate can read it.
     */
    public Intent newIntent(Class target) {
        Intent intent = new Intent(this, target);
        intent.putExtra(PLUGIN_KEY, plugin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null) {
            plugin = savedInstanceState.getString(PLUGIN_KEY);
        } else {
            plugin = getIntent().getStringExtra(PLUGIN_KEY);
        }
        // An empty or missing plugin makes onCreate throw IllegalArgumentException, so subclasses
        // can rely on a non-empty getPlugin() after super.onCreate.
        if(TextUtils.isEmpty(plugin)) {
            AppLog.logDebug(plugin+" is not an available plugin!");
            throw new IllegalArgumentException(plugin+" is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLUGIN_KEY, plugin);
    }
}
