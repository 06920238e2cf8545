// Stand-in for the JPush (Jiguang push) SDK's JPushInterface: only the members this project calls.
// Not the vendor's code. No push server is reached: the device never registers, so the
// registration id stays empty; notifications are cleared through the NotificationManager.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean geofenceEnabled = true;
    private static int badgeNumber;

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public static void init(Context context) { }

    public static void setGeofenceEnable(Context context, boolean enable) { geofenceEnabled = enable; }

    /** Empty until the device registers with the push server, which never happens here. */
    public static String getRegistrationID(Context context) { return ""; }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }

    /**
     * Only stores the number in this stub, whereas JPush shows it as a launcher icon badge on
     * devices that support badges.
     */
    public static void setBadgeNumber(Context context, int number) { badgeNumber = number; }
}
