package com.mibetro.dashcam.message;

import c.d.b.a.a_2;
import c.d.b.a.b_2;
import c.d.b.a.d_2;
import c.d.b.a.h_2;
import c.d.b.a.i;
import c.d.b.a.k;

import java.io.IOException;

public interface Toggles {

    /**
     * One-of with a single boolean member; valueCase_ is 1 when it is set and 0 when it is not.
     */
    public static final class Toggle extends d_2<Toggle> {

        private static volatile Toggle[] emptyArrayCache;

        public static Toggle[] emptyArray() {
            // Lazily initializes the empty array
            if (emptyArrayCache == null) {
                synchronized (h_2.u) {
                    if (emptyArrayCache == null) {
                        emptyArrayCache = new Toggle[0];
                    }
                }
            }
            return emptyArrayCache;
        }


        public static final int TYPE_NONE = 0;

        public static final int TYPE_ENABLED = 1;
        public static final int TYPE_ENABLED_ALT = 1;

        private int valueCase_ = 0;
        private Object value;

        /**
         * Returns false both when unset and when set to false; isEnabled tells them apart.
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
         * Any call, even with false, marks the member present, and a(b_2) then writes it.
         */
        public Toggle setEnabled(boolean value) {
            this.valueCase_ = 1;
            this.value = value;
            return this;
        } 

        public Toggle clearValue() {
            valueCase_ = 0;
            value = null;
            return this;
        }

        public Toggle() {
            clear();
        }  

        public Toggle clear() {
            // Dropping the member means a cleared toggle writes nothing of its own.
            clearValue();
            b = null;
            a = -1;
            return this;
        }

        @Override
        public void a(b_2 output)
                throws IOException {
            if (valueCase_ == 1) {
                output.a(1, (Boolean) value);
            }
            super.a(output);
        }

        @Override
        protected int a() {
            int size = 0;
            size += super.a();
            if (valueCase_ == 1) {
                size += b_2
                        .b(1, (Boolean) value);
            }
            return size;
        }

        @Override
        public Toggle a(a_2 input)
                throws IOException {
            while (true) {
                int tag = input.w();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // Tag 8 is field 1 as a varint; the boolean is boxed into value.
                        value = input.d();
                        valueCase_ = 1;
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

        public static Toggle parseFrom(byte[] data)
                throws i {
            return k.a(new Toggle(), data);
        }

        public static Toggle parseFrom(a_2 input)
                throws IOException {
            return new Toggle().a(input);
        }
    }
}
