/*
 * Runs a CameraX back-camera session that passes frames to an ML Kit barcode scanner and reports
 * decoded text through the proxy's scan result callback. The host calls init to build the scanner,
 * getCameraPreviewView to create the view, then start, and forwards permission results to
 * onRequestPermissionsResult. Once permission is granted, the start state is marked,
 * ProcessCameraProvider is fetched asynchronously, and preview and analysis use cases are bound to
 * the host's lifecycle. Each async step re-checks cameraStartState and the ScanGate session id
 * captured at start, so callbacks from a released or replaced session are dropped.
 */
package com.quadavio.scan.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.net.Uri
import android.provider.Settings
import android.util.Size
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.quadavio.scan.internal.ScanGate
import java.math.BigDecimal
import java.math.RoundingMode

class CameraManager(private val proxy: CameraProxy) {

    // 解析二维码实例
    private var barcodeScanner: BarcodeScanner? = null

    // 相机预览实例
    private var cameraProvider: ProcessCameraProvider? = null

    // 相机预览实例
    private var preview: Preview? = null

    // 相机数据分析实例
    private var imageAnalysis: ImageAnalysis? = null

    // 相机实例
    private var camera: Camera? = null

    // 预览视图
    private var previewView: PreviewView? = null
    /**
     * Tracks starting, started, failed, cancelled and stopped transitions. startGrantedFlow and
     * the async callbacks read it so that a second start is not launched while one is pending.
     */
    private val cameraStartState = CameraStartState()
    /**
     * Holds the ScanGate session id taken when a start begins. Release and a cancelled start clear
     * it, and isCurrentCameraSession compares it in the async callbacks. Its first eight
     * characters also prefix each log line.
     */
    private var cameraOwnerSessionId: String? = null

    /**
     * Builds the ML Kit client for the given format mask and returns false if construction throws.
     * In that case the scanner stays null, and a later start reports onFailed instead of binding.
     */
    fun init(from: String, barcodeFormats: Int = Barcode.FORMAT_QR_CODE): Boolean {
        log("startAnalysis $from")

        barcodeScanner = try {
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(barcodeFormats) // 设置要解码的条形码格式，默认为二维码
                .build()
            BarcodeScanning.getClient(options)
        } catch (e: Throwable) {
            error("barcodeScanner getClient exception", e)
            null // 如果创建Barcode Scanner实例时出错，返回null
        }

        return barcodeScanner != null
    }


    /**
     * 相机权限是否获取
     *
     * @return true，代表已获取相机权限
     */
    private val isGranted: Boolean
        get() = ContextCompat.checkSelfPermission(
            proxy.cameraHost,
            PERMISSION_NAME
        ) == PackageManager.PERMISSION_GRANTED

    fun hasCameraPermission(): Boolean {
        return isGranted
    }

    /**
     * 请求相机权限
     */
    private fun requestPermission() {
        // Lets the proxy react before the system dialog appears. The answer comes back through the
        // host into onRequestPermissionsResult with the same request code.
        proxy.onPermissionRequestStart()
        ActivityCompat.requestPermissions(
            proxy.cameraHost,
            arrayOf<String>(PERMISSION_NAME),
            CAMERA_PERMISSION_REQUEST_CODE
        )
    }

    fun hasStartedCamera(): Boolean {
        return cameraStartState.isStarted
    }

    internal fun getCameraStartState(): CameraStartState.State {
        return cameraStartState.getState()
    }

    fun getCameraPreviewView(): FrameLayout {
        return getPreviewView()
    }

    /**
     * Applies both enum choices by ordinal to the single lazily created view, so repeated calls
     * reconfigure the same instance.
     */
    fun getCameraPreviewView(scaleType: Int, implementationMode: Int): FrameLayout {
        val previewView = getPreviewView()
        previewView.scaleType = getScaleTypeFromId(scaleType)
        previewView.implementationMode = getImplementationModeFromId(implementationMode)
        return previewView
    }


