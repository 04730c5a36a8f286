package com.mibetro.midrive.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskScheduler;
import com.mibetro.midrive.base.ui.controls.ManagedObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plugin host and the channel id, both read from the manifest's meta-data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BaseApplicationTest {

    private static Bundle metaData(BaseApplication app) {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void pluginNamedInMetaDataIsCreatedAndRegisteredWhileBadNamesAreSkipped() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Bundle meta = metaData(app);
        meta.putString("mibetro_platform_test", TestPlugin.class.getName());
        meta.putString("mibetro_platform_missing", "com.example.NoSuchPlugin");
        meta.putString("mibetro_platform_not_a_plugin", String.class.getName());

        Map<String, IPlatformPlugin> plugins = app.getPlatformPlugins();

        assertTrue(plugins.get("test") instanceof TestPlugin);
        assertSame(app, ((TestPlugin) plugins.get("test")).context);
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

    /**
     * A plugin as the device modules write them: created through static getInstance(Context).
     */
    public static class TestPlugin extends IPlatformPlugin {
        final Context context;

        TestPlugin(Context context) {
            this.context = context;
        }

        public static TestPlugin getInstance(Context context) {
            return new TestPlugin(context);
        }

        @Override public String getPlugin() { return "test"; }
        @Override public int getPluginIcon() { return 0; }
        @Override public int getPluginSmallIcon() { return 0; }
        @Override public int getPluginSimpleIcon() { return 0; }
        @Override public String getPluginName() { return "Test"; }
        @Override public Fragment getDeviceDetailFragment(PlatformDevice device) { return null; }
        @Override public List<PlatformDevice> getDevices() { return null; }
        @Override public PlatformDevice getDevice(String did) { return null; }
        @Override public void deleteDevices() { }
        @Override public void deleteDevice(PlatformDevice device, BiConsumer<Boolean, String> callback) { }
        @Override public PlatformDevice updateDevice(String did) { return null; }
        @Override public PlatformDevice updateDevice(String did, PlatformDevice deviceProfile) { return null; }
        @Override public String getDeviceVersion(PlatformDevice deviceId) { return null; }
        @Override public boolean hasDeviceOta(PlatformDevice deviceId) { return false; }
        @Override public void checkDeviceOta(Consumer<Boolean> checkResult) { }
        @Override public void clearCache(Context context) { }
        @Override public boolean deviceBindVehicle(long deviceId, PlatformDevice vehicle, int bindType, BiConsumer<Boolean, String> callback) { return false; }
        @Override public void debindDeviceAccountCar(long deviceId, PlatformDevice vehicle, BiConsumer<Boolean, String> callback) { }
        @Override public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater inflater) { return null; }
        @Override public void addDevice(Context context) { }
        @Override public int getOrderIndex() { return 0; }
        @Override public List<DeviceType> supportList() { return null; }
        @Override public Integer getDeviceType(PlatformDevice device) { return null; }
        @Override public Integer getDeviceModule(PlatformDevice device) { return null; }
        @Override public ManagedObservable getDeviceSnapshotObservable(Context context, TaskScheduler taskScheduler, PlatformDevice device) { return null; }
        @Override public void startH5Helper(Context context) { }
        @Override public Long getDeviceChannel(PlatformDevice device) { return null; }
    }
}
