/*
 * Keeps one tracking object per app id in a static map and turns each public call into a JSON
 * event handed to that object's EventSender. The static settings are config, environment,
 * real-time send and region tag, and they must be set before the first instance exists: the
 * environment and real-time setters refuse once the map is non-empty, and most instance getters
 * need the region tag. Most event and property methods validate and mutate state inside tasks on
 * one shared single-thread executor, so work from every instance runs in submission order. Each
 * instance wires a BeatTask and an EventSender to each other and shares its global property map
 * and PropertiesInfo with the BeatTask. A static block counter lets callers hold back sending,
 * because the executor thread waits in waitIfBlocked before each addEvent until the count is zero.
 */
package com.quadavio.eventlog;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.ScopePropertiesInfo;
import com.quadavio.eventlog.utils.ThirdPartyIdType;
import com.quadavio.eventlog.utils.Tools;
import com.quadavio.eventlog.utils.UrlConfig;
import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods configure the process-wide settings and hand out instances, and instance methods
 * queue events for one app id. Fields without static belong to a single app id.
 */
public class EventLog {
    /**
     * Registry of instances keyed by app id. Every getter and createAppInstance reuses an existing
     * entry instead of building a second one, and no method here removes entries.
     */
    private final static HashMap<String, EventLog> instanceS = new HashMap<>();

    /**
     * A single worker thread, so queued tasks run one at a time in the order they were submitted.
     * If a task waits in waitIfBlocked, every later task from every instance waits behind it.
     */
    private final static ScheduledThreadPoolExecutor mainRunThreadPool=new ScheduledThreadPoolExecutor(1);
    /**
     * Set by the first accepted setEnvironment call, after which further calls return false.
     */
    private static boolean hasSetEnvironment;
    /**
     * Passed to Tools.init on every getInstance or createAppInstance call. initWithConfig keeps
     * the first non-null value it receives.
     */
    private static InitConfig mConfig;
    /**
     * Makes enableRealTimeSend a one-shot setter, whatever value was passed the first time.
     */
    private static boolean hasSetRealTimeSend;

    /**
     * One merged scope map shared by all instances and passed into every track and trackV2 call.
     * It stays null until setScopeProperties accepts a map.
     */
    private static ScopePropertiesInfo scopePropertiesInfo;

    static ScopePropertiesInfo getScopePropertiesInfo() {
        return scopePropertiesInfo;
    }

    public static ScheduledThreadPoolExecutor getMainRunThreadPool() {
        return mainRunThreadPool;
    }

    /**
     * Created together with currentBeatTask, and each holds a reference to the other, so both are
     * non-null for any instance stored in instanceS.
     */
    private EventSender msgSender;
    /**
     * True once an app start asked for the heartbeat (displayStatistic). beatPause and beatResume
     * do nothing while it is false.
     */
    private boolean s_beat =false;
    /**
     * Tracks whether the heartbeat was paused by beatPause, so repeated pause or resume calls
     * queue no duplicate stop or start tasks.
     */
    private boolean s_pause=false;
    /**
     * Guards against sending #app_start twice. The start methods set it inside their task, and
     * appEnd clears it.
     */
    private boolean appStarted=false;
    private final PropertiesInfo propertiesInfo=new PropertiesInfo();
    /**
     * Set by createAppInstance and passed to every track call so the event can be marked as coming
     * from the app-level instance.
     */
    private boolean isAppInstance=false;

    private BeatTask currentBeatTask=null;
    /**
     * The same map object is handed to the BeatTask constructor. Replacing or nulling it here
     * therefore needs a follow-up updateProperties call to keep the heartbeat in step.
     */
    private HashMap<String, Object> globalProperty =new HashMap<>();

    /**
     * App id of the single app-level instance. It is set once by createAppInstance, and later
     * calls are refused.
     */
    private static String appInstanceAppId=null;

    /**
     * Region used to look up the batch upload URL. setRegionTag sets it once, and it is required
     * by getInstance(context, appid) and createAppInstance.
     */
    private static String mRegionTag;

    /////////////////////Block Report////////////
    private static final Object blockLock = new Object();
    /**
     * Number of outstanding block requests, always read and written under blockLock. A value
     * greater than zero makes waitIfBlocked hold the event thread.
     */
    private static int blockCount = 0;
    /**
     * Its own timer thread, so block timeouts still fire while mainRunThreadPool is stuck inside
     * waitIfBlocked.
     */
    private static final ScheduledThreadPoolExecutor blockTimeoutPool = new ScheduledThreadPoolExecutor(1);

