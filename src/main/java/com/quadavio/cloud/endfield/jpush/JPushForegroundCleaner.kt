/*
 * Clears this app's notifications and badge whenever it comes to the foreground. This happens only
 * when the splash agreement has been accepted and JPush has reported that it is initialized. init
 * registers the foreground listener. onJPushInitialized turns the flag on and clears at once,
 * skipping the agreement check.
 */
package com.quadavio.cloud.endfield.jpush

import android.app.NotificationManager
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.tools.AppForegroundManager
import com.quadavio.cloud.endfield.appLogger

/**
 * 前台时清除通知（需已同意隐私协议且 JPush 已初始化）
 */
object JPushForegroundCleaner {
    private const val TAG = "JPushForegroundCleaner"
    /**
     * Becomes true only in onJPushInitialized and is never reset; until then every clearAll
     * returns early.
     */
    private var jpushInitialized = false

    fun init(context: Context) {
        // The listener keeps the application context rather than the context passed in.
        val appContext = context.applicationContext
        AppForegroundManager.addListener(object : AppForegroundManager.ForegroundListener {
            override fun onForeground() {
                if (LocalDataSource.INSTANCE.isAgreeSplash()) {
                    clearAll(appContext)
                }
            }
            override fun onBackground() {}
        })
    }

    fun onJPushInitialized(context: Context) {
        jpushInitialized = true
        // Clears immediately on initialization, without checking isAgreeSplash.
        clearAll(context)
    }

    private fun clearAll(appContext: Context) {
        if (!jpushInitialized) {
            appLogger.d(TAG, "clearAll() skipped: JPush not initialized")
            return
        }
        // Any exception is caught and logged, so a failure here does not propagate out of the
        // foreground callback.
        try {
            appLogger.d(TAG, "clearAll()")
            JPushInterface.clearAllNotifications(appContext)
            JPushInterface.setBadgeNumber(appContext, 0)
            val nm = appContext.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Also cancels every notification the system NotificationManager holds for this app,
            // beyond those JPush clears.
            nm.cancelAll()
        } catch (e: Exception) {
            appLogger.e(TAG, "e=${e}")
        }
    }
}