    /**
     * Creates the view once from the host context. startAfterPermissionGranted rejects a start if
     * this has never run, because the preview's surface provider comes from this view.
     */
    private fun getPreviewView(): PreviewView {
        if (previewView == null) {
            previewView = PreviewView(proxy.cameraHost)
        }
        return previewView!!
    }

    /**
     * 根据给定的id获取对应的PreviewView.ImplementationMode枚举值
     *
     * @param id 给定的id
     * @return 对应的PreviewView.ImplementationMode枚举值
     */
    private fun getImplementationModeFromId(id: Int): PreviewView.ImplementationMode {
        // Ordinals follow CameraX's declaration order, PERFORMANCE then COMPATIBLE, so id 1 gives
        // COMPATIBLE. Any other id, such as -1 or 7, falls back to PERFORMANCE.
        for (mode in PreviewView.ImplementationMode.entries) {
            if (mode.ordinal == id) {
                return mode
            }
        }
        return PreviewView.ImplementationMode.PERFORMANCE
    }

    /**
     * 根据指定的id获取对应的PreviewView.ScaleType
     * @param id 指定的id
     * @return 对应的PreviewView.ScaleType，如果找不到对应的枚举值，则默认返回PreviewView.ScaleType.FILL_CENTER
     */
    private fun getScaleTypeFromId(id: Int): PreviewView.ScaleType {
        // With CameraX's order FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END,
        // id 4 yields FIT_CENTER and an out-of-range id yields FILL_CENTER.
        for (type in PreviewView.ScaleType.entries) {
            if (type.ordinal == id) {
                return type
            }
        }
        return PreviewView.ScaleType.FILL_CENTER
    }

    fun start(from: String) {
        log("start $from")
        // With permission already granted, control goes straight to the start flow. Otherwise the
        // proxy decides when to show the system request, and the flow continues in
        // onRequestPermissionsResult.
        if (isGranted) {
            startGrantedFlow("init grant")
        } else {
            proxy.doWorkBeforeRequest {
                requestPermission()
            }
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Other request codes and empty arrays are ignored without notifying the proxy. Only the
        // first entry is checked, since requestPermission asks for the camera permission alone.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) {
            log("onRequestPermissionsResult failed by not target code:$requestCode")
            return
        }

        if (permissions.size == 0) {
            log("onRequestPermissionsResult failed by permissions empty")
            return
        }
        if (grantResults.size == 0) {
            log("onRequestPermissionsResult failed by grantResults empty")
            return
        }
        if (permissions[0] != PERMISSION_NAME) {
            log("onRequestPermissionsResult failed by permission is not CAMERA")
            return
        }

        val isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
        // The proxy hears the outcome before any follow-up, whether that is starting, opening
        // settings or asking again.
        proxy.onPermissionRequestEnd(isGranted)

        if (isGranted) {
            startGrantedFlow("request grant")
        } else {
            // After a denial, a false rationale flag is taken as a permanent refusal, so the user
            // is sent to the app details screen rather than prompted again. Otherwise the proxy
            // may retry the request.
            if (isPermissionDeniedPermanently) {
                openPermissionSetting()
                proxy.doWorkWhenJumpToAppSettingPage()
            } else {
                proxy.doWorkAfterPermissionDenied {
                    requestPermission()
                }
            }
        }
    }

    /**
     * Used to resume without prompting: when permission is missing it only logs, unlike start.
     */
    fun startIfNeeded(from: String) {
        if (!isGranted) {
            log("startIfNeeded ignored by permission missing: $from")
            return
        }
        startGrantedFlow(from)
    }

    private fun startGrantedFlow(from: String) {
        // An already started camera just gets its analyzer reinstalled, and a start in progress is
        // left to finish, so repeated calls do not bind twice.
        if (cameraStartState.isStarted) {
            resumeAnalysis("$from already started")
            return
        }
        if (cameraStartState.isStarting) {
            log("startGrantedFlow ignored by starting: $from")
            return
        }

        proxy.doWorkBeforeStartAnalysis()
        startAfterPermissionGranted(from)
    }

