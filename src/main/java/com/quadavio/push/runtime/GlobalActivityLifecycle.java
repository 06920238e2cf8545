/*
 * Keeps an ordered list of live activities whose tail is the most recently created, started or
 * resumed one, and counts started activities to decide when the whole app goes to the foreground
 * or background. Each transition is announced to the registered OnAppStateChangedCallback
 * listeners. Events for Unity or Unreal game activities are also forwarded to the
 * MainActivityDelegate. registerMainActivityLifecycle must run before any game activity event
 * arrives, because the delegate is used without a null check.
 */
package com.quadavio.push.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppGlobalActivityLifecycle";
    /**
     * Receives the forwarded events of game engine activities only.
     */
    private MainActivityDelegate mainActivityLifecycle;

    public void registerMainActivityLifecycle(MainActivityDelegate mainActivityLifecycle) {
        this.mainActivityLifecycle = mainActivityLifecycle;
    }

    /**
     * activity 堆栈信息
     */
    final LinkedList<Activity> mActivityList = new LinkedList<>();

    /**
     * app处于前后台的监听
     */
    private CopyOnWriteArrayList<OnAppStateChangedCallback> mAppStateChangedCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Drops below zero when an activity stops for a configuration change, so its recreated
     * instance's start is absorbed here rather than counted as a new foreground start. Rotation
     * with one activity: stop gives config -1, foreground stays 1; the new start brings config
     * back to 0.
     */
    private int mConfigCount = 0;
    /**
     * Number of started activities not yet stopped, excluding configuration-change restarts;
     * reaching zero means the app went to background.
     */
    private int mForegroundCount = 0;
    private boolean isBackground = false;

    /**
     * 生命周期
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTopActivity(activity);
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While in background a start does not reorder the list; the activity becomes the top when
        // it resumes.
        if (!isBackground) {
            setTopActivity(activity);
        }
        if (mConfigCount < 0) {
            ++mConfigCount;
        } else {
            ++mForegroundCount;
        }

        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTopActivity(activity);
        // The foreground notification is sent on resume rather than on start, so listeners hear it
        // only once an activity is interactive.
        if (isBackground) {
            isBackground = false;
            postStatus(true);
        }
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop caused by rotation or a similar change leaves the foreground count alone, so no
        // background notification fires mid-restart.
        if (activity.isChangingConfigurations()) {
            --mConfigCount;
        } else {
            --mForegroundCount;
            // With one visible activity, its stop moves the count from 1 to 0 and triggers the
            // background notification.
            if (mForegroundCount <= 0) {
                isBackground = true;
                postStatus(false);
            }
        }

        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (PushActivityManager.isGameEngineActivity(activity)) {
            mainActivityLifecycle.onActivityDestroyed(activity);
        }

        // The destroyed activity is removed only after forwarding, so the delegate still sees it
        // in the list during onActivityDestroyed.
        mActivityList.remove(activity);
    }

    /**
     * Searches from the tail for the first activity that is neither finishing nor destroyed. If
     * none qualifies, it asks the framework by reflection, and any result found is appended so
     * later calls find it in the list.
     */
    public Activity getTopActivity() {
        if (!mActivityList.isEmpty()) {
            for (int i = mActivityList.size() - 1; i >= 0; i--) {
                Activity activity = mActivityList.get(i);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    continue;
                }
                return activity;
            }
        }

        Activity topActivity = getTopActivityByReflect();
        if (topActivity != null) {
            setTopActivity(topActivity);
        }
        return topActivity;
    }

    public boolean isActivityStackEmpty() {
        return mActivityList.isEmpty();
    }

    /**
     * Moves an already tracked activity to the tail, or appends a new one, so the list never holds
     * the same activity twice.
     */
    private void setTopActivity(Activity activity) {
        if (mActivityList.contains(activity)) {
            if (!mActivityList.getLast().equals(activity)) {
                mActivityList.remove(activity);
                mActivityList.addLast(activity);
            }
        } else {
            mActivityList.addLast(activity);
        }
    }

    /**
     * Reads the framework's private map of activity records from the current ActivityThread and
     * returns the activity of the first record whose paused flag is false. Any reflection failure,
     * such as a missing field, returns null.
     */
    @SuppressWarnings("unchecked")
    private Activity getTopActivityByReflect() {
        try {
            @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activityListField = activityThreadClass.getDeclaredField("mActivityList");
            activityListField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activityListField.get(activityThread);
            if (activities == null) return null;
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Listeners are kept in a copy-on-write list, so adding or removing during a notification does
     * not disturb the loop already running.
     */
    void registerAppStatusChangedListener(OnAppStateChangedCallback onAppStateChangedCallback) {
        this.mAppStateChangedCallbacks.add(onAppStateChangedCallback);
    }

    void removeOnAppStatusChangedListener(OnAppStateChangedCallback onAppStateChangedCallback) {
        this.mAppStateChangedCallbacks.remove(onAppStateChangedCallback);
    }

    /**
     * Does nothing when no listener is registered. A null entry stops the loop, so listeners after
     * it are not called for that transition.
     */
    private void postStatus(boolean isForeground) {
        if (mAppStateChangedCallbacks.isEmpty()) return;
        for (OnAppStateChangedCallback callback : mAppStateChangedCallbacks) {
            if (callback == null) return;
            if (isForeground) {
                callback.onAppForeground();
            } else {
                callback.onAppBackground();
            }
        }
    }

    /**
     * Implemented by objects that need app-wide foreground and background transitions.
     */
    public interface OnAppStateChangedCallback {
        void onAppForeground();

        void onAppBackground();
    }
}
