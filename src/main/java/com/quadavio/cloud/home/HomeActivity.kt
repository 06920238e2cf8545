/*
 * Runs the home screen: the asset card, the banner carousel, the menu buttons and the start-game
 * entry. It also presents the enter-game queue that EnterGameViewModel drives, either as a dialog
 * fragment or as a floating small window. The LiveData observers in initQueueObserver switch
 * between the two, keep the marquee drawn above the small window and any overlay, and close open
 * pages when the queue becomes ready. Entry animations start on the first global layout. Banner
 * data is cached until either the card animation or a 2-second fallback allows it to show, and the
 * logo is resized to fit whatever space the banner leaves.
 */
package com.quadavio.cloud.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.webkit.URLUtil

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.cloudgame.message.ServerMessagePollTrigger
import com.quadavio.cloud.cloudgame.message.ServerMessageUIHelper
import com.quadavio.cloud.cloudgame.message.ServerMessageUiStyle
import com.quadavio.cloud.cloudgame.message.marquee.ServerMarqueeUIHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.AppLaunchState
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.BannerActionType
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.NetworkState
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.VibrateUtil
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.R as CoreUiR
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.debounce.ClickDebounce
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.dialog.NoticeDialog
import com.quadavio.cloud.coreui.dialog.SolveLeakDialogFragment
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.utils.FontUtil
import com.quadavio.cloud.coreui.utils.ResourceConfigChangeTracker
import com.quadavio.cloud.coreui.utils.UserProfileAvatarUtil
import com.quadavio.cloud.coreui.widget.showToast
import com.quadavio.cloud.coreui.widget.blur.RealtimeBlurView
import com.quadavio.cloud.coreui.widget.bubble.CloudBubble
import com.quadavio.cloud.home.banner.BannerPlaceEnum
import com.quadavio.cloud.home.banner.BannerService
import com.quadavio.cloud.home.banner.HomeBannerEnterMetrics
import com.quadavio.cloud.home.banner.HomeBannerEvent
import com.quadavio.cloud.home.databinding.HomeActivityMainBinding
import com.quadavio.cloud.home.enter.EnterGameFragment
import com.quadavio.cloud.home.enter.EnterGameState
import com.quadavio.cloud.home.enter.EnterGameViewModel
import com.quadavio.cloud.home.enter.queue.CloudQueueDialog
import com.quadavio.cloud.home.enter.queue.CloudQueueHelper
import com.quadavio.cloud.home.enter.queue.CloudQueueModel
import com.quadavio.cloud.home.enter.queue.QueueSmallWindow
import com.quadavio.cloud.home.enter.queue.QueueUiMode
import com.quadavio.cloud.home.settings.SettingFragment
import com.quadavio.cloud.home.shop.ShopFragment
import com.quadavio.cloud.home.shop.ShopHelper
import com.quadavio.cloud.home.utils.homeLogger
import com.quadavio.cloud.usercenter.UserCenterFragment

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

// 让走马灯始终在任务队列小窗上方。
fun bringMarqueeAbove(
    bringQueueSmallWindowToFront: () -> Unit,
    bringMarqueeToFront: () -> Unit,
) {
    // The order matters: the small window is raised first and the marquee second, so the marquee
    // ends up above it.
    bringQueueSmallWindowToFront()
    bringMarqueeToFront()
}

/**
 * 通过 postAfterWindowAttached 延后执行抬升。
 */
fun postMarqueeAbove(
    postAfterWindowAttached: (() -> Unit) -> Unit,
    bringQueueSmallWindowToFront: () -> Unit,
    bringMarqueeToFront: () -> Unit,
) {
    // The caller's post function decides when the raise runs, for example after a dialog window
    // has been attached. Until that function calls the action, nothing moves.
    postAfterWindowAttached {
        bringMarqueeAbove(
            bringQueueSmallWindowToFront = bringQueueSmallWindowToFront,
            bringMarqueeToFront = bringMarqueeToFront,
        )
    }
}

/**
 * 主页
 */
