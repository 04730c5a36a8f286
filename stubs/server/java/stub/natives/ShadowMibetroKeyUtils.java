/*
 * Stand-in for libbanyackey, the native library behind MibetroKeyUtils (not served, not loadable
 * on this host). Registered as a Robolectric shadow in robolectric.properties: loadNativeLibrary
 * loads nothing, and the native sign computes a real signature of its inputs with StandInKey,
 * which the cloud stand-in checks the same way.
 */
package stub.natives;

import com.mibetro.key.MibetroKeyUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MibetroKeyUtils.class)
public class ShadowMibetroKeyUtils {

    @Implementation
    protected static void loadNativeLibrary() {
    }

    @Implementation
    protected String sign(long timestamp, String clientId) {
        return StandInKey.sign(timestamp, clientId);
    }
}
