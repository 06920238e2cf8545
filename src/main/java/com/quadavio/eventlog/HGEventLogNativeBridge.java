/*
 * Exposes the EventLog app instance through static methods that take and return plain strings, so
 * callers across a native boundary can pass JSON text. Calls that take an object parse it into a
 * HashMap with Utils and forward it, and calls that take an array parse it into a String array.
 * Most methods check EventLog.getAppInstance() first and return false or an empty string when it
 * is null, so calling them before the instance exists does nothing. JSON parse errors are printed
 * and reported as false.
 */
package com.quadavio.eventlog;

import android.content.Context;

import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGEventLogNativeBridge {

    public static boolean setGlobalProperties(String properties) {

        if (EventLog.getAppInstance() == null) {
            return false;
        }

        try {
            // properties must be JSON object text, such as {"level":3}. A malformed string or a
            // non-object throws JSONException, and the caller gets false.
            JSONObject request_jo = new JSONObject(properties);
            // The map is built twice, once for this null check and again for the call. A null map
            // returns false without touching the global properties.
            if (Utils.JsonObjectToHashMap(request_jo) != null) {
                return EventLog.getAppInstance().setGlobalProperties(Utils.JsonObjectToHashMap(request_jo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean unsetGlobalProperties(String properties) {

        if (EventLog.getAppInstance() == null) {
            return false;
        }

        try {
            // Expects a JSON array of key names: ["level","vip"] becomes a two-element String
            // array that is passed on in the same order.
            JSONArray request_ja = new JSONArray(properties);
            String[] propertiesArray = new String[request_ja.length()];
            for (int i = 0; i < request_ja.length(); i++) {
                propertiesArray[i] = request_ja.getString(i);
            }
            return EventLog.getAppInstance().unsetGlobalProperties(propertiesArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean clearGlobalProperties() {
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        // The result of clearing is not used, so this reports true whenever an instance exists.
        EventLog.getAppInstance().clearGlobalProperties();
        return true;
    }


    public static boolean event(String name, String properties) {
        // Logging is switched on for every event call, before the instance check, so it is turned
        // on even when the call returns false.
        EventLog.enableLog(true);
        if (EventLog.getAppInstance() == null) {
            return false;
        }
        try {
            // A null or empty properties string sends the event with a null map. Any other text
            // must parse as a JSON object, or the call returns false.
            if (properties != null && !properties.equals("")) {
                JSONObject request_jo = new JSONObject(properties);
                HashMap<String, Object> propertiesHashMap = Utils.JsonObjectToHashMap(request_jo);
                if (propertiesHashMap != null) {
                    return EventLog.getAppInstance().event(name, propertiesHashMap);
                }
            } else {
                return EventLog.getAppInstance().event(name,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static String getPresetProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        // Returns an empty string when there is no instance. Otherwise the instance's string is
        // returned unchanged.
        return EventLog.getAppInstance().getPresetProperties();

    }

    public static String getStaticPresetProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        return EventLog.getAppInstance().getStaticPresetProperties();

    }

    public static String getDeviceIdProperties() {
        if (EventLog.getAppInstance() == null) {
            return "";
        }
        return EventLog.getAppInstance().getDeviceIdProperties();

    }

    /**
     * These context-based calls go to static EventLog methods and need no app instance.
     */
    public static String getRiskIdProperties(Context context) {
        return EventLog.getRiskIdProperties(context);
    }

    public static String getDeviceId(Context context) {
       return EventLog.getDeviceId(context);
    }


    public static String getSyncDeviceId(Context context) {
        return EventLog.getSyncDeviceId(context);
    }

    public static boolean enableRealTimeSend(boolean enable) {
        return EventLog.enableRealTimeSend(enable);
    }

    /**
     * Does nothing when there is no instance, and there is no return value to signal it.
     */
    public static void flush(){
        if(EventLog.getAppInstance() != null){
            EventLog.getAppInstance().flush();
        }
    }




}
