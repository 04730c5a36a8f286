package stub.device.ble;

/**
 * The BLE stand-in devices a run starts with, advertising within reach of the phone: a
 * tire-pressure sensor box, an air purifier, a scooter and the BLE side of a 4G dashcam.
 */
public final class BlePeers {

    public static TirePressurePeer tirePressure;
    public static AirPurifierPeer airPurifier;
    public static ScooterBlePeer scooter;
    public static DashcamBlePeer dashcam;

    private BlePeers() {
    }

    /** Starts every peer (call on the main thread once the application exists). */
    public static void start() {
        tirePressure = new TirePressurePeer("C4:7F:51:00:12:AB", "12AB");
        tirePressure.start();
        airPurifier = new AirPurifierPeer("C4:7F:51:00:34:CD", "34CD");
        airPurifier.start();
        scooter = new ScooterBlePeer("D0:5F:64:00:A1:B2", "MAIOSA1-A1B2", "ES0000000000A1B2");
        scooter.start();
        dashcam = new DashcamBlePeer("C4:7F:51:00:56:EF", "dashcam-56ef", "C4:7F:51:00:56:F0", "70mai_M500_56EF");
        dashcam.start();
    }
}
