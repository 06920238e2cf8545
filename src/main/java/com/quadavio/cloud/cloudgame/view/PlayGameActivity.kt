/*
 * Runs one cloud game stream inside an Activity. onCreate sets up the window, the sensors, a game
 * overlay with reminder views and a one-line cloud input bar, and server-message routing,
 * registers the LiveData observers, and then starts the game through HGCloudGameSdk using the
 * intent extras. From then on the ViewModel's LiveData drives the UI: game start shows the float
 * ball, game errors become dialogs that mostly finish the Activity, and cloud-input events open
 * the keyboard and send the typed text back to the game. Touch, motion and key input go to the SDK
 * only after the game has started. onDestroy releases everything and exits the game, except when
 * the destroy is a configuration-change recreate that should keep the session.
 */
package com.quadavio.cloud.cloudgame.view

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Display
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.OtherAppService
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.base.HGStartGameEntity
import com.quadavio.cloud.cloudgame.bridge.CloudBridge
import com.quadavio.cloud.cloudgame.bridge.GameUIEventKey
import com.quadavio.cloud.cloudgame.bridge.WLGameErrorCode
import com.quadavio.cloud.cloudgame.databinding.PlayGameActivityBinding
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationManager
import com.quadavio.cloud.cloudgame.message.ServerMessageDataType
import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.cloudgame.message.ServerMessagePollTrigger
import com.quadavio.cloud.cloudgame.message.ServerMessageUIHelper
import com.quadavio.cloud.cloudgame.message.ServerMessageUiStyle
import com.quadavio.cloud.cloudgame.message.ServerReminderView
import com.quadavio.cloud.cloudgame.message.marquee.ServerMarqueeUIHelper
import com.quadavio.cloud.cloudgame.model.GameErrorMessage
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel
import com.quadavio.cloud.cloudgame.security.GameSecurityChecker
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IShareService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.tools.NetworkChangeListenerHandle
import com.quadavio.cloud.core.tools.NetworkState
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.SafeArea
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.architecture.KeepAboveGameOverlay
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.utils.ResourceConfigChangeTracker
import com.quadavio.cloud.coreui.utils.SafeAreaManager
import com.quadavio.cloud.coreui.widget.HGCloudButton
import com.lzf.easyfloat.EasyFloat
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID
import javax.inject.Inject
import kotlin.math.abs
import org.json.JSONObject

/**
 * The Activity listens for safe-area changes; it registers with SafeAreaManager in initObserver
 * and unregisters at the end of onDestroy.
 */
