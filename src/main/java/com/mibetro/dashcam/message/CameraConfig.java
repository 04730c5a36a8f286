package com.mibetro.dashcam.message;

import c.d.b.a.a_2;
import c.d.b.a.b_2;
import c.d.b.a.d_2;
import c.d.b.a.h_2;
import c.d.b.a.i;
import c.d.b.a.k;

import java.io.IOException;

/**
 * The constants, grouped by prefix, are the values the Config2 parser accepts for quality, format,
 * storage and duration.
 */
public interface CameraConfig {

    public static final int QUALITY_LOW     = 0;

    public static final int QUALITY_MEDIUM  = 1;

    public static final int QUALITY_HIGH    = 4;

    public static final int QUALITY_ULTRA   = 2;

    public static final int QUALITY_MAX     = 3;

    public static final int QUALITY_CUSTOM  = 5;

    public static final int FORMAT_NONE        = 0;

    public static final int FORMAT_RAW         = 8;

    public static final int FORMAT_PACKED      = 16;

    public static final int FORMAT_ENCRYPTED   = 32;

    public static final int FORMAT_COMPRESSED  = 64;

    public static final int STORAGE_NONE  = 0;

    public static final int STORAGE_SD    = 1;

    public static final int STORAGE_CLOUD = 2;

    public static final int MODE_NONE        = 0;

    public static final int MODE_CONTINUOUS  = 1;

    public static final int MODE_EVENT       = 2;

    public static final int AUDIO_OFF  = 4;

    public static final int AUDIO_ON   = 8;

    public static final c.d.b.a.e_2<c.d.b.a.c_2.k, Config2> flagsExtension = c.d.b.a.e_2.a(
        11,
        Config2.class,
        8082L);
    public static final c.d.b.a.e_2<c.d.b.a.c_2.m, Config2> stateExtension = c.d.b.a.e_2.a(
        11,
        Config2.class,
        8082L);
    public static final c.d.b.a.e_2<c.d.b.a.c_2.c_3, Config2> statusExtension = c.d.b.a.e_2.a(
        11,
        Config2.class,
        8082L);
    public static final c.d.b.a.e_2<c.d.b.a.c_2.h_2, Config2> settingsExtension = c.d.b.a.e_2.a(
        11,
        Config2.class,
        8082L);

    /**
     * Flat settings message. Every field is written only when it differs from the value clear()
     * gives it, so a default instance adds no fields of its own.
     */
    public static final class Config2 extends d_2<Config2> {

        private static volatile Config2[] emptyArrayCache;

