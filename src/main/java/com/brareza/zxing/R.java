package com.brareza.zxing;

public final class R {
    private R() {
    }

    /**
     * 声音资源
     */
    public static final class raw {
        public static final int beep = 2131755008;

        private raw() {
        }
    }

    /**
     * 视图布局资源
     */
    public static final class layout {
        public static final int capture = 2131558553;

        private layout() {
        }
    }

    public static final class id {
        public static final int auto_focus = 2131361958;
        public static final int corner_blue = 2131362161;
        public static final int decode = 2131362194;
        public static final int decode_failed = 2131362195;
        public static final int decode_succeeded = 2131362196;
        public static final int encode_failed = 2131362296;
        public static final int encode_succeeded = 2131362297;
        public static final int launch_product_query = 2131362637;
        public static final int no_internet_tv = 2131362789;
        public static final int preview_view = 2131362906;
        public static final int quit = 2131362955;
        public static final int restart_preview = 2131362977;
        public static final int return_scan_result = 2131362981;
        public static final int scan_info = 2131363053;
        public static final int viewfinder_view = 2131363720;
        public static final int viewfinder_view_block = 2131363721;
        public static final int viewfinder_view_linearlayout = 2131363722;

        private id() {
        }
    }

    public static final class drawable {
        public static final int corner_blue = 2131231067;
        public static final int ic_scan_corner_white = 2131231333;
        public static final int ic_scan_line = 2131231334;
        public static final int saosao_tip_bg = 2131231447;
        public static final int sweeptips_line = 2131231475;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int capture_notice_layout_margin_top = 2131165277;
        public static final int homepage_item_spacing = 2131165396;

        private dimen() {
        }
    }

    public static final class color {
        public static final int possible_result_points = 2131100003;
        public static final int result_view = 2131100016;
        public static final int transparent = 2131100088;
        public static final int viewfinder_frame = 2131100092;
        public static final int viewfinder_laser = 2131100093;
        public static final int viewfinder_mask = 2131100094;
        public static final int white = 2131100095;
        public static final int white_60 = 2131100101;

        private color() {
        }
    }
}
