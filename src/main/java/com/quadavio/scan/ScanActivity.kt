/*
 * Hosts one scan session as a full-screen camera page. onCreate pulls the config and session id
 * from ScanGate and builds the preview, mask, scan box, animated line and torch and gallery
 * controls in code. The camera is first started when the window gains focus. Layout listeners keep
 * the scan box at 60% of the shorter root edge and publish its position as two-decimal fractions
 * through getFilterBoxArray. Camera and gallery results pause scanning and go to
 * ScanGate.notifyScanned together with a ScanSession. Every exit path only records a cancel reason
 * and finishes; onDestroy then reports that reason and resets the gate for the owned session.
 */
package com.quadavio.scan

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

import com.quadavio.scan.camera.CameraManager
import com.quadavio.scan.camera.CameraProxy
import com.quadavio.scan.camera.ScanResultCallback
import com.quadavio.scan.event.EventProperty
import com.quadavio.scan.gallery.GalleryScanController
import com.quadavio.scan.gallery.GalleryScanHost
import com.quadavio.scan.internal.ScanDisplay
import com.quadavio.scan.internal.ScanGate
import com.quadavio.scan.internal.ScanResources
import com.quadavio.scan.locale.LocaleManager
import com.quadavio.scan.ui.MaskView
import com.quadavio.scan.ui.ScanWindow
import com.quadavio.scan.ui.dialog.DialogUi
import com.quadavio.scan.ui.dialog.NoDoubleClick
import com.quadavio.scan.ui.dialog.TipsFragment

import java.math.RoundingMode
import kotlin.math.max

private const val SCAN_BOX_SCALE = 0.6f
/**
 * The line height is scanBox*240/960, a quarter of the box edge, computed in integer math.
 */
private const val SCAN_LINE_HEIGHT_NUMERATOR = 240
private const val SCAN_LINE_HEIGHT_DENOMINATOR = 960

/**
 * 计算扫码控制按钮要避让的系统安全区。
 *
 * @param baseMargin 业务期望的基础边距。
 * @param safeInset 当前系统安全区边距。
 * @param minSpacing 控件距离安全区的最小间距。
 * @return 控件最终使用的边距。
 */
fun resolveSafeControlMargin(baseMargin: Int, safeInset: Int, minSpacing: Int): Int {
    // The base margin wins unless the inset plus spacing is larger. Base 56, inset 48 and spacing
    // 16 give 64; with inset 24 the result stays 56.
    return maxOf(baseMargin, safeInset + minSpacing)
}

/**
 * 根据扫码页容器尺寸计算扫码框边长。
 *
 * @param rootWidth 容器宽度，单位：px。
 * @param rootHeight 容器高度，单位：px。
 * @param fallbackMinEdge 容器尺寸未准备完成时的兜底边长，单位：px。
 * @return 扫码框边长，单位：px。
 */
fun resolveScanBoxSize(rootWidth: Int, rootHeight: Int, fallbackMinEdge: Int): Int {
    // A view reports size 0 before layout, so the fallback edge is used in that case. A 1080x2340
    // root gives minEdge 1080 and a box of 648, with any fraction truncated by toInt.
    val minEdge = if (rootWidth > 0 && rootHeight > 0) {
        minOf(rootWidth, rootHeight)
    } else {
        fallbackMinEdge
    }
    return (minEdge * SCAN_BOX_SCALE).toInt()
}

/**
 * 根据扫码框边长计算动画线高度。
 *
 * @param scanBoxSize 扫码框边长，单位：px。
 * @return 动画线高度，单位：px。
 */
fun resolveScanLineHeight(scanBoxSize: Int): Int {
    // Multiplying before dividing keeps the integer precision: 648*240/960 = 162.
    return scanBoxSize * SCAN_LINE_HEIGHT_NUMERATOR / SCAN_LINE_HEIGHT_DENOMINATOR
}

/**
 * 计算归一化扫码框，除法结果固定保留两位小数。
 *
 * @param rootWidth 容器宽度，单位：px。
 * @param rootHeight 容器高度，单位：px。
 * @param scanBoxLeft 扫码框左边，单位：px。
 * @param scanBoxTop 扫码框上边，单位：px。
 * @param scanBoxRight 扫码框右边，单位：px。
 * @param scanBoxBottom 扫码框下边，单位：px。
 * @return 归一化扫码框数组，依次为左、上、右、下；容器尺寸无效时全为 0。
 */
fun resolveScanFilterBoxArray(
    rootWidth: Int,
    rootHeight: Int,
    scanBoxLeft: Int,
    scanBoxTop: Int,
    scanBoxRight: Int,
    scanBoxBottom: Int,
): FloatArray {
    // This guards the division below, which would throw on a zero denominator. For example, root
    // 1080x2340 with box 216,846,864,1494 gives [0.20, 0.36, 0.80, 0.64].
    return if (rootWidth <= 0 || rootHeight <= 0) {
        FloatArray(4)
    } else {
        floatArrayOf(
            scanBoxLeft.divideToTwoDecimals(rootWidth),
            scanBoxTop.divideToTwoDecimals(rootHeight),
            scanBoxRight.divideToTwoDecimals(rootWidth),
            scanBoxBottom.divideToTwoDecimals(rootHeight),
        )
    }
}

