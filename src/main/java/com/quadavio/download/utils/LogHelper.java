/*
 * Puts all library logging behind one static switch and maps DLOG, WLOG and ELOG to Log.d, Log.w
 * and Log.e under the tag "DOWNLOAD_LIB"; any other level is dropped.
 */
package com.quadavio.download.utils;

import android.util.Log;

import com.quadavio.download.contacts.LogConst;

public class LogHelper {
    /**
     * Off by default, so nothing is logged until setIsPrint(true) is called; the flag is shared by
     * every caller.
     */
    private static boolean isPrint = false;

    public static void setIsPrint(boolean isPrint) {
        LogHelper.isPrint = isPrint;
    }

    //0 debug 1 warning 2 error
    public static void Log(int level, final String message) {
        if (isPrint) {
            switch (level) {
                case LogConst.DLOG:
                    Log.d("DOWNLOAD_LIB", message);
                    break;
                case LogConst.WLOG:
                    Log.w("DOWNLOAD_LIB", message);
                    break;

                case LogConst.ELOG:
                    Log.e("DOWNLOAD_LIB", message);
                    break;
            }
        }
    }
}
