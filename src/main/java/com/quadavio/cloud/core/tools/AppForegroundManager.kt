/*
 * Tracks whether any activity of the app is started by counting start and stop callbacks once init
 * has registered this object with the Application. Listeners are notified only when the count
 * moves from zero to one or from one to zero. Delivery is skipped while
 * LocalDataSource.INSTANCE.isAgreeSplash() is false, but the count still changes, so isForeground
 * stays accurate.
 */
package com.quadavio.cloud.core.tools

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.quadavio.cloud.core.data.LocalDataSource
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger

object AppForegroundManager : Application.ActivityLifecycleCallbacks {

    interface ForegroundListener {
        fun onForeground()
        fun onBackground()
    }

    /**
     * Number of activities between onActivityStarted and onActivityStopped; the app counts as
     * foreground while this is above zero.
     */
    private val startedActivityCount = AtomicInteger(0)
    /**
     * A copy-on-write set lets a listener add or remove listeners during dispatch, and it stores a
     * repeated listener once.
     */
    private val listeners: CopyOnWriteArraySet<ForegroundListener> = CopyOnWriteArraySet()

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isForeground(): Boolean = startedActivityCount.get() > 0

    fun addListener(listener: ForegroundListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ForegroundListener) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (startedActivityCount.incrementAndGet() == 1) {
            dispatchForegroundChanged(true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop with no counted start is skipped, so the count does not go below zero.
        if (startedActivityCount.get() <= 0) return
        if (startedActivityCount.decrementAndGet() == 0) {
            dispatchForegroundChanged(false)
        }
    }

    private fun dispatchForegroundChanged(foreground: Boolean) {
        if (LocalDataSource.INSTANCE.isAgreeSplash().not())return
        listeners.forEach {
            if (foreground) it.onForeground() else it.onBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