/**
 * 将两个整数相除并固定保留两位小数。
 *
 * @param denominator 除数，必须大于 0。
 * @return 保留两位小数后的相除结果。
 */
private fun Int.divideToTwoDecimals(denominator: Int): Float {
    // Uses BigDecimal division at scale 2 with HALF_UP rounding. 846/2340 = 0.3615 becomes 0.36,
    // and 1494/2340 = 0.6384 becomes 0.64.
    return toBigDecimal()
        .divide(denominator.toBigDecimal(), 2, RoundingMode.HALF_UP)
        .toFloat()
}

/**
 * The activity also acts as CameraProxy and GalleryScanHost, so CameraManager and
 * GalleryScanController call back into it for config, permission dialogs, result delivery and
 * torch state. It tracks its session through ownerSessionId, captured in onCreate, and checks that
 * id against ScanGate before acting on any result.
 */
internal class ScanActivity : FragmentActivity(), CameraProxy, GalleryScanHost {

    /**
     * One instance is handed out by getFilterBoxArray and refreshed with copyInto, so anyone
     * holding the reference sees each update. The order is left, top, right, bottom.
     */
    private val mScanCenterAreaScaleArray = FloatArray(4)
    /**
     * The generated id lets the hint text and the scan line use RelativeLayout BELOW and ALIGN_TOP
     * rules against the scan background.
     */
    private val scanBgViewId = View.generateViewId()

    /**
     * Assigned only after onCreate validates the session. Lifecycle callbacks check isInitialized
     * because an invalid session finishes before this is set.
     */
    private lateinit var config: ScanConfig
    private var cameraManager: CameraManager? = null
    private var galleryScanController: GalleryScanController? = null

    private var mMaskView: MaskView? = null
    private var mScanBgView: ImageView? = null
    private var mScanLineView: ImageView? = null

    /**
     * Cleared by stopScanAnimation. The posted runnable and onAnimationEnd both check it, so a
     * stop ends the loop.
     */
    internal var scanAnimationEnabled = false

    /**
     * Start runnable posted on the scan line view. At most one is pending, because each start and
     * each stop removes the previous one.
     */
    private var pendingRunnable: Runnable? = null
    internal var currentAnimator: ValueAnimator? = null

    /**
     * Session id captured in onCreate. When it is null, this activity never owned a session, so
     * onDestroy notifies and resets nothing.
     */
    private var ownerSessionId: String? = null
    /**
     * The reason reported from onDestroy when finishing. It stays ABORTED unless cancelWith or the
     * invalid-session branch set another.
     */
    private var pendingCancelReason: ScanCancelReason = ScanCancelReason.ABORTED
    /**
     * Becomes true on the first focused window. Until then resumeScan does nothing, so the camera
     * first starts from focus rather than from onResume.
     */
    private var initialCameraStartDispatched = false
    /**
     * Holds the last applied sizes; an equal value skips resizing the mask, the background and the
     * line.
     */
    private var currentScanLayoutMetrics: ScanLayoutMetrics? = null

    private var torchContainer: LinearLayout? = null
    private var torchIconView: ImageView? = null
    private var torchTextView: TextView? = null
    /**
     * Mirrors the last onTorchStateChanged. A tap requests the opposite state, and the button
     * redraws only after the camera reports back.
     */
    private var torchOn: Boolean = false

    /**
     * Handed to the host through notifyScanned after scanning was paused. The host calls resume to
     * scan again or close to end the page.
     */
    private val session: ScanSession = object : ScanSession {
        override val activity: FragmentActivity
            get() = this@ScanActivity

        override fun resume() {
            resumeScan("session.resume")
        }

        override fun pause() {
            pauseScan("session.pause")
        }

        override fun close() {
            // The gate entry is consumed before finish. onDestroy still calls notifyCancel and
            // reset afterwards with the same id.
            ownerSessionId?.let { ScanGate.consume(it) }
            if (!isFinishing) finish()
        }
    }

