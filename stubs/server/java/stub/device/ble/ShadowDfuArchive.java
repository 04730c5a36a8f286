package stub.device.ble;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in (a Robolectric shadow, not the library): Nordic's DFU library names each entry of
 * a firmware zip by its canonical path relative to the process's working directory, which is "/"
 * on a phone; the JVM here runs in the project directory, where no entry would be found. This
 * resolves entries against "/" as the phone does, so a firmware push reaches the BLE peers.
 */
@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream", isInAndroidSdk = false)
public class ShadowDfuArchive {

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        String path = new File("/", filename).getCanonicalPath();
        if (!path.startsWith("/")) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        return path.substring(1);
    }
}
