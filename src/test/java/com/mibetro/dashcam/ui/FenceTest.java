package com.mibetro.dashcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import com.mibetro.midrive.app.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.DashcamApi;
import stub.host.Phone;

/** The geofence of a 4G camera from its card: a place tapped on the map, then one searched, the radius kept within 1–300 m, saved on the cloud. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {

    private final AppDriver driver = new AppDriver();
    private Phone phone;

    @Before
    public void setUp() {
        phone = Phone.start();
    }

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** A new fence, its place tapped on the map. */
    private void newFenceOnTheMap() throws Exception {
        Cameras.home(driver, phone, Cameras.V2, false);
        driver.tap("Geofence");
        Cameras.until(driver, "the empty fence", () -> driver.find("Create a geofence") != null);
        driver.tap("Create a geofence");
        Cameras.until(driver, "the map", () -> driver.find("Radius: 1 m") != null);
        driver.tap("map");
    }

    @Test
    public void aFenceTappedOnTheMapIsSavedWithItsRadius() throws Exception {
        newFenceOnTheMap();
        driver.tap("down");
        assertNotNull(driver.find("Radius: 1 m"));
        driver.tap("up");
        driver.tap("up");
        // then a place searched instead
        driver.tap("edit_poi_container");
        driver.type("edit_search", "park");
        Cameras.until(driver, "the places found", () -> driver.find("Beihai Park") != null);
        driver.tap("Jingshan Park");
        driver.tap("Save");
        DashcamApi api = phone.cloud.api(DashcamApi.class);
        Cameras.until(driver, "the fence on the cloud", () -> api.fences.containsKey(Cameras.V2));
        assertEquals(3, api.fences.get(Cameras.V2).getIntValue("radius"));
        assertEquals("Jingshan Park", api.fences.get(Cameras.V2).getString("poi"));
        Cameras.until(driver, "the fence shown", () -> driver.find("Within 3 m") != null);
        // the phone turned, the saved fence stays shown
        driver.rotate();
        Cameras.until(driver, "the fence shown turned", () -> driver.find("Within 3 m") != null);
    }

    /** Where the map shows the fence's place. */
    private LatLng fenceShown() {
        for (Marker marker : ((MapView) driver.find("map")).getMap().markers) {
            if ("FenceLocation".equals(marker.getTitle())) {
                return marker.getPosition();
            }
        }
        return null;
    }

    @Test
    public void aPlaceTappedOnTheMapStaysPutWhileTheRadiusIsDragged() throws Exception {
        newFenceOnTheMap();
        Cameras.until(driver, "the place on the map", () -> fenceShown() != null);
        LatLng tapped = fenceShown();
        driver.tap("seek");
        assertNull(driver.find("Radius: 1 m"));
        assertEquals(tapped.latitude, fenceShown().latitude, 1e-9);
        assertEquals(tapped.longitude, fenceShown().longitude, 1e-9);
    }
}
