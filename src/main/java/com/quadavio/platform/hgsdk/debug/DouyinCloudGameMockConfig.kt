/*
 * Holds process-wide mutable values for mocked token, device-info encryption and payment
 * risk-control results. Each field is @Volatile, so a write on one thread is visible to later
 * reads on other threads, but an update that spans several fields is not atomic.
 */
package com.quadavio.platform.hgsdk.debug

internal object DouyinCloudGameMockConfig {
    /**
     * Both enabled flags start false and stay off until a caller sets them.
     */
    @Volatile
    var enabled: Boolean = false

    @Volatile
    var tokenBeforeSuccess: Boolean = true

    @Volatile
    var tokenBeforeToken: String = "mock-preview-token"

    @Volatile
    var tokenBeforeErrorCode: Int = -1

    @Volatile
    var tokenBeforeErrorMsg: String = "mock token failed"

    @Volatile
    var riskControlInfo: String = "mock-client-risk-info"

    @Volatile
    var tokenAfterCode: Int = 0

    @Volatile
    var tokenAfterMsg: String = ""

    @Volatile
    var encryptDeviceInfoSuccess: Boolean = true

    @Volatile
    var encryptDeviceInfoCode: Int = -1

    @Volatile
    var encryptDeviceInfoResult: String = "{\"did\":\"123456\", \"ip\":\"127.0.0.1\", \"os_type\":\"android\"}"

    // 支付风控
    @Volatile
    var payEnabled: Boolean = false

    @Volatile
    var payRiskControlInfo: String = "mock-pay-risk-info"

    @Volatile
    var payCode: Int = 0

    @Volatile
    var payMsg: String = ""
}
