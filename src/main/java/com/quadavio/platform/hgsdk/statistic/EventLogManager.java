/*
 * Keeps one process-wide instance that owns an EventLog client and the property maps merged into
 * reported events. init must run first with a non-null Context: it captures the application
 * context, seeds the global map with a random track id, channel, SDK version and environment,
 * picks the test or production app id by environment, and hands the map to the client. Later
 * global edits reach the client by re-sending the whole map or unsetting keys. The temp, pay-temp
 * and API maps are merged into a single outgoing event and then cleared, while device and risk ids
 * are fetched lazily and cached once a lookup returns a non-empty value.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.EventLog;
import com.quadavio.platform.hgsdk.config.HGSDKClientConfigV2;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 事件统计管理器
 */
public class EventLogManager {
    private static final String TAG = "EventLogManager";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final EventLogManager s_Instance = new EventLogManager();

    /**
     * Key looked up in the JSON string returned by EventLog.getRiskIdProperties.
     */
    private static final String RISK_KEY_SHUMEI_ID = "#shumei_id";

    private final String APP_ID = "YOUR_EVENTLOG_APP_ID";
    private final String APP_ID_TEST = "YOUR_EVENTLOG_TEST_APP_ID";

    /**
     * Stays null until init succeeds; every send path checks it, so events sent before init are
     * skipped rather than queued.
     */
    private EventLog s_eventLog;
    // 全局常量
    private HashMap<String, Object> globalProperty;
    // 单个事件的临时属性
    private HashMap<String, Object> tempProperty;
    // 第三方渠道支付使用的临时属性
    private HashMap<String, Object> payTempProperty;
    // API回调用的常量
    private HashMap<String, String> apiProperty;
    /**
     * Volatile so that values written on one thread are visible to others; the two cached ids stay
     * null until a lookup returns a non-empty value.
     */
    private volatile Context appContext;
    private volatile String cachedEventDeviceId;
    private volatile String cachedShumeiId;

    /**
     * Set only when a non-null context arrives, so a call to init with null can be retried later.
     */
    private boolean isInit = false;

    public static synchronized EventLogManager getInstance() {
        return s_Instance;
    }

    /**
     * Runs its body once; the second and later calls return at once, even when they pass a
     * different channel.
     */
    public void init(Context context, String appChannel) {
        if (isInit) {
            return;
        }
        log("init()");
        if (context != null) {
            isInit = true;
            appContext = context.getApplicationContext();
            // getGlobalProperty reuses any existing map, so keys put before init (for example by
            // addSubPackageId) survive, and the init keys overwrite same-named ones.
            globalProperty = getGlobalProperty();
            // A fresh random UUID per process start, so events from one run share one
            // sdk_track_id.
            globalProperty.put("sdk_track_id", UUID.randomUUID().toString());
            globalProperty.put("app_id", appChannel);
            globalProperty.put("sdk_vn", SDKConst.SDKInfo.getSDKVersion());
            globalProperty.put("sdk_vc", String.valueOf(SDKConst.SDKInfo.getSDKVersionCode()));
            globalProperty.put("environment", SDKConst.UrlInfo.getEnvironment());
            // 非生产环境使用测试应用
            if (!TextUtils.isEmpty(SDKConst.UrlInfo.getEnvironment()) && !"prod".equals(SDKConst.UrlInfo.getEnvironment())) {
                // Any non-empty environment other than "prod", for example "test", selects the
                // test app id; an empty or "prod" environment uses the production id. Both calls
                // pass region "cn".
                s_eventLog = EventLog.getInstance(context, APP_ID_TEST, "cn");
            } else {
                s_eventLog = EventLog.getInstance(context, APP_ID, "cn");
            }
            if (s_eventLog != null) {
                // The client receives the whole map, not just the new keys.
                s_eventLog.setGlobalProperties(globalProperty);
            }
        }
    }

