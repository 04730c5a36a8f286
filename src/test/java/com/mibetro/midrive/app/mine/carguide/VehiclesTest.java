package com.mibetro.midrive.app.mine.carguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CarApi;
import stub.cloud.CloudServer;

/**
 * Vehicles: the model picker (brand, series, displacement, year) and the list of the account's
 * cars with its swipe-to-delete.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000061", "secret1");
        Accounts.logIn(server, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void tapWhenShown(String text) {
        assertTrue(text + " not in " + driver.texts(), driver.await(() -> driver.find(text) != null, 5000));
        driver.tap(text);
    }

    @Test
    public void thePickerWalksBrandSeriesDisplacementAndYear() {
        Activity picker = driver.start(Accounts.intent(driver, CarSelectActivity.class));
        Accounts.notNow(driver);

        tapWhenShown("Audi");
        tapWhenShown("A4L");
        tapWhenShown("2.0T");
        tapWhenShown("2020");

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("A-Audi", ((VehicleBrand) result.getParcelableExtra("vehicleBrand")).getBrand());
        assertEquals("A4L", ((VehicleSeries) result.getParcelableExtra("veHicleSeries")).getCarName());
        assertEquals("2.0T", result.getStringExtra("displacement"));
        assertEquals("2020", result.getStringExtra("year"));
    }

    @Test
    public void carsAreListedAndASwipedOneIsDeletedOnTheServer() {
        for (String name : new String[]{"Family car", "Work van"}) {
            JSONObject car = new JSONObject();
            car.put("id", server.newId());
            car.put("carName", name);
            server.api(CarApi.class).carsOf(user.id).add(car);
        }
        // Mine, the profile (the user's name), its car row
        Accounts.open(driver, "Mine", user.nickName, driver.app().getString(com.mibetro.midrive.app.R.string.car));
        Accounts.see(driver, "Work van");
        assertTrue(driver.texts().contains("Family car"));

        // the user swipes the first row open, which shows its action
        driver.swipe("swipe");
        driver.tap("action");

        assertTrue(driver.await(() -> server.api(CarApi.class).carsOf(user.id).size() == 1, 5000));
        String left = server.api(CarApi.class).carsOf(user.id).get(0).getString("carName");
        String gone = left.equals("Work van") ? "Family car" : "Work van";
        // the list shows the car left once the deleted one's row has gone
        assertTrue(driver.await(() -> driver.texts().contains(left) && !driver.texts().contains(gone), 5000));
    }
}
