/*
 * Holds one helper that picks a window's display cutout mode by API level.
 */
package com.quadavio.webviewcore.utils;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class Android15Utils {

    /**
     * Lets the window draw into the cutout: short edges up to Android 14, always from Android 15.
     */
    public static void setImmersiveDisplayCutoutMode(Window window) {
        // Before Android 9, windows have no cutout mode, so nothing is set.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // Writing the changed params back is what applies them to the window.
        window.setAttributes(params);
    }
}
