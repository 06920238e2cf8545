/*
 * Reads the current activity from a static field of a game-engine player class, found by
 * reflection, so this code needs no compile-time dependency on it. Any lookup or cast failure is
 * logged and yields null.
 */
package com.quadavio.webviewcore.utils;

import android.app.Activity;

import com.quadavio.webviewcore.log.ULog;

public class ReflectUtils {

    /**
     * The Unity player's current activity, or null when the app has no Unity player.
     */
    public static Activity reflectUnityCurrActivity() {
        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            return (Activity) unityPlayer.getField("currentActivity").get(null);
        } catch (Exception e) {
            ULog.e("reflectUnityCurrActivity exception: " + e);
            return null;
        }
    }
}
