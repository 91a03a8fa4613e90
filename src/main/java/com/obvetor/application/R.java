package com.obvetor.application;

/** Application-specific resources. */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int pulse = 0x7f01002c;

        public static int zoom_out = 0x7f01002d;
    }

    public static final class color {
        private color() {}
        public static int analytics_blacker = 0x7f05001b;

        public static int analytics_divider_color = 0x7f05001c;

        public static int analytics_gray_color = 0x7f05001d;

        public static int analytics_wp_stripe_color = 0x7f05001e;

        public static int android_default_action_text_color = 0x7f05001f;

        public static int background_general_gray = 0x7f050024;

        public static int black = 0x7f050027;

        public static int blacker = 0x7f050028;

        public static int blue_dark = 0x7f050029;

        public static int blue_fb = 0x7f05002a;

        public static int blue_light = 0x7f05002b;

        public static int boat_type_selected_background = 0x7f05002c;

        public static int com_facebook_button_background_color_focused = 0x7f050042;

        public static int com_facebook_button_background_color_focused_disabled = 0x7f050043;

        public static int com_facebook_button_border_color_focused = 0x7f050045;

        public static int dash_white = 0x7f05005e;

        public static int default_android_gray = 0x7f05005f;

        public static int gray = 0x7f05008e;

        public static int gray_darker = 0x7f05008f;

        public static int gray_darker_darker = 0x7f050090;

        public static int gray_inactive_label = 0x7f050091;

        public static int gray_onboarding = 0x7f050092;

        public static int green_emergency_cancel = 0x7f050093;

        public static int green_light = 0x7f050094;

        public static int inactive_bottom_tabbar = 0x7f050097;

        public static int inactive_map_graph_color = 0x7f050098;

        public static int inactive_tabbar = 0x7f050099;

        public static int obvetor_primary_color = 0x7f05009a;

        public static int obvetor_primary_dark_color = 0x7f05009b;

        public static int list_divider_color = 0x7f05009c;

        public static int login_text_color = 0x7f05009d;

        public static int onboarding_bg = 0x7f05032f;

        public static int orange = 0x7f050330;

        public static int red = 0x7f050339;

        public static int register_btn_color = 0x7f05033a;

        public static int seen_msg_bck = 0x7f050341;

        public static int seen_msg_font = 0x7f050342;

        public static int status_bar_icon = 0x7f050343;

        public static int toggle_button_blue = 0x7f05034a;

        public static int toggle_button_orange = 0x7f05034b;

        public static int transparent = 0x7f05034e;

        public static int unread_msg_bck = 0x7f05034f;

        public static int white = 0x7f050350;

        public static int yellow = 0x7f050351;
    }

    public static final class dimen {
        private dimen() {}
        public static int add_photo_text_size = 0x7f060051;

        public static int add_photo_view_icon_size = 0x7f060052;

        public static int boat_name_analytics_text_size = 0x7f060054;

        public static int data_plate_view_label_size = 0x7f060072;

        public static int data_plate_view_value_text_size = 0x7f060073;

        public static int kw_login_logo_height = 0x7f0600b4;

        public static int kw_login_logo_margin = 0x7f0600b5;

        public static int race_result_boat_text_size = 0x7f060334;

        public static int race_result_name_text_size = 0x7f060335;

        public static int race_result_profile_iv_size = 0x7f060336;

        public static int race_result_text_size = 0x7f060337;

        public static int race_result_text_width = 0x7f060338;

        public static int self_tracking_button_width = 0x7f060339;

        public static int send_inv_name_text_size = 0x7f06033a;

        public static int send_inv_text_size = 0x7f06033b;

        public static int separator = 0x7f06033c;

        public static int tablet_analytics_cont_width = 0x7f060342;
    }

    public static final class drawable {
        private drawable() {}
        public static int arrow_left = 0x7f070077;

        public static int arrow_right = 0x7f070078;

        public static int audi_sponsor_logo = 0x7f070079;

        public static int boat_selector_circle_active = 0x7f07007c;

        public static int boat_selector_circle_inactive = 0x7f07007d;

        public static int boattype_29er = 0x7f07007e;

        public static int boattype_470 = 0x7f07007f;

        public static int boattype_49er = 0x7f070080;

        public static int boattype_ac45 = 0x7f070081;

        public static int boattype_ac72 = 0x7f070082;

        public static int boattype_ac72_stroke = 0x7f070083;

        public static int boattype_asso = 0x7f070084;

        public static int boattype_asso_99 = 0x7f070085;

        public static int boattype_bavaria_hanse_jeanau = 0x7f070086;

        public static int boattype_blu26 = 0x7f070087;

        public static int boattype_catamaran = 0x7f070088;

        public static int boattype_dn = 0x7f070089;

        public static int boattype_dolphin = 0x7f07008a;

        public static int boattype_dragon = 0x7f07008b;

        public static int boattype_elliott770 = 0x7f07008c;

        public static int boattype_extreme40 = 0x7f07008d;

        public static int boattype_finn = 0x7f07008e;

        public static int boattype_imoca = 0x7f07008f;

        public static int boattype_j120 = 0x7f070090;

        public static int boattype_j70 = 0x7f070091;

        public static int boattype_keelboat = 0x7f070092;

        public static int boattype_laser = 0x7f070093;

        public static int boattype_libera = 0x7f070094;

        public static int boattype_m32 = 0x7f070095;

        public static int boattype_maxi = 0x7f070096;

        public static int boattype_melges = 0x7f070097;

        public static int boattype_mini_maxi = 0x7f070098;

        public static int boattype_monohull = 0x7f070099;

        public static int boattype_moth = 0x7f07009a;

        public static int boattype_musto = 0x7f07009b;

        public static int boattype_nacra = 0x7f07009c;

        public static int boattype_pauger47 = 0x7f07009d;

        public static int boattype_powerboat = 0x7f07009e;

        public static int boattype_rc44 = 0x7f07009f;

        public static int boattype_regina = 0x7f0700a0;

        public static int boattype_rsx = 0x7f0700a1;

        public static int boattype_scholtz22 = 0x7f0700a2;

        public static int boattype_skerry_cruiser_30 = 0x7f0700a3;

        public static int boattype_skerry_cruiser_75_90 = 0x7f0700a4;

        public static int boattype_soling = 0x7f0700a5;

        public static int boattype_sudar = 0x7f0700a6;

        public static int boattype_swan_ondesign = 0x7f0700a7;

        public static int boattype_tp52 = 0x7f0700a8;

        public static int boattype_trimaran = 0x7f0700a9;

        public static int boattype_wally = 0x7f0700aa;

        public static int boattype_x_35 = 0x7f0700ab;

        public static int bottom_tab_selector = 0x7f0700ac;

        public static int buoy_selected_circle = 0x7f0700b5;

        public static int buoy_transparent_dummy = 0x7f0700b6;

        public static int camera_icon = 0x7f0700b7;

        public static int car_small = 0x7f0700ba;

        public static int chat_bubble_2 = 0x7f0700bb;

        public static int circle_blue = 0x7f0700bc;

        public static int circle_gray = 0x7f0700bd;

        public static int circle_gray_stroke = 0x7f0700be;

        public static int circle_orange = 0x7f0700bf;

        public static int circle_red = 0x7f0700c0;

        public static int color_gradient = 0x7f0700c1;

        public static int crosshair = 0x7f0700ec;

        public static int crosshair_shadow = 0x7f0700ed;

        public static int darken_gradient = 0x7f0700ee;

        public static int darken_gradient_light = 0x7f0700ef;

        public static int darken_gradient_top = 0x7f0700f0;

        public static int dashed_line = 0x7f0700f1;

        public static int dot_active = 0x7f0700f7;

        public static int dot_inactive = 0x7f0700f8;

        public static int dummy_regatta_avatar = 0x7f0700f9;

        public static int dumy_trans = 0x7f0700fa;

        public static int erste_logo = 0x7f0700fb;

        public static int flag = 0x7f0700fc;

        public static int gate_direction_arrow = 0x7f0700fd;

        public static int gray_rectangle = 0x7f070100;

        public static int green_rounded = 0x7f070101;

        public static int heatline = 0x7f070102;

        public static int ic_add_32dp = 0x7f070103;

        public static int ic_analytics_24dp = 0x7f070104;

        public static int ic_announcement_png = 0x7f070105;

        public static int ic_announcement_white_24dp = 0x7f070106;

        public static int ic_arrow_back = 0x7f070107;

        public static int ic_cancel_24dp = 0x7f07010f;

        public static int ic_cancel_48dp = 0x7f070110;

        public static int ic_close_black_24dp = 0x7f070113;

        public static int ic_close_gray = 0x7f070114;

        public static int ic_cloud_off_grey_24dp = 0x7f070115;

        public static int ic_cloud_png = 0x7f070116;

        public static int ic_cloud_vect = 0x7f070117;

        public static int ic_complete_48dp = 0x7f070118;

        public static int ic_delete_gray_24dp = 0x7f070119;

        public static int ic_delete_png = 0x7f07011a;

        public static int ic_delete_red = 0x7f07011b;

        public static int ic_delete_white_24dp = 0x7f07011c;

        public static int ic_down = 0x7f07011d;

        public static int ic_edit = 0x7f07011e;

        public static int ic_flag_png = 0x7f07011f;

        public static int ic_flag_white_24dp = 0x7f070120;

        public static int ic_flash_auto = 0x7f070121;

        public static int ic_flash_off = 0x7f070122;

        public static int ic_flash_on = 0x7f070123;

        public static int ic_forward = 0x7f070124;

        public static int ic_gps_fixed_white_24dp = 0x7f070125;

        public static int ic_help_black_24dp = 0x7f070126;

        public static int ic_help_outline_black_24dp = 0x7f070127;

        public static int ic_info_outline_black_24dp = 0x7f070128;

        public static int ic_lock_white_24dp = 0x7f07012a;

        public static int ic_map_comment_photo_active = 0x7f07012e;

        public static int ic_map_comment_photo_inactive = 0x7f07012f;

        public static int ic_map_comment_text_active = 0x7f070130;

        public static int ic_map_comment_text_inactive = 0x7f070131;

        public static int ic_map_comment_video_active = 0x7f070132;

        public static int ic_map_comment_video_inactive = 0x7f070133;

        public static int ic_map_comment_wp_pass_active = 0x7f070134;

        public static int ic_map_comment_wp_pass_inactive = 0x7f070135;

        public static int ic_message_png = 0x7f070136;

        public static int ic_message_white_24dp = 0x7f070137;

        public static int ic_messages = 0x7f070138;

        public static int ic_more = 0x7f070139;

        public static int ic_my_profile = 0x7f07013e;

        public static int ic_navig_png = 0x7f07013f;

        public static int ic_none = 0x7f070140;

        public static int ic_open_gallery = 0x7f070141;

        public static int ic_photo = 0x7f070142;

        public static int ic_photo_black_24dp = 0x7f070143;

        public static int ic_pipa = 0x7f070144;

        public static int ic_play_vid_def = 0x7f070145;

        public static int ic_private_profile_lock = 0x7f070146;

        public static int ic_refresh_black_24dp = 0x7f070147;

        public static int ic_regatta_type_normal = 0x7f070148;

        public static int ic_regatta_type_self = 0x7f070149;

        public static int ic_regattas_24dp = 0x7f07014a;

        public static int ic_right_arrow_gray = 0x7f07014b;

        public static int ic_selected = 0x7f07014d;

        public static int ic_settings_24dp = 0x7f07014e;

        public static int ic_settings_black_24dp = 0x7f07014f;

        public static int ic_settings_gray_24dp = 0x7f070150;

        public static int ic_share = 0x7f070151;

        public static int ic_share_black_24dp = 0x7f070152;

        public static int ic_share_icon = 0x7f070153;

        public static int ic_shared_png = 0x7f070154;

        public static int ic_shared_white_24dp = 0x7f070155;

        public static int ic_show_chart = 0x7f070156;

        public static int ic_start_over = 0x7f070157;

        public static int ic_stop = 0x7f070158;

        public static int ic_switch = 0x7f070159;

        public static int ic_take_photo_dark_gray = 0x7f07015a;

        public static int ic_take_photo_gray = 0x7f07015b;

        public static int ic_take_photo_white = 0x7f07015c;

        public static int ic_top_speed = 0x7f07015d;

        public static int ic_tracked_loc = 0x7f07015e;

        public static int ic_tracking_small = 0x7f07015f;

        public static int ic_up = 0x7f070160;

        public static int ic_video = 0x7f070161;

        public static int ic_video_dark_gray = 0x7f070162;

        public static int ic_video_gray = 0x7f070163;

        public static int ic_warning_black_24dp = 0x7f070164;

        public static int icon_buoy = 0x7f070165;

        public static int icon_finish = 0x7f070166;

        public static int icon_start = 0x7f070167;

        public static int kw_logo_onboarding = 0x7f070169;

        public static int kw_spl = 0x7f07016a;

        public static int kw_transparent_logo = 0x7f07016b;

        public static int list_arrow = 0x7f07016c;

        public static int logo_upper = 0x7f07016d;

        public static int medal_bronze = 0x7f070183;

        public static int medal_gold = 0x7f070184;

        public static int medal_silver = 0x7f070185;

        public static int mini_logo = 0x7f070186;

        public static int notif_badge_circle = 0x7f0701ad;

        public static int onboarding_boat = 0x7f0701bb;

        public static int onboarding_drawn_sea = 0x7f0701bc;

        public static int onboarding_first_bg = 0x7f0701bd;

        public static int onboarding_phone_frame = 0x7f0701be;

        public static int onboarding_speed_chart = 0x7f0701bf;

        public static int onboarding_track_stripe = 0x7f0701c0;

        public static int pin_mini = 0x7f0701c1;

        public static int rc2 = 0x7f0701c2;

        public static int regatta_bcg_default = 0x7f0701c3;

        public static int selector = 0x7f0701c4;

        public static int self_tracking_new = 0x7f0701c5;

        public static int shape_1_alpha = 0x7f0701c6;

        public static int shape_1_color = 0x7f0701c7;

        public static int shape_2_alpha = 0x7f0701c8;

        public static int shape_2_color = 0x7f0701c9;

        public static int shape_3_alpha = 0x7f0701ca;

        public static int shape_3_color = 0x7f0701cb;

        public static int shape_4_alpha = 0x7f0701cc;

        public static int shape_4_color = 0x7f0701cd;

        public static int shape_5_alpha = 0x7f0701ce;

        public static int shape_5_color = 0x7f0701cf;

        public static int test_map_snapshot = 0x7f0701d1;

        public static int user_avatar_default = 0x7f0701d4;

        public static int user_avatar_gray = 0x7f0701d5;

        public static int white_greatly_rounded = 0x7f0701d6;

        public static int white_rectangle = 0x7f0701d7;

        public static int white_rounded = 0x7f0701d8;

        public static int white_rounded_bordered_trans = 0x7f0701d9;
    }

    public static final class id {
        private id() {}
        public static int about_kw_tv = 0x7f080010;

        public static int absolute_time_tv = 0x7f080011;

        public static int action_search = 0x7f080048;

        public static int add_photo_view = 0x7f08004d;

        public static int additional_data_clicker = 0x7f08004e;

        public static int adialog_ok_btn = 0x7f08004f;

        public static int analytcs_regatta_name_tv = 0x7f080057;

        public static int analytics_boat_iv = 0x7f080058;

        public static int analytics_boat_name_tv = 0x7f080059;

        public static int analytics_boat_type_tv = 0x7f08005a;

        public static int analytics_date_tv = 0x7f08005b;

        public static int analytics_header_pic = 0x7f08005c;

        public static int analytics_race_tv = 0x7f08005d;

        public static int analytics_regatta_header = 0x7f08005e;

        public static int app_bar_layout = 0x7f080064;

        public static int appbar_layout = 0x7f080065;

        public static int average_race_time_tv = 0x7f08006f;

        public static int avg_speed_legend_view = 0x7f080070;

        public static int avg_speed_plate = 0x7f080071;

        public static int background_iv = 0x7f080073;

        public static int best_place_medal_iv = 0x7f080079;

        public static int best_place_title_tv = 0x7f08007a;

        public static int best_place_tv = 0x7f08007b;

        public static int best_places_cont = 0x7f08007c;

        public static int best_places_label_tv = 0x7f08007d;

        public static int boat_iv = 0x7f08007f;

        public static int boat_label_tv = 0x7f080080;

        public static int boat_name_edit = 0x7f080081;

        public static int boat_selector_clicker = 0x7f080082;

        public static int boat_selector_tab_layout = 0x7f080083;

        public static int boat_tv = 0x7f080084;

        public static int boat_type_is_selected_iv = 0x7f080085;

        public static int boat_type_iv = 0x7f080086;

        public static int boat_type_list_view = 0x7f080087;

        public static int boat_type_name_tv = 0x7f080088;

        public static int boat_type_rv = 0x7f080089;

        public static int boat_type_selector_main = 0x7f08008a;

        public static int bottomLeftDash = 0x7f08008c;

        public static int bottom_navigation = 0x7f08008d;

        public static int bottom_sheet = 0x7f08008e;

        public static int bronze_medals_count_tv = 0x7f080094;

        public static int cam_ic_iv = 0x7f08009e;

        public static int cam_pb = 0x7f08009f;

        public static int camera = 0x7f0800a0;

        public static int camera_action_btn = 0x7f0800a3;

        public static int camera_mode_loading_cont = 0x7f0800a4;

        public static int camera_switch_mode_btn = 0x7f0800a5;

        public static int cancel_photo_btn = 0x7f0800a8;

        public static int cancel_video_btn = 0x7f0800a9;

        public static int chart = 0x7f0800b3;

        public static int chart_iv = 0x7f0800b4;

        public static int chart_loading_view = 0x7f0800b5;

        public static int chart_marker_iv = 0x7f0800b6;

        public static int circleProfileImage = 0x7f0800ba;

        public static int collapsing_toolbar = 0x7f0800c3;

        public static int comment_iv = 0x7f0800ce;

        public static int comment_root = 0x7f0800cf;

        public static int comment_text_tv = 0x7f0800d0;

        public static int comment_ts_tv = 0x7f0800d1;

        public static int comment_video_view = 0x7f0800d2;

        public static int comment_view = 0x7f0800d3;

        public static int completed_waypoints_childs_cont = 0x7f0800d4;

        public static int completed_waypoints_label_tv = 0x7f0800d5;

        public static int completed_waypoints_view = 0x7f0800d6;

        public static int cont = 0x7f0800db;

        public static int container = 0x7f0800dc;

        public static int content = 0x7f0800dd;

        public static int content_cont = 0x7f0800df;

        public static int coordinates_to_upload_tv = 0x7f0800e2;

        public static int count_tv = 0x7f0800e5;

        public static int countdown_number_cont = 0x7f0800e6;

        public static int countdown_view = 0x7f0800e7;

        public static int create_self_tracking_progress_bar = 0x7f0800ea;

        public static int crew_ivs_cont = 0x7f0800eb;

        public static int crosshair_1 = 0x7f0800ec;

        public static int crosshair_2 = 0x7f0800ed;

        public static int crosshair_iv = 0x7f0800ee;

        public static int curent_pass_edit = 0x7f0800ef;

        public static int current_first_name_edit = 0x7f0800f1;

        public static int current_last_name_edit = 0x7f0800f2;

        public static int current_loc_rec_tv = 0x7f0800f3;

        public static int current_speed_legend_view = 0x7f0800f4;

        public static int dash_all_distance_tv = 0x7f0800f9;

        public static int dash_bear_degree_tv = 0x7f0800fa;

        public static int dash_bearing_label_tv = 0x7f0800fb;

        public static int dash_odo_label_tv = 0x7f0800fc;

        public static int dash_speed_km_per_hour_tv = 0x7f0800fd;

        public static int dashboard_fragment_main_cont = 0x7f0800fe;

        public static int date_tv = 0x7f080100;

        public static int debug_cont = 0x7f080102;

        public static int delete_acc_clickable = 0x7f080107;

        public static int delete_code_tv = 0x7f080108;

        public static int delete_selected_media_menu_btn = 0x7f080109;

        public static int description = 0x7f08010c;

        public static int deselect_all_feed_menu_btn = 0x7f08010d;

        public static int details_container = 0x7f080113;

        public static int dialog_cancel_join_btn = 0x7f080116;

        public static int dialog_title = 0x7f080117;

        public static int distance_plate = 0x7f080120;

        public static int distance_text_id = 0x7f080121;

        public static int divider = 0x7f080122;

        public static int done_opponents_btn = 0x7f080124;

        public static int done_waypoints_btn = 0x7f080125;

        public static int dot_center_iv = 0x7f080126;

        public static int drop_finish_clicker = 0x7f080132;

        public static int drop_mark_clicker_second_state = 0x7f080133;

        public static int drop_mark_clicker_third_state = 0x7f080134;

        public static int email_tv = 0x7f08013e;

        public static int emergency_about_btn = 0x7f080140;

        public static int emergency_clicker = 0x7f080141;

        public static int emergency_phone_tv = 0x7f080142;

        public static int emptyLabel = 0x7f080143;

        public static int empty_state = 0x7f080144;

        public static int error_and_loading_view = 0x7f08014a;

        public static int error_iv = 0x7f08014b;

        public static int event_analytics_click = 0x7f08014d;

        public static int event_analytics_label_tv = 0x7f08014e;

        public static int event_circle_iv = 0x7f08014f;

        public static int event_rename_edit = 0x7f080150;

        public static int events_and_analytics_fragment_main_container = 0x7f080151;

        public static int events_tab_item = 0x7f080152;

        public static int facebook_standard_login_button = 0x7f080157;

        public static int faq_tv = 0x7f080159;

        public static int fb_connect_disconnect_btn = 0x7f08015a;

        public static int fb_login_btn = 0x7f08015b;

        public static int feed_cont = 0x7f08015c;

        public static int finished_at_plate = 0x7f080163;

        public static int first_name_edit = 0x7f080164;

        public static int first_state_cont = 0x7f080165;

        public static int flashBtn = 0x7f08016c;

        public static int force_upload_view = 0x7f080172;

        public static int forgotten_email_edit = 0x7f080174;

        public static int frag_cont = 0x7f080175;

        public static int fragment_container = 0x7f080176;

        public static int full_leaderboard_clicker = 0x7f08017a;

        public static int gallery_gv = 0x7f08017c;

        public static int gallery_item_iv = 0x7f08017d;

        public static int gallery_item_selected_iv = 0x7f08017e;

        public static int gallery_pb = 0x7f08017f;

        public static int gallery_pb_cont = 0x7f080180;

        public static int generate_fake_coords_btn = 0x7f080181;

        public static int gmap = 0x7f080186;

        public static int gold_medals_count_tv = 0x7f080187;

        public static int gradient_bottom_iv = 0x7f080189;

        public static int group_name_tv = 0x7f08018d;

        public static int group_rb = 0x7f08018e;

        public static int heat_container = 0x7f080195;

        public static int heat_max_tv = 0x7f080196;

        public static int heat_min_tv = 0x7f080197;

        public static int heatline_view = 0x7f080198;

        public static int helmsman_edit = 0x7f080199;

        public static int homeport_edit = 0x7f08019e;

        public static int ic_start_over_menu_btn = 0x7f0801a2;

        public static int image = 0x7f0801a9;

        public static int imageView = 0x7f0801aa;

        public static int imageView2 = 0x7f0801ab;

        public static int imageView3 = 0x7f0801ac;

        public static int imageView4 = 0x7f0801ad;

        public static int imageView8 = 0x7f0801ae;

        public static int imageView9 = 0x7f0801af;

        public static int info_click = 0x7f0801b5;

        public static int item_click_support = 0x7f0801bb;

        public static int iv_fullscreen = 0x7f0801bd;

        public static int iv_pb = 0x7f0801be;

        public static int kmPerHourRb = 0x7f0801c2;

        public static int kmRb = 0x7f0801c3;

        public static int knotsRb = 0x7f0801c4;

        public static int last_name_edit = 0x7f0801c7;

        public static int latest_event_iv = 0x7f0801c8;

        public static int latest_event_label_tv = 0x7f0801c9;

        public static int latest_event_medal_iv = 0x7f0801ca;

        public static int latest_event_name_tv = 0x7f0801cb;

        public static int latest_race_homeport_tv = 0x7f0801cc;

        public static int latest_race_name_tv = 0x7f0801cd;

        public static int latest_race_position_tv = 0x7f0801ce;

        public static int leaderboard_label_tv = 0x7f0801d0;

        public static int leaderboard_rv = 0x7f0801d1;

        public static int left_gate_mark_iv = 0x7f0801d4;

        public static int legend_circle_iv = 0x7f0801d6;

        public static int legend_label_tv = 0x7f0801d7;

        public static int legend_value_tv = 0x7f0801d8;

        public static int legend_view_cont = 0x7f0801d9;

        public static int listview_background_shape = 0x7f0801e0;

        public static int loadingBar = 0x7f0801e1;

        public static int loading_desc_tv = 0x7f0801e2;

        public static int loading_pb = 0x7f0801e3;

        public static int loading_tv = 0x7f0801e4;

        public static int loading_view = 0x7f0801e5;

        public static int log_in_btn = 0x7f0801e7;

        public static int loginInputLayout = 0x7f0801e8;

        public static int loginView1 = 0x7f0801e9;

        public static int login_clicker = 0x7f0801ea;

        public static int login_email_edit = 0x7f0801eb;

        public static int login_pass_edit = 0x7f0801ec;

        public static int logout_clickable = 0x7f0801ed;

        public static int logout_pb_cont = 0x7f0801ee;

        public static int longest_distance_tracked_click = 0x7f0801ef;

        public static int longest_distance_tv = 0x7f0801f0;

        public static int longest_race_time_click = 0x7f0801f1;

        public static int longest_race_time_tv = 0x7f0801f2;

        public static int main_cont = 0x7f0801f5;

        public static int main_progress_view = 0x7f0801f6;

        public static int map = 0x7f0801f7;

        public static int mapRb = 0x7f0801f8;

        public static int map_clicker = 0x7f0801f9;

        public static int map_cont = 0x7f0801fa;

        public static int map_snapshot_iv = 0x7f0801fb;

        public static int map_tracked_route_view = 0x7f0801fc;

        public static int marker_gate_cont = 0x7f0801fd;

        public static int marker_iv = 0x7f0801fe;

        public static int marker_iv_cont = 0x7f0801ff;

        public static int marker_lower_stripe = 0x7f080200;

        public static int marker_name_tv = 0x7f080201;

        public static int marker_upper_stripe = 0x7f080202;

        public static int max_speed_plate = 0x7f08021c;

        public static int member_del_iv = 0x7f08021e;

        public static int member_email_tv = 0x7f08021f;

        public static int member_iv = 0x7f080220;

        public static int member_name_tv = 0x7f080221;

        public static int menu_item_info = 0x7f080222;

        public static int menu_item_rename_regatta = 0x7f080223;

        public static int menu_item_share = 0x7f080224;

        public static int messageListView = 0x7f080226;

        public static int messageNotifBadgeTv = 0x7f080227;

        public static int message_container = 0x7f080228;

        public static int message_content = 0x7f080229;

        public static int message_regatta_header = 0x7f08022a;

        public static int message_regatta_name_tv = 0x7f08022b;

        public static int message_seen_tv = 0x7f08022c;

        public static int message_timestamp_tv = 0x7f08022d;

        public static int messages_regatta_logo_iv = 0x7f08022e;

        public static int messages_tab_item = 0x7f08022f;

        public static int milesRb = 0x7f080231;

        public static int my_loc_btn = 0x7f080253;

        public static int my_location_menu_btn = 0x7f080254;

        public static int my_map_view = 0x7f080255;

        public static int my_profile_tab_item = 0x7f080256;

        public static int name_tv = 0x7f080257;

        public static int nearby_groups_container = 0x7f080261;

        public static int nearby_logo_iv = 0x7f080262;

        public static int nearby_regatta_name_tv = 0x7f080263;

        public static int nested_sv = 0x7f080264;

        public static int new_content4 = 0x7f080269;

        public static int new_pass_again_edit = 0x7f08026a;

        public static int new_pass_edit = 0x7f08026b;

        public static int notifications_badge = 0x7f080274;

        public static int onb_desc_tv = 0x7f080278;

        public static int onb_dot1 = 0x7f080279;

        public static int onb_dot2 = 0x7f08027a;

        public static int onb_dot3 = 0x7f08027b;

        public static int onb_dot4 = 0x7f08027c;

        public static int onb_title_tv = 0x7f08027d;

        public static int onboarding_bg_first_iv = 0x7f08027e;

        public static int onboarding_bg_second_iv = 0x7f08027f;

        public static int onboarding_phone_iv = 0x7f080280;

        public static int onboarding_track_stripe_iv = 0x7f080281;

        public static int open_camera_bottom_click = 0x7f080282;

        public static int open_device_gallery_bottom_click = 0x7f080283;

        public static int owner_edit = 0x7f080296;

        public static int participant_email_add_edit = 0x7f08029e;

        public static int participants_cont = 0x7f08029f;

        public static int passInputLayout = 0x7f0802a0;

        public static int path_btn = 0x7f0802a4;

        public static int pb = 0x7f0802a5;

        public static int pb_vid_prev = 0x7f0802a6;

        public static int photo_iv = 0x7f0802a9;

        public static int photo_pb = 0x7f0802aa;

        public static int photo_tv = 0x7f0802ab;

        public static int photos_and_videos_label_tv = 0x7f0802ac;

        public static int placeholder = 0x7f0802af;

        public static int plate_dot = 0x7f0802b0;

        public static int plate_title_tv = 0x7f0802b1;

        public static int plate_unit_tv = 0x7f0802b2;

        public static int plate_value_tv = 0x7f0802b3;

        public static int plates = 0x7f0802b4;

        public static int plus_participant_btn = 0x7f0802b5;

        public static int plus_share_btn = 0x7f0802b6;

        public static int pos_num_tv = 0x7f0802b8;

        public static int position_tv = 0x7f0802ba;

        public static int position_view = 0x7f0802bb;

        public static int privacy_policy_clicker = 0x7f0802be;

        public static int privacy_tv = 0x7f0802bf;

        public static int private_profile_checkbox = 0x7f0802c0;

        public static int profile_arrow = 0x7f0802c1;

        public static int profile_clicker = 0x7f0802c2;

        public static int profile_email_tv = 0x7f0802c3;

        public static int profile_header_back_iv = 0x7f0802c4;

        public static int profile_header_click = 0x7f0802c5;

        public static int profile_iv = 0x7f0802c6;

        public static int profile_name_tv = 0x7f0802c7;

        public static int profile_password_clickable = 0x7f0802c8;

        public static int progressBar2 = 0x7f0802c9;

        public static int progressBar3 = 0x7f0802ca;

        public static int race_date_tv = 0x7f0802ce;

        public static int race_name_tv = 0x7f0802cf;

        public static int race_result_private_icon = 0x7f0802d0;

        public static int race_time_plate = 0x7f0802d1;

        public static int racer_boat_tv = 0x7f0802d2;

        public static int racer_iv = 0x7f0802d3;

        public static int racer_medal_iv = 0x7f0802d4;

        public static int racer_name_tv = 0x7f0802d5;

        public static int racer_position_tv = 0x7f0802d6;

        public static int races_recycler_view = 0x7f0802d7;

        public static int radio_buttons_cont = 0x7f0802d9;

        public static int recycler_view = 0x7f0802dc;

        public static int reg_in_btn = 0x7f0802dd;

        public static int reg_number_edit = 0x7f0802de;

        public static int reg_view = 0x7f0802df;

        public static int regatta_center_logo_iv = 0x7f0802e0;

        public static int regatta_info_clicker = 0x7f0802e1;

        public static int regatta_list_item_avatar_small_iv = 0x7f0802e2;

        public static int regatta_list_item_crew_tv = 0x7f0802e3;

        public static int regatta_list_item_date_from = 0x7f0802e4;

        public static int regatta_list_item_date_to = 0x7f0802e5;

        public static int regatta_list_item_homeport = 0x7f0802e6;

        public static int regatta_list_item_invited = 0x7f0802e7;

        public static int regatta_list_item_iv = 0x7f0802e8;

        public static int regatta_list_item_name_tv = 0x7f0802e9;

        public static int regatta_list_item_plus_crew_tv = 0x7f0802ea;

        public static int regatta_list_item_race_tv = 0x7f0802eb;

        public static int regatta_list_item_small_iv = 0x7f0802ec;

        public static int regatta_loc_tv = 0x7f0802ed;

        public static int regatta_name_tv = 0x7f0802ee;

        public static int regattas_swipe_refresh = 0x7f0802ef;

        public static int regattas_tab_layout = 0x7f0802f0;

        public static int registerEmailInputLayout = 0x7f0802f1;

        public static int registerFirstNameInputLayout = 0x7f0802f2;

        public static int registerLastNameInputLayout = 0x7f0802f3;

        public static int registerPassInputLayout = 0x7f0802f4;

        public static int register_click = 0x7f0802f5;

        public static int register_email_edit = 0x7f0802f6;

        public static int register_firstName_edit = 0x7f0802f7;

        public static int register_lastName_edit = 0x7f0802f8;

        public static int register_pass_edit = 0x7f0802f9;

        public static int relative_time_tv = 0x7f0802fa;

        public static int results_cont = 0x7f0802fc;

        public static int results_swipe = 0x7f0802fd;

        public static int right_gate_mark_iv = 0x7f080301;

        public static int root = 0x7f080304;

        public static int sailo_no_edit = 0x7f080308;

        public static int satellite_rb = 0x7f08030a;

        public static int save_menu_item_btn = 0x7f08030b;

        public static int save_share_list_btn = 0x7f08030e;

        public static int scroll = 0x7f080312;

        public static int scrollView = 0x7f080315;

        public static int second_state_cont = 0x7f080321;

        public static int section_header_tv = 0x7f080322;

        public static int seeker = 0x7f080323;

        public static int seen_iv = 0x7f080324;

        public static int select_all_feed_menu_btn = 0x7f080325;

        public static int select_boat_type_btn = 0x7f080326;

        public static int select_boat_type_inactive_btn = 0x7f080327;

        public static int selected_boat_type_iv = 0x7f08032a;

        public static int selected_boat_type_name_tv = 0x7f08032b;

        public static int self_tracking_fragment_main_container = 0x7f08032d;

        public static int self_tracking_settings_iv = 0x7f08032e;

        public static int self_tracking_swipe = 0x7f08032f;

        public static int self_tracking_tab_item = 0x7f080330;

        public static int self_tracking_tab_layout = 0x7f080331;

        public static int self_tracking_tv = 0x7f080332;

        public static int settings_click_iv = 0x7f080333;

        public static int settings_fragment_main_container = 0x7f080334;

        public static int settings_main_cont = 0x7f080335;

        public static int share_avg_speed_data_plate = 0x7f080336;

        public static int share_btn_cont = 0x7f080337;

        public static int share_btn_parent_cont = 0x7f080338;

        public static int share_distance_data_plate = 0x7f080339;

        public static int share_email_add_edit = 0x7f08033a;

        public static int share_max_speed_data_plate = 0x7f08033b;

        public static int share_regatta_name_tv = 0x7f08033c;

        public static int share_track_btn = 0x7f08033d;

        public static int shared_by_tv = 0x7f080340;

        public static int shared_crew_cont = 0x7f080341;

        public static int shared_desc_tv = 0x7f080342;

        public static int shared_iv = 0x7f080343;

        public static int shared_name_tv = 0x7f080344;

        public static int shares_cont = 0x7f080345;

        public static int shortest_distance_click = 0x7f080347;

        public static int shortest_distance_tv = 0x7f080348;

        public static int shortest_race_time_click = 0x7f080349;

        public static int shortest_race_time_tv = 0x7f08034a;

        public static int show_chart_toggle_btn = 0x7f08034e;

        public static int silver_medals_count_tv = 0x7f08034f;

        public static int skip_onboarding_btn = 0x7f080352;

        public static int sosCancelBtn = 0x7f08035c;

        public static int sosSecTv = 0x7f08035d;

        public static int speed_bubble_tv = 0x7f080361;

        public static int speed_stripe_view = 0x7f080362;

        public static int speed_unit_tv = 0x7f080363;

        public static int sponsor_logo_iv = 0x7f080366;

        public static int sponsored_cont = 0x7f080367;

        public static int sponsored_iv = 0x7f080368;

        public static int start_self_tracking_process_btn = 0x7f080375;

        public static int start_tracking_btn = 0x7f080376;

        public static int status_tv = 0x7f08037a;

        public static int stop_tracking_btn = 0x7f08037d;

        public static int stripe_primary_label_tv = 0x7f08037f;

        public static int stripe_primary_number_tv = 0x7f080380;

        public static int stripe_primary_number_unit = 0x7f080381;

        public static int stripe_sec_label_tv = 0x7f080382;

        public static int stripe_sec_number_tv = 0x7f080383;

        public static int stripe_sec_number_unit = 0x7f080384;

        public static int swipe = 0x7f08038b;

        public static int swiperefresh = 0x7f08038c;

        public static int switchForActionBar = 0x7f08038d;

        public static int switch_for_map_type_btn = 0x7f08038e;

        public static int tab_layout = 0x7f080390;

        public static int tabbar_item_view_stripe = 0x7f080391;

        public static int tabbar_item_view_text = 0x7f080392;

        public static int take_photo_btn = 0x7f0803a2;

        public static int take_photo_pb = 0x7f0803a3;

        public static int terms_and_eula_clicker = 0x7f0803a4;

        public static int terms_tv = 0x7f0803a5;

        public static int text = 0x7f0803a7;

        public static int textView = 0x7f0803ae;

        public static int textView12 = 0x7f0803af;

        public static int textView2 = 0x7f0803b0;

        public static int textView3 = 0x7f0803b1;

        public static int textView5 = 0x7f0803b2;

        public static int third_state_cont = 0x7f0803be;

        public static int title = 0x7f0803c0;

        public static int toast_layout_root = 0x7f0803c3;

        public static int toggleCamera = 0x7f0803c5;

        public static int toolbar = 0x7f0803c6;

        public static int topDash = 0x7f0803c8;

        public static int top_speed_legend_view = 0x7f0803ca;

        public static int total_distance_traveled_tv = 0x7f0803cc;

        public static int total_distance_traveled_unit_tv = 0x7f0803cd;

        public static int total_events_stripe_view = 0x7f0803ce;

        public static int total_time_spent_sailing_tv = 0x7f0803cf;

        public static int track_hider_view = 0x7f0803d1;

        public static int track_state_stop_view = 0x7f0803d2;

        public static int tracked_route_chart_view = 0x7f0803d3;

        public static int tracking_dot_iv = 0x7f0803d4;

        public static int tracking_fragment_main_container = 0x7f0803d5;

        public static int tracking_state_left_click = 0x7f0803d6;

        public static int tracking_state_secondary_label_tv = 0x7f0803d7;

        public static int tracking_state_view = 0x7f0803d8;

        public static int tracking_state_view_close_iv = 0x7f0803d9;

        public static int tracking_state_view_iv = 0x7f0803da;

        public static int tracking_state_view_label_tv = 0x7f0803db;

        public static int tracking_state_view_number_of_events_tv = 0x7f0803dc;

        public static int tracking_state_view_progress_bar = 0x7f0803dd;

        public static int tracking_state_view_refresh_click = 0x7f0803de;

        public static int tracking_tab_item = 0x7f0803df;

        public static int tracking_tab_layout = 0x7f0803e0;

        public static int tracking_time_tv = 0x7f0803e1;

        public static int upload_photo_btn = 0x7f0803f2;

        public static int upload_video_btn = 0x7f0803f3;

        public static int uploaded_feed_view = 0x7f0803f4;

        public static int uploaded_label_tv = 0x7f0803f5;

        public static int verTv = 0x7f0803f7;

        public static int video = 0x7f0803f9;

        public static int video_cont = 0x7f0803fa;

        public static int video_record_time_tv = 0x7f0803fb;

        public static int view_latest_events_cont_rv = 0x7f0803fc;

        public static int view_latest_more_contclicker = 0x7f0803fd;

        public static int view_pager = 0x7f0803ff;

        public static int webView = 0x7f080407;

        public static int what_is_self_tracking_clicker = 0x7f080409;
    }

    public static final class layout {
        private layout() {}
        public static int activity_analytics_new = 0x7f0b001c;

        public static int activity_boat_selector = 0x7f0b001d;

        public static int activity_boat_selector_new = 0x7f0b001e;

        public static int activity_camera = 0x7f0b001f;

        public static int activity_camera_2 = 0x7f0b0020;

        public static int activity_cms = 0x7f0b0021;

        public static int activity_comment = 0x7f0b0022;

        public static int activity_gallery = 0x7f0b0023;

        public static int activity_login = 0x7f0b0024;

        public static int activity_main = 0x7f0b0025;

        public static int activity_onboarding = 0x7f0b0026;

        public static int activity_opponents = 0x7f0b0027;

        public static int activity_photo_zoom = 0x7f0b0028;

        public static int activity_picture_preview = 0x7f0b0029;

        public static int activity_profile = 0x7f0b002a;

        public static int activity_profile_settings = 0x7f0b002b;

        public static int activity_race_results = 0x7f0b002c;

        public static int activity_races = 0x7f0b002d;

        public static int activity_races_analytics = 0x7f0b002e;

        public static int activity_regatta_new = 0x7f0b002f;

        public static int activity_regattas_analytics = 0x7f0b0030;

        public static int activity_register = 0x7f0b0031;

        public static int activity_settings = 0x7f0b0032;

        public static int activity_share_track = 0x7f0b0033;

        public static int activity_splash = 0x7f0b0034;

        public static int activity_tracked_route = 0x7f0b0035;

        public static int activity_tracking = 0x7f0b0036;

        public static int activity_video_preview = 0x7f0b0037;

        public static int activity_waypoint_building = 0x7f0b0038;

        public static int activity_waypoints = 0x7f0b0039;

        public static int alert_dialog_simple = 0x7f0b003a;

        public static int analytics_regatta_header = 0x7f0b003b;

        public static int comment_list_view = 0x7f0b0047;

        public static int control_view = 0x7f0b0048;

        public static int delete_waypoint_marker_layout = 0x7f0b004a;

        public static int dialog_additional_data = 0x7f0b005a;

        public static int dialog_alert = 0x7f0b005b;

        public static int dialog_change_name = 0x7f0b005c;

        public static int dialog_change_password = 0x7f0b005d;

        public static int dialog_edit_event = 0x7f0b005e;

        public static int dialog_emergency = 0x7f0b005f;

        public static int dialog_near_regattas = 0x7f0b0060;

        public static int dialog_request_password = 0x7f0b0061;

        public static int dialog_share_map_snapshot = 0x7f0b0062;

        public static int dialog_stop_tracking = 0x7f0b0063;

        public static int fragment_analytics_regattas = 0x7f0b0064;

        public static int fragment_dashboard = 0x7f0b0065;

        public static int fragment_main_messages = 0x7f0b0066;

        public static int fragment_map_inner_tab = 0x7f0b0067;

        public static int fragment_my_profile = 0x7f0b0068;

        public static int fragment_onboarding = 0x7f0b0069;

        public static int fragment_regattas = 0x7f0b006a;

        public static int fragment_self_tracking = 0x7f0b006b;

        public static int fragment_sos = 0x7f0b006c;

        public static int fragment_tracking = 0x7f0b006d;

        public static int group_list_item = 0x7f0b006e;

        public static int list_item_boat_type = 0x7f0b0071;

        public static int list_item_crew_shared = 0x7f0b0072;

        public static int list_item_empty_state = 0x7f0b0073;

        public static int list_item_message = 0x7f0b0074;

        public static int list_item_race = 0x7f0b0075;

        public static int list_item_race_result = 0x7f0b0076;

        public static int list_item_regatta = 0x7f0b0077;

        public static int list_item_self_tracking = 0x7f0b0078;

        public static int list_section_header = 0x7f0b0079;

        public static int media_type_bottom_sheet = 0x7f0b008d;

        public static int near_regatta_list_item = 0x7f0b00ae;

        public static int notification_badge_layout = 0x7f0b00b1;

        public static int spinner_text = 0x7f0b00c2;

        public static int switch_layout = 0x7f0b00c4;

        public static int test = 0x7f0b00c5;

        public static int toast_layout = 0x7f0b00c6;

        public static int toolbar = 0x7f0b00c7;

        public static int tracker_route_chart = 0x7f0b00c8;

        public static int tracking_data_layout = 0x7f0b00c9;

        public static int view_add_photo_view = 0x7f0b00ca;

        public static int view_analytics_btn = 0x7f0b00cb;

        public static int view_analytics_header_view = 0x7f0b00cc;

        public static int view_best_places = 0x7f0b00cd;

        public static int view_chart_legend = 0x7f0b00ce;

        public static int view_chart_marker = 0x7f0b00cf;

        public static int view_completed_waypoint_row = 0x7f0b00d0;

        public static int view_completed_waypoints_view = 0x7f0b00d1;

        public static int view_countdown_view = 0x7f0b00d2;

        public static int view_date_plate = 0x7f0b00d3;

        public static int view_gallery_item = 0x7f0b00d4;

        public static int view_heatline = 0x7f0b00d5;

        public static int view_latest_event = 0x7f0b00d6;

        public static int view_leaderboard_item = 0x7f0b00d7;

        public static int view_loading = 0x7f0b00d8;

        public static int view_login = 0x7f0b00d9;

        public static int view_map_tracked_route_view = 0x7f0b00da;

        public static int view_medals = 0x7f0b00db;

        public static int view_member_email = 0x7f0b00dc;

        public static int view_message_unit = 0x7f0b00dd;

        public static int view_my_profile_footer = 0x7f0b00de;

        public static int view_my_profile_header = 0x7f0b00df;

        public static int view_photo = 0x7f0b00e0;

        public static int view_position_view = 0x7f0b00e1;

        public static int view_register = 0x7f0b00e2;

        public static int view_stat_lines = 0x7f0b00e3;

        public static int view_stripes = 0x7f0b00e4;

        public static int view_tabbar_item = 0x7f0b00e5;

        public static int view_tracking_state = 0x7f0b00e6;

        public static int view_tracking_state_stop_view = 0x7f0b00e7;

        public static int view_uploaded_feed = 0x7f0b00e8;
    }

    public static final class menu {
        private menu() {}
        public static int analytics_menu = 0x7f0d0000;

        public static int analytics_menu_with_edit_tools = 0x7f0d0001;

        public static int bottom_tab_menu = 0x7f0d0002;

        public static int gallery_uploaded_media_menu = 0x7f0d0003;

        public static int info_menu = 0x7f0d0004;

        public static int regatta_menu = 0x7f0d0005;

        public static int save_menu = 0x7f0d0006;

        public static int search_boat_type_menu = 0x7f0d0007;

        public static int search_menu = 0x7f0d0008;

        public static int switch_menu = 0x7f0d0009;

        public static int tracked_route_menu = 0x7f0d000a;

        public static int tracking_menu = 0x7f0d000b;

        public static int waypoint_building_activity = 0x7f0d000c;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0e0000;

        public static int phone_icon_small = 0x7f0e0001;
    }

    public static final class string {
        private string() {}
        public static int Attention = 0x7f110000;

        public static int Boat_name = 0x7f110001;

        public static int Cancel = 0x7f110002;

        public static int EmailIsMIssing = 0x7f110003;

        public static int EmailIsWrong = 0x7f110004;

        public static int Error = 0x7f110005;

        public static int GooglePLayServiceClickToInstall = 0x7f110006;

        public static int GooglePlayServiceIssueContent = 0x7f110007;

        public static int GooglePlayServiceTitle = 0x7f110008;

        public static int Hours = 0x7f110009;

        public static int Live = 0x7f11000a;

        public static int Ok = 0x7f11000b;

        public static int Replay = 0x7f11000c;

        public static int Waypoints_not_yet_deployed = 0x7f11000d;

        public static int about_hotline_call = 0x7f110029;

        public static int about_kw = 0x7f11002a;

        public static int absolute_time = 0x7f11002b;

        public static int accept_eula_privacy_policy = 0x7f11002c;

        public static int account_C = 0x7f11002d;

        public static int add_crew = 0x7f11002e;

        public static int add_participants = 0x7f11002f;

        public static int add_photo = 0x7f110030;

        public static int additional_data = 0x7f110031;

        public static int agree = 0x7f110032;

        public static int analytics = 0x7f110033;

        public static int and = 0x7f110034;

        public static int api_error_general = 0x7f110036;

        public static int api_error_parse_error = 0x7f110037;

        public static int api_error_timeout = 0x7f110038;

        public static int app_name = 0x7f110039;

        public static int are_you_sure_stop_tracking = 0x7f11003b;

        public static int are_you_sure_to_delete_account = 0x7f11003c;

        public static int are_you_sure_to_delete_this_regatta = 0x7f11003d;

        public static int are_you_sure_to_delete_this_self_tracking = 0x7f11003e;

        public static int are_you_sure_to_remove_this_member_from_sharing = 0x7f11003f;

        public static int are_you_sure_to_start_over_this_map = 0x7f110040;

        public static int are_you_sure_to_stop_this_race_self_tracking = 0x7f110041;

        public static int average_race_time = 0x7f110042;

        public static int avg_speed = 0x7f110043;

        public static int bearing_C = 0x7f110044;

        public static int best_places_C = 0x7f110045;

        public static int boat_C = 0x7f110046;

        public static int boat_and_crew_C = 0x7f110047;

        public static int boat_type = 0x7f110048;

        public static int bronze_medals = 0x7f11004f;

        public static int cancel_C = 0x7f11006e;

        public static int catamaran = 0x7f11006f;

        public static int change_name = 0x7f110070;

        public static int change_pass = 0x7f110071;

        public static int check_analytics = 0x7f110075;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110077;

        public static int comment = 0x7f11008f;

        public static int completed_waypoints = 0x7f1100a2;

        public static int completed_waypoints_C = 0x7f1100a3;

        public static int connect_with_fb = 0x7f1100a4;

        public static int coordinates = 0x7f1100a5;

        public static int coordinates_to_upload = 0x7f1100a6;

        public static int course = 0x7f1100a7;

        public static int create_course = 0x7f1100a8;

        public static int create_prive_race = 0x7f1100a9;

        public static int crew = 0x7f1100aa;

        public static int current_first_name = 0x7f1100ab;

        public static int current_last_name = 0x7f1100ac;

        public static int current_pass = 0x7f1100ad;

        public static int default_web_client_id = 0x7f1100ae;

        public static int degree_C = 0x7f1100af;

        public static int delete = 0x7f1100b0;

        public static int delete_C = 0x7f1100b1;

        public static int delete_account = 0x7f1100b2;

        public static int delete_self_tracking = 0x7f1100b3;

        public static int deselect_all = 0x7f1100b4;

        public static int details = 0x7f1100b5;

        public static int device_is_in_power_saver_mode_label = 0x7f1100b6;

        public static int device_is_in_power_saver_mode_title = 0x7f1100b7;

        public static int disconnect_with_fb = 0x7f1100b8;

        public static int distance = 0x7f1100b9;

        public static int do_you_have_opponents = 0x7f1100ba;

        public static int do_you_want_to_create_a_course = 0x7f1100bb;

        public static int done = 0x7f1100bc;

        public static int drop_finish = 0x7f1100bd;

        public static int drop_mark = 0x7f1100be;

        public static int drop_start_here = 0x7f1100bf;

        public static int email = 0x7f1100c0;

        public static int emergency_call = 0x7f1100c1;

        public static int emergency_text = 0x7f1100c2;

        public static int enjoy_using_obvetor = 0x7f1100c3;

        public static int enter_comment = 0x7f1100c4;

        public static int enter_mail = 0x7f1100c5;

        public static int enter_name = 0x7f1100c6;

        public static int error = 0x7f1100c7;

        public static int error_regatta_dont_have_running_group = 0x7f1100ca;

        public static int event_analytics = 0x7f1100cb;

        public static int events = 0x7f1100cc;

        public static int events_available_to_join = 0x7f1100cd;

        public static int exception_unknown_host_check_net = 0x7f1100ce;

        public static int facebook_C = 0x7f1100d2;

        public static int facebook_app_id = 0x7f1100d3;

        public static int facebook_client_token = 0x7f1100d4;

        public static int faq = 0x7f1100d5;

        public static int fb_account_connected = 0x7f1100d6;

        public static int fb_account_disconnected = 0x7f1100d7;

        public static int fb_login_protocol_scheme = 0x7f1100d8;

        public static int fetching_data = 0x7f1100d9;

        public static int finished = 0x7f1100da;

        public static int finished_at = 0x7f1100db;

        public static int finished_position = 0x7f1100dc;

        public static int firebase_database_url = 0x7f1100dd;

        public static int firstname = 0x7f1100de;

        public static int follow_me_on = 0x7f1100df;

        public static int force_upload_coordinates = 0x7f1100e0;

        public static int forget = 0x7f1100e1;

        public static int gcm_defaultSenderId = 0x7f1100e2;

        public static int get_started = 0x7f1100e4;

        public static int gold_medals = 0x7f1100e5;

        public static int google_api_key = 0x7f1100e6;

        public static int google_app_id = 0x7f1100e7;

        public static int google_crash_reporting_api_key = 0x7f1100e8;

        public static int google_maps_key = 0x7f1100e9;

        public static int google_storage_bucket = 0x7f1100ea;

        public static int handycap = 0x7f1100eb;

        public static int helmsman = 0x7f1100ec;

        public static int homeport = 0x7f1100ee;

        public static int if_you_share_the_event = 0x7f1100f0;

        public static int info_for_tracking = 0x7f1100f1;

        public static int invite = 0x7f1100f2;

        public static int invite_crew = 0x7f1100f3;

        public static int invite_only = 0x7f1100f4;

        public static int join_running_self_tracking_label = 0x7f1100f6;

        public static int km = 0x7f1100f7;

        public static int km_c = 0x7f1100f8;

        public static int km_per_h = 0x7f1100f9;

        public static int km_per_h_C = 0x7f1100fa;

        public static int knots = 0x7f1100fb;

        public static int knots_C = 0x7f1100fc;

        public static int kw_tracking = 0x7f1100fd;

        public static int obvetor_C = 0x7f1100fe;

        public static int obvetor_cant_funcinate_without_loc = 0x7f1100ff;

        public static int lastname = 0x7f110100;

        public static int later = 0x7f110101;

        public static int latest_event_c = 0x7f110102;

        public static int leaderboard_C = 0x7f110103;

        public static int live = 0x7f110104;

        public static int loading = 0x7f110105;

        public static int loading_chart = 0x7f110106;

        public static int loading_desc = 0x7f110107;

        public static int location_not_found = 0x7f110108;

        public static int locationing_desc = 0x7f110109;

        public static int log_in_C = 0x7f11010a;

        public static int log_out_C = 0x7f11010b;

        public static int logged_out = 0x7f11010c;

        public static int logout = 0x7f11010d;

        public static int longest_distance_tracked = 0x7f11010e;

        public static int longest_race_time = 0x7f11010f;

        public static int looking_for_events = 0x7f110110;

        public static int low_accuracy_mode_desc = 0x7f110111;

        public static int low_accuracy_mode_title = 0x7f110112;

        public static int map = 0x7f110123;

        public static int marker_name = 0x7f110124;

        public static int media_uploaded_to_regatta_feed = 0x7f11013b;

        public static int messages = 0x7f11013c;

        public static int miles = 0x7f11013d;

        public static int miles_C = 0x7f11013e;

        public static int mobile_data_off_desc = 0x7f11013f;

        public static int mobile_data_off_title = 0x7f110140;

        public static int monohull = 0x7f110141;

        public static int more_details = 0x7f110142;

        public static int more_events_C = 0x7f110143;

        public static int move_map_toast = 0x7f110144;

        public static int my_location = 0x7f110183;

        public static int my_profile = 0x7f110184;

        public static int name = 0x7f110185;

        public static int nearby_events = 0x7f110186;

        public static int nearby_races = 0x7f110187;

        public static int never_post_fb_label = 0x7f110188;

        public static int new_pass = 0x7f110189;

        public static int new_pass_again = 0x7f11018a;

        public static int new_race = 0x7f11018b;

        public static int no = 0x7f11018c;

        public static int no_data = 0x7f11018d;

        public static int no_events_do_you_want_to_self_track = 0x7f11018e;

        public static int no_events_found_nearby = 0x7f11018f;

        public static int no_items_to_show = 0x7f110190;

        public static int no_loc_found = 0x7f110191;

        public static int no_media_selected = 0x7f110192;

        public static int no_running_self_trackings = 0x7f110193;

        public static int no_thanks = 0x7f110194;

        public static int not_finished = 0x7f110195;

        public static int odo_C = 0x7f110196;

        public static int ok_C = 0x7f110197;

        public static int onboarding_III_desc = 0x7f110198;

        public static int onboarding_III_title = 0x7f110199;

        public static int onboarding_II_desc = 0x7f11019a;

        public static int onboarding_II_title = 0x7f11019b;

        public static int onboarding_IV_desc = 0x7f11019c;

        public static int onboarding_IV_title = 0x7f11019d;

        public static int onboarding_I_desc = 0x7f11019e;

        public static int onboarding_I_title = 0x7f11019f;

        public static int open_camera = 0x7f1101a0;

        public static int open_gallery = 0x7f1101a1;

        public static int opponents = 0x7f1101a2;

        public static int own_self_trackings = 0x7f1101a3;

        public static int owner = 0x7f1101a4;

        public static int pass_change = 0x7f1101a5;

        public static int pass_reset = 0x7f1101a6;

        public static int pass_reset_info = 0x7f1101a7;

        public static int passsword = 0x7f1101a8;

        public static int password_reset_info = 0x7f1101a9;

        public static int passwords_must_be_minimum_six_chars = 0x7f1101ab;

        public static int passwords_not_identical = 0x7f1101ac;

        public static int pcs = 0x7f1101b1;

        public static int people = 0x7f1101b2;

        public static int person = 0x7f1101b3;

        public static int personal = 0x7f1101b4;

        public static int photos_and_videos = 0x7f1101b5;

        public static int picture_mode = 0x7f1101b6;

        public static int please_enter_a_pass = 0x7f1101b7;

        public static int please_enter_a_valid_email_address = 0x7f1101b8;

        public static int please_enter_boat_name = 0x7f1101b9;

        public static int please_enter_name = 0x7f1101ba;

        public static int please_enter_your_email_address = 0x7f1101bb;

        public static int please_enter_your_name = 0x7f1101bc;

        public static int position_saved_to_clipboard = 0x7f1101bd;

        public static int privacy = 0x7f1101be;

        public static int privacy_policy = 0x7f1101bf;

        public static int private_profile_setting_label = 0x7f1101c0;

        public static int profile = 0x7f1101c1;

        public static int project_id = 0x7f1101c2;

        public static int provided_phone = 0x7f1101c3;

        public static int publish = 0x7f1101c4;

        public static int race_time = 0x7f1101c5;

        public static int races = 0x7f1101c6;

        public static int rate = 0x7f1101c7;

        public static int rate_app_if_you_like_it = 0x7f1101c8;

        public static int rc_capital = 0x7f1101c9;

        public static int record_video = 0x7f1101ca;

        public static int refresh = 0x7f1101cb;

        public static int reg_in_C = 0x7f1101cc;

        public static int reg_number = 0x7f1101cd;

        public static int regatta_medals = 0x7f1101ce;

        public static int register_account = 0x7f1101cf;

        public static int register_new_account = 0x7f1101d0;

        public static int relative_time = 0x7f1101d1;

        public static int rename_regatta = 0x7f1101d2;

        public static int replay = 0x7f1101d3;

        public static int results = 0x7f1101d4;

        public static int results_C = 0x7f1101d5;

        public static int retake = 0x7f1101d6;

        public static int running = 0x7f1101d7;

        public static int sail_num = 0x7f1101d8;

        public static int satellite = 0x7f1101d9;

        public static int save = 0x7f1101da;

        public static int search_regattas_hint = 0x7f1101dc;

        public static int see_full_leaderboard = 0x7f1101e0;

        public static int see_full_results = 0x7f1101e1;

        public static int seen = 0x7f1101e2;

        public static int select_all = 0x7f1101e3;

        public static int select_boat_type = 0x7f1101e4;

        public static int select_event = 0x7f1101e5;

        public static int select_event_to_start_tracking = 0x7f1101e6;

        public static int selected = 0x7f1101e7;

        public static int self_start_tracking = 0x7f1101e8;

        public static int self_tracking = 0x7f1101e9;

        public static int self_tracking_invitations = 0x7f1101ea;

        public static int self_tracking_short = 0x7f1101eb;

        public static int send_invitation = 0x7f1101ec;

        public static int sending_call_in = 0x7f1101ed;

        public static int server_status_not_200_300 = 0x7f1101ee;

        public static int service_name = 0x7f1101ef;

        public static int set = 0x7f1101f0;

        public static int settings = 0x7f1101f1;

        public static int settings_C = 0x7f1101f2;

        public static int share = 0x7f1101f3;

        public static int share_track_with_crew = 0x7f1101f4;

        public static int share_with = 0x7f1101f5;

        public static int shared = 0x7f1101f6;

        public static int shortest_distance_tracked = 0x7f1101f7;

        public static int shortest_race_time = 0x7f1101f8;

        public static int show_analytics = 0x7f1101f9;

        public static int show_details = 0x7f1101fa;

        public static int show_tracked_route = 0x7f1101fb;

        public static int silver_medals = 0x7f1101fe;

        public static int skip = 0x7f1101ff;

        public static int sog_C = 0x7f110200;

        public static int somebody_analytics = 0x7f110201;

        public static int somebody_from_your_crew_didnt_tracked = 0x7f110202;

        public static int somebodys_best_places_C = 0x7f110203;

        public static int speed_C = 0x7f110204;

        public static int sponsored_by = 0x7f110205;

        public static int start = 0x7f110206;

        public static int start_tracking = 0x7f110207;

        public static int start_tracking_C = 0x7f110208;

        public static int starting_in = 0x7f110209;

        public static int stats = 0x7f11020a;

        public static int stats_C = 0x7f11020b;

        public static int status = 0x7f11020c;

        public static int stop_race = 0x7f11020e;

        public static int stop_recording = 0x7f11020f;

        public static int stop_tracking = 0x7f110210;

        public static int stop_tracking_title = 0x7f110211;

        public static int tacks = 0x7f110212;

        public static int take_media_social_warning_label = 0x7f110213;

        public static int take_photo = 0x7f110214;

        public static int tap_and_hold_to_move_marks = 0x7f110215;

        public static int tap_mark_to_seen = 0x7f110216;

        public static int terms = 0x7f110217;

        public static int termsandeula = 0x7f110218;

        public static int that_profile_is_private = 0x7f110219;

        public static int the_maximum_number_of_participants = 0x7f11021a;

        public static int there_are_no_results_yet = 0x7f11021b;

        public static int there_is_no_tracked_data = 0x7f11021c;

        public static int there_was_an_error = 0x7f11021d;

        public static int this_is_the_only_running_event = 0x7f11021e;

        public static int this_list_is_empty = 0x7f11021f;

        public static int top_speed = 0x7f110220;

        public static int total_distance_sailed = 0x7f110221;

        public static int total_events = 0x7f110222;

        public static int total_time_spent_sailing = 0x7f110223;

        public static int tracking = 0x7f110224;

        public static int trimaran = 0x7f110225;

        public static int type_a_keyword = 0x7f110226;

        public static int type_boat_name = 0x7f110227;

        public static int type_helmsman_name = 0x7f110228;

        public static int update = 0x7f110229;

        public static int upload_image = 0x7f11022a;

        public static int upload_photos_to_your_activity = 0x7f11022b;

        public static int upload_video = 0x7f11022c;

        public static int uploaded_media = 0x7f11022d;

        public static int uploading = 0x7f11022e;

        public static int video_mode = 0x7f11022f;

        public static int waypoints = 0x7f110230;

        public static int what_is_self_tracking = 0x7f110231;

        public static int with_facebook = 0x7f110232;

        public static int wp_too_close = 0x7f110233;

        public static int yes = 0x7f110234;

        public static int yes_stop_tracking = 0x7f110235;

        public static int you_can_only_view_participated_races = 0x7f110236;

        public static int you_can_rejoin_until = 0x7f110237;

        public static int you_can_rename_your_regatta_here = 0x7f110238;

        public static int you_cannot_invite_yourself = 0x7f110239;

        public static int you_dont_have_any_messages = 0x7f11023a;

        public static int you_dont_have_any_tracked_locations = 0x7f11023b;

        public static int you_have_already_invited_that_person = 0x7f11023c;

        public static int your_analytics = 0x7f11023d;

        public static int your_best_places_C = 0x7f11023e;

        public static int your_crew_will_see_your_track = 0x7f11023f;

        public static int your_details = 0x7f110240;

        public static int your_rank = 0x7f110241;
    }

    public static final class style {
        private style() {}
        public static int AppStartTheme = 0x7f12000b;

        public static int AppTabLayout = 0x7f12000c;

        public static int AppTabTextAppearance = 0x7f12000d;

        public static int AppTheme = 0x7f12000e;

        public static int Base_Theme_Obvetor = 0x7f12005d;

        public static int LoginAndRegisterTheme = 0x7f120127;

        public static int TextInputLayoutErrorStyle = 0x7f120216;

        public static int TextInputLayoutTextStyle = 0x7f120217;

        public static int TextInputLayoutTextStyleForTrackingScreen = 0x7f120218;

        public static int Theme_Obvetor = 0x7f120235;

        public static int full_screen_dialog = 0x7f12047d;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f140001;

        public static int data_extraction_rules = 0x7f140002;

        public static int easyimage_filepaths = 0x7f140003;

        public static int provider_paths = 0x7f140005;
    }
}
