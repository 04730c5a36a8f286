package com.mibetro.smartmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.ui.sim.QrCodeBinder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules of a scanned mirror QR code: which action id opens which page, and the environment
 * gate in front of binding. None of these cases reaches the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeBinderTest {

    static final String PAGES = "http://127.0.0.1:18080/h5/smartmirror/";

    private BaseProjectActivity activity;
    private Mai2Plugin plugin;

    @Before
    public void setUp() throws Exception {
        plugin = Mai2Plugin.getInstance(RuntimeEnvironment.getApplication());
        plugin.parseConfigJson(new JSONObject("{\"smartmirror\":{\"h5MobileData\":\"" + PAGES + "h5MobileData\","
                + "\"h5SimRealnameAuth\":\"" + PAGES + "h5SimRealnameAuth\"}}"));
        activity = Robolectric.buildActivity(BaseProjectActivity.class).setup().get();
    }

    @Test
    public void actionIdsPickThePage() {
        String scan = "{\"action\":4,\"content\":{\"deviceid\":\"SM2A00000002\",\"imsi\":\"4600100021\",\"simType\":2}}";
        assertTrue(new QrCodeBinder(activity).handleQrCode(plugin, scan, null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGES + "h5MobileData", page.getStringExtra("url"));
        assertEquals("4600100021", page.getStringExtra("imsi"));
        assertTrue(activity.isFinishing());

        String auth = "{\"action\":5,\"content\":{\"deviceid\":\"SM2A00000002\",\"imsi\":\"4600100021\",\"simType\":2}}";
        assertTrue(new QrCodeBinder(activity).handleQrCode(plugin, auth, null));
        assertEquals(PAGES + "h5SimRealnameAuth", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        assertFalse(new QrCodeBinder(activity).handleQrCode(plugin, "{\"action\":9,\"content\":{}}", null));
        assertFalse(new QrCodeBinder(activity).handleQrCode(plugin, "MAIOS-1234", null));
        assertFalse(new QrCodeBinder(activity).handleQrCode(null, scan, null));
    }

    @Test
    public void aTestUnitCodeIsRefusedInThisBuildWithoutBinding() {
        // isReleaseBuild() is false: only codes of env "user" may bind here.
        String bind = "{\"action\":0,\"content\":{\"env\":\"production\",\"deviceid\":\"SM2A00000002\"}}";
        assertTrue(new QrCodeBinder(activity).handleQrCode(plugin, bind, null));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String expected = activity.getString(R.string.sm_add_device_env_debug, activity.getString(R.string.product_form_smart_mirror));
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(expected));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
