package com.quadavio.platform.hgsdk.base

import android.app.Activity

import com.u8.sdk.U8ProxyActivity
import com.u8.sdk.U8UnityContext

/**
 * When the proxy activity is created, it passes the hosting activity to the configured third-party
 * plugin, if one resolves.
 */
class HGProxyActivity(mContext: U8UnityContext) : U8ProxyActivity(mContext) {

    fun onProxyCreate() {
        (context as Activity).let {
            ThirdPluginFactory.getThirdPlugin(it)?.onActivityCreate(it)
        }
    }
}
