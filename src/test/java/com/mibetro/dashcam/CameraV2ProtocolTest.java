package com.mibetro.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.model.hisi.HisiBindResult;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileCount;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiSDState;
import com.mibetro.dashcam.request2.BindDevice;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.request2.FileCountRequest;
import com.mibetro.dashcam.request2.GetMenu;
import com.mibetro.dashcam.request2.GetSdState;
import com.mibetro.dashcam.request2.ResultCheckRequest;
import com.mibetro.dashcam.request2.SetVolumeRequest;
import com.mibetro.dashcam.request2.DeleteFileRequest;
import com.mibetro.dashcam.ui.activity.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.CameraServer;

/** The v2 JSON protocol (request2/) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraV2ProtocolTest {

    private CameraServer camera;
    private Context context;

    @Before
    public void setUp() {
        camera = CameraServer.start();
        context = RuntimeEnvironment.getApplication();
        MainActivity.connectKey = null;
        MainActivity.wifiPublicKey = null;
        ApiRequests.cachedKey = null;
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    @Test
    public void settingIsKeptAndReadBackInTheMenu() {
        Replies<Boolean> set = new Replies<>();
        new SetVolumeRequest(context, set).send("5");
        assertEquals(Boolean.TRUE, set.await().value);

        Replies<HisiMenu> menu = new Replies<>();
        new GetMenu(context, menu).fetch();
        assertEquals("5", menu.await().value.getVolume());
    }

    @Test
    public void boundCameraAnswersItsKeyAndRefusesAnotherAsMinus3() {
        Replies<HisiBindResult> bind = new Replies<>();
        new BindDevice(context, bind).sendBind("42");
        MainActivity.connectKey = bind.await().value.getToken();
        assertEquals(camera.connectKey, MainActivity.connectKey);

        Replies<HisiSDState> sd = new Replies<>();
        new GetSdState(context, sd).fetch();
        assertEquals("0", sd.await().value.getSdstate());

        ApiRequests.cachedKey = "another";
        Replies<HisiMenu> menu = new Replies<>();
        new GetMenu(context, menu).fetch();
        assertEquals(Integer.valueOf(-3), menu.await().errorCode);
    }

    @Test
    public void otherResultCodesPassThroughAsErrors() {
        Replies<Boolean> delete = new Replies<>();
        new DeleteFileRequest(context, delete).sendPair("/mnt/sd/.s_Normal/", "NONE.MP4");
        assertEquals(Integer.valueOf(-1), delete.await().errorCode);

        Replies<Boolean> deleted = new Replies<>();
        new DeleteFileRequest(context, deleted).sendPair("/mnt/sd/.s_Normal/", "NO20240105-101000-000001.MP4");
        assertEquals(Boolean.TRUE, deleted.await().value);
        assertFalse(new File(camera.root, "mnt/sd/.s_Normal/NO20240105-101000-000001.MP4").exists());
    }

    @Test
    public void pairingRefusedOnTheCameraIsFalse() {
        camera.ownerApproves = false;
        Replies<Boolean> result = new Replies<>();
        new ResultCheckRequest(context, result).load("42");
        assertEquals(Boolean.FALSE, result.await().value);
    }

    @Test
    public void jsonFileListIsPagedAndCounted() {
        Replies<HisiFileBrowserResult> page = new Replies<>();
        new FileBrowserRequest(context, page).loadPageRange("10", 1, 2);
        HisiFileBrowserResult result = page.await().value;
        assertEquals(2, result.getAmount());
        HisiFileNode newest = result.getFileNodeList().get(0);
        assertEquals("EV20240105-101200-000004.MP4", newest.getName());
        assertEquals("20240105-101200", ApiRequests.getTimeString(newest));
        assertEquals("http://" + ApiRequests.getHost() + "/mnt/sd/Event/EV20240105-101200-000004.MP4", ApiRequests.getFileUrl(newest));
        assertEquals(60000, newest.getDuration());

        Replies<List<HisiFileCount>> counts = new Replies<>();
        new FileCountRequest(context, counts).send("3");
        List<HisiFileCount> photos = counts.await().value;
        assertNotNull(photos);
        assertEquals("1", photos.get(0).getCount());
    }
}
