/*
 * Receives lifecycle events that GlobalActivityLifecycle forwards only for Unity or Unreal game
 * activities, and logs each one under its own tag. Saving instance state is accepted but ignored.
 */
package com.quadavio.push.runtime;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadavio.push.utils.log.ULog;

/**
 * 主界面生命周期监听
 */
public class MainActivityDelegate implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppMainActivityDelegate";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ULog.i(TAG, "onActivityCreated()");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ULog.i(TAG, "onActivityStarted()");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ULog.i(TAG, "onActivityResumed()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ULog.i(TAG, "onActivityPaused()");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ULog.i(TAG, "onActivityStopped()");
    }

    /**
     * Left empty, so saving state produces no log line.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ULog.i(TAG, "onActivityDestroyed()");
    }
}