@ClickDebounce(scope = "HomeActivity")
@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity<HomeActivityMainBinding>() {

    companion object {
        private const val TAG = "HomeActivity"

        /** 开始游戏对话框的 fragment tag */
        private const val ENTER_GAME_FRAGMENT_TAG = "EnterGameFragment"
        /**
         * The tag is used when showing the queue error dialog.
         */
        private const val QUEUE_ERROR_DIALOG_TAG = "HomeQueueErrorDialog"

        /**
         * Used to round the remaining paid seconds up to whole minutes in the bubble text.
         */
        private const val SECONDS_PER_MINUTE = 60
        /** 付费时长气泡中最大展示的分钟数，超出时显示为 "9999999+"。 */
        private const val PAID_TIME_MAX_DISPLAY_MINUTES = 9_999_999
        /** Logo 原始尺寸；空间不足时按高度等比缩小。 */
        private const val LOGO_ORIGINAL_WIDTH_DP = 120
        private const val LOGO_ORIGINAL_HEIGHT_DP = 44
        /** 计算 Logo 可用高度时固定预留的高度。 */
        private const val LOGO_LAYOUT_RESERVED_DP = 153
        /** Logo 尺寸切换时淡出/淡入的时长。 */
        private const val LOGO_FADE_DURATION_MS = 200L
        private const val BANNER_REVEAL_ADVANCE_MS = 200L
        /** 超过该时长仍未请求 Banner 时，由兜底逻辑展示并请求。 */
        private const val BANNER_LOAD_FALLBACK_DELAY_MS = 2_000L
        /** 账户卡划入的时长，Banner 与开始游戏按钮的上移复用同一时长。 */
        private const val ACCOUNT_CARD_TRANSLATE_DURATION_MS = 800L
        /** 开场背景先放大再回落到原始大小。 */
        private const val CLOUD_BG_SCALE_FROM = 1.2f
        private const val CLOUD_BG_SCALE_TO = 1.0f
        private const val CLOUD_BG_SCALE_DURATION_MS = 1_000L
    }

    @Inject
    lateinit var webviewService: IWebViewService

    @Inject
    lateinit var loginService: ILoginService

    @Inject
    lateinit var shopHelper: ShopHelper

    @Inject
    lateinit var versionUpdateService: IVersionUpdateService

    @Inject
    lateinit var eventLogService: IEventLogService

    @Inject
    lateinit var serverMessageManager: ServerMessageManager

    @Inject
    lateinit var bannerService: BannerService

    @Inject
    lateinit var marqueeUIHelper: ServerMarqueeUIHelper

    private val viewModel: HomeViewModel by viewModels()

    /** 开始游戏流程的状态，与首页、对话框 Fragment 共享 */
    private val enterGameViewModel: EnterGameViewModel by viewModels()

    /**
     * At most one info bubble is tracked; showBubble dismisses the old one before it creates a new
     * one.
     */
    private var currentBubble: CloudBubble? = null
    /**
     * Set on the first layout pass that starts the entry animations, and cleared in onStop.
     */
    private var hasAnimationStarted = false
    /**
     * Set when the start-game click passes its checks, and cleared when the update check calls
     * back, whatever its result.
     */
    private var isEnteringGameFlow = false
    /**
     * Makes loadBannerOnce one-shot across its three callers: the first layout, the 2-second
     * fallback and the card animation end.
     */
    private var hasBannerRequested = false
    /**
     * Goes from false to true once, in revealBanner. While it is false, banner data is only cached
     * in pendingBanners.
     */
    private var canRevealBanner = false
    /** Banner 数据先到但尚不允许展示时暂存。 */
    private var pendingBanners: List<BannerUi>? = null
    /** 记录 resources 相关的配置变化，仅在这类变化时重设背景图。 */
    private lateinit var bgConfigChangeTracker: ResourceConfigChangeTracker
    /**
     * The size the logo is currently fading towards, or null when no fade is in progress.
     * setLogoSize compares against it so repeated equal requests don't restart the fade.
     */
    private var pendingLogoSize: Pair<Int, Int>? = null
    /** 排队错误弹窗，避免重复弹出。 */
    private var queueErrorDialog: CommonDialog? = null
    /** 排队中因点击轮播图打开页面时记录对应类型，仅在对应页面返回时恢复排队。 */
    private var queueBannerPageAction: BannerActionType? = null

    /**
     * 排队小窗，跟随 enterGameViewModel.mQueueUiMode 显隐；Default 状态时释放。
     */
    private var queueSmallWindow: QueueSmallWindow? = null

    /**
     * Fragment 生命周期回调:
     * - 跑马灯覆盖层类 Fragment 恢复时，把排队小窗和跑马灯重新抬到其上方
     * - 商店关闭时恢复因打开商店而最小化的排队
     */
    private val homeWindowLayerCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        // The raise is posted through the dialog's decor view when there is one, so it runs on
        // that view's queue after the dialog window is set up; otherwise it is posted to the UI
        // thread.
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f is IMarqueeOverlay) {
                val decorView = if (f is DialogFragment) {
                    f.dialog?.window?.decorView
                } else if (f is SolveLeakDialogFragment) {
                    f.dialog?.window?.decorView
                } else null
                postMarqueeAbove({ action ->
                    if (decorView != null) {
                        decorView.post { action() }
                    } else {
                        ThreadUtil.postToUiThread { action() }
                    }
                }, { queueSmallWindow?.bringToFront() }) {
                    marqueeUIHelper.bringToFront(this@HomeActivity)
                }
            }
        }

        // A closed shop brings the queue back only if the shop was opened from a banner while
        // queuing. Shop banners pass no close callback, so this hook is the only restore path for
        // them.
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (f is ShopFragment) {
                restoreQueueAfterBannerPage(BannerActionType.OPEN_CLOUD_GAME_STORE)
            }
        }
    }

    /**
     * The observer is registered with observeForever, but it returns early while the activity is
     * at least STARTED. It therefore acts only while home is stopped; the lifecycle-bound observer
     * handles the visible case. When the queue becomes ready in the Queue state, it closes the
     * mini WebView covering home.
     */
    private val queueReadyObserver = Observer<CloudQueueModel> { result ->
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@Observer
        if (CloudQueueHelper.isReadyEnterGame(result) &&
            enterGameViewModel.state == EnterGameState.Queue) {
            // 首页不可见时排队就绪：关闭覆盖在首页上的小窗 WebView
            homeLogger.d(TAG, "queueReadyWhenStopped() close mini webview covering home")
            webviewService.closeMiniWebView()
        }
    }

    override fun getLayoutId(): Int = R.layout.home_activity_main

    /**
     * The configuration tracker is created before the relaunch check. After a recreated process,
     * everything else is skipped, the launcher activity is started and this activity finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bgConfigChangeTracker = ResourceConfigChangeTracker(resources.configuration)
        // 进程被系统回收后重建时，重新从启动页进入
        if (!AppLaunchState.isLaunchCompleted()) {
            homeLogger.w(TAG, "onCreate() process was recreated, relaunch from SplashActivity")
            AppUtils.startLauncherActivity(this)
            finish()
            return
        }

        // The welcome toast is shown only on a fresh creation, not when the activity is restored
        // from saved state.
        if (savedInstanceState == null) loginService.showWelcomeToast(this)
        loginService.rebindVerifyActivity(this)

        mViewBinding.viewmodel = viewModel
        mViewBinding.ivUserAvatar.setImageResource(UserProfileAvatarUtil.getProfileDrawableRes())
        viewModel.init()
        initBackPressedHandler()
        initObserver()
        initListener()
        initBanner()

        // 初始化排队监听
        initQueueObserver()

        initTextViewFonts()

        initServerMessagePresentation()
        startAnimationsAfterLayout()
    }

    /**
     * 首页的服务端消息以全屏样式展示，仅在没有返回栈页面覆盖时展示。
     */
    private lateinit var messageUIHelper: ServerMessageUIHelper

    /**
     * Server messages always use the full-screen home style, and they may be shown only while the
     * fragment back stack is empty, which is while no Settings or UserCenter panel covers home.
     */
    private fun initServerMessagePresentation() {
        messageUIHelper = ServerMessageUIHelper(
            this,
            serverMessageManager,
            { ServerMessageUiStyle.HOME_FULL_SCREEN },
            { _ ->
                supportFragmentManager.backStackEntryCount == 0
            },
        )
        messageUIHelper.attach()
    }

    override fun onStop() {
        super.onStop()
        hasAnimationStarted = false
    }

    /**
     * The background image is reloaded only for changes that affect resources. The logo size is
     * recomputed on a post, after the new layout has given the root its height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (bgConfigChangeTracker.hasResourceAffectingChange(newConfig)) {
            mViewBinding.ivBgMain.setImageResource(CoreUiR.drawable.cloud_bg)
        }
        mViewBinding.homeActivityRoot.post { adjustLogoSizeForScreen() }
    }

    /**
     * 布局完成后启动入场动画：背景缩放、账户卡划入以及开始游戏按钮上移。
     */
    private fun startAnimationsAfterLayout() {
        // The entry animations need measured sizes such as the card top and the root height, so
        // they wait for the first global layout. The listener removes itself, and the flag is
        // checked again inside it in case of a repeated call.
        if (hasAnimationStarted) return
        val rootView = mViewBinding.root
        rootView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (hasAnimationStarted) return
                    hasAnimationStarted = true
                    loadBannerOnce()
                    startCloudBgScaleAnimation()
                    startAccountCardAnimation()
                    startStartGameButtonAnimation()
                }
            },
        )
    }

    /**
     * 背景从 1.2x 平滑回到原始大小。
     */
    private fun startCloudBgScaleAnimation() {
        // Any running scale animation is cancelled and the scale is reset to 1.2 before animating
        // back to 1.0 over 1000ms. A restarted animation therefore always begins from the same
        // point.
        val image = mViewBinding.ivBgMain
        image.animate().cancel()
        image.scaleX = CLOUD_BG_SCALE_FROM
        image.scaleY = CLOUD_BG_SCALE_FROM
        image.animate()
            .scaleX(CLOUD_BG_SCALE_TO)
            .scaleY(CLOUD_BG_SCALE_TO)
            .setDuration(CLOUD_BG_SCALE_DURATION_MS)
            .setInterpolator(PathInterpolator(0.2f, 0f, 0.2f, 1f))
            .start()
    }

    /**
     * The forever observer is not tied to the lifecycle, so it has to be removed here by hand. The
     * small window is released and the marquee host is detached so neither keeps a reference to
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseQueueSmallWindow()
        enterGameViewModel.mPollQueueResult.removeObserver(queueReadyObserver)
        marqueeUIHelper.detachHost(this)
    }

    /**
     * 返回键处理：
     * 有返回栈时禁用 OnBackPressedCallback，点击返回先执行 popBackStack；
     * 返回栈清空后再启用。
     */
    private fun initBackPressedHandler() {
        // The callback is enabled only while the back stack is empty, and then back moves the task
        // to the background instead of finishing. For example, opening Settings makes the count 1
        // and disables the callback, so back pops the panel; when the count returns to 0, the
        // callback is enabled again.
        val initiallyEnabled = supportFragmentManager.backStackEntryCount == 0
        val callback = object : OnBackPressedCallback(initiallyEnabled) {
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        }

        onBackPressedDispatcher.addCallback(this, callback)

        // 监听 Fragment 栈变化, 同步返回键 Callback 状态
        supportFragmentManager.addOnBackStackChangedListener {
            val isStackEmpty = supportFragmentManager.backStackEntryCount == 0
            callback.isEnabled = isStackEmpty
        }
    }

    /** 平台 DialogFragment 附加时，把排队小窗和跑马灯重新抬到最上方。 */
    override fun onAttachFragment(fragment: android.app.Fragment) {
        super.onAttachFragment(fragment)
        // Only platform DialogFragments are handled. During payment the window layers are left
        // untouched, and the raise is posted so it runs after the dialog has attached.
        if (fragment !is android.app.DialogFragment) return
        // 支付中不调整层级
        if (shopHelper.isPaying(this)) return
        ThreadUtil.postToUiThread {
            // 先抬排队小窗，再抬跑马灯，保证跑马灯在最上
            bringMarqueeAbove(
                { queueSmallWindow?.bringToFront() },
                { marqueeUIHelper.bringToFront(this) },
            )
        }
    }

    /**
     * The toast event is reset to null after it is shown, so a later re-observation does not show
     * the same toast again.
     */
    private fun initObserver() {
        viewModel.apply {
            webviewService.registerHomeBulletinRedDotListener { redDotVisible ->
                viewModel.setRedDotBulletinVisible(redDotVisible)
            }
            toastEvent.observe(this@HomeActivity) {
                if (it != null) {
                    showToast(it.text, it.time)
                    toastEvent.value = null
                }
            }
        }
    }

    private fun initListener() {
        initMenuListener()
        initPayCardListener()
        // The checks run in order. A minimized queue is expanded again; a flow already running
        // makes the click do nothing; otherwise the update check runs, and the enter-game dialog
        // opens only when no forced update is needed.
        mViewBinding.startGame.setOnDebouncedClickListener(this) {
            HomeEvent.trackStartGameClick(eventLogService)
            // 排队已最小化时直接展开排队
            if (enterGameViewModel.isQueueMinimized()) {
                restoreQueueFromSmallWindow()
                return@setOnDebouncedClickListener
            }
            // 流程进行中时忽略，防止重复点击导致多套流程并行
            if (enterGameViewModel.isFlowRunning()) {
                homeLogger.d(TAG, "startGame() ignored, enter game flow is running")
                return@setOnDebouncedClickListener
            }
            isEnteringGameFlow = true
            checkIsNeedUpdate {
                showEnterGameFragment()
            }
        }
    }

    private fun initTextViewFonts() {
        val context = this
        FontUtil.setTextViewFont(mViewBinding.tvUid, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvUidValue, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvUsingPlayCard, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvPlayCardStatus, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvPaidLabel, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvPaidTime, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvFreeLabel, context, 500, false)
        FontUtil.setTextViewFont(mViewBinding.tvFreeTime, context, 500, false)
    }

    private fun initMenuListener() {
        mViewBinding.ivNotice.setOnDebouncedClickListener(this) {
            HomeEvent.trackNoticeClick(eventLogService)
            homeLogger.d(TAG, "initMenuListener() notice click")
            openBulletin()
        }

        mViewBinding.ivUser.setOnDebouncedClickListener(this) {
            HomeEvent.trackUserCenterClick(eventLogService)
            homeLogger.d(TAG, "initMenuListener() open usercenter")
            openUserCenterFragment()
        }

        mViewBinding.ivSetting.setOnDebouncedClickListener(this) {
            HomeEvent.trackSettingsClick(eventLogService)
            homeLogger.d(TAG, "open settings")
            openSettingFragment()
        }

        mViewBinding.ivDownload.setOnDebouncedClickListener(this) {
            HomeEvent.trackDownloadGameClick(eventLogService)
            homeLogger.d(TAG, "initMenuListener() start download ")
            webviewService.openExternalBrowser(RuntimeConfigManager.remoteConfig.business.gameUrl)
        }

        // While the queue is minimized the click is rejected with a toast. Otherwise the service
        // page opens and its red dot is cleared.
        mViewBinding.ivCustomerService.setOnDebouncedClickListener(this) {
            // 排队最小化时不允许打开
            if (rejectWhenQueueMinimized()) return@setOnDebouncedClickListener
            HomeEvent.trackCustomerServiceClick(eventLogService)
            homeLogger.d(TAG, "initMenuListener() openCustomService")
            webviewService.openCustomService(this@HomeActivity)
            viewModel.setRedDotServiceVisible(false)
        }

        // The confirm dialog tracks the left (cancel) button as 1 and the right (logout) button as
        // 2. Only the right button logs out.
        mViewBinding.ivExit.setOnDebouncedClickListener(this) {
            HomeEvent.trackLogoutClick(eventLogService)
            homeLogger.d(TAG, "initMenuListener() exit")
            // 使用二次确认弹窗防止误触
            val dialog = CommonDialog.createDoubleButton(
                null,
                getString(R.string.logout_confirm_tips),
                getString(R.string.logout_cancel),
                getString(R.string.logout_confirm),
            )
            dialog.setOnLeftButtonClickListener {
                HomeEvent.trackLogoutConfirmClick(eventLogService, 1)
                dialog.dismiss()
            }
            dialog.setOnRightButtonClickListener {
                HomeEvent.trackLogoutConfirmClick(eventLogService, 2)
                doLogout()
                dialog.dismiss()
            }
            dialog.show(supportFragmentManager, "logoutConfirmDialog")
            HomeEvent.trackLogoutConfirmShow(eventLogService)
        }
    }

    /**
     * 打开公告：有网时显示模糊遮罩并打开公告页，无网时直接弹出错误提示。
     */
    private fun openBulletin(onClosed: (() -> Unit)? = null) {
        // onClosed runs in both branches, before any error dialog is shown. With a network, it
        // runs from the bulletin's close callback, which also hides the blur mask.
        if (NetworkUtils.getNetworkState() != NetworkState.NONE) {
            mViewBinding.blurMask?.visibility = View.VISIBLE
            webviewService.openBulletin(this) { code, param ->
                mViewBinding.blurMask?.visibility = View.GONE
                onClosed?.invoke()
                // code == 1 表示打开失败；param == 3 为网络错误，其余显示错误码
                if (code == 1) {
                    val dialog = CommonDialog.createSingleButton(
                        getString(R.string.bulletin_open_fail_title),
                        if (param == 3) getString(R.string.bulletin_net_error_tips) else getString(R.string.bulletin_other_error_tips, param),
                        getString(R.string.bulletin_open_fail_btn),
                    )
                    dialog.setOnSingleButtonClickListener {
                        dialog.dismissAllowingStateLoss()
                    }
                    dialog.show(supportFragmentManager, "bulletinOpenFailDialog")
                }
            }
        } else {
            // 无网不显示模糊罩,直接弹错提示
            onClosed?.invoke()
            val dialog = CommonDialog.createSingleButton(
                getString(R.string.bulletin_open_fail_title),
                getString(R.string.bulletin_net_error_tips),
                getString(R.string.bulletin_open_fail_btn),
            )
            dialog.setOnSingleButtonClickListener {
                dialog.dismissAllowingStateLoss()
            }
            dialog.show(supportFragmentManager, "bulletinOpenFailDialog")
        }
    }

    /**
     * 轮播图：订阅首页 Banner 数据、点击与隐藏事件，并在 2s 后兜底展示和请求。
     */
    private fun initBanner() {
        // Banner data from the service goes through submitBanner. After 2000ms the fallback allows
        // the banner to show even if the card animation has not done so, and it requests data if
        // no request has been made yet.
        bannerService.bindAppLifecycle()
        bannerService.banners(BannerPlaceEnum.ACTIVITY_HOME).observe(this) { banners ->
            submitBanner(banners.orEmpty())
        }
        mViewBinding.vBanner.setOnBannerClickListener { banner ->
            HomeBannerEvent.trackBannerClick(eventLogService, banner.bannerId)
            handleBannerClick(banner)
        }
        mViewBinding.vBanner.setOnHiddenListener {
            // Banner 隐藏后重新计算 Logo 尺寸
            adjustLogoSizeForScreen()
        }
        ThreadUtil.postToUiThreadDelayed(BANNER_LOAD_FALLBACK_DELAY_MS) {
            revealBanner()
            if (!hasBannerRequested) {
                homeLogger.w(TAG, "initBanner() load banner by fallback")
                loadBannerOnce()
            }
        }
    }

    /**
     * 提交 Banner 数据：尚不允许展示时先缓存，否则提交并重新计算 Logo 尺寸。
     */
    private fun submitBanner(banners: List<BannerUi>) {
        // While the banner may not show, each new list replaces the cached one, so only the latest
        // list is submitted later. After the banner is shown, the logo is resized on a post so the
        // new banner height has been laid out.
        if (!canRevealBanner) {
            pendingBanners = banners
            return
        }
        mViewBinding.vBanner.submit(banners)
        mViewBinding.homeActivityRoot.post {
            adjustLogoSizeForScreen()
        }
    }

    /** 允许展示 Banner，并提交已缓存的数据。 */
    private fun revealBanner() {
        // Runs only once. It flushes the cached list through submitBanner, which now passes the
        // check because canRevealBanner is set.
        if (canRevealBanner) return
        canRevealBanner = true
        val cached = pendingBanners ?: return
        pendingBanners = null
        submitBanner(cached)
    }

    /**
     * 初始化排队监听:
     *  1. mQueueUiMode: SmallWindow 时显示排队小窗，否则隐藏
     *  2. mState: Default 时清理小窗与排队对话框，并刷新跑马灯与保持亮屏状态
     *  3. mPollQueueResult: 更新小窗等待时间，排队就绪时结束排队
     *  4. toast、错误弹窗与退出登录事件
     */
    private fun initQueueObserver() {
        // Registered without recursion, so only fragments of supportFragmentManager itself trigger
        // the layer raise and the shop restore.
        supportFragmentManager.registerFragmentLifecycleCallbacks(homeWindowLayerCallbacks, false)

        // 仅 SmallWindow 显示小窗
        enterGameViewModel.mQueueUiMode.observe(this) { mode ->
            homeLogger.d(TAG, "initQueueObserver() mode=$mode")
            if (mode == QueueUiMode.SmallWindow) {
                showQueueSmallWindow()
            } else {
                hideQueueSmallWindow()
            }
        }

        // On Default the banner-page action, the small window and any leftover queue dialog are
        // cleared. The marquee is hidden only in InvokeGame and Done, and the keep-screen-on flag
        // is recomputed on every state change.
        enterGameViewModel.mState.observe(this) { state ->
            if (state == EnterGameState.Default) {
                queueBannerPageAction = null
                releaseQueueSmallWindow()
                dismissQueueDialogIfAny()
            }
            // 拉起游戏阶段不展示跑马灯
            val showingInteractive = state == EnterGameState.InvokeGame || state == EnterGameState.Done
            marqueeUIHelper.setHostPresentable(this, !showingInteractive)
            refreshQueueKeepScreenOn()
        }

        // 监听轮询结果：更新小窗并在排队就绪时结束排队
        enterGameViewModel.mPollQueueResult.observe(this) { result ->
            if (result == null) return@observe
            // The wait text is updated for every result, ready or not. The queue finishes only
            // when the result is ready and the state is still Queue, which keeps a late result
            // from finishing twice.
            queueSmallWindow?.updateWaitText(CloudQueueHelper.formatWaitTime(result.estimatedWaitMinutes))
            if (!CloudQueueHelper.isReadyEnterGame(result)) return@observe
            if (enterGameViewModel.state != EnterGameState.Queue) return@observe
            onQueueFinished()
        }
        // Activity 停止后仍需处理排队就绪
        enterGameViewModel.mPollQueueResult.observeForever(queueReadyObserver)

        // 排队 toast
        enterGameViewModel.mToastEvent.observe(this) {
            if (it != null) showToast(it.text, it.time)
        }

        // 排队错误弹窗
        enterGameViewModel.mCommonDialogEvent.observe(this) { data ->
            if (data != null) {
                showQueueErrorDialog(data)
            }
        }

        // 退出登录并回到启动页
        enterGameViewModel.mLogoutAndBackSplash.observe(this) { logout ->
            if (logout) {
                loginService.logout(this, true)
            }
        }
    }

    /**
     * 排队完成:按设置振动，退出小窗，关闭已打开的页面，然后进入拉起游戏状态。
     */
    private fun onQueueFinished() {
        homeLogger.d(TAG, "onQueueFinished()")

        // Vibration is on unless the setting has been turned off. Then the small window is closed
        // and open pages are closed before the state moves to InvokeGame.
        if (HawkWrapper.get("vibration_on_queue_complete", true)) {
            VibrateUtil.vibrateOnce(this)
        }

        enterGameViewModel.exitSmallWindow()
        closeOpenedPagesForQueue()
        enterGameViewModel.scheduleState(EnterGameState.InvokeGame)
    }

    /**
     * 关闭用户已打开的页面:
     *  1. [IWebViewService.closeOpenedPages]
     *  2. [com.quadavio.cloud.home.shop.ShopHelper.closeShopIfShowing]
     *  3. 清空整个 Fragment 返回栈
     */
    private fun closeOpenedPagesForQueue() {
        // Popping inclusively to the id of the first entry clears the whole stack. For example,
        // with Settings and then UserCenter on the stack, popping to Settings' id inclusive
        // removes both.
        webviewService.closeOpenedPages()
        shopHelper.closeShopIfShowing(this)
        if (supportFragmentManager.backStackEntryCount > 0) {
            val first = supportFragmentManager.getBackStackEntryAt(0).id
            supportFragmentManager.popBackStack(first, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** 排队错误弹窗 */
    private fun showQueueErrorDialog(dialogInfo: CommonDialogInfo) {
        // The small window is left even if an error dialog is already showing, and in that case no
        // second dialog is shown. Each button runs its action, dismisses the dialog, drops the
        // reference and resets the event to null so it is not shown again.
        enterGameViewModel.exitSmallWindow()
        if (queueErrorDialog?.isShowing() == true) {
            homeLogger.d(TAG, "showQueueErrorDialog() ignored, dialog is showing")
            return
        }
        val dialog = if (dialogInfo.isSingle) {
            CommonDialog.createSingleButton(
                dialogInfo.title,
                dialogInfo.message,
                dialogInfo.rightText,
            ).apply {
                setOnSingleButtonClickListener {
                    dialogInfo.rightBtnAction()
                    queueErrorDialog?.dismiss()
                    queueErrorDialog = null
                    enterGameViewModel.mCommonDialogEvent.updateLiveData(null)
                }
            }
        } else {
            CommonDialog.createDoubleButton(
                dialogInfo.title,
                dialogInfo.message,
                dialogInfo.leftText,
                dialogInfo.rightText,
            ).apply {
                setOnLeftButtonClickListener {
                    dialogInfo.leftBtnAction?.invoke()
                    queueErrorDialog?.dismiss()
                    queueErrorDialog = null
                    enterGameViewModel.mCommonDialogEvent.updateLiveData(null)
                }
                setOnRightButtonClickListener {
                    dialogInfo.rightBtnAction()
                    queueErrorDialog?.dismiss()
                    queueErrorDialog = null
                    enterGameViewModel.mCommonDialogEvent.updateLiveData(null)
                }
            }
        }
        queueErrorDialog = dialog
        dialog.show(supportFragmentManager, QUEUE_ERROR_DIALOG_TAG)
    }

    /**
     * 排队最小化时拦截操作并 toast 提示，返回是否已拦截。
     */
    private fun rejectWhenQueueMinimized(): Boolean {
        // Returns true and shows a toast when the queue is minimized; callers then skip their
        // action.
        if (!enterGameViewModel.isQueueMinimized()) return false
        homeLogger.d(TAG, "rejectWhenQueueMinimized() blocked by queue small window")
        showToast(getString(CoreUiR.string.toast_text_queue_in_progress))
        return true
    }

    /** 从排队小窗恢复到排队对话框 */
    private fun restoreQueueFromSmallWindow() {
        // The banner-page action is cleared first, so a page that closes later does not restore
        // the queue a second time. showEnterGameFragment does nothing if the dialog is still
        // present.
        queueBannerPageAction = null
        closeOpenedPagesForQueue()
        enterGameViewModel.restoreQueueFromSmallWindow()
        showEnterGameFragment()
    }

    /**
     * 排队中点击轮播图：会打开应用内页面时先最小化排队，页面关闭后恢复；否则按普通点击处理。
     */
    internal fun handleQueueBannerClick(banner: BannerUi) {
        // Only clicks that open an in-app page minimize the queue and record the action. For the
        // shop, the restore comes from onFragmentDestroyed, because handleBannerClick passes no
        // close callback there.
        val actionType = banner.actionType
        if (!willOpenInAppPage(banner)) {
            handleBannerClick(banner)
            return
        }
        homeLogger.d(TAG, "handleQueueBannerClick() minimize for action=$actionType")
        queueBannerPageAction = actionType
        enterGameViewModel.minimizeQueue()
        handleBannerClick(banner) {
            restoreQueueAfterBannerPage(actionType)
        }
    }

    // 判断是否属于打开页面的类型
    private fun willOpenInAppPage(banner: BannerUi): Boolean {
        // The checks mirror handleBannerClick: the in-app browser needs a network URL, the portal
        // needs a non-empty URL, and other types use the enum's opensInAppPage flag.
        return when (banner.actionType) {
            BannerActionType.OPEN_IN_APP_BROWSER -> URLUtil.isNetworkUrl(banner.actionUrl)
            BannerActionType.OPEN_WEB_PORTAL -> banner.actionUrl.isNotEmpty()
            else -> banner.actionType.opensInAppPage
        }
    }

    // 页面返回
    private fun restoreQueueAfterBannerPage(action: BannerActionType) {
        // Only the recorded action triggers a restore, and nothing is done once the activity is
        // finishing or destroyed. The record is cleared even when the queue is no longer
        // minimized.
        if (isFinishing || isDestroyed || queueBannerPageAction != action) return
        queueBannerPageAction = null
        if (!enterGameViewModel.isQueueMinimized()) return
        homeLogger.d(TAG, "restoreQueueAfterBannerPage() action=$action")
        restoreQueueFromSmallWindow()
    }

    /**
     * 显示排队小窗，点击后恢复排队对话框。
     */
    private fun showQueueSmallWindow() {
        // The window is created once and reused between show and hide. After it is shown, the
        // marquee is raised above it, and the latest poll result fills the wait text at once.
        val window = queueSmallWindow ?: QueueSmallWindow(this) {
            restoreQueueFromSmallWindow()
        }.also { queueSmallWindow = it }
        window.show()
        marqueeUIHelper.bringToFront(this)
        enterGameViewModel.mPollQueueResult.value?.let {
            window.updateWaitText(CloudQueueHelper.formatWaitTime(it.estimatedWaitMinutes))
        }
    }

    /**
     * Hiding keeps the instance for reuse; releaseQueueSmallWindow is what drops it.
     */
    private fun hideQueueSmallWindow() {
        queueSmallWindow?.hide()
    }

    /** 流程进行中且设置开启时保持亮屏，否则释放 FLAG_KEEP_SCREEN_ON。 */
    internal fun refreshQueueKeepScreenOn() {
        // The screen stays on only while a flow is running and the setting is on; the setting is
        // on unless it has been turned off.
        val keepScreenOn = enterGameViewModel.isFlowRunning() &&
            HawkWrapper.get("keep_screen_on_while_queuing", true)
        homeLogger.d(TAG, "refreshQueueKeepScreenOn() keepScreenOn=$keepScreenOn")
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /** 关闭遗留的排队对话框 */
    private fun dismissQueueDialogIfAny() {
        // Looks the dialog up by the "QueueDialog" tag and returns quietly when no queue dialog is
        // there.
        val dialog = supportFragmentManager.findFragmentByTag("QueueDialog") as? CloudQueueDialog ?: return
        homeLogger.d(TAG, "dismissQueueDialogIfAny() dismiss leftover queue dialog")
        dialog.dismissAllowingStateLoss()
    }

    /** 释放排队小窗（onDestroy / Default 状态） */
    private fun releaseQueueSmallWindow() {
        queueSmallWindow?.release()
        queueSmallWindow = null
    }

    /**
     * 显示开始游戏对话框
     */
    private fun showEnterGameFragment() {
        // 防止重复显示
        val existing = supportFragmentManager.findFragmentByTag(ENTER_GAME_FRAGMENT_TAG)
        // Looking the fragment up by tag keeps two enter-game dialogs from stacking, for example
        // when the small window is tapped while the dialog is still there.
        if (existing != null) {
            homeLogger.d(TAG, "showEnterGameFragment() ignored, already showing")
            return
        }

        val fragment = EnterGameFragment()
        fragment.show(supportFragmentManager, ENTER_GAME_FRAGMENT_TAG)
    }

    /** 只请求一次 Banner 数据 */
    private fun loadBannerOnce() {
        // Only the first call reaches bannerService.refresh; later calls return here.
        if (hasBannerRequested) return
        hasBannerRequested = true
        bannerService.refresh()
    }

    /**
     * Logo 缩放策略:
     *  1. Banner 不可见：使用原始尺寸
     *  2. Banner 可见：可用高度 = 根布局高度 - 预留高度 - 资产卡高度；
     *     不足原始高度时按比例缩小，宽度等比
     */
    private fun adjustLogoSizeForScreen() {
        // Example at density 2: root 1000px, reserved 306px, card 600px gives 94px available. That
        // is at least the original height of 88px, so the original 240x88 size is kept. With a
        // 650px card, 44px is available, the ratio is 0.5, and the logo becomes 120x44. With 0 or
        // less available, the size is left as it is.
        val root = mViewBinding.homeActivityRoot
        val screenHeight = root.height
        if (screenHeight <= 0) return

        val context = this
        val originalLogoWidth = UiUtils.dp2px(context, LOGO_ORIGINAL_WIDTH_DP)
        val originalLogoHeight = UiUtils.dp2px(context, LOGO_ORIGINAL_HEIGHT_DP)

        if (mViewBinding.vBanner.visibility != View.VISIBLE) {
            setLogoSize(originalLogoWidth, originalLogoHeight)
            return
        }

        // A card height of 0 means the card has not been measured yet, so the size is left as it
        // is.
        val cardView = mViewBinding.root.findViewById<View>(R.id.home_asset_card)
        val cardHeight = cardView?.height ?: 0
        if (cardHeight <= 0) return

        val reserved = UiUtils.dp2px(context, LOGO_LAYOUT_RESERVED_DP)
        val availableHeight = screenHeight - reserved - cardHeight

        if (availableHeight >= originalLogoHeight) {
            setLogoSize(originalLogoWidth, originalLogoHeight)
        } else if (availableHeight > 0) {
            val ratio = availableHeight.toFloat() / originalLogoHeight.toFloat()
            val scaledWidth = (originalLogoWidth * ratio).toInt()
            setLogoSize(scaledWidth, availableHeight)
        }
    }

    /** Logo 尺寸切换：先淡出，修改尺寸后再淡入；目标尺寸不变时不处理。 */
    private fun setLogoSize(targetWidth: Int, targetHeight: Int) {
        // The check compares against the pending target rather than the current layout params, so
        // a call made during the fade with the same target does nothing.
        val logo = mViewBinding.logo
        val currentWidth = logo.layoutParams.width
        val currentHeight = logo.layoutParams.height

        val currentTarget = pendingLogoSize ?: (currentWidth to currentHeight)
        if (currentTarget.first == targetWidth && currentTarget.second == targetHeight) {
            return
        }
        pendingLogoSize = targetWidth to targetHeight

        val interpolator = PathInterpolator(0.5f, 0f, 0.5f, 1f)
        // Cancelling skips the previous fade's end action, because withEndAction runs only on a
        // normal end. Only the newest target is applied, halfway through the fade, while the logo
        // is invisible.
        logo.animate().cancel()
        logo.animate()
            .alpha(0f)
            .setDuration(LOGO_FADE_DURATION_MS)
            .setInterpolator(interpolator)
            .withEndAction {
                pendingLogoSize = null
                val lp = logo.layoutParams
                lp.width = targetWidth
                lp.height = targetHeight
                logo.layoutParams = lp
                logo.alpha = 0f
                logo.animate()
                    .alpha(1f)
                    .setDuration(LOGO_FADE_DURATION_MS)
                    .setInterpolator(interpolator)
                    .start()
            }
            .start()
    }

    /**
     * 轮播图点击分发，按 [BannerActionType] 打开对应页面；[onPageClosed] 在支持的页面关闭时回调。
     */
    internal fun handleBannerClick(
        banner: BannerUi,
        onPageClosed: (() -> Unit)? = null,
    ) {
        // The close callback is passed only to the mini WebView, the web portal and the bulletin.
        // The shop and the system browser don't receive it, and a URL that fails its check does
        // nothing.
        homeLogger.d(TAG, "handleBannerClick() bannerId=${banner.bannerId}, actionType=${banner.actionType}")
        when (banner.actionType) {
            BannerActionType.OPEN_CLOUD_GAME_STORE -> {
                shopHelper.openShop(this, ShopOpenSource.HOME_BANNER)
            }
            BannerActionType.OPEN_IN_APP_BROWSER -> {
                if (URLUtil.isNetworkUrl(banner.actionUrl)) {
                    webviewService.openMiniWebView(this, banner.actionUrl, onPageClosed)
                }
            }
            BannerActionType.OPEN_WEB_PORTAL -> {
                if (banner.actionUrl.isNotEmpty()) {
                    webviewService.openWebPortal(this, banner.actionUrl, onPageClosed)
                }
            }
            BannerActionType.OPEN_SYSTEM_BROWSER -> {
                if (URLUtil.isNetworkUrl(banner.actionUrl)) {
                    webviewService.openExternalBrowser(banner.actionUrl)
                }
            }
            BannerActionType.OPEN_CLOUD_ANNOUNCEMENT -> {
                openBulletin(onPageClosed)
            }
            BannerActionType.UNSPECIFIED, BannerActionType.NO_ACTION -> Unit
        }
    }

    /**
     * 资产卡片区域的点击：扫码登录、续费/充值、付费时长说明气泡与免费时长说明弹窗。
     */
    private fun initPayCardListener() {
        // Scan login is blocked while the queue is minimized. The renew and recharge buttons both
        // open the shop with the HOME_ASSET source.
        mViewBinding.ivQrCode.setOnDebouncedClickListener(this) {
            if (rejectWhenQueueMinimized()) return@setOnDebouncedClickListener
            HomeEvent.trackScanClick(eventLogService)
            homeLogger.d(TAG, "initPayCardListener() scan login")
            loginService.scanLogin(this) { resultCode ->
                HomeEvent.trackScanResult(eventLogService, resultCode)
            }
        }

        mViewBinding.tvRenewBtn.setOnDebouncedClickListener(this) {
            HomeEvent.trackCardChargeClick(eventLogService)
            shopHelper.openShop(this, ShopOpenSource.HOME_ASSET)
        }

        mViewBinding.tvRechargeBtn.setOnDebouncedClickListener(this) {
            HomeEvent.trackTimeChargeClick(eventLogService)
            shopHelper.openShop(this, ShopOpenSource.HOME_ASSET)
        }

        mViewBinding.ivPaidInfo.setOnDebouncedClickListener(this) { view ->
            showBubble(view, buildPaidInfoBubbleText())
        }

        mViewBinding.ivFreeInfo.setOnDebouncedClickListener(this) {
            homeLogger.d(TAG, "initPayCardListener() free time notice")
            val noticeDialog = NoticeDialog.create(
                getString(CoreUiR.string.dialog_notice_title_free_time),
                getString(CoreUiR.string.dialog_notice_content_free_time),
            )
            noticeDialog.setOnCloseClickListener { }
            noticeDialog.show(supportFragmentManager, "NoticeDialog")
        }
    }

    /** 付费时长气泡文案：剩余分钟数与其 10 倍数值，后接高亮的换算说明 */
    private fun buildPaidInfoBubbleText(): CharSequence {
        // Example: 61 seconds gives (61+59)/60 = 2 minutes, shown as "2" and "20". More than
        // 9,999,999 minutes is shown as "9999999+" and "99999990+". The yellow span covers only
        // the appended conversion note, from the end of bubbleContent to the end of the text.
        val leftTimeSecond = viewModel.walletModel.value?.payTime?.leftTime ?: 0L
        // 秒数向上取整为分钟
        val leftTimeMinutes = if (leftTimeSecond > 0) (leftTimeSecond + SECONDS_PER_MINUTE - 1) / SECONDS_PER_MINUTE else 0L

        val isExceeded = leftTimeMinutes > PAID_TIME_MAX_DISPLAY_MINUTES
        val displayLeftMinutes = if (isExceeded) "9999999+" else leftTimeMinutes.toString()
        val displayCostMinutes = if (isExceeded) "99999990+" else "${leftTimeMinutes * 10}"

        val bubbleContent = UiUtils.getStringFormat(
            R.string.home_paid_info_bubble_lines_format,
            displayLeftMinutes,
            displayCostMinutes,
        )
        val conversionNote = getString(R.string.home_paid_info_bubble_conversion_note)
        val fullText = "$bubbleContent$conversionNote"
        return SpannableString(fullText).apply {
            // 换算说明部分高亮
            setSpan(
                ForegroundColorSpan(UiUtils.getColor(CoreUiR.color.brand_yellow)),
                bubbleContent.length,
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    /**
     * 显示说明气泡，先关闭正在显示的气泡。
     */
    private fun showBubble(anchor: View, text: CharSequence) {
        // The dismiss listener clears the field only if the bubble it holds is no longer showing.
        currentBubble?.dismiss()
        currentBubble = CloudBubble.builder(this)
            .setText(text)
            .setArrowPosition(1)
            .setTextSize(14f)
            .build()
        currentBubble?.setOnDismissListener {
            // 当前气泡已收起时清除引用
            if (currentBubble?.isShowing == false) {
                currentBubble = null
            }
        }
        currentBubble?.show(anchor)
    }

    /**
     * 账户卡入场动画：卡片从下方划入；有待展示的 Banner 时与卡片同步划入，否则延后展示 Banner。
     */
    private fun startAccountCardAnimation() {
        // The card is positioned on a post, after layout gives it a top. It starts either where
        // the banner's entry offset puts it or 229dp lower. After 160ms the blur is turned off and
        // a hardware layer is used while the card slides to 0 over 800ms. Without a cached banner,
        // the banner is allowed to show 600ms after the slide starts.
        val assetCard = mViewBinding.root.findViewById<View>(R.id.home_asset_card) ?: return
        homeLogger.w(TAG, "startAccountCardAnimation() start")

        val playCardBlur = mViewBinding.root.findViewById<RealtimeBlurView?>(R.id.blur_play_card)
        val timeCardBlur = mViewBinding.root.findViewById<RealtimeBlurView?>(R.id.blur_time_card)

        assetCard.post {
            val bannerStartY = cachedBannerEnterTranslationY(assetCard)

            // 有 Banner 时从 Banner 的起始位置划入，否则下移 229dp
            assetCard.translationY = bannerStartY ?: UiUtils.dp2px(this@HomeActivity, 229).toFloat()

            ThreadUtil.postToUiThreadDelayed(160L) {
                // 动画期间关闭模糊
                playCardBlur?.setBlurRadius(0f)
                timeCardBlur?.setBlurRadius(0f)

                assetCard.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                if (bannerStartY != null) {
                    startBannerEnterWithCard(bannerStartY)
                } else {
                    ThreadUtil.postToUiThreadDelayed(600L) {
                        revealBanner()
                    }
                }

                assetCard.animate()
                    .translationY(0f)
                    .setDuration(ACCOUNT_CARD_TRANSLATE_DURATION_MS)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .withLayer()
                    .setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                assetCard.setLayerType(View.LAYER_TYPE_NONE, null)
                            }
                        },
                    )
                    .start()
            }
        }
    }

    /**
     * 计算 Banner 随卡片划入时的起始偏移；不满足条件时返回 null。
     */
    private fun cachedBannerEnterTranslationY(accountCard: View): Float? {
        // Returns null when the banner is already allowed to show, when no banner list is cached,
        // or when the root or banner height has not been measured. Otherwise
        // HomeBannerEnterMetrics computes the offset.
        if (canRevealBanner || pendingBanners.isNullOrEmpty()) return null
        val params = mViewBinding.vBanner.layoutParams as? ViewGroup.MarginLayoutParams ?: return null
        val rootHeight = mViewBinding.homeActivityRoot.height
        val bannerHeight = params.height
        if (rootHeight <= 0 || bannerHeight <= 0) return null
        return HomeBannerEnterMetrics.enterTranslationY(
            rootHeight,
            accountCard.top,
            bannerHeight,
            params.bottomMargin,
        )
    }

    /**
     * Banner 与账户卡片使用相同的时长与插值器一起划入。
     */
    private fun startBannerEnterWithCard(fromTranslationY: Float) {
        // The cached list is submitted directly with the card's duration and interpolator.
        // canRevealBanner stays false here, so banner data that arrives later is still cached
        // until revealBanner runs.
        val cached = pendingBanners ?: return
        pendingBanners = null
        mViewBinding.vBanner.submitWithEnterTranslation(
            cached,
            fromTranslationY,
            ACCOUNT_CARD_TRANSLATE_DURATION_MS,
            FastOutSlowInInterpolator(),
        )
        mViewBinding.homeActivityRoot.post { adjustLogoSizeForScreen() }
    }

    /**
     * 开始游戏按钮先下移 76dp，再上移回原位。
     */
    private fun startStartGameButtonAnimation() {
        // The button drops 76dp and, after the same 160ms delay as the card, rises back over the
        // card's 800ms, so the two move together.
        val button = mViewBinding.root.findViewById<View?>(R.id.start_game) ?: run {
            homeLogger.w(TAG, "startStartGameButtonAnimation() start_game is null")
            return
        }
        val downOffset = UiUtils.dp2px(this, 76)

        button.post {
            button.animate().cancel()
            button.translationY = downOffset.toFloat()

            // 与账户卡动画同步
            ThreadUtil.postToUiThreadDelayed(160L) {
                button.animate()
                    .translationY(0f)
                    .setDuration(ACCOUNT_CARD_TRANSLATE_DURATION_MS)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .start()
            }
        }
    }

    // 跳设置面板
    private fun openSettingFragment() {
        // Adding the panel to the back stack makes back pop it, and the back-stack listener
        // disables the move-to-background callback while the panel is open.
        val fragment = SettingFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, "SettingFragment")
            .addToBackStack("SettingFragment") // 添加返回栈
            .commit()
    }

    // 跳用户中心面板
    private fun openUserCenterFragment() {
        val fragment = UserCenterFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, "UserCenterFragment")
            .addToBackStack("UserCenterFragment")
            .commit()
    }

    /** 退出登录；流程进行中时先取消排队并结束流程。 */
    private fun doLogout() {
        // A running flow is cancelled and finished before logout, so no queue stays active for the
        // old account.
        if (enterGameViewModel.isFlowRunning()) {
            homeLogger.d(TAG, "doLogout() cancel running queue flow")
            enterGameViewModel.cancelQueue()
            enterGameViewModel.finishEnterGame()
        }
        loginService.logout(this)
    }

    /**
     * Each resume refreshes the wallet and checks for a forced update without a follow-up action.
     * It also polls server messages and reattaches the marquee host that onDestroy detaches.
     */
    override fun onResume() {
        super.onResume()
        HomeEvent.trackHomePageShow(eventLogService)
        viewModel.refreshWalletInfo()

        checkIsNeedUpdate()

        // 回到首页时拉取服务端消息
        serverMessageManager.pollMessage(ServerMessagePollTrigger.ON_RESUME_HOME)
        messageUIHelper.reevaluatePresentation()
        marqueeUIHelper.attachHost(this)
    }

    /**
     * 检查是否需要强制更新，若需要则弹出更新提示对话框
     * @param action 不需要更新时的回调函数，用于继续后续操作
     */
    private fun checkIsNeedUpdate(action: (() -> Unit)? = null) {
        // isEnteringGameFlow is cleared whatever the result. A forced update shows the update
        // dialog and skips the action.
        viewModel.checkIsNeedUpdate { checkIsNeedForceUpdate ->
            isEnteringGameFlow = false
            if (checkIsNeedForceUpdate) {
                homeLogger.d(TAG, "checkIsNeedUpdate() checkIsNeedForceUpdate=true")
                DialogUtils.showForceUpdateDialog(supportFragmentManager, {
                    versionUpdateService.startUpdate(this)
                }, eventLogService)
            } else {
                homeLogger.d(TAG, "checkIsNeedUpdate() no need force update")
                action?.invoke()
            }
        }
    }
}
