package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.base.service.PlatformDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The merge of the cloud devices and the offline (locally bound) devices into one list in order
 * of bind time, page by page, as the devices tab and "My devices" show it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListManagerTest {
    private static final long T = 1_700_000_000_000L;

    private static JSONObject device(long bindTime) {
        JSONObject device = new JSONObject();
        // a type no plugin supports: the device is listed as unknown, with its bind time
        device.put("type", 999);
        device.put("module", 999);
        device.put("bindTime", bindTime);
        return device;
    }

    private static List<Long> bindTimes(DeviceListManager manager) {
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < manager.getDeviceCount(); i++) {
            PlatformDevice device = manager.getDevice(i);
            times.add(device.getBindTime());
        }
        return times;
    }

    @Test
    public void cloudAndOfflineDevicesInterleaveByBindTimeAndWaitForTheNextPage() {
        DeviceListPipeLine cloud = new DeviceListPipeLine(2);
        DeviceListPipeLine offline = new DeviceListPipeLine(2);
        cloud.setData(Arrays.asList(device(T + 100), device(T + 300)));
        offline.setData(Arrays.asList(device(T + 200)));
        DeviceListManager manager = new DeviceListManager(RuntimeEnvironment.getApplication(), false, cloud, offline);

        assertEquals(3, manager.fillDevices(30));
        assertEquals(Arrays.asList(T + 100, T + 200, T + 300), bindTimes(manager));
        // the cloud page was full: more cloud devices may still come
        assertTrue(manager.hasPendingDevices());
        assertTrue(cloud.needLoadNextPage());

        cloud.appendData(Arrays.asList(device(T + 400)));
        assertEquals(1, manager.fillDevices(30));
        assertEquals(Arrays.asList(T + 100, T + 200, T + 300, T + 400), bindTimes(manager));
        assertFalse(manager.hasPendingDevices());
    }

    @Test
    public void aFillStopsAtItsCountAndTheNextOneGoesOn() {
        DeviceListPipeLine cloud = new DeviceListPipeLine(30);
        DeviceListPipeLine offline = new DeviceListPipeLine(30);
        cloud.setData(Arrays.asList(device(T + 10), device(T + 40)));
        offline.setData(Arrays.asList(device(T + 20), device(T + 30)));
        DeviceListManager manager = new DeviceListManager(RuntimeEnvironment.getApplication(), false, cloud, offline);

        assertEquals(3, manager.fillDevices(3));
        assertTrue(manager.hasPendingDevices());
        assertEquals(1, manager.fillDevices(3));
        assertEquals(Arrays.asList(T + 10, T + 20, T + 30, T + 40), bindTimes(manager));
        assertFalse(manager.hasPendingDevices());
    }

    @Test
    public void aDeviceOfNoPluginIsListedAsUnknownAndCannotBeDeleted() throws Exception {
        DeviceListPipeLine cloud = new DeviceListPipeLine(30);
        DeviceListPipeLine offline = new DeviceListPipeLine(30);
        cloud.setData(Arrays.asList(device(T)));
        offline.setData(new ArrayList<JSONObject>());
        DeviceListManager manager = new DeviceListManager(RuntimeEnvironment.getApplication(), false, cloud, offline);
        manager.fillDevices(30);

        assertEquals("unkown", manager.getDevice(0).getPlugin());
        assertFalse(manager.supportsDelete(0));
        final boolean[] answer = new boolean[]{true};
        manager.deleteDevice2(0, (success, message) -> answer[0] = success);
        assertFalse(answer[0]);
        assertEquals(1, manager.getDeviceCount());
    }
}
