/*
 * Holds three on/off settings as observable values and keeps each in step with a persisted boolean
 * under its own HawkWrapper key. Each value starts as false until init loads the stored state, so
 * init must run before observed values are trusted. Each setter updates the observable value
 * first, then writes the new state through.
 */
package com.quadavio.cloud.home.settings

import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import javax.inject.Inject

class SettingViewModel
    @Inject
    constructor() : BaseViewModel() {
        companion object {
            private const val TAG = "SettingViewModel"
        }

        val useRecommendedNode = SafeLiveData(false)
        val vibrationOnQueueComplete = SafeLiveData(false)
        val keepScreenOnWhileQueuing = SafeLiveData(false)

        // Passes true as the fallback argument for all three keys, unlike the false the fields
        // start with.
        fun init() {
            useRecommendedNode.updateLiveData(HawkWrapper.get("use_recommended_node", true))
            vibrationOnQueueComplete.updateLiveData(HawkWrapper.get("vibration_on_queue_complete", true))
            keepScreenOnWhileQueuing.updateLiveData(HawkWrapper.get("keep_screen_on_while_queuing", true))
        }

        fun setUseRecommendedNode(isChecked: Boolean) {
            useRecommendedNode.setValue(isChecked)
            HawkWrapper.put("use_recommended_node", isChecked)
        }

        fun setVibrationOnQueueComplete(isChecked: Boolean) {
            vibrationOnQueueComplete.setValue(isChecked)
            HawkWrapper.put("vibration_on_queue_complete", isChecked)
        }

        fun setKeepScreenOnWhileQueuing(isChecked: Boolean) {
            keepScreenOnWhileQueuing.setValue(isChecked)
            HawkWrapper.put("keep_screen_on_while_queuing", isChecked)
        }
    }
