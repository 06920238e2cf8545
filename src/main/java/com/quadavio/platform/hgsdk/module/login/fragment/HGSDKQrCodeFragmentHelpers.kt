/*
 * Small adapters that connect the scan SDK to HGSDKQrCodeFragment. Events from the QR view start
 * or stop the fragment's polling, SDK logs go to ULog, sizes use the SDK's own scaling, and a
 * layout listener feeds the width of the prefix text back to the fragment.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.view.ViewTreeObserver
import android.widget.TextView
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.scan.ScanLogger
import com.quadavio.scan.ScanMetrics
import com.quadavio.scan.qrcode.QRCodeCallback

/**
 * The QR code view's events: a shown code starts the status polling, a refresh asks for a new
 * code, a failed code stops polling.
 */
internal class QrCodeFragmentCallback(private val fragment: HGSDKQrCodeFragment) : QRCodeCallback {

    override fun onGenSuccess(scanId: String) {
        ULog.i("QrCodeFragment", "qr code shown:$scanId")
        fragment.startPolling()
    }

    override fun onRefresh() {
        // Polling stops first, so the old code is no longer polled while a new one is requested.
        fragment.stopPolling("qr code refresh")
        fragment.apiGetScanUrl(true, "qr code refresh")
    }

    override fun onGenFailed(throwable: Throwable) {
        ULog.e("QrCodeFragment", "qr code failed scanId:${fragment.mScanId}", throwable)
        fragment.stopPolling("qr code failed")
    }
}

/**
 * The scan SDK's logs go to the SDK log.
 */
internal class QrCodeLogger : ScanLogger {
    override fun log(tag: String, msg: String) {
        ULog.i(tag, msg)
    }

    override fun error(tag: String, msg: String, t: Throwable?) {
        ULog.e(tag, msg, t)
    }
}

/**
 * Sizes in the SDK's design units, scaled like the rest of the dialog.
 */
internal class QrCodeMetrics(private val fragment: HGSDKQrCodeFragment) : ScanMetrics {
    /**
     * requireContext throws when the fragment is not attached, so both conversions work only while
     * it is attached.
     */
    override fun dp2Px(v: Float): Int = HGResource.getDisplaySize(fragment.requireContext(), v)

    /**
     * sp2Pixel rounds to an int, so the Float returned here is always a whole number.
     */
    override fun sp2Px(v: Float): Float = Utils.sp2Pixel(fragment.requireContext(), v).toFloat()
}

/**
 * Records the laid-out width of the "supported apps" prefix text once, so the icon rows can be
 * fitted beside it.
 */
internal class PrefixTextLayoutListener(
    private val textView: TextView,
    private val fragment: HGSDKQrCodeFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A width of 0 means layout has not happened yet, so the listener stays registered for the
        // next layout pass.
        if (textView.width <= 0) {
            return
        }
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // The listener is removed once a real width is seen, and the icons are rebuilt only when
        // that width differs from the stored one.
        if (fragment.mPrefixTextWidth != textView.width) {
            fragment.mPrefixTextWidth = textView.width
            fragment.updateBottomIcons()
        }
    }
}
