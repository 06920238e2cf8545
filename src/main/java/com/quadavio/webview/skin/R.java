package com.quadavio.webview.skin;

public final class R {
    private R() {
    }

    public static final class color{
        public static int mini_web_button_bg_color = 2131035171;
        public static int mini_web_button_pressed_bg_color = 2131035172;
        public static int mini_web_button_text_color = 2131035173;
        public static int mini_web_desc_text_color = 2131035174;
        public static int mini_web_gamepad_button_text_color = 2131035175;
        public static int mini_web_gamepad_button_text_color_dark = 2131035176;
        public static int mini_web_primary_color = 2131035177;
        public static int mini_web_primary_color_dark = 2131035178;
        public static int mini_web_text_color = 2131035179;
        public static int mini_web_text_color_dark = 2131035180;
        public static int mini_web_title_bar_color = 2131035181;
        public static int mini_web_title_bar_color_dark = 2131035182;

        private color() {
        }
    }

    public static final class drawable{
        public static int mini_web_icon_back = 2131165725;
        public static int mini_web_icon_back_dark = 2131165726;
        public static int mini_web_icon_back_dark_n = 2131165727;
        public static int mini_web_icon_back_dark_p = 2131165728;
        public static int mini_web_icon_back_n = 2131165729;
        public static int mini_web_icon_back_p = 2131165730;
        public static int mini_web_icon_close = 2131165731;
        public static int mini_web_icon_close_dark = 2131165732;
        public static int mini_web_icon_close_dark_n = 2131165733;
        public static int mini_web_icon_close_dark_p = 2131165734;
        public static int mini_web_icon_close_n = 2131165735;
        public static int mini_web_icon_close_p = 2131165736;
        public static int mini_web_icon_loading = 2131165737;
        public static int mini_web_icon_loading_dark = 2131165738;
        public static int mini_web_icon_net_error = 2131165739;
        public static int mini_web_icon_net_error_dark = 2131165740;
        public static int mini_web_icon_net_no_connect = 2131165741;
        public static int mini_web_icon_net_no_connect_dark = 2131165742;
        public static int mini_web_icon_other_net_error = 2131165743;
        public static int mini_web_icon_other_net_error_dark = 2131165744;
        public static int mini_web_icon_ps_back = 2131165745;
        public static int mini_web_icon_ps_back_n = 2131165746;
        public static int mini_web_icon_ps_back_p = 2131165747;
        public static int mini_web_icon_ps_close = 2131165748;
        public static int mini_web_icon_ps_close_n = 2131165749;
        public static int mini_web_icon_ps_close_p = 2131165750;
        public static int mini_web_icon_ps_refresh = 2131165751;
        public static int mini_web_icon_ps_refresh_n = 2131165752;
        public static int mini_web_icon_ps_refresh_p = 2131165753;
        public static int mini_web_icon_refresh = 2131165754;
        public static int mini_web_icon_refresh_d = 2131165755;
        public static int mini_web_icon_refresh_dark = 2131165756;
        public static int mini_web_icon_refresh_dark_d = 2131165757;
        public static int mini_web_icon_refresh_dark_n = 2131165758;
        public static int mini_web_icon_refresh_dark_p = 2131165759;
        public static int mini_web_icon_refresh_n = 2131165760;
        public static int mini_web_icon_refresh_p = 2131165761;
        public static int mini_web_icon_tr_bg = 2131165762;
        public static int mini_web_icon_tr_bg_n = 2131165763;
        public static int mini_web_icon_tr_bg_p = 2131165764;
        public static int mini_web_icon_xbox_back = 2131165765;
        public static int mini_web_icon_xbox_back_n = 2131165766;
        public static int mini_web_icon_xbox_back_p = 2131165767;
        public static int mini_web_icon_xbox_close = 2131165768;
        public static int mini_web_icon_xbox_close_n = 2131165769;
        public static int mini_web_icon_xbox_close_p = 2131165770;
        public static int mini_web_icon_xbox_refresh = 2131165771;
        public static int mini_web_icon_xbox_refresh_n = 2131165772;
        public static int mini_web_icon_xbox_refresh_p = 2131165773;
        public static int mini_web_refresh_button_bg = 2131165774;
        public static int mini_web_refresh_button_bg_n = 2131165775;
        public static int mini_web_refresh_button_bg_p = 2131165776;

        private drawable() {
        }
    }

    public static final class layout{
        public static int hg_wv_loading_layout_ef = 2131492940;

        private layout() {
        }
    }

    public static final class id{
        public static int hg_wv_load_ak_base = 2131296854;
        public static int hg_wv_load_ak_max = 2131296855;

        private id() {
        }
    }

    public static final class mipmap{
        public static int hg_wv_loading_back_ef = 2131623949;
        public static int hg_wv_loading_forward_ef = 2131623950;

        private mipmap() {
        }
    }
}
