/*
 * Wraps one private SharedPreferences file with store, remove, clear and read helpers, each doing
 * nothing or returning a default when the context is null. Writes use apply(), which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.quadavio.push.utils;

import android.content.Context;

public class Tools {

    /**
     * Every method reads and writes this single preferences file.
     */
    private static final String name ="NotificationSdkPreferences";

    /**
     * 清空提示
     * */
    public static void clear(Context context){
        if(context == null)
            return;
        // Removes every key in this file only, not other preference files of the app.
        context.getSharedPreferences(name, Context.MODE_PRIVATE) .edit().clear().apply();
    }

    /**
     * 删除提示
     * */
    public static void remove(Context context,String key){
        if(context == null)
            return;
        context.getSharedPreferences(name, Context.MODE_PRIVATE) .edit().remove(key).apply();
    }

    /**
     * 保存提示
     * */
    public static void addString(Context context, String key, String str){
        if(context == null)
            return;
        context.getSharedPreferences(name, Context.MODE_PRIVATE) .edit().putString(key, str).apply();
    }
    public static void addInt(Context context, String key, int value){
        if(context == null)
            return;
        context.getSharedPreferences(name, Context.MODE_PRIVATE) .edit().putInt(key, value).apply();
    }
    /**
     * putBoolean unboxes value, so a null Boolean throws NullPointerException.
     */
    public static void addBool(Context context, String key, Boolean value){
        if(context == null)
            return;
        context.getSharedPreferences(name, Context.MODE_PRIVATE) .edit().putBoolean(key, value).apply();
    }
    /**
     * 读取提示
     * */
    public static String getString(Context context, String key) {
        if(context == null)
            return "";
        // A missing key returns ""; a key stored under another type makes SharedPreferences throw
        // ClassCastException.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }
    public static int getInt(Context context, String key) {
        if(context == null)
            return 0;
        // A missing key and a stored 0 both return 0, so callers cannot tell them apart.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, 0);
    }
    public static boolean getBool(Context context, String key) {
        if(context == null)
            return false;
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
