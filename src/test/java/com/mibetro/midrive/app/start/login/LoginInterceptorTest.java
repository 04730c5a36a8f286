package com.mibetro.midrive.app.start.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.LoginInterceptor;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Routes marked extras 1 or 2 need a login: logged out, the login screen opens; an extras-2 route
 * is held and goes on once the login succeeds, an extras-1 route is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInterceptorTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    /** What the router was told. */
    static class Callback implements InterceptorCallback {
        Postcard continued;
        Throwable interrupted;

        @Override
        public void onContinue(Postcard postcard) {
            continued = postcard;
        }

        @Override
        public void onInterrupt(Throwable exception) {
            interrupted = exception;
        }
    }

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Postcard route(int extra) {
        Postcard postcard = new Postcard("/app_second/edit/user", "app_second");
        postcard.setExtra(extra);
        return postcard;
    }

    @Test
    public void heldRouteGoesOnAfterTheLoginSucceeds() {
        AccountApi.User user = Accounts.user(server, "13800000011", "secret1");
        LoginInterceptor interceptor = new LoginInterceptor();
        interceptor.init(driver.app());
        Callback callback = new Callback();
        Postcard postcard = route(2);

        interceptor.process(postcard, callback);
        driver.settle();
        assertNull(callback.continued);
        assertTrue(driver.current() instanceof LoginActivity);

        driver.type("account", "13800000011");
        driver.type("password", "secret1");
        driver.tap("login_button");
        assertTrue(driver.await(() -> callback.continued != null, 5000));
        assertSame(postcard, callback.continued);
        assertEquals(Long.valueOf(user.id), LoginManager.getInstance().getUserToken().userID);
    }

    @Test
    public void routeThatIsNotHeldIsDroppedAndLoggedInRoutesPass() {
        LoginInterceptor interceptor = new LoginInterceptor();
        interceptor.init(driver.app());
        Callback dropped = new Callback();
        interceptor.process(route(1), dropped);
        assertTrue(dropped.interrupted != null && dropped.continued == null);

        Accounts.logIn(server, Accounts.user(server, "13800000012", "secret1"));
        Callback passed = new Callback();
        interceptor.process(route(1), passed);
        assertTrue(passed.continued != null && passed.interrupted == null);
    }
}
