package com.mibetro.midrive.viewer;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int RsView_panel = 0;
        public static final int[] RsView = { 2130969258 };
        public static final int VideoView_enableAudioFocus = 0;
        public static final int VideoView_looping = 1;
        public static final int VideoView_playerBackgroundColor = 2;
        public static final int VideoView_screenScaleType = 3;
        public static final int[] VideoView = { 2130968909, 2130969169, 2130969279, 2130969362 };

        private styleable() {
        }
    }

    public static final class string {
        public static final int ijk_N_A = 2131822424;
        public static final int ijk_TrackType_audio = 2131822425;
        public static final int ijk_TrackType_metadata = 2131822426;
        public static final int ijk_TrackType_subtitle = 2131822427;
        public static final int ijk_TrackType_timedtext = 2131822428;
        public static final int ijk_TrackType_unknown = 2131822429;
        public static final int ijk_TrackType_video = 2131822430;
        public static final int ijk_VideoView_ar_16_9_fit_parent = 2131822431;
        public static final int ijk_VideoView_ar_4_3_fit_parent = 2131822432;
        public static final int ijk_VideoView_ar_aspect_fill_parent = 2131822433;
        public static final int ijk_VideoView_ar_aspect_fit_parent = 2131822434;
        public static final int ijk_VideoView_ar_aspect_wrap_content = 2131822435;
        public static final int ijk_VideoView_ar_match_parent = 2131822436;
        public static final int ijk_VideoView_render_none = 2131822437;
        public static final int ijk_VideoView_render_surface_view = 2131822438;
        public static final int ijk_VideoView_render_texture_view = 2131822439;
        public static final int ijk_a_cache = 2131822440;
        public static final int ijk_bit_rate = 2131822441;
        public static final int ijk_close = 2131822442;
        public static final int ijk_fps = 2131822443;
        public static final int ijk_load_cost = 2131822444;
        public static final int ijk_media_information = 2131822445;
        public static final int ijk_mi__selected_audio_track = 2131822446;
        public static final int ijk_mi__selected_video_track = 2131822447;
        public static final int ijk_mi_bit_rate = 2131822448;
        public static final int ijk_mi_channels = 2131822449;
        public static final int ijk_mi_codec = 2131822450;
        public static final int ijk_mi_frame_rate = 2131822451;
        public static final int ijk_mi_language = 2131822452;
        public static final int ijk_mi_length = 2131822453;
        public static final int ijk_mi_media = 2131822454;
        public static final int ijk_mi_pixel_format = 2131822455;
        public static final int ijk_mi_player = 2131822456;
        public static final int ijk_mi_profile_level = 2131822457;
        public static final int ijk_mi_resolution = 2131822458;
        public static final int ijk_mi_sample_rate = 2131822459;
        public static final int ijk_mi_stream_fmt1 = 2131822460;
        public static final int ijk_mi_type = 2131822461;
        public static final int ijk_seek_cost = 2131822462;
        public static final int ijk_seek_load_cost = 2131822463;
        public static final int ijk_tcp_speed = 2131822464;
        public static final int ijk_v_cache = 2131822465;
        public static final int ijk_vdec = 2131822466;
        public static final int ijk_video_cached_packets = 2131822467;
        public static final int midrive_media_panel_car_dis = 2131822537;
        public static final int midrive_media_rs_panel_acceleration_value = 2131822538;
        public static final int midrive_media_rs_panel_altitude = 2131822539;
        public static final int midrive_media_rs_panel_current_speed = 2131822540;
        public static final int midrive_media_rs_panel_float = 2131822541;
        public static final int midrive_media_video_speed_05x = 2131822542;
        public static final int midrive_media_video_speed_1x = 2131822543;
        public static final int midrive_media_video_speed_2x = 2131822544;
        public static final int playback_speed = 2131822783;
        public static final int playback_speed_fast = 2131822784;
        public static final int playback_speed_normal = 2131822785;
        public static final int playback_speed_slow = 2131822786;
        public static final int rs_acceleration = 2131822863;
        public static final int rs_direction = 2131822864;
        public static final int rs_pitch_angle = 2131822865;
        public static final int rs_roll_angle = 2131822866;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int midrive_ic_connect = 2131624971;
        public static final int midrive_ic_loading = 2131624972;
        public static final int midrive_ic_media_back_normal = 2131624973;
        public static final int midrive_ic_media_back_press = 2131624974;
        public static final int midrive_ic_media_brightness_high = 2131624975;
        public static final int midrive_ic_media_brightness_low = 2131624976;
        public static final int midrive_ic_media_brightness_middle = 2131624977;
        public static final int midrive_ic_media_controller_exit_fullscreen_normal = 2131624978;
        public static final int midrive_ic_media_controller_exit_fullscreen_press = 2131624979;
        public static final int midrive_ic_media_controller_f_pause_normal = 2131624980;
        public static final int midrive_ic_media_controller_f_pause_press = 2131624981;
        public static final int midrive_ic_media_controller_f_play_normal = 2131624982;
        public static final int midrive_ic_media_controller_f_play_press = 2131624983;
        public static final int midrive_ic_media_controller_fullscreen_normal = 2131624984;
        public static final int midrive_ic_media_controller_fullscreen_press = 2131624985;
        public static final int midrive_ic_media_controller_pause_normal = 2131624986;
        public static final int midrive_ic_media_controller_pause_press = 2131624987;
        public static final int midrive_ic_media_controller_play_normal = 2131624988;
        public static final int midrive_ic_media_controller_play_press = 2131624989;
        public static final int midrive_ic_media_play_normal = 2131624990;
        public static final int midrive_ic_media_play_press = 2131624991;
        public static final int midrive_ic_media_volume_high = 2131624992;
        public static final int midrive_ic_media_volume_low = 2131624993;
        public static final int midrive_ic_media_volume_middle = 2131624994;
        public static final int midrive_media__ic_rs_panel_up = 2131624995;
        public static final int midrive_media_bg_rs_panel = 2131624996;
        public static final int midrive_media_bg_rs_panel_speed = 2131624997;
        public static final int midrive_media_bottom_mask = 2131624998;
        public static final int midrive_media_full_bottom_mask = 2131624999;
        public static final int midrive_media_full_top_mask = 2131625000;
        public static final int midrive_media_ic_rs_panel_down_arrow = 2131625001;
        public static final int midrive_media_rs_bg_pitch_angle = 2131625002;
        public static final int midrive_media_rs_bg_road = 2131625003;
        public static final int midrive_media_rs_bg_roll_angle = 2131625004;
        public static final int midrive_media_rs_bg_speed_limit = 2131625005;
        public static final int midrive_media_rs_ic_slow_down = 2131625006;
        public static final int midrive_media_rs_ic_speed_up = 2131625007;
        public static final int midrive_media_rs_ic_turn = 2131625008;
        public static final int midrive_media_rs_person_warning = 2131625009;
        public static final int midrive_media_rs_road_arrow = 2131625010;
        public static final int midrive_media_rs_road_line = 2131625011;
        public static final int midrive_media_rs_road_line_yellow = 2131625012;
        public static final int midrive_media_rs_speed_limit = 2131625013;
        public static final int midrive_media_top_mask = 2131625014;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int hicam_video_player = 2131558845;
        public static final int ijk_table_media_info = 2131558855;
        public static final int ijk_table_media_info_row1 = 2131558856;
        public static final int ijk_table_media_info_row2 = 2131558857;
        public static final int ijk_table_media_info_section = 2131558858;
        public static final int mai_player_layout_complete_view = 2131559004;
        public static final int mai_player_layout_error_view = 2131559005;
        public static final int mai_player_layout_gesture_control_view = 2131559006;
        public static final int mai_player_layout_live_control_view = 2131559007;
        public static final int mai_player_layout_prepare_view = 2131559008;
        public static final int mai_player_layout_standard_controller = 2131559009;
        public static final int mai_player_layout_title_view = 2131559010;
        public static final int mai_player_layout_vod_control_view = 2131559011;
        public static final int midrive_ijk_preview_player = 2131559018;
        public static final int midrive_ijk_video_player = 2131559019;
        public static final int midrive_media_controller = 2131559020;
        public static final int midrive_media_layout_rs_panel = 2131559021;
        public static final int midrive_media_speed_view = 2131559022;
        public static final int midrive_rs_panel = 2131559023;
        public static final int midrive_vlc_media_controller = 2131559024;
        public static final int midrive_vlc_preview_player = 2131559025;

        private layout() {
        }
    }

    public static final class id {
        public static final int back = 2131361960;
        public static final int bottom_container = 2131361986;
        public static final int bottom_mask = 2131361989;
        public static final int bottom_progress = 2131361990;
        public static final int button_container = 2131362012;
        public static final int center_container = 2131362056;
        public static final int change_brightness = 2131362062;
        public static final int change_brightness_img = 2131362063;
        public static final int change_brightness_progress = 2131362064;
        public static final int change_position = 2131362066;
        public static final int change_position_current = 2131362067;
        public static final int change_position_progress = 2131362068;
        public static final int change_volume = 2131362076;
        public static final int change_volume_img = 2131362077;
        public static final int change_volume_progress = 2131362078;
        public static final int cl_acceleration = 2131362110;
        public static final int cl_altitude = 2131362111;
        public static final int cl_direction = 2131362113;
        public static final int cl_down = 2131362114;
        public static final int cl_pitch_angle = 2131362116;
        public static final int cl_roll_angle = 2131362117;
        public static final int cl_speed = 2131362118;
        public static final int cl_up = 2131362119;
        public static final int complete_container = 2131362140;
        public static final int controller = 2131362156;
        public static final int curr_time = 2131362166;
        public static final int default_mask = 2131362199;
        public static final int default_preview = 2131362200;
        public static final int f_controller_bar = 2131362321;
        public static final int f_curr_time = 2131362322;
        public static final int f_fullscreen = 2131362323;
        public static final int f_iv_play = 2131362324;
        public static final int f_seekBar = 2131362325;
        public static final int f_total_time = 2131362326;
        public static final int f_video_quality = 2131362327;
        public static final int forground_frame = 2131362363;
        public static final int fullscreen = 2131362369;
        public static final int gps_container = 2131362382;
        public static final int hud_view = 2131362442;
        public static final int image_speed_contanier = 2131362467;
        public static final int img_acceleration = 2131362470;
        public static final int img_action = 2131362471;
        public static final int img_action_down = 2131362472;
        public static final int img_altitude = 2131362473;
        public static final int img_direction = 2131362475;
        public static final int img_direction_arrow = 2131362476;
        public static final int img_pitch_angle = 2131362478;
        public static final int img_roll_angle = 2131362480;
        public static final int iv_battery = 2131362565;
        public static final int iv_play = 2131362593;
        public static final int iv_refresh = 2131362598;
        public static final int iv_replay = 2131362599;
        public static final int landscape_controller_bar = 2131362627;
        public static final int landscape_controller_current_time = 2131362628;
        public static final int landscape_controller_end_time = 2131362629;
        public static final int landscape_controller_fullscreen = 2131362630;
        public static final int landscape_controller_play = 2131362631;
        public static final int landscape_controller_progress = 2131362632;
        public static final int live_controller = 2131362667;
        public static final int ln_dynamic_icon = 2131362681;
        public static final int loading = 2131362683;
        public static final int lock = 2131362693;
        public static final int message = 2131362725;
        public static final int name = 2131362767;
        public static final int net_warning_layout = 2131362780;
        public static final int p_controller_bar = 2131362828;
        public static final int player_surface = 2131362886;
        public static final int portrait_controller_bar = 2131362890;
        public static final int portrait_controller_current_time = 2131362891;
        public static final int portrait_controller_end_time = 2131362892;
        public static final int portrait_controller_fullscreen = 2131362893;
        public static final int portrait_controller_play = 2131362894;
        public static final int portrait_controller_progress = 2131362895;
        public static final int seekBar = 2131363094;
        public static final int speed_view = 2131363186;
        public static final int start_play = 2131363211;
        public static final int status_btn = 2131363224;
        public static final int stop_fullscreen = 2131363239;
        public static final int surface_frame = 2131363247;
        public static final int sys_time = 2131363250;
        public static final int table = 2131363257;
        public static final int thumb = 2131363335;
        public static final int time_mark = 2131363344;
        public static final int title = 2131363359;
        public static final int title_container = 2131363379;
        public static final int total_time = 2131363397;
        public static final int tv_acceleration = 2131363549;
        public static final int tv_acceleration_center_value = 2131363550;
        public static final int tv_altitude = 2131363551;
        public static final int tv_altitude_center_value = 2131363552;
        public static final int tv_altitude_center_value_unit = 2131363553;
        public static final int tv_average_speed = 2131363554;
        public static final int tv_direction = 2131363564;
        public static final int tv_direction_center_value = 2131363565;
        public static final int tv_distance = 2131363566;
        public static final int tv_highest_speed = 2131363584;
        public static final int tv_pitch_angle = 2131363599;
        public static final int tv_pitch_angle_value = 2131363600;
        public static final int tv_roll_angle = 2131363604;
        public static final int tv_roll_angle_value = 2131363605;
        public static final int tv_speed = 2131363610;
        public static final int tv_speed_container = 2131363611;
        public static final int tv_speed_fast = 2131363612;
        public static final int tv_speed_normal = 2131363613;
        public static final int tv_speed_slow = 2131363614;
        public static final int tv_speed_value = 2131363615;
        public static final int tv_speed_value_unit = 2131363616;
        public static final int tv_title = 2131363626;
        public static final int tv_video_type = 2131363632;
        public static final int type_16_9 = 2131363640;
        public static final int type_4_3 = 2131363641;
        public static final int type_center_crop = 2131363642;
        public static final int type_default = 2131363643;
        public static final int type_match_parent = 2131363644;
        public static final int type_original = 2131363645;
        public static final int value = 2131363686;
        public static final int video_back = 2131363701;

        private id() {
        }
    }

    public static final class font {
        public static final int rs_font = 2131296256;

        private font() {
        }
    }

    public static final class drawable {
        public static final int midrive_media_back = 2131231366;
        public static final int midrive_media_bg_gesture_volume = 2131231367;
        public static final int midrive_media_bg_rs_panel_rect = 2131231368;
        public static final int midrive_media_bg_video_menu = 2131231369;
        public static final int midrive_media_controller_exit_fullscreen = 2131231370;
        public static final int midrive_media_controller_f_pause = 2131231371;
        public static final int midrive_media_controller_f_play = 2131231372;
        public static final int midrive_media_controller_fullscreen = 2131231373;
        public static final int midrive_media_controller_pause = 2131231374;
        public static final int midrive_media_controller_play = 2131231375;
        public static final int midrive_media_controller_play_fullscreen = 2131231376;
        public static final int midrive_media_f_play_btn = 2131231377;
        public static final int midrive_media_loading = 2131231378;
        public static final int midrive_media_play = 2131231379;
        public static final int midrive_media_play_btn = 2131231380;
        public static final int midrive_media_progress_horizontal = 2131231381;
        public static final int midrive_media_progress_thumb = 2131231382;
        public static final int midrive_media_rs_angle_unit = 2131231383;
        public static final int midrive_media_rs_bg_acceleration = 2131231384;
        public static final int midrive_media_rs_bg_altitude = 2131231385;
        public static final int midrive_media_rs_bg_bottom = 2131231386;
        public static final int midrive_media_rs_bg_car_direction = 2131231387;
        public static final int midrive_media_rs_bg_pitch_angle = 2131231388;
        public static final int midrive_media_rs_bg_road = 2131231389;
        public static final int midrive_media_rs_bg_roll_angle = 2131231390;
        public static final int midrive_media_rs_bg_speed = 2131231391;
        public static final int midrive_media_rs_car_danger = 2131231392;
        public static final int midrive_media_rs_car_normal = 2131231393;
        public static final int midrive_media_rs_car_safe = 2131231394;
        public static final int midrive_media_rs_direction_arrow = 2131231395;
        public static final int midrive_media_rs_panel_bg_acceleration = 2131231396;
        public static final int midrive_media_rs_panel_bg_altitude = 2131231397;
        public static final int midrive_media_rs_panel_bg_direction = 2131231398;
        public static final int midrive_media_rs_panel_bg_direction_arrow = 2131231399;
        public static final int midrive_media_rs_panel_bg_pitch_angle = 2131231400;
        public static final int midrive_media_rs_panel_bg_roll_angle = 2131231401;
        public static final int midrive_media_rs_pitch_angle = 2131231402;
        public static final int midrive_media_rs_road_arrow = 2131231403;
        public static final int midrive_media_rs_roll_angle = 2131231404;
        public static final int midrive_media_rs_speed = 2131231405;
        public static final int midrive_media_rs_speed_blue_highlight = 2131231406;
        public static final int midrive_media_rs_speed_blue_top_line = 2131231407;
        public static final int midrive_media_rs_speed_red_highlight = 2131231408;
        public static final int midrive_media_rs_speed_red_top_line = 2131231409;
        public static final int midrive_seek_bar_thhumb = 2131231410;
        public static final int midrive_video_controller = 2131231411;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int mai_player_controller_height = 2131165403;
        public static final int mai_player_controller_icon_padding = 2131165404;
        public static final int mai_player_controller_seekbar_max_size = 2131165405;
        public static final int mai_player_controller_seekbar_size_n = 2131165406;
        public static final int mai_player_controller_seekbar_size_s = 2131165407;
        public static final int mai_player_controller_text_size = 2131165408;
        public static final int mai_player_controller_time_text_size = 2131165409;
        public static final int mai_player_default_spacing = 2131165410;
        public static final int mai_player_play_btn_size = 2131165411;

        private dimen() {
        }
    }

    public static final class color {
        public static final int black = 2131099710;
        public static final int black_20_transparent = 2131099714;
        public static final int black_60_transparent = 2131099722;
        public static final int black_75_transparent = 2131099724;
        public static final int black_80_transparent = 2131099726;
        public static final int gps_bord = 2131099892;
        public static final int midrive_lightseagreen = 2131099937;
        public static final int midrive_media_video_menu_text_color = 2131099938;
        public static final int midrive_play_controller_background = 2131099939;
        public static final int midrive_preview_background = 2131099940;
        public static final int rs_panel_inside = 2131100019;
        public static final int rs_primary = 2131100020;
        public static final int rs_speed_waring = 2131100021;
        public static final int transparent = 2131100088;
        public static final int white = 2131100095;
        public static final int white_60_transparent = 2131100102;

        private color() {
        }
    }

    public static final class attr {
        public static final int enableAudioFocus = 2130968909;
        public static final int looping = 2130969169;
        public static final int panel = 2130969258;
        public static final int playerBackgroundColor = 2130969279;
        public static final int screenScaleType = 2130969362;

        private attr() {
        }
    }
}