        /**
         * Same double-checked creation as the other messages, on the shared h_2.u lock.
         */
        public static Config2[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (h_2.u) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Config2[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        public int cameraMode;

        public int resolution;

        public int frameRate;

        public int format;

        public int quality;

        public boolean audioEnabled;

        public boolean loopRecording;

        public boolean gpsEnabled;

        public boolean motionDetect;

        public boolean nightMode;

        public int bitrate;

        public boolean parkingMode;

        public boolean autoRecord;

        public boolean overlay;

        public boolean timestamp;

        public boolean muted;

        public int storage;

        public String title;

        public String description;


        public int duration;

        public Config2() {
            clear();
        }

        /**
         * audioEnabled starts true, and title and description start as fixed non-empty strings.
         * The tests in a(b_2) and a() compare against these exact values, so changing a default
         * here means changing all three places.
         */
        public Config2 clear() {
            cameraMode = 0;
            frameRate = 0;
            resolution = 0;
            format = 0;
            quality = 0;
            audioEnabled = true;
            loopRecording = false;
            gpsEnabled = false;
            motionDetect = false;
            nightMode = false;
            bitrate = 0;
            parkingMode = false;
            autoRecord = false;
            overlay = false;
            timestamp = false;
            muted = false;
            storage = 0;
            title = "pb_callback_t";
            description = "pb_default_field_callback";
            duration = 0;
            b = null;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            if (cameraMode != 0) {
                output.c(1, cameraMode);
            }
            if (resolution != 0) {
                output.c(2, resolution);
            }
            if (quality != 0) {
                output.c(3, quality);
            }
            // The test is inverted because audioEnabled defaults to true, so only false is sent.
            if (!audioEnabled) {
                output.a(4, audioEnabled);
            }
            if (loopRecording) {
                output.a(5, loopRecording);
            }
            if (motionDetect) {
                output.a(6, motionDetect);
            }
            if (format != 0) {
                output.c(7, format);
            }
            if (nightMode) {
                output.a(8, nightMode);
            }
            // bitrate uses the g/m/x calls, like retryCount in Envelope, while the other ints use
            // c/j/k. Keep each field's three calls matched.
            if (bitrate != 0) {
                output.g(9, bitrate);
            }
            if (gpsEnabled) {
                output.a(10, gpsEnabled);
            }
            if (parkingMode) {
                output.a(11, parkingMode);
            }
            if (autoRecord) {
                output.a(12, autoRecord);
            }
            if (overlay) {
                output.a(13, overlay);
            }
            if (frameRate != 0) {
                output.c(14, frameRate);
            }
            if (timestamp) {
                output.a(15, timestamp);
            }
            if (muted) {
                output.a(16, muted);
            }
            if (storage != 0) {
                output.c(17, storage);
            }
            // title and description must not be null; equals would throw NullPointerException here
            // and in a().
            if (! title.equals("pb_callback_t")) {
                output.a(18, title);
            }
            if (! description.equals("pb_default_field_callback")) {  
                output.a(19, description);
            }
            if (duration != 0) {
                output.c(20, duration);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            // Each condition must match a(b_2) exactly, or the two disagree about which fields are
            // present.
            int size = 0;
            size += super.a();
            if (cameraMode != 0) {
                size += b_2
                    .j(1, cameraMode);
            }
            if (resolution != 0) {
                size += b_2
                    .j(2, resolution);
            }
            if (quality != 0) {
                size += b_2
                    .j(3, quality);
            }
            if (!audioEnabled) {
                size += b_2
                    .b(4, audioEnabled);
            }
            if (loopRecording) {
                size += b_2
                    .b(5, loopRecording);
            }
            if (motionDetect) {
                size += b_2
                    .b(6, motionDetect);
            }
            if (format != 0) {
                size += b_2
                    .j(7, format);
            }
            if (nightMode) {
                size += b_2
                    .b(8, nightMode);
            }
            if (bitrate != 0) {
                size += b_2
                    .m(9, bitrate);
            }
            if (gpsEnabled) {
                size += b_2
                    .b(10, gpsEnabled);
            }
            if (parkingMode) {
                size += b_2
                    .b(11, parkingMode);
            }
            if (autoRecord) {
                size += b_2
                    .b(12, autoRecord);
            }
            if (overlay) {
                size += b_2
                    .b(13, overlay);
            }
            if (frameRate != 0) {
                size += b_2
                    .j(14, frameRate);
            }
            if (timestamp) {
                size += b_2
                    .b(15, timestamp);
            }
            if (muted) {
                size += b_2
                    .b(16, muted);
            }
            if (storage != 0) {
                size += b_2
                    .j(17, storage);
            }
            if (! title.equals("pb_callback_t")) {
                size += b_2
                    .b(18, title);
            }
            if (! description.equals("pb_default_field_callback")) {  
                size += b_2
                    .b(19, description);
            }
            if (duration != 0) {
                size += b_2
                    .j(20, duration);
            }
            return size;
        }

        @Override
        public Config2 a(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.w();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        cameraMode = input.k();
                        break;
                    }
                    case 16: {
                        resolution = input.k();
                        break;
                    }
                    case 24: {
                        // 0 to 5 are accepted. A value not listed leaves quality unchanged instead
                        // of being stored.
                        int value = input.k();
                        switch (value) {
                            case QUALITY_LOW:
                            case QUALITY_MEDIUM:
                            case QUALITY_HIGH:
                            case QUALITY_ULTRA:
                            case QUALITY_MAX:
                            case QUALITY_CUSTOM: {
                                quality = value;
                                break;
                            }
                        }
                        break;
                    }
                    case 32: {
                        // The read value is stored directly, so an explicit false overrides the
                        // true default.
                        audioEnabled = input.d();
                        break;
                    }
                    case 40: {
                        loopRecording = input.d();
                        break;
                    }
                    case 48: {
                        motionDetect = input.d();
                        break;
                    }
                    case 56: {
                        // Accepts 0, 8, 16, 32 and 64; anything else leaves format unchanged.
                        int value = input.k();
                        switch (value) {
                            case FORMAT_NONE:
                            case FORMAT_RAW:
                            case FORMAT_PACKED:
                            case FORMAT_ENCRYPTED:
                            case FORMAT_COMPRESSED: {
                                format = value;
                                break;
                            }
                        }
                        break;
                    }
                    case 64: {
                        nightMode = input.d();
                        break;
                    }
                    case 72: {
                        bitrate = input.x();
                        break;
                    }
                    case 80: {
                        gpsEnabled = input.d();
                        break;
                    }
                    case 88: {
                        parkingMode = input.d();
                        break;
                    }
                    case 96: {
                        autoRecord = input.d();
                        break;
                    }
                    case 104: {
                        overlay = input.d();
                        break;
                    }
                    case 112: {
                        frameRate = input.k();
                        break;
                    }
                    case 120: {
                        timestamp = input.d();
                        break;
                    }
                    case 128: {
                        muted = input.d();
                        break;
                    }
                    case 136: {
                        // Accepts 0, 1 and 2 only.
                        int value = input.k();
                        switch (value) {
                            case STORAGE_NONE:
                            case STORAGE_SD:
                            case STORAGE_CLOUD: {
                                storage = value;
                                break;
                            }
                        }
                        break;
                    }
                    // Tags 146 and 154 are fields 18 and 19 with wire type 2 (18 × 8 + 2, 19 × 8 +
                    // 2).
                    case 146: {
                        title = input.v();
                        break;
                    }
                    case 154: {
                        description = input.v();
                        break;
                    }
                    case 160: {
                        // Tag 160 is field 20 (20 × 8). The accepted set is 0, 1, 2, 4 and 8, the
                        // values of the MODE_ and AUDIO_ constants; other values leave duration
                        // unchanged.
                        int value = input.k();
                        switch (value) {
                            case MODE_NONE:
                            case MODE_CONTINUOUS:
                            case MODE_EVENT:
                            case AUDIO_OFF:
                            case AUDIO_ON: {
                                duration = value;
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        // As in the other messages, a false result ends parsing with the fields
                        // read so far.
                        if (!a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static Config2 parseFrom(byte[] data)
                throws i {
            // Starts from a fresh instance, so unset fields keep the defaults from clear().
            return k.a(new Config2(), data);
        }

        public static Config2 parseFrom(a_2 input)
                throws IOException {
            return new Config2().a(input);
        }
    }
}
