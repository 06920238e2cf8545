/*
 * Groups string method names and integer return codes into nested objects. "Open" and "Close"
 * recur across groups, so the enclosing object, not the string alone, tells those names apart.
 */
package com.quadavio.cloud.webview

object WebViewConstants {

    /**
     * 公告接口
     */
    object BulletinMethod {
        const val REQUEST_RED_DOT = "RequestPopupAndRedDot"
        const val CONSTRUCTOR = "Constructor"
        const val OPEN_BULLETIN = "Open"
        const val CLOSE_BULLETIN = "Close"
        const val SHOW_WEB_TOAST = "ShowWebToast"
    }

    /**
     * 小窗方法
     */
    object BrowserMethod {
        /**
         * Same strings as OPEN_BULLETIN and CLOSE_BULLETIN, and the same two also appear in
         * WebPortalMethod.
         */
        const val OPEN_MINIWEB = "Open"
        const val CLOSE_MINIWEB = "Close"
        const val SET_AUDIO_CONFIG = "SetAudioConfig"
    }

    /**
     * 大窗方法
     */
    object WebPortalMethod {
        const val OPEN_WEBPORTAL = "Open"
        const val CLOSE_WEBPORTAL = "Close"
        const val OPEN_BROWSER = "OpenBrowser"
        const val CLOSE_BROWSER = "CloseBrowser"
        const val GET_WEBPORTAL_STATE = "GetWebPortalState"
        const val GET_SURVEY_STATUS = "GetSurveyStatus"
    }

    /**
     * showGame 返回码
     */
    object ShowGameProtocolCode {
        /**
         * 关闭
         */
        const val CLOSE = 0

        /**
         * 参数类型不正确
         */
        const val PARAM_TYPE_EMPTY = 1

        /**
         * 读取配置文件出错
         */
        const val READ_CONFIG_ERROR = 2
    }
}
