package stub.device.ble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Firmware images of the stand-in devices: a text header "FW:&lt;version&gt;\n" padded to the
 * image size, shipped as the DFU zip Nordic's library reads (application.bin). A device that
 * activates an image runs the version written in it.
 */
public final class FirmwareImage {

    private FirmwareImage() {
    }

    public static byte[] image(String version, int size) {
        byte[] header = ("FW:" + version + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] image = new byte[Math.max(size, header.length)];
        System.arraycopy(header, 0, image, 0, header.length);
        for (int i = header.length; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        return image;
    }

    public static byte[] zip(String version, int size) {
        return zip("application.bin", image(version, size));
    }

    /** A firmware package holding one image under this name. */
    public static byte[] zip(String entry, byte[] image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(image);
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version an image carries, or null when it is not one of these images. */
    public static String versionOf(byte[] image) {
        String text = new String(image, 0, Math.min(image.length, 32), StandardCharsets.US_ASCII);
        int end = text.indexOf('\n');
        return text.startsWith("FW:") && end > 3 ? text.substring(3, end) : null;
    }
}