    /**
     * The first call wins and later calls are ignored. To take effect it must come before the
     * getInstance calls that queue Tools.init.
     */
    public static synchronized void initWithConfig(InitConfig config) {
        if (mConfig != null) return;
        mConfig = config;
    }

    public static synchronized void enableLog(boolean enable) {
        LogHelper.setIsPrint(enable);
    }

    /**
     * Accepts only "dev", "staging" or "prod", and only before any instance exists and only once.
     * An unknown name returns false without consuming the one-shot flag, so a later valid call can
     * still succeed.
     */
    public static synchronized boolean setEnvironment(String environment) {
        if(!instanceS.isEmpty()){
            return false;
        }
        if (environment.equals("dev") || environment.equals("prod") || environment.equals("staging")) {
            if (hasSetEnvironment) {
                return false;
            } else {
                hasSetEnvironment = true;
            }
        } else {
            return false;
        }
        // Maps the accepted name onto the remote target that Tools uses for uploads.
        switch (environment){
            case "dev": {
                Tools.getInstance().setRemote(Tools.REMOTE.dev);
                break;
            }
            case "staging": {
                Tools.getInstance().setRemote(Tools.REMOTE.staging);
                break;
            }
            case "prod": {
                Tools.getInstance().setRemote(Tools.REMOTE.prod);
                break;
            }
            default: {
                Tools.getInstance().setRemote(Tools.REMOTE.prod);
                break;
            }
        }
        return true;
    }

    /**
     * Must be called before any instance is created. The first accepted call is final, so calling
     * it again with a different value returns false.
     */
    public static synchronized boolean enableRealTimeSend(boolean enable) {
        if(!instanceS.isEmpty()){
            return false;
        }
        if (hasSetRealTimeSend) {
            return false;
        } else {
            hasSetRealTimeSend = true;
        }
        Tools.getInstance().setEnableRealTimeSend(enable);
        return true;
    }

