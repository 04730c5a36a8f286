/*
 * Holds the values AdtsUtils.parseHeader reads out of one ADTS frame header: the AAC profile, the
 * sample rate in hertz and the channel configuration. StreamAudioPlayer sets up its output from
 * the first such header.
 */
package media.aac;

// ADTS (Audio Data Transport Stream) frame structure
public class AdtsHeader {

    private AdtsUtils.AacProfile profile;
    // Aac Audio Sampling Frequencies
    private int sampleRate;

    /**
     * Raw 3-bit channel configuration from the header, so 0 to 7; 0 is kept as is rather than
     * mapped to a count.
     */
    private int channelCount;

    ///////////////////////////////////////////////////////////////////////////
    // Getter/Setter
    ///////////////////////////////////////////////////////////////////////////

    public AdtsUtils.AacProfile getProfile() {
        return profile;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setProfile(AdtsUtils.AacProfile profile) {
        this.profile = profile;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
