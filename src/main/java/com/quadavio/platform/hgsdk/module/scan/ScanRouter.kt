/*
 * showScanPage is the entry point and checks the camera permission, explaining it first when
 * needed. scan then opens the scanner, parses the scanned URL, asks NewApi.scanLogin about it and
 * hands the model to showAuthDialog. That dialog confirms with NewApi.updateScanStatus once the
 * user agrees. Every path ends in one call to finish, which logs and forwards the code, the
 * message and the caller's state.
 */
package com.quadavio.platform.hgsdk.module.scan

import android.Manifest
import android.app.DialogFragment
import android.content.Context
import android.content.pm.PackageManager
import com.quadavio.platform.hgsdk.callback.HGDialogCallBack
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack
import com.quadavio.platform.hgsdk.callback.ScanFragmentResultListener
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.OnScanLoginCallBack
import com.quadavio.platform.hgsdk.http.business.OnUpdateScanStatusCallBack
import com.quadavio.platform.hgsdk.http.business.ScanLoginModel
import com.quadavio.platform.hgsdk.utils.DialogUtils
import com.quadavio.platform.hgsdk.utils.LoadingUtils
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import com.quadavio.scan.ScanCallback
import com.quadavio.scan.ScanCancelReason
import com.quadavio.scan.ScanConfig
import com.quadavio.scan.ScanSDK
import com.quadavio.scan.ScanSession

/**
 * Scan login: scans a login QR code with the scan SDK, asks the server which app it is for, lets
 * the user approve it, then confirms it on the server. The callback gets 0 on approval, 1 when
 * the user cancels, otherwise the error code; scanSource is the state the page was opened from.
 */
object ScanRouter {

    fun interface ScanPageCallback {
        fun onResult(code: Int, msg: String, scanSource: Int)
    }

    const val RESULT_SUCCESS = 0
    const val RESULT_CANCEL = 1
    const val RESULT_INVALID_CODE = 4

    private fun log(msg: String) {
        ULog.i("ScanRouter", msg)
    }

    fun showScanPage(context: Context, from: String, state: Int, callback: ScanPageCallback?) {
        // Wraps the callback so every outcome is logged even when callback is null, and so
        // scanSource always carries the state this page was opened with.
        val finish: (Int, String) -> Unit = { code, msg ->
            log("showScanPage from:$from result:$code $msg")
            callback?.onResult(code, msg, state)
        }
        // Both the scan flow and the permission dialog report through this listener, so cancel and
        // success each follow a single path.
        val listener = object : ScanFragmentResultListener {
            override fun onCancel(reason: String) {
                finish(RESULT_CANCEL, reason)
            }

            override fun onSuccess(mode: ScanLoginModel) {
                showAuthDialog(context, mode, finish)
            }
        }
        // When the permission is already granted, the explanation dialog is skipped and the
        // scanner opens at once.
        if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scan(context, from, listener, finish)
            return
        }
        // The camera permission is explained first; the scan page then asks for it.
        DialogUtils.showCameraPermissionRequestExplainDialog(context, object : HGDialogFragmentCallBack {
            override fun onButtonClick(type: SDKConst.DialogCallBackType, dialog: DialogFragment) {
                // The dialog is closed before either branch, so it never stays on top of the
                // scanner.
                dialog.dismissAllowingStateLoss()
                if (type == SDKConst.DialogCallBackType.YES) {
                    scan(context, from, listener, finish)
                } else {
                    // Declining reports a cancel with reason PERMISSION_DENIED, so the caller gets
                    // code 1.
                    listener.onCancel(ScanCancelReason.PERMISSION_DENIED.name)
                }
            }
        })
    }

    private fun scan(
        context: Context, from: String, listener: ScanFragmentResultListener,
        finish: (Int, String) -> Unit
    ) {
        ScanSDK.getInstance().scan(context, ScanConfig(), object : ScanCallback {
            override fun onScanned(rawUrl: String, session: ScanSession) {
                // The session is closed first for every code, before the code is even checked.
                session.close()
                val scanId = parseScanId(rawUrl)
                // A null scan id and an empty one both count as invalid: the user sees a toast and
                // the caller gets code 4, with no server call.
                if (scanId.isNullOrEmpty()) {
                    ToastManager.show(context, com.quadavio.platform.hgsdk.module.HGResource
                        .getString(context, "hg_platform_scan_login_invalid_code"))
                    finish(RESULT_INVALID_CODE, "invalid code")
                    return
                }
                // The loading view is keyed "scanLogin", and each of the three callbacks below
                // dismisses that key before acting.
                LoadingUtils.instance.show(context, "scanLogin")
                NewApi.scanLogin(context, scanId, from, object : OnScanLoginCallBack {
                    override fun onSuccess(model: ScanLoginModel) {
                        LoadingUtils.instance.dismiss("scanLogin")
                        listener.onSuccess(model)
                    }

                    override fun onBizFailed(status: Int, msg: String) {
                        LoadingUtils.instance.dismiss("scanLogin")
                        ToastManager.show(context, msg)
                        // A business failure passes the server's own status through as the result
                        // code.
                        finish(status, msg)
                    }

                    override fun onError(msg: String) {
                        LoadingUtils.instance.dismiss("scanLogin")
                        ToastManager.show(context, msg)
                        // A network error has no server status, so -1 is reported instead.
                        finish(-1, msg)
                    }
                })
            }

            override fun onCancel(reason: ScanCancelReason) {
                // A cancel from the scanner goes through the same listener and arrives as code 1
                // with the reason's name.
                listener.onCancel(reason.name)
            }
        })
    }

    /**
     * The scan id of a login code: the "scanId" parameter of a URL under the configured login
     * scan URL. Any other code gives null.
     */
    fun parseScanId(rawUrl: String): String? {
        val prefix = HGConfig.scanUrls.login
        // An empty configured prefix rejects every code, so nothing is accepted while no login
        // scan URL is set.
        if (prefix.isEmpty() || !rawUrl.startsWith(prefix)) {
            return null
        }
        // A URL that has the prefix but no scanId parameter also gives null; getQueryParameter
        // decodes the value when it finds one.
        return android.net.Uri.parse(rawUrl).getQueryParameter("scanId")
    }

    private fun showAuthDialog(context: Context, model: ScanLoginModel, finish: (Int, String) -> Unit) {
        val dialog = HGSDKScanAuthDialog(context, model.appName, model.iconUrl)
        // The dialog is dismissed before the outcome is handled, whichever button was pressed.
        dialog.setDialogCallBack(HGDialogCallBack { type, d ->
            d.dismiss()
            // Any answer other than YES gives code 1 with the message "auth refused", and no
            // server call is made.
            if (type != SDKConst.DialogCallBackType.YES) {
                finish(RESULT_CANCEL, "auth refused")
                return@HGDialogCallBack
            }
            // The scan is confirmed on the server only after the user agrees, and code 0 is
            // reported only once that call succeeds.
            NewApi.updateScanStatus(context, model.scanId, object : OnUpdateScanStatusCallBack {
                override fun onSuccess() {
                    finish(RESULT_SUCCESS, "")
                }

                override fun onError(code: Int, msg: String) {
                    ToastManager.show(context, msg)
                    // The server's error code is passed through as the result code.
                    finish(code, msg)
                }
            })
        })
        dialog.show()
    }
}