    // --- 生命周期 ---

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the configured locale so that resources and strings load in
        // the chosen language.
        super.attachBaseContext(LocaleManager.getInstance().wrapContextWithLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScanWindow.applyFullScreen(window)
        registerBackNavigation()
        // Captured before validation, so a finish from the invalid branch still reports ERROR from
        // onDestroy whenever a session id exists.
        ownerSessionId = ScanGate.scanSessionId

        when {
            // A non-null saved state means the system is recreating the activity. That case, and
            // any missing gate data, end the page with ERROR instead of scanning.
            savedInstanceState != null || ScanGate.callback == null || ScanGate.config == null || ScanGate.scanSessionId == null -> {
                Log.w(
                    TAG,
                    "finish by invalid restored session " +
                        "savedInstanceState=${savedInstanceState != null} " +
                        "callback=${ScanGate.callback != null} " +
                        "config=${ScanGate.config != null} " +
                        "session=${ScanGate.scanSessionId != null}"
                )
                pendingCancelReason = ScanCancelReason.ERROR
                finish()
                return
            }
        }

        config = ScanGate.config!!
        if (config.enableGallery) {
            // Created only when the gallery is enabled. While it exists, its shouldResumeCamera
            // can hold off both the camera's first start and later resumes.
            galleryScanController = GalleryScanController(this)
        }

        cameraManager = CameraManager(this)
        // The content view is built only when camera init succeeds. On failure the page finishes
        // with ERROR and never shows a layout.
        if (cameraManager!!.init("onCreate", config.barcodeFormats)) {
            setContentView(buildContentView(this))
        } else {
            onError("init failed")
        }
    }

    // --- 返回键 ---

