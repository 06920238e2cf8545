package com.quadavio.platform.hgsdk.base

import android.content.Context
import android.content.pm.PackageManager

import com.quadavio.platform.hgsdk.utils.log.ULog

/**
 * Creates the third-party plugin named by the app's "hgThirdPlugin" manifest meta-data. It builds
 * the plugin by reflection through a no-argument constructor and caches it for the process. Later
 * calls return the cached instance.
 */
object ThirdPluginFactory {

    private var thirdPlugin: IHGThirdPlugin? = null

    @JvmStatic
    fun getCacheThirdPlugin(): IHGThirdPlugin? {
        return thirdPlugin
    }

    @JvmStatic
    fun getThirdPlugin(context: Context): IHGThirdPlugin? {
        if (thirdPlugin != null) {
            return thirdPlugin
        }
        try {
            val className =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData?.get("hgThirdPlugin")?.toString() ?: ""

            // A missing key gives an empty name, and then null is returned without caching, so
            // later calls look again.
            if (className.isNotEmpty()) {
                return (Class.forName(className).getDeclaredConstructor().newInstance() as IHGThirdPlugin).also {
                    thirdPlugin = it
                }
            }
        } catch (e: Throwable) {
            ULog.e("getThirdPlugin exception: ${e.stackTraceToString()}")
        }
        return null
    }
}
