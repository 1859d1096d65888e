package com.netease.ntunisdk.modules.applicationlifecycle;

public final class R {
    private R() { }

    public static final class array {
        public static int unisdk_country_codes = 0x7f030002;
        private array() { }
    }

    public static final class bool {
        public static int unisdk__config_landscape = 0x7f050002;
        public static int unisdk_common_isTablet = 0x7f050003;
        private bool() { }
    }

    public static final class color {
        public static int unisdk__anti_addiction_font_13 = 0x7f060107;
        public static int unisdk__anti_addiction_font_15 = 0x7f060108;
        public static int unisdk__font_h15 = 0x7f060109;
        public static int unisdk__font_h15_pressed = 0x7f06010a;
        public static int unisdk__font_h16 = 0x7f06010b;
        public static int unisdk__transparent = 0x7f06010c;
        public static int unisdk_alert_dialog__selector_font_h15 = 0x7f06010d;
        private color() { }
    }

    public static final class dimen {
        public static int unisdk__anti_addiction_dialog_width = 0x7f0700c9;
        public static int unisdk__anti_addiction_font_13 = 0x7f0700ca;
        public static int unisdk__anti_addiction_font_15 = 0x7f0700cb;
        public static int unisdk__btn_02_height = 0x7f0700cc;
        public static int unisdk__btn_02_width = 0x7f0700cd;
        public static int unisdk__dialog_content_max_height = 0x7f0700ce;
        public static int unisdk__font_h15 = 0x7f0700cf;
        public static int unisdk__font_h16 = 0x7f0700d0;
        public static int unisdk__shadow_btn_02_landscape_height = 0x7f0700d1;
        public static int unisdk__space_10 = 0x7f0700d2;
        public static int unisdk__space_15 = 0x7f0700d3;
        public static int unisdk__space_20 = 0x7f0700d4;
        public static int unisdk__space_5 = 0x7f0700d5;
        public static int unisdk__space_53 = 0x7f0700d6;
        public static int unisdk__space_6 = 0x7f0700d7;
        public static int unisdk__space_9 = 0x7f0700d8;
        public static int unisdk__window_inner_02_height = 0x7f0700d9;
        public static int unisdk__window_inner_02_width = 0x7f0700da;
        private dimen() { }
    }

    public static final class drawable {
        public static int uni_comm_btn = 0x7f0801b2;
        public static int uni_comm_form_bkg = 0x7f0801b3;
        public static int uni_comm_ibtn_close = 0x7f0801b4;
        public static int uni_comm_ibtn_eyes = 0x7f0801b5;
        public static int uni_comm_ic_account = 0x7f0801b6;
        public static int uni_comm_ic_close_normal = 0x7f0801b7;
        public static int uni_comm_ic_close_pressed = 0x7f0801b8;
        public static int uni_comm_ic_delete = 0x7f0801b9;
        public static int uni_comm_ic_eye_close = 0x7f0801ba;
        public static int uni_comm_ic_eye_open = 0x7f0801bb;
        public static int uni_comm_ic_password = 0x7f0801bc;
        public static int uni_comm_tiffany_bkg_normal = 0x7f0801bd;
        public static int uni_comm_tiffany_bkg_pressed = 0x7f0801be;
        public static int uni_comm_white_bkg = 0x7f0801bf;
        public static int unisdk_alert_dialog__img_bg = 0x7f080203;
        public static int unisdk_alert_dialog__negative_btn = 0x7f080204;
        public static int unisdk_alert_dialog__negative_btn_normal = 0x7f080205;
        public static int unisdk_alert_dialog__negative_btn_pressed = 0x7f080206;
        public static int unisdk_alert_dialog__positive_btn = 0x7f080207;
        public static int unisdk_alert_dialog__positive_btn_normal = 0x7f080208;
        public static int unisdk_alert_dialog__positive_btn_pressed = 0x7f080209;
        public static int unisdk_webview_close = 0x7f08020a;
        private drawable() { }
    }

