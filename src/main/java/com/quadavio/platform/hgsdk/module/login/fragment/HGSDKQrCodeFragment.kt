/*
 * Runs a QR-code login dialog on a 790dp-wide root. QRCodeManager draws the code and its states,
 * and NewApi supplies the scan id and URL, the scan status and the login token. After a scan id
 * arrives, a main-thread Runnable polls the status every 2 seconds for at most 300 seconds. A
 * returned scan code is exchanged for tokens, which are stored before the base class's basic and
 * grant calls run and the game callback is notified. mScanId, pollRunnable and elapsedTime are
 * shared by the network callbacks, the polling loop and the lifecycle methods. Below the code,
 * supported-app icons are spread over one to three rows according to the measured width of the
 * prefix text.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.config.model.ScanAppItem
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.http.business.OnTokenByScanCodeListener
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.module.login.LoginManager
import com.quadavio.platform.hgsdk.module.login.base.BaseLoginFragment
import com.quadavio.platform.hgsdk.statistic.EventProperty
import com.quadavio.platform.hgsdk.utils.DevicesUtils
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.WidgetUtils
import com.quadavio.platform.hgsdk.view.toast.ToastManager
import com.quadavio.scan.ScanLogger
import com.quadavio.scan.ScanMetrics
import com.quadavio.scan.qrcode.QRCodeCallback
import com.quadavio.scan.qrcode.QRCodeManager
import com.quadavio.scan.qrcode.QRCodeProxy
import com.quadavio.scan.qrcode.QRCodeUIResModel

import org.json.JSONObject

import kotlin.math.min

class HGSDKQrCodeFragment : BaseLoginFragment() {

    /**
     * Never visible at the same time as mBottomIcons; makeActiveRefreshButtonShow flips the two
     * together.
     */
    private var mActiveRefreshButton: TextView? = null
    private var mBottomIcons: View? = null
    /**
     * The first row sits beside the prefix text, the second is centred below it, and the third is
     * start-aligned under the second.
     */
    private var mAppListLayoutRowOne: LinearLayout? = null
    private var mAppListLayoutRowTwo: LinearLayout? = null
    private var mAppListLayoutRowThree: LinearLayout? = null

    /**
     * Bound to the main looper, so poll ticks run on the UI thread and their callbacks can touch
     * views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A local copy of the configured app list, cleared and refilled on each initVariable call.
     */
    private val mEnableScanAppList = arrayListOf<ScanAppItem>()

    /**
     * Together the two constants allow 300000 / 2000 = 150 status requests before a timeout.
     */
    companion object {
        // 轮询间隔(毫秒)
        private const val POLL_INTERVAL = 2000L
        // 总持续时间(毫秒)
        private const val TOTAL_DURATION = 300 * 1000L
    }

    // Runnable任务，用于轮询操作
    private var pollRunnable: Runnable? = null

    /**
     * Read from the "from" argument and only logged here.
     */
    private var openFrom: String? = null
    private var dp56 = 0
    /**
     * Grows by POLL_INTERVAL on each tick of pollRunnable and goes back to 0 in stopPolling.
     * pollRunnable is null whenever no polling chain exists.
     */
    private var elapsedTime = 0L
    /**
     * Makes sure the first scan-URL request runs once per fragment instance; onDestroy resets it.
     */
    private var isInitRequest = false
    private var qrCodeManager: QRCodeManager? = null

    /**
     * Holds the id of the current QR code. Polling is skipped while it is null or empty, and the
     * refresh event reports it as the previous id.
     */
    internal var mScanId: String? = null
    private var mScanUrl: String? = null
    /**
     * Starts at 0, so any icon layout done before it is assigned treats the prefix text as taking
     * no width.
     */
    internal var mPrefixTextWidth: Int = 0
    /**
     * Set in initView to 790dp minus two 56dp side margins, which is 678dp in pixels.
     */
    private var mSingleLineTotalSpace: Int = 0

    /**
     * Must run before initView, because initView calls createView on the manager built here and
     * uses dp56.
     */
    private fun initVariable() {
        arguments?.let {
            openFrom = it.getString("from")
        }
        log("openFrom:$openFrom")

        dp56 = dp(56f)

        mEnableScanAppList.clear()
        // The list is copied only when the configuration holds entries; otherwise it stays empty
        // and updateBottomIcons returns early.
        if (HGConfig.appConfig.enableScanAppList.isNotEmpty()) {
            mEnableScanAppList.addAll(HGConfig.appConfig.enableScanAppList)
        }

        qrCodeManager = QRCodeManager(requireContext(), buildQrCodeProxy())
    }

    /**
     * Each getter builds a new object on every call instead of caching one. The callback and
     * metrics objects receive this fragment.
     */
    private fun buildQrCodeProxy(): QRCodeProxy {
        return object : QRCodeProxy {
            override fun getCallback(): QRCodeCallback {
                return QrCodeFragmentCallback(this@HGSDKQrCodeFragment)
            }

            override fun getUiRes(): QRCodeUIResModel {
                return buildQrCodeUiRes()
            }

            override fun getLogger(): ScanLogger {
                return QrCodeLogger()
            }

            override fun getMetrics(): ScanMetrics {
                return QrCodeMetrics(this@HGSDKQrCodeFragment)
            }
        }
    }

    /**
     * All sizes are in dp, and QRCodeManager uses them to size the code, status icon and loading
     * box.
     */
    private fun buildQrCodeUiRes(): QRCodeUIResModel {
        return QRCodeUIResModel(
            qrCodeSizeDp = 340f,
            qrCodePaddingDp = 16f,
            statusIconWidthDp = 96f,
            statusIconHeightDp = 96f,
            statusTextTopGapDp = 24f,
            qrCodeBorderRadiusDp = 8f,
            loadingBoxSizeDp = 154f,
            loadingIconSizeDp = 100f,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Calls initVariable, then builds the views. Afterwards it shows the icons instead of the
        // refresh button and lays the icons out once, possibly before the prefix width is known.
        super.onCreateView(inflater, container, savedInstanceState)

        initVariable()

        val root = WidgetUtils.createDialogRootView(requireContext(), dialog)
        val dialogRoot = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(getDrawableId("hg_sdk_dialog_round_bg"))
            // The fixed 790dp width is the same figure that mSingleLineTotalSpace is derived from.
            layoutParams = RelativeLayout.LayoutParams(dp(790f), RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }
        root.addView(dialogRoot)
        initView(requireContext(), dialogRoot)
        makeActiveRefreshButtonShow(false)
        updateBottomIcons()
        return root
    }

    private fun makeActiveRefreshButtonShow(show: Boolean) {
        mActiveRefreshButton?.visibility = if (show) View.VISIBLE else View.GONE
        mBottomIcons?.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun initView(context: Context, dialogRoot: LinearLayout) {

        // 1. 添加 TopBar
        dialogRoot.addView(
            WidgetUtils.createBasicTopBar(context) {
                // The close button closes the dialog and reports code 1 to the game. Any other
                // top-bar action dismisses this page with code 1 and no extras.
                if (it == SDKConst.TopBarType.CLOSE) {
                    close()
                    notifyGameCallBack(1, "")
                } else {
                    dismissSelf(1, null)
                }
            },
            LinearLayout.LayoutParams(-1, dp(155f))
        )

        // 2. 添加主体内容
        val mainBody = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            setBackgroundResource(getDrawableId("hg_sdk_dialog_bg_texture"))
        }
        dialogRoot.addView(mainBody)

        // If createView returns null, no QR view is added and the rest of the body still builds.
        qrCodeManager?.createView()?.let { view ->
            mainBody.addView(view, LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, dp(56f), 0, dp(32f))
            })
        }

        val refreshButtonText = getString("hg_platform_qr_code_active_refresh")
        mActiveRefreshButton = WidgetUtils.createTextView(context, refreshButtonText) {
            onActiveRefresh()
        }

        mainBody.addView(mActiveRefreshButton, LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, 0, dp56)
        })

        mBottomIcons = initBottomPart(context)
        // 790dp − 2 × 56dp = 678dp, the width left between the icon block's side margins.
        mSingleLineTotalSpace = dp(790f) - dp56 * 2 // 790dp - 左右各56dp
        mBottomIcons?.layoutParams = LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            setMargins(dp56, 0, dp56, dp56)
        }
        mainBody.addView(mBottomIcons)
    }

    private fun onActiveRefresh() {
        // The event is tracked first, so it reports the old mScanId before a new one replaces it.
        EventProperty.obtain("c_qr_code_refresh")
            .add("previous_qr_code_id", mScanId)
            .add("qr_code_current_status", "pending")
            .add("qr_code_type", "login")
            .track()

        // Stopping polling also resets elapsedTime, which gives the next code a full 300-second
        // window. Polling is not restarted here; startPolling has to run again.
        stopPolling("active refresh")
        qrCodeManager?.setLoadingStatus()
        apiGetScanUrl(true, "active refresh")
        makeActiveRefreshButtonShow(false)
    }

    /**
     * Builds a vertical stack. The first line holds the prefix text and row one, and rows two and
     * three start out GONE.
     */
    private fun initBottomPart(context: Context): View {
        val mainLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }

        val firstLineLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }

        val textView = TextView(context).apply {
            text = getString("hg_platform_qr_code_support_platform_prefix_text")
            setTextColor(getColor("color_ff4d4d4d"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f).toFloat())
            // The listener receives this text view and this fragment and fires after layout, once
            // the text has a real width.
            viewTreeObserver.addOnGlobalLayoutListener(PrefixTextLayoutListener(this, this@HGSDKQrCodeFragment))
        }

        firstLineLayout.addView(textView)

        // 图标容器（第一行图标容器）
        mAppListLayoutRowOne = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        firstLineLayout.addView(mAppListLayoutRowOne)
        mainLayout.addView(firstLineLayout)

        mAppListLayoutRowTwo = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                setMargins(0, dp(16f), 0, dp(16f))
            }
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        mainLayout.addView(mAppListLayoutRowTwo)

        mAppListLayoutRowThree = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.START
            visibility = View.GONE
        }
        mainLayout.addView(mAppListLayoutRowThree)

        return mainLayout
    }

    /**
     * Keeps at most 10 apps, clears and hides all three rows, then picks one of three layouts. For
     * example, at 678dp of space with a 200dp prefix, 7 icons need 7 × 68 = 476dp, which is under
     * 478dp, so they share the first line. Eight icons need 544dp and fall to row two, because 8 ×
     * 48 + 7 × 20 = 524dp is under 678dp.
     */
    internal fun updateBottomIcons() {
        if (mEnableScanAppList.isEmpty()) {
            log("updateBottomIcons failed by mScanUrlMode enableScanAppList null")
            return
        }

        // subList returns a view of the list, not a copy.
        val finalAppList = if (mEnableScanAppList.size > 10) {
            mEnableScanAppList.subList(0, 10)
        } else {
            mEnableScanAppList
        }

        val iconSize = dp(48f)
        val iconPadding = dp(20f)

        val size = finalAppList.size
        mAppListLayoutRowOne?.removeAllViews()
        mAppListLayoutRowTwo?.removeAllViews()
        mAppListLayoutRowThree?.removeAllViews()

        mAppListLayoutRowOne?.visibility = View.GONE
        mAppListLayoutRowTwo?.visibility = View.GONE
        mAppListLayoutRowThree?.visibility = View.GONE

        // 判断图标能否和前缀文字放在同一行
        if (mSingleLineTotalSpace - mPrefixTextWidth > (iconSize + iconPadding) * size) {
            // The first test counts 68dp for every icon, including a gap after the last one.
            addIconsInLayout(mAppListLayoutRowOne, finalAppList) //一行
        } else if (mSingleLineTotalSpace > iconSize * size + iconPadding * (size - 1)) {
            // Row two is used when all icons fit on a line of their own without the prefix.
            mAppListLayoutRowTwo?.gravity = Gravity.CENTER //分两行
            addIconsInLayout(mAppListLayoutRowTwo, finalAppList)
        } else {
            //前两行放满，放到第三行
            val oneLineItemSize = calOneLineItemNum(mSingleLineTotalSpace, iconSize, iconPadding)
            // Otherwise row two takes as many icons as fit and row three takes the rest, with both
            // rows start-aligned.
            log("oneLineItemSize:$oneLineItemSize $mSingleLineTotalSpace $iconSize $iconPadding")
            mAppListLayoutRowTwo?.gravity = Gravity.START
            mAppListLayoutRowThree?.gravity = Gravity.START
            addIconsInLayout(mAppListLayoutRowTwo, finalAppList.subList(0, oneLineItemSize))
            addIconsInLayout(
                mAppListLayoutRowThree,
                finalAppList.subList(oneLineItemSize, finalAppList.size)
            )
        }
    }


    /**
     * Each icon is 48dp with a 20dp right margin except the last, so a row is 48n + 20(n − 1) dp
     * wide. A non-null layout is made visible even when the list is empty.
     */
    private fun addIconsInLayout(targetLayout: LinearLayout?, targetList: List<ScanAppItem>) {
        targetLayout?.let {
            for (i in targetList.indices) {
                val appItem = targetList[i]
                val showText = appItem.name
                val roundImageView = WidgetUtils.createRoundNetImage(requireContext(), appItem.iconUrl).apply {
                    setOnClickListener {
                        // The click passes the app name captured for this icon, so each icon shows
                        // its own label.
                        onIconClick(this, showText)
                    }
                }
                val layoutParams = LinearLayout.LayoutParams(dp(48f), dp(48f)).apply {
                    if (i != targetList.size - 1) {
                        setMargins(0, 0, dp(20f), 0)
                    }
                }
                it.addView(roundImageView, layoutParams)
            }
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Shows a dark rounded bubble with the app name and a down arrow above the tapped icon. Null
     * or empty names show nothing.
     */
    private fun onIconClick(v: View, showText: String?) {
        if (showText.isNullOrEmpty()) {
            return
        }
        val totalWidth = dp(500f)

        val rootView = LinearLayout(requireContext())
        rootView.orientation = LinearLayout.VERTICAL

        val textView = TextView(requireContext())
        textView.background = ViewHelper.getRoundDrawable(dp(12f), getColor("color_FF2E2E2E"))
        textView.gravity = Gravity.CENTER
        textView.text = showText
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(rootView.context, 15f).toFloat())
        textView.maxWidth = totalWidth
        textView.setPadding(dp(24f), dp(16f), dp(24f), dp(16f))
        textView.layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER
        }
        rootView.addView(textView)

        val imageView = ImageView(requireContext())
        imageView.setBackgroundResource(getDrawableId("hg_sdk_pop_window_arrow_down"))
        imageView.layoutParams = LinearLayout.LayoutParams(dp(28f), dp(14f)).apply {
            gravity = Gravity.CENTER
        }
        rootView.addView(imageView)

        // Measuring with UNSPECIFIED specs gives the bubble's natural size, which is needed to
        // position it before it is shown.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val rootViewWidth = rootView.measuredWidth
        val rootViewHeight = rootView.measuredHeight

        // The window is created as not focusable, and isOutsideTouchable lets a tap outside it
        // dismiss it.
        val popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 允许点击外部关闭
        popupWindow.isOutsideTouchable = true
        // Applies the hide-navigation and immersive flags to the popup content, so showing it
        // keeps the full-screen look.
        popupWindow.contentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // The bubble is centred over the icon and placed 8dp above it. For an icon at x = 1000
        // that is 48px wide and a 200px-wide bubble: 1000 + (48 − 200) / 2 = 924. The bubble width
        // used is capped at 500dp.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
            location[0] + (v.width - min(rootViewWidth, totalWidth)) / 2,
            location[1] - rootViewHeight - dp(8f)
        )
    }

    /**
     * The refresh flag is only logged. Each callback returns early when the host is gone, so views
     * are not touched after the fragment has left.
     */
    internal fun apiGetScanUrl(refresh: Boolean, from: String) {
        log("apiGetScanUrl refreshL$refresh from:$from")
        NewApi.getScanLoginTypeUrl(requireContext(), object : NewApiListener {
            override fun onSuccess(resultData: JSONObject?) {
                if (!isHostAlive()) {
                    log("getScanLoginTypeUrl onSuccess stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                    .add("result_type", "succeed").track()
                // With a non-null object, missing keys come back as empty strings; with a null
                // object, both values are null.
                val scanId = resultData?.optString("scanId")
                val scanUrl = resultData?.optString("scanUrl")

                val scanArray = resultData?.optJSONArray("enableScanAppList")
                // This updates the global config only. mEnableScanAppList is filled from the
                // config just in initVariable, so the icons shown now do not change.
                HGConfig.parseScanAppList(scanArray)

                mScanId = scanId
                mScanUrl = scanUrl
                qrCodeManager?.setGenSuccessStatus(mScanId, mScanUrl)
            }

            override fun onBizError(status: Int, resultData: JSONObject?, msg: String) {
                if (!isHostAlive()) {
                    log("getScanLoginTypeUrl onBizError stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                        .add("result_type", "fail").track()
                // A business error shows the server message. A network error, below, shows no
                // toast; both pass nulls to the manager.
                ToastManager.show(requireContext(), msg)
                qrCodeManager?.setGenSuccessStatus(null, null)
            }

            override fun onNetworkError(code: Int, msg: String) {
                if (!isHostAlive()) {
                    log("getScanLoginTypeUrl onNetworkError stopped by isHostAlive false")
                    return
                }
                EventProperty.obtain("c_qr_code_generate_request_end")
                    .add("result_type", "fail").track()
                qrCodeManager?.setGenSuccessStatus(null, null)
            }

        })
    }

    // 轮询请求扫码状态
    private fun apiLoopScanStatus() {
        // Each call is one poll tick, and it does nothing without a scan id.
        if (mScanId.isNullOrEmpty()) {
            log("apiLoopScanStatus failed")
            return
        }
        log("loopScanStatus mScanId:$mScanId")
        NewApi.loopScanStatus(requireContext(), mScanId!!, object : NewApiListener {
            override fun onSuccess(resultData: JSONObject?) {
                if (!isHostAlive()) {
                    log("loopScanStatus onSuccess stopped by isHostAlive false")
                    return
                }
                // The "authorized" event is tracked before the payload is checked.
                EventProperty.obtain("c_qr_code_status_update").add("qr_code_id", mScanId)
                    .add("qr_code_type","login")
                    .add("qr_code_current_status", "authorized")
                    .track()
                // With a non-null result this block runs even when the key is missing, because
                // optString then yields an empty string. Polling stops before the token exchange
                // so that no further ticks start.
                resultData?.optString("scanCode")?.let {
                    stopPolling("loopScanStatus 0")
                    apiTokenByScanCode(it)
                }
            }

            override fun onBizError(status: Int, resultData: JSONObject?, msg: String) {
                if (!isHostAlive()) {
                    log("loopScanStatus onBizError stopped by isHostAlive false")
                    return
                }

                // 100 changes nothing, 101 moves the manager to its scanned state, and 102 marks
                // the code expired and ends polling. Any other status is only logged.
                when (status) {
                    100 -> {
                        log("loopScanStatus $status, do nothing")
                        // ignore
                    }
                    101 -> {
                        EventProperty.obtain("c_qr_code_status_update").add("qr_code_id", mScanId)
                            .add("qr_code_type","login")
                            .add("qr_code_current_status", "pending")
                            .track()
                        qrCodeManager?.setScanSuccessStatus()
                    }
                    102 -> {
                        EventProperty.obtain("c_qr_code_status_update").add("qr_code_id", mScanId)
                                .add("qr_code_type","login")
                                .add("qr_code_current_status", "expired")
                                .track()
                        qrCodeManager?.setTimeOutStatus("loopScanStatus 102")
                        stopPolling("loopScanStatus 102")
                    }
                    else -> {
                        log("loopScanStatus onBizError $status $msg")
                    }
                }
                // Only status 101 shows the refresh button; every other business status, including
                // 100 and 102, shows the icons again.
                val isShowActiveRefreshButton = status == 101
                makeActiveRefreshButtonShow(isShowActiveRefreshButton)
            }

            override fun onNetworkError(code: Int, msg: String) {
                if (!isHostAlive()) {
                    log("loopScanStatus onNetworkError stopped by isHostAlive false")
                    return
                }
                log("loopScanStatus onNetworkError $code $msg")
            }

        })
    }

    private fun apiTokenByScanCode(scanCode: String) {

        // The loading view is hidden in both callbacks, but only while the host is alive.
        loadingShow()

        NewApi.tokenByScanCode(requireContext(), scanCode, object : OnTokenByScanCodeListener {
            override fun onSuccess(token: String?, deviceToken: String?, rememberLogin: Boolean) {

                if (!isHostAlive()) {
                    log("tokenByScanCode onSuccess stopped by isHostAlive false")
                    return
                }
                loadingHide()
                log("tokenByScanCode onSuccess rememberLogin:$rememberLogin")

                // 存储token
                UserConfig.getInstance().setToken(token, rememberLogin)
                UserConfig.getInstance().setDeviceToken(deviceToken)
                // 登入获取basic
                basicAndGrant()
            }

            override fun onFail(status: Int, msg: String) {
                if (!isHostAlive()) {
                    log("tokenByScanCode onFail stopped by isHostAlive false")
                    return
                }
                loadingHide()
                log("tokenByScanCode onFail status:$status msg:$msg")
                // A failed exchange closes this page with code 1 and passes the server message
                // under "errorMessage".
                dismissSelf(1, Bundle().apply {
                    putString("errorMessage", msg)
                })
            }

        })
    }

    /**
     * Runs basic first and runs grant only when basic returns code 0. A basic failure dismisses
     * the page with the message.
     */
    private fun basicAndGrant() {
        apiBasic { code, msg ->
            if (code == 0) {
                // basic returns code 0 means success

                fun onGrantFail(code: Int, msg: String) {
                    // Grant failure hides loading, routes back to the login page and toasts the
                    // message.
                    loadingHide()
                    log("grant onFail code:$code msg:$msg")
                    routeToLoginPage()
                    ToastManager.show(ctx(), msg)
                }

                fun onGrantSuccess(data: String) {
                    try {
                        // Grant succeed, get grant code & token from response
                        val json = JSONObject(data)
                        // Missing keys become empty strings. Only a body that is not valid JSON
                        // reaches the catch, which reports the result of canPlay instead.
                        val grantCode = json.optString("code")
                        val token = json.optString("token")
                        // notify SDK caller grant success & message
                        notifyGameCallBack(0, grantCode, token)
                    } catch (e: Throwable) {
                        // grant succeed, but parse result error
                        error("grant success parse msg error", e)
                        notifyGameCallBack(DevicesUtils.getInstance().canPlay(LoginManager.ctx()))
                    }
                }

                apiGrant { grantCode, grantMsg ->
                    if (grantCode == 200001) {
                        // Auto-login is saved only when the app config enables it. The dialog
                        // closes and the welcome view shows before the game is notified.
                        if (HGConfig.appConfig.enableAutoLogin) UserConfig.getInstance().setIsAutoLogin(requireContext(), true)
                        close()
                        Utils.showWelcomeView(requireContext())
                        onGrantSuccess(grantMsg)
                    } else {
                        onGrantFail(grantCode, grantMsg)
                    }
                }
            } else {
                loadingHide()
                log("basic onFail code:$code msg:$msg")
                dismissSelf(1, Bundle().apply {
                    putString("errorMessage", msg)
                })
            }
        }
    }

    /**
     * Does nothing while a chain already exists or after 300 seconds have passed; stopPolling must
     * reset the counter first. The first tick is posted right away. Each later tick requests the
     * status, adds 2000 ms and then re-posts itself, so the 151st run sees 300000 ms, stops and
     * shows the timeout state.
     */
    internal fun startPolling() {
        if (pollRunnable == null && elapsedTime < TOTAL_DURATION) {
            pollRunnable = object : Runnable {
                override fun run() {
                    if (elapsedTime >= TOTAL_DURATION) {
                        stopPolling(">= TOTAL_DURATION")
                        qrCodeManager?.setTimeOutStatus(">= TOTAL_DURATION")
                        return
                    }
                    apiLoopScanStatus() // 执行轮询操作
                    elapsedTime += POLL_INTERVAL // 增加已过去的时间
                    handler.postDelayed(this, POLL_INTERVAL) // 延迟执行下一次轮询
                }
            }
            handler.post(pollRunnable!!) // 立即开始第一次轮询
        }
    }

    override fun onResume() {
        super.onResume()
        // Removing the callbacks before posting again keeps a single chain. elapsedTime is kept,
        // so time spent paused does not count toward the limit.
        if (pollRunnable != null && elapsedTime < TOTAL_DURATION) {
            handler.removeCallbacks(pollRunnable!!) // 移除之前的回调
            handler.post(pollRunnable!!) // 重新启动轮询
        }
    }

    override fun onPause() {
        super.onPause()
        // pollRunnable is kept, not nulled, so onResume can restart the same chain.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable!!) // 移除轮询回调
        }
    }

    override fun onDialogPageResume() {
        super.onDialogPageResume()
        // The page view is tracked on every resume, but the first URL request runs only once.
        EventProperty.obtain("page_view")
            .add("page", onDialogPageName())
            .track()
        if (!isInitRequest) {
            isInitRequest = true
            apiGetScanUrl(false,"onDialogPageResume")
        }
    }

    override fun onDialogPageName(): String {
        return "qr_code_login"
    }

    override fun isNeedHandleErrorCase(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting the flag and stopping polling ensures that no further ticks run once the
        // fragment is destroyed.
        isInitRequest = false
        qrCodeManager?.onDestroy()
        stopPolling("onDestroy")
    }

    internal fun stopPolling(from: String) {
        log("stopPolling $from")
        // elapsedTime is reset even when no chain exists.
        pollRunnable?.let {
            handler.removeCallbacks(it) // 移除轮询回调
            pollRunnable = null
        }
        elapsedTime = 0L // 重置已过去的时间
    }

    // 计算一行最多能放下的图标数量
    private fun calOneLineItemNum(total: Int, size: Int, space: Int): Int {
        // Returns the largest count i whose width, size × i + space × (i − 1), is strictly below
        // total. For example, with total 300, size 48 and space 20: i = 4 gives 252, which fits,
        // and i = 5 gives 320, so it returns 4. If a single icon does not fit, it returns 0.
        var i = 1
        while (true) {
            if (total <= size * i + space * (i - 1)) {
                return i - 1
            }
            i++
        }
    }

}
