/*
 * Builds a square QR-code area and swaps which single view it shows: loading, timed out,
 * generation failed, scan succeeded, or the generated code. createView must run first; it builds
 * the root layout and the four fixed status views once, then shows loading. Each public set*Status
 * call goes through updateStatusView, which records mStatus, empties the root and adds the view
 * that getStatusView picks for that status. The code view is rebuilt on every setGenSuccessStatus
 * by encoding the URL with ZXing, and the outcome is reported through the proxy's callback. Sizes,
 * colors, drawables and texts come from the proxy's resource model.
 */
package com.quadavio.scan.qrcode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.quadavio.scan.internal.ScanDisplay
import com.quadavio.scan.internal.ScanResources

class QRCodeManager(private val context: Context, private val proxy: QRCodeProxy) {
    companion object {
        private const val TAG = "QRCodeLink"
        /**
         * No status view exists for this value, and getStatusView maps it to loading. It is the
         * starting status, so the first updateStatusView(STATUS_LOADING) call differs from it and
         * goes ahead.
         */
        private const val STATUS_UNKNOWN = 0
        private const val STATUS_LOADING = 1
        private const val STATUS_SCAN_TIME_OUT = 2 // 二维码超时
        private const val STATUS_QRCODE_GEN_SUCCESS = 3 // 二维码生成成功
        private const val STATUS_QRCODE_GEN_FAILED = 4 // 二维码生成失败
        private const val STATUS_QRCODE_SCAN_SUCCESS = 5 // 二维码扫码成功
    }

