/*
 * Stand-in for the TUTK P2P SDK's tunnel agent: only the members the app calls. Without an
 * accepted licence (see TUTKGlobalAPIs) no agent can start, so each call answers with this error.
 */
package com.tutk.IOTC;

public class P2PTunnelAPIs {
    public static final int TUNNEL_ER_NOT_INITIALIZED = -30000;

    public interface IP2PTunnelCallback {
        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info);

        void onTunnelStatusChanged(int errCode, int sid);
    }

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
    }

    public int P2PTunnelSetConnectionOption(int option) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public int P2PTunnelAgentInitialize(int maxConnections) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public int P2PTunnelAgentDeInitialize() {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public int P2PTunnelAgent_Attach_Connect(int sid, int connectType, byte[] authData, int authDataLength, int[] errFromDevice) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public int P2PTunnel_SetBufSize(int sid, int size) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
    }

    public int P2PTunnelAgent_Disconnect(int sid) {
        return TUNNEL_ER_NOT_INITIALIZED;
    }
}
