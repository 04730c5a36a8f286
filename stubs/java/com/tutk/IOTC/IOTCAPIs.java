/*
 * Stand-in for the TUTK P2P SDK's session API: only the members the app calls. Without an
 * accepted licence (see TUTKGlobalAPIs) the SDK is never initialised, so every call answers that.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_NOT_INITIALIZED = -12;

    public static void IOTC_Set_Max_Session_Number(int max) {
    }

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_DeInitialize() {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Get_SessionID() {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Connect_ByUIDEx(String uid, int sessionId, St_IOTCConnectInput input) {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Connect_Stop_BySID(int sessionId) {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static void IOTC_Session_Close(int sessionId) {
    }

    public static int IOTC_Session_Channel_ON(int sessionId, int channel) {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Session_Channel_OFF(int sessionId, int channel) {
        return IOTC_ER_NOT_INITIALIZED;
    }

    public static int IOTC_Session_Write(int sessionId, byte[] data, int length, int channel) {
        return IOTC_ER_NOT_INITIALIZED;
    }
}
