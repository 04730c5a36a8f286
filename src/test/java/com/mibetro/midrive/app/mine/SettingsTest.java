package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.mine.feedback.FeedBackActivity;
import com.mibetro.midrive.app.mine.feedback.FeedBackDevicesActivity;
import com.mibetro.midrive.app.mine.right.UserRightCenterActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Settings: logging out, the cache size and clearing it, denying the agreement from its page,
 * feedback with a device picked and the hidden log upload, and the user-rights screen's
 * personal-data export.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000041", "secret1");
        Accounts.logIn(server, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logOutEndsTheSessionOnBothSides() {
        String token = LoginManager.getInstance().getUserToken().token;
        Accounts.open(driver, "Mine", "Settings");
        // the exit button shows for a signed-in user
        Accounts.see(driver, "btn_exit");
        driver.tap("btn_exit");
        driver.tap(driver.app().getString(R.string.confirm));

        assertTrue(driver.await(() -> !LoginManager.getInstance().isLoggedIn(), 5000));
        assertFalse(server.tokens.containsKey(token));
        // back on Mine, signed out
        Accounts.see(driver, driver.app().getString(R.string.click_to_login));
    }

    @Test
    public void dataExportIsCreatedAndThenOffersItsDownloadAddress() {
        Accounts.open(driver, "Mine", "Settings", driver.app().getString(R.string.user_right_center));
        assertTrue(driver.await(() -> server.calls.contains("/userDataSecurityApi/accountDataDownload"), 5000));

        driver.tap("download");
        String creating = driver.app().getString(R.string.user_right_center_creating);
        assertTrue(driver.await(() -> driver.texts().contains(creating), 5000));
        assertEquals(1, user.dataExport.getIntValue("status"));

        driver.tap("refresh");
        TextView detail = driver.current().findViewById(R.id.data_detail);
        assertTrue(driver.await(() -> detail.getText().toString().startsWith(server.url("/files/")), 5000));
    }

    private static void write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private String cacheRow() {
        TextView title = (TextView) driver.find(driver.app().getString(R.string.setting_clear_data));
        return ((TextView) ((android.view.View) title.getParent()).findViewById(R.id.detail)).getText().toString();
    }

    @Test
    public void cacheSizeIsShownAndClearingItKeepsTheLogin() throws IOException {
        File cached = new File(driver.app().getCacheDir(), "images/big.bin");
        write(cached, 5 * 1024 * 1024);
        Accounts.open(driver, "Mine", "Settings");
        Accounts.see(driver, driver.app().getString(R.string.setting_clear_data));
        assertTrue(cacheRow(), cacheRow().matches("5\\.\\dMB"));

        driver.tap(driver.app().getString(R.string.setting_clear_data));
        driver.tap(driver.app().getString(R.string.confirm));
        // the file goes on a worker thread before the message is posted to the screen
        assertTrue(driver.await(() -> driver.app().getString(R.string.setting_clear_cache_success).equals(Accounts.lastToast(driver)), 5000));
        assertFalse(cached.exists());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        driver.back();
        driver.tap("Settings");
        Accounts.see(driver, driver.app().getString(R.string.setting_clear_data));
        assertFalse(cacheRow(), cacheRow().endsWith("MB"));
    }

    @Test
    public void denyingTheAgreementFromItsPageLogsOut() {
        user.agreementVersion = 1;

        Accounts.open(driver, "Mine", "Settings", driver.app().getString(R.string.privacy_user_protocol));
        // routes that need a login pass the app's interceptor on a worker thread
        assertTrue(driver.await(() -> driver.current() instanceof AgreementActivity, 5000));
        // the page loads (Robolectric's WebView renders nothing, so its client is told)
        Activity agreement = driver.current();
        WebView web = agreement.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        driver.tap(driver.app().getString(R.string.deny));
        driver.tap(driver.app().getString(R.string.confirm));

        assertTrue(driver.await(() -> !LoginManager.getInstance().isLoggedIn(), 5000));
        assertEquals(0, user.agreementVersion);
        // every screen but the login and home ones is closed
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void feedbackForAPickedDeviceIsSent() {
        Accounts.open(driver, "Mine", "Settings", driver.app().getString(R.string.setting_feedback));
        assertTrue(driver.await(() -> driver.current() instanceof FeedBackActivity, 5000));
        Activity feedback = driver.current();
        driver.type("feedback_content", "The map froze");
        driver.type("feedback_contact", "me@example.com");
        assertFalse(driver.find("btn_commit").isEnabled());

        driver.tap("device");
        Activity picker = driver.current();
        assertTrue(picker instanceof FeedBackDevicesActivity);
        assertTrue(driver.await(() -> driver.find(driver.app().getString(R.string.app_name)) != null, 5000));
        driver.tap(driver.app().getString(R.string.app_name));
        assertTrue(picker.isFinishing());
        assertTrue(driver.current() == feedback);
        driver.tap("btn_commit");

        assertTrue(driver.await(() -> !server.api(AccountApi.class).feedbacks.isEmpty(), 5000));
        assertEquals("The map froze", server.api(AccountApi.class).feedbacks.get(0).getString("content"));
        assertEquals(Long.valueOf(user.id), server.api(AccountApi.class).feedbacks.get(0).getLong("userId"));
    }

    @Test
    public void fiveTapsOnTheTitleUploadTheLogs() throws IOException {
        write(new File(FileUtil.getLogDir(), "app.log"), 1000);
        // a camera's log, which the app keeps in a folder of its own under the log directory
        write(new File(FileUtil.getLogDir(), "dev-a/device.log"), 1000);
        Accounts.open(driver, "Mine", "Settings", driver.app().getString(R.string.setting_feedback));
        Accounts.see(driver, "title_bar_next");
        for (int i = 0; i < 5; i++) {
            driver.find("title_bar_next").performClick();
        }
        assertTrue(driver.await(() -> !server.api(AccountApi.class).feedbacks.isEmpty(), 5000));
        String file = server.api(AccountApi.class).feedbacks.get(0).getString("attachmentCdnFilename");
        assertTrue(file, file != null && file.endsWith(".zip") && server.api(AccountApi.class).uploads.containsKey(file));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.api(AccountApi.class).uploads.get(file)));
        List<String> names = new ArrayList<>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        assertTrue(names.toString(), names.contains("dev-a/device.log"));
        String uploaded = driver.app().getString(R.string.setting_upload_logfile_success);
        assertTrue(driver.await(() -> uploaded.equals(Accounts.lastToast(driver)), 5000));
    }
}
