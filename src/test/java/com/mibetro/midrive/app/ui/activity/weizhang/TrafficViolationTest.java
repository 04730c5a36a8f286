package com.mibetro.midrive.app.ui.activity.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppDriver;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.Accounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stub.cloud.CloudServer;
import stub.cloud.LegacyApi;

/**
 * The traffic-violation query of the older car home, against the violation API's stand-in
 * (-Dmibetro.juhe.url points Constants.JUHE_DOMAIN at the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficViolationTest {
    private CloudServer server;
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        server = CloudServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject violation(String date, String act, String money, String fen) {
        JSONObject v = new JSONObject(true);
        v.put("date", date);
        v.put("area", "Main Road");
        v.put("act", act);
        v.put("money", money);
        v.put("fen", fen);
        return v;
    }

    private WeizhangQueryActivity query(String city, String plate, String engine) {
        Intent intent = new Intent(driver.app(), WeizhangQueryActivity.class);
        intent.putExtra(WeizhangActivity.KEY_CITY, city);
        intent.putExtra(WeizhangActivity.KEY_HPHM, plate);
        intent.putExtra(WeizhangActivity.KEY_ENGINE, engine);
        return (WeizhangQueryActivity) driver.start(intent);
    }

    @Test
    public void aPlateShowsItsViolationsNewestFirstWithTheirTotals() {
        server.api(LegacyApi.class).violations.put("粤A12345", Arrays.asList(
                violation("2024-01-05 10:00:00", "Speeding", "200", "3"),
                violation("2024-03-01 08:30:00", "Red light", "200", "6"),
                violation("2023-12-24 18:00:00", "Parking", "oops", "0")));
        WeizhangQueryActivity activity = query("GD_GZ", "粤A12345", "123456");

        TextView count = activity.findViewById(R.id.wz_count);
        assertTrue(driver.await(() -> "3".contentEquals(count.getText()), 5000));
        // a fine that is not a number adds nothing, but the violation still counts
        assertEquals("400", ((TextView) activity.findViewById(R.id.money)).getText().toString());
        assertEquals("9", ((TextView) activity.findViewById(R.id.fen)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Red light", ((TextView) list.getChildAt(0).findViewById(R.id.act)).getText().toString());
        assertEquals("Parking", ((TextView) list.getChildAt(2).findViewById(R.id.act)).getText().toString());
    }

    @Test
    public void theServicesRefusalsAreShownInWords() {
        WeizhangQueryActivity unsupported = query("XX", "粤A12345", "123456");
        assertTrue(driver.await(() -> driver.texts().contains(unsupported.getString(R.string.weizhang_query_not_exit)), 5000));

        // Guangzhou needs the engine number: the API answers 203604
        WeizhangQueryActivity missing = query("GD_GZ", "粤A12345", null);
        assertTrue(driver.await(() -> driver.texts().contains(missing.getString(R.string.weizhang_query_input_error)), 5000));

        // a plate without violations
        WeizhangQueryActivity clean = query("BJ", "京B00001", "654321");
        assertTrue(driver.await(() -> driver.texts().contains(clean.getString(R.string.weizhang_query_empty)), 5000));
    }

    @Test
    public void manyViolationsSharingTheirDaysAreAllListed() {
        // 32 violations on five days, as the API lists them; several share a time
        int[] days = {2, 3, 3, 4, 4, 0, 4, 4, 1, 0, 0, 0, 2, 0, 0, 1, 4, 1, 1, 1, 3, 2, 1, 1, 1, 1, 3, 4, 1, 2, 0, 2};
        List<JSONObject> violations = new ArrayList<>();
        for (int day : days) {
            violations.add(violation("2024-01-0" + (day + 1) + " 10:00:00", day == 4 ? "Red light" : "Speeding", "200", "3"));
        }
        server.api(LegacyApi.class).violations.put("粤A12345", violations);
        WeizhangQueryActivity activity = query("GD_GZ", "粤A12345", "123456");

        TextView count = activity.findViewById(R.id.wz_count);
        assertTrue(driver.await(() -> "32".contentEquals(count.getText()), 5000));
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Red light", ((TextView) list.getChildAt(0).findViewById(R.id.act)).getText().toString());
    }

    @Test
    public void anEngineNumberTypedUnderATurkishLocaleIsUpperCased() {
        driver.start(new Intent(driver.app(), WeizhangActivity.class));
        Accounts.notNow(driver);
        driver.tap(driver.app().getString(R.string.weizhang_label_engine));
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            driver.type("edit", "i");
            assertEquals("I", ((EditText) driver.find("edit")).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
