/*
 * Passes post-login work to the third-party plugin found for the context. When no plugin is found,
 * the callback gets code 0 and an empty message.
 */
package com.quadavio.platform.hgsdk.base.business

import android.content.Context

import com.quadavio.platform.hgsdk.base.IHGThirdPlugin
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory

/**
 *  分发到三方渠道授权后的操作
 */
internal object PluginAfterGrantHandler {

    fun start(context: Context, callback: (code : Int, message : String) -> Unit) {
        val plugin: IHGThirdPlugin? = ThirdPluginFactory.getThirdPlugin(context)
        plugin?.afterLogin(context,callback) ?:callback.invoke(0, "")
    }
}
