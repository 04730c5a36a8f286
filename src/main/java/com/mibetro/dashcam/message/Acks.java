package com.mibetro.dashcam.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.dashcam.message.proto.AuthMessages;

import java.io.IOException;

public interface Acks {

    /**
     * The ack member (field 3) of Envelope.Request2: one-of holding the auth request the phone
     * sends (case 1), the challenge either side sends (case 2) or the camera's error (case 3).
     */
    public static final class Acknowledgement extends ExtendableMessageNano<Acknowledgement> {

        private int valueCase_ = 0;
        private Object value;

        public AuthMessages.AuthRequest getAuthRequest() {
            if (valueCase_ == 1) {
                return (AuthMessages.AuthRequest) value;
            }
            return null;
        }

        public AuthMessages.AuthChallenge getChallenge() {
            if (valueCase_ == 2) {
                return (AuthMessages.AuthChallenge) value;
            }
            return null;
        }

        public AuthMessages.AuthError getError() {
            if (valueCase_ == 3) {
                return (AuthMessages.AuthError) value;
            }
            return null;
        }

        public Acknowledgement setAuthRequest(AuthMessages.AuthRequest value) {
            return set(1, value);
        }

        public Acknowledgement setAuthChallenge(AuthMessages.AuthChallenge value) {
            return set(2, value);
        }

        public Acknowledgement setError(AuthMessages.AuthError value) {
            return set(3, value);
        }

        private Acknowledgement set(int valueCase, MessageNano value) {
            if (value == null) {
                throw new NullPointerException();
            }
            valueCase_ = valueCase;
            this.value = value;
            return this;
        }

        public Acknowledgement() {
            clear();
        }

        public Acknowledgement clear() {
            valueCase_ = 0;
            value = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (valueCase_ != 0) {
                output.writeMessage(valueCase_, (MessageNano) value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (valueCase_ != 0) {
                size += CodedOutputByteBufferNano.computeMessageSize(valueCase_, (MessageNano) value);
            }
            return size;
        }

        @Override
        public Acknowledgement mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Fields 1, 2 and 3, length-delimited.
                    case 10: {
                        if (valueCase_ != 1) {
                            value = new AuthMessages.AuthRequest();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 1;
                        break;
                    }
                    case 18: {
                        if (valueCase_ != 2) {
                            value = new AuthMessages.AuthChallenge();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 2;
                        break;
                    }
                    case 26: {
                        if (valueCase_ != 3) {
                            value = new AuthMessages.AuthError();
                        }
                        input.readMessage((MessageNano) value);
                        valueCase_ = 3;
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
    }
}
