package com.mibetro.smartmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.smartmirror.model.notifymsg.NotifyParkingMonitorMsgBody;
import com.mibetro.smartmirror.ui.View.SmartMirrorSnapshotview;
import com.mibetro.smartmirror.ui.activity.gallery.SmartMirrorGalleryActivity;
import com.mibetro.smartmirror.ui.activity.park.ParkMonitorDetailActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The plugin's registration and what it keeps from the phone's store: the device store's
 * replacement rule, the search history's cap, and a parking-monitor push turned into its message.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorLocalDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theManifestRegistersTheSevenMirrorPlugins() {
        Map<String, IPlatformPlugin> plugins = BaseApplication.from(app).getPlatformPlugins();
        for (String id : new String[]{"70maiSmartMirror", "70mai2SmartMirror", "70mai3SmartMirror", "70mai4SmartMirror",
                "70mai5SmartMirror", "70mai6SmartMirror", "MJSmartMirror"}) {
            assertTrue(id, plugins.get(id) instanceof SmartMirror);
        }
        assertTrue(plugins.get("70mai2SmartMirror").supportList().contains(type(14, 14001)));
    }

    @Test
    public void aNewBindingReplacesSameModelDevicesBoundSinceTheAccountsLast() {
        DeviceRepository repository = DeviceRepository.getInstance(app);
        repository.clearCache();
        repository.saveDeviceDetail(detail("SM2A00000010", 14, 14001, 1000L));
        repository.saveDeviceDetail(detail("SM2A00000011", 14, 14001, 3000L));
        repository.saveDeviceDetail(detail("SM3A00000012", 15, 15001, 3000L));
        PlatformDevice platform = new PlatformDevice();
        platform.setBindTime(2000L);

        repository.syncDeviceDetail(detail("SM2A00000013", 14, 14001, 5000L), platform);

        assertNotNull(repository.getDeviceDetail("SM2A00000010"));
        assertNull(repository.getDeviceDetail("SM2A00000011"));
        assertNotNull(repository.getDeviceDetail("SM3A00000012"));
        assertNotNull(repository.getDeviceDetail("SM2A00000013"));
    }

    @Test
    public void searchHistoryKeepsTheTwentyNewest() {
        DbService db = DbService.getInstance(app);
        db.clearSearchPois();
        for (int i = 0; i < 21; i++) {
            DBSearchPoi poi = new DBSearchPoi();
            poi.setName("Place " + i);
            poi.setLongitude(116.0 + i / 100.0);
            poi.setLatitude(39.9);
            poi.setTime(1000L + i);
            db.insertSearchPoi(poi);
        }
        assertEquals(20, db.loadSearchPoisByTimeDesc().size());
        assertEquals("Place 20", db.loadSearchPoisByTimeDesc().get(0).getName());
        assertNull(db.findSearchPoiByLongitude(String.valueOf(116.0)));
    }

    @Test
    public void aParkingPushOpensItsEvent() {
        NotifyMsg msg = new NotifyMsg();
        msg.setType(4);
        msg.setDeviceType(14);
        msg.setDeviceModule(14001);
        msg.setBody("{\"videoId\":\"V77\",\"triggerType\":0,\"accountCarName\":\"Sedan\",\"accountCarLicense\":\"B12345\"}");

        NotifyMsgHandler handler = Mai2Plugin.getInstance(app).convertNotifyMessage(app, msg);
        assertTrue(handler instanceof NotifyParkingMonitorMsgBody);
        assertEquals(app.getString(R.string.sm_notify_parking_monitor_msg_content1, "(Sedan, B12345)"), handler.getMessage(app));
        handler.handleOnClick(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ParkMonitorDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("V77", opened.getStringExtra("video_id"));

        msg.setDeviceType(7);
        msg.setDeviceModule(7001);
        assertNull(Mai2Plugin.getInstance(app).convertNotifyMessage(app, msg));
    }

    @Test
    public void aCarBindOfAMirrorWithoutItsStoredRecordReportsFailure() {
        DeviceRepository.getInstance(app).clearCache();
        PlatformDevice device = new PlatformDevice();
        device.setDeviceId("SM2A00000099");
        Boolean[] results = new Boolean[2];

        Mai2Plugin.getInstance(app).deviceBindVehicle(1L, device, 1, (ok, msg) -> results[0] = ok);
        Mai2Plugin.getInstance(app).debindDeviceAccountCar(1L, device, (ok, msg) -> results[1] = ok);

        assertEquals(Boolean.FALSE, results[0]);
        assertEquals(Boolean.FALSE, results[1]);
    }

    private static DeviceType type(int type, int module) {
        DeviceType t = new DeviceType();
        t.setType(type);
        t.setModule(module);
        return t;
    }

    private static DBDeviceDetail detail(String id, int type, int module, long bindTime) {
        DBDeviceDetail d = new DBDeviceDetail();
        d.setDeviceID(id);
        d.setType(type);
        d.setModule(module);
        d.setBindTime(bindTime);
        return d;
    }
}
