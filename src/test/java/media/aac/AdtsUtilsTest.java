package media.aac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdtsUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesTheHeaderOfAnEncodedAdtsStream() throws Exception {
        File aac = tmp.newFile("tone.aac");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=22050:duration=1",
                "-ac", "2", "-c:a", "aac", "-f", "adts", aac.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        byte[] data = Files.readAllBytes(aac.toPath());

        AdtsHeader header = AdtsUtils.parseHeader(data, 0, data.length);

        assertEquals(AdtsUtils.AacProfile.AAC_LC, header.getProfile());
        assertEquals(22050, header.getSampleRate());
        assertEquals(2, header.getChannelCount());
        assertArrayEquals(new byte[]{0x13, (byte) 0x90}, AdtsUtils.buildCodecSpecificData(header.getProfile(), 22050, 2));
    }

    @Test
    public void rejectsWhatIsNotAnAdtsHeader() {
        byte[] adts = new byte[7];
        AdtsUtils.writeHeader(adts, 371, 2, 4, 2);
        assertEquals(44100, AdtsUtils.parseHeader(adts, 0, 7).getSampleRate());

        assertNull(AdtsUtils.parseHeader(adts, 0, 6));
        byte[] noSync = adts.clone();
        noSync[1] = 0x79;
        assertNull(AdtsUtils.parseHeader(noSync, 0, 7));
        byte[] badRate = adts.clone();
        badRate[2] = (byte) (badRate[2] | 0x30);
        assertNull(AdtsUtils.parseHeader(badRate, 0, 7));
    }
}
