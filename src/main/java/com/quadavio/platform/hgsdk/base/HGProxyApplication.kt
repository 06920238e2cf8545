package com.quadavio.platform.hgsdk.base

import android.content.Context
import android.content.res.Configuration

import com.u8.sdk.IApplicationListener
import com.u8.sdk.U8SDK

/**
 * On create, it resolves the third-party plugin from the SDK's application and forwards
 * onApplicationCreate to it. Configuration changes, base-context attachment and termination are
 * ignored.
 */
class HGProxyApplication : IApplicationListener {

    override fun onProxyCreate() {
        U8SDK.getInstance().application.let {
            ThirdPluginFactory.getThirdPlugin(it)?.onApplicationCreate(it)
        }
    }

    override fun onProxyConfigurationChanged(newConfig: Configuration) {

    }

    override fun onProxyAttachBaseContext(base: Context) {

    }

    override fun onProxyTerminate() {

    }

}
