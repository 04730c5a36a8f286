package stub.device.ble;

/**
 * The BLE stand-in devices a run starts with: one tire-pressure sensor box and one air purifier,
 * advertising within reach of the phone.
 */
public final class BlePeers {

    public static TirePressurePeer tirePressure;
    public static AirPurifierPeer airPurifier;

    private BlePeers() {
    }

    /** Starts both peers (call on the main thread once the application exists). */
    public static void start() {
        tirePressure = new TirePressurePeer("C4:7F:51:00:12:AB", "12AB");
        tirePressure.start();
        airPurifier = new AirPurifierPeer("C4:7F:51:00:34:CD", "34CD");
        airPurifier.start();
    }
}