    private fun registerBackNavigation() {
        // This dispatcher callback and the onBackPressed override both lead to onUserClose, so
        // back always finishes with USER_CLOSE.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleUserBack("系统返回键")
                }
            },
        )
    }

    override fun onBackPressed() {
        handleUserBack("旧返回键")
    }

    private fun handleUserBack(reason: String) {
        onUserClose(reason)
    }

    // --- 权限 ---

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that CameraManager can continue its permission flow with the grant result.
        cameraManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // --- 结果回调 ---

    private fun handleScanned(url: String) {
        // Drops a result when the page is finishing or destroyed, or is no longer the current
        // ScanGate session, such as a late frame after close.
        if (!isActive) return
        val sessionId = ownerSessionId ?: return
        if (!ScanGate.isCurrentSession(sessionId)) return

        // Pauses first so camera analysis and the line animation stop while the host handles the
        // url. The host then uses the session to resume or close.
        pauseScan("handleScanned")
        ScanGate.notifyScanned(sessionId, url, session)
    }

    private fun onPermissionDenied(reason: String) {
        // A denial tracks scanType 0, while a page with camera permission tracks scanType 1
        // elsewhere.
        EventProperty.obtain("c_scan_show")
            .scanType(0)
            .track(config.trackHandler)
        log("onPermissionDenied $reason", null)
        // With stayOnPermissionDenied the page stays open with scanning paused. Otherwise it
        // finishes with PERMISSION_DENIED.
        if (config.stayOnPermissionDenied) {
            pauseScan("permission denied stay")
            return
        }
        cancelWith(ScanCancelReason.PERMISSION_DENIED, "onPermissionDenied $reason")
    }

    private fun onUserClose(reason: String) {
        cancelWith(ScanCancelReason.USER_CLOSE, "onUserClose $reason")
    }

    private fun onError(msg: String?) {
        cancelWith(ScanCancelReason.ERROR, "onError $msg")
    }

    /**
     * Exit paths only record the reason and finish. The callback receives the reason from
     * onDestroy, so the last one set before destruction wins.
     */
    private fun cancelWith(reason: ScanCancelReason, msg: String) {
        log("cancelWith reason=$reason msg=$msg", null)
        pendingCancelReason = reason
        finish()
    }

    // --- 生命周期附加 ---

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Acts on the first focused window of a valid, active session, and the gallery controller
        // may veto it. The flag is set only after the veto check, so a vetoed focus is retried on
        // a later focus.
        if (hasFocus && ::config.isInitialized && isActive) {
            val gallery = galleryScanController
            if (gallery != null) {
                if (!gallery.shouldResumeCamera()) return
            }
            if (initialCameraStartDispatched) return
            initialCameraStartDispatched = true
            cameraManager?.start("onWindowFocusChanged")
            // Tracked here only when permission is already held. When a request is needed,
            // onPermissionRequestEnd tracks the event on grant.
            if (cameraManager?.hasCameraPermission() == true) {
                EventProperty.obtain("c_scan_show")
                    .scanType(1)
                    .track(config.trackHandler)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!::config.isInitialized) return
        // page_view is tracked on every resume, including returns from the gallery or from
        // settings.
        config.tracker?.track("page_view", mapOf("page" to "scan_qr_code"))
        galleryScanController?.let {
            // When the gallery controller says not to resume, the camera stays paused.
            if (!it.shouldResumeCamera()) return
        }
        // Before the first focus, resumeScan ignores this call, so only later resumes restart
        // analysis.
        resumeScan("onResume")
    }

    override fun onPause() {
        super.onPause()
        // Skipped when onCreate finished early without a config.
        if (!::config.isInitialized) return
        pauseScan("onPause")
    }

    override fun onDestroy() {
        // Stops analysis and animation, releases the gallery controller, and releases the camera
        // even mid-start via cancelStarting.
        pauseScan("onDestroy")
        galleryScanController?.release()
        cameraManager?.releaseIfStarted("onDestroy", cancelStarting = true)
        super.onDestroy()

        // isFinishing separates a real exit from destruction by a configuration change.
        // notifyCancel runs with the recorded reason before reset.
        if (isFinishing) {
            ownerSessionId?.let {
                ScanGate.notifyCancel(it, pendingCancelReason)
                ScanGate.reset(it)
            }
        }
    }

    // --- 相机生命周期 ---

    override fun resumeScan(from: String) {
        val cameraManager = cameraManager ?: return
        if (!initialCameraStartDispatched) {
            log("resumeScan ignored before initial camera start: $from", null)
            return
        }

        // ScanResumePolicy picks one action from the permission and camera state. For example,
        // permission granted with a STARTED camera only resumes analysis and restarts the line
        // animation.
        when (
            ScanResumePolicy.decide(
                hasCameraPermission = cameraManager.hasCameraPermission(),
                cameraState = cameraManager.getCameraStartState(),
            )
        ) {
            ScanResumeAction.STOP_FOR_PERMISSION_MISSING -> {
                stopScanAnimation()
                cameraManager.releaseIfStarted("$from permission missing")
            }
            ScanResumeAction.CANCEL_STARTING_FOR_PERMISSION_MISSING -> {
                stopScanAnimation()
                // Only this branch passes cancelStarting = true, because the camera is still in
                // STARTING.
                cameraManager.releaseIfStarted("$from permission missing", cancelStarting = true)
            }
            ScanResumeAction.RELEASE_STARTED_FOR_PERMISSION_MISSING -> {
                stopScanAnimation()
                cameraManager.releaseIfStarted("$from permission missing")
            }
            // No animation starts here; doWorkBeforeStartAnalysis starts it when CameraManager
            // calls it.
            ScanResumeAction.START_CAMERA -> cameraManager.startIfNeeded(from)
            ScanResumeAction.WAIT_FOR_CAMERA_STARTING -> log("resumeScan ignored by camera starting: $from", null)
            ScanResumeAction.RESUME_ANALYSIS -> {
                // Stopping first clears any pending start or running animator, so the restart at 0
                // ms does not stack animators.
                stopScanAnimation()
                cameraManager.resumeAnalysis(from)
                startScanAnimation(0L)
            }
            else -> Unit
        }
    }

    override fun pauseScan(from: String) {
        // Called from onPause, onDestroy, scan results, session.pause and the stay-on-denial path.
        cameraManager?.pauseAnalysis(from)
        stopScanAnimation()
    }

    // --- 动画 ---

    internal fun startScanAnimation(delay: Long) {
        if (isFinishing || isDestroyed) return
        // Enabled before posting, so the runnable and the end listener keep looping until
        // stopScanAnimation clears it.
        scanAnimationEnabled = true
        // Removes a previously pending start, so repeated calls leave only one posted runnable.
        pendingRunnable?.let {
            mScanLineView?.removeCallbacks(it)
            pendingRunnable = null
        }
        val lineView = mScanLineView ?: return
        pendingRunnable = Runnable {
            pendingRunnable = null
            // Rechecked when the runnable runs, since a stop or a finish may have happened during
            // the delay.
            if (!scanAnimationEnabled || isFinishing || isDestroyed) return@Runnable

            val scanBgView = mScanBgView ?: return@Runnable
            // Sizes are read when the runnable runs, after layout. Example: a line of 162 and a
            // box of 648 give startY -162, endY 486, animHeight 648 and fadeFromPercent 0.25.
            val lineHeight = lineView.height
            val startY = -lineHeight
            val endY = scanBgView.height - lineHeight
            val animHeight = (endY - startY).toFloat()
            val fadeFromPercent = lineHeight.toFloat() / animHeight

            // The line starts just above the top of the box it is aligned to, collapsed to zero
            // height around its bottom edge.
            lineView.translationY = startY.toFloat()
            lineView.scaleY = 0f
            lineView.pivotY = lineView.height.toFloat()
            lineView.visibility = View.VISIBLE

            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 1200
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    val progress = animation.animatedValue as Float
                    lineView.translationY = startY + animHeight * progress
                    // In the example, the line grows from 0 to full height over the first quarter
                    // of the sweep. It then moves at full size until its bottom meets the box
                    // bottom.
                    lineView.scaleY = if (progress < fadeFromPercent) progress / fadeFromPercent else 1f
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    // Android also calls onAnimationEnd after cancel. stopScanAnimation clears the
                    // flag first, so only a natural end schedules the next sweep 500 ms later.
                    override fun onAnimationEnd(animation: Animator) {
                        currentAnimator = null
                        lineView.visibility = View.INVISIBLE
                        lineView.scaleY = 0f
                        if (scanAnimationEnabled && !isFinishing && !isDestroyed) {
                            startScanAnimation(500)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }
            animator.start()
            currentAnimator = animator
        }
        lineView.postDelayed(pendingRunnable!!, delay)
    }

    private fun stopScanAnimation() {
        // Cleared before cancel so the end listener that cancel triggers does not restart the
        // loop.
        scanAnimationEnabled = false
        pendingRunnable?.let {
            mScanLineView?.removeCallbacks(it)
            pendingRunnable = null
        }
        val animator = currentAnimator
        // The field is nulled before cancel, so the listener and later calls see no running
        // animator.
        currentAnimator = null
        animator?.cancel()
        mScanLineView?.clearAnimation()
        mScanLineView?.visibility = View.INVISIBLE
    }

    // --- UI 构建 ---

    private fun buildContentView(context: Context): View {
        val mContainer = RelativeLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
            )
        }

        // 相机预览
        cameraManager?.getCameraPreviewView(1, 1)?.let {
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            it.layoutParams = lp
            mContainer.addView(it)
        }

        // 半透明遮罩
        val scanSize = resolveScanBoxSize(
            rootWidth = mContainer.width,
            rootHeight = mContainer.height,
            fallbackMinEdge = ScanDisplay.minEdge(context),
        )
        // scanSize was computed while the container still had zero size, so it came from the
        // fallback edge. The layout listener later resizes the hole, background and line. The hole
        // is 1 dp smaller than the box.
        val mMaskView = MaskView(
            context,
            Size(scanSize - dp(1f), scanSize - dp(1f)),
            dp(4f),
        )
        mContainer.addView(
            mMaskView,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply { addRule(RelativeLayout.CENTER_IN_PARENT) },
        )
        this.mMaskView = mMaskView

        // 关闭按钮
        val mCloseView = ImageView(context).apply {
            background = ScanResources.getDrawable(context, config.res.closeIconRes)
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    EventProperty.obtain("c_scan_click")
                        .scanType(2)
                        .track(config.trackHandler)
                    onUserClose("左上角关闭")
                }
            })
        }
        mContainer.addView(
            mCloseView,
            RelativeLayout.LayoutParams(dp(28f), dp(28f)).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                // These are base margins. applyControlSafeInsets reads them once and only raises
                // them to clear system bars and cutouts.
                setMargins(dp(56f), dp(40f), 0, 0)
            },
        )

        // 扫描框背景
        val mScanBgView = ImageView(context).apply {
            background = ScanResources.getDrawable(context, config.res.scanBgIconRes)
            id = scanBgViewId
        }
        this.mScanBgView = mScanBgView
        mContainer.addView(
            mScanBgView,
            RelativeLayout.LayoutParams(scanSize, scanSize).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            },
        )

        // 提示文字
        mContainer.addView(
            DialogUi.createText(context, ScanResources.getString(context, config.res.hintTextRes), config.res.hintTextColorRes, 12F),
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, dp(13f), 0, 0)
                addRule(RelativeLayout.CENTER_IN_PARENT)
                // Placed below the scan background through its generated id.
                addRule(RelativeLayout.BELOW, mScanBgView.id)
            },
        )

        // 扫描线动画
        mScanLineView = ImageView(context).apply {
            background = ScanResources.getDrawable(context, config.res.scanLineIconRes)
            visibility = View.INVISIBLE
        }
        // The line is as wide as the box and a quarter of its height. It is top-aligned to the
        // box, so the animation's translations are measured from the box top.
        val lineHeight = resolveScanLineHeight(scanSize)
        mContainer.addView(
            mScanLineView,
            RelativeLayout.LayoutParams(scanSize, lineHeight).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                addRule(RelativeLayout.ALIGN_TOP, mScanBgView.id)
            },
        )

        // 右下角功能区
        val mRightBottomLayout = buildRightBottomLayout(context)
        mRightBottomLayout?.let {
            mContainer.addView(
                it,
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    setMargins(0, 0, dp(58f), dp(44f))
                },
            )
        }
        // Runs after the controls have their layout params, because it captures their margins as
        // base values.
        applyControlSafeInsets(
            root = mContainer,
            topLeftControl = mCloseView,
            bottomRightControl = mRightBottomLayout,
        )

        registerScanLayoutRecalculation(mContainer)
        return mContainer
    }

    private fun registerScanLayoutRecalculation(root: RelativeLayout) {
        // The first layout has old bounds of 0x0, so it always recalculates. Later passes act only
        // when the width or height changed.
        root.addOnLayoutChangeListener { _, _, _, _, _, oldLeft, oldTop, oldRight, oldBottom ->
            val oldWidth = oldRight - oldLeft
            val oldHeight = oldBottom - oldTop
            val newWidth = root.width
            val newHeight = root.height
            if (oldWidth == newWidth && oldHeight == newHeight) {
                log("scanLayout root unchanged ignored old=${oldWidth}x$oldHeight new=${newWidth}x$newHeight", null)
                return@addOnLayoutChangeListener
            }
            log("scanLayout root changed old=${oldWidth}x$oldHeight new=${newWidth}x$newHeight", null)
            updateScanLayoutForRoot(root)
        }
        // Any layout of the background refreshes the filter array, because the box can move
        // without the root changing size.
        mScanBgView?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateScanFilterBoxArray(root)
        }
    }

    private fun updateScanLayoutForRoot(root: View) {
        // Zero root sizes fall back to the ScanDisplay adapter sizes. If those are also zero,
        // nothing is updated.
        val rootWidth = root.width.takeIf { it > 0 } ?: ScanDisplay.getAdapterWidth(this)
        val rootHeight = root.height.takeIf { it > 0 } ?: ScanDisplay.getAdapterHeight(this)
        if (rootWidth <= 0 || rootHeight <= 0) return

        val scanBox = resolveScanBoxSize(
            rootWidth = rootWidth,
            rootHeight = rootHeight,
            fallbackMinEdge = ScanDisplay.minEdge(this),
        )
        val metrics = ScanLayoutMetrics(
            rootWidth = rootWidth,
            rootHeight = rootHeight,
            scanBoxSize = scanBox,
        )
        // Unchanged metrics skip resizing but still refresh the filter array from the box's
        // current position.
        if (currentScanLayoutMetrics == metrics) {
            log("scanLayout metrics unchanged ignored root=${rootWidth}x$rootHeight scanBox=$scanBox", null)
            updateScanFilterBoxArray(root)
            return
        }
        log(
            "scanLayout metrics applied root=${rootWidth}x$rootHeight scanBox=$scanBox " +
                "lineHeight=${resolveScanLineHeight(scanBox)} previous=$currentScanLayoutMetrics",
            null,
        )
        currentScanLayoutMetrics = metrics
        updateScanBoxLayout(scanBox)
        updateScanFilterBoxArray(root)
    }

    private fun updateScanBoxLayout(scanBox: Int) {
        // Uses the same 1 dp inset as at build time. Each view is resized only if its size
        // differs.
        mMaskView?.updateHoleSize(Size(scanBox - dp(1f), scanBox - dp(1f)))
        mScanBgView?.updateRelativeSize(scanBox, scanBox)
        mScanLineView?.updateRelativeSize(scanBox, resolveScanLineHeight(scanBox))
    }

    private fun updateScanFilterBoxArray(root: View) {
        val scanBgView = mScanBgView ?: return
        val rootWidth = root.width.takeIf { it > 0 } ?: ScanDisplay.getAdapterWidth(this)
        val rootHeight = root.height.takeIf { it > 0 } ?: ScanDisplay.getAdapterHeight(this)
        val scanFilterBox = resolveScanFilterBoxArray(
            rootWidth = rootWidth,
            rootHeight = rootHeight,
            scanBoxLeft = scanBgView.left,
            scanBoxTop = scanBgView.top,
            scanBoxRight = scanBgView.right,
            scanBoxBottom = scanBgView.bottom,
        )
        // Copied into the shared array instead of replacing it, so the reference returned by
        // getFilterBoxArray stays current.
        scanFilterBox.copyInto(mScanCenterAreaScaleArray)
        log(
            "scanLayout filter updated root=${rootWidth}x$rootHeight " +
                "box=${scanBgView.left},${scanBgView.top},${scanBgView.right},${scanBgView.bottom} " +
                "array=${scanFilterBox.joinToString(prefix = "[", postfix = "]")}",
            null,
        )
    }

    private fun View.updateRelativeSize(width: Int, height: Int) {
        val params = layoutParams as? RelativeLayout.LayoutParams ?: return
        // Equal sizes are skipped because reassigning layoutParams requests a new layout, which
        // would fire the layout listeners again.
        if (params.width == width && params.height == height) return
        params.width = width
        params.height = height
        // Reassigning the params is what makes the view apply the changed width and height.
        layoutParams = params
    }

    // 扫码页需要同时避开系统栏和显示切口，这里按屏幕边缘调整控件自身定义的边距。
    private fun applyControlSafeInsets(
        root: View,
        topLeftControl: View,
        bottomRightControl: View?,
    ) {
        // Margins are captured once, outside the listener, so repeated inset dispatches compute
        // from the original values instead of compounding.
        val topLeftParams = topLeftControl.layoutParams as? RelativeLayout.LayoutParams
        val topLeftBaseLeft = topLeftParams?.leftMargin ?: 0
        val topLeftBaseTop = topLeftParams?.topMargin ?: 0

        val bottomRightParams = bottomRightControl?.layoutParams as? RelativeLayout.LayoutParams
        val bottomRightBaseRight = bottomRightParams?.rightMargin ?: 0
        val bottomRightBaseBottom = bottomRightParams?.bottomMargin ?: 0

        ViewCompat.setOnApplyWindowInsetsListener(root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            // Each edge uses the larger of the bar inset and the cutout inset. Example: a close
            // button with base top 40 dp, a 24 dp status bar and 16 dp spacing keeps 40 dp; a 32
            // dp cutout raises it to 48 dp.
            val safeLeft = max(systemBars.left, displayCutout.left)
            val safeTop = max(systemBars.top, displayCutout.top)
            val safeRight = max(systemBars.right, displayCutout.right)
            val safeBottom = max(systemBars.bottom, displayCutout.bottom)
            val edgePadding = dp(16f)

            topLeftControl.updateRelativeMargins(
                left = resolveSafeControlMargin(topLeftBaseLeft, safeLeft, edgePadding),
                top = resolveSafeControlMargin(topLeftBaseTop, safeTop, edgePadding),
                right = 0,
                bottom = 0,
            )
            bottomRightControl?.updateRelativeMargins(
                left = 0,
                top = 0,
                right = resolveSafeControlMargin(bottomRightBaseRight, safeRight, edgePadding),
                bottom = resolveSafeControlMargin(bottomRightBaseBottom, safeBottom, edgePadding),
            )
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Requests an inset dispatch so the listener runs even if insets were already applied.
        ViewCompat.requestApplyInsets(root)
    }

    private fun View.updateRelativeMargins(left: Int, top: Int, right: Int, bottom: Int) {
        val params = layoutParams as? RelativeLayout.LayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        layoutParams = params
    }

    private fun buildRightBottomLayout(context: Context): View? {
        // Returns no container when both features are off, so nothing is added at the bottom
        // right.
        if (!config.enableTorch && !config.enableGallery) return null
        val iconSize = dp(44f)

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER

            if (config.enableTorch) {
                val torchView = createTorchButton(context, iconSize)
                addView(
                    torchView,
                    LinearLayout.LayoutParams(dp(120f), LinearLayout.LayoutParams.WRAP_CONTENT),
                )
                // Sets the initial icon and text. The container stays GONE until onCameraReady
                // finds a flash unit.
                renderTorchButton()
            }

            if (config.enableGallery) {
                val galleryView = createGalleryButton(context, iconSize)
                val lp = LinearLayout.LayoutParams(dp(120f), LinearLayout.LayoutParams.WRAP_CONTENT)
                // Adds spacing only when a torch button sits above the gallery button.
                lp.topMargin = if (config.enableTorch) dp(36f) else 0
                addView(galleryView, lp)
            }
        }
    }

    private fun createGalleryButton(context: Context, iconSize: Int): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    EventProperty.obtain("c_scan_click")
                        .scanType(0)
                        .track(config.trackHandler)
                    // The torch is turned off before leaving for the gallery.
                    cameraManager?.enableTorch(false)
                    galleryScanController?.openGallery()
                }
            })

            val iconView = ImageView(context).apply {
                background = ScanResources.getDrawable(context, config.res.galleryIconRes)
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            }
            addView(iconView)

            val textView = DialogUi.createText(context, ScanResources.getString(context, config.res.galleryTextRes), config.res.galleryTextColorRes, 12F, maxLines = 2)
                .apply {
                    includeFontPadding = false
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply { topMargin = dp(4f) }
                }
            addView(textView)
        }
    }

    private fun createTorchButton(context: Context, iconSize: Int): View {
        torchContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Hidden until onCameraReady confirms a flash unit.
            visibility = View.GONE
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    EventProperty.obtain("c_scan_click")
                        .scanType(1)
                        .track(config.trackHandler)
                    // Requests the opposite of the last reported state; torchOn itself changes
                    // only in onTorchStateChanged.
                    cameraManager?.enableTorch(!torchOn)
                }
            })
        }

        torchIconView = ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        }
        torchContainer!!.addView(torchIconView)

        torchTextView = DialogUi.createText(context, colorRes = config.res.torchTextColorRes, textSize = 12F, maxLines = 2).apply {
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(4f) }
        }
        torchContainer!!.addView(torchTextView)

        return torchContainer!!
    }

    private fun renderTorchButton() {
        val isOn = torchOn
        // The icon shows the current state, while the text names the action a tap performs, so a
        // torch that is on shows the off text.
        torchIconView?.background = ScanResources.getDrawable(
            this,
            if (isOn) config.res.torchOnIconRes else config.res.torchOffIconRes,
        )
        torchTextView?.text = ScanResources.getString(
            this,
            if (isOn) config.res.torchOffTextRes else config.res.torchOnTextRes,
        )
    }

    private fun res(resKey: String): String = ScanResources.getString(this, resKey)

    // --- 通用工具 ---

    override fun log(msg: String, tr: Throwable?) {
        // Each log line is prefixed with the first 8 characters of the session id, or with null.
        val line = "scan=${ownerSessionId?.take(8) ?: "null"} $msg"
        if (tr == null) config.logger?.log(TAG, line) else config.logger?.error(TAG, line, tr)
    }

    override val activity: FragmentActivity
        get() = this

    override fun dp(v: Float): Int = ScanDisplay.dp2Px(this, v)

    private companion object {
        const val TAG = "LS-ScanActivity"
    }

    // --- CameraProxy / GalleryScanHost 回调 ---

    override val scanConfig: ScanConfig
        get() = config

    override val cameraHost: FragmentActivity
        get() = this

    /**
     * Each call builds a new callback object.
     */
    override fun getCameraScanResultCallback(): ScanResultCallback =
        object : ScanResultCallback {
            // Camera results track scanType 0 and gallery results scanType 1. Both then go through
            // handleScanned and its session checks.
            override fun onSuccess(url: String) {
                EventProperty.obtain("c_scan_result")
                    .scanType(0)
                    .scanResult(0)
                    .scanResultUrl(url)
                    .scanErrorMsg("")
                    .track(config.trackHandler)
                handleScanned(url)
            }

            override fun onFailed(msg: String?, tr: Throwable?) {
                // Any camera failure finishes the page with ERROR.
                onError(msg)
            }
        }

    /**
     * Returns the live array, not a copy. It holds all zeros until the first layout update.
     */
    override fun getFilterBoxArray(): FloatArray = mScanCenterAreaScaleArray

    override val isActive: Boolean
        get() {
            // False once the page is finishing or destroyed, when it owns no session, or when
            // ScanGate has moved on to another session.
            if (isFinishing || isDestroyed) return false
            val sessionId = ownerSessionId ?: return false
            return ScanGate.isCurrentSession(sessionId)
        }

    override fun onGalleryScanSuccess(url: String) {
        EventProperty.obtain("c_scan_result")
            .scanType(1)
            .scanResult(0)
            .scanResultUrl(url)
            .scanErrorMsg("")
            .track(config.trackHandler)
        handleScanned(url)
    }

    // --- CameraProxy 回调 ---

    override fun onPermissionRequestStart() {
        config.tracker?.track(
            "c_permission_request_start",
            mapOf("permission_type" to "camera", "request_scene" to "scan_qr_code"),
        )
    }

    override fun onPermissionRequestEnd(isGranted: Boolean) {
        // On grant, this tracks the shown event that onWindowFocusChanged skipped because
        // permission was missing.
        if (isGranted) {
            EventProperty.obtain("c_scan_show")
                .scanType(1)
                .track(config.trackHandler)
        }
        config.tracker?.track(
            "c_permission_request_end",
            mapOf(
                "permission_type" to "camera",
                "request_scene" to "scan_qr_code",
                "result_type" to if (isGranted) "granted" else "denied",
            ),
        )
    }

    override fun doWorkBeforeRequest(onNext: () -> Unit) {
        // Shows an explanation dialog before the system prompt. The positive button continues via
        // onNext, and the other button counts as a denial.
        TipsFragment.show(
            fragmentManager = supportFragmentManager,
            title = res(config.res.cameraPermissionTipTitleRes),
            content = res(config.res.cameraPermissionTipTextRes),
            buttons = listOf(
                res(config.res.cameraPermissionTipCancelRes),
                res(config.res.cameraPermissionTipOkRes),
            ),
        ) { isPositive ->
            if (isPositive) onNext() else onPermissionDenied("说明弹窗点击拒绝")
        }
    }

    override fun doWorkBeforeStartAnalysis() {
        // Starts the line sweep immediately when CameraManager is about to begin analysis.
        startScanAnimation(0)
    }

    override fun doWorkAfterPermissionDenied(onNext: () -> Unit) {
        // Shows a dialog after a denial. The positive button continues via onNext, and a refusal
        // goes to onPermissionDenied.
        TipsFragment.show(
            fragmentManager = supportFragmentManager,
            title = res(config.res.cameraPermissionRetainTitleRes),
            content = res(config.res.cameraPermissionRetainTextRes),
            buttons = listOf(
                res(config.res.cameraPermissionRetainRefuseRes),
                res(config.res.cameraPermissionRetainOkRes),
            ),
        ) { isPositive ->
            if (isPositive) onNext() else onPermissionDenied("挽留弹窗点击拒绝")
        }
    }

    override fun doWorkWhenJumpToAppSettingPage() {
        // Sending the user to app settings counts as a denial, so without stayOnPermissionDenied
        // the page finishes.
        onPermissionDenied("jump to app setting page")
    }

    override fun onCameraReady(hasFlashUnit: Boolean) {
        // The torch button is shown only when the config enables the torch and the camera has a
        // flash unit.
        val show = config.enableTorch && hasFlashUnit
        torchContainer?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) renderTorchButton()
    }

    override fun onTorchStateChanged(isOn: Boolean) {
        torchOn = isOn
        renderTorchButton()
    }
}
