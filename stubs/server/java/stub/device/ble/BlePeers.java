package stub.device.ble;

/**
 * The BLE stand-in devices a run starts with, advertising within reach of the phone: two
 * tire-pressure sensor boxes, two air purifiers, two scooters, the BLE side of a 4G dashcam and
 * that of a dashcam with a turning lens.
 */
public final class BlePeers {

    public static TirePressurePeer tirePressure;
    public static AirPurifierPeer airPurifier;
    /** A neighbour's box, purifier and scooter, also in reach. */
    public static TirePressurePeer otherTirePressure;
    public static AirPurifierPeer otherAirPurifier;
    public static ScooterBlePeer otherScooter;
    public static ScooterBlePeer scooter;
    public static DashcamBlePeer dashcam;
    /** A dashcam with a turning lens (type 47, model 47001). */
    public static DashcamBlePeer turningLens;

    private BlePeers() {
    }

    /** Starts every peer (call on the main thread once the application exists). */
    public static void start() {
        tirePressure = new TirePressurePeer("C4:7F:51:00:12:AB", "12AB");
        tirePressure.start();
        airPurifier = new AirPurifierPeer("C4:7F:51:00:34:CD", "34CD");
        airPurifier.start();
        otherTirePressure = new TirePressurePeer("C4:7F:51:00:12:AC", "12AC");
        otherTirePressure.start();
        otherAirPurifier = new AirPurifierPeer("C4:7F:51:00:34:CE", "34CE");
        otherAirPurifier.start();
        scooter = new ScooterBlePeer("D0:5F:64:00:A1:B2", "MAIOSA1-A1B2", "ES0000000000A1B2");
        scooter.start();
        otherScooter = new ScooterBlePeer("D0:5F:64:00:C3:D4", "MAIOSA1-C3D4", "ES0000000000C3D4");
        otherScooter.start();
        dashcam = new DashcamBlePeer("C4:7F:51:00:56:EF", "dashcam-56ef", "C4:7F:51:00:56:F0", "70mai_M500_56EF");
        dashcam.start();
        turningLens = new DashcamBlePeer("C4:7F:51:00:78:9A", "dashcam-789a", "C4:7F:51:00:78:9B", "70mai_X200_789B", 47001001);
        turningLens.start();
    }
}
