// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import android.app.ActivityThread;

/** Resource strings of the running application (the process's application, as the framework holds it). */
public final class WLCGResUtils {
    public static final WLCGResUtils INSTANCE = new WLCGResUtils();

    private WLCGResUtils() {}

    public String getString(int resId, Object... args) {
        return ActivityThread.currentApplication().getString(resId, args);
    }
}
