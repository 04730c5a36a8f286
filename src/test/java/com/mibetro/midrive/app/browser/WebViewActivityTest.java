package com.mibetro.midrive.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.account.Accounts;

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
 * to the page it leads to; a page asks the app's JS bridge for the user's token.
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
    public void aPageGetsTheUsersTokenFromTheBridge() {
        AccountApi.User me = Accounts.user(server, "13800000502", "secret1");
        Accounts.logIn(server, me);
        open(server.url("/h5/h5feedpage"));

        WebView web = webView(driver.current().getWindow().getDecorView());
        WebViewActivity.MiDriveAppJsBridge bridge = (WebViewActivity.MiDriveAppJsBridge) shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        // what the page's MiDriveAppJs.getUserToken() answers is a token the cloud knows as this user
        assertEquals(Long.valueOf(me.id), server.tokens.get(bridge.getUserToken()));
    }
}
