package com.netease.messiah;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static int uni_video_bgm_category_list_width=2131165368;
        public static int uni_video_bgm_choose_view_divider_height=2131165369;
        public static int uni_video_bgm_choose_view_lr_margin=2131165370;
        public static int uni_video_bgm_choose_view_tb_margin=2131165371;
        public static int uni_video_bgm_img_bg_size=2131165372;
        public static int uni_video_bgm_img_size=2131165373;
        public static int uni_video_filter_view_divider_height=2131165374;
        public static int uni_video_filter_view_w=2131165375;
        public static int uni_video_grid_item_spacing=2131165376;
        public static int uni_video_grid_margin_left=2131165377;
        public static int uni_video_grid_margin_right=2131165378;
        public static int uni_video_grid_margin_top=2131165379;
        public static int uni_video_indicator_margin_offsets=2131165380;
        public static int uni_video_indicator_margin_offsets_for_play=2131165381;
        public static int uni_video_local_lr_margin=2131165382;
        public static int uni_video_process_dialog_height=2131165383;
        public static int uni_video_process_dialog_width=2131165384;
        private dimen() {
        }
    }

    public static final class drawable {
        public static int backbtn = 2131230800;
        public static int black = 2131230802;
        public static int btn_0000 = 2131230803;
        public static int btn_1000 = 2131230804;
        public static int btn_1001 = 2131230805;
        public static int btn_2000 = 2131230806;
        public static int btn_2001 = 2131230807;
        public static int btn_3000 = 2131230808;
        public static int btn_4000 = 2131230809;
        public static int delete = 2131230824;
        public static int engine_splash = 2131230825;
        public static int ic_launcher = 2131231064;
        public static int icon = 2131231066;
        public static int img_bg01 = 2131231067;
        public static int img_bg02 = 2131231068;
        public static int img_input01 = 2131231071;
        public static int img_input02 = 2131231072;
        public static int input_btn_cancel = 2131231073;
        public static int input_btn_confirm = 2131231074;
        public static int logo_splash = 2131231075;
        public static int netease_mpay__assistant_background = 2131231076;
        public static int sdk_startup_logo = 2131231090;
        public static int uni_pic_capture = 2131231168;
        public static int uni_video_all_bgm_play = 2131231169;
        public static int uni_video_all_bgm_play_bg = 2131231170;
        public static int uni_video_bgm_img_bg_download = 2131231171;
        public static int uni_video_bgm_img_bg_selected = 2131231172;
        public static int uni_video_bgm_img_bg_un_download = 2131231173;
        public static int uni_video_bgm_img_item_bg = 2131231174;
        public static int uni_video_bgm_item_bg2 = 2131231175;
        public static int uni_video_bgm_l_bg = 2131231176;
        public static int uni_video_bgm_l_diver = 2131231177;
        public static int uni_video_bgm_pre_0 = 2131231178;
        public static int uni_video_bgm_pre_1 = 2131231179;
        public static int uni_video_bgm_pre_2 = 2131231180;
        public static int uni_video_bgm_pre_3 = 2131231181;
        public static int uni_video_bgm_pre_bg = 2131231182;
        public static int uni_video_bgm_pre_s = 2131231183;
        public static int uni_video_bgm_sck = 2131231184;
        public static int uni_video_bgm_sck_bg = 2131231185;
        public static int uni_video_btn_bg = 2131231186;
        public static int uni_video_circle_bg = 2131231187;
        public static int uni_video_close = 2131231188;
        public static int uni_video_default_filter_bg = 2131231189;
        public static int uni_video_default_filter_icon = 2131231190;
        public static int uni_video_delete = 2131231191;
        public static int uni_video_facing = 2131231192;
        public static int uni_video_filter = 2131231193;
        public static int uni_video_g_bg = 2131231194;
        public static int uni_video_grid_item_bg = 2131231195;
        public static int uni_video_kjx_logo = 2131231196;
        public static int uni_video_local = 2131231197;
        public static int uni_video_m_a_f = 2131231198;
        public static int uni_video_m_a_n = 2131231199;
        public static int uni_video_m_action_bg = 2131231200;
        public static int uni_video_m_b_d = 2131231201;
        public static int uni_video_m_b_f = 2131231202;
        public static int uni_video_m_b_g = 2131231203;
        public static int uni_video_m_b_g_bg = 2131231204;
        public static int uni_video_m_b_n = 2131231205;
        public static int uni_video_m_b_selector = 2131231206;
        public static int uni_video_m_bg = 2131231207;
        public static int uni_video_m_d_close = 2131231208;
        public static int uni_video_m_d_close_bg = 2131231209;
        public static int uni_video_m_play = 2131231210;
        public static int uni_video_m_play_bg = 2131231211;
        public static int uni_video_pause_btn = 2131231212;
        public static int uni_video_play_btn = 2131231213;
        public static int uni_video_play_indicator = 2131231214;
        public static int uni_video_play_progress = 2131231215;
        public static int uni_video_play_progress_bg = 2131231216;
        public static int uni_video_process_dialog_bg = 2131231217;
        public static int uni_video_progress = 2131231218;
        public static int uni_video_progress_bg = 2131231219;
        public static int uni_video_progress_indicator = 2131231220;
        public static int uni_video_progressbar = 2131231221;
        public static int uni_video_record_bg = 2131231222;
        public static int uni_video_record_bg_gray = 2131231223;
        public static int uni_video_record_end1 = 2131231224;
        public static int uni_video_record_end2 = 2131231225;
        public static int uni_video_record_end3 = 2131231226;
        public static int uni_video_record_end4 = 2131231227;
        public static int uni_video_record_end5 = 2131231228;
        public static int uni_video_save = 2131231229;
        public static int uni_video_start_record = 2131231230;
        public static int uni_video_start_record_gray = 2131231231;
        public static int uni_video_sticker = 2131231232;
        public static int uni_video_stop_record = 2131231233;
        public static int uni_video_upload = 2131231234;
        public static int widget_snapshot_3551060994 = 2131231260;
        public static int widget_snapshot_3554579034 = 2131231261;
        public static int widget_snapshot_3562985515 = 2131231262;
        public static int widget_snapshot_3562985523 = 2131231263;
        public static int widget_snapshot_3562985537 = 2131231264;
        public static int widget_snapshot_3572745343 = 2131231265;
        public static int widget_snapshot_3572745344 = 2131231266;
        private drawable() {
        }
    }

    public static final class id {
        public static int action_bar = 2131296298;
        public static int action_btn = 2131296305;
        public static int amap = 2131296327;
        public static int base_linear_layout = 2131296336;
        public static int bgm_advised_view = 2131296338;
        public static int bgm_item_name_tv = 2131296339;
        public static int bgm_item_subtitle_tv = 2131296340;
        public static int bgm_list = 2131296341;
        public static int bottom_action_bar = 2131296350;
        public static int bottom_play_btn = 2131296352;
        public static int bottom_progress_bar = 2131296353;
        public static int button = 2131296388;
        public static int button1 = 2131296389;
        public static int cancel_button = 2131296395;
        public static int category_list = 2131296399;
        public static int check_box = 2131296410;
        public static int clear_txt = 2131296414;
        public static int close_btn = 2131296617;
        public static int del_btn = 2131296629;
        public static int del_button = 2131296630;
        public static int delete_btn = 2131296631;
        public static int edit_frame_layout = 2131296646;
        public static int edit_text = 2131296648;
        public static int emote_button = 2131296651;
        public static int end_iv = 2131296654;
        public static int facing_btn = 2131296715;
        public static int filter_btn = 2131296719;
        public static int filter_view = 2131296720;
        public static int img = 2131296759;
        public static int img_splash = 2131296760;
        public static int kjx_logo = 2131296858;
        public static int layout = 2131296860;
        public static int linearlayout = 2131296874;
        public static int local_btn = 2131296943;
        public static int lrc_view = 2131296945;
        public static int ok_button = 2131296984;
        public static int patchprogress = 2131296992;
        public static int patchrepair = 2131296993;
        public static int patchtip = 2131296994;
        public static int play = 2131297000;
        public static int play_close_btn = 2131297001;
        public static int progress_bar = 2131297005;
        public static int record_btn = 2131297014;
        public static int right_action_bar = 2131297017;
        public static int rootLayout = 2131297083;
        public static int save_btn = 2131297085;
        public static int show_record_pre_iv = 2131297106;
        public static int show_record_pre_view = 2131297107;
        public static int surface = 2131297122;
        public static int surfaceView1 = 2131297123;
        public static int textView = 2131306389;
        public static int tip_tv = 2131306393;
        public static int title_bar = 2131306398;
        public static int top_progress_bar = 2131306403;
        public static int tv = 2131306405;
        public static int upload_btn = 2131306737;
        public static int video_counts_tv = 2131306756;
        public static int video_grid = 2131306757;
        private id() {
        }
    }

    public static final class layout {
        public static int amapview = 2131492903;
        public static int inputview = 2131493094;
        public static int inputview2 = 2131493095;
        public static int splashdialog = 2131493139;
        public static int splashlogo = 2131493140;
        public static int uni_video_all_bgm_dialog = 2131493168;
        public static int uni_video_all_bgm_list_view_item = 2131493169;
        public static int uni_video_filter_record_dialog = 2131493170;
        public static int uni_video_local_dialog = 2131493171;
        public static int uni_video_local_item = 2131493172;
        public static int uni_video_play_dialog = 2131493173;
        public static int uni_video_process_dialog = 2131493174;
        public static int uni_video_record_dialog = 2131493175;
        public static int videoview = 2131493179;
        public static int webview = 2131493186;
        public static int widget_snapshot_3551060994 = 2131493196;
        public static int widget_snapshot_3554579034 = 2131493197;
        public static int widget_snapshot_3562985515 = 2131493198;
        public static int widget_snapshot_3562985523 = 2131493199;
        public static int widget_snapshot_3562985537 = 2131493200;
        public static int widget_snapshot_3572745343 = 2131493201;
        public static int widget_snapshot_3572745344 = 2131493202;
        public static int xyqmuiinputview = 2131493203;
        private layout() {
        }
    }

    public static final class raw {
        public static int amaro = 2131623936;
        public static int antique = 2131623937;
        public static int beauty = 2131623938;
        public static int blackcat = 2131623939;
        public static int brannan = 2131623940;
        public static int calm = 2131623941;
        public static int cool = 2131623942;
        public static int default_fragment = 2131623943;
        public static int default_vertex = 2131623944;
        public static int filters_json = 2131623945;
        public static int healthy = 2131623946;
        public static int inkwell = 2131623947;
        public static int inkwell1 = 2131623948;
        public static int inkwell2 = 2131623949;
        public static int nashville = 2131623950;
        public static int pushconfig = 2131623951;
        public static int skinwhiten = 2131623952;
        public static int xproii_filter_shader = 2131623957;
        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int app_widget_description1 = 2131689501;
        public static int app_widget_description2 = 2131689502;
        public static int app_widget_description3 = 2131689503;
        public static int app_widget_description4 = 2131689504;
        public static int app_widget_description5 = 2131689505;
        public static int backButton = 2131689506;
        public static int messiah_cancel = 2131689830;
        public static int messiah_confirm = 2131689831;
        public static int messiah_pick_from_camera = 2131689832;
        public static int messiah_pick_from_library = 2131689833;
        public static int messiah_pick_image = 2131689834;
        public static int skipButton = 2131689934;
        public static int uni_sticker_edit_hint = 2131690094;
        public static int uni_video_bgm_download_error = 2131690095;
        public static int uni_video_bgm_downloading = 2131690096;
        public static int uni_video_bgm_record_tips = 2131690097;
        public static int uni_video_cancel = 2131690098;
        public static int uni_video_choose = 2131690099;
        public static int uni_video_del = 2131690100;
        public static int uni_video_delete_success = 2131690101;
        public static int uni_video_delete_tip = 2131690102;
        public static int uni_video_delete_tips = 2131690103;
        public static int uni_video_delete_tips_1 = 2131690104;
        public static int uni_video_kjx_save_failed = 2131690105;
        public static int uni_video_load_local = 2131690106;
        public static int uni_video_local = 2131690107;
        public static int uni_video_local_videos = 2131690108;
        public static int uni_video_no_video = 2131690109;
        public static int uni_video_process_tips = 2131690110;
        public static int uni_video_save_failed = 2131690111;
        public static int uni_video_save_success = 2131690112;
        public static int uni_video_save_tips = 2131690113;
        public static int uni_video_save_to_local = 2131690114;
        public static int uni_video_sck = 2131690115;
        public static int uni_video_sure = 2131690116;
        public static int uni_video_upload = 2131690117;
        private string() {
        }
    }

    public static final class style {
        public static int MessiahAlertDialogStyle = 2131755175;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131755287;
        public static int uni_video_dialog = 2131755437;
        private style() {
        }
    }

    public static final class xml {
        public static int filepaths = 2131886081;
        public static int widget_3551060994 = 2131886083;
        public static int widget_3554579034 = 2131886084;
        public static int widget_3562985515 = 2131886085;
        public static int widget_3562985523 = 2131886086;
        public static int widget_3562985537 = 2131886087;
        public static int widget_3572745343 = 2131886088;
        public static int widget_3572745344 = 2131886089;
        private xml() {
        }
    }
}
