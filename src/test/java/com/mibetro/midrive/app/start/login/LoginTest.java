package com.mibetro.midrive.app.start.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.app.start.login.ui.AddPasswordActivity;
import com.mibetro.midrive.app.start.login.ui.BindAccountActivity;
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
 * Logging in by password and by SMS code, registering, resetting the password, third-party sign-in
 * with an e-mail address bound to it, and the refusals the login screen makes itself or shows from the server.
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

    /** The login, as a user reaches it: from the launcher, Mine's "Tap to sign in". */
    private void openLogin() {
        Accounts.open(driver, "Mine", driver.app().getString(R.string.click_to_login));
        Accounts.see(driver, "login_button");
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
        // logging in accepts the agreement version of the app's config
        assertTrue(driver.await(() -> user.agreementVersion == 1, 5000));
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
        // the cloud's answer comes on the app's own thread
        assertTrue(driver.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null, 5000));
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
        openLogin();
        driver.tap(driver.app().getString(R.string.login_quick_phone));
        assertTrue(driver.current() instanceof QuickLoginActivity);
        driver.type("account", "13800000004");
        driver.tap("verification_button");
        assertTrue(driver.await(() -> server.api(AccountApi.class).codes.containsKey("13800000004"), 5000));

        driver.type("verification_code", server.api(AccountApi.class).codes.get("13800000004"));
        driver.tap("login_button");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(1, server.api(AccountApi.class).users.size());
    }

    /** Registers the account from the login's "Create an account" with the code sent to it; the new account. */
    private AccountApi.User register(String account) {
        openLogin();
        driver.tap(driver.app().getString(R.string.regist_account));
        driver.type("account", account);
        enterCode(account);
        driver.type("password", "secret5");
        driver.tap("submit");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        AccountApi.User user = server.api(AccountApi.class).users.values().iterator().next();
        assertEquals(Accounts.sentPassword("secret5"), user.passWord);
        // back on Mine, signed in
        Accounts.see(driver, user.nickName);
        return user;
    }

    @Test
    public void registeringByPhoneWithTheSentCodeCreatesTheAccount() {
        assertEquals("13800000005", register("13800000005").mobile);
    }

    @Test
    public void registeringByEmailWithTheSentCodeCreatesTheAccount() {
        assertEquals("driver5@example.com", register("driver5@example.com").email);
    }

    /** Asks for a code on the current screen and types the one the stand-in "sent". */
    private void enterCode(String account) {
        server.api(AccountApi.class).codes.remove(account);
        driver.tap("verification_button");
        assertTrue(driver.await(() -> server.api(AccountApi.class).codes.containsKey(account), 5000));
        driver.type("verification_code", server.api(AccountApi.class).codes.get(account));
    }

    @Test
    public void resetPasswordFromTheLoginScreenThenLogInWithTheNewOne() {
        AccountApi.User user = Accounts.user(server, "13800000006", "oldpass");
        openLogin();
        driver.tap("forget_password");
        assertTrue(driver.current() instanceof RegisterOrResetActivity);
        driver.type("account", "13800000006");
        enterCode("13800000006");
        driver.type("password", "newpass");
        driver.tap("submit");

        assertTrue(driver.await(() -> driver.current() instanceof LoginActivity, 5000));
        assertEquals(Accounts.sentPassword("newpass"), user.passWord);
        driver.type("account", "13800000006");
        driver.type("password", "newpass");
        driver.tap("login_button");
        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
    }

    @Test
    public void quickLoginFromTheLoginScreenClosesBoth() {
        AccountApi.User user = Accounts.user(server, "13800000007", "secret7");
        openLogin();
        Activity login = driver.current();
        driver.tap(driver.app().getString(R.string.login_quick_phone));
        Activity quick = driver.current();
        assertTrue(quick instanceof QuickLoginActivity);
        driver.type("account", "13800000007");
        enterCode("13800000007");
        driver.tap("login_button");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(Long.valueOf(user.id), LoginManager.getInstance().getUserToken().userID);
        assertEquals(1, server.api(AccountApi.class).users.size());
        // the quick login's result went back to the login screen
        assertTrue(login.isFinishing());
    }

    @Test
    public void xiaomiSignInBindsANewEmailAndAddsAPassword() {
        openLogin();
        driver.tap(driver.app().getString(R.string.login_quick_xiaomi));
        // this build's channel binds e-mail addresses only
        assertTrue(driver.await(() -> driver.current() instanceof BindAccountActivity, 5000));
        driver.type("account", "driver8@example.com");
        enterCode("driver8@example.com");
        driver.tap("login_button");
        assertTrue(driver.await(() -> driver.current() instanceof AddPasswordActivity, 5000));
        driver.type("password", "secret8");
        driver.type("passwordBottom", "secret8");
        driver.tap("submit");

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        AccountApi.User user = server.api(AccountApi.class).users.values().iterator().next();
        assertEquals(Long.valueOf(user.id), LoginManager.getInstance().getUserToken().userID);
        assertEquals("driver8@example.com", user.email);
        assertEquals(Accounts.sentPassword("secret8"), user.passWord);
        assertTrue(user.oauth.containsKey("xiaomi"));
    }

    @Test
    public void weChatSignInWithAnExistingEmailLinksThatAccount() {
        AccountApi.User user = server.api(AccountApi.class).addUser(null, "driver9@example.com", null);
        openLogin();
        // the WeChat app's answer (WXEntryActivity posts its code)
        LiveDataBus.getInstance().with("wechat_login_success", String.class).postValue("wx-code-9");
        assertTrue(driver.await(() -> driver.current() instanceof BindAccountActivity, 5000));
        driver.type("account", "driver9@example.com");
        enterCode("driver9@example.com");
        driver.tap("login_button");
        // the address has an account already: the app asks before linking
        assertTrue(driver.await(() -> driver.texts().contains(driver.app().getString(R.string.confirm)), 5000));
        driver.tap(driver.app().getString(R.string.confirm));

        assertTrue(driver.await(() -> LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(Long.valueOf(user.id), LoginManager.getInstance().getUserToken().userID);
        assertEquals("wx-code-9", user.oauth.get("wechat").getString("channelUserId"));
        assertEquals(1, server.api(AccountApi.class).users.size());
    }
}
