/*
 * Base for the add-device guide screens. It keeps the plugin name and category passed from screen
 * to screen, restores them from the saved bundle or the launch intent, and writes them back on
 * save. Subclasses call createIntent or createIntentWithPlugin to forward both values to the next
 * screen.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.AppLog;

public class GuideBaseActivity extends BaseProjectActivity {

    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_CATEGORY = "category";

    private String plugin;
    /**
     * -1 means no category was given. getCategory unboxes it.
     */
    private Integer category = -1;

    public int getCategory() {
        return category;
    }

    public String getPlugin() {
        return plugin;
    }

    /**
     * Like createIntent, but the plugin argument shadows the field, so the passed-in name is
     * forwarded instead of this screen's.
     */
    public Intent createIntentWithPlugin(Class<?> target, String plugin) {
        Intent intent = new Intent(this, target);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    public Intent createIntent(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra(EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_CATEGORY, category);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved values are used. getInt returns 0 when the key is absent, unlike
        // the -1 default used for the intent.
        if (savedInstanceState != null) {
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            category = savedInstanceState.getInt(EXTRA_CATEGORY);
        } else {
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
        }
        // An empty or missing plugin aborts creation with IllegalArgumentException, so subclasses
        // can rely on getPlugin() being non-empty after super.onCreate.
        if (TextUtils.isEmpty(plugin)) {
            AppLog.logDebug(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putInt(EXTRA_CATEGORY, category);
    }
}
