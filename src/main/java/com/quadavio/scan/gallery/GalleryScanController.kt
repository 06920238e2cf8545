/*
 * Runs the gallery scan flow: the user picks an image, it is decoded off the main thread, ML Kit
 * looks for barcodes, and the result is either the first non-empty raw value or a no-code dialog.
 * openGallery marks the flow active in GalleryScanState and pauses the host camera before
 * launching the GetContent picker, whose callback feeds handleGalleryResult. Decoded results hop
 * back to the UI thread before any host call. Finishing paths clear the flow flag, and the cancel,
 * launch-failure and dialog paths also ask an active host to resume scanning.
 */
package com.quadavio.scan.gallery

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.quadavio.scan.event.EventProperty
import com.quadavio.scan.internal.ScanResources
import com.quadavio.scan.ui.dialog.TipsFragment

/**
 * 相册选图业务控制器。
 *
 * - 负责相册入口、图片解码、ML Kit 识别及 gallery 结果弹窗。
 * - 通过 [GalleryScanHost] 与宿主交互。
 */
public class GalleryScanController(private val host: GalleryScanHost) {
    /**
     * Flag read by shouldResumeCamera; set in openGallery and cleared by both finish helpers.
     */
    private val scanState = GalleryScanState()
    /**
     * Created once at construction; stays null if building the ML Kit client throws, which
     * processGalleryImage turns into the no-code dialog.
     */
    private val barcodeScanner = createBarcodeScanner()

