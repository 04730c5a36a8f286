package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.TripApi;

/**
 * Trip search: the trips of one device within a time window, as the search result list asks for
 * them, and the device-type filter of the trip list.
 */
@RunWith(RobolectricTestRunner.class)
public class TripFilterTest {
    private static final long DAY = 24L * 3600 * 1000;
    private static final long T = 1_700_000_000_000L;
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private final List<WheelPathReDesignBean> shown = new ArrayList<>();
    private WheelPathPresenter presenter;

    private void trip(AccountApi.User user, String id, String deviceId, long startTs, int category) {
        JSONObject trip = new JSONObject();
        trip.put("id", id);
        trip.put("deviceId", deviceId);
        trip.put("startTimestamp", startTs);
        trip.put("endTimestamp", startTs + 1800_000L);
        trip.put("tripDistance", 12000.0);
        trip.put("deviceCategory", category);
        server.api(TripApi.class).tripsOf(user.id).add(trip);
    }

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        AccountApi.User user = Accounts.user(server, "13800000062", "secret1");
        Accounts.logIn(server, user);
        trip(user, "a-early", "dev-a", T - 3 * DAY, 1);
        trip(user, "a-in", "dev-a", T, 1);
        trip(user, "b-in", "dev-b", T + 1000, 2);
        presenter = new WheelPathPresenter();
        presenter.attachView(new WheelPathView() {
            @Override
            public void showPathList(WheelPathReDesignBean pathList, boolean isLoadMore) {
                shown.add(pathList);
            }

            @Override
            public void showError(Throwable t) {
            }

            @Override
            public void showUploadResult(String url) {
            }

            @Override
            public void hideUploadProgress() {
            }

            @Override
            public void showCircleProgress() {
            }

            @Override
            public void hideCircleProgress() {
            }

            @Override
            public void showSnack(String message) {
            }

            @Override
            public void onEventReceived(Object event) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> ids(WheelPathReDesignBean bean) {
        List<String> ids = new ArrayList<>();
        for (WheelPathReDesignBean.ListBean trip : bean.getList()) {
            ids.add(trip.getId());
        }
        return ids;
    }

    @Test
    public void aSearchListsOnlyTheDevicesTripsInsideTheWindow() {
        presenter.requestWheelPaths(Collections.singletonList("dev-a"), null, T - DAY, T + DAY, 1, null, false);

        assertTrue(driver.await(() -> !shown.isEmpty(), 5000));
        assertEquals(Collections.singletonList("a-in"), ids(shown.get(0)));
    }

    @Test
    public void theTypeFilterListsOnlyTripsOfThatKindOfDevice() {
        presenter.requestWheelPaths(null, null, null, null, 0, 2, false);

        assertTrue(driver.await(() -> !shown.isEmpty(), 5000));
        assertEquals(Collections.singletonList("b-in"), ids(shown.get(0)));
    }
}
