/*
 * Holds Body, a protobuf-nano message whose only content is a oneof with either an Info record
 * (field 1) or an Ack flag (field 2), together with those two nested message types. Body stores
 * the member as an Object tagged by valueCase_. writeTo writes the member as a length-delimited
 * submessage. mergeFrom merges incoming bytes into an existing member of the same kind, or
 * replaces the member otherwise. Info carries five strings: deviceName is always written and the
 * other four only when non-empty. Ack carries one boolean and always writes it.
 */
package com.mibetro.dashcam.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface Payload {

    public static final class Body extends ExtendableMessageNano<Body> {

        private static volatile Body[] emptyArrayCache;

        /**
         * Body, Info and Ack each use the same lazily created shared empty array, and each has its
         * own cache field.
         */
        public static Body[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Body[0];
                    }
                }
            }
            return emptyArrayCache;
        }


        /**
         * These numbers equal the valueCase_ values: 0 for no member, 1 for Info, 2 for Ack.
         */
        public static final int TYPE_NONE = 0;

        public static final int TYPE_INFO = 1;
        public static final int TYPE_INFO_ALT = 1;
        public static final int TYPE_ACK = 2;

        /**
         * 1 while value holds an Info, 2 while it holds an Ack, 0 when empty. Every cast of value
         * is guarded by a test of this field.
         */
        private int valueCase_ = 0;
        private Object value;

        /**
         * Returns null unless an Info is held, so an Ack in the slot also gives null here.
         */
        public Info getInfo() {
            if (valueCase_ == 1) {
                return (Info) value;
            }
            return null;
        }
        
        public Ack getAck() {
            if (valueCase_ == 2) {
                return (Ack) value;
            }
            return null;
        }
    
        public int getValueCase() {
            return this.valueCase_;
        }

        public boolean isInfo() {
            return valueCase_ == 1;
        }
        
        public boolean isAck() {
            return valueCase_ == 2;
        }

        /**
         * Replaces any Ack that was held. The Info is stored by reference, so later changes to it
         * show up when this Body is written.
         */
        public Body setInfo(Info value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                valueCase_ = 1;
                this.value = value;
            }
            return this;
        } 
        
        public Body setAck(Ack value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                valueCase_ = 2;
                this.value = value;
            }
            return this;
        }

        /**
         * Resets the case to 0, after which writeTo emits nothing for the member.
         */
        public Body clearValue() {
            valueCase_ = 0;
            value = null;
            return this;
        }

        public Body() {
            clear();
        }  

        public Body clear() {
            clearValue();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * A Body holding an Ack with acknowledged = true writes 12 02 08 01: tag 18, length 2,
         * then the Ack's own two bytes.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (valueCase_ == 1) {
                output.writeMessage(1, (MessageNano) value);
            }
            if (valueCase_ == 2) {
                output.writeMessage(2, (MessageNano) value);
            }
            super.writeTo(output);
        }

        /**
         * Each submessage is counted as its tag, its length varint and its own size, the same
         * three parts writeTo emits.
         */
        @Override
        protected int computeSerializedSize() {
            // Must mirror writeTo case for case.
            int size = 0;
            size += super.computeSerializedSize();
            if (valueCase_ == 1) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(1, (MessageNano) value);
            }
            if (valueCase_ == 2) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(2, (MessageNano) value);
            }
            return size;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2 with wire type 2. readMessage reads the length prefix
         * and confines the nested mergeFrom to that many bytes.
         */
        @Override
        public Body mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // If an Ack was held it is dropped here. Two Info fields in a row merge,
                        // with the later strings overwriting the earlier ones.
                        if (valueCase_ != 1) {
                            value = new Info();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 1;
                        break;
                    }
                    case 18: {
                        // Likewise, an Info that was held is discarded when an Ack field arrives.
                        if (valueCase_ != 2) {
                            value = new Ack();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 2;
                        break;
                    }
                    default: {
                        // Unknown tags are skipped and kept, and an end-group tag ends the loop.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Builds a fresh Body from a complete byte array.
         */
        public static Body parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Body(), data);
        }

        public static Body parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Body().mergeFrom(input);
        }

        /**
         * Nested message with five string fields, numbered 1 to 5 in declaration order.
         */
        public static final class Info extends ExtendableMessageNano<Info> {
    
            private static volatile Info[] emptyArrayCache;
    
            public static Info[] emptyArray() {
                // Lazily initializes the empty array
                if (emptyArrayCache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (emptyArrayCache == null) {
                            emptyArrayCache = new Info[0];
                        }
                    }
                }
                return emptyArrayCache;
            }
    
    
            /**
             * Always serialized, even when empty, unlike the other four strings.
             */
            public String deviceName;
    
            public String firmwareVersion;

            public String serialNumber;
    
            public String model;
    
            public String vendor;
    
            public Info() {
                clear();
            }  
    
            /**
             * Resets each string to "" rather than null. writeTo and computeSerializedSize call
             * equals on each of them, so they must not be null.
             */
            public Info clear() {
                deviceName = "";
                firmwareVersion = "";
                serialNumber = "";
                model = "";
                vendor = "";
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }
    
            /**
             * An empty Info still writes 0A 00 (field 1, length 0), two bytes in all.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                output.writeString(1, deviceName);
                if (!firmwareVersion.equals("")) {
                    output.writeString(2, firmwareVersion);
                }
                if (!serialNumber.equals("")) {
                    output.writeString(3, serialNumber);
                }
                if (!model.equals("")) {
                    output.writeString(4, model);
                }
                if (!vendor.equals("")) {
                    output.writeString(5, vendor);
                }
                super.writeTo(output);
            }
    
            @Override
            protected int computeSerializedSize() {
                // Counts field 1 unconditionally to match writeTo, and the other four only when
                // non-empty.
                int size = 0;
                size += super.computeSerializedSize();
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, deviceName);
                if (!firmwareVersion.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(2, firmwareVersion);
                }
                if (!serialNumber.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(3, serialNumber);
                }
                if (!model.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(4, model);
                }
                if (!vendor.equals("")) {
                    size += CodedOutputByteBufferNano
                            .computeStringSize(5, vendor);
                }
                return size;
            }
    
            @Override
            public Info mergeFrom(CodedInputByteBufferNano input)
                    throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tags 10 to 42 go up in steps of 8, one per field from 1 to 5, each with
                        // wire type 2.
                        case 10: {
                            deviceName = input.readString();
                            break;
                        }
                        case 18: {
                            firmwareVersion = input.readString();
                            break;
                        }
                        case 26: {
                            serialNumber = input.readString();
                            break;
                        }
                        case 34: {
                            model = input.readString();
                            break;
                        }
                        case 42: {
                            vendor = input.readString();
                            break;
                        }
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }
            }
    
            public static Info parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Info(), data);
            }
    
            public static Info parseFrom(CodedInputByteBufferNano input)
                    throws IOException {
                return new Info().mergeFrom(input);
            }
        }

        /**
         * Nested message with a single boolean at field 1.
         */
        public static final class Ack extends ExtendableMessageNano<Ack> {
    
            private static volatile Ack[] emptyArrayCache;
    
            public static Ack[] emptyArray() {
                // Lazily initializes the empty array
                if (emptyArrayCache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (emptyArrayCache == null) {
                            emptyArrayCache = new Ack[0];
                        }
                    }
                }
                return emptyArrayCache;
            }
    
    
            public boolean acknowledged;
    
            public Ack() {
                clear();
            }  
    
            public Ack clear() {
                acknowledged = false;
                unknownFieldData = null;
                cachedSize = -1;
                return this;
            }
    
            /**
             * Always writes the flag, so false costs two bytes (08 00) rather than none.
             */
            @Override
            public void writeTo(CodedOutputByteBufferNano output)
                    throws IOException {
                output.writeBool(1, acknowledged);
                super.writeTo(output);
            }
    
            @Override
            protected int computeSerializedSize() {
                int size = 0;
                size += super.computeSerializedSize();
                // Always 2: one tag byte and one value byte, matching the unconditional write.
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, acknowledged);
                return size;
            }
    
            @Override
            public Ack mergeFrom(CodedInputByteBufferNano input)
                    throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8: {
                            // Later occurrences overwrite earlier ones. An input with no field 1
                            // leaves the current value as it is.
                            acknowledged = input.readBool();
                            break;
                        }
                        default: {
                            if (!storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }
            }
    
            public static Ack parseFrom(byte[] data)
                    throws InvalidProtocolBufferNanoException {
                return MessageNano.mergeFrom(new Ack(), data);
            }
    
            public static Ack parseFrom(CodedInputByteBufferNano input)
                    throws IOException {
                return new Ack().mergeFrom(input);
            }
        }
    }
}
