/*
 * Reads and writes strings in the app's default SharedPreferences, which are fetched lazily from
 * BulletinSdk.application on first use, so that field must be set before any call.
 */
package com.quadavio.bulletin.repo;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quadavio.bulletin.BulletinSdk;

public class BulletinPreferenceCache {

    private static SharedPreferences mPreference;
    private static SharedPreferences getPreference() {
        if (mPreference == null) {
            mPreference = PreferenceManager.getDefaultSharedPreferences(BulletinSdk.application);
        }
        return mPreference;
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        // apply commits the change in memory at once and writes it to disk in the background.
        editor.apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreference().getString(key, defaultValue);
    }
}
