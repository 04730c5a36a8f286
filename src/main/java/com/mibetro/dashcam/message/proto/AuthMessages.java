package com.mibetro.dashcam.message.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface AuthMessages {

    /**
     * The phone's first auth step: its user id, plain and AES-encrypted with the device's BT key.
     */
    public static final class AuthRequest extends ExtendableMessageNano<AuthRequest> {

        public long userId;

        public byte[] encryptedUserId;

        public SystemMessages.SystemInfo systemInfo;

        public AuthRequest() {
            clear();
        }

        public AuthRequest clear() {
            userId = 0L;
            encryptedUserId = WireFormatNano.EMPTY_BYTES;
            systemInfo = null;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt64(1, userId);
            output.writeBytes(2, encryptedUserId);
            if (systemInfo != null) {
                output.writeMessage(3, systemInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize()
                    + CodedOutputByteBufferNano.computeInt64Size(1, userId)
                    + CodedOutputByteBufferNano.computeBytesSize(2, encryptedUserId);
            if (systemInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, systemInfo);
            }
            return size;
        }

        @Override
        public AuthRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        userId = input.readInt64();
                        break;
                    case 18:
                        encryptedUserId = input.readBytes();
                        break;
                    case 26:
                        if (systemInfo == null) {
                            systemInfo = new SystemMessages.SystemInfo();
                        }
                        input.readMessage(systemInfo);
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Challenge bytes in both directions: the camera's challenge (with its Wi-Fi identity on a
     * first bind) and the phone's answer from the cloud.
     */
    public static final class AuthChallenge extends ExtendableMessageNano<AuthChallenge> {

        public byte[] data;

        public SystemMessages.SystemInfo systemInfo;

        public String deviceId;

        public String wifiMac;

        public String ssid;

        public boolean hasPassword;

        public AuthChallenge() {
            clear();
        }

        public AuthChallenge clear() {
            data = WireFormatNano.EMPTY_BYTES;
            systemInfo = null;
            deviceId = "";
            wifiMac = "";
            ssid = "";
            hasPassword = false;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeBytes(1, data);
            if (systemInfo != null) {
                output.writeMessage(2, systemInfo);
            }
            output.writeString(3, deviceId);
            output.writeString(4, wifiMac);
            output.writeString(5, ssid);
            output.writeBool(6, hasPassword);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize()
                    + CodedOutputByteBufferNano.computeBytesSize(1, data);
            if (systemInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, systemInfo);
            }
            return size + CodedOutputByteBufferNano.computeStringSize(3, deviceId)
                    + CodedOutputByteBufferNano.computeStringSize(4, wifiMac)
                    + CodedOutputByteBufferNano.computeStringSize(5, ssid)
                    + CodedOutputByteBufferNano.computeBoolSize(6, hasPassword);
        }

        @Override
        public AuthChallenge mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        data = input.readBytes();
                        break;
                    case 18:
                        if (systemInfo == null) {
                            systemInfo = new SystemMessages.SystemInfo();
                        }
                        input.readMessage(systemInfo);
                        break;
                    case 26:
                        deviceId = input.readString();
                        break;
                    case 34:
                        wifiMac = input.readString();
                        break;
                    case 42:
                        ssid = input.readString();
                        break;
                    case 48:
                        hasPassword = input.readBool();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * The camera's refusal of an auth step; code 4 is a user id that does not match the binding.
     */
    public static final class AuthError extends ExtendableMessageNano<AuthError> {

        public int code;

        public AuthError() {
            clear();
        }

        public AuthError clear() {
            code = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, code);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, code);
        }

        @Override
        public AuthError mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.readInt32();
                        break;
                    default:
                        if (!storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
