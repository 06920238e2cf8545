/*
 * Holds the method-name strings that EventLogAdapter compares with its methodName argument. Each
 * value must match exactly the name the caller sends. A mismatch makes the adapter skip the call,
 * with nothing but its success log to show for it.
 */
package com.quadavio.cloud.eventlog

object EventLogConstants {
    object EventLogMethod {
        const val APP_START_EVENT_V2 = "appStartEventV2"
        const val CHARACTER_LOGIN_EVENT_V2 = "characterLoginEventV2"
        const val CLEAR_GLOBAL_PROPERTIES_V2 = "clearGlobalPropertiesV2"
        const val ENABLE_REAL_TIME_SEND = "enableRealTimeSend"
        const val EVENT_TRACK_V2 = "eventTrackV2"
        const val FLUSH_V2 = "flushV2"
        const val PAUSE_BEAT_V2 = "pauseBeatV2"
        const val RESUME_BEAT_V2 = "resumeBeatV2"
        const val SET_ENVIRONMENT = "setEnvironment"
        const val SET_GLOBAL_PROPERTIES_V2 = "setGlobalPropertiesV2"
        const val UNSET_CHARACTER_V2 = "unsetCharacterV2"
        const val UNSET_GLOBAL_PROPERTIES_V2 = "unsetGlobalPropertiesV2"
        const val UNSET_USER_V2 = "unsetUserV2"
        const val USER_LOGIN_EVENT_V2 = "userLoginEventV2"
    }
}
