package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.mibetro.dashcam.ui.Cameras;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.TripApi;
import stub.host.Phone;

/**
 * Trips synced from the 4G camera over its Wi-Fi wait on the phone: My trips' card lists them and
 * uploads them to the cloud, whose list then shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class TripUploadTest {

    private final AppDriver driver = new AppDriver();

    /** The user's taps, each once what it names shows as the phone's time goes on. */
    private void taps(String... taps) {
        for (String tap : taps) {
            Accounts.see(driver, tap);
            driver.tap(tap);
        }
    }

    @Test
    public void tripsSyncedFromTheCameraAreUploadedAndListed() throws Exception {
        Phone phone = Phone.start();
        try {
            syncAndUpload(phone, Cameras.signIn(driver, phone));
        } finally {
            phone.stop();
        }
    }

    private void syncAndUpload(Phone phone, AccountApi.User user) {
        // the camera paired over Bluetooth (the cloud then holds its own two trips), then joined on
        // its Wi-Fi in the phone's settings
        driver.start(new Intent(driver.app(), MainActivity.class));
        Accounts.notNow(driver);
        taps("iv_nav_add_device", "BHSENS0056EF", "enter", "checkbox_container", "next");
        driver.inSettings(() -> Phone.join("70mai_M500_56EF"));
        driver.back();
        // connected, past its guide, the live view's tip and the camera's H.265 question, its
        // settings sync the camera's two tracks, and the user leaves the camera
        Context app = driver.app();
        taps("Skip", "OK", app.getString(R.string.cancel), "title_bar_more",
                app.getString(com.mibetro.dashcam.R.string.dc_setting_sync_wheelpath_title),
                app.getString(com.mibetro.dashcam.R.string.dc_setting_sync_wheelpath_immediately_name));
        Accounts.see(driver, app.getString(com.mibetro.dashcam.R.string.wheel_path_synchronize_success_message));
        driver.tap(app.getString(com.mibetro.dashcam.R.string.dc_p2pMonitor_streamlicensed_i_know));
        driver.back();
        driver.back();
        driver.back();
        driver.tap(app.getString(R.string.confirm));

        // My trips: the card of the trips on the phone opens them, and they go up
        taps("tab_mine", app.getString(R.string.usercenter_wheel_path), app.getString(R.string.need_to_upload_record_count, 2),
                app.getString(R.string.upload_all));
        Accounts.see(driver, app.getString(R.string.trip_list_empty));
        assertEquals(4, phone.cloud.api(TripApi.class).tripsOf(user.id).size());
        driver.back();
        // the cloud's list, refreshed, shows them (100 s each), and no card of trips waiting
        Accounts.see(driver, "00:01:40");
        assertEquals(null, driver.find("cardView"));
    }
}
