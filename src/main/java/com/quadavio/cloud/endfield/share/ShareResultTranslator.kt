/*
 * Maps share status codes from the HGShareSDK callback onto the Cloud protocol's codes. The two
 * sets share meanings but use different numbers, so each case needs an explicit entry.
 */
package com.quadavio.cloud.endfield.share

/**
 * 分享结果翻译器
 *
 * 将 HGShareSDK 回调的分享状态码翻译为 Cloud 协议定义的错误码
 */
object ShareResultTranslator {

    /**
     * 翻译分享状态码
     *
     * @param hgShareStatus HGShareSDK 回调的状态码
     * @return Cloud 协议定义的状态码
     */
    fun transShareStatus(hgShareStatus: Int): Int {
        // SUCCESS (0) has no branch, so it would yield UNKNOWN_ERROR. ShareService only translates
        // non-zero statuses. As an example, SDK FILE_OVERSIZE 3 becomes Cloud 4.
        return when (hgShareStatus) {
            HGShareStatus.PARAMS_INVALID -> CloudShareStatus.PARAMS_INVALID
            HGShareStatus.FILE_NOT_EXIST -> CloudShareStatus.FILE_NOT_EXIST
            HGShareStatus.FILE_OVERSIZE -> CloudShareStatus.FILE_OVERSIZE
            HGShareStatus.CHANNEL_NOT_CONFIG -> CloudShareStatus.CHANNEL_NOT_CONFIG
            HGShareStatus.CHANNEL_NOT_SUPPORT -> CloudShareStatus.CHANNEL_NOT_SUPPORT
            HGShareStatus.CHANNEL_APP_NOT_INSTALL -> CloudShareStatus.CHANNEL_APP_NOT_INSTALL
            HGShareStatus.CHANNEL_SHARE_FAIL -> CloudShareStatus.CHANNEL_SHARE_FAIL
            HGShareStatus.NEED_INIT -> CloudShareStatus.NEED_INIT
            else -> CloudShareStatus.UNKNOWN_ERROR
        }
    }

    /**
     * HGShareSDK 状态码（分享平台回调）
     */
    object HGShareStatus {
        /**
         * ShareService tests for success by comparing the status with 0 directly rather than
         * through this constant.
         */
        const val SUCCESS = 0
        const val PARAMS_INVALID = 1
        const val FILE_NOT_EXIST = 2
        const val FILE_OVERSIZE = 3
        const val CHANNEL_NOT_CONFIG = 4
        const val CHANNEL_NOT_SUPPORT = 5
        const val CHANNEL_APP_NOT_INSTALL = 6
        const val CHANNEL_SHARE_FAIL = 7
        const val NEED_INIT = 8
    }

    /**
     * Cloud 协议状态码
     */
    object CloudShareStatus {
        /**
         * In this protocol 0 means NEED_INIT, not success. SHARE_ALREADY_OPEN (2) has no SDK
         * counterpart, so ShareService sends it untranslated when another share is still open.
         */
        const val NEED_INIT = 0
        const val PARAMS_INVALID = 1
        const val SHARE_ALREADY_OPEN = 2
        const val FILE_NOT_EXIST = 3
        const val FILE_OVERSIZE = 4
        const val CHANNEL_NOT_CONFIG = 5
        const val CHANNEL_NOT_SUPPORT = 6
        const val CHANNEL_APP_NOT_INSTALL = 7
        const val CHANNEL_SHARE_FAIL = 8
        /**
         * Any SDK code not listed above, such as a value above 8, maps here.
         */
        const val UNKNOWN_ERROR = -1
    }
}
