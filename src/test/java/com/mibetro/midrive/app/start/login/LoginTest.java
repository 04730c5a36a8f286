package com.mibetro.midrive.app.start.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.app.start.login.ui.QuickLoginActivity;
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Logging in by password and by SMS code, registering, and the refusals the login screen makes
 * itself or shows from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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

    private void openLogin() {
        driver.start(Accounts.intent(driver, LoginActivity.class));
    }

    @Test
    public void passwordLoginSavesTheTokenAndCloses() {
        AccountApi.User user = Accounts.user(server, "13800000001", "secret1");
        openLogin();
        driver.type("account", "13800000001");
        driver.type("password", "secret1");
        driver.tap("login_button");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(Long.valueOf(user.id), LoginManager.getInstance().getUserToken().userID);
        driver.advance(300);
        assertFalse(driver.current() instanceof LoginActivity);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() {
        Accounts.user(server, "13800000002", "secret1");
        openLogin();
        driver.type("account", "13800000002");
        driver.type("password", "secret2");
        driver.tap("login_button");

        assertTrue(driver.await(() -> server.calls.contains("/accountApi/V3/userLoginPwd"), 5000));
        assertEquals(driver.app().getString(R.string.login_account_pwd_err), Accounts.lastToast(driver));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(driver.current() instanceof LoginActivity);
    }

    @Test
    public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        openLogin();
        driver.type("account", "13800000003");
        assertFalse(driver.find("login_button").isEnabled());

        driver.type("password", "12345");
        assertTrue(driver.find("login_button").isEnabled());
        driver.tap("login_button");
        assertEquals(driver.app().getString(R.string.login_account_password_limit), Accounts.lastToast(driver));
        assertFalse(server.calls.contains("/accountApi/V3/userLoginPwd"));
    }

    @Test
    public void smsCodeLoginCreatesTheAccountOnFirstUse() {
        driver.start(Accounts.intent(driver, QuickLoginActivity.class));
        driver.type("account", "13800000004");
        driver.tap("verification_button");
        assertTrue(driver.await(() -> server.api(AccountApi.class).codes.containsKey("13800000004"), 5000));

        driver.type("verification_code", server.api(AccountApi.class).codes.get("13800000004"));
        driver.tap("login_button");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(1, server.api(AccountApi.class).users.size());
    }

    @Test
    public void registeringWithTheSentCodeCreatesAnAccountThatCanLogIn() {
        Intent intent = Accounts.intent(driver, RegisterOrResetActivity.class);
        intent.putExtra("login_action", 1);
        driver.start(intent);
        driver.type("account", "13800000005");
        driver.tap("verification_button");
        assertTrue(driver.await(() -> server.api(AccountApi.class).codes.containsKey("13800000005"), 5000));
        driver.type("verification_code", server.api(AccountApi.class).codes.get("13800000005"));
        driver.type("password", "secret5");
        driver.tap("submit");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        AccountApi.User user = server.api(AccountApi.class).users.values().iterator().next();
        assertNotNull(user);
        assertEquals(Accounts.sentPassword("secret5"), user.passWord);
    }
}
