/*
 * Flat facade that lets the Unity side reach the EventLog SDK through one eager singleton, using
 * string arguments. Methods without a suffix act on the instance stored by init(), V2 methods look
 * up EventLog.getAppInstance() on each call, and eventV3 resolves an instance from a context and
 * an appId. When the instance is null, a method returns false, returns an empty string or does
 * nothing. Otherwise the boolean result is true whatever the call did, except for the AppsFlyer
 * setters, which pass EventLog's own result through.
 */
package com.quadavio.eventlog;

import android.content.Context;

//用于Unity端调用SDK
public class EventLogForUnity {
    /**
     * Set only by init(). Until then it is null, so every method without a suffix fails.
     */
    private EventLog eventLog;
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static EventLogForUnity s_Instance =new EventLogForUnity();

    public synchronized static EventLogForUnity getInstance()
    {
        return s_Instance;
    }
    public boolean init(Context context, String appId, String tag) {
        // Calling init again replaces the stored instance with the one for the new appId and tag.
        eventLog = EventLog.getInstance(context, appId, tag);

        if (eventLog == null) {
            return false;
        } else {
            return true;
        }
    }

    //静态方法 用于设置全局region标签
    public boolean setRegionTag(String tag){
        return EventLog.setRegionTag(tag);
    }

    //创建单例对象 用于单例化调用
    public boolean createAppInstance(Context context, String appId) {
        // Does not touch the stored instance. The V2 methods reach the created instance through
        // EventLog.getAppInstance().
        return EventLog.createAppInstance(context, appId);
    }


    public boolean setGlobalProperties(String property){
        if (eventLog == null) {
            return false;
        }else 
            eventLog.setGlobalPropertiesV2(property);
        return true;
    }

    public boolean setGlobalPropertiesV2(String property){
        // Looked up on every call, so it follows whatever EventLog currently reports as the app
        // instance.
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.setGlobalPropertiesV2(property);
        return true;
    }



    public boolean unsetGlobalProperties(String property){
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetGlobalPropertiesV2(property);
        return true;
    }

    public boolean unsetGlobalPropertiesV2(String property){
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetGlobalPropertiesV2(property);
        return true;
    }

    public boolean clearGlobalProperties(){
        if (eventLog == null) {
            return false;
        }else 
            eventLog.clearGlobalProperties();
        return true;
    }

    public boolean clearGlobalPropertiesV2(){
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.clearGlobalProperties();
        return true;
    }

    public boolean event(String eventName, String property) {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.eventV2(eventName, property);
        return true;
    }

    public boolean eventV2(String eventName, String property) {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.eventV2(eventName, property);
        return true;
    }

    //入参为参数传进的对象 用于多appid调用
    public boolean eventV3(Context context, String appId, String eventName, String property) {
        // Lookup with two arguments. A null result, for example for an appId without an instance,
        // makes the call return false.
        EventLog eventLog = EventLog.getInstance(context, appId);
        if (eventLog == null) {
            return false;
        }else 
            eventLog.eventV2(eventName, property);
        return true;
    }


    public boolean setEnvironment(String env) {
        // Static setting, applied even if init() was never called.
        return EventLog.setEnvironment(env);
    }


    public boolean appStartEvent(String channel1, String channel2, boolean displayStatistic, String property) {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.appStartEventV2(channel1, channel2, displayStatistic, property);
        return true;
    }

    public boolean appStartEventV2(String channel1, String channel2, boolean displayStatistic, String property) {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.appStartEventV2(channel1, channel2, displayStatistic, property);
        return true;
    }


    public boolean beatPause() {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.beatPause();
        return true;
    }

    public boolean beatPauseV2() {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.beatPause();
        return true;
    }


    public boolean beatResume() {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.beatResume();
        return true;
    }

    public boolean beatResumeV2() {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.beatResume();
        return true;
    }


    public boolean userLoginEvent(String userId, String property) {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.userLoginEventV2(userId, property);
        return true;
    }

    public boolean userLoginEventV2(String userId, String property) {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.userLoginEventV2(userId, property);
        return true;
    }


    public boolean unsetUser() {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetUser();
        return true;
    }

    public boolean unsetUserV2() {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetUser();
        return true;
    }


    public boolean characterLoginEvent(String characterId, String serverId, String property) {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.characterLoginEventV2(characterId, serverId, property);
        return true;
    }

    public boolean characterLoginEventV2(String characterId, String serverId, String property) {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.characterLoginEventV2(characterId, serverId, property);
        return true;
    }


    public boolean unsetCharacter() {
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetCharacter();
        return true;
    }

    public boolean unsetCharacterV2() {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            eventLog.unsetCharacter();
        return true;
    }


    public String getPresetProperties(){

        if (eventLog == null) {
            // A missing instance gives an empty string, not null, so an empty result can mean
            // either case.
            return "";
        }else 
            return eventLog.getPresetProperties();
    }

    public String getPresetPropertiesV2(){
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return "";
        }else 
            return eventLog.getPresetProperties();
    }



    public String getStaticPresetProperties(){

        if (eventLog == null) {
            return "";
        }else 
            return eventLog.getStaticPresetProperties();
    }

    public String getStaticPresetPropertiesV2(){
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return "";
        }else 
            return eventLog.getStaticPresetProperties();
    }


    public String getDeviceIdProperties(){

        if (eventLog == null) {
            return "";
        }else 
            return eventLog.getDeviceIdProperties();
    }

    public String getDeviceIdPropertiesV2(){
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return "";
        }else 
            return eventLog.getDeviceIdProperties();
    }


    public String getRiskIdProperties(Context context){

        // Static lookup by context that needs neither the stored instance nor the app instance.
        // The V2 form below does the same thing.
        return EventLog.getRiskIdProperties(context);

    }

    public String getRiskIdPropertiesV2(Context context){

        return EventLog.getRiskIdProperties(context);

    }




    public String getDeviceId(Context context) {

        // Both device id getters forward to EventLog statics and work before init().
        return EventLog.getDeviceId(context);
    }

    public String getSyncDeviceId(Context context) {

        return EventLog.getSyncDeviceId(context);
    }

    public boolean setAppsFlyerId(String appsFlyerId) {
        if (eventLog == null) {
            return false;
        }else 
            return eventLog.setAppsFlyerId(appsFlyerId);
    }

    public boolean setAppsFlyerIdV2(String appsFlyerId) {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return false;
        }else 
            return eventLog.setAppsFlyerId(appsFlyerId);
    }


    public void flush() {
        if (eventLog == null) {
            // Returns silently without an instance, because flush has no result to report.
            return;
        }else 
            eventLog.flush();
    }

    public void flushV2() {
        EventLog eventLog = EventLog.getAppInstance();
        if (eventLog == null) {
            return;
        }else 
            eventLog.flush();
    }

    public void enableLog(boolean enable) {
        EventLog.enableLog(enable);
    }

    public boolean enableRealTimeSend(boolean enable){

        // Static switch whose result comes from EventLog, so it needs no instance.
        return EventLog.enableRealTimeSend(enable);

    }


}
