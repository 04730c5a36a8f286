package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.FileProvider;

import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.userinfo.AccountManageActivity;
import com.mibetro.midrive.app.mine.userinfo.UserInfoEditActivity;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;

import com.mibetro.midrive.base.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stub.cloud.AccountApi;
import stub.cloud.CloudServer;

/**
 * Editing the profile: the nickname and the avatar; in account management, changing the e-mail address and
 * linking a third-party account.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private CloudServer server;
    private final AppDriver driver = new AppDriver();
    private AccountApi.User user;

    @Before
    public void setUp() {
        server = CloudServer.start();
        Accounts.ready(driver);
        user = Accounts.user(server, "13800000051", "secret1");
        Accounts.logIn(server, user);
        // Mine's header (the user's name) opens the profile
        driver.start(Accounts.intent(driver, MainActivity.class));
        driver.tap(driver.app().getString(R.string.main_tab_mine));
        assertTrue(driver.await(() -> driver.find(user.nickName) != null, 5000));
        driver.tap(user.nickName);
        assertTrue(driver.await(() -> driver.current() instanceof UserInfoEditActivity && driver.texts().contains(user.nickName), 5000));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // FileProvider keeps its roots in a static cache, which would outlive this test's
        // folders in the shared Robolectric sandbox
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShown() {
        driver.tap(driver.app().getString(R.string.nick_name));
        driver.type("edit", "Road Runner");
        driver.tap("btn_right");

        assertTrue(driver.await(() -> driver.texts().contains("Road Runner"), 5000));
        assertEquals("Road Runner", user.nickName);
        // back on Mine, its header shows the new name
        driver.back();
        assertTrue(driver.await(() -> driver.current() instanceof MainActivity && driver.texts().contains("Road Runner"), 5000));
    }

    @Test
    public void emailIsChangedWithACodeSentToTheNewOne() {
        driver.tap(driver.app().getString(R.string.account_manage));
        assertTrue(driver.await(() -> driver.current() instanceof AccountManageActivity, 5000));
        driver.tap("clEmail");
        assertTrue(driver.current() instanceof ChangeAccountActivity);
        driver.type("account", "driver52@example.com");
        driver.tap("verification_button");
        assertTrue(driver.await(() -> server.api(AccountApi.class).codes.containsKey("driver52@example.com"), 5000));
        driver.type("verification_code", server.api(AccountApi.class).codes.get("driver52@example.com"));
        driver.tap("login_button");

        assertTrue(driver.await(() -> driver.current() instanceof AccountManageActivity, 5000));
        assertEquals("driver52@example.com", user.email);
    }

    @Test
    public void xiaomiAccountIsLinkedAndUnlinked() {
        driver.start(Accounts.intent(driver, AccountManageActivity.class));
        String xiaomi = driver.app().getString(R.string.xiaomi);
        driver.tap(xiaomi);
        assertTrue(driver.await(() -> user.oauth.containsKey("xiaomi"), 5000));
        String shown = user.oauth.get("xiaomi").getString("nickName");
        assertTrue(driver.await(() -> driver.texts().contains(shown), 5000));

        driver.tap(xiaomi);
        driver.tap(driver.app().getString(R.string.thirdparty_unbind));
        assertTrue(driver.await(() -> !user.oauth.containsKey("xiaomi"), 5000));
    }

    /** The system's answer to the screen's last request for a result (a picker or the crop app). */
    private void answer(android.app.Activity screen, Intent data) {
        driver.answer(android.app.Activity.RESULT_OK, data);
    }

    @Test
    public void avatarPickedAndCroppedIsUploaded() throws Exception {
        android.app.Activity edit = driver.current();
        File picture = new File(edit.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(driver.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.tap(driver.app().getString(R.string.avatar));
        driver.tap(driver.app().getString(R.string.fetch_from_gallery));
        answer(edit, new Intent().setData(FileProvider.getUriForFile(edit, "com.mibetro.midrive.app.fileprovider", picture)));
        // the crop app writes its output where the screen asked
        Files.copy(picture.toPath(), new File(FileUtil.getAvatarDir(), "avatar.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        answer(edit, new Intent());

        assertTrue(driver.await(() -> user.faceImageUrl != null, 5000));
        assertTrue(server.api(AccountApi.class).uploads.values().stream()
                .anyMatch(b -> java.util.Arrays.equals(b, readAll(picture))));
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
