/*
 * Shows each observed toast event as a global toast with the event's text and time value, logging
 * it under the PlayGameActivity tag first.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.lifecycle.Observer
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.model.ToastEvent
import com.quadavio.cloud.coreui.widget.showGlobalToast

/**
 * 收到 Toast 事件时弹出全局提示。
 */
class ToastObserver : Observer<ToastEvent> {

    override fun onChanged(value: ToastEvent) {
        cloudGameLogger.d("PlayGameActivity", "observerUIEvent() showToast=${value.text}")
        showGlobalToast(value.text, value.time)
    }
}
