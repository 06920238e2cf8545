/*
 * Public singleton facade. init and setLanguageType forward to LocaleManager, and every scan
 * overload ends in Scan.start. The scanU8 variants adapt ScanCallback to U8ScanCallBack: on
 * success they close the session and report SCAN_SUCCESS with the raw url, and on cancel they
 * report SCAN_CANCEL with the reason's enum name.
 */
package com.quadavio.scan

import android.content.Context
import com.quadavio.scan.locale.LocaleManager

class ScanSDK private constructor() {
    fun init(context: Context) {
        LocaleManager.getInstance().init(context)
    }

    fun setLanguageType(languageType: String) {
        LocaleManager.getInstance().setNewLanguage(languageType)
    }

    fun scanU8(
        context: Context,
        track: TrackHandler?,
        callBack: U8ScanCallBack
    ) {
        // Keeps the page open after a camera permission denial instead of cancelling, and leaves
        // the torch and gallery at their enabled defaults.
        scanU8(
            context,
            ScanConfig(
                stayOnPermissionDenied = true,
                trackHandler = track
            ),
            callBack
        )
    }

    fun scanU8(
        context: Context,
        config: ScanConfig,
        callBack: U8ScanCallBack
    ) {
        scan(context, config, object : ScanCallback {
            override fun onScanned(rawUrl: String, session: ScanSession) {
                // Closes the scan page before passing the result on, so callers on this path never
                // resume scanning.
                session.close()
                callBack.onResult(SCAN_SUCCESS, rawUrl)
            }

            override fun onCancel(reason: ScanCancelReason) {
                callBack.onResult(SCAN_CANCEL, reason.name)
            }
        })
    }

    fun scan(context: Context, callback: ScanCallback) {
        // This plain overload turns off the torch and gallery buttons, leaving only the close
        // button.
        scan(context, ScanConfig(enableTorch = false, enableGallery = false), callback)
    }

    fun scan(context: Context, config: ScanConfig, callback: ScanCallback) {
        Scan.start(context, config, callback)
    }

    companion object {
        const val SCAN_SUCCESS: Int = 0
        const val SCAN_CANCEL: Int = 1

        @JvmStatic
        fun getInstance(): ScanSDK {
            return Holder.sdk
        }

        /**
         * The holder object defers creating the instance until getInstance first runs, through JVM
         * class initialization.
         */
        private object Holder {
            val sdk: ScanSDK = ScanSDK()
        }
    }
}
