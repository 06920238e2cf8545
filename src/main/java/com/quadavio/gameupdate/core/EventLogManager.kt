/*
 * Holds one shared EventLog handle; init must run before track, or the lateinit field throws on
 * first use.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.eventlog.EventLog
import com.quadavio.gameupdate.utils.LogHelper

object EventLogManager {

    private lateinit var eventLog: EventLog

    fun init(context: Context) {
        eventLog = EventLog.getInstance(context, "YOUR_EVENTLOG_APP_ID", "cn")
    }

    fun track(eventName: String, property: HashMap<String, Any>) {
        // This changes the caller's map, so the added sdk_version key stays visible to the caller
        // afterwards.
        property["sdk_version"] = "2.1.0"
        LogHelper.d("track event [$eventName] content: $property")
        eventLog.event(eventName, property)
    }

}
