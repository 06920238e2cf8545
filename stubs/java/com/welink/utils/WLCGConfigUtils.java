// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WLCGConfigUtils {
    private WLCGConfigUtils() {}

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The given hosts in random order, so requests spread over them. */
    public static List<String> randomUrl(String... urls) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, urls);
        Collections.shuffle(list);
        return list;
    }
}