    /**
     * registerForActivityResult has to run before the activity is started, so this controller must
     * be constructed early in the host activity's lifecycle.
     */
    private val launcher = host.activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        handleGalleryResult(uri)
    }

    /**
     * Returns false from openGallery until a finish helper runs, including while the no-code
     * dialog waits for its button.
     */
    public fun shouldResumeCamera(): Boolean {
        return scanState.shouldResumeCamera()
    }

    public fun release() {
        logGallery("release")
        barcodeScanner?.close()
    }

    /**
     * Formats come from scanConfig, and any Throwable, errors included, yields null instead of
     * failing construction.
     */
    private fun createBarcodeScanner(): BarcodeScanner? {
        return try {
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(host.scanConfig.barcodeFormats)
                .build()
            BarcodeScanning.getClient(options)
        } catch (t: Throwable) {
            logGallery("mlkit.getClient.failed", t)
            null
        }
    }

    private fun logGallery(msg: String, throwable: Throwable? = null) {
        host.log("gallery.$msg", throwable)
    }

    /**
     * Leaves out the query and fragment, so only the location parts reach the log.
     */
    private fun uriSummary(uri: Uri): String {
        return "scheme=${uri.scheme} authority=${uri.authority} path=${uri.encodedPath}"
    }

    /**
     * Used only for logging: "null" when the resolver knows no type and "error" when the lookup
     * throws.
     */
    private fun mimeType(uri: Uri): String {
        return try {
            host.activity.contentResolver.getType(uri) ?: "null"
        } catch (t: Throwable) {
            logGallery("result.mime.failed", t)
            "error"
        }
    }

    /**
     * Used where the camera must not be resumed here: the host is inactive or has taken a
     * successful result.
     */
    private fun finishGalleryFlow() {
        logGallery("flow.finish resumeCamera=false")
        scanState.onGalleryFlowFinished()
    }

    private fun finishGalleryFlowAndResumeCamera(from: String) {
        logGallery("flow.finish resumeCamera=true from=$from")
        scanState.onGalleryFlowFinished()
        // Resuming an inactive host is skipped, but the flag is already cleared.
        if (host.isActive) {
            host.resumeScan(from)
        } else {
            logGallery("flow.resume.skip hostInactive=true from=$from")
        }
    }

    private fun handleGalleryResult(uri: Uri?) {
        // GetContent delivers null when the user backs out of the picker.
        if (uri == null) {
            logGallery("result.cancel")
            finishGalleryFlowAndResumeCamera("gallery.cancel")
            return
        }

        logGallery("result.received ${uriSummary(uri)} mime=${mimeType(uri)}")

        // Decoding runs on a plain thread, and any throw becomes a null result so the UI step
        // still runs.
        Thread {
            val result = try {
                logGallery("decode.thread.start")
                host.scanConfig.run {
                    GalleryImageDecoder.decode(
                        context = host.activity.applicationContext,
                        uri = uri,
                        maxImageBytes = galleryMaxImageBytes,
                        bitmapConfig = galleryBitmapConfig,
                        logger = { msg, t -> logGallery(msg, t) }
                    )
                }
            } catch (t: Throwable) {
                logGallery("decode.thread.failed", t)
                null
            }

            host.activity.runOnUiThread {
                // The host may have gone inactive during decoding, so the bitmap is recycled and
                // the flow closed without a dialog.
                if (!host.isActive) {
                    logGallery("decode.result.skip hostInactive=true hasResult=${result != null}")
                    finishGalleryFlow()
                    result?.recycle()
                    return@runOnUiThread
                }

                if (result == null) {
                    logGallery("decode.result.empty")
                    showNoCodeDialog("image decode empty")
                    return@runOnUiThread
                }

                logGallery("decode.result.success")
                processGalleryImage(result)
            }
        }.start()
    }

    private fun processGalleryImage(result: GalleryDecodeResult) {
        logGallery("mlkit.process.start")
        // Local copy lets the nullable field be smart-cast.
        val scanner = barcodeScanner
        if (scanner == null) {
            logGallery("mlkit.process.skip scannerNull")
            result.recycle()
            showNoCodeDialog("barcodeScanner init failed")
            return
        }
        // The complete listener recycles the image after success or failure, so the other
        // listeners must not keep it.
        scanner.process(result.inputImage)
            .addOnSuccessListener { barcodes ->
                if (!host.isActive) {
                    logGallery("mlkit.success.skip hostInactive=true barcodeCount=${barcodes.size}")
                    finishGalleryFlow()
                    return@addOnSuccessListener
                }
                // Used only in the log line.
                val validRawValueCount = barcodes.count { !it.rawValue.isNullOrEmpty() }
                logGallery("mlkit.success barcodeCount=${barcodes.size} validRawValueCount=$validRawValueCount")
                // Skips null and empty values: for raw values [null, "", "abc", "def"] the result
                // is "abc".
                val rawValue = barcodes.firstOrNull { !it.rawValue.isNullOrEmpty() }?.rawValue.orEmpty()
                if (rawValue.isNotEmpty()) {
                    logGallery("mlkit.result.found")
                    // The flag is cleared but the camera is not resumed; the host decides what
                    // follows the result.
                    finishGalleryFlow()
                    host.onGalleryScanSuccess(rawValue)
                } else {
                    logGallery("mlkit.result.noCode")
                    showNoCodeDialog("barcodeScanner process empty")
                }
            }
            .addOnFailureListener { e ->
                logGallery("mlkit.process.failed", e)
                // A detection failure shows the same dialog as finding no code.
                if (host.isActive) {
                    showNoCodeDialog("barcodeScanner process failed")
                } else {
                    logGallery("mlkit.failure.skipDialog hostInactive=true")
                    finishGalleryFlow()
                }
            }
            .addOnCompleteListener {
                logGallery("mlkit.process.complete")
                result.recycle()
            }
    }

    /**
     * The flag stays set while the dialog is up and is cleared only by its button or by a failure
     * to show it.
     */
    private fun showNoCodeDialog(failedReason: String) {
        if (!host.isActive) {
            logGallery("noCodeDialog.skip hostInactive=true")
            finishGalleryFlow()
            return
        }

        // Logs a failure event carrying the reason before the dialog opens.
        EventProperty
            .obtain("c_scan_result")
            .scanType(1) //1 相册
            .scanResult(1) //1 失败
            .scanResultUrl("")
            .scanErrorMsg(failedReason)
            .track(host.scanConfig.trackHandler)
        val activity = host.activity
        try {
            logGallery("noCodeDialog.show.start")
            TipsFragment.show(
                fragmentManager = activity.supportFragmentManager,
                title = ScanResources.getString(activity, host.scanConfig.res.noCodeTitleRes),
                content = ScanResources.getString(activity, host.scanConfig.res.noCodeTextRes),
                buttons = listOf(
                    ScanResources.getString(activity, host.scanConfig.res.noCodeButtonRes)
                )
            ) { _ ->
                logGallery("noCodeDialog.button.click")
                finishGalleryFlowAndResumeCamera("gallery.noCodeDialog")
            }
            logGallery("noCodeDialog.show.success")
        } catch (t: Throwable) {
            logGallery("noCodeDialog.show.failed", t)
            // If the dialog cannot be shown, the flow is closed and the camera resumed so the
            // scanner is not left paused.
            finishGalleryFlowAndResumeCamera("gallery.noCodeDialogFailed")
        }
    }

    public fun openGallery() {
        logGallery("click")
        // The flag is set and the camera paused before launching, so shouldResumeCamera is false
        // while the picker is in front.
        scanState.onGalleryFlowStarted()
        host.pauseScan("gallery.click")
        try {
            logGallery("launcher.start mime=image/*")
            launcher.launch("image/*")
        } catch (t: Throwable) {
            logGallery("launcher.failed", t)
            finishGalleryFlowAndResumeCamera("gallery.launchFailed")
        }
    }
}
