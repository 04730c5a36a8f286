package com.mibetro.midrive.app.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.request.AllUserInfoRequest;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * The server's session answers: 500001 (login expired, the account signed in on another phone)
 * logs the app out and opens the login screen; 500006 (account waiting for deletion) opens the closure screen, where the closure can
 * be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestUserInfo() {
        new AllUserInfoRequest(driver.app(), new ResponseListener<AllUserInfo>() {
            @Override
            public void onResponse(AllUserInfo info) {
            }

            @Override
            public void onError(int code, String message) {
            }
        }).requestAllUserInfo();
    }

    @Test
    public void signingInOnAnotherPhoneEndsThisOnesLoginAtItsNextCall() {
        AccountApi.User user = Accounts.user(server, "13800000022", "secret1");
        Accounts.logIn(server, user);
        Accounts.open(driver, "Mine");
        Accounts.see(driver, user.nickName);

        server.api(AccountApi.class).signInElsewhere("13800000022");
        // the profile asks the cloud for the account's details
        driver.tap(user.nickName);

        Accounts.see(driver, "login_button");
        assertTrue(driver.current() instanceof LoginActivity);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void accountWaitingForDeletionOpensTheClosureScreenWhereItCanBeCancelled() {
        AccountApi.User user = Accounts.user(server, "13800000021", "secret1");
        Accounts.logIn(server, user);
        user.deleteDate = System.currentTimeMillis() + 86400000L;

        requestUserInfo();

        assertTrue(driver.await(() -> driver.current() instanceof AccountClosedActivity, 5000));
        // a later call that meets the same answer opens no second closure screen
        Activity closure = driver.current();
        requestUserInfo();
        assertTrue(driver.await(() -> Collections.frequency(new ArrayList<>(server.calls), "/accountApi/getAllUserInfo") >= 2, 5000));
        assertFalse(driver.await(() -> driver.current() != closure, 1000));
        Accounts.notNow(driver);
        driver.tap("cancel");
        assertTrue(driver.await(() -> user.deleteDate == null, 5000));
        assertNull(user.deleteDate);
    }
}
