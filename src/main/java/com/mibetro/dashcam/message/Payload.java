package com.mibetro.dashcam.message;

import c.d.b.a.a_2;
import c.d.b.a.b_2;
import c.d.b.a.d_2;
import c.d.b.a.h_2;
import c.d.b.a.i;
import c.d.b.a.k;

import java.io.IOException;

public interface Payload {

    /**
     * One-of holding either an Info (case 1) or an Ack (case 2), never both. Each setter replaces
     * the other member.
     */
    public static final class Body extends d_2<Body> {

        private static volatile Body[] emptyArrayCache;

        public static Body[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (h_2.u) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Body[0];
                    }
                }
            }
            return emptyArrayCache;
        }


        public static final int TYPE_NONE = 0;

        public static final int TYPE_INFO = 1;
        public static final int TYPE_INFO_ALT = 1;
        public static final int TYPE_ACK = 2;

        private int valueCase_ = 0;
        private Object value;

        /**
         * Returns null unless Info is the current member; getAck behaves the same for case 2.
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
         * Null is refused, so value is non-null whenever valueCase_ is nonzero.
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
            b = null;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            // At most one branch runs, because valueCase_ holds a single value.
            if (valueCase_ == 1) {
                output.b(1, (k) value);
            }
            if (valueCase_ == 2) {
                output.b(2, (k) value);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            // Must mirror a(b_2) case for case.
            int size = 0;
            size += super.a();
            if (valueCase_ == 1) {
                size += b_2
                        .d(1, (k) value);
            }
            if (valueCase_ == 2) {
                size += b_2
                        .d(2, (k) value);
            }
            return size;
        }

        @Override
        public Body a(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.w();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 10 and 18 are fields 1 and 2 with wire type 2 (1 × 8 + 2, 2 × 8 + 2).
                    // An existing member of the same case is passed on rather than replaced.
                    case 10: {
                        if (valueCase_ != 1) {
                            value = new Info();
                        }
                        input.a((k) value);
                        valueCase_ = 1;
                        break;
                    }
                    case 18: {
                        if (valueCase_ != 2) {
                            value = new Ack();
                        }
                        input.a((k) value);
                        valueCase_ = 2;
                        break;
                    }
                    default: {
                        if (!a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static Body parseFrom(byte[] data)
                throws i {
            return k.a(new Body(), data);
        }

        public static Body parseFrom(a_2 input)
                throws IOException {
            return new Body().a(input);
        }

        /**
         * Five string fields, all defaulting to "".
         */
        public static final class Info extends d_2<Info> {
    
            private static volatile Info[] emptyArrayCache;
    
            public static Info[] emptyArray() {
                // Lazily initializes the empty array
                if (emptyArrayCache == null) {
                    synchronized (h_2.u) {
                        if (emptyArrayCache == null) {
                            emptyArrayCache = new Info[0];
                        }
                    }
                }
                return emptyArrayCache;
            }
    
    
            public String deviceName;
    
            public String firmwareVersion;

            public String serialNumber;
    
            public String model;
    
            public String vendor;
    
            public Info() {
                clear();
            }  
    
            /**
             * The methods below call equals on these fields, so none of them may be null.
             */
            public Info clear() {
                deviceName = "";
                firmwareVersion = "";
                serialNumber = "";
                model = "";
                vendor = "";
                b = null;
                a = -1;
                return this;
            }
    
            @Override
            public void a(b_2 output)
                    throws IOException {
                // deviceName is written even when it is empty; the other four are written only
                // when non-empty. a() must keep the same rule.
                output.a(1, deviceName);
                if (!firmwareVersion.equals("")) {
                    output.a(2, firmwareVersion);
                }
                if (!serialNumber.equals("")) {
                    output.a(3, serialNumber);
                }
                if (!model.equals("")) {
                    output.a(4, model);
                }
                if (!vendor.equals("")) {
                    output.a(5, vendor);
                }
                super.a(output);
            }
    
            @Override
            protected int a() {
                int size = 0;
                size += super.a();
                size += b_2
                        .b(1, deviceName);
                if (!firmwareVersion.equals("")) {
                    size += b_2
                            .b(2, firmwareVersion);
                }
                if (!serialNumber.equals("")) {
                    size += b_2
                            .b(3, serialNumber);
                }
                if (!model.equals("")) {
                    size += b_2
                            .b(4, model);
                }
                if (!vendor.equals("")) {
                    size += b_2
                            .b(5, vendor);
                }
                return size;
            }
    
            @Override
            public Info a(a_2 input)
                    throws IOException {
                while (true) {
                    int tag = input.w();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tags 10 to 42 step by 8: fields 1 to 5, each with wire type 2.
                        case 10: {
                            deviceName = input.v();
                            break;
                        }
                        case 18: {
                            firmwareVersion = input.v();
                            break;
                        }
                        case 26: {
                            serialNumber = input.v();
                            break;
                        }
                        case 34: {
                            model = input.v();
                            break;
                        }
                        case 42: {
                            vendor = input.v();
                            break;
                        }
                        default: {
                            // A false result ends parsing, keeping the fields already read.
                            if (!a(input, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }
            }
    
            public static Info parseFrom(byte[] data)
                    throws i {
                // Each call starts from a fresh instance with all five strings empty.
                return k.a(new Info(), data);
            }
    
            public static Info parseFrom(a_2 input)
                    throws IOException {
                return new Info().a(input);
            }
        }

        public static final class Ack extends d_2<Ack> {
    
            private static volatile Ack[] emptyArrayCache;
    
            public static Ack[] emptyArray() {
                // Lazily initializes the empty array
                if (emptyArrayCache == null) {
                    synchronized (h_2.u) {
                        if (emptyArrayCache == null) {
                            emptyArrayCache = new Ack[0];
                        }
                    }
                }
                return emptyArrayCache;
            }
    
    
            /**
             * Defaults to false, but is still always written.
             */
            public boolean acknowledged;
    
            public Ack() {
                clear();
            }  
    
            public Ack clear() {
                acknowledged = false;
                b = null;
                a = -1;
                return this;
            }
    
            @Override
            public void a(b_2 output)
                    throws IOException {
                // Written unconditionally, unlike the Config2 booleans, so false is present in the
                // output.
                output.a(1, acknowledged);
                super.a(output);
            }
    
            @Override
            protected int a() {
                int size = 0;
                size += super.a();
                size += b_2
                        .b(1, acknowledged);
                return size;
            }
    
            @Override
            public Ack a(a_2 input)
                    throws IOException {
                while (true) {
                    int tag = input.w();
                    switch (tag) {
                        case 0:
                            return this;
                        // Tag 8 is field 1 as a varint.
                        case 8: {
                            acknowledged = input.d();
                            break;
                        }
                        default: {
                            if (!a(input, tag)) {
                                return this;
                            }
                            break;
                        }
                    }
                }
            }
    
            public static Ack parseFrom(byte[] data)
                    throws i {
                return k.a(new Ack(), data);
            }
    
            public static Ack parseFrom(a_2 input)
                    throws IOException {
                return new Ack().a(input);
            }
        }
    }
}
