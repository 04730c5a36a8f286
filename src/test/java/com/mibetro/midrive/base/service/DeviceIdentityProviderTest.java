package com.mibetro.midrive.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values kept as "signature|value": a value changed behind the provider's back reads as absent.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdentityProviderTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("midriveapp_secure_data", 0);
    }

    @Test
    public void tamperedValueReadsAsAbsent() {
        DeviceIdentityProvider provider = DeviceIdentityProvider.getInstance(app);
        provider.put("token", "abc");
        assertEquals("abc", provider.get("token"));

        String stored = prefs.getString("token", "");
        prefs.edit().putString("token", stored.substring(0, stored.indexOf('|')) + "|abd").commit();
        assertNull(provider.get("token"));

        prefs.edit().putString("token", "abc").commit();
        assertNull(provider.get("token"));
    }

    @Test
    public void uuidIsKeptUntilItsSignatureFails() {
        DeviceIdentityProvider provider = DeviceIdentityProvider.getInstance(app);
        String uuid = provider.getUuid();
        assertEquals(uuid, provider.getUuid());

        prefs.edit().putString("midriveapp_uuid", "forged|" + uuid).commit();
        String renewed = provider.getUuid();
        assertNotEquals(uuid, renewed);
        assertEquals(renewed, provider.getUuid());
    }
}