    public static final class id {
        public static int progressBar1 = 0x7f0902ec;
        public static int uni_comm_btn_exit = 0x7f0928c8;
        public static int uni_comm_btn_login = 0x7f0928c9;
        public static int uni_comm_btn_order_fail = 0x7f0928ca;
        public static int uni_comm_btn_order_suc = 0x7f0928cb;
        public static int uni_comm_btn_order_unknown = 0x7f0928cc;
        public static int uni_comm_btn_protocol_agree = 0x7f0928cd;
        public static int uni_comm_btn_protocol_confirm = 0x7f0928ce;
        public static int uni_comm_btn_protocol_reject = 0x7f0928cf;
        public static int uni_comm_btn_todo = 0x7f0928d0;
        public static int uni_comm_edit_account = 0x7f0928d1;
        public static int uni_comm_edit_psw = 0x7f0928d2;
        public static int uni_comm_ibtn_cancel_apis = 0x7f0928d3;
        public static int uni_comm_ibtn_cancel_exit = 0x7f0928d4;
        public static int uni_comm_ibtn_cancel_manager = 0x7f0928d5;
        public static int uni_comm_ibtn_cancel_protocol = 0x7f0928d6;
        public static int uni_comm_ibtn_cancel_usrinfo = 0x7f0928d7;
        public static int uni_comm_ic_account_left = 0x7f0928d8;
        public static int uni_comm_ic_account_right = 0x7f0928d9;
        public static int uni_comm_ic_cancel_login = 0x7f0928da;
        public static int uni_comm_ic_cancel_pay = 0x7f0928db;
        public static int uni_comm_ic_psw_left = 0x7f0928dc;
        public static int uni_comm_ic_psw_right = 0x7f0928dd;
        public static int uni_comm_id_apis = 0x7f0928de;
        public static int uni_comm_id_logout = 0x7f0928df;
        public static int uni_comm_id_orders = 0x7f0928e0;
        public static int uni_comm_tv_apis1 = 0x7f0928e1;
        public static int uni_comm_tv_apis2 = 0x7f0928e2;
        public static int uni_comm_tv_pid = 0x7f0928e3;
        public static int uni_comm_tv_price = 0x7f0928e4;
        public static int uni_comm_tv_product_info = 0x7f0928e5;
        public static int uni_comm_tv_usrinfo = 0x7f0928e6;
        public static int uni_comm_tv_usrinfo_title = 0x7f0928e7;
        public static int unisdk__alert_btn_divider = 0x7f0928e9;
        public static int unisdk__alert_dialog_footer = 0x7f0928ea;
        public static int unisdk__alert_dialog_selector = 0x7f0928eb;
        public static int unisdk__alert_message = 0x7f0928ec;
        public static int unisdk__alert_negative = 0x7f0928ed;
        public static int unisdk__alert_positive = 0x7f0928ee;
        public static int unisdk__alert_title = 0x7f0928ef;
        private id() { }
    }

    public static final class layout {
        public static int uni_comm_apis = 0x7f0c0129;
        public static int uni_comm_exit = 0x7f0c012a;
        public static int uni_comm_login = 0x7f0c012b;
        public static int uni_comm_manager = 0x7f0c012c;
        public static int uni_comm_pay = 0x7f0c012d;
        public static int uni_comm_protocol = 0x7f0c012e;
        public static int uni_comm_uerinfo = 0x7f0c012f;
        public static int unisdk_alert_dialog_view = 0x7f0c0138;
        public static int unisdk_login_loading_progressdialog = 0x7f0c0139;
        public static int unisdk_webview_progressdialog = 0x7f0c013a;
        private layout() { }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int button_testA = 0x7f0f0024;
        public static int export_ef_alert_cancel = 0x7f0f0147;
        public static int export_ef_alert_confirm = 0x7f0f0148;
        public static int export_ef_alert_message = 0x7f0f0149;
        public static int export_ef_alert_title = 0x7f0f014a;
        public static int hello_world = 0x7f0f0150;
        public static int unisdk_alert_dialog_info = 0x7f0f0286;
        public static int unisdk_alert_dialog_positive = 0x7f0f0288;
        public static int unisdk_alert_dialog_tips = 0x7f0f0289;
        private string() { }
    }

    public static final class style {
        public static int UniAlertDialog = 0x7f100124;
        public static int UniAlertDialog_AlertDialog = 0x7f100131;
        public static int UniAlertDialog_AntiAddiction = 0x7f100125;
        public static int UniAlertDialog_AntiAddiction_FontTheme = 0x7f100126;
        public static int UniAlertDialog_AntiAddiction_FontTheme_H13 = 0x7f100127;
        public static int UniAlertDialog_AntiAddiction_FontTheme_H15 = 0x7f100128;
        public static int UniAlertDialog_FontTheme = 0x7f100129;
        public static int UniAlertDialog_FontTheme_H15 = 0x7f10012a;
        public static int UniAlertDialog_FontTheme_H16 = 0x7f10012b;
        public static int UniAlertDialog_Shadow = 0x7f10012c;
        public static int UniAlertDialog_Shadow_02 = 0x7f10012d;
        public static int UniAlertDialog_Window = 0x7f10012e;
        public static int UniAlertDialog_Window_02 = 0x7f10012f;
        public static int UniAlertDialog_Window_02_Dialog = 0x7f100130;
        public static int UniCommTransparent = 0x7f100132;
        public static int unisdk_webview_dialog = 0x7f1001ae;
        private style() { }
    }
}
