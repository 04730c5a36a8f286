/*
 * Receives one stream session's events: the connect result, timestamped audio and video payloads,
 * stream ends and disconnection.
 */
package app.p2p;

public interface P2PCallback {
    void onDisconnect();

    void onAudioData(int timestamp, byte[] buffer, int offset, int length);

    void onVideoData(boolean iframe, int timestamp, byte[] buffer, int offset, int length);

    void onVideoEnd();

    void onAudioEnd();

    void onConnectSuccess();
}
