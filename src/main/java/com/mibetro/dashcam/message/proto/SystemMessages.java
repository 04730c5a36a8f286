package com.mibetro.dashcam.message.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;

import java.io.IOException;

public interface SystemMessages {

    /**
     * The phone's platform (0 = Android) and OS version, sent with each auth step.
     */
    public static final class SystemInfo extends ExtendableMessageNano<SystemInfo> {

        public int platform;

        public int osVersion;

        public SystemInfo() {
            clear();
        }

        public SystemInfo clear() {
            platform = 0;
            osVersion = 0;
            unknownFieldData = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeInt32(1, platform);
            output.writeInt32(2, osVersion);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize()
                    + CodedOutputByteBufferNano.computeInt32Size(1, platform)
                    + CodedOutputByteBufferNano.computeInt32Size(2, osVersion);
        }

        @Override
        public SystemInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        platform = input.readInt32();
                        break;
                    case 16:
                        osVersion = input.readInt32();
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
