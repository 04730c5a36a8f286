package com.mibetro.midrive.app.account;

import android.content.Intent;

import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.UserToken;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Test set-up shared by the account tests: the app's config loaded, accounts on the stand-in and
 * a logged-in app.
 */
public class Accounts {

    /** Waits until the app has loaded its config and set up its API client. */
    public static void ready(AppDriver driver) {
        driver.await(() -> ((MiDrive) driver.app()).findSnsManager(), 5000);
    }

    /** The password as the app sends it (signed, as PasswordLoginRequest does). */
    public static String sentPassword(String password) {
        return new MibetroKeyUtils().signWithSuffix(BaseApplication.CHANNEL_2001001, null, "dashcam" + password);
    }

    public static AccountApi.User user(CloudServer server, String mobile, String password) {
        return server.api(AccountApi.class).addUser(mobile, null, password == null ? null : sentPassword(password));
    }

    /** Logs the app in as the user, as a successful login leaves it. */
    public static void logIn(CloudServer server, AccountApi.User user) {
        UserToken token = new UserToken();
        token.token = server.issueToken(user.id);
        token.userID = user.id;
        LoginManager.getInstance().saveUserToken(token);
    }

    /**
     * From the launcher, past the splash and the guide, to the home screen, then the user's taps
     * (a view's id name or text), each once it shows as the phone's time goes on.
     */
    public static void open(AppDriver driver, String... taps) {
        driver.launch();
        startNow(driver);
        for (String tap : taps) {
            see(driver, tap);
            driver.tap(tap);
        }
    }

    /** The guide's "Start now", once the offer of the app's newer build that the start-up shows over it is declined. */
    public static void startNow(AppDriver driver) {
        see(driver, "user_now");
        notNow(driver);
        driver.tap("user_now");
    }

    /** The offer of the app's newer build, which the start-up shows over the first screen (or the sign-in over the next), declined. */
    public static void notNow(AppDriver driver) {
        if (driver.until(() -> driver.find(driver.app().getString(com.mibetro.midrive.app.R.string.app_soft_update_title)) != null, 2000)) {
            driver.tap(driver.app().getString(com.mibetro.midrive.app.R.string.cancel));
        }
    }

    /** The user waits, the phone's time going on, until the view with this id name or text shows. */
    public static void see(AppDriver driver, String idOrText) {
        org.junit.Assert.assertTrue(idOrText + " not on " + driver.current() + ": " + driver.texts(), driver.await(() -> {
            driver.advance(250);
            return driver.find(idOrText) != null;
        }, 20_000));
    }

    /** A device the user added earlier, as the cloud keeps it: its type, module type * 1000 + 1 and that module's channel. */
    public static void added(CloudServer server, long user, String mac, int type, String name) {
        com.alibaba.fastjson.JSONObject device = new com.alibaba.fastjson.JSONObject();
        device.put("deviceId", mac);
        device.put("userId", user);
        device.put("type", type);
        device.put("module", type * 1000 + 1);
        device.put("channel", (type * 1000 + 1) * 1000L + 1);
        device.put("nickName", name);
        device.put("bindTime", 1_700_000_000_000L + type);
        server.api(stub.cloud.OfflineDeviceApi.class).devices.put(mac, device);
    }

    public static Intent intent(AppDriver driver, Class<?> activity) {
        return new Intent(driver.app(), activity);
    }

    /** The text of the last toast (the app's toasts carry their own view), after delayed ones are shown. */
    public static String lastToast(AppDriver driver) {
        driver.advance(3000);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        collect(toast.getView(), text);
        return text.toString();
    }

    private static void collect(android.view.View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
