package com.mibetro.midrive.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plugin host and the channel id, both read from the manifest's meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static Bundle metaData(BaseApplication app) {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void pluginsNamedInMetaDataAreCreatedAndRegisteredWhileBadNamesAreSkipped() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Bundle meta = metaData(app);
        List<String> named = new ArrayList<>();
        for (String key : meta.keySet()) {
            if (key.startsWith("mibetro_platform_")) {
                named.add(meta.getString(key));
            }
        }
        meta.putString("mibetro_platform_missing", "com.example.NoSuchPlugin");
        meta.putString("mibetro_platform_not_a_plugin", String.class.getName());
        // the app loaded its plugins as it started; an empty map is loaded again
        app.getPlatformPlugins().clear();

        Map<String, IPlatformPlugin> plugins = app.getPlatformPlugins();

        for (String name : named) {
            assertTrue(name, plugins.values().stream().anyMatch(plugin -> plugin.getClass().getName().equals(name)));
        }
        for (Map.Entry<String, IPlatformPlugin> entry : plugins.entrySet()) {
            assertEquals(entry.getKey(), entry.getValue().getPlugin());
        }
    }

    @Test
    public void channelIdIsSplitIntoTypeGroupAndSub() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        metaData(app).putString("MIDRIVE_CHANNEL", "C2001003");

        assertEquals(2001003L, app.getChannelId());
        assertEquals(2, app.getChannelType());
        assertEquals(2001, app.getChannelGroup());
        assertEquals(3, app.getChannelSub());
        assertTrue(app.isChannelType2());
        assertFalse(app.isChannelType4());

        metaData(app).putString("MIDRIVE_CHANNEL", "Cnot-a-number");
        assertEquals(4001002L, app.getChannelId());
        assertTrue(app.isChannelType4());
    }
}
