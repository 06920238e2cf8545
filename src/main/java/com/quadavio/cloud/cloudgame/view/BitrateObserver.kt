/*
 * Saves each newly chosen bitrate level under SETTING_BITRATE, then looks up its min/max range and
 * applies it to the cloud game SDK.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.lifecycle.Observer
import com.quadavio.cloud.cloudgame.BitrateHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.core.tools.data.HawkWrapper

class BitrateObserver: Observer<Int> {


    override fun onChanged(value: Int) {
        HawkWrapper.put("SETTING_BITRATE", value)
        val bitrate = BitrateHelper.bitrateOf(value)
        HGCloudGameSdk.INSTANCE.setBitrate(bitrate.bitrateMin, bitrate.bitrateMax)
    }
}
