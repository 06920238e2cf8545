/*
 * Declares what the scan camera code needs from its host: an activity, a result callback, the scan
 * box, logging, and hooks at each step of the permission and start flow. The hooks that take
 * onNext hand control to the host, which runs its own step and then calls onNext to continue. The
 * two log overloads share one implementation.
 */
package com.quadavio.scan.camera

import androidx.fragment.app.FragmentActivity

/**
 * Host of [CameraManager]: the activity the camera binds to, where results go, the scan box
 * filter and the permission steps around the camera start.
 */
interface CameraProxy {
    val cameraHost: FragmentActivity

    fun getCameraScanResultCallback(): ScanResultCallback

    /**
     * The scan box as fractions of the preview: left, top, right, bottom.
     */
    fun getFilterBoxArray(): FloatArray

    fun log(msg: String, tr: Throwable?)

    /**
     * Default overload that forwards to the two-argument log with no throwable.
     */
    fun log(msg: String) = log(msg, null)

    fun onPermissionRequestStart()

    fun onPermissionRequestEnd(isGranted: Boolean)

    /**
     * Runs before the system permission request; onNext makes the request.
     */
    fun doWorkBeforeRequest(onNext: () -> Unit)

    fun doWorkBeforeStartAnalysis()

    /**
     * Runs after a denial that can still be asked again; onNext asks again.
     */
    fun doWorkAfterPermissionDenied(onNext: () -> Unit)

    fun doWorkWhenJumpToAppSettingPage()

    fun onCameraReady(hasFlashUnit: Boolean)

    fun onTorchStateChanged(isOn: Boolean)
}
