/*
 * Stand-in for the TUTK P2P SDK's audio/video channel API: only the members the app calls. No
 * session can exist without an accepted licence (see TUTKGlobalAPIs), so each call answers that
 * the session is invalid.
 */
package com.tutk.IOTC;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;

    public static int avInitialize(int maxChannels) {
        return AV_ER_INVALID_SID;
    }

    public static int avDeInitialize() {
        return AV_ER_INVALID_SID;
    }

    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        return AV_ER_INVALID_SID;
    }

    public static void avClientStop(int avIndex) {
    }

    public static int avServSetResendSize(int avIndex, int size) {
        return AV_ER_INVALID_SID;
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        return AV_ER_INVALID_SID;
    }

    public int avCheckAudioBuf(int avIndex) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvAudioData(int avIndex, byte[] buffer, int bufferSize, byte[] frameInfo, int frameInfoSize, int[] frameNo) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvFrameData2(int avIndex, byte[] buffer, int bufferSize, int[] outBufSize, int[] outFrameSize,
                                byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameNo) {
        return AV_ER_INVALID_SID;
    }
}
