// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import android.util.Log;

public final class WLCGCommonUtils {
    private WLCGCommonUtils() {}

    public static String getStackFromException(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