    /**
     * Rejects a null context, an empty app id, or an app id or regionTag longer than 128
     * characters. Unlike the two-argument form, it uses the regionTag passed in and leaves
     * mRegionTag untouched.
     */
    @Deprecated
    public static synchronized EventLog getInstance(final Context context, final String appid, final String regionTag) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(appid)||appid.length()>128){
            return null;
        }
        if (regionTag == null || regionTag.isEmpty()||regionTag.length()>128) {
            return null;
        }
        // A new instance is built only when none exists for this app id. A later call with a
        // different regionTag returns the existing instance still bound to its first region's
        // sender.
        if (instanceS.get(appid) == null) {
            EventLog instance = new EventLog();
            instance.propertiesInfo.setAppId(appid);
            // With no batch URL for the region, the half-built instance is dropped before it is
            // registered, and the caller gets null.
            if(UrlConfig.getInstance().getBatchEvent(regionTag)==null){
                return null;
            }
            // BeatTask and EventSender need each other, so the beat task is built first, passed to
            // the sender, and then given the sender through setMsgSender.
            instance.currentBeatTask = new BeatTask(mainRunThreadPool,instance.globalProperty,instance.propertiesInfo,instance);
            instance.msgSender = new EventSender(context,appid,regionTag,UrlConfig.getInstance().getBatchEvent(regionTag),instance.currentBeatTask);
            instance.currentBeatTask.setMsgSender(instance.msgSender);
            instanceS.put(appid, instance);
        }
        // Queued on every call, including calls that reuse an existing instance, so Tools.init can
        // run several times. It runs on the executor thread, not the caller's.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Tools.getInstance().init(context,
                        regionTag,mConfig);
            }
        });
        return instanceS.get(appid);

    }

    /**
     * Same checks and wiring as the deprecated form, but the region comes from mRegionTag. It
     * returns null until setRegionTag has stored a region.
     */
    public static synchronized EventLog getInstance(final Context context, final String appid) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(appid)||appid.length()>128){
            return null;
        }
        if (TextUtils.isEmpty(mRegionTag)) {
            return null;
        }
        if (instanceS.get(appid) == null) {
            EventLog instance = new EventLog();
            instance.propertiesInfo.setAppId(appid);
            if(UrlConfig.getInstance().getBatchEvent(mRegionTag)==null){
                return null;
            }
            instance.currentBeatTask = new BeatTask(mainRunThreadPool,instance.globalProperty,instance.propertiesInfo,instance);
            instance.msgSender = new EventSender(context,appid,mRegionTag,UrlConfig.getInstance().getBatchEvent(mRegionTag),instance.currentBeatTask);
            instance.currentBeatTask.setMsgSender(instance.msgSender);
            instanceS.put(appid, instance);
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Tools.getInstance().init(context,
                        mRegionTag,mConfig);
            }
        });
        return instanceS.get(appid);

    }

    /**
     * Only "cn" and "sg" are accepted, and only while no region is stored yet. For example,
     * setRegionTag("sg") followed by setRegionTag("cn") returns true and then false, and the
     * region stays "sg".
     */
    public static synchronized boolean setRegionTag(String regionTag) {
        if (regionTag.equals("cn") || regionTag.equals("sg")) {
            if (TextUtils.isEmpty(mRegionTag)) {
                mRegionTag = regionTag;
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static synchronized void setAppsFlyerIdStatic(String appsflyerId){

    }

    /**
     * Kept for older callers. It logs a warning and applies exactly the same rules as
     * setScopeProperties.
     */
    @Deprecated
    public static synchronized void setStartProperties(Map<String, Object> properties){
        LogHelper.Log(LogHelper.W_LOG, "setStartProperties is deprecated, use setScopeProperties instead");
        setScopeProperties(properties);
    }

    /**
     * Expects keys "instance_scope" (a String), "event_scope" (a String) and "properties" (a Map).
     * A missing key or a wrong type silently ignores the whole call.
     */
    public static synchronized void setScopeProperties(Map<String, Object> properties){
        LogHelper.Log(LogHelper.W_LOG,"setScopeProperties");
        if (properties == null) {
            return;
        }
        if(!properties.containsKey("instance_scope")||!properties.containsKey("event_scope")||!properties.containsKey("properties")){
            return;
        }
        Object instance_scope = properties.get("instance_scope");
        Object event_scope = properties.get("event_scope");
        Object scope_properties = properties.get("properties");
        if(!(instance_scope instanceof String) || !(event_scope instanceof String) || !(scope_properties instanceof Map<?,?>)){
            return;
        }
        LogHelper.Log(LogHelper.W_LOG,"setScopeProperties" + instance_scope);
        LogHelper.Log(LogHelper.W_LOG,"setScopeProperties" + event_scope);
        LogHelper.Log(LogHelper.W_LOG,"setScopeProperties" + ((Map<?, ?>)scope_properties).get("#real_device_info"));
        String instance_scope_str = String.valueOf(instance_scope);
        String event_scope_str = String.valueOf(event_scope);
        // Only the widest scopes are accepted: an instance scope of "all" or "app", combined with
        // an event scope of "all", "core" or "appStart". Any other pair is ignored.
        boolean isAllInstance = instance_scope_str.equals("all") || instance_scope_str.equals("app");
        boolean isAllEvent = event_scope_str.equals("all") || event_scope_str.equals("core") || event_scope_str.equals("appStart");
        if(!isAllInstance||!isAllEvent)
        {
            return;
        }
        // New values are merged over the previous ones instead of replacing them. For example, an
        // existing {a:1, b:2} plus a new {b:3} gives {a:1, b:3}, while the scope strings become
        // those of the latest call.
        Map<String,Object> finalProperties =new HashMap<>();
        if (scopePropertiesInfo!=null&&scopePropertiesInfo.getProperties() != null) {
            finalProperties.putAll(scopePropertiesInfo.getProperties());
        }
        finalProperties.putAll((Map<String, Object>)scope_properties);
        scopePropertiesInfo = new ScopePropertiesInfo(instance_scope_str,event_scope_str,finalProperties);
    }

    /**
     * Writes only to the shared cache. Instances copy the cached ids into their PropertiesInfo
     * when refreshThirdPartyId runs, which createAppInstance does. An empty id is ignored.
     */
    public static synchronized void setThirdPartId(ThirdPartyIdType thirdPartyIdType,String thirdPartyId){
        if (TextUtils.isEmpty(thirdPartyId)) {
            return;
        }
        switch (thirdPartyIdType) {
            case APPS_FLYER:
                ParameterClass.ThirdPartyIdCache.appsflyerId = thirdPartyId;
                break;
            case FIREBASE_INSTANCE_ID:
                ParameterClass.ThirdPartyIdCache.firebaseInstanceId = thirdPartyId;
                break;
        }
    }

    /**
     * Stores the launch URL in the shared device info, so it applies to every instance. Null or
     * empty values are ignored.
     */
    public static synchronized void setLaunchUrl(String launchUrl) {
        if (launchUrl == null || TextUtils.isEmpty(launchUrl)) {
            return;
        }
        ParameterClass.DeviceInfo.launch_url = launchUrl;
    }

    /**
     * Registers at most one app-level instance per process. It needs mRegionTag set, a non-empty
     * app id of at most 128 characters, and a batch URL for the region, and it returns false if
     * any check fails or an app instance already exists.
     */
    public static synchronized boolean createAppInstance(final Context context, String appId) {
        if (TextUtils.isEmpty(mRegionTag)) {
            return false;
        }
        if (TextUtils.isEmpty(appId)||appId.length()>128) {
            return false;
        }
        if (!TextUtils.isEmpty(appInstanceAppId)) {
            return false;
        }
        if(UrlConfig.getInstance().getBatchEvent(mRegionTag)==null){
            return false;
        }
        // Recorded before the instance is built, so a second call returns false even if it uses a
        // different app id.
        appInstanceAppId = appId;
        if (instanceS.get(appInstanceAppId) == null) {
            EventLog instance = new EventLog();
            instance.propertiesInfo.setAppId(appId);
            instance.isAppInstance = true;
            instance.currentBeatTask = new BeatTask(mainRunThreadPool,instance.globalProperty,instance.propertiesInfo,instance);
            instance.msgSender = new EventSender(context,appId,mRegionTag,UrlConfig.getInstance().getBatchEvent(mRegionTag),instance.currentBeatTask);
            instance.currentBeatTask.setMsgSender(instance.msgSender);
            instance.refreshThirdPartyId();
            instanceS.put(appInstanceAppId, instance);
        }else {
            EventLog instance = instanceS.get(appInstanceAppId);
            if (instance != null) {
                instance.isAppInstance = true;
                instance.refreshThirdPartyId();
            }
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Tools.getInstance().init(context,
                        mRegionTag,mConfig);
            }
        });
        return true;
    }

    /**
     * Returns null until createAppInstance has succeeded.
     */
    public static synchronized EventLog getAppInstance() {
        return instanceS.get(appInstanceAppId);
    }

    public boolean isAppInstance() {
        return isAppInstance;
    }

    /**
     * Always returns true, because validation happens later on the executor. A null map, a map
     * whose toString exceeds 131072 (128 * 1024) characters, or a map with any blacklisted key
     * (compared in lower case) is dropped whole.
     */
    public synchronized boolean setGlobalProperties(final Map<String, Object> globalProperty) {
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (globalProperty == null || globalProperty.toString().length() > 128 * 1024) {
                    return;
                }
                for (String key : globalProperty.keySet()) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                // clearGlobalProperties may have nulled the map, so it is recreated before the
                // merge. New values overwrite old values with the same key.
                if (instance.globalProperty == null) {
                    instance.globalProperty = new HashMap<>();
                }
                instance.globalProperty.putAll(globalProperty);
                // Pushes the merged map and the current PropertiesInfo to the heartbeat so beat
                // events carry the same properties.
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(instance.globalProperty, propertiesInfo);
                }
            }
        });
        return true;
    }

    /**
     * Takes the properties as a JSON object string. A null string does nothing, and a string
     * longer than 131072 characters or text that fails to parse is dropped, with the parse error
     * only printed.
     */
    public synchronized void setGlobalPropertiesV2(final String globalProperty) {
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (globalProperty != null && globalProperty.length() > 128 * 1024) {
                    return;
                }
                if (globalProperty != null) {
                    try {
                        final JSONObject globalProperties = new JSONObject(globalProperty);
                        // Converts the parsed JSON into a map. A null result, or any blacklisted
                        // key, discards the whole update.
                        HashMap<String, Object> globalObjects = Utils.JsonObjectToHashMap(globalProperties);
                        if (globalObjects == null) {
                            return;
                        }
                        for (String key : globalObjects.keySet()) {
                            if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                        // Goes through the synchronized helper, which recreates the map if it is
                        // null before merging.
                        instance.putGlobalProperties(globalObjects);
                        if (currentBeatTask != null) {
                            currentBeatTask.updateProperties(instance.globalProperty, propertiesInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Always returns true, and removal happens on the executor. If any listed key is blacklisted,
     * none of the keys are removed. Keys that are not present are ignored.
     */
    public synchronized boolean unsetGlobalProperties(final String[] keyList) {
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (keyList == null || keyList.length == 0) {
                    return;
                }
                for (String key : keyList) {
                    if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                        return;
                    }
                }
                if (instance.globalProperty!=null){
                    for (String key : keyList) {
                        instance.globalProperty.remove(key);
                    }
                }
                // Refreshes the heartbeat after removal so its view matches the map.
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
            }
        });
        return true;
    }
    /**
     * Takes a JSON array of key names. An empty array does nothing, and a parse error is printed
     * and the call dropped.
     */
    public synchronized void unsetGlobalPropertiesV2(final String keyListData) {
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each element is read with getString, so every array entry becomes a key to
                    // remove.
                    JSONArray jsonArray = new JSONArray(keyListData);
                    String[] keyList = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keyList[i] = jsonArray.getString(i);
                    }
                    if (keyList.length == 0) {
                        return;
                    }
                    for (String key : keyList) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                    instance.removeGlobalProperties(keyList);
                    if (currentBeatTask != null) {
                        currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs straight on the caller thread, not through the executor, and sets the map to null
     * rather than emptying it. The next property setter creates a fresh map.
     */
    public synchronized void clearGlobalProperties(){
        globalProperty = null;
        if (currentBeatTask != null) {
            currentBeatTask.updateProperties(globalProperty, propertiesInfo);
        }
    }

    /**
     * Always returns true. The event is dropped on the executor if the name is null, empty or
     * blacklisted (compared in lower case), if the properties' toString exceeds 131072 characters,
     * or if any property key is blacklisted.
     */
    public synchronized boolean event(final String event_name,Map<String,Object> properties){
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (event_name == null || event_name.equals("") || ParameterClass.blackListEventName.contains(event_name.toLowerCase())) {
                    return;
                }
                if (properties != null && properties.toString().length() > 128 * 1024) {
                    return;
                }
                if (properties != null) {
                    for (String key : properties.keySet()) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }
                // Bumps the per-instance sequence number before building the event, so the number
                // is part of the JSON that track returns.
                propertiesInfo.addSeq();

                // Merges the event name, global properties, call properties, instance identity and
                // shared scope properties into one JSON payload.
                JSONObject final_result=EventClass.getInstance().track(event_name,globalProperty,properties,propertiesInfo,scopePropertiesInfo,isAppInstance);

                // The assembled payload can exceed the limit even when its inputs did not, so it
                // is measured again. Oversized payloads are not sent.
                if (final_result.toString().length() <= 128 * 1024) {
                    // Called on the executor thread, so while a block is active this event and
                    // every task queued after it wait here.
                    waitIfBlocked();
                    msgSender.addEvent(1, final_result.toString());
                }
            }
        });
        return true;
    }
    /**
     * Same rules as event, but properties arrive as a JSON string and its length is checked before
     * parsing.
     */
    public synchronized void eventV2(final String event_name, final String properties) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(event_name)) {
                    return;
                }
                if (properties != null && properties.length() > 128 * 1024) {
                    return;
                }
                if (ParameterClass.blackListEventName.contains(event_name.toLowerCase())) {
                    return;
                }
                // If the properties fail to parse, object stays null and the event is still sent,
                // just without custom properties. Only a blacklisted key stops it.
                JSONObject object = null;
                if (properties != null) {
                    try {
                        object = new JSONObject(properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                            String key = it.next();
                            if (key == null) {
                                continue;
                            }
                            if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }
                propertiesInfo.addSeq();
                JSONObject event_json = EventClass.getInstance().trackV2(event_name, globalProperty, object, propertiesInfo, scopePropertiesInfo, isAppInstance);
                if (event_json.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, event_json.toString());
                }
            }
        });
    }
    /**
     * Always returns true. The task ignores the call if #app_start was already sent since the last
     * appEnd, or if a channel is over 128 characters, the properties exceed 131072 characters, or
     * a key is blacklisted.
     */
    public synchronized boolean appStartEvent(final String channel1, final String channel2, final boolean displayStatistic, final Map<String, Object> properties){
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task rather than on the caller, so several quick calls all
                // queue, and only the first to run sends #app_start.
                if (appStarted) {
                    return;
                }
                if (channel1 != null && channel1.length() > 128) {
                    return;
                }
                if (channel2 != null && channel2.length() > 128) {
                    return;
                }
                if (properties != null && properties.toString().length() > 128 * 1024) {
                    return;
                }
                if (properties != null) {
                    for (String key : properties.keySet()) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }
                if (!TextUtils.isEmpty(channel1)) {
                    instance.propertiesInfo.setChannel1(channel1);
                }
                if (!TextUtils.isEmpty(channel2)) {
                    instance.propertiesInfo.setChannel2(channel2);
                }
                // Set only after validation passes, so a rejected call leaves a later one free to
                // start the app.
                appStarted = true;
                // Turning on the beat flags here is what lets beatPause and beatResume act later.
                // Without displayStatistic they stay as they were.
                if (displayStatistic) {
                    s_pause = false;
                    s_beat = true;
                }
                propertiesInfo.addSeq();
                JSONObject final_result=EventClass.getInstance().track("#app_start",globalProperty,properties,propertiesInfo,scopePropertiesInfo,isAppInstance);
                if (final_result.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1,final_result.toString());
                }
                // Always called after the send attempt, even if the payload was too large to send.
                // The displayStatistic value goes to the beat task.
                currentBeatTask.startBeat(displayStatistic);
            }
        });
        return true;
    }

    /**
     * Unlike appStartEvent, the appStarted check and the length limits run on the caller thread,
     * so a rejected call queues nothing. The task checks appStarted again, since a call queued
     * before it may have sent #app_start meanwhile.
     */
    public synchronized void appStartEventV2(final String channel1, final String channel2, final boolean displayStatistic, final String properties) {
        if (appStarted) {
            return;
        }
        if (channel1 != null && channel1.length() > 128) {
            return;
        }
        if (channel2 != null && channel2.length() > 128) {
            return;
        }
        if (properties != null && properties.length() > 128 * 1024) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Parse failures leave object null, and #app_start is still sent without custom
                // properties.
                if (appStarted) {
                    return;
                }
                JSONObject object = null;
                if (properties != null) {
                    try {
                        object = new JSONObject(properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                            String key = it.next();
                            if (key == null) {
                                continue;
                            }
                            if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(channel1)) {
                    propertiesInfo.setChannel1(channel1);
                }
                if (!TextUtils.isEmpty(channel2)) {
                    propertiesInfo.setChannel2(channel2);
                }
                appStarted = true;
                if (displayStatistic) {
                    s_pause = false;
                    s_beat = true;
                }
                propertiesInfo.addSeq();
                JSONObject final_result = EventClass.getInstance().trackV2("#app_start", globalProperty, object, propertiesInfo, scopePropertiesInfo, isAppInstance);
                if (final_result.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, final_result.toString());
                }
                currentBeatTask.startBeat(displayStatistic);
            }
        });
    }
    /**
     * Flips the pause flag on the caller thread, so a second call before the queued stop runs does
     * nothing. It needs a heartbeat that was enabled by an app start.
     */
    public synchronized void beatPause(){
        if(s_beat && !s_pause){
            s_pause=true;
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    currentBeatTask.stop();
                }
            });
        }
    }
    /**
     * Mirror of beatPause, and only acts when the heartbeat is enabled and currently paused. The
     * restart is queued behind any pending tasks.
     */
    public synchronized void beatResume(){
        if(s_beat && s_pause){
            s_pause=false;
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    currentBeatTask.start();
                }
            });
        }
    }
    /**
     * Always returns true. On the executor it rejects a user id that is empty or over 128
     * characters, properties over 131072 characters, or blacklisted keys.
     */
    public synchronized boolean userLoginEvent(final String user_id,Map<String, Object> properties){
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user_id)||user_id.length()>128) {
                    return;
                }
                if (properties != null && properties.toString().length() > 128 * 1024) {
                    return;
                }
                if (properties != null) {
                    for (String key : properties.keySet()) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }
                // A new user login clears any character and server id from the previous session
                // before the event is built, so #user_login never carries a stale character.
                instance.propertiesInfo.setUser_id(user_id);
                instance.propertiesInfo.setCharacter_id(null);
                instance.propertiesInfo.setServer_id(null);
                // The heartbeat is updated before the event is tracked so both see the new user.
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();

                JSONObject final_result=EventClass.getInstance().track("#user_login",globalProperty,properties,propertiesInfo,scopePropertiesInfo,isAppInstance);
                if (final_result.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, final_result.toString());
                }
            }
        });
        return true;
    }
    /**
     * The id and string-length checks run on the caller, so rejected calls queue nothing. A parse
     * failure still sends #user_login without custom properties.
     */
    public synchronized void userLoginEventV2(final String user_id, final String properties) {
        if (TextUtils.isEmpty(user_id) || user_id.length() > 128) {
            return;
        }
        if (properties != null && properties.length() > 128 * 1024) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                if (properties != null) {
                    try {
                        object = new JSONObject(properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                            String key = it.next();
                            if (key == null) {
                                continue;
                            }
                            if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }
                propertiesInfo.setUser_id(user_id);
                propertiesInfo.setCharacter_id(null);
                propertiesInfo.setServer_id(null);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject event_json = EventClass.getInstance().trackV2("#user_login", globalProperty, object, propertiesInfo, scopePropertiesInfo, isAppInstance);
                if (event_json.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, event_json.toString());
                }
            }
        });
    }
    /**
     * Runs immediately on the caller thread, clearing user, character and server ids, and sends no
     * event.
     */
    public synchronized void unsetUser(){
        propertiesInfo.setUser_id(null);
        propertiesInfo.setCharacter_id(null);
        propertiesInfo.setServer_id(null);
        if (currentBeatTask != null) {
            currentBeatTask.updateProperties(globalProperty, propertiesInfo);
        }
    }
    /**
     * Resets the session so the next app start can send #app_start again. It clears identity,
     * channels and the contents of the global map, then stops the heartbeat, all on the caller
     * thread.
     */
    public synchronized void appEnd(){
        appStarted=false;
        propertiesInfo.setUser_id(null);
        propertiesInfo.setCharacter_id(null);
        propertiesInfo.setServer_id(null);
        propertiesInfo.setChannel1(null);
        propertiesInfo.setChannel2(null);
        if(globalProperty!=null){
            globalProperty.clear();
        }
        if (currentBeatTask != null) {
            currentBeatTask.updateProperties(globalProperty, propertiesInfo);
            currentBeatTask.stop();
        }
    }
    /**
     * Always returns true. Both character_id and server_id must be non-empty and at most 128
     * characters, otherwise the task drops the call.
     */
    public synchronized boolean characterLoginEvent(final String character_id,final String server_id,Map<String, Object> properties){
        final EventLog instance=this;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(character_id)||character_id.length()>128) {
                    return;
                }
                if (TextUtils.isEmpty(server_id)||server_id.length()>128) {
                    return;
                }
                if (properties != null && properties.toString().length() > 128 * 1024) {
                    return;
                }
                if (properties != null) {
                    for (String key : properties.keySet()) {
                        if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                            return;
                        }
                    }
                }
                // Leaves user_id as it was, so character events stay linked to the logged-in user.
                instance.propertiesInfo.setServer_id(server_id);
                instance.propertiesInfo.setCharacter_id(character_id);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();

                JSONObject final_result=EventClass.getInstance().track("#character_login",globalProperty,properties,propertiesInfo,scopePropertiesInfo,isAppInstance);
                if (final_result.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, final_result.toString());
                }
            }
        });
        return true;
    }
    /**
     * Length and emptiness checks run before queuing, and invalid JSON still sends
     * #character_login without custom properties.
     */
    public synchronized void characterLoginEventV2(final String character_id, final String server_id, final String properties) {
        if (TextUtils.isEmpty(character_id) || character_id.length() > 128) {
            return;
        }
        if (TextUtils.isEmpty(server_id) || server_id.length() > 128) {
            return;
        }
        if (properties != null && properties.length() > 128 * 1024) {
            return;
        }
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                if (properties != null) {
                    try {
                        object = new JSONObject(properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                            String key = it.next();
                            if (key == null) {
                                continue;
                            }
                            if (ParameterClass.blackListParams.contains(key.toLowerCase())) {
                                return;
                            }
                        }
                    }
                }
                propertiesInfo.setServer_id(server_id);
                propertiesInfo.setCharacter_id(character_id);
                if (currentBeatTask != null) {
                    currentBeatTask.updateProperties(globalProperty, propertiesInfo);
                }
                propertiesInfo.addSeq();
                JSONObject event_json = EventClass.getInstance().trackV2("#character_login", globalProperty, object, propertiesInfo, scopePropertiesInfo, isAppInstance);
                if (event_json.toString().length() <= 128 * 1024) {
                    waitIfBlocked();
                    msgSender.addEvent(1, event_json.toString());
                }
            }
        });
    }
    /**
     * Clears only the character and server ids and keeps the user. It runs on the caller thread.
     */
    public synchronized void unsetCharacter(){
        propertiesInfo.setCharacter_id(null);
        propertiesInfo.setServer_id(null);
        if (currentBeatTask != null) {
            currentBeatTask.updateProperties(globalProperty, propertiesInfo);
        }
    }
    /**
     * Built synchronously from this instance's PropertiesInfo, so values set by tasks still queued
     * on the executor are not yet reflected.
     */
    public synchronized String getPresetProperties(){
      return EventClass.getInstance().getPresetProperties(propertiesInfo).toString();
    }
    public synchronized String getStaticPresetProperties() {
        return EventClass.getInstance().getStaticProperties(propertiesInfo).toString();
    }
    public synchronized String getDeviceIdProperties(){
        return EventClass.getInstance().getDeviceIdProperties().toString();
    }
    /**
     * These static helpers need no instance and delegate straight to Utils.
     */
    public static String getRiskIdProperties(Context context) {
        return Utils.getRiskIdProperties(context);
    }
    public static String getDeviceId(Context context) {
        return Utils.getDeviceId(context);
    }
    public static String getSyncDeviceId(Context context) {
        return Utils.getSyncDeviceId(context);
    }
    /**
     * Updates only the shared cache. This instance's PropertiesInfo picks up the id when
     * refreshThirdPartyId runs. It returns false for an empty id.
     */
    public synchronized boolean setAppsFlyerId(String appsflyerId){
        if (TextUtils.isEmpty(appsflyerId)) {
            return false;
        }
        ParameterClass.ThirdPartyIdCache.appsflyerId = appsflyerId;
        return true;
    }
    /**
     * Copies the cached third-party ids into this instance's properties. Empty cache entries leave
     * the current values unchanged.
     */
    public void refreshThirdPartyId(){
        if (!TextUtils.isEmpty(ParameterClass.ThirdPartyIdCache.appsflyerId)) {
            propertiesInfo.setAppsFlayerId(ParameterClass.ThirdPartyIdCache.appsflyerId);
        }
        if (!TextUtils.isEmpty(ParameterClass.ThirdPartyIdCache.firebaseInstanceId)) {
            propertiesInfo.setFireBaseInstanceId(ParameterClass.ThirdPartyIdCache.firebaseInstanceId);
        }
    }
    /**
     * Shares the instance lock with the public setters, so the null check and the merge happen
     * together.
     */
    private synchronized void putGlobalProperties(Map<String,Object> inputProperties) {
        if (globalProperty == null) {
            globalProperty = new HashMap<>();
        }
        globalProperty.putAll(inputProperties);
    }

    private synchronized void removeGlobalProperties(String[] keyList) {
        if (globalProperty!=null){
            for (String key : keyList) {
                globalProperty.remove(key);
            }
        }
    }

    /**
     * Blocks the caller until the sender reports the flush finished or 2 seconds pass, whichever
     * comes first. The flush task queues behind pending work and any active block, so the wait can
     * end before anything is sent.
     */
    public void flush() {
        try {
            // Starts at zero permits, so tryAcquire can succeed only after the callback releases
            // one.
            final Semaphore semaphore = new Semaphore(0);
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    msgSender.flush(new EventSender.SendCallBack() {
                        @Override
                        public void finish() {
                            semaphore.release();
                        }
                    });
                }
            });
            // The boolean result is ignored, so a timeout and a completed flush look the same to
            // the caller.
            semaphore.tryAcquire(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /////////////////////Block Report////////////
    public static void blockReport(int timeout) {
        // The timeout is in seconds. Zero or negative values do nothing, so every block that is
        // counted also has a timer that will undo it.
        if (timeout <= 0) {
            return;
        }

        synchronized (blockLock) {
            blockCount++;
        }

        // Each call schedules its own decrement. For example, two blockReport(5) calls give a
        // count of 2, and an unblockReport drops it to 1. Five seconds later the first timer
        // brings it to 0 and wakes the waiters, and the second timer finds 0 and leaves it there.
        blockTimeoutPool.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        decreaseBlockCount();
                    }
                }, 
                timeout, 
                TimeUnit.SECONDS);
    }

    /**
     * Removes one block early. With no block outstanding it leaves the count at zero.
     */
    public static void unblockReport() {
        decreaseBlockCount();
    }

    private static void decreaseBlockCount() {
        synchronized (blockLock) {
            // The count is kept from going negative, because timers and unblockReport can together
            // outnumber the increments.
            if (blockCount > 0) {
                blockCount--;
            }
            // Waiters are woken only when every block is gone, so a partial unblock keeps events
            // held.
            if (blockCount == 0) {
                blockLock.notifyAll();
            }
        }
    }

    /**
     * Called right before each addEvent on the executor thread. With a count of zero it returns at
     * once.
     */
    private static void waitIfBlocked() {
        synchronized (blockLock) {
            // Loops because a waiter may wake while the count is still positive, for example after
            // a new blockReport.
            while (blockCount > 0) {
                try {
                    blockLock.wait();
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and waiting stops, so the pending event is
                    // sent even though the block is still active.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }
}
