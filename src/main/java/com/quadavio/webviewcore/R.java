package com.quadavio.webviewcore;

public final class R {

    private R() {
    }

    public static final class anim{

        public static int hg_wv_activity_enter = 2130772010;
        public static int hg_wv_activity_exit = 2130772011;
        public static int hg_wv_activity_fake = 2130772012;

        public static int hg_wv_dialog_enter = 2130772013;

        public static int hg_wv_dialog_exit = 2130772014;

        private anim() {
        }
    }

    public static final class drawable{
        public static int mini_web_title_bar_divider_bg = 2131165777;

        public static int mini_web_title_bar_divider_bg_dark = 2131165778;

        private drawable() {
        }
    }

    public static final class id{
        public static int bt_back = 2131296384;

        public static int bt_close = 2131296385;

        public static int mini_web_loading = 2131297068;

        public static int mini_web_loading_view = 2131297069;

        public static int mini_web_net_error = 2131297070;

        public static int tv_gamepad_back = 2131297459;

        public static int tv_gamepad_close = 2131297460;

        public static int tv_gamepad_refresh = 2131297461;

        public static int mini_web_net_error_ll = 2131297071;

        public static int mini_web_net_error_ll_view = 2131297072;

        public static int mini_web_net_error_text = 2131297073;

        public static int mini_web_net_error_view = 2131297074;

        public static int mini_web_net_no_connect = 2131297075;

        public static int mini_web_net_no_connect_ll = 2131297076;

        public static int mini_web_net_no_connect_ll_view = 2131297077;

        public static int mini_web_net_no_connect_ll_view_ll = 2131297078;

        public static int mini_web_net_no_connect_text = 2131297079;

        public static int mini_web_net_no_connect_view = 2131297080;

        public static int mini_web_net_other_error = 2131297081;

        public static int mini_web_net_other_error_ll = 2131297082;

        public static int mini_web_net_other_error_ll_view = 2131297083;

        public static int mini_web_net_other_error_text = 2131297084;

        public static int mini_web_net_other_error_view = 2131297085;

        public static int mini_web_refresh = 2131297086;

        public static int refresh = 2131297241;

        public static int rl_back = 2131297253;

        public static int rl_close = 2131297254;

        public static int rl_refresh = 2131297259;

        public static int root = 2131297260;

        public static int title = 2131297398;

        public static int title_bar = 2131297400;

        public static int title_bar_divider = 2131297401;

        public static int tv_web_loading = 2131297521;

        public static int web_default = 2131297580;

        public static int web_loading = 2131297581;

        public static int web_view_content = 2131297582;

        public static int web_view_ng_bar = 2131297583;

        public static int webview_app_animation_bg = 2131297585;

        public static int webview_app_animation_content = 2131297586;

        public static int webview_app_layout = 2131297587;

        public static int webview_container = 2131297589;

        private id() {
        }
    }

    public static final class layout{
        public static int mini_webview_gamepad_titlebar = 2131492996;

        public static int mini_webview_layout = 2131492997;

        public static int mini_webview_nomal_titlebar = 2131492998;

        private layout() {
        }
    }

    public static final class string{
        public static int mini_web_btn_back = 2131821292;

        public static int mini_web_btn_close = 2131821293;

        public static int mini_web_btn_refresh = 2131821294;

        public static int mini_web_loading = 2131821295;

        public static int mini_web_net_error = 2131821296;

        public static int mini_web_net_no_connect = 2131821297;

        public static int mini_web_other_net_error = 2131821298;

        public static int mini_web_refresh = 2131821299;

        private string() {
        }
    }

    public static final class style{
        public static int HGWebViewDialogAnimation = 2131886395;

        public static int HGWebViewMiniWebTheme = 2131886396;

        public static int HGWebViewTheme = 2131886397;

        private style() {
        }
    }

}
