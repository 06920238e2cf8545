// Stand-in for EasyFloat (com.lzf.easyfloat; not the library's code): only the members this project calls.
package com.lzf.easyfloat.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {}

    /** The screen height without the navigation bar. */
    public static int rejectedNavHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
