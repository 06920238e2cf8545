/*
 * Tracks the most recently resumed Activity once init registers this object for the application's
 * lifecycle callbacks. A resume stores the activity in a weak reference. A destroy clears it only
 * when the destroyed activity is still the stored one. The other callbacks do nothing.
 */
package com.quadavio.cloud.core.tools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

object TopActivityManager: Application.ActivityLifecycleCallbacks {
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    private val topActivityRef = AtomicReference<WeakReference<Activity>?>()

    fun getTopActivity(): Activity? {
        return topActivityRef.get()?.get()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        topActivityRef.set(WeakReference(activity))
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        val ref = topActivityRef.get()
        // Comparing first keeps a newer resumed activity from being cleared when an older one is
        // destroyed afterwards.
        if (ref?.get() == activity) {
            topActivityRef.set(null)
        }
    }
}