    /**
     * This is a getter, so every read calls proxy.getUiRes() again; with the default proxy method,
     * each read builds a new QRCodeUIResModel.
     */
    private val uiRes: QRCodeUIResModel get() = proxy.getUiRes()
    /**
     * With no logger from the proxy, messages are dropped.
     */
    private fun log(msg: String) {
        proxy.getLogger()?.log(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        proxy.getLogger()?.error(TAG, msg, throwable)
    }

    // Views
    private var mCenterView: RelativeLayout? = null
    /**
     * These four views are built once in createView and reused; the root adds and removes them as
     * the status changes.
     */
    private var mStatusLoadingView: RelativeLayout? = null
    private var mStatusTimeOutView: RelativeLayout? = null
    /**
     * This view is replaced on each setGenSuccessStatus call and is null after a failed
     * generation.
     */
    private var mStatusQRCodeGenSuccessView: View? = null
    private var mStatusQRCodeGenFailedView: RelativeLayout? = null
    private var mStatusQRCodeScanSuccessView: RelativeLayout? = null

    // Views Status
    private var mStatus: Int = STATUS_UNKNOWN

    /**
     * Holds the loading icon only when its resource is an AnimationDrawable, so that onDestroy can
     * stop it.
     */
    private var mLoadingDrawable: AnimationDrawable? = null

    /**
     * Default arguments are read from uiRes at each call. The stroke width is cut to whole pixels,
     * so 1.5 px becomes 1. The white fill sits behind the padded QR bitmap.
     */
    private fun createRoundedBorderDrawable(
        borderColor: String = uiRes.qrCodeBorderColorRes,
        borderWidth: Float = dp(uiRes.qrCodeBorderWidthDp).toFloat(),
        cornerRadius: Float = dp(uiRes.qrCodeBorderRadiusDp).toFloat()
    ): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            this.cornerRadius = cornerRadius
            setStroke(borderWidth.toInt(), getColor(borderColor))
            // 设置背景色
            setColor(Color.WHITE)
        }
    }

    // 扫码上方 成功时展示二维码
    private fun createQRCodeImageView(scanId: String?, url: String?, size: Int): View? {
        // scanId is checked before url. Each failure is reported through onGenFailed and returns
        // null, which makes setGenSuccessStatus show the failed view.
        if (scanId.isNullOrEmpty()) {
            proxy.getCallback().onGenFailed(IllegalArgumentException("scanId empty"))
            return null
        }
        if (url.isNullOrEmpty()) {
            proxy.getCallback().onGenFailed(IllegalArgumentException("url empty"))
            return null
        }
        try {
            // Encoding errors are thrown here and handled by the catch below.
            val qrCodeBitmap = generateQRCodeBitmap(url, size)
            val imageView = ImageView(context).apply {
                setImageBitmap(qrCodeBitmap)
                layoutParams =
                    FrameLayout.LayoutParams(size, size) // 确保尺寸和创建Bitmap时一致
                scaleType = ImageView.ScaleType.FIT_CENTER // FIT_CENTER 保持比例居中 CENTER_CROP裁剪 CENTER_INSIDE保持比例
                // Padding inside the size by size view shrinks the area the bitmap is drawn in.
                // FIT_CENTER scales it down and keeps it square; for example, 200 px with 10 px
                // padding draws the code in 180 px.
                setPadding(
                    dp(uiRes.qrCodePaddingDp),
                    dp(uiRes.qrCodePaddingDp),
                    dp(uiRes.qrCodePaddingDp),
                    dp(uiRes.qrCodePaddingDp)
                )
                // 添加圆角边框
                background = createRoundedBorderDrawable()
            }
            // Success is reported before the wrapping layout is built, with the same scanId that
            // was passed in.
            proxy.getCallback().onGenSuccess(scanId)
            return FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                clipChildren = true
                clipToPadding = true
                addView(imageView)
            }
        } catch (e: Throwable) {
            // Any Throwable from encoding or building the views ends here. It is logged and
            // reported as a generation failure, and null is returned.
            error("createQRCodeImageView", e)
            proxy.getCallback().onGenFailed(e)
            return null
        }
    }

    // 生成二维码Bitmap
    private fun generateQRCodeBitmap(text: String, size: Int): Bitmap {
        val writer = QRCodeWriter()
        // MARGIN 0 drops ZXing's quiet zone so the code fills the bitmap, and UTF-8 lets non-ASCII
        // URLs encode.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to 0
        )

        // ZXing scales modules by a whole-number factor and centers them. When size is not a
        // multiple of the module count, a thin white border can remain even with margin 0.
        val bitMatrix =
            writer.encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // RGB_565 has no alpha channel and uses two bytes per pixel, which is enough for black and
        // white.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        // One setPixel call per pixel, so a 600 px code makes 360,000 calls on the calling thread.
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap.setPixel(
                    x,
                    y,
                    if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                )
            }
        }

        return bitmap
    }

    /**
     * Full-size default background; each of the four status views puts it at the bottom as its
     * base layer.
     */
    private fun getQRCodeDefaultView(context: Context): ImageView {
        val imageView = ImageView(context)
        imageView.setBackgroundResource(getDrawableId(uiRes.defaultBackgroundIconRes))
        imageView.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        return imageView
    }

    // 扫码上方，初始化和生成二维码中展示
    private fun getRoundDrawable(cornerRadius: Int, color: Int): GradientDrawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(color) // 背景色
        gradientDrawable.cornerRadius = cornerRadius.toFloat() // 圆角半径
        return gradientDrawable
    }

    /**
     * Layers from bottom to top: the default background, a centered rounded box, then the animated
     * icon centered inside the box.
     */
    private fun initStatusLoadingView(context: Context): RelativeLayout {
        val relativeLayout = RelativeLayout(context)
        // 二维码默认背景
        val defaultBackground = getQRCodeDefaultView(context)
        relativeLayout.addView(defaultBackground)
        // 中间加载区域
        val backgroundView = RelativeLayout(context)
        val backgroundDrawable = getRoundDrawable(
            dp(uiRes.loadingBoxRadiusDp),
            getColor(uiRes.loadingBackgroundColorRes)
        )
        backgroundView.background = backgroundDrawable
        val backgroundViewLayoutParams = RelativeLayout.LayoutParams(
            dp(uiRes.loadingBoxSizeDp),
            dp(uiRes.loadingBoxSizeDp)
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        relativeLayout.addView(backgroundView, backgroundViewLayoutParams)

        // 加载动画
        val loading = getDrawable(uiRes.loadingIconRes)
        // A loading resource that is not an AnimationDrawable is not shown at all, so the box
        // stays empty.
        if (loading is AnimationDrawable) {
            mLoadingDrawable = loading
        }
        mLoadingDrawable?.let {
            val imageView = ImageView(context).apply {
                setImageDrawable(it)
            }
            val layoutParams = RelativeLayout.LayoutParams(
                dp(uiRes.loadingIconSizeDp),
                dp(uiRes.loadingIconSizeDp)
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            backgroundView.addView(imageView, layoutParams)
            // The animation starts at build time and keeps running while other statuses are shown,
            // until onDestroy stops it.
            it.start()
        }
        return relativeLayout
    }

    private fun initStatusTimeOutView(context: Context): RelativeLayout {
        val relativeLayout = RelativeLayout(context)
        // 二维码默认背景
        val defaultBackground = getQRCodeDefaultView(context)
        relativeLayout.addView(defaultBackground)

        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The whole overlay is clickable. It switches to loading before asking for a refresh,
            // and the area stays on loading until a later set*Status call.
            setOnClickListener {
                updateStatusView(STATUS_LOADING)
                proxy.getCallback().onRefresh()
            }
        }
        val linearLayoutLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // 图标
        val imageView = ImageView(context).apply {
            setBackgroundResource(getDrawableId(uiRes.refreshIconRes))
        }
        val imageViewLayoutParams = LinearLayout.LayoutParams(
            dp(uiRes.statusIconWidthDp),
            dp(uiRes.statusIconHeightDp)
        )
        linearLayout.addView(imageView, imageViewLayoutParams)
        // 空白占位
        val spaceView = Space(context)
        val spaceViewLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(uiRes.statusTextTopGapDp))
        linearLayout.addView(spaceView, spaceViewLayoutParams)
        // 文本
        val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            // 兼容老代码
            text = getDisplayText(uiRes.refreshText, "scaned_qrcodeExpired_tip1", "scaned_qrcodeExpired_tip2")
            setTextColor(getColor(uiRes.refreshTextColor))
            // sp2Px already returns pixels, so the PX unit keeps the size from being scaled twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(uiRes.refreshTextSize))
        }
        val textViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.addView(textView, textViewLayoutParams)

        relativeLayout.addView(linearLayout, linearLayoutLayoutParams)
        return relativeLayout
    }

    /**
     * Same layout and refresh behavior as the timeout view, with the same refresh icon; only the
     * text and its color and size differ.
     */
    private fun initStatusQRCodeGenFailedView(context: Context): RelativeLayout {
        val relativeLayout = RelativeLayout(context)
        // 二维码默认背景
        val defaultBackground = getQRCodeDefaultView(context)
        relativeLayout.addView(defaultBackground)

        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setOnClickListener {
                updateStatusView(STATUS_LOADING)
                proxy.getCallback().onRefresh()
            }
        }
        val linearLayoutLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // 图标
        val imageView = ImageView(context).apply {
            setBackgroundResource(
                getDrawableId(uiRes.refreshIconRes)
            )
        }
        val imageViewLayoutParams = LinearLayout.LayoutParams(
            dp(uiRes.statusIconWidthDp),
            dp(uiRes.statusIconHeightDp)
        )
        linearLayout.addView(imageView, imageViewLayoutParams)
        // 空白占位
        val spaceView = Space(context)
        val spaceViewLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(uiRes.statusTextTopGapDp))
        linearLayout.addView(spaceView, spaceViewLayoutParams)
        // 文本
        val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            // 兼容老代码
            text = getDisplayText(uiRes.genFailedText, "scaned_qrcodeLoadFail_tip1", "scaned_qrcodeLoadFail_tip2")
            setTextColor(getColor(uiRes.genFailedTextColor))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(uiRes.genFailedTextSize))
        }
        val textViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.addView(textView, textViewLayoutParams)
        relativeLayout.addView(linearLayout, linearLayoutLayoutParams)
        return relativeLayout
    }

    /**
     * Same layout as the failed view, but with a success icon and no click listener, so tapping
     * does nothing.
     */
    private fun initStatusQRCodeScanSuccessView(context: Context): RelativeLayout {
        val relativeLayout = RelativeLayout(context)
        // 二维码默认背景
        val defaultBackground = getQRCodeDefaultView(context)
        relativeLayout.addView(defaultBackground)

        // 扫码完成后不需要任何点击效果
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        val linearLayoutLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        // 图标
        val imageView = ImageView(context).apply {
            setBackgroundResource(
                getDrawableId(uiRes.scanSuccessIconRes)
            )
        }
        val imageViewLayoutParams = LinearLayout.LayoutParams(
            dp(uiRes.statusIconWidthDp),
            dp(uiRes.statusIconHeightDp)
        )
        linearLayout.addView(imageView, imageViewLayoutParams)
        // 空白占位
        val spaceView = Space(context)
        val spaceViewLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(uiRes.statusTextTopGapDp))
        linearLayout.addView(spaceView, spaceViewLayoutParams)
        // 文本
        val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            // 兼容老代码
            text = getDisplayText(uiRes.scanSuccessText, "scaned_qrcodeScanSuccess_text1", "scaned_qrcodeScanSuccess_text2")
            setTextColor(getColor(uiRes.scanSuccessTextColor))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(uiRes.scanSuccessTextSize))
        }
        val textViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.addView(textView, textViewLayoutParams)
        relativeLayout.addView(linearLayout, linearLayoutLayoutParams)
        return relativeLayout
    }

    // 初始化
    fun createView(): View? {
        // The body runs only while mCenterView is null, so later calls return the same root
        // without rebuilding. The code view is not built here.
        mCenterView ?: let {
            mCenterView = RelativeLayout(context)
            mStatusLoadingView = initStatusLoadingView(context)
            mStatusTimeOutView = initStatusTimeOutView(context)
            mStatusQRCodeGenFailedView = initStatusQRCodeGenFailedView(context)
            mStatusQRCodeScanSuccessView = initStatusQRCodeScanSuccessView(context)
            // mStatus is still UNKNOWN at this point, so this passes the equality check and adds
            // the loading view. It also overrides any status recorded by set*Status calls made
            // before createView.
            updateStatusView(STATUS_LOADING)
        }
        return mCenterView
    }

    private fun getStatusView(): View? {
        // The else branch covers both LOADING and UNKNOWN.
        return when (mStatus) {
            STATUS_SCAN_TIME_OUT -> mStatusTimeOutView
            STATUS_QRCODE_GEN_SUCCESS -> mStatusQRCodeGenSuccessView
            STATUS_QRCODE_GEN_FAILED -> mStatusQRCodeGenFailedView
            STATUS_QRCODE_SCAN_SUCCESS -> mStatusQRCodeScanSuccessView
            else -> mStatusLoadingView // 其他情况
        }
    }

    // 二维码生成后 更新二维码扫码区显示
    fun setGenSuccessStatus(scanId: String?, scanUrl: String?): Boolean {
        // The stored code view is replaced even when the status does not change, so it always
        // holds the most recent URL, or null.
        mStatusQRCodeGenSuccessView =
            createQRCodeImageView(scanId, scanUrl, dp(uiRes.qrCodeSizeDp))
        // Without this reset, a second success while the code is already showing would hit the
        // equality check and leave the old QR view on screen.
        if (mStatus == STATUS_QRCODE_GEN_SUCCESS) mStatus = STATUS_UNKNOWN
        // Returns true when the status changed. A null view from createQRCodeImageView switches to
        // the failed view instead.
        return updateStatusView(if (mStatusQRCodeGenSuccessView != null) STATUS_QRCODE_GEN_SUCCESS else STATUS_QRCODE_GEN_FAILED)
    }

    // 扫码成功 扫码区显示提示
    fun setScanSuccessStatus(): Boolean {
        return updateStatusView(STATUS_QRCODE_SCAN_SUCCESS)
    }

    // 扫码超时 扫码区显示提示
    fun setTimeOutStatus(from: String): Boolean {
        // from is used only in this log line.
        log("setTimeOutStatus $from")
        return updateStatusView(STATUS_SCAN_TIME_OUT)
    }

    // 显示二维码加载中提示
    fun setLoadingStatus(): Boolean {
        return updateStatusView(STATUS_LOADING)
    }

    // 更新二维码扫码区显示
    private fun updateStatusView(newStatus: Int): Boolean {
        log("updateStatusView $mStatus->$newStatus")
        // A repeated status returns false without touching the views, so repeated calls do
        // nothing.
        if (mStatus == newStatus) {
            return false
        }
        // Before createView, mCenterView is null; the status is recorded and true is returned, but
        // nothing is shown.
        mStatus = newStatus
        mCenterView?.let {
            // Detaches the previous status view so it can be added again later; adding a view that
            // already has a parent throws IllegalStateException.
            it.removeAllViews()
            // Every status view is given the same square size as the QR code and centered, so the
            // area keeps one footprint across statuses.
            val layoutParams = RelativeLayout.LayoutParams(
                dp(uiRes.qrCodeSizeDp),
                dp(uiRes.qrCodeSizeDp)
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            it.addView(getStatusView(), layoutParams)
        }
        return true
    }

    /**
     * Only the loading animation is released; the views and the current status are kept.
     */
    fun onDestroy() {
        mLoadingDrawable?.stop()
        mLoadingDrawable = null
    }

    /**
     * Proxy metrics are used when present; otherwise the conversion falls back to ScanDisplay with
     * this context.
     */
    private fun sp2Px(value: Float): Float {
        proxy.getMetrics()?.let {
            return it.sp2Px(value)
        }
        return ScanDisplay.sp2Px(context, value)
    }

    /**
     * Same rule as sp2Px: proxy metrics first, then ScanDisplay.
     */
    private fun dp(value: Float): Int {
        proxy.getMetrics()?.let {
            return it.dp2Px(value)
        }
        return ScanDisplay.dp2Px(context, value)
    }

    private fun getDrawableId(res: String): Int {
        return ScanResources.getDrawableId(context, res)
    }

    private fun getDrawable(res: String): Drawable? {
        return ScanResources.getDrawable(context, res)
    }

    private fun getColor(res: String): Int {
        return ScanResources.getColor(context, res)
    }
    /**
     * Example: empty text with tip1 "A" and an empty tip2 gives "A". If all are empty, the result
     * is an empty string.
     */
    private fun getDisplayText(text: String, vararg defaultTextRes: String): String {
        // 优先直接使用具体值
        if (text.isNotEmpty()) {
            return text
        }
        // 使用老的资源文件定义的文字
        return defaultTextRes.map {
            ScanResources.getString(context, it)
        }.filter { it.isNotEmpty() }.joinToString("\n")
    }
}
