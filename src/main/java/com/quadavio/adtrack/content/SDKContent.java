/*
 * Holds the SDK's shared constants in nested classes: status codes, broadcast codes, the
 * preferences file name and a broadcast map key.
 */
package com.quadavio.adtrack.content;

public class SDKContent {

    /**
     * 状态码类
     */
    public static class STATUS_CODE {
        // 初始化失败
        public static int INIT_FAILED = -1;
        // 初始化成功
        public static int INIT_SUCCESS = 0;
        // 需要重新初始化
        public static int NEED_INIT = -1;
    }

    public static class BROAD_LISTENER_CODE {
        // 发送firebase token至游戏
        public final static int SEND_FIREBASE_TOKEN = 1;
        // 监听onResume事件
        public final static int SEND_ON_RESUME = 2;
        // 通知用户同意相关权限
        public final static int SEND_PERMISSION = 3;
    }

    public static class SDK_KEY {
        /**
         * Util.init opens the SharedPreferences file under this name in private mode, so every
         * stored int and long lives in it.
         */
        public static final String SP_NAME = "HG_AD_TRACK_SP";
    }

    public static class BROAD_LISTENER_KEY {
        public static String TOKEN = "token";
    }

}
