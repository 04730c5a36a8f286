/*
 * Stand-in for the TUTK P2P SDK (com.tutk.IOTC), which no registry serves: only the members the
 * app calls. Its licence check always refuses: no key is valid here, the placeholder included, so
 * every connection stops at this error code.
 */
package com.tutk.IOTC;

public class TUTKGlobalAPIs {
    public static final int TUTK_ER_INVALID_LICENSE_KEY = -1;

    public static int TUTK_SDK_Set_License_Key(String licenseKey) {
        return TUTK_ER_INVALID_LICENSE_KEY;
    }
}
