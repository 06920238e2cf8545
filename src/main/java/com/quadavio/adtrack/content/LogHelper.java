/*
 * Writes SDK log lines under one fixed tag at debug, warning or error level, gated by a
 * process-wide switch that setIsPrint toggles and that starts enabled.
 */
package com.quadavio.adtrack.content;

import android.util.Log;

public class LogHelper {

    // 是否开启日志
    private static boolean isPrint = true;

    public final static int D_LOG = 0;
    public final static int W_LOG = 1;
    public final static int E_LOG = 2;

    public static void setIsPrint(boolean print) {
        isPrint = print;
    }

    /**
     * 打印SDK log
     * @param type
     * @param content
     */
    public static void Log(int type, String content) {
        // Any type other than the three level constants matches no case and prints nothing.
        if (isPrint) {
            switch (type) {
                case D_LOG:
                    Log.d("HG_AD_TRACK", content);
                    break;
                case W_LOG:
                    Log.w("HG_AD_TRACK", content);
                    break;
                case E_LOG:
                    Log.e("HG_AD_TRACK", content);
                    break;
            }
        }
    }

}
