/*
 * Holds one process-wide EventLog client plus local property maps, and forwards events and global
 * properties to that client. init must run before anything reaches EventLog. Until then,
 * setGlobalProperty only fills the local map and track only writes a log line.
 */
package com.quadavio.download.contacts;

import android.content.Context;

import com.quadavio.download.utils.LogHelper;
import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.Map;

public class EventLogManager {
    private boolean isInit = false;
    private EventLog s_eventLog;
    /**
     * Created eagerly, so getInstance returns the same object without lazy setup.
     */
    private static final EventLogManager s_Instance = new EventLogManager();
    // 全局参数
    private HashMap<String, Object> globalProperty;

    //临时参数
    private HashMap<String, Object> tempProperty;

    //支付相关临时参数
    private HashMap<String, Object> payTempProperty;

    public static synchronized EventLogManager getInstance() {

        return s_Instance;
    }

    public void init(Context context) {
        // Later init calls are ignored, so the first Context and settings stay in use.
        if (!isInit) {
            isInit = true;
            s_eventLog = EventLog.getInstance(context, "YOUR_EVENTLOG_APP_ID", "cn");
            Map<String, Object> sdkConfig = new HashMap<>();
            sdkConfig.put("sdk_version", "2.11.1");
            s_eventLog.setGlobalProperties(sdkConfig);
        }
    }

    public void setGlobalProperty(HashMap<String, Object> property) {
        // Merges into the lazily created map and then pushes the whole map, so keys set before
        // init reach EventLog on the first call made after it.
        getGlobalProperty().putAll(property);
        if (s_eventLog != null) {
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    public void setTempProperty(HashMap<String, Object> property) {

        if (tempProperty == null) {
            tempProperty = new HashMap<>();
        }
        tempProperty.putAll(property);
    }

    public void setPayTempProperty(HashMap<String, Object> property) {

        if (payTempProperty == null) {
            payTempProperty = new HashMap<>();
        }
        payTempProperty.putAll(property);
    }

    public void clearTempProperty() {
        if (tempProperty != null) {
            tempProperty.clear();
        }
    }

    public HashMap<String, Object> getGlobalProperty() {
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        return globalProperty;
    }

    /**
     * Keys are forwarded to EventLog even when the local map is null, so removal on the client
     * does not depend on local state.
     */
    public void UnsetGlobalProperty(String[] keys) {
        for (String key : keys) {
            if (globalProperty != null) {
                globalProperty.remove(key);
            }
        }
        if (s_eventLog != null) {
            s_eventLog.unsetGlobalProperties(keys);
        }
    }

    public void clearGlobalProperty() {
        // Drops the map instead of emptying it; getGlobalProperty creates a fresh one on next use.
        globalProperty = null;
        if (s_eventLog != null) {
            s_eventLog.clearGlobalProperties();
        }
    }

    public void track(String event, Map<String, Object> property) {
        // property must not be null, because its toString is logged before the client is checked.
        LogHelper.Log(LogConst.DLOG, "track: event=" + event + ", map=" + property.toString());
        if (s_eventLog != null) {
            s_eventLog.event(event, property);
        }
    }
}
