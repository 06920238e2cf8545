package com.quadavio.platform.hgsdk.statistic

object LoginStatus {
    var loginModel: Int = 0
    var loginType: Int = 0

    /**
     * 更新登录状态。
     *
     * @param model 更新后的登录模式。
     * @param type 登录类型
     */
    fun updateStatus(model: Int, type: Int) {
        // Both fields are replaced together on every call; neither value is checked.
        this.loginModel = model
        this.loginType = type
    }
}
