/*
 * Static entry point that holds the Application and one shared GlobalActivityLifecycle and
 * MainActivityDelegate. init wires the two together and registers the WebSocketManager singleton
 * for foreground and background changes. The other methods answer questions about the activity
 * stack, the launcher activity, and whether an activity comes from a game engine.
 * getApplication-based methods need init to have run first, or they fail on a null Application.
 */
package com.quadavio.push.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public final class PushActivityManager {

    private static final String TAG = "AppActivityManager";

    /**
     * Engine classes are matched by fully qualified name, so the engines need not be on the
     * compile classpath.
     */
    private static final String UNITY3D_PLAYER_ACTIVITY = "com.unity3d.player.UnityPlayerActivity";
    private static final String UE_GAME_ACTIVITY = "com.epicgames.unreal.GameActivity";


    private static Application sApplication;
    private static final GlobalActivityLifecycle sGlobalActivityLifecycle = new GlobalActivityLifecycle();
    private static final MainActivityDelegate mainActivityLifecycle = new MainActivityDelegate();

    /**
     * Only the first Application is kept, but each call registers the callbacks and the listener
     * again, so a second call would deliver every lifecycle event twice.
     */
    public static void init(Application app) {
        if (sApplication == null) {
            sApplication = app;
        }
        sApplication.registerActivityLifecycleCallbacks(sGlobalActivityLifecycle);
        sGlobalActivityLifecycle.registerMainActivityLifecycle(mainActivityLifecycle);
        sGlobalActivityLifecycle.registerAppStatusChangedListener(WebSocketManager.getInstance());
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getAppContext() {
        return sApplication.getApplicationContext();
    }

    public static GlobalActivityLifecycle getGlobalActivityLifecycle() {
        return sGlobalActivityLifecycle;
    }

    /**
     * 堆栈
     *
     * @return 堆栈
     */
    public static LinkedList<Activity> getActivityList() {
        // Returns the live tracking list itself, so changes by the caller alter what
        // getTopActivity sees.
        return sGlobalActivityLifecycle.mActivityList;
    }

    /**
     * 判断Activity堆栈是否为空
     *
     * @return Activity堆栈是否为空
     */
    public static boolean isActivityStackEmpty() {
        return getGlobalActivityLifecycle().isActivityStackEmpty();
    }

    /**
     * 得到栈顶Activity
     *
     * @return 栈顶Activity
     */
    public static Activity getTopActivity() {
        return getGlobalActivityLifecycle().getTopActivity();
    }

    /**
     * APP默认启动Activity
     *
     * @return Launcher Activity
     */
    public static String getLauncherActivity() {
        return getLauncherActivity(getApplication().getPackageName());
    }

    /**
     * 得到指定包名应用的启动Activity
     *
     * @return 应用的启动Activity
     */
    public static String getLauncherActivity(final String pkgName) {
        // Lists the package's MAIN/LAUNCHER activities. It prefers one running in the process
        // named after the package, falls back to the first match, and returns an empty string when
        // the package has none.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);
        PackageManager packageManager = getApplication().getPackageManager();
        List<ResolveInfo> info = packageManager.queryIntentActivities(intent, 0);
        int size = info.size();
        if (size == 0) return "";
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = info.get(i);
            if (resolveInfo.activityInfo.processName.equals(pkgName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        return info.get(0).activityInfo.name;
    }

    public static boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Compares class names, so a subclass of the launcher activity does not count as the main
        // activity.
        return TextUtils.equals(activity.getComponentName().getClassName(), getLauncherActivity());
    }

    /**
     * Walks up the superclass chain until a name matches or Object's null parent ends it. Example:
     * MyGame extends UnityPlayerActivity fails at MyGame and succeeds at its parent.
     */
    private static boolean isTargetClassRecursive(Class<?> clazz, String targetActivity) {
        if (clazz == null) {
            return false;
        }

        if (clazz.getName().equals(targetActivity)) {
            return true;
        }
        Class<?> superClazz = clazz.getSuperclass();
        return isTargetClassRecursive(superClazz, targetActivity);
    }

    /**
     * activity must be non-null; the is…Activity methods below check that before calling here.
     */
    public static boolean checkTargetActivity(Activity activity, String targetActivity) {
        Class<?> clazz = activity.getClass();
        return isTargetClassRecursive(clazz, targetActivity);
    }

    public static boolean isGameEngineActivity(Activity activity) {
        if (activity == null) return false;
        return isUnityPlayerActivity(activity) || isUEGameActivity(activity);
    }

    public static boolean isUnityPlayerActivity(Activity activity) {
        if (activity == null) return false;
        return checkTargetActivity(activity, UNITY3D_PLAYER_ACTIVITY);
    }

    public static boolean isUEGameActivity(Activity activity) {
        if (activity == null) return false;
        return checkTargetActivity(activity, UE_GAME_ACTIVITY);
    }
}
