/*
 * Each constant's key string, not its name, is what MMKV stores; WEB_SERVER_ID uses "server_id".
 */
package com.quadavio.cloud.core.tools.data

enum class MMKVKey(val key: String) {
    SESSION_ID("session_id"),
    HG_ID("hg_id"),
    USER_GENDER("user_gender"),
    WEB_SERVER_ID("server_id"),// webServerId
    CHANNEL_U8_TOKEN("channel_u8_token"),
    CHANNEL_U8_ID("channel_u8_id"),
    JPUSH_REGISTRATION_ID("registrationId"),
}
