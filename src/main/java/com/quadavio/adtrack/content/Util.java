/*
 * Static helpers: a shared SharedPreferences store that init must open before gets or puts take
 * effect, a manifest meta-data reader, a calendar-day difference and a wrapper that runs a task
 * and logs whatever it throws.
 */
package com.quadavio.adtrack.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

public class Util {

    private static SharedPreferences sharedPreferences;

    /**
     * 初始化SP
     */
    public static void init(Context context) {
        // Only the first context opens the store; later calls keep the existing handle.
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences(SDKContent.SDK_KEY.SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取int值
     * @param key
     * @return
     */
    public static int GetInt(String key) {
        // -1 is returned both before init and for a missing key, so callers cannot tell the two
        // apart; the long getter behaves the same way.
        if (null == sharedPreferences) return -1;
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * SP存入int
     * @param key
     * @param value
     */
    public static void putInt(String key, int value) {
        if (null == sharedPreferences) return;

        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * 获取long值
     * @param key
     * @return
     */
    public static long getLong(String key) {
        if (null == sharedPreferences) return -1;
        return sharedPreferences.getLong(key, -1);
    }

    /**
     * 存入长整型
     * @param key
     * @param value
     */
    public static void putLong(String key, long value) {
        if (null == sharedPreferences) return;
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * 根据key从meta中获取value
     * @param con
     * @param key
     * @return
     */
    public static String getMetaValue(Context con, String key) {
        try {
            ApplicationInfo ai = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (null == bundle) return null;

            Object ret = bundle.get(key);
            // Meta-data values of any type come back as text, e.g. an integer 10 becomes "10".
            return null == ret ? null : ret + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 计算相差天数
     * @param time1
     * @param time2
     * @return
     */
    public static int getNaturalDayDiff(long time1, long time2) {

        long s = time1;
        long e = time2;
        // Ordering the two times makes the result the same whichever argument is earlier, so it is
        // never negative.
        if (e < s) {
            long temp = s;
            s = e;
            e = temp;
        }

        TimeZone timeZone = TimeZone.getDefault();
        Calendar calS = Calendar.getInstance(timeZone);
        Calendar calE = Calendar.getInstance(timeZone);
        calS.setTimeInMillis(s);
        calE.setTimeInMillis(e);

        calS.set(Calendar.HOUR_OF_DAY, 0);
        calS.set(Calendar.MINUTE, 0);
        calS.set(Calendar.SECOND, 0);
        calS.set(Calendar.MILLISECOND, 0);

        calE.set(Calendar.HOUR_OF_DAY, 0);
        calE.set(Calendar.MINUTE, 0);
        calE.set(Calendar.SECOND, 0);
        calE.set(Calendar.MILLISECOND, 0);

        long diff = calE.getTimeInMillis() - calS.getTimeInMillis();
        // Both ends are cut to local midnight, then rounding absorbs daylight-saving days of 23 or
        // 25 hours; e.g. 23:00 one day to 01:00 the next gives 1.
        return (int)Math.round(diff/(1000.0 * 3600 * 24));
    }

    /**
     * 尝试执行线程，不影响游戏主线程
     * @param run
     */
    public static void runSafely(Runnable run) {
        try {
            // The task runs on the calling thread; catching Throwable means errors as well as
            // exceptions are logged as warnings instead of propagating.
            run.run();
        } catch (Throwable e) {
            LogHelper.Log(LogHelper.W_LOG, e.toString());
        }
    }

}
