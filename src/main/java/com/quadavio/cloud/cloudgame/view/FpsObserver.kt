/*
 * Applies each newly chosen frame rate to WLCGConfig and saves it under the SETTING_FPS key.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.lifecycle.Observer
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.welinkpaas.gamesdk.WLCGConfig

class FpsObserver: Observer<Int> {

    override fun onChanged(value: Int) {
        WLCGConfig.setFps(value)
        HawkWrapper.put("SETTING_FPS", value)
    }
}
