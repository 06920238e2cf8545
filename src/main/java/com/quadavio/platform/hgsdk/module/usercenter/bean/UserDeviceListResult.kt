/*
 * Holds a device-list result: an optional device-check flag and device entries, each with platform
 * code, token, model and last-login timestamp.
 */
package com.quadavio.platform.hgsdk.module.usercenter.bean

import java.util.ArrayList

data class UserDeviceListResult @JvmOverloads constructor(
    val enableDeviceCheck: Boolean? = null,
    val devices: ArrayList<UserDeviceItem> = ArrayList(),
) {

    data class UserDeviceItem(
        val platform: Int,
        val deviceToken: String,
        val deviceModel: String,
        val lastLoginTs: Long
    )

    enum class DevicePlatform {
        APPLE,
        ANDROID,
        PC,
        PSN,
        PLACEHOLDER1,
        PLACEHOLDER2,
        HARMONY,
        WEB,
        UNKNOWN
    }
}
