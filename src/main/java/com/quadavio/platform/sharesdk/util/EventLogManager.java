/*
 * Wraps up to two EventLog instances, a main one and a game one, picked once in the constructor
 * from an EventLogConfig. The main logger gets global properties from a local map, seeded with the
 * SDK version and a random track id. After each change the whole map is sent again. Each tracking
 * call is dropped when its logger was not created: track logs a debug line, trackGame drops
 * silently.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.util.Log;

import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventLogManager {

    public EventLogManager(Context context, EventLogConfig eventLogConfig, String environment){

        // Set before either EventLog instance is requested below.
        EventLog.setEnvironment(environment);
        // Field initializers run before this body even though the fields are declared lower down,
        // so both maps already exist here.
        eventLogGlobalProperties.clear();
        eventLogGameGlobalProperties.clear();
        eventLogGlobalProperties.put("sharesdk_vn", "1.7.1");
        eventLogGlobalProperties.put("sharesdk_vc", "171");
        // A new UUID per construction, so each manager instance tags its events with its own track
        // id.
        eventLogGlobalProperties.put("sharesdk_track_id", UUID.randomUUID().toString());

        // Both the app id and the region tag must be present; otherwise the main logger stays null
        // and track only logs a debug line.
        if(eventLogConfig.getEventLogAppId() != null && eventLogConfig.getEventLogRegionTag() != null){
            eventLog = EventLog.getInstance(context, eventLogConfig.getEventLogAppId(), eventLogConfig.getEventLogRegionTag());
            if(eventLog != null){
                eventLog.setGlobalProperties(eventLogGlobalProperties);
            }
        }
        else {
            eventLog = null;
        }

        // The game logger receives no global properties here; its map reaches it only through
        // setEventLogGameGlobalProperties.
        if(eventLogConfig.getEventLogGameAppId() != null && eventLogConfig.getEventLogGameRegionTag() != null){
            eventLogGame = EventLog.getInstance(context, eventLogConfig.getEventLogGameAppId(), eventLogConfig.getEventLogGameRegionTag());
        }else {
            eventLogGame = null;
        }
    }

    private final EventLog eventLog;
    private final EventLog eventLogGame;
    private HashMap<String, Object> eventLogGlobalProperties = new HashMap<>();
    private HashMap<String, Object> eventLogGameGlobalProperties = new HashMap<>();

    public void track(String eventName, Map<String, Object> eventProperties) {
        if(eventLog != null) {
            eventLog.event(eventName, eventProperties);
        }
        else {
            Log.d("HGEventLog", "EVENTLOGISNULL");
        }
    }

    /**
     * Stores the value under its key, replacing any earlier value for that key, then sends the
     * whole map rather than just that one entry.
     */
    public void setEventLogGlobalProperties(String key, Object property) {
        if (eventLogGlobalProperties != null) {
            eventLogGlobalProperties.put(key, property);
        }
        if (eventLog != null) {
            eventLog.setGlobalProperties(eventLogGlobalProperties);
        }
    }

    /**
     * Removes the keys both from the local map and from the logger, so a later
     * setEventLogGlobalProperties does not send them again; a null array throws in the loop.
     */
    public void unSetGlobalProperties(String[] keys) {
        if (eventLogGlobalProperties != null) {
            for(String key : keys){
                eventLogGlobalProperties.remove(key);
            }
        }
        if (eventLog != null) {
            eventLog.unsetGlobalProperties(keys);
        }
    }

    public void setEventLogGameGlobalProperties(String key, Object property) {
        if (eventLogGameGlobalProperties != null) {
            eventLogGameGlobalProperties.put(key, property);
        }
        if (eventLogGame != null) {
            eventLogGame.setGlobalProperties(eventLogGameGlobalProperties);
        }
    }

    /**
     * Unlike track, this drops the event without any log line when there is no game logger.
     */
    public void trackGame(String eventName, Map<String, Object> eventProperties) {
        if(eventLogGame != null) {
            eventLogGame.event(eventName, eventProperties);
        }
    }
}
