/*
 * Gates Android log output behind a static switch and maps three numeric levels onto debug,
 * warning and error logs under one tag.
 */
package com.quadavio.eventlog.utils;

import android.util.Log;

public class LogHelper
{
    // log等级
    public static final int D_LOG = 0;
    public static final int W_LOG = 1;
    public static final int E_LOG = 2;
    /**
     * False by default, so nothing is logged until setIsPrint(true) is called.
     */
    private static boolean isPrint = false;

    public static void setIsPrint( boolean isPrint )
    {
        LogHelper.isPrint = isPrint;
    }
    public static void Log( int level, String content)
    {
        if( !isPrint )
        {
            return;
        }
        // Levels other than 0, 1 and 2 are dropped silently.
        switch ( level )
        {
            case D_LOG:
                Log.d( "HGEventLog", content );
                break;
            case W_LOG:
                Log.w( "HGEventLog", content );
                break;
            case E_LOG:
                Log.e( "HGEventLog", content );
                break;
        }
    }
}
