/*
 * Drives the IOTC tunnel agent over an already opened IOTC session. connect initializes the agent
 * once, attaches to the session with authKey as password, maps each requested device port to a
 * free local port and reports the map. On session-info changes, the agent's callbacks reapply the
 * buffer size. For two status codes they run handleDisconnect on the supplied executor, which
 * tears down and then notifies the ConnectionListener. tunnelStarted, sessionId and portMappings
 * record what destroy or handleDisconnect must undo.
 */
package app.p2p;

import com.mibetro.midrive.base.util.AppLog;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.P2PTunnelConnectionType;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class P2PTunnelClient implements P2PTunnelAPIs.IP2PTunnelCallback {
    private static final String TAG = "P2PManager|P2PTunnelClient";
    private int connectType;
    private int channelCount;
    private int bufferSize;
    private ConnectionListener listener;
    private ExecutorService executor;
    private int sessionId = -1;
    /**
     * Indices returned by P2PTunnelAgent_PortMapping, kept so each mapping can be stopped later.
     */
    private List<Integer> portMappings = new ArrayList<>();
    private volatile boolean tunnelStarted;
    private P2PTunnelAPIs tunnelApi = new P2PTunnelAPIs(this);

    P2PTunnelClient(int connectType, int channelCount, int bufferSize,
                    ConnectionListener listener,
                    ExecutorService executor) {
        this.connectType = connectType;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
        this.listener = listener;
        this.executor = executor;
    }

    /**
     * Applies bufferSize to the SID reported in the info and returns 0 whatever SetBufSize
     * returns.
     */
    @Override
    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo psTunnelSessionInfo) {
        AppLog.logDebug(TAG, "sessionInfo: SID[" + psTunnelSessionInfo.getSID()
                + "] IP[" + psTunnelSessionInfo.getRemoteIP()
                + "] NAT[" + psTunnelSessionInfo.getNatType() + "]");
        int ret = tunnelApi.P2PTunnel_SetBufSize(psTunnelSessionInfo.getSID(), bufferSize);
        AppLog.logDebug(TAG, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + ret);
        return 0;
    }

    @Override
    public void onTunnelStatusChanged(int errCode, int sid) {
        // -30008 is reported as onError, -30006 as onDisconnect; any other code is ignored.
        if (errCode == -30006) {
            handleDisconnect(false, sid);
        } else if (errCode == -30008) {
            handleDisconnect(true, sid);
        }
    }

    private int findFreeLocalPort() {
        for (int i = 1024; i < 65535; i++) {
            if (!TutkUtils.isPortInUse(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs on the caller's thread and reports through callback directly. The agent is set up only
     * while tunnelStarted is false, and -30007 from initialize is accepted alongside 0. Ports that
     * fail to map are left out, so the map can be empty; for example, ports {80, 554} with only 80
     * mapped to local 1024 yield {80=1024}.
     */
    void connect(final P2PInfoCallback callback, int sid, String authKey, int... port) {
        if (!tunnelStarted) {
            int ret = tunnelApi.P2PTunnelSetConnectionOption(
                    P2PTunnelConnectionType.TUNNEL_CONNECT_MANUAL);
            if (ret != 0) {
                AppLog.logInfo(TAG,
                        String.format("P2PTunnelSetConnectionOption() error[%d]!", ret));
                callback.onLost();
                return;
            }

            ret = tunnelApi.P2PTunnelAgentInitialize(channelCount);
            if (ret != 0 && ret != -30007) {
                AppLog.logInfo(TAG, String.format("P2PTunnelAgentInitialize() error[%d]", ret));
                callback.onLost();
                return;
            }
            tunnelStarted = true;
        }

        byte[] cPassword = authKey.getBytes();
        int[] nPasswordSet = new int[1];
        sessionId = tunnelApi.P2PTunnelAgent_Attach_Connect(sid, connectType,
                cPassword, cPassword.length, nPasswordSet);
        AppLog.logDebug(TAG, "P2PTunnelAgent_Attach_Connect(.)=" + sessionId);
        AppLog.logDebug(TAG, "P2PTunnelAgent_Attach_Connect(.) Error Message = " + nPasswordSet[0]);
        if (sessionId < 0) {
            callback.onLost();
            return;
        }

        int ret = tunnelApi.P2PTunnel_SetBufSize(sessionId, bufferSize);
        AppLog.logDebug(TAG, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + ret);

        Map<Integer, Integer> mapping = new HashMap<>();
        for (int i : port) {
            int localPort = mapPort(sessionId, i);
            if (localPort > 0) {
                mapping.put(i, localPort);
            }
        }
        callback.onStatus(mapping);
    }

    /**
     * Returns the mapped local port and records the mapping index, or returns -1 when no local
     * port is free or the agent returns a negative result.
     */
    private int mapPort(int sessionId, int port) {
        int localPort = findFreeLocalPort();
        if (localPort > 0) {
            int ret = tunnelApi.P2PTunnelAgent_PortMapping(sessionId, localPort, port);
            AppLog.logDebug(TAG, "P2PTunnelAgent_PortMapping(" + localPort + ", " + port + ")=" + ret);
            if (ret >= 0) {
                AppLog.logDebug(TAG, "vist: http://127.0.0.1:" + localPort);
                portMappings.add(ret);
                return localPort;
            }
        } else {
            AppLog.logDebug(TAG, "no more local port!");
        }
        return -1;
    }

    /**
     * Undoes connect in reverse: stops the mappings, detaches the session, then deinitializes the
     * agent only if this client started it.
     */
    void destroy() {
        AppLog.logDebug(TAG, "---sysDestroy");
        if (tunnelApi != null) {
            for (int ret : portMappings) {
                if (ret >= 0) {
                    tunnelApi.P2PTunnelAgent_StopPortMapping(ret);
                }
            }
            portMappings.clear();

            if (sessionId >= 0) {
                AppLog.logDebug(TAG, "---sysDestroy P2PTunnelAgent_Disconnect");
                tunnelApi.P2PTunnelAgent_Disconnect(sessionId);
            }
            if (tunnelStarted) {
                AppLog.logDebug(TAG, "---sysDestroy P2PTunnelAgentDeInitialize");
                tunnelApi.P2PTunnelAgentDeInitialize();
            }
            tunnelStarted = false;
        }
    }

    /**
     * On the executor, which P2PManager2 supplies as its own EXECUTOR. portMappings, sessionId and
     * tunnelStarted are cleared before the listener is told, so the destroy that
     * P2PManager2.resetSession then calls finds nothing left to stop.
     */
    private void handleDisconnect(final boolean authFail, final int nSID) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(TAG, "MSG_TUNNEL_DISCONNECT(nSID)" + nSID + " (authFail)" + authFail);
                for (int ret : portMappings) {
                    if (ret >= 0) {
                        tunnelApi.P2PTunnelAgent_StopPortMapping(ret);
                    }
                }
                portMappings.clear();
                int disconnectResult = tunnelApi.P2PTunnelAgent_Disconnect(nSID);
                sessionId = -1;
                AppLog.logDebug(TAG, "recv: msg.arg2(nRetunDisconnect)" + disconnectResult);
                tunnelApi.P2PTunnelAgentDeInitialize();
                tunnelStarted = false;
                if (listener != null) {
                    if (authFail) {
                        listener.onError();
                    } else {
                        listener.onDisconnect();
                    }
                }
            }
        });
    }
}
