package app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PManager2Test {

    @Test
    public void theLicenceCheckRefusesThePlaceholderKeySoTheLiveViewIsLost() {
        final int[] lost = {0};
        final int[] status = {0};
        P2PManager2 manager = new P2PManager2("UID0000000000000000", true, false);

        manager.connect(new P2PInfoCallback() {
            @Override
            public void onStatus(Map<Integer, Integer> map) {
                status[0]++;
            }

            @Override
            public void onLost() {
                lost[0]++;
            }
        }, "authkey", 554, 80);

        long deadline = System.currentTimeMillis() + 10000;
        while (lost[0] == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("YOUR_TUTK_LICENSE_KEY", TutkUtils.LICENSE_KEY);
        assertTrue(TutkUtils.setLicenseKey() < 0);
        assertEquals(1, lost[0]);
        assertEquals(0, status[0]);
    }
}
