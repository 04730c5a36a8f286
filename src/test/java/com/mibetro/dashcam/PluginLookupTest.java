package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.PluginList;
import com.mibetro.midrive.base.service.IPlatformPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app loads the dash cam plug-ins its manifest names, and each dash cam that its add-device
 * list offers (type/model) is taken by exactly one of them, the same one the plug-in's own lookup
 * finds.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLookupTest {

    @Test
    public void eachOfferedModelIsTakenByOneLoadedPlugin() {
        Application app = RuntimeEnvironment.getApplication();
        MiDrive midrive = (MiDrive) app;
        int dashcams = 0;
        for (PluginList.Plugin offered : AppUtils.loadPluginList(app).getPluginList()) {
            List<IPlatformPlugin> takers = new ArrayList<>();
            for (IPlatformPlugin plugin : midrive.getPlatformPlugins().values()) {
                if (plugin.supportList().contains(offered.getDeviceType())) {
                    takers.add(plugin);
                }
            }
            assertEquals(offered.getDescription(), 1, takers.size());
            IPlatformPlugin plugin = takers.get(0);
            assertTrue(midrive.canRegisterPlugin(plugin));
            if (plugin instanceof DashCam) {
                dashcams++;
                assertEquals(offered.getDescription(), plugin.getClass().getSimpleName());
                assertSame(plugin, DashCamUtils.getPluginForType(app, offered.getDeviceType()));
            }
        }
        // 21 plug-ins, one of which (Mai1300HisDashCam) takes two models
        assertEquals(22, dashcams);
    }
}
