/*
 * Reads the client id and token from the application's manifest meta-data. Only when both are
 * present does it initialize TapTapSdk, using the application context and the mainland region
 * value. The returned boolean tells the caller whether init ran.
 */
package com.quadavio.tapinit

import android.content.Context
import android.content.pm.PackageManager
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions

/**
 * Starts the TapTap SDK core for TapTap builds, with the client id and token the app declares in
 * its manifest meta-data. False when either is missing.
 */
object TapTapInitManager {
    private const val META_CLIENT_ID = "TAPTAP_CLIENT_ID"
    private const val META_CLIENT_TOKEN = "TAPTAP_CLIENT_TOKEN"
    // 0: mainland region
    private const val REGION_CN = 0

    fun initTapTapCore(context: Context): Boolean {
        val meta = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val clientId = meta?.getString(META_CLIENT_ID)
        val clientToken = meta?.getString(META_CLIENT_TOKEN)
        // Missing meta-data, an absent key or an empty value all skip init. Bundle.getString also
        // returns null when a value was not declared as a string.
        if (clientId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            return false
        }
        TapTapSdk.init(context.applicationContext, TapTapSdkOptions(clientId, clientToken, REGION_CN))
        return true
    }
}
