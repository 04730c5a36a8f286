/*
 * Holds Toggle, a protobuf-nano message whose single oneof member is a boolean at field 1. The
 * boolean is boxed into the Object value, and valueCase_ is 1 while it is present and 0 otherwise.
 * So a Toggle can tell "unset" apart from "false": writeTo emits nothing in the first case and 08
 * 00 in the second. mergeFrom sets the case whenever tag 8 appears.
 */
package com.mibetro.dashcam.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface Toggles {

    public static final class Toggle extends ExtendableMessageNano<Toggle> {

        private static volatile Toggle[] emptyArrayCache;

        public static Toggle[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Toggle[0];
                    }
                }
            }
            return emptyArrayCache;
        }


        /**
         * TYPE_ENABLED equals the valueCase_ value for the boolean member, and TYPE_NONE equals
         * the empty case.
         */
        public static final int TYPE_NONE = 0;

        public static final int TYPE_ENABLED = 1;
        public static final int TYPE_ENABLED_ALT = 1;

        private int valueCase_ = 0;
        private Object value;

        /**
         * Returns false both when unset and when set to false. isEnabled tells the two apart.
         */
        public boolean getEnabled() {
            if (valueCase_ == 1) {
                return (Boolean) value;
            }
            return false;
        }

        public int getValueCase() {
            return this.valueCase_;
        }

        public boolean isEnabled() {
            return valueCase_ == 1;
        }

        /**
         * Any call, even with false, marks the member present, and writeTo then writes it.
         */
        public Toggle setEnabled(boolean value) {
            this.valueCase_ = 1;
            this.value = value;
            return this;
        } 

        /**
         * Back to case 0, so writeTo emits nothing for the member.
         */
        public Toggle clearValue() {
            valueCase_ = 0;
            value = null;
            return this;
        }

        public Toggle() {
            clear();
        }  

        public Toggle clear() {
            clearValue();
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (valueCase_ == 1) {
                // Unboxes the stored Boolean. Only the case test guards this cast.
                output.writeBool(1, (Boolean) value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = 0;
            size += super.computeSerializedSize();
            if (valueCase_ == 1) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(1, (Boolean) value);
            }
            return size;
        }

        @Override
        public Toggle mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // A later tag 8 overwrites an earlier one. There is no nested message to
                        // merge into.
                        value = input.readBool();
                        valueCase_ = 1;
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
         * Builds a fresh Toggle from a complete byte array.
         */
        public static Toggle parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Toggle(), data);
        }

        public static Toggle parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new Toggle().mergeFrom(input);
        }
    }
}
