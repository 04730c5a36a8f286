/*
 * Holds the integer code sets for camera settings and Config2, a protobuf-nano message that
 * carries those settings as twenty numbered fields. clear() sets the defaults, and three of them
 * are not zero or false: audioEnabled is true, and title and description are fixed strings.
 * writeTo emits only the fields that differ from those defaults, and computeSerializedSize must
 * count exactly the same fields. mergeFrom reads the fields back by wire tag and keeps quality,
 * format, storage and duration only when the decoded value is one of the listed codes.
 */
package com.mibetro.dashcam.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface CameraConfig {

    /**
     * The six quality codes take the values 0 to 5, but not in declaration order. When mergeFrom
     * reads field 3 it keeps a value only if it equals one of these six.
     */
    public static final int QUALITY_LOW     = 0;

    public static final int QUALITY_MEDIUM  = 1;

    public static final int QUALITY_HIGH    = 4;

    public static final int QUALITY_ULTRA   = 2;

    public static final int QUALITY_MAX     = 3;

    public static final int QUALITY_CUSTOM  = 5;

    /**
     * The format codes are 0 and the powers of two from 8 to 64. mergeFrom accepts exactly these
     * five values for field 7, so a combined value such as 8|16 = 24 is read and then dropped.
     */
    public static final int FORMAT_NONE        = 0;

    public static final int FORMAT_RAW         = 8;

    public static final int FORMAT_PACKED      = 16;

    public static final int FORMAT_ENCRYPTED   = 32;

    public static final int FORMAT_COMPRESSED  = 64;

    /**
     * mergeFrom accepts only these three storage codes (0, 1 and 2) for field 17.
     */
    public static final int STORAGE_NONE  = 0;

    public static final int STORAGE_SD    = 1;

    public static final int STORAGE_CLOUD = 2;

    /**
     * The MODE_ and AUDIO_ codes together make the set {0, 1, 2, 4, 8}. mergeFrom checks field 20
     * against this set before storing it in duration.
     */
    public static final int MODE_NONE        = 0;

    public static final int MODE_CONTINUOUS  = 1;

    public static final int MODE_EVENT       = 2;

    public static final int AUDIO_OFF  = 4;

    public static final int AUDIO_ON   = 8;

    /**
     * Built by the same factory call with the same three arguments (11, Config2.class, 8082L) as
     * the three descriptors below. Only the first type parameter differs.
     */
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

    public static final class Config2 extends ExtendableMessageNano<Config2> {

        /**
         * Zero-length array returned by emptyArray. It is volatile so that a thread reading it
         * outside the lock sees the array fully published.
         */
        private static volatile Config2[] emptyArrayCache;

        /**
         * Gives every caller that needs an empty Config2[] the same instance. The second null
         * check inside the lock stops two racing threads from each creating their own array.
         */
        public static Config2[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Config2[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        /**
         * Field 1. mergeFrom stores it exactly as read, whatever its value.
         */
        public int cameraMode;

        public int resolution;

        public int frameRate;

        public int format;

        public int quality;

        /**
         * clear() sets this to true, so writeTo emits field 4 only when it is false. An input with
         * no field 4 therefore decodes as true.
         */
        public boolean audioEnabled;

        public boolean loopRecording;

        public boolean gpsEnabled;

        public boolean motionDetect;

        public boolean nightMode;

        /**
         * Field 9 is encoded as an unsigned varint but held in a Java int. A decoded value above
         * 2147483647 therefore shows up here as a negative number.
         */
        public int bitrate;

        public boolean parkingMode;

        public boolean autoRecord;

        public boolean overlay;

        public boolean timestamp;

        public boolean muted;

        public int storage;

        /**
         * clear() sets this to the text "pb_callback_t". Field 18 is skipped only when title
         * equals that text exactly, so an empty title is still written.
         */
        public String title;

        /**
         * clear() sets this to "pb_default_field_callback". Field 19 is left out only when
         * description still equals that text.
         */
        public String description;


        /**
         * Field 20. mergeFrom stores it only for the values 0, 1, 2, 4 or 8.
         */
        public int duration;

        public Config2() {
            // Uses clear() for its defaults, so a new instance and a cleared one serialize to the
            // same bytes.
            clear();
        }

        /**
         * Resets every field and discards any unknown fields that were kept. Returns this so calls
         * can be chained.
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
            unknownFieldData = null;
            // -1 marks the serialized size as not yet computed, so the next getSerializedSize call
            // recomputes it instead of using a stale value.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field-number order and skips each one that holds its clear()
         * default. The superclass then appends extensions and any unknown fields that were kept.
         * For example, a cleared message with only nightMode = true writes tag 64 and then 1, two
         * bytes in all.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (cameraMode != 0) {
                output.writeInt32(1, cameraMode);
            }
            if (resolution != 0) {
                output.writeInt32(2, resolution);
            }
            if (quality != 0) {
                output.writeInt32(3, quality);
            }
            // audioEnabled is the only boolean whose default is true, so this test is inverted and
            // the value written here is always false.
            if (!audioEnabled) {
                output.writeBool(4, audioEnabled);
            }
            if (loopRecording) {
                output.writeBool(5, loopRecording);
            }
            if (motionDetect) {
                output.writeBool(6, motionDetect);
            }
            if (format != 0) {
                output.writeInt32(7, format);
            }
            if (nightMode) {
                output.writeBool(8, nightMode);
            }
            if (bitrate != 0) {
                // Written as unsigned, so a negative int is sent as its 32-bit pattern, which
                // takes five bytes.
                output.writeUInt32(9, bitrate);
            }
            if (gpsEnabled) {
                output.writeBool(10, gpsEnabled);
            }
            if (parkingMode) {
                output.writeBool(11, parkingMode);
            }
            if (autoRecord) {
                output.writeBool(12, autoRecord);
            }
            if (overlay) {
                output.writeBool(13, overlay);
            }
            if (frameRate != 0) {
                output.writeInt32(14, frameRate);
            }
            if (timestamp) {
                output.writeBool(15, timestamp);
            }
            // From field 16 on, the tag no longer fits in one byte: 16<<3 = 128 needs a two-byte
            // varint, so muted costs three bytes when true.
            if (muted) {
                output.writeBool(16, muted);
            }
            if (storage != 0) {
                output.writeInt32(17, storage);
            }
            // This compares against the clear() default, not the empty string. title must not be
            // null here, because equals is called on it.
            if (! title.equals("pb_callback_t")) {
                output.writeString(18, title);
            }
            if (! description.equals("pb_default_field_callback")) {  
                output.writeString(19, description);
            }
            if (duration != 0) {
                output.writeInt32(20, duration);
            }
            super.writeTo(output);
        }

        /**
         * Counts the bytes writeTo would emit, using the same conditions and field numbers. A
         * field added to one method but not the other makes getSerializedSize disagree with the
         * bytes actually written.
         */
        @Override
        protected int computeSerializedSize() {
            int size = 0;
            size += super.computeSerializedSize();
            // A negative int32 is sign-extended to ten bytes, so a negative cameraMode costs
            // eleven bytes including its tag.
            if (cameraMode != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(1, cameraMode);
            }
            if (resolution != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(2, resolution);
            }
            if (quality != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(3, quality);
            }
            if (!audioEnabled) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(4, audioEnabled);
            }
            if (loopRecording) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(5, loopRecording);
            }
            if (motionDetect) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(6, motionDetect);
            }
            if (format != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(7, format);
            }
            if (nightMode) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(8, nightMode);
            }
            if (bitrate != 0) {
                size += CodedOutputByteBufferNano
                    .computeUInt32Size(9, bitrate);
            }
            if (gpsEnabled) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(10, gpsEnabled);
            }
            if (parkingMode) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(11, parkingMode);
            }
            if (autoRecord) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(12, autoRecord);
            }
            if (overlay) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(13, overlay);
            }
            if (frameRate != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(14, frameRate);
            }
            if (timestamp) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(15, timestamp);
            }
            if (muted) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(16, muted);
            }
            if (storage != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(17, storage);
            }
            if (! title.equals("pb_callback_t")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(18, title);
            }
            if (! description.equals("pb_default_field_callback")) {  
                size += CodedOutputByteBufferNano
                    .computeStringSize(19, description);
            }
            if (duration != 0) {
                size += CodedOutputByteBufferNano
                    .computeInt32Size(20, duration);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at the end of the input. Each tag is the field number
         * shifted left three bits plus the wire type, for example 24 = 3<<3|0 for quality and 146
         * = 18<<3|2 for title. Fields missing from the input keep their current values, and if a
         * field appears more than once the last value read wins.
         */
        @Override
        public Config2 mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        cameraMode = input.readInt32();
                        break;
                    }
                    case 16: {
                        resolution = input.readInt32();
                        break;
                    }
                    case 24: {
                        // The value is read before it is checked, so its bytes are consumed either
                        // way. A value outside the six quality codes, such as 6, is discarded,
                        // quality keeps its previous value, and nothing is saved as an unknown
                        // field.
                        int value = input.readInt32();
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
                        audioEnabled = input.readBool();
                        break;
                    }
                    case 40: {
                        loopRecording = input.readBool();
                        break;
                    }
                    case 48: {
                        motionDetect = input.readBool();
                        break;
                    }
                    case 56: {
                        // Same read-then-filter step as quality, checked against the five format
                        // codes.
                        int value = input.readInt32();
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
                        nightMode = input.readBool();
                        break;
                    }
                    case 72: {
                        bitrate = input.readUInt32();
                        break;
                    }
                    case 80: {
                        gpsEnabled = input.readBool();
                        break;
                    }
                    case 88: {
                        parkingMode = input.readBool();
                        break;
                    }
                    case 96: {
                        autoRecord = input.readBool();
                        break;
                    }
                    case 104: {
                        overlay = input.readBool();
                        break;
                    }
                    case 112: {
                        frameRate = input.readInt32();
                        break;
                    }
                    case 120: {
                        timestamp = input.readBool();
                        break;
                    }
                    case 128: {
                        muted = input.readBool();
                        break;
                    }
                    case 136: {
                        // A storage value other than 0, 1 or 2 is consumed and ignored.
                        int value = input.readInt32();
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
                    case 146: {
                        title = input.readString();
                        break;
                    }
                    case 154: {
                        description = input.readString();
                        break;
                    }
                    case 160: {
                        // Tag 160 is field 20 with wire type 0. An accepted value is one of the
                        // MODE_ or AUDIO_ codes.
                        int value = input.readInt32();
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
                        // Unrecognized tags are skipped and kept in unknownFieldData so that
                        // writeTo emits them again. storeUnknownField returns false on an
                        // end-group tag, which ends this message.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Parses a whole byte array into a fresh Config2 via MessageNano.mergeFrom, which reports
         * malformed input as InvalidProtocolBufferNanoException.
         */
        public static Config2 parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Config2(), data);
        }

        /**
         * Reads until readTag returns 0 or an end-group tag. For an embedded message the caller
         * must first limit the input to the message length, as readMessage does.
         */
        public static Config2 parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Config2().mergeFrom(input);
        }
    }
}
