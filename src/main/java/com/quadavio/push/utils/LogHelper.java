/*
 * Writes messages to logcat at error level under one fixed tag, but only after printing is
 * switched on.
 */
package com.quadavio.push.utils;

import android.util.Log;

public class LogHelper {
    private static boolean isPrint = false;

    public static void setIsPrint(boolean isPrint) {
        LogHelper.isPrint = isPrint;
    }

    public static void Log(String string) {
        if (isPrint) {
            Log.e("NT_SDK", string);
        }
    }
}
