package com.mibetro.midrive.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;
import stub.cloud.FeedApi;

/**
 * The in-app browser: a page that asks for the app's login (ExchangeWebToken=) gets a web access
 * token from the cloud in a cookie before it loads; an advertisement link is resolved by the cloud
 * to the page it leads to; a community banner opens its page over the screen, whose JS bridges
 * answer the user's token, set the title and take a payment, which stays unpaid; a page of another
 * host gets neither the token nor the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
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

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String lastLoaded() {
        WebView web = webView(driver.current().getWindow().getDecorView());
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    private void open(String url) {
        Intent intent = Accounts.intent(driver, WebViewActivity.class);
        intent.putExtra(WebViewActivity.SHARE_URL, url);
        driver.start(intent);
    }

    @Test
    public void aPageThatNeedsTheLoginGetsAWebToken() throws Exception {
        AccountApi.User me = Accounts.user(server, "13800000501", "secret1");
        Accounts.logIn(server, me);
        String url = server.url("/h5/h5feedpage?ExchangeWebToken=" + URLEncoder.encode("{\"domain\":\"127.0.0.1\",\"path\":\"/\"}", "UTF-8"));

        open(url);

        FeedApi feeds = server.api(FeedApi.class);
        assertTrue(driver.await(() -> feeds.webTokens.size() == 1, 5000));
        String access = feeds.webTokens.keySet().iterator().next();
        assertTrue(driver.await(() -> lastLoaded() != null && lastLoaded().contains("/h5/h5feedpage"), 5000));
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie != null && cookie.contains("access_token=") && cookie.contains(access));
    }

    @Test
    public void anAdvertisementLinkLeadsToItsPage() {
        open(server.url("/advertisementApi/goAdvertisementPage/{\"advertisementId\":\"ad-1\",\"category\":2}"));

        assertTrue(driver.await(() -> server.calls.contains("/advertisementApi/goAdvertisementPageByclient"), 5000));
        // the answered page is loaded 100 ms after the answer, on the main looper's clock
        assertTrue(driver.await(() -> {
            driver.advance(100);
            return lastLoaded() != null && lastLoaded().contains("/h5/h5feedpage");
        }, 5000));
    }

    @Test
    public void aPageOfAnotherHostGetsNoTokenAndNoRequests() throws Exception {
        Accounts.logIn(server, Accounts.user(server, "13800000503", "secret1"));
        open("https://pages.example/promo");
        assertTrue(driver.await(() -> {
            driver.advance(100);
            return lastLoaded() != null && lastLoaded().startsWith("https://pages.example/promo");
        }, 5000));

        assertNull(driver.js("MiDriveAppJs.getUserToken()"));
        assertEquals(0, driver.js("MiDriveAppJs.performHttpRequest('{\"url\":\"" + server.url("/h5/h5protocol") + "\"}')"));
    }

    @Test
    public void aBannersPageFillsTheScreenAndItsBridgesAnswer() throws Exception {
        AccountApi.User me = Accounts.user(server, "13800000502", "secret1");
        Accounts.logIn(server, me);
        driver.start(Accounts.intent(driver, MainActivity.class));
        Accounts.notNow(driver);
        driver.tap("tab_community");
        // the tab's pull to refresh, an animation on the main looper's clock, loads the banners
        assertTrue(driver.await(() -> { driver.advance(200); return server.calls.contains("/communityApi/getBannerList"); }, 10000));
        // a tap once the banners are in
        assertTrue(driver.await(() -> {
            driver.tap("banner");
            return driver.current() instanceof WebViewActivity;
        }, 10000));
        WebView web = webView(driver.current().getWindow().getDecorView());
        // the page alone takes the screen below its title bar: no error page, no video container beside it
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, driver.current().findViewById(R.id.error_page).getVisibility());
        assertEquals(View.GONE, driver.current().findViewById(R.id.videoContainer).getVisibility());

        // the page the banner leads to, loaded 100 ms after the cloud's answer, asks for the token
        assertTrue(driver.await(() -> {
            driver.advance(100);
            return lastLoaded() != null && lastLoaded().contains("/h5/h5feedpage");
        }, 5000));
        // what the page's MiDriveAppJs.getUserToken() answers is a token the cloud knows as this user
        assertEquals(Long.valueOf(me.id), server.tokens.get(driver.js("MiDriveAppJs.getUserToken()")));
        driver.js("MiDriveAppJs.setTitleJS('Hello from the page')");
        assertTrue(driver.texts().contains("Hello from the page"));
        // an Alipay payment: the cloud makes the order, which stays unpaid, so the page is told of no payment
        driver.js("MiDriveAppJs.paymentToMidrive('{\"paymentType\":1,\"orderId\":\"order-1\"}')");
        assertTrue(driver.await(() -> server.calls.contains("/aplipayApi/v2/orderAlipay"), 5000));
        // the order's answer ends the progress; a paid one would tell the page half a second later
        assertTrue(driver.await(() -> !((WebViewActivity) driver.current()).isLoading(), 5000));
        driver.advance(1000);
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("paySuccess"));
    }
}
