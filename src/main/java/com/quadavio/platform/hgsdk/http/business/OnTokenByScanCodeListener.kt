package com.quadavio.platform.hgsdk.http.business

/**
 * Receives the token from a scan-code login, or a failure code and message.
 */
interface OnTokenByScanCodeListener {
    /**
     * 成功回调
     *
     * @param [token] 用户凭证
     * @param [deviceToken] 设备id
     */
    fun onSuccess(token: String?, deviceToken: String?, rememberLogin: Boolean)

    /**
     * 失败回调
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onFail(code: Int, msg: String)
}
