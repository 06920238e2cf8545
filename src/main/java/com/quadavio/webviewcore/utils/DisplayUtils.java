/*
 * Static helpers for sizing views and fitting them around the system bars. Lengths given as ratios
 * are measured against the short side of the screen, so a ratio gives the same length in both
 * orientations. getSafeArea merges cutout insets with the insets of visible bars, and hideUi sets
 * the matching immersive flags.
 */
package com.quadavio.webviewcore.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.quadavio.webviewcore.bean.SafeArea;

/**
 * Screen sizes, unit conversion, system bars and the safe area of the display cutout.
 */
public class DisplayUtils {

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5, which rounds to
        // 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dp(Context context, int px) {
        // For example, 28 px at density 2.75 is about 10.18, which rounds to 10.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A length given as a ratio of the screen's short side, in px.
     */
    public static int getTargetMove(Context context, double ratio) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, on a 1080x2400 screen the short side is 1080, so ratio 0.1 gives 108 px in
        // either orientation.
        return (int) Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) * ratio);
    }

    /**
     * Reads a view's size from its tag, written as "width,height" ratios of the screen's short
     * side. Null when the view has no such tag.
     */
    public static double[] getViewSizeFromTag(View view) {
        if (view == null || !(view.getTag() instanceof String)) {
            return null;
        }
        // A tag of "0.5, 0.3" gives {0.5, 0.3}. One part or three parts give null.
        String[] parts = ((String) view.getTag()).split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Insets of the display cutout, in px, plus the status bar (top) and navigation bar (bottom)
     * when they are shown. Null when the context is not an activity or its window is not attached.
     */
    public static SafeArea getSafeArea(Context context, boolean isVisibleStatusBar, boolean isVisibleNavigationBar) {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        // There are no root insets until the decor view is attached, and then the method returns
        // null.
        if (insets == null) {
            return null;
        }
        SafeArea safeArea = new SafeArea(0, 0, 0, 0);
        // A display without a cutout keeps all four insets at 0.
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            safeArea = new SafeArea(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
        if (isVisibleStatusBar) {
            // The larger value is kept, not the sum. For example, a cutout top of 80 and a status
            // bar of 96 give a top of 96.
            safeArea.top = Math.max(safeArea.top, insets.getSystemWindowInsetTop());
        }
        if (isVisibleNavigationBar) {
            safeArea.bottom = Math.max(safeArea.bottom, insets.getSystemWindowInsetBottom());
        }
        return safeArea;
    }

    /**
     * Lays the window out under the system bars and hides them, leaving the status bar or the
     * navigation bar shown when asked.
     */
    public static void hideUi(Window window, boolean isVisibleStatusBar, boolean isVisibleNavigationBar) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags let content extend under the bars whether they are shown or hidden.
        // IMMERSIVE_STICKY makes hidden bars reappear only briefly after a swipe.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only bars not asked to stay visible get a hide flag. For example, passing true, false
        // hides only the navigation bar.
        if (!isVisibleStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!isVisibleNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
