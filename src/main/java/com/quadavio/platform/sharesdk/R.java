package com.quadavio.platform.sharesdk;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int hg_platform_share_layout_in = 2130772006;
        public static int hg_platform_share_layout_out = 2130772007;
    }

    public static final class mipmap {
        private mipmap() {
        }
        public static int hg_platform_shar_bilibili = 2131623939;
        public static int hg_platform_shar_douying = 2131623940;
        public static int hg_platform_shar_download = 2131623941;
        public static int hg_platform_shar_qq_friend = 2131623942;
        public static int hg_platform_shar_qq_zone = 2131623943;
        public static int hg_platform_shar_skland = 2131623944;
        public static int hg_platform_shar_taptap = 2131623945;
        public static int hg_platform_shar_wechat_friend = 2131623946;
        public static int hg_platform_shar_wechat_zone = 2131623947;
        public static int hg_platform_shar_weibo = 2131623948;

    }

    public static final class string {
        private string() {
        }

        public static int hg_platform_share_string_save_failed = 2131821145;
        public static int hg_platform_share_string_save_request_failed = 2131821146;
        public static int hg_platform_share_string_save_success = 2131821147;
        public static int hg_platform_share_string_share_cancel = 2131821148;
        public static int hg_platform_share_string_share_confirm = 2131821149;
        public static int hg_platform_share_string_share_failed = 2131821150;
        public static int hg_platform_share_string_share_not_install = 2131821151;
        public static int hg_platform_share_string_share_notice = 2131821152;
        public static int hg_platform_share_string_share_title = 2131821153;
    }

    public static final class style {
        private style() {

        }

        public static int HGShareSDKDialogAnimation = 2131886394;
    }

    public static final class xml {
        private xml() {
        }

        public static int hgsharepath = 2132017155;
    }

}
