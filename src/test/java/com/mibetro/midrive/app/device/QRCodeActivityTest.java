package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.brareza.zxing.CaptureFragment;
import com.brareza.zxing.camera.CameraManager;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.Phone;

/**
 * Scanning a QR code: a code no device plugin takes is offered to the browser when it is a web
 * address, and refused otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    private final AppDriver driver = new AppDriver();

    private QRCodeActivity scanner() {
        Accounts.ready(driver);
        return (QRCodeActivity) driver.start(Accounts.intent(driver, QRCodeActivity.class));
    }

    @Test
    public void aWebAddressNoPluginTakesIsOfferedToTheBrowser() {
        QRCodeActivity activity = scanner();
        String code = "https://example.com/bind?data=" + Uri.encode("{\"deviceType\":\"999\",\"deviceModel\":\"1\"}");

        activity.onScanResult(code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().endsWith(code));
        dialog.findViewById(R.id.btn_right).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(code, browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCodeThatIsNoWebAddressIsRefused() {
        QRCodeActivity activity = scanner();

        activity.onScanResult("just some text");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.illegal_qrcode, "just some text"),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScannerOpenedWithThePhoneSidewaysMeasuresTheScreenUpright() {
        scanner();
        // auto-rotate on, the phone turned a quarter: the scanner asks for its natural portrait
        Settings.System.putInt(driver.app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((WindowManager) driver.app().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        driver.start(Accounts.intent(driver, QRCodeActivity.class));
        assertTrue(CaptureFragment.screenWidth + "x" + CaptureFragment.screenHeight,
                CaptureFragment.screenWidth < CaptureFragment.screenHeight);
    }

    @Test
    public void aNetworkThatComesUpWhileTheUserIsAwayLeavesTheCameraClosedUntilTheScannerIsBack() throws Exception {
        Phone phone = Phone.start();
        try {
            QRCodeActivity activity = scanner();
            driver.settle();
            assertNotNull(CameraManager.getCamera());
            driver.inSettings(() -> {
                Phone.join("70mai_d01_a001");
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(CameraManager.getCamera());
            });
            assertNotNull(CameraManager.getCamera());
            activity.finish();
            driver.settle();
        } finally {
            phone.stop();
        }
    }
}
