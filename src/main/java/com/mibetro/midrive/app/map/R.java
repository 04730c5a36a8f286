package com.mibetro.midrive.app.map;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int marker_bg = 2131231358;

        private drawable() {}
    }

    public static final class id {
        public static final int map = 2131362700;

        public static final int map_location_anchor = 2131362702;

        public static final int map_root = 2131362703;

        public static final int text = 2131363279;

        public static final int text_container = 2131363317;

        public static final int img = 2131362469;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_a_map = 2131558800;

        public static final int fragment_d_map = 2131558811;

        public static final int map_location_anchor = 2131559014;

        public static final int custom_marker_view = 2131558563;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int end = 2131624491;

        public static final int end_marker = 2131624492;

        public static final int ic_my_location = 2131624738;

        public static final int location = 2131624961;

        public static final int location_car = 2131624962;

        public static final int man = 2131624970;

        public static final int pink_dot = 2131625024;

        public static final int start = 2131625122;

        public static final int start_marker = 2131625123;

        public static final int bus = 2131624008;

        public static final int car = 2131624016;

        private mipmap() {
        }
    }

}