    private fun openPermissionSetting() {
        val activity = proxy.cameraHost
        // The package URI targets this app's own details page. The intent is started only when
        // some activity resolves it, and launch exceptions are logged, not thrown.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity.packageName, null)
        }
        val componentName = intent.resolveActivity(activity.packageManager)
        if (componentName != null) {
            try {
                activity.startActivity(intent)
            } catch (e: Throwable) {
                error("openPermissionSetting exception", e)
            }
        }
    }

    private val isPermissionDeniedPermanently: Boolean
        /**
         * 用户是否已经永久拒绝相机的权限。
         *
         * @return 假如已经永久拒绝，则返回true，否则返回false
         */
        get() {
            val activity = proxy.cameraHost
            return !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.CAMERA
            )
        }

     // 主动相机解码
    private fun startAfterPermissionGranted(from: String) {
        // A false result means the state refused the transition to starting, and this start is
        // dropped.
        if (!cameraStartState.markStarting()) {
            log("startAfterPermissionGranted ignored: $from")
            return
        }
        // Captured before the precondition checks, so failure logs carry the id and later async
        // callbacks can tell whether a newer session has taken over.
        cameraOwnerSessionId = ScanGate.scanSessionId

        if (previewView == null) {
            val errorMessage = "startAnalysis failed by previewView null"
            log(errorMessage)
            cameraStartState.markStartFailed()
            proxy.getCameraScanResultCallback().onFailed(errorMessage, null)
            return
        }

        if (barcodeScanner == null) {
            val errorMessage = "startAnalysis failed by barcodeScanner null"
            log(errorMessage)
            cameraStartState.markStartFailed()
            proxy.getCameraScanResultCallback().onFailed(errorMessage, null)
            return
        }

        val context = proxy.cameraHost
        log("startAnalysis $from")
        startCameraProvider(context)
    }


    private fun startCameraProvider(context: Context) {
        // Stops a start that was cancelled or failed between startAfterPermissionGranted and this
        // call.
        if (!cameraStartState.isStarting) {
            log("startCameraProvider ignored by not starting")
            return
        }

        // The provider arrives on the main executor later. By then release or releaseIfStarted may
        // have run, so the state and session are checked again before the view is touched.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context.applicationContext)
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
                if (!cameraStartState.isStarting || !isCurrentCameraSession()) {
                    log("cameraProviderFuture ignored by stale state=${cameraStartState.getState()}")
                    return@addListener
                }
                val surfaceProvider = previewView!!.surfaceProvider

                bindCameraUseCases(cameraProvider, surfaceProvider)
            } catch (e: Throwable) {
                // Exceptions from a stale attempt are only logged, so an old session cannot report
                // a failure to the current one.
                if (!cameraStartState.isStarting || !isCurrentCameraSession()) {
                    log("cameraProviderFuture exception ignored by stale state=${cameraStartState.getState()}")
                    return@addListener
                }
                error("cameraProviderFuture.addListener exception", e)
                val errorMessage = "cameraProviderFuture.addListener exception"
                cameraStartState.markStartFailed()
                proxy.getCameraScanResultCallback()
                    .onFailed(errorMessage, e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    private fun bindCameraUseCases(
        cameraProvider: ProcessCameraProvider,
        surfaceProvider: Preview.SurfaceProvider
    ) {
        try {
            if (!cameraStartState.isStarting || !isCurrentCameraSession()) {
                log("bindCameraUseCases ignored by stale state=${cameraStartState.getState()}")
                return
            }
            // Stored before binding, so release can still unbind it if binding later throws.
            this.cameraProvider = cameraProvider

            // 相机预览设置，16:9，不可用时自动回退
            val resolutionSelector = ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                .build()
            val preview: Preview = Preview.Builder()
                .setResolutionSelector(resolutionSelector)
                .build()
            preview.setSurfaceProvider(surfaceProvider)
            this.preview = preview
            // 相机数据分析设置，16:9，较大分辨率Size(1280,720)，不同设备宽度和高度可能有所区别
            imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1280, 720))
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            // The analyzer is installed before binding, so frames reach processImage as soon as
            // the camera opens. resumeAnalysis clears any earlier analyzer first.
            resumeAnalysis("init")

            // 兼容累计调用start方案，保障异常时从头再来
            cameraProvider.unbindAll()
            //绑定Usecase生命周期
            camera = cameraProvider.bindToLifecycle(
                proxy.cameraHost,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalysis!!
            )
            // Marked started only after bindToLifecycle returns. If binding throws, the catch
            // marks the start failed instead.
            cameraStartState.markStarted()
            // Torch state is observed only when a flash unit exists. The observer follows the
            // host's lifecycle and forwards on or off to the proxy.
            val hasFlashUnit = hasFlashUnit()
            proxy.onCameraReady(hasFlashUnit)
            if (hasFlashUnit) {
                camera?.cameraInfo?.torchState?.observe(proxy.cameraHost) { torchState ->
                    proxy.onTorchStateChanged(torchState == TorchState.ON)
                }
            }
        } catch (e: Throwable) {
            // Here only the session is checked, not the starting state. A failure in the current
            // session is logged, marked failed and reported through onFailed.
            if (!isCurrentCameraSession()) {
                log("bindCameraUseCases exception ignored by stale state=${cameraStartState.getState()}")
                return
            }
            error("bindCameraUseCases exception", e)
            val errorMessage = "bindCameraUseCases exception"
            cameraStartState.markStartFailed()
            proxy.getCameraScanResultCallback()
                .onFailed(errorMessage, e)
        }
    }

    /**
     * 检查闪光灯是否可用
     */
    fun hasFlashUnit(): Boolean {
        // False until a camera is bound, and false again after release clears it.
        return camera?.cameraInfo?.hasFlashUnit() == true
    }


    /**
     * Does nothing when no camera is bound. The torch state observer, not this call, reports the
     * resulting change to the proxy.
     */
    fun enableTorch(on: Boolean) {
        try {
            camera?.cameraControl?.enableTorch(on)
        } catch (e: Throwable) {
            error("enableTorch exception", e)
        }
    }

    @OptIn(ExperimentalGetImage::class)
    private fun processImage(imageProxy: ImageProxy) {
        // Every exit path closes the ImageProxy. With STRATEGY_KEEP_ONLY_LATEST, CameraX delivers
        // no new frame while the current one is still open.
        if (imageProxy.image == null) {
            imageProxy.close()
            return
        }
        // 直接获得图片数据，获得的是原始画面数据
        val image = InputImage.fromMediaImage(
            imageProxy.image!!,
            // 图片的旋转角度，相当于手机顺时针旋转了角度后，画面中人物的正方向
            // 如果手机没有旋转，画面中人看起来逆时针旋转了90°，这时角度就是90°，也就是手机顺时针旋转了90°
            // 如果手机是竖屏状态，画面中人竖着看的，角度应该就是0度
            imageProxy.imageInfo.rotationDegrees
        )
        // Read once into a local, so the null check and the process call see the same instance.
        val scanner = barcodeScanner
        if (scanner == null) {
            error("barcodeScanner process skipped by scanner null", IllegalStateException("BarcodeScanner is not initialized"))
            imageProxy.close()
            return
        }
        // Decoding is asynchronous, so the frame is closed in the complete listener after success
        // or failure, not here. The media image must stay valid until ML Kit finishes.
        val task = scanner.process(image)
        task.addOnSuccessListener { codes ->
            val code = codes.firstOrNull()
            // Only the first detected code is considered. An empty raw value or a box outside the
            // scan window produces no callback, so scanning simply continues with later frames.
            if (code != null) {
                val result = code.rawValue ?: ""
                if (result.isNotEmpty() && isInScanRect(
                        code.boundingBox,
                        imageProxy
                    )
                ) {
                    proxy.getCameraScanResultCallback().onSuccess(
                        result
                    )
                }
            }
        }.addOnFailureListener { e ->
            error("barcodeScanner addOnFailureListener", e)
        }.addOnCompleteListener {
            imageProxy.close()
        }
    }

    /**
     * 解码区域有效性检测
     *
     * @param boundingRect 解码区域
     * @param imageProxy   图片资源
     * @return true代表有效
     */
    private fun isInScanRect(boundingRect: Rect?, imageProxy: ImageProxy): Boolean {
        // A missing bounding box cannot be placed in the frame, so it is rejected.
        if (boundingRect == null) {
            return false
        }
        // The proxy's array is read as left, top, right and bottom fractions of the frame. Any
        // other length, or any value of zero or less, turns filtering off.
        val array = proxy.getFilterBoxArray()
        // 未设置完整的扫码区域（需4个大于0的值）时不做过滤
        if (array.size != 4 || array.any { !(it > 0f) }) {
            log("isInScanRect success by isFilterArrayValid")
            return true
        }

        // 解码区域为旋转后的坐标，旋转90°或270°时宽高互换
        val rotated = imageProxy.imageInfo.rotationDegrees % 180 != 0
        // Example: a 1280x720 buffer at 90 degrees gives frameWidth 720 and frameHeight 1280,
        // matching the upright coordinates of the box.
        val frameWidth = if (rotated) imageProxy.height else imageProxy.width
        val frameHeight = if (rotated) imageProxy.width else imageProxy.height
        // 设置了扫码区域百分比，那么解码区域必须完全在扫描区域内
        return if (divide(boundingRect.left, frameWidth) < array[0]) {
            // 二维码位置有效性检测
            log("isInScanRect failed by left")
            // Example: with array 0.1, 0.2, 0.9, 0.8 and frameWidth 720, a box left of 36 gives
            // 0.05, below 0.1, so the code is rejected. A left of 100 gives 0.14 and passes this
            // edge.
            false
        } else if (divide(boundingRect.right, frameWidth) > array[2]) {
            // 二维码位置有效性检测
            log("isInScanRect failed by right")
            false
        } else if (divide(boundingRect.top, frameHeight) < array[1]) {
            // 二维码位置有效性检测
            log("isInScanRect failed by top")
            false
        } else {
            // Every edge must lie inside the window. The first edge found outside decides the
            // rejection and is named in the log.
            if (divide(boundingRect.bottom, frameHeight) > array[3]
            ) {
                log("isInScanRect failed by bottom")
                return false
            }

            // 二维码位置有效性检测
            true
        }
    }

    /**
     * 精度控制
     *
     * @param dividend 被除数
     * @param divisor 除数
     * @return 精确到小数点后两位的除法操作值
     */
    private fun divide(dividend: Int, divisor: Int): Float {
        // Quotients are rounded half-up to two decimals, so 100 over 720, about 0.1389, becomes
        // 0.14, and 19 over 200, exactly 0.095, becomes 0.1. Filter comparisons therefore work at
        // two-decimal precision.
        return BigDecimal(dividend).divide(BigDecimal(divisor), 2, RoundingMode.HALF_UP)
            .setScale(2, RoundingMode.HALF_UP)
            .toFloat()
    }


    fun resumeAnalysis(from: String) {
        log("resumeAnalysis $from")
        // Clearing first leaves a single analyzer in place. Frames run on the main executor, so
        // processImage shares the main thread with the other methods here.
        imageAnalysis?.clearAnalyzer()
        imageAnalysis?.setAnalyzer(ContextCompat.getMainExecutor(proxy.cameraHost)) { imageProxy ->
            processImage(imageProxy)
        }
    }

    fun pauseAnalysis(from: String) {
        log("pauseAnalysis $from")
        // The binding stays in place. Only frame delivery stops, until resumeAnalysis installs the
        // analyzer again.
        imageAnalysis?.clearAnalyzer()
    }


    fun release(from: String) {
        log("stopAnalysis $from")
        try {
            // The torch is switched off while the camera is still bound, before unbindAll runs.
            enableTorch(false)
            // cameraProvider 可能为空，此处做容错处理
            cameraProvider?.unbindAll() ?: log("release skipped unbindAll by cameraProvider null")
            preview?.setSurfaceProvider(null)
            imageAnalysis?.clearAnalyzer()
            // Dropping these references makes hasFlashUnit and enableTorch do nothing until the
            // next start. That start builds new preview and analysis use cases.
            camera = null
            cameraProvider = null
            cameraOwnerSessionId = null
        } catch (e: Throwable) {
            error("onDestroy", e)
        } finally {
            // Reached on every path, including a teardown that throws, so the start state never
            // stays started after release.
            cameraStartState.markStopped()
        }
    }

    /**
     * Compares the stored owner id with ScanGate's current session. Async callbacks that fail this
     * check are discarded.
     */
    private fun isCurrentCameraSession(): Boolean {
        return ScanGate.isCurrentSession(cameraOwnerSessionId)
    }

    /**
     * A pending start is cancelled only when cancelStarting is true; otherwise it is left alone
     * and may still bind. Nothing happens when the camera was never started, so repeated calls do
     * nothing extra.
     */
    fun releaseIfStarted(from: String, cancelStarting: Boolean = false) {
        if (cameraStartState.isStarting) {
            if (cancelStarting) {
                log("releaseIfStarted cancel starting: $from")
                cameraStartState.markStartCancelled()
                // The pending provider callback checks the cancelled state and the owner id before
                // binding.
                cameraOwnerSessionId = null
            } else {
                log("releaseIfStarted ignored by starting: $from")
            }
            return
        }
        if (!cameraStartState.isStarted) {
            return
        }
        release(from)
    }

    /**
     * Checks the system camera feature first, then asks the camera2 service for device ids. Both
     * checks must pass.
     */
    private fun canUseCamera(context: Context): Boolean {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            log("canUseCamera false by hardware")
            return false
        }
        val hasCamera = hasCameraDevice(context)
        log("canUseCamera hasCameraDevice:$hasCamera")
        return hasCamera
    }

    /**
     * Each id is logged, and an empty list or a CameraAccessException yields false. Other
     * exceptions propagate to the caller.
     */
    private fun hasCameraDevice(context: Context): Boolean {
        return try {
            val cameraManager =
                context.getSystemService(Context.CAMERA_SERVICE) as android.hardware.camera2.CameraManager
            // 遍历所有相机设备，假如获取不到则返回假
            val cameraIdList = cameraManager.cameraIdList
            for (id in cameraIdList) {
                log("id:$id")
            }
            cameraIdList.isNotEmpty()
        } catch (e: CameraAccessException) {
            error("hasCameraDevice", e)
            // 获取相机列表异常
            false
        }
    }

    /**
     * Every line is prefixed with up to eight characters of the owner session id, or null when
     * none is held, so interleaved sessions can be told apart.
     */
    private fun log(msg: String) {
        proxy.log("cameraScan=${cameraOwnerSessionId?.take(8) ?: "null"} $msg")
    }

    private fun error(msg: String, throwable: Throwable) {
        proxy.log("cameraScan=${cameraOwnerSessionId?.take(8) ?: "null"} $msg", throwable)
    }

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult. Results carrying
         * any other code are ignored.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 0x567
        private const val PERMISSION_NAME = Manifest.permission.CAMERA
    }
}
