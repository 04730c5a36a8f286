/*
 * Holds Request2, a protobuf-nano message with two integers that are always written and one oneof
 * slot. The slot holds an acknowledgement, a payload body, a toggle or a signed number. It is kept
 * as an Object plus valueCase_, which records the field number of the member held, or 0 for none.
 * Each setter replaces whatever member was there, and each getter returns null or 0 unless the
 * case matches. writeTo, computeSerializedSize and mergeFrom all key on the same field numbers 3,
 * 4, 6 and 100.
 */
package com.mibetro.dashcam.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface Envelope {

    public static final class Request2 extends ExtendableMessageNano<Request2> {

        private static volatile Request2[] emptyArrayCache;

        /**
         * Double-checked creation: the volatile field lets threads that skip the lock see the
         * array once it is set. The lock object InternalNano.LAZY_INIT_LOCK is shared by every message type in these
         * files.
         */
        public static Request2[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Request2[0];
                    }
                }
            }
            return emptyArrayCache;
        }

        /**
         * mergeFrom uses these codes as the accepted set for field 1: only the values 0, 1, 2 and
         * 4 are stored in requestId.
         */
        public static final int TYPE_NOT_SET = 0;
        public static final int TYPE_SEQUENCE = 1;
        public static final int TYPE_OPERATION = 2;
        public static final int TYPE_PAYLOAD = 4;
        public static final int TYPE_ACK = 3;
        public static final int TYPE_TOGGLE = 4;
        public static final int TYPE_TIMEOUT = 6;
        public static final int TYPE_NUMBER = 100;

        public int requestId;

        public int retryCount;

        /**
         * Field number of the member now in value: 0, 3, 4, 6 or 100. Every accessor and both
         * serializing methods test this before casting value.
         */
        private int valueCase_ = 0;
        /**
         * Holds an Acks.Acknowledgement, a Payload.Body, a Toggles.Toggle or a boxed Integer,
         * matching valueCase_. It is null when the case is 0.
         */
        private Object value;

        /**
         * Returns null when the slot holds any other member or none.
         */
        public Acks.Acknowledgement getAck() {
            if (valueCase_ == 3) {
                return (Acks.Acknowledgement) value;
            }
            return null;
        }

        /**
         * Returns 0 both when the number is unset and when it is set to 0. Use isNumber to tell
         * the two apart.
         */
        public int getNumber() {
            if (valueCase_ == 100) {
                return (Integer) value;
            }
            return 0;
        }

        public int getValueCase() {
            return this.valueCase_;
        }

        public Toggles.Toggle getToggle() {
            if (valueCase_ == 6) {
                return (Toggles.Toggle) value;
            }
            return null;
        }

        public Payload.Body getPayload() {
            if (valueCase_ == 4) {
                return (Payload.Body) value;
            }
            return null;
        }

        public boolean isAck() {
            return valueCase_ == 3;
        }

        public boolean isNumber() {
            return valueCase_ == 100;
        }

        public boolean isToggle() {
            return valueCase_ == 6;
        }

        public boolean isPayload() {
            return valueCase_ == 4;
        }

        /**
         * Rejects null, so value is never null while valueCase_ names a message member. Setting
         * any member discards the one held before.
         */
        public Request2 setAck(Acks.Acknowledgement value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                valueCase_ = 3;
                this.value = value;
            }
            return this;
        }

        public Request2 setPayload(Payload.Body value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                valueCase_ = 4;
                this.value = value;
            }
            return this;
        }

        public Request2 setToggle(Toggles.Toggle value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                valueCase_ = 6;
                this.value = value;
            }
            return this;
        }

        /**
         * The int is boxed into an Integer, which getNumber and writeTo unbox again.
         */
        public Request2 setNumber(int newValue) {
            valueCase_ = 100;
            value = newValue;
            return this;
        }

        public Request2 clearValue() {
            valueCase_ = 0;
            value = null;
            return this;
        }

        public Request2() {
            clear();
        }

        /**
         * Calling clearValue here puts the oneof back to case 0 along with the two integers.
         */
        public Request2 clear() {
            requestId = 0;
            retryCount = 0;
            clearValue();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        /**
         * requestId and retryCount are written even when they are 0. A cleared Request2 still
         * serializes to four bytes: 08 00 10 00.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            output.writeInt32(1, requestId);
            output.writeUInt32(2, retryCount);
            if (valueCase_ == 3) {
                output.writeMessage(3, (MessageNano) value);
            }
            if (valueCase_ == 4) {
                output.writeMessage(4, (MessageNano) value);
            }
            if (valueCase_ == 6) {
                output.writeMessage(6, (MessageNano) value);
            }
            if (valueCase_ == 100) {
                // Field 100 uses zigzag sint32, so -1 is written as 1 and 1 as 2. Its tag, 800,
                // takes two bytes.
                output.writeSInt32(100, (Integer) value);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must test the same cases and field numbers as writeTo above, field for field, so the
            // two stay consistent when fields are added.
            int size = 0;
            size += super.computeSerializedSize();
            size += CodedOutputByteBufferNano
                    .computeInt32Size(1, requestId);
            size += CodedOutputByteBufferNano
                    .computeUInt32Size(2, retryCount);
            if (valueCase_ == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) value);
            }
            if (valueCase_ == 4) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) value);
            }
            if (valueCase_ == 6) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) value);
            }
            if (valueCase_ == 100) {
                size += CodedOutputByteBufferNano.computeSInt32Size(100, (Integer) value);
            }
            return size;
        }

        @Override
        public Request2 mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // Only the four accepted codes reach requestId. Any other value, such as
                        // 3, is consumed and dropped, and requestId keeps its previous value.
                        int type = input.readInt32();
                        switch (type) {
                            case TYPE_NOT_SET:
                            case TYPE_SEQUENCE:
                            case TYPE_OPERATION:
                            case TYPE_PAYLOAD: {
                                requestId = type;
                                break;
                            }
                        }
                        break;
                    }
                    case 16: {
                        retryCount = input.readUInt32();
                        break;
                    }
                    case 26: {
                        // If the slot already holds an acknowledgement, the incoming bytes merge
                        // into it. Otherwise a new instance replaces whatever member was there.
                        if (valueCase_ != 3) {
                            value = new Acks.Acknowledgement();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 3;
                        break;
                    }
                    case 34: {
                        if (valueCase_ != 4) {
                            value = new Payload.Body();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 4;
                        break;
                    }
                    case 50: {
                        if (valueCase_ != 6) {
                            value = new Toggles.Toggle();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 6;
                        break;
                    }
                    case 800: {
                        // 800 = 100<<3 with wire type 0. readSInt32 reverses the zigzag encoding.
                        value = input.readSInt32();
                        valueCase_ = 100;
                        break;
                    }
                    default: {
                        // Unknown tags are kept for re-emission, and an end-group tag stops the
                        // loop.
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static Request2 parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            // Builds a fresh Request2 from a complete byte array.
            return MessageNano.mergeFrom(new Request2(), data);
        }

        public static Request2 parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Request2().mergeFrom(input);
        }
    }
}
