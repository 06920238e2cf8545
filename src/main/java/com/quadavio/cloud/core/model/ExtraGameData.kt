/*
 * Holds game event data and builds it from a JSON string. The companion's Int codes list the
 * values meant for dataType. parseFromJson fills a fresh instance field by field with org.json's
 * opt getters, so fields missing from the JSON get those getters' fallback values rather than an
 * error.
 */
package com.quadavio.cloud.core.model

import com.quadavio.cloud.core.coreLogger
import org.json.JSONObject

/**
 * 传递给SDK的额外游戏数据
 */
class ExtraGameData {
    companion object {
        const val TYPE_SELECT_SERVER = 1 // 选择游戏服务器
        const val TYPE_CREATE_ROLE = 2 // 创建角色
        const val TYPE_ENTER_GAME = 3 // 进入游戏
        const val TYPE_LEVEL_UP = 4 // 角色升级/VIP升级
        const val TYPE_EXIT_GAME = 5 // 退出游戏
        const val TYPE_STOP_GAME = 6 // 游戏挂机
        const val TYPE_APP_START = 7 // app start
        const val TYPE_USER_LOGIN = 8 // login
        const val TYPE_USER_LOGOUT = 9 // logout
        const val TYPE_PAY_SUCCESS = 10 // payment success
        const val TYPE_CUSTOM_EVENT = 11 // custom event

        /**
         * Never throws. A malformed string makes the JSONObject constructor fail before any field
         * is set, so the catch path returns an all-default instance with serverId -1. Some JSON
         * keys differ in case from the field names, such as roleID and serverID.
         */
        fun parseFromJson(str: String): ExtraGameData {
            val result = ExtraGameData()
            try {
                val jsonObject = JSONObject(str)
                result.dataType = jsonObject.optInt("dataType")
                result.uid = jsonObject.optString("uid")
                result.roleId = jsonObject.optString("roleID")
                result.roleName = jsonObject.optString("roleName")
                result.roleLevel = jsonObject.optString("roleLevel")
                // optInt returns 0 when serverID is missing, so a parsed object without that key
                // has serverId 0, not the field default of -1.
                result.serverId = jsonObject.optInt("serverID")
                result.serverName = jsonObject.optString("serverName")
                result.channel = jsonObject.optString("channel")
                result.subChannel = jsonObject.optString("subChannel")
                result.isNewUser = jsonObject.optBoolean("isNewUser")
                result.revenue = jsonObject.optLong("revenue")
                result.customEventName = jsonObject.optString("customEventName")
                result.customEventParams = jsonObject.optString("customEventParams")
            } catch (e: Exception) {
                coreLogger.e(null, "parase ExtraGameData exception: ${e.stackTraceToString()}")
            }
            return result
        }
    }

    var dataType: Int = 0
    var uid: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var serverId: Int = -1
    var serverName: String = ""
    var channel: String = ""
    var subChannel: String = ""
    var isNewUser: Boolean = false
    var revenue: Long = 0L  // 支付金额
    var customEventName: String = ""    // 自定义事件名称
    var customEventParams: String = ""   // 自定义事件参数
}
