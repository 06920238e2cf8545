/*
 * A click listener base that drops repeat clicks arriving within intervalMs of the last accepted
 * one.
 */
package com.quadavio.scan.ui.dialog

import android.os.SystemClock
import android.view.View

/**
 * 防止多次连续点击事件
 */
abstract class NoDoubleClick(private val intervalMs: Long = 500L) : View.OnClickListener {

    private var lastClickTime = 0L
    final override fun onClick(v: View) {
        val curTime = SystemClock.elapsedRealtime()
        // A rejected click doesn't reset the timer.
        if (curTime - lastClickTime >= intervalMs) {
            lastClickTime = curTime
            onNoDoubleClick(v)
        }
    }

    abstract fun onNoDoubleClick(v: View)
}
