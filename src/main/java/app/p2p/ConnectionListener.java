/*
 * Callback contract that reports a dropped connection separately from a failure.
 */
package app.p2p;

public interface ConnectionListener {
    void onDisconnect();

    void onError();
}
