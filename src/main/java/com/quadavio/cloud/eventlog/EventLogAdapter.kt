/*
 * Routes a named EventLog call, whose arguments arrive as one JSON string, to the EventLog app
 * instance or to EventLog's static setters. The JSON is parsed once, then each branch reads only
 * its own keys with the strict getString and getBoolean getters. Any branch that takes arguments
 * needs non-empty params. Parse errors, missing keys, wrong value types and empty params for such
 * a branch all end in the onFailure log, so the caller never sees an exception.
 */
package com.quadavio.cloud.eventlog

import com.quadavio.cloud.eventlog.EventLogConstants.EventLogMethod
import com.quadavio.eventlog.EventLog
import org.json.JSONObject

object EventLogAdapter {
    private const val TAG = "EventLogAdapter"

    fun dispatchEventLogMethod(methodName: String, params: String) {
        runCatching {
            // Empty params leave jsonObject null, which only suits the calls that read no
            // arguments. A branch that reads keys then throws at its !! and is logged.
            val jsonObject: JSONObject? = if (params.isNotEmpty()) JSONObject(params) else null
            // Fetched before the when even though setEnvironment and enableRealTimeSend call
            // static EventLog methods instead.
            val eventLog = EventLog.getAppInstance()
            when (methodName) {
                EventLogMethod.APP_START_EVENT_V2 -> {
                    eventLog.appStartEventV2(
                        jsonObject!!.getString("channel1"),
                        jsonObject.getString("channel2"),
                        jsonObject.getBoolean("beat"),
                        jsonObject.getString("properties")
                    )
                }

                EventLogMethod.SET_ENVIRONMENT -> {
                    EventLog.setEnvironment(jsonObject!!.getString("env"))
                }

                EventLogMethod.CHARACTER_LOGIN_EVENT_V2 -> {
                    eventLog.characterLoginEventV2(
                        jsonObject!!.getString("characterId"),
                        jsonObject.getString("serverId"),
                        jsonObject.getString("properties")
                    )
                }

                EventLogMethod.CLEAR_GLOBAL_PROPERTIES_V2 -> {
                    eventLog.clearGlobalProperties()
                }

                EventLogMethod.ENABLE_REAL_TIME_SEND -> {
                    EventLog.enableRealTimeSend(jsonObject!!.getBoolean("enable"))
                }

                EventLogMethod.EVENT_TRACK_V2 -> {
                    eventLog.eventV2(
                        jsonObject!!.getString("name"),
                        jsonObject.getString("properties")
                    )
                }

                EventLogMethod.FLUSH_V2 -> {
                    eventLog.flush()
                }

                EventLogMethod.RESUME_BEAT_V2 -> {
                    eventLog.beatResume()
                }

                EventLogMethod.PAUSE_BEAT_V2 -> {
                    eventLog.beatPause()
                }

                EventLogMethod.SET_GLOBAL_PROPERTIES_V2 -> {
                    eventLog.setGlobalPropertiesV2(jsonObject!!.getString("globalProperties"))
                }

                EventLogMethod.UNSET_CHARACTER_V2 -> {
                    eventLog.unsetCharacter()
                }

                EventLogMethod.UNSET_GLOBAL_PROPERTIES_V2 -> {
                    eventLog.unsetGlobalPropertiesV2(jsonObject!!.getString("propertyKeys"))
                }

                EventLogMethod.UNSET_USER_V2 -> {
                    eventLog.unsetUser()
                }

                EventLogMethod.USER_LOGIN_EVENT_V2 -> {
                    eventLog.userLoginEventV2(
                        jsonObject!!.getString("userId"),
                        jsonObject.getString("properties")
                    )
                }
            }
            // Also reached when methodName matches no constant, because the when has no else
            // branch, so an unknown name logs success without calling anything.
            localLogger.d(TAG, "dispatchEventLogMethod success")
        }.onFailure {
            localLogger.e(TAG, "dispatchEventLogMethod exception: ${it.stackTraceToString()}")
        }
    }
}
