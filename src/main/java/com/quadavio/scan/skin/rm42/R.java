package com.quadavio.scan.skin.rm42;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int scan_color_bg_btn_disabled = 2131035262;
        public static int scan_color_bg_btn_primary = 2131035263;
        public static int scan_color_bg_btn_secondary = 2131035264;
        public static int scan_color_bg_white = 2131035265;
        public static int scan_color_icon_primary = 2131035266;
        public static int scan_color_line_border = 2131035267;
        public static int scan_color_line_btn = 2131035268;
        public static int scan_color_line_scrollbar_default = 2131035269;
        public static int scan_color_line_scrollbar_focus = 2131035270;
        public static int scan_color_text_caption = 2131035271;
        public static int scan_color_text_disabled_btn = 2131035272;
        public static int scan_color_text_primary = 2131035273;
        public static int scan_color_text_white = 2131035274;
    }

    public static final class drawable {
        private drawable() {}

        public static int qrcode_refresh_icon = 2131165858;
        public static int qrcode_success_icon = 2131165859;
        public static int scan_box_bg = 2131165867;
        public static int scan_close_icon = 2131165868;
        public static int scan_close_icon_n = 2131165869;
        public static int scan_close_icon_p = 2131165870;
        public static int scan_dialog_body_bottom = 2131165871;
        public static int scan_dialog_body_top = 2131165872;
        public static int scan_dialog_body_top_r = 2131165873;
        public static int scan_dialog_button_cancel = 2131165874;
        public static int scan_dialog_button_confirm = 2131165875;
        public static int scan_dialog_button_confirm_disable = 2131165876;
        public static int scan_dialog_icon_info = 2131165877;
        public static int scan_dialog_icon_question = 2131165878;
        public static int scan_dialog_scrollbar_thumb = 2131165879;
        public static int scan_dialog_scrollbar_track = 2131165880;
        public static int scan_dialog_topbar_back = 2131165881;
        public static int scan_dialog_topbar_bg = 2131165882;
        public static int scan_dialog_topbar_close = 2131165883;
        public static int scan_line = 2131165884;
        public static int scan_photo_icon = 2131165898;
        public static int scan_photo_icon_n = 2131165899;
        public static int scan_photo_icon_p = 2131165900;
        public static int scan_torch_off_icon = 2131165901;
        public static int scan_torch_off_icon_n = 2131165902;
        public static int scan_torch_off_icon_p = 2131165903;
        public static int scan_torch_on_icon = 2131165904;
        public static int scan_torch_on_icon_n = 2131165905;
        public static int scan_torch_on_icon_p = 2131165906;
    }
}