    public void addSubPackageId() {
        // Safe to call before init: the key waits in the lazily created map, and init later pushes
        // it to the client.
        globalProperty = getGlobalProperty();
        globalProperty.put("subpackage_id", HGSDKClientConfigV2.INSTANCE.getPackageName());
        if (s_eventLog != null) {
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    private void log(String log) {
    }

    /**
     * 设置全局常量
     */
    public void setGlobalProperty(HashMap<String, Object> mGlobalProperty) {
        // Expects globalProperty to exist already, created by init or getGlobalProperty; incoming
        // keys overwrite existing ones, then the whole map is re-sent.
        globalProperty.putAll(mGlobalProperty);
        if (s_eventLog != null) {
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    /**
     * 设置单个事件的临时属性
     */
    public void setTempProperty(HashMap<String, Object> tmpProperty) {
        // Created lazily; the values accumulate across calls until a track call clears them.
        if (tempProperty == null) {
            tempProperty = new HashMap<>();
        }
        tempProperty.putAll(tmpProperty);
    }

    /**
     * 设置渠道支付使用的临时属性
     */
    public void setPayTempProperty(HashMap<String, Object> tempProperty) {
        if (payTempProperty == null) {
            payTempProperty = new HashMap<>();
        }
        payTempProperty.putAll(tempProperty);
    }

    /**
     * @return 返回渠道支付临时使用的属性
     */
    public HashMap<String, Object> getPayTempProperty() {
        // Returns the live map, or null if setPayTempProperty was never called.
        return payTempProperty;
    }

    /**
     * 设置API回调属性
     */
    public void putApiProperty(String key, Object value) {
        if (apiProperty == null) {
            apiProperty = new HashMap<>();
        }
        // Values are stored as strings through String.valueOf, so 5 becomes "5" and null becomes
        // "null".
        apiProperty.put(key, String.valueOf(value));
    }

    /**
     * 清空API回调属性
     */
    public void cleanApiProperty() {
        if (apiProperty != null) {
            apiProperty.clear();
        }
    }

    /**
     * 清理临时属性
     */
    public void clearTempProperty() {
        // Requires setTempProperty to have been called at least once, because the map is created
        // only there.
        tempProperty.clear();
    }

    public HashMap<String, Object> getGlobalProperty() {
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        return globalProperty;
    }

    public String getCachedEventDeviceId() {
        // The lookup repeats on every call until it yields a non-empty id; after that the cached
        // value is returned without any further lookup.
        if (TextUtils.isEmpty(cachedEventDeviceId)) {
            refreshEventDeviceIdCache();
        }
        return cachedEventDeviceId;
    }

    private void refreshEventDeviceIdCache() {
        // Needs init to have stored the application context; before that the getter returns null.
        if (appContext == null) {
            log("refreshEventDeviceIdCache skip: appContext not ready");
            return;
        }
        try {
            String deviceId = EventLog.getSyncDeviceId(appContext);
            log("refreshEventDeviceIdCache getSyncDeviceId=" + deviceId);
            // An empty result leaves the cache untouched, so the next getter call tries again.
            if (!TextUtils.isEmpty(deviceId)) {
                cachedEventDeviceId = deviceId;
            }
        } catch (Exception e) {
            // Failures are only logged; the getter then returns whatever was cached, possibly
            // null.
            log("refreshEventDeviceIdCache error:" + e.toString());
        }
    }

    public String getCachedShumeiId() {
        if (TextUtils.isEmpty(cachedShumeiId)) {
            refreshShumeiIdCache();
        }
        return cachedShumeiId;
    }

    private void refreshShumeiIdCache() {
        if (appContext == null) {
            log("refreshShumeiIdCache skip: appContext not ready");
            return;
        }
        try {
            String riskProperties = EventLog.getRiskIdProperties(appContext);
            log("refreshShumeiIdCache getRiskIdProperties=" + riskProperties);
            if (TextUtils.isEmpty(riskProperties)) {
                return;
            }
            // optString with a null fallback means a missing key leaves the cache untouched;
            // malformed JSON is handled by the catch below.
            JSONObject json = new JSONObject(riskProperties);
            String shumeiId = json.optString(RISK_KEY_SHUMEI_ID, null);
            if (!TextUtils.isEmpty(shumeiId)) {
                cachedShumeiId = shumeiId;
            }
        } catch (Exception e) {
            log("refreshShumeiIdCache error:" + e.toString());
        }
    }

    /**
     * Removes the keys both from the local map and from the client, so a later setGlobalProperty
     * call does not re-send them.
     */
    public void UnsetGlobalProperty(String[] keyList) {
        for (String key :
                keyList) {
            if (globalProperty != null) {
                globalProperty.remove(key);
            }
        }
        if (s_eventLog != null) {
            s_eventLog.unsetGlobalProperties(keyList);
        }
    }

    public void clearGlobalProperty() {
        // Drops the map itself, so the next getGlobalProperty starts from an empty map and the
        // track id, version and environment set by init are not restored.
        globalProperty = null;
        if (s_eventLog != null) {
            s_eventLog.clearGlobalProperties();
        }
    }

    /**
     * 事件发送，不建议使用，请使用EventProperty的track方法进行上报
     */
    @Deprecated
    public void track(String event, Map<String, Object> properties, String dataSource) {
        // Writes into the caller's map, and any existing data_source value is overwritten.
        properties.put("data_source", dataSource);
        log("track():Event[" + event + "]:" + properties.toString());
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    /**
     * 事件发送，不建议使用，请使用EventProperty的track方法进行上报
     */
    @Deprecated
    public void track(String event, HashMap<String, Object> properties, String dataSource, boolean clearTempProperty) {
        properties.put("data_source", dataSource);
        log("track():Event[" + event + "]:" + properties.toString());
        // Temp properties are merged only when the flag is true, and they override the caller's
        // keys with the same name; the clearing step below runs on every call, merged or not.
        if (clearTempProperty && tempProperty != null) {
            properties.putAll(tempProperty);
        }
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
        if (tempProperty != null) {
            tempProperty.clear();
        }
    }

    /**
     * 渠道支付事件上报接口，合并并清空渠道支付临时属性
     */
    public void channelPayTrack(String event, HashMap<String, Object> properties, String dataSource) {
        // Pay-temp values override the caller's keys with the same name, and the map is emptied
        // after each call even when no client exists.
        properties.put("data_source", dataSource);
        log("channelPayTrack():Event[" + event + "]:" + properties.toString());
        if (payTempProperty != null) {
            properties.putAll(payTempProperty);
        }
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
        if (payTempProperty != null) {
            payTempProperty.clear();
        }
    }

    /**
     * 事件发送，不建议使用，请使用EventProperty的track方法进行上报
     */
    @Deprecated
    public void trackUI(String event, HashMap<String, Object> properties) {
        properties.put("data_source", "ui");
        log("trackUI():Event[" + event + "]:" + properties.toString());
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    /**
     * 事件发送，不建议使用，请使用EventProperty的track方法进行上报
     */
    @Deprecated
    public void trackClient(String event, Map<String, Object> properties) {
        properties.put("data_source", "client");
        log("trackClient():Event[" + event + "]:" + properties.toString());
        if (s_eventLog != null) {
            s_eventLog.event(event, properties);
        }
    }

    @Deprecated
    public void track(EventProperty eventProperty, String dataSource) {
        if (eventProperty == null) {
            return;
        }

        // data_source is written into the event's own map, so it stays there for any later track
        // call on the same object.
        eventProperty.add("data_source", dataSource);
        String event = eventProperty.getEventName();
        HashMap<String, Object> params = eventProperty.getProperties();
        log("#track:[" + event + "]" + ", params:" + params);
        if (s_eventLog != null) {
            s_eventLog.event(event, params);
        }
    }

    public void trackEventV2(EventProperty eventProperty) {
        trackEventV2(eventProperty, false);
    }

    /**
     * With needApiProperty true, the API values, all strings, overwrite same-named keys in the
     * event's live map and are then cleared, so only one event consumes them. With false, they
     * wait for a later event.
     */
    public void trackEventV2(EventProperty eventProperty, boolean needApiProperty) {
        if (eventProperty == null) {
            return;
        }

        String event = eventProperty.getEventName();
        HashMap<String, Object> params = eventProperty.getProperties();
        if (needApiProperty) {
            if (apiProperty != null) {
                params.putAll(apiProperty);
                cleanApiProperty();
            }
        }
        // Logging happens only when a client exists; otherwise the event is skipped without any
        // log.
        if (s_eventLog != null) {
            log("#trackV2:" + event + " params=" + params);
            s_eventLog.event(event, params);
        }
    }

    public void traceGameEvent(EventProperty property) {
        if (property == null) {
            return;
        }

        String event = property.getEventName();
        HashMap<String, Object> params = property.getProperties();
        // Sends through a separate instance from EventLog.getAppInstance, not s_eventLog, so it
        // does not depend on init here and adds no data_source.
        EventLog appLog = EventLog.getAppInstance();
        if (appLog != null) {
            log("#traceGameEvent:" + event + " params=" + params);
            appLog.event(event, params);
        }
    }

    public void setScopeProperties(String instance_scope, String event_scope, HashMap<String,Object> properties){
        // Wraps the two scopes and the properties map into one config map for the static EventLog
        // call; the properties map is passed by reference.
        HashMap<String,Object> config=new HashMap<>();
        config.put("instance_scope",instance_scope);
        config.put("event_scope",event_scope);
        config.put("properties",properties);
        ULog.d("setScopeProperties instanceScope="+instance_scope+", eventScope="+event_scope+", property="+properties);
        EventLog.setScopeProperties(config);
    }
}
