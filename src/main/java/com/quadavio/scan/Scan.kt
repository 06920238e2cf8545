/*
 * Validates and launches one scan session. It refuses calls made off the main thread, reserves
 * ScanGate with the config and callback, and then starts ScanActivity. Each outcome is tracked as
 * c_scan_call_result, with 0 when startActivity returned and 1 for a refusal or launch failure.
 * Every refusal ends in callback.onCancel with NOT_MAIN_THREAD, BUSY or ERROR.
 */
package com.quadavio.scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.quadavio.scan.event.EventProperty
import com.quadavio.scan.internal.ScanGate

/**
 * Scan: Single entry, starts ScanActivity.
 */
object Scan {
    private const val TAG = "LS-Scan"
    private const val TRACE_TAG = "ScanTrace"
    private val mainHandler = Handler(Looper.getMainLooper())

    internal fun start(context: Context, config: ScanConfig, callback: ScanCallback) {
        EventProperty.obtain("c_scan_call").track(config.trackHandler)
        config.logger?.log(TRACE_TAG, "START called")
        if (Looper.myLooper() != Looper.getMainLooper()) {
            EventProperty.obtain("c_scan_call_result").scanResult(1).scanErrorMsg("not main thread").track(config.trackHandler)
            config.logger?.error(TAG, "start must be called on the main thread", null)
            config.logger?.log(TRACE_TAG, "END onCancel reason=NOT_MAIN_THREAD (not accepted)")
            // The cancel is posted to the main looper so that even this rejection reaches the
            // callback on the main thread. The gate is never acquired on this path.
            mainHandler.post { callback.onCancel(ScanCancelReason.NOT_MAIN_THREAD) }
            return
        }

        if (!ScanGate.acquire(config, callback, context as? Activity)) {
            EventProperty.obtain("c_scan_call_result").scanResult(1).scanErrorMsg("call too busy").track(config.trackHandler)
            config.logger?.log(TAG, "start ignored: a session is running")
            config.logger?.log(TRACE_TAG, "END onCancel reason=BUSY (not accepted)")
            // We are already on the main thread here, so BUSY is delivered synchronously, before
            // start returns.
            callback.onCancel(ScanCancelReason.BUSY)
            return
        }

        // The id is read right after acquire so that a failed launch can reset only this session's
        // gate entry. When it is null, the no-argument reset runs instead.
        val token = ScanGate.scanSessionId
        val intent = Intent(context, ScanActivity::class.java).apply {
            // A non-activity context has no task to start into, so Android requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            context.startActivity(intent)
            EventProperty.obtain("c_scan_call_result").scanResult(0).scanErrorMsg("").track(config.trackHandler)
        } catch (t: Throwable) {
            EventProperty.obtain("c_scan_call_result").scanResult(1).scanErrorMsg("startActivity failed").track(config.trackHandler)
            config.logger?.error(TAG, "startActivity failed", t)
            config.logger?.log(TRACE_TAG, "END onCancel reason=ERROR (startActivity failed)")
            // The gate is reset before onCancel(ERROR), so the callback runs with the reservation
            // already undone.
            token?.let { ScanGate.reset(it) } ?: ScanGate.reset()
            callback.onCancel(ScanCancelReason.ERROR)
        }
    }
}
