/*
 * Listener for status reports given as an integer map, plus a signal that the connection was lost.
 */
package app.p2p;

import java.util.Map;

public interface P2PInfoCallback {

    void onStatus(Map<Integer, Integer> map);

    void onLost();
}
