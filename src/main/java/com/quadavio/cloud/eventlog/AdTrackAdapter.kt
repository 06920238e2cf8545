/*
 * Maps each AdTrackEvent to the matching preset ADTracker event and sends it through the tracker
 * singleton. START, REGISTER and LOGIN send no parameters. PURCHASE reads its revenue from the
 * property map, and any failure there is logged rather than thrown.
 */
package com.quadavio.cloud.eventlog

import com.quadavio.adtrack.ADTracker
import com.quadavio.adtrack.trackUtil.EventType
import com.quadavio.adtrack.trackUtil.PayParams
import com.quadavio.cloud.core.model.AdTrackEvent
import java.util.HashMap

object AdTrackAdapter {
    private const val TAG = "AdTrackAdapter"

    fun dispatchAdTrackMethod(event: AdTrackEvent, property: HashMap<String, Any>?) {
        localLogger.d(TAG, "adtrackEvent(): event: $event, property: $property")
        when (event) {
            AdTrackEvent.START -> {
                ADTracker.getInstance().trackPresetEvent(EventType.START, null)
            }

            AdTrackEvent.REGISTER -> {
                ADTracker.getInstance().trackPresetEvent(EventType.REGISTER, null)
            }

            AdTrackEvent.LOGIN -> {
                ADTracker.getInstance().trackPresetEvent(EventType.LOGIN, null)
            }

            AdTrackEvent.PURCHASE -> {
                runCatching {
                    // Needs a non-null map whose "revenue" entry is a boxed Long. A null map, a
                    // missing key or an Int value throws here, and onFailure logs it and skips the
                    // event.
                    val purchasePrice = property!!["revenue"] as Long
                    ADTracker.getInstance().trackPresetEvent(EventType.PURCHASE, PayParams(purchasePrice))
                }.onFailure {
                    localLogger.e(TAG, "dispatchAdTrackMethod exception: ${it.stackTraceToString()}")
                }
            }
        }
    }
}
