/*
 * Drops any click that arrives less than 500 ms after the previous one and logs it; other clicks
 * reach onNoDoubleClick.
 */
package com.quadavio.platform.hgsdk.view

import android.view.View
import com.quadavio.platform.hgsdk.utils.log.ULog

internal abstract class NoDoubleClick : View.OnClickListener {
    private val MIN_CLICK_DELAY_TIME = 500L;
    private var lastClickTime = 0L;

    override fun onClick(v: View) {
        if (isFastClick()) {
            ULog.i("NoDoubleClick", "onClick failed by fast click")
            return
        }
        onNoDoubleClick(v)
    }

    abstract fun onNoDoubleClick(v: View)


    private fun isFastClick(): Boolean {
        val now: Long = System.currentTimeMillis()
        // Every click, accepted or dropped, resets lastClickTime, so clicks at 0, 300 and 600 ms
        // pass only the first, because 600 is measured from 300.
        val shouldPassed: Boolean = now - lastClickTime >= MIN_CLICK_DELAY_TIME
        if (shouldPassed) {
            lastClickTime = now
            return false
        }

        lastClickTime = now
        return true
    }

}