@AndroidEntryPoint
class PlayGameActivity : Hilt_PlayGameActivity<PlayGameActivityBinding>(),
    SafeAreaManager.OnSafeAreaChangedListener {

    /**
     * The base class uses this layout to create mViewBinding, which every later view lookup goes
     * through.
     */
    override fun getLayoutId(): Int {
        return R.layout.play_game_activity
    }

    /**
     * The injected fields are lateinit, so reading one before injection has happened throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var cloudBridge: CloudBridge

    @Inject
    lateinit var webviewService: IWebViewService

    @Inject
    lateinit var loginService: ILoginService

    @Inject
    lateinit var shareService: IShareService

    @Inject
    lateinit var eventLogService: IEventLogService

    @Inject
    lateinit var cloudAppService: OtherAppService

    @Inject
    lateinit var gameVibrationManager: GameVibrationManager

    /**
     * The marquee helper gets this Activity as host once mIsStartGame turns true. It is raised by
     * the fragment callbacks, suspended on game errors and detached in onDestroy.
     */
    @Inject
    lateinit var marqueeUIHelper: ServerMarqueeUIHelper

    /**
     * It is polled with ON_START_GAME from the mIsStartGame observer and with ON_RESUME_PLAY_GAME
     * in onResume.
     */
    @Inject
    lateinit var serverMessageManager: ServerMessageManager

    /**
     * It is created in initServerMessagePresentation, after initOverlay. That is why
     * bindOverlayViews checks isInitialized before calling it.
     */
    private lateinit var messageUIHelper: ServerMessageUIHelper

    /**
     * It is created in initOverlay right after the first bindOverlayViews call, so that first call
     * skips the reattach branch.
     */
    private lateinit var reminderViewHelper: ReminderViewHelper

    /**
     * The ViewModel holds all stream state that the observers below react to. Its LiveData values
     * outlive a configuration-change recreate of this Activity.
     */
    private val viewModel by viewModels<PlayGameViewModel>()

    // EasyFloat 悬浮球管理器
    private var floatBallManager: FloatBallManager? = null

    /** 折叠屏展开态（smallestScreenWidthDp >= 600） */
    private var foldExpandedState = false
    /**
     * It is built from the configuration at creation and decides in onConfigurationChanged whether
     * the background images must be reloaded.
     */
    private lateinit var bgConfigChangeTracker: ResourceConfigChangeTracker

    /** 游戏设置弹窗 */
    private var settingFragment: GameSettingFragment? = null

    /** 键盘面板高度 */
    private var mHeightDifference = -1

    /** 屏幕高度 */
    private var mScreenHeight = 0

    /**
     * This flag hands a value to the mCloudInputIsHide observer. hideCloudInputSoftKeyboard sets
     * it before updating the LiveData, and the observer reads it, sends the input and resets it to
     * false.
     */
    private var isSubmitInputSuccess = false
    private lateinit var inputManager: InputMethodManager
    private lateinit var reminderView: ReminderView
    private lateinit var serverReminderView: ServerReminderView
    /**
     * The handle returned by registration is needed to unregister in onDestroy, after which it is
     * cleared.
     */
    private var networkChangeListenerHandle: NetworkChangeListenerHandle? = null
    /**
     * It is configured from remote config in onCreate, paused and resumed with the Activity,
     * switched by mSensorSwitch and released in onDestroy.
     */
    private lateinit var gravitySensorReporter: GravitySensorReporter
    /**
     * It is null before initOverlay and after onDestroy. Every use reads it into a local or uses
     * ?. so that a missing overlay is simply skipped.
     */
    private var playGameOverlay: PlayGameOverlay? = null

    /**
     * 其他 DialogFragment 恢复时，把游戏层 overlay 重新置顶；
     * [PlayGameOverlayFragment] 与 [KeepAboveGameOverlay] 除外，IMarqueeOverlay 同时把跑马灯置顶。
     */
    private val overlayBringToFrontCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        // Filters run in order. Non-dialog fragments, the overlay's own fragment and
        // KeepAboveGameOverlay dialogs change nothing. IMarqueeOverlay dialogs first raise the
        // marquee and then the overlay, and any other dialog raises only the overlay.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f !is DialogFragment) return
            if (f is PlayGameOverlayFragment) return
            if (f is KeepAboveGameOverlay) return
            if (f is IMarqueeOverlay) marqueeUIHelper.bringToFront(this@PlayGameActivity)
            playGameOverlay?.bringToFront()
        }
    }

    /**
     * This override receives framework android.app.Fragment attachments, not AndroidX ones. The
     * decision comes from shouldBringMarqueeAbove, fed with the fragment type and the bulletin
     * state.
     */
    override fun onAttachFragment(fragment: android.app.Fragment) {
        super.onAttachFragment(fragment)
        val needsBringAbove = shouldBringMarqueeAbove(
            isMarqueeOverlay = fragment is IMarqueeOverlay,
            isBulletinOpening = webviewService.isBulletinOpening(this),
        )
        if (!needsBringAbove) return
        // 推迟到主线程下一次循环再调整跑马灯与游戏层的层级
        ThreadUtil.postToUiThread {
            // The marquee action is passed first and the overlay action second.
            // bringMarqueeBelowOverlay decides how to run them.
            bringMarqueeBelowOverlay(
                { marqueeUIHelper.bringToFront(this) },
                { playGameOverlay?.bringToFront() },
            )
        }
    }

    /**
     * The height is the screen height minus the bottom of the visible frame. Differences up to 15%
     * of the screen count as no keyboard. Example: with a 2400 px screen, a bottom of 1500 gives
     * h=900 against a threshold of 360, so it returns 900. A bottom of 2300 gives h=100 and
     * returns 0.
     */
    private fun getInputPanelHeight(): Int {
        val r = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(r)
        if (mScreenHeight == 0) {
            mScreenHeight = resources.displayMetrics.heightPixels
        }
        val h = mScreenHeight - r.bottom
        val diff = (mScreenHeight * 0.15).toInt()
        /**
         * 键盘关闭状态下该值可能会出现小于0的情况
         */
        return if (h > diff) h else 0
    }

    /**
     * The order matters: the flag must be stored before mCloudInputIsHide changes, because that
     * LiveData's observer reads it. The overlay's own UI is hidden here, and the text is sent by
     * the observer.
     */
    private fun hideCloudInputSoftKeyboard(submit: Boolean) {
        this.isSubmitInputSuccess = submit
        val overlay = playGameOverlay
        if (overlay != null) {
            val input = overlay.cloudInput
            // If the input is not attached to a window, its token is null, so the decor view's
            // token is used to close the keyboard instead.
            var token = input.windowToken
            if (token == null) {
                token = this.window.decorView.windowToken
            }
            inputManager.hideSoftInputFromWindow(token, 0)
            input.clearFocus()
            overlay.setCloudInputBarVisible(false)
        }
        // This always runs, even without an overlay. It triggers the observer, which sends the
        // current text with the submit flag.
        viewModel.mCloudInputIsHide.updateLiveData(true)
        cloudGameLogger.d(TAG, "hideCloudInputSoftKeyboard() submitStatus=${this.isSubmitInputSuccess}")
    }

    /**
     * 单行云输入框的“提交/确定”事件判定：
     * 1. 系统 IME Action（GO / SEND / DONE）；
     * 2. 软键盘或外接硬件键盘的回车键（KEYCODE_ENTER 的 ACTION_DOWN / ACTION_UP）。
     */
    private fun isCloudInputSubmitEditorAction(actionId: Int, event: KeyEvent?): Boolean {
        return when {
            actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE ->
                true
            event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ->
                event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP
            else -> false
        }
    }

    /** 上次编辑器提交的 uptime，用于吸收同一次操作带来的连续提交事件 */
    private var lastCloudInputEditorSubmitUptime: Long = 0L

    /**
     * The order follows the dependencies. The overlay and reminderViewHelper must exist before
     * initServerMessagePresentation, whose canPresent lambda reads reminderViewHelper. Both
     * helpers must exist before attachMessageHelper. Observers are registered before startGame so
     * that no early LiveData update is missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cloudGameLogger.d(TAG, "onCreate() start")
        // This records the fold state of this instance. It is later saved for the next instance
        // and compared at destroy time.
        foldExpandedState = isFoldExpanded(resources.configuration)
        bgConfigChangeTracker = ResourceConfigChangeTracker(resources.configuration)
        // Here savedInstanceState comes from the previous instance; it is null on a first launch,
        // and then nothing happens.
        markFoldRecreateSource(savedInstanceState, foldExpandedState)

        // The screen stays on for the whole session, and onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applyFixedRefreshRate()
        inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        gravitySensorReporter = GravitySensorReporter(this)
        // Remote config switches gravity reporting and vibration on or off per device before any
        // input is handled.
        gravitySensorReporter.setGravitySupported(RuntimeConfigManager.getRemoteConfig().gameConfig.sensor.gravity)
        gameVibrationManager.setVibrationSupported(RuntimeConfigManager.getRemoteConfig().gameConfig.sensor.vibration)
        mViewBinding.viewmodel = viewModel
        // 全局布局监听器
        mViewBinding.playGameLayout.viewTreeObserver.addOnGlobalLayoutListener(listener)

        // 网络变化监听
        networkChangeListenerHandle = NetworkUtils.registerNetworkChangeListener(this) {
            cloudGameLogger.d(TAG, "onCreate() network changed! state=$it")
            handleOnNetworkChanged(it)
        }

        initOverlay()
        initServerMessagePresentation()
        reminderViewHelper.attachMessageHelper(messageUIHelper)
        initObserver()
        startGame()
        // Session and node id are passed as lambdas, so each event reads the values current at
        // that time rather than those at onCreate.
        PlayGameEventBridge.init(
            log = eventLogService,
            session = { viewModel.mGameSessionId.value.orEmpty() },
            nodeId = { viewModel.nodeIdForAnalytics() },
        )
        // The checker is started here and stopped in onDestroy. It is held in a nullable field so
        // that stop is skipped if it was never created.
        gameSecurityChecker = GameSecurityChecker(eventLogService).also { it.start() }
    }

    private var gameSecurityChecker: GameSecurityChecker? = null

    /**
     * 尽量把当前窗口刷新率锁定到 [TARGET_REFRESH_RATE]。
     * 做法：优先在当前分辨率下挑选物理像素一致的离目标刷新率最近的 [Display.Mode]，
     * 同时在 [WindowManager.LayoutParams.preferredRefreshRate] 兜底。
     * 是否能真实锁到 60Hz 仍由平台策略决定，这里不做强保证。
     */
    private fun applyFixedRefreshRate() {
        val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.display
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay
        } ?: return
        val layoutParams = window.attributes
        val currentMode = display.mode
        val sameResolutionModes = display.supportedModes.filter {
            it.physicalWidth == currentMode.physicalWidth &&
                it.physicalHeight == currentMode.physicalHeight
        }
        // minByOrNull returns the first mode with the smallest distance. On a tie, the mode listed
        // earlier wins, and on an empty list it returns null.
        val target = sameResolutionModes.minByOrNull {
            abs(it.refreshRate - TARGET_REFRESH_RATE)
        }
        if (target != null) {
            layoutParams.preferredDisplayModeId = target.modeId
        }
        // The preferred refresh rate is set even when no mode matched. The attributes are only
        // applied when they are reassigned to the window below.
        layoutParams.preferredRefreshRate = TARGET_REFRESH_RATE
        window.attributes = layoutParams
        cloudGameLogger.d(
            TAG,
            "applyFixedRefreshRate() request=${TARGET_REFRESH_RATE}Hz, current=${display.refreshRate}Hz"
        )
    }

    /**
     * 初始化游戏层 overlay：
     * - [PlayGameOverlay] 挂到此 Activity 之上，并绑定其中的提示 view 与云输入栏；
     * - 创建 [ReminderViewHelper] 并同步初始网络状态
     */
    private fun initOverlay() {
        // The overlay has to be attached before bindOverlayViews, which returns early when
        // playGameOverlay is null.
        playGameOverlay = PlayGameOverlay.attach(this)
        bindOverlayViews()
        reminderViewHelper = ReminderViewHelper(
            reminderView = reminderView,
            isGameStarted = { viewModel.mIsStartGame.value == true },
        )
        // The helper starts with the network state at launch, because the change listener reports
        // only later transitions.
        reminderViewHelper.syncInitialNetworkState(NetworkUtils.getNetworkState())
        // With recursive set to false, only fragments managed directly by supportFragmentManager
        // trigger the callback, not their child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(overlayBringToFrontCallback, false)
    }

    /** 统一服务端公告路由；界面样式固定为 [ServerMessageUiStyle.PLAY_STREAM_COMPACT] */
    private fun initServerMessagePresentation() {
        messageUIHelper = ServerMessageUIHelper(
            activity = this,
            serverMessageManager = serverMessageManager,
            styleResolver = {
                ServerMessageUiStyle.PLAY_STREAM_COMPACT
            },
            // dataType 1 的消息由 reminderViewHelper 展示
            canPresent = { item ->
                item.dataType != ServerMessageDataType.RUNTIME_NOTICE ||
                    !reminderViewHelper.isLongTimeNoOptionVisible()
            },
            streamNoticePresenter = { item, onHidden ->
                if (item.dataType == ServerMessageDataType.RUNTIME_NOTICE) {
                    reminderViewHelper.presentRuntimeNotice(item, onHidden)
                } else {
                    serverReminderView.showServerMessage(item, onHidden)
                }
            },
            currentGameSessionId = { viewModel.mGameSessionId.value.orEmpty() },
        )
        messageUIHelper.attach()
    }

    /**
     * 按 [reminderView] 当前可见性调整服务端通知卡片顶边距：
     *  - [reminderView] 可见：serverReminder.topMargin = 8dp
     *  - [reminderView] 不可见：serverReminder.topMargin = 12dp
     */
    private fun syncReminderStackMargins() {
        // If serverReminderView is not inside a ConstraintLayout, the cast yields null and the
        // margin is left alone.
        val lp = serverReminderView.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val targetTopMarginPx = if (reminderView.visibility == View.VISIBLE) {
            resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_8)
        } else {
            resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_12)
        }
        if (lp.topMargin != targetTopMarginPx) {
            lp.topMargin = targetTopMarginPx
            serverReminderView.layoutParams = lp
        }
    }

    /**
     * 取出 [playGameOverlay] 的各个子 view，并绑定到本页的 ReminderView / ServerReminderView / 云输入区点击事件。
     * 若 [reminderViewHelper] 已创建，则把新的 ReminderView 重新挂接给它。
     */
    private fun bindOverlayViews() {
        val overlay = playGameOverlay ?: return
        reminderView = overlay.reminderView
        serverReminderView = overlay.serverReminderView
        // Both views report stack layout changes here, so a visibility change on either one
        // updates the margin.
        reminderView.onStackLayoutChanged = { syncReminderStackMargins() }
        serverReminderView.onStackLayoutChanged = { syncReminderStackMargins() }
        syncReminderStackMargins()
        setupCloudInputClickListeners()
        if (::reminderViewHelper.isInitialized) {
            reminderViewHelper.reattachReminderView(reminderView)
            // view 重新挂接后重新评估公告展示
            if (::messageUIHelper.isInitialized) {
                messageUIHelper.reevaluatePresentation()
            }
        }
    }

    /**
     * 把云输入栏相关点击/提交监听绑到当前 [playGameOverlay] 的 UI 上。
     */
    private fun setupCloudInputClickListeners() {
        val overlay = playGameOverlay ?: return
        overlay.cloudInputBar.setOnClickListener {
            hideCloudInputSoftKeyboard(false)
        }
        overlay.cloudInputCompleteBtn.setOnClickListener {
            hideCloudInputSoftKeyboard(true)
        }
        overlay.cloudInputCancelBtn.setOnClickListener {
            hideCloudInputSoftKeyboard(false)
        }
        // 编辑器动作（IME Action 或回车键）触发提交
        overlay.cloudInput.setOnEditorActionListener { _, actionId, event ->
            if (!isCloudInputSubmitEditorAction(actionId, event)) return@setOnEditorActionListener false
            // 吸收同一次按键在不同事件源 / Action 下的连续触发，避免一次提交出现多份 OnInputMessage
            val now = SystemClock.uptimeMillis()
            // Example: Enter down at t=1000 submits, Enter up at t=1040 is swallowed because 40 <
            // 300, and the next press at t=1500 submits again. A swallowed event still returns
            // true so that it is consumed.
            if (now - lastCloudInputEditorSubmitUptime < 300L) {
                return@setOnEditorActionListener true
            }
            lastCloudInputEditorSubmitUptime = now
            hideCloudInputSoftKeyboard(true)
            true
        }
    }

    /**
     * 观察者
     */
    private fun initObserver() {
        // The observer runs for both true and false: loading is hidden and the float ball is
        // attempted either way. showExitView may skip when the Activity is not yet resumed, and
        // onResume tries again.
        viewModel.mIsStartGame.observe(this) {
            cloudGameLogger.d(TAG, "initObserver() mIsStartGame value=$it")
            // 隐藏加载界面并显示悬浮球
            mViewBinding.loadingGroup.visibility = View.GONE
            showExitView()
            if (it == true) {
                // The anti-addiction callback is posted to the UI thread because
                // showAntiAdditionAlert inflates views into the decor view.
                loginService.registerHGAntiAddictionListener {
                    ThreadUtil.postToUiThread {
                        showAntiAdditionAlert()
                    }
                }
                reminderViewHelper.onGameStarted()
                gameVibrationManager.start()
                marqueeUIHelper.attachHost(this)
            }
            // 重新评估公告展示后拉取开局消息
            messageUIHelper.reevaluatePresentation()
            // Presentation is re-evaluated before polling, so the start-of-game messages are
            // judged against the new started state.
            serverMessageManager.pollMessage(ServerMessagePollTrigger.ON_START_GAME)
        }
        // mSensorSwitch must not hold null here, because the !! would throw NullPointerException.
        viewModel.mSensorSwitch.observe(this) { on ->
            gravitySensorReporter.setSendGravity(on!!)
        }
        // 监听保活状态变化
        viewModel.mKeepAliveGame.observe(this) {
            cloudGameLogger.d(TAG, "initObserver() mKeepAliveGame value=$it")
            if (it == true) {
                viewModel.startKeepAlive()
            } else {
                viewModel.stopKeepAlive()
            }
        }
        // Only true closes the Activity. onDestroy then decides whether the game session also
        // ends.
        viewModel.mGameExit.observe(this) {
            if (it == true) {
                finish()
            }
        }
        // 监听Game UI事件
        observerUIEvent()
        // 监听Game Error
        observerGameError()
        // 启动分享监听
        shareService.startShareSession()
        // 监听安全区域变化
        SafeAreaManager.addSafeAreaListener(this)
        // The WebView mask and the login mask both hide the float ball while open and restore it
        // when closed. Before the ball exists, both do nothing.
        webviewService.registerCloudMaskOpenListener {
            if (it == true) {
                floatBallManager?.dismiss()
            } else {
                floatBallManager?.restoreDismiss()
            }
        }
        loginService.registerCloudMaskOpenListener {
            if (it == true) {
                floatBallManager?.dismiss()
            } else {
                floatBallManager?.restoreDismiss()
            }
        }
    }

    /**
     * 监听Game UI事件
     */
    private fun observerUIEvent() {
        setupCloudInputClickListeners()
        // The event's data must be JSON. A missing "content" key gives an empty string, while
        // malformed JSON is caught below and the bar is not shown.
        viewModel.mCloudInputEvent.observe(this) {
            cloudGameLogger.d(TAG, "observerUIEvent() OpenKeyBoard content=$it")
            if (it == null) return@observe
            // 游戏层 overlay 不存在时忽略
            val overlay = playGameOverlay ?: return@observe
            try {
                val value = JSONObject(it.data).optString("content")
                val input = overlay.cloudInput
                input.setText(value)
                // 设置光标位置到文本末尾
                input.setSelection(input.text.length)
                // 设置软键盘回车键样式，并通过反射把光标 drawable 替换为内置 cursor drawable
                input.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
                // The cursor drawable is set by writing TextView's private field through
                // reflection. If that fails, the error is logged and the input keeps its default
                // cursor.
                try {
                    val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    field.isAccessible = true
                    field.setInt(input, R.drawable.cloud_input_cursor)
                } catch (e: Exception) {
                    cloudGameLogger.e(TAG, "Failed to set cursor color: ${e.message}")
                }
                // 显示云输入栏（输入框 + 完成 + 取消）
                overlay.setCloudInputBarVisible(true)
                // 设置EditText可编辑
                input.isFocusable = true
                input.isFocusableInTouchMode = true
                input.requestFocus()
                // Opening the keyboard is posted so that it runs after the current pass, once the
                // focus request has been handled.
                ThreadUtil.postToUiThread {
                    // 以SHOW_FORCED的方式显示键盘
                    inputManager.showSoftInput(input, InputMethodManager.SHOW_FORCED)
                }
                // This marks the input as open so that the mCloudInputIsHide observer shows the
                // bar. The same LiveData going true later sends the text.
                viewModel.mCloudInputIsHide.updateLiveData(false)
            } catch (ex: Exception) {
                cloudGameLogger.e(TAG, "observerUIEvent() ex=${ex.message}")
                eventLogService.reportBusinessException(ex)
            }
        }

        // When true, the text is read, the field cleared, the bar hidden, and the text sent with
        // the current submit flag, which is then reset. This also fires for the startup hide from
        // the layout listener; sendInputToGame drops that call when no input event exists yet.
        viewModel.mCloudInputIsHide.observe(this) {
            cloudGameLogger.d(TAG, "observerUIEvent() mCloudInputIsHide value=$it, isSubmitInputSuccess=$isSubmitInputSuccess")
            val overlay = playGameOverlay ?: return@observe
            if (it == true) {
                val value = overlay.cloudInput.text.toString()
                overlay.cloudInput.setText("")
                overlay.setCloudInputBarVisible(false)
                sendInputToGame(value, isSubmitInputSuccess)
                isSubmitInputSuccess = false
            } else {
                overlay.setCloudInputBarVisible(true)
            }
        }

        // 监听Toast事件
        viewModel.mToastEvent.observe(this) {
            // A null value returns early, so ToastObserver only receives real events.
            ToastObserver().onChanged(it ?: return@observe)
        }

        // 监听Game Loading事件
        viewModel.mIsShowLoading.observe(this) {
            cloudGameLogger.d(TAG, "observerUIEvent() mIsShowLoading=$it")
            if (it == null) return@observe
            mViewBinding.reconnectGroup.visibility = if (it) View.VISIBLE else View.GONE
            viewModel.mIsShowLoading.value = null
        }

        // 监听Game Notice事件（长时间无操作提示）
        viewModel.mGameNotice.observe(this) { value ->
            cloudGameLogger.d(TAG, "observerUIEvent() mGameNotice=$value")
            // mGameNotice must not hold null here, because the !! would throw
            // NullPointerException.
            reminderViewHelper.handleLongTimeNoOptionNotice(value!!)
        }

        // 监听踢出用户弹窗事件
        viewModel.mDialogEvent.observe(this) {
            if (it == null) return@observe
            when (it) {
                GameUIEventKey.GAME_KICK_OUT_USER -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_reason_other_device),
                        rightBtnAction = {
                            viewModel.mDialogEvent.value = null
                            finish()
                        },
                    ))
                }
                else -> {}
            }
        }

        // 游戏内设置菜单状态变化监听（用于收起悬浮球）
        viewModel.mSettingFragmentVisible.observe(this) { visible ->
            cloudGameLogger.d(TAG, "observerUIEvent() mSettingFragmentVisible=$visible")
            // 当设置窗口关闭时，让悬浮球自动收起
            if (visible != true) {
                // Any value other than true, including null, counts as closed and collapses the
                // float ball.
                floatBallManager?.onMenuClosed()
            }
        }
    }

    /**
     * 监听Game Error
     */
    private fun observerGameError() {
        viewModel.mGameError.observe(this) {
            if (it == null) return@observe
            // 游戏侧错误弹窗出现后，直接隐藏长时间无操作提示
            reminderViewHelper.dismissLongTimeNoOptionNotice(false)
            // 错误流程接管后挂起跑马灯，避免与错误 UI 重叠
            marqueeUIHelper.setHostPresentable(this, false)
            cloudGameLogger.d(TAG, "observerGameError() code=${it.code}, message=${it.message}")
            // Most codes show a single-button dialog whose button finishes the Activity.
            // Connection codes offer a retry, the start-game codes also log out, and kick-out is
            // decoded in onKickOutUser.
            when (it.code) {
                // 用户被踢
                WLGameErrorCode.KICK_OUT_USER.value -> {
                    onKickOutUser(it)
                }
                // 用户长时间无操作
                WLGameErrorCode.USER_LONG_TIME_NO_OPTION.value -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_exit_long_time_no_option),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                WLGameErrorCode.LOGIN_ON_OTHER_DEVICE.value -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_login_on_other_device),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                // These three codes use the two-button retry dialog instead of a single-button
                // one.
                WLGameErrorCode.CONNECT_SERVER_FAILED.value,
                WLGameErrorCode.CONNECT_SERVER_TIMEOUT.value,
                WLGameErrorCode.GAME_SERVER_CONNECT_CLOSED.value,
                -> {
                    // 服务器连接失败/超时 || 服务器连接断开
                    showIsRetry(it)
                }
                WLGameErrorCode.GAME_EXIT_1011.value,
                WLGameErrorCode.GAME_EXIT_1012.value,
                WLGameErrorCode.GAME_EXIT_1013.value,
                WLGameErrorCode.GAME_EXIT_1017.value,
                WLGameErrorCode.GAME_EXIT_1018.value,
                WLGameErrorCode.GAME_EXIT_1019.value,
                WLGameErrorCode.GAME_START_TOO_SLOW.value, // 游戏启动速度慢
                WLGameErrorCode.GAME_BLACK_SCREEN.value, // 云游戏黑屏错误
                WLGameErrorCode.WL_ERROR_1080.value,
                WLGameErrorCode.WL_ERROR_1090.value,
                WLGameErrorCode.WL_ERROR_1100.value,
                WLGameErrorCode.WL_ERROR_1111.value,
                WLGameErrorCode.WL_ERROR_1113.value,
                WLGameErrorCode.WL_ERROR_1114.value,
                WLGameErrorCode.WL_ERROR_1115.value,
                WLGameErrorCode.WL_ERROR_7012.value,
                WLGameErrorCode.WL_ERROR_7103.value,
                WLGameErrorCode.WL_ERROR_7104.value,
                WLGameErrorCode.GAME_STREAM_DECODE_FAILED.value,
                -> {
                    // The error code is formatted into the run-error string, so the user sees the
                    // numeric code.
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = ContextHolder.getApplication().getString(com.quadavio.cloud.coreui.R.string.dialog_message_game_run_error, it.code),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                WLGameErrorCode.WL_ERROR_1110.value,
                WLGameErrorCode.WL_ERROR_1112.value,
                WLGameErrorCode.CLIENT_CHECK_FAILED.value, // 客户端校验失败
                -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_game_unconnected_no_option),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                WLGameErrorCode.GAME_RECONNECT_FAILED.value -> {
                    // 重连失败
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_game_connect_failed),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                // These start-game errors log the user out before finishing, unlike the other
                // run-error codes.
                WLGameErrorCode.GAME_START_GAME_ERROR.value,
                WLGameErrorCode.GAME_START_GAME_ERROR_6101.value,
                WLGameErrorCode.GAME_START_GAME_ERROR_6102.value,
                WLGameErrorCode.GAME_START_GAME_ERROR_6103.value,
                WLGameErrorCode.GAME_START_GAME_ERROR_6104.value,
                WLGameErrorCode.GAME_START_GAME_ERROR_6108.value,
                -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = ContextHolder.getApplication().getString(com.quadavio.cloud.coreui.R.string.dialog_message_game_run_error, it.code),
                        rightBtnAction = {
                            loginService.logout(this, true)
                            finish()
                        },
                    ))
                }
                WLGameErrorCode.DISPATCH_MSG_CHECK.value -> {
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_process_resume_failed),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
                else -> {
                    // Unlisted codes fall back to the run-error message with the code formatted
                    // in.
                    DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                        message = ContextHolder.getApplication().getString(com.quadavio.cloud.coreui.R.string.dialog_message_game_run_error, it.code),
                        rightBtnAction = {
                            finish()
                        },
                    ))
                }
            }
            // The error is cleared so that it is handled once. The resulting null update calls the
            // observer again and returns at the null check.
            viewModel.mGameError.value = null
        }
    }

    /**
     * 踢用户弹窗
     * @param error 错误信息
     */
    private fun onKickOutUser(error: GameErrorMessage) {
        try {
            val json = JSONObject(error.message)
            val type = json.optInt("type")
            val reason = json.optString("reason")
            cloudGameLogger.d(TAG, "onKickOutUser() type=$type, reason=$reason")
            // The raw type is recorded first. For unmapped types the else branch records 10000
            // afterwards, and onDestroy reads the reason through takeStreamExitReason.
            viewModel.markStreamExitReason(type.toLong())
            val message = when (type) {
                2, 10001 -> { // 其他设备在玩
                    UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_reason_other_device)
                }
                10002 -> { // 游戏时间超时
                    UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_reason_time_out)
                }
                10003 -> { // 管理员踢下线
                    UiUtils.getStringFormat(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_reason_administrator, error.code, reason)
                }
                else -> {
                    viewModel.markStreamExitReason(10000L)
                    UiUtils.getStringFormat(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_other_reason, error.code)
                }
            }
            DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                message = message,
                rightBtnAction = { finish() },
            ))
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "onKickOutUser() e=$e")
            // 使用接口返回的错误码
            DialogUtils.showDefaultSingleDialog(supportFragmentManager, CommonDialogInfo(
                message = UiUtils.getStringFormat(com.quadavio.cloud.coreui.R.string.dialog_message_kick_out_user_other_reason, error.code),
                rightBtnAction = { finish() },
            ))
        }
    }

    /**
     * 流端超时重试弹窗
     * @param error 错误信息
     */
    private fun showIsRetry(error: GameErrorMessage) {
        showDialog(
            CommonDialogInfo(
                false,
                message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_server_connect_timeout),
                leftText = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_connect_retry),
                leftBtnAction = { HGCloudGameSdk.INSTANCE.reconnectServer() },
                rightText = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_exit_game),
                rightBtnAction = { finish() },
            ),
        )
    }

    /**
     * 显示弹窗
     * @param dialogInfo 弹窗数据
     */
    private fun showDialog(dialogInfo: CommonDialogInfo) {
        val dialog = CommonDialog.createDoubleButton(
            dialogInfo.title,
            dialogInfo.message,
            dialogInfo.leftText,
            dialogInfo.rightText,
        )
        dialog.setOnLeftButtonClickListener {
            dialogInfo.leftBtnAction?.invoke()
            dialog.dismiss()
        }
        dialog.setOnRightButtonClickListener {
            dialogInfo.rightBtnAction.invoke()
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * 发送云输入游戏消息
     * @param content 输入的内容
     * @param isSubmitInputSuccess 是否为提交
     */
    private fun sendInputToGame(content: String?, isSubmitInputSuccess: Boolean) {
        cloudGameLogger.d(TAG, "sendInputToGame() start")
        val model = viewModel.mCloudInputEvent.value
        if (model == null) {
            cloudGameLogger.e(TAG, "sendInputToGame() model is null")
            return
        }
        cloudGameLogger.d(TAG, "sendInputToGame() content=$content, submit=$isSubmitInputSuccess")
        try {
            val json = JSONObject()
            // A null content is sent as an empty string, so the JSON always holds both keys.
            json.put("content", content ?: "")
            json.put("submit", isSubmitInputSuccess)
            HGCloudGameSdk.INSTANCE.sendMessageToGame(
                CloudUploadCommand.OnInputMessage.key,
                false,
                model.eventId,
                json,
            )
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "sendInputToGame() ex=${e.message}")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * 启动游戏
     */
    fun startGame() {
        val sdkMsg = intent.getStringExtra("sdk_msg").orEmpty()
        val gameSessionId = intent.getStringExtra("game_session_id").orEmpty()
        val nodeName = intent.getStringExtra("node_name").orEmpty()
        val nodeId = intent.getStringExtra("node_id").orEmpty()
        val launchStartTime = intent.getLongExtra("launch_start_time", 0)
        cloudGameLogger.d(TAG, "startGame() gameSessionId=$gameSessionId, nodeName=$nodeName, nodeId=$nodeId")
        if (nodeId.isNotEmpty()) {
            eventLogService.updateNodeId(nodeId)
        }
        viewModel.setWLNode(nodeName, nodeId)
        viewModel.setLaunchStartTime(launchStartTime)
        // 更新会话 ID
        viewModel.mGameSessionId.updateLiveData(gameSessionId)
        // 新会话就绪、准备拉流前上报启动页展示
        PlayGameEvent.trackLaunchPageShow(eventLogService, gameSessionId)
        HGCloudGameSdk.INSTANCE.startGame(
            activity = this,
            layout = mViewBinding.containerView,
            gameEntity = HGStartGameEntity(
                sdkMsg = sdkMsg,
                userId = MMKVWrapper.getString(MMKVKey.HG_ID.key, ""),
            ),
            callback = cloudBridge,
        )
    }

    /**
     * 配置变化回调：记录折叠展开态，资源相关配置变化时重新设置背景图。
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        cloudGameLogger.d(TAG, "onConfigurationChanged() start")
        super.onConfigurationChanged(newConfig)
        foldExpandedState = isFoldExpanded(newConfig)
        if (bgConfigChangeTracker.hasResourceAffectingChange(newConfig)) {
            mViewBinding.loadingBg.setImageResource(com.quadavio.cloud.coreui.R.drawable.cloud_bg)
            mViewBinding.reconnectBg.setImageResource(com.quadavio.cloud.coreui.R.drawable.cloud_bg)
        }
    }

    /**
     * SafeArea 变化回调：延迟 1 秒重建悬浮球。
     */
    override fun onSafeAreaChanged(safeArea: SafeArea) {
        ThreadUtil.postToUiThreadDelayed(1000) {
            floatBallManager?.recreateFloatBall()
        }
    }

    /**
     * Every touch feeds the vibration manager. A touch-down while the settings dialog is added
     * collapses the float ball and closes the dialog, and the event is still dispatched normally.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        gameVibrationManager.onInputEvent(motionEvent)
        if (motionEvent.action == MotionEvent.ACTION_DOWN &&
            settingFragment?.isAdded == true
        ) {
            floatBallManager?.onMenuClosed()
            settingFragment?.dismiss()
        }
        return super.dispatchTouchEvent(motionEvent)
    }

    /**
     * The skip decision is taken before any teardown, while isChangingConfigurations still
     * reflects the pending recreate. The exit-graphics event and the SDK exit happen only on a
     * real end of the session.
     */
    override fun onDestroy() {
        cloudGameLogger.d(TAG, "onDestroy() start")
        val skipExitGame = shouldSkipExitGameForFoldRecreate()
        if (!skipExitGame) {
            // The exit reason is taken from the ViewModel, including a value marked by
            // onKickOutUser.
            PlayGameEvent.trackGamingGraphicsExit(
                eventLog = eventLogService,
                reason = viewModel.takeStreamExitReason(),
                sessionId = viewModel.mGameSessionId.value.orEmpty(),
            )
        }
        // 销毁时主动释放长时间无操作浮窗，避免跨页面残留
        if (::reminderViewHelper.isInitialized) {
            reminderViewHelper.dismissLongTimeNoOptionNotice(restoreMobileNetworkReminder = false)
        }
        if (::serverReminderView.isInitialized) {
            serverReminderView.consumePendingIfShowingOnHostDestroy()
        }
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(overlayBringToFrontCallback)
        marqueeUIHelper.detachHost(this)
        // 释放游戏层 overlay
        playGameOverlay?.detach()
        playGameOverlay = null
        // 网络变化监听取消
        NetworkUtils.unregisterNetworkChangeListener(this, networkChangeListenerHandle)
        networkChangeListenerHandle = null
        gravitySensorReporter.release()
        gameVibrationManager.release()
        gameSecurityChecker?.stop()
        super.onDestroy()

        // The SDK exit and the event-log reset run after super.onDestroy. They are skipped on a
        // fold recreate so that the new instance keeps the running session.
        if (skipExitGame) {
            cloudGameLogger.w(TAG, "onDestroy() skip exitGame: fold-state change recreate")
        } else {
            HGCloudGameSdk.INSTANCE.exitGame()
            eventLogService.cloudAppEnd()
            eventLogService.updateNodeId("")
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mViewBinding.playGameLayout.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        loginService.unregisterHGAntiAddictionListener()
        shareService.stopShareSession()
        // The shared WebView service gets its token cleared and its language set back when this
        // Activity ends.
        webviewService.setU8Token("")
        webviewService.setLanguage("zh-cn")
        floatBallManager?.hide()
        floatBallManager = null
        viewModel.stopKeepAlive()
        SafeAreaManager.removeSafeAreaListener(this)
    }

    /**
     * This saves this instance's id and fold state. markFoldRecreateSource in the next instance
     * reads both from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_LAST_INSTANCE_ID, activityInstanceId)
        outState.putBoolean(KEY_LAST_FOLD_EXPANDED, foldExpandedState)
        super.onSaveInstanceState(outState)
    }

    /**
     * The SDK, the ViewModel and the gravity reporter are told the stream went to the background.
     * onResume reverses each step.
     */
    override fun onPause() {
        super.onPause()
        HGCloudGameSdk.INSTANCE.onPause()
        viewModel.onStreamBackground()
        gravitySensorReporter.onPause()
    }

    override fun onStop() {
        cloudGameLogger.d(TAG, "onStop() start")
        super.onStop()
    }

    /**
     * The float ball check is posted and checked again, because the game state can change before
     * the post runs. showExitView also needs the RESUMED state and a window token.
     */
    override fun onResume() {
        cloudGameLogger.d(TAG, "onResume()")
        super.onResume()
        HGCloudGameSdk.INSTANCE.onResume()
        gravitySensorReporter.onResume()
        viewModel.onStreamForeground()
        // The poll is requested before presentation is re-evaluated on returning to the
        // foreground.
        serverMessageManager.pollMessage(ServerMessagePollTrigger.ON_RESUME_PLAY_GAME)
        // 回到前台时重新评估公告展示
        messageUIHelper.reevaluatePresentation()
        if (viewModel.mIsStartGame.value == true) {
            window.decorView.post {
                if (viewModel.mIsStartGame.value == true) {
                    showExitView()
                }
            }
        }
    }

    /**
     * Before the game starts, events go to the default handling. Afterwards every generic motion
     * event feeds vibration, goes to the SDK, and is consumed.
     */
    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (viewModel.mIsStartGame.value != true) return super.onGenericMotionEvent(event)
        gameVibrationManager.onInputEvent(event)
        HGCloudGameSdk.INSTANCE.defaultOnGenericMotionEvent(event)
        return true
    }

    /**
     * Volume keys keep their system behaviour. Back is consumed on key-down and acted on at
     * key-up. Other keys are forwarded only after the game starts; before that false is returned
     * and the key is not handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                super.onKeyDown(keyCode, event)
            }
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> {
                if (viewModel.mIsStartGame.value != true) return false
                gameVibrationManager.onInputEvent(event)
                HGCloudGameSdk.INSTANCE.defaultOnKeyDown(keyCode, event)
                true
            }
        }
    }

    /**
     * Back acts here on key-up, so one press sends one message. Other keys mirror onKeyDown.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                super.onKeyUp(keyCode, event)
            }
            KeyEvent.KEYCODE_BACK -> {
                handleBackKeyPress()
                true
            }
            else -> {
                if (viewModel.mIsStartGame.value != true) return false
                gameVibrationManager.onInputEvent(event)
                HGCloudGameSdk.INSTANCE.defaultOnKeyUp(keyCode, event)
                true
            }
        }
    }

    /**
     * Back is forwarded only while streaming: the play layout must be visible and the loading
     * group hidden. Otherwise it is ignored, and the key is still consumed by onKeyUp.
     */
    private fun handleBackKeyPress() {
        if (!mViewBinding.playGameLayout.isVisible || mViewBinding.loadingGroup.isVisible) {
            cloudGameLogger.d(TAG, "handleBackKeyPress() ignored, not in streaming stage")
            return
        }
        cloudGameLogger.d(TAG, "handleBackKeyPress() send OnBackKeyPress to cloud")
        HGCloudGameSdk.INSTANCE.sendMessageToGame(
            CloudGlobalEvent.BackKeyEvent.key,
            true,
            0,
            JSONObject(),
        )
    }

    /**
     * The current game-started state is read on each change so the helper can treat changes before
     * and after the start differently.
     */
    private fun handleOnNetworkChanged(networkState: NetworkState) {
        val isGameReady = viewModel.mIsStartGame.value == true
        reminderViewHelper.handleNetworkChanged(isGameReady, networkState)
    }

    /**
     * It returns early when the window cannot host a float yet or a ball already exists. Any
     * leftover float with EXIT_TAG is dismissed before a new one is created, so only one exists
     * per tag.
     */
    private fun showExitView() {
        cloudGameLogger.d(TAG, "showExitView() start")
        if (!canAttachFloatWindow()) {
            cloudGameLogger.w(TAG, "showExitView() skip: activity state is not valid for adding float window")
            return
        }
        if (floatBallManager != null) {
            cloudGameLogger.d(TAG, "showExitView() skip: float ball already exists")
            return
        }
        // 移除可能存在的旧悬浮球实例
        EasyFloat.dismiss(EXIT_TAG, true)
        // 创建并显示悬浮球
        floatBallManager = FloatBallManager(
            activity = this,
            floatTag = EXIT_TAG,
            layoutResId = R.layout.float_ball_view,
            buttonId = R.id.float_setting_btn,
            onButtonClick = { openSettingFragment() },
        )
        floatBallManager!!.show()
    }

    /**
     * All four conditions must hold: not finishing, not destroyed, at least RESUMED, and a decor
     * view already attached with a window token.
     */
    private fun canAttachFloatWindow(): Boolean {
        return !isFinishing &&
            !isDestroyed &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            window.decorView.windowToken != null
    }

    /**
     * The threshold is 600 dp smallest width. Example: 411 dp gives false and 673 dp gives true.
     */
    private fun isFoldExpanded(configuration: Configuration): Boolean {
        return configuration.smallestScreenWidthDp >= 600
    }

    /**
     * When the saved state carries a previous instance id and its fold state differs from the
     * current one, clears any mark left for that id.
     */
    private fun markFoldRecreateSource(savedInstanceState: Bundle?, currentFoldExpanded: Boolean) {
        val instanceId = savedInstanceState?.getString(KEY_LAST_INSTANCE_ID).orEmpty()
        if (instanceId.isEmpty()) return

        val oldFoldExpanded = savedInstanceState?.getBoolean(KEY_LAST_FOLD_EXPANDED, currentFoldExpanded)
        if (oldFoldExpanded == currentFoldExpanded) return

        // The set is shared across instances in the companion object, so each read or write holds
        // foldRecreateLock.
        synchronized(foldRecreateLock) {
            foldRecreateSourceIds.remove(instanceId)
        }
        cloudGameLogger.d(
            TAG,
            "markFoldRecreateSource() oldExpanded=$oldFoldExpanded, " +
                "newExpanded=$currentFoldExpanded, sourceId=$instanceId",
        )
    }

    /**
     * True when onDestroy happens during a configuration change that should keep the game session:
     * either the application configuration's fold state differs from this instance's, or the device has a hinge angle sensor.
     */
    private fun shouldSkipExitGameForFoldRecreate(): Boolean {
        // A real finish has isChangingConfigurations false, so only a recreate can keep the
        // session. When that holds, a marked instance id, a fold state that the application
        // configuration no longer shares, or any device reporting a hinge angle sensor, skips
        // exitGame. On hinge devices that includes rotation and every other configuration change.
        if (!isChangingConfigurations) return false

        synchronized(foldRecreateLock) {
            if (foldRecreateSourceIds.remove(activityInstanceId)) return true
        }
        // The application configuration already holds the new state when the old instance is destroyed.
        if (isFoldExpanded(applicationContext.resources.configuration) != foldExpandedState) return true

        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE)
    }

    /**
     * An existing fragment is reused by tag. Running the pending transactions first makes isAdded
     * reflect any show still queued from a quick second tap, so the dialog is not shown twice.
     */
    private fun openSettingFragment() {
        settingFragment = supportFragmentManager
            .findFragmentByTag("SettingFragment") as GameSettingFragment?
        if (settingFragment == null) {
            settingFragment = GameSettingFragment()
        }

        // Force the fragment manager to do things immediately.
        supportFragmentManager.executePendingTransactions()
        if (settingFragment?.isAdded != true) {
            settingFragment?.show(supportFragmentManager, "SettingFragment")
        }
    }

    private fun showAntiAdditionAlert() {
        cloudGameLogger.d(TAG, "showAntiAdditionAlert")
        // With attachToRoot set to true, inflate returns the decor view itself, so the button
        // lookup searches the whole window. The layout stays in place until the Activity ends.
        val dialogView = layoutInflater.inflate(R.layout.layout_antiaddiction_dialog, window.decorView as ViewGroup, true)
        val dialogBtn = dialogView.findViewById<HGCloudButton>(R.id.btn_single)
        dialogBtn.text = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know)
        dialogBtn.setButtonStyle(
            HGCloudButton.ButtonStyle(
                HGCloudButton.FillStyle.FILL,
                true,
                HGCloudButton.IconType.CHECK,
                false,
                fillColor = ContextCompat.getColor(dialogBtn.context, com.quadavio.cloud.coreui.R.color.dialog_btn_fill_bg),
                fillColorPressed = ContextCompat.getColor(dialogBtn.context, com.quadavio.cloud.coreui.R.color.dark_text_quaternary),
                textColor = ContextCompat.getColor(dialogBtn.context, com.quadavio.cloud.coreui.R.color.dark_text_primary),
            ),
        )
        // Acknowledging the alert logs the user out and closes the game.
        dialogBtn.setOnClickListener {
            loginService.logout(this, true)
            finish()
        }
    }

    /**
     * Apart from the constants, the id set and its lock are static. They are shared by every
     * instance in the process, so an old and a new instance can exchange marks across a recreate.
     */
    companion object {
        private const val TAG = "PlayGameActivity"
        private const val EXIT_TAG = "EXIT_VIEW"
        /**
         * This is the rate applyFixedRefreshRate aims for, both as the preferred rate and as the
         * target for mode selection.
         */
        private const val TARGET_REFRESH_RATE = 60f
        private const val KEY_LAST_INSTANCE_ID = "play_game_last_instance_id"
        private const val KEY_LAST_FOLD_EXPANDED = "play_game_last_fold_expanded"
        private val foldRecreateSourceIds = mutableSetOf<String>()
        private val foldRecreateLock = Object()
    }

    /**
     * A fresh id for every instance. onSaveInstanceState stores it so a later instance can clear
     * its mark in foldRecreateSourceIds, and shouldSkipExitGameForFoldRecreate looks up this
     * instance's own id.
     */
    private val activityInstanceId = UUID.randomUUID().toString()

    /**
     * The listener runs on every global layout of playGameLayout. A keyboard height change is
     * acted on only when it differs from the last recorded value.
     */
    private val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            // 获取当前界面可视部分
            this@PlayGameActivity.window.decorView.getWindowVisibleDisplayFrame(r)
            if (mScreenHeight == 0) {
                mScreenHeight = resources.displayMetrics.heightPixels
            }
            // 获取键盘高度
            val inputPanelHeight = getInputPanelHeight()
            // 重复调用不处理
            if (mHeightDifference == inputPanelHeight) return

            // 键盘收起后隐藏输入面板
            if (inputPanelHeight <= 0) {
                // Every change to a height of 0 or below closes the cloud input without submit.
                // This includes the first layout pass and a keyboard dismissed by the system.
                hideCloudInputSoftKeyboard(false)
            }
            mHeightDifference = inputPanelHeight
            cloudGameLogger.i(TAG, "mHeightDifference (inputPanelHeight): $inputPanelHeight")
        }
    }
}
