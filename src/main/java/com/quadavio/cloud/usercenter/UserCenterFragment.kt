/*
 * Shows a full-screen user center as a fragment: a menu list whose clicks go to the view model,
 * plus observers that react to the view model's one-shot LiveData flags by opening the account
 * center, the about page, the redeem-code web app, an update check or a nested history screen.
 * Views are built in onCreateView, and observers and server-message presentation are wired in
 * onViewCreated. onDestroyView removes the back stack listener and cancels running animations. A
 * child back stack swaps a nested container in for the default content, and both the back button
 * and server-message presentation depend on whether that stack is empty.
 */
package com.quadavio.cloud.usercenter

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.PathInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.quadavio.cloud.cloudgame.message.ServerMessagePollTrigger
import com.quadavio.cloud.cloudgame.message.ServerMessageUIHelper
import com.quadavio.cloud.cloudgame.message.ServerMessageUiStyle
import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.VersionCheckResult
import com.quadavio.cloud.core.model.VersionUpdateAction
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.NetworkState
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.utils.UserProfileAvatarUtil
import com.quadavio.cloud.coreui.widget.showToast
import com.quadavio.cloud.usercenter.consume.ConsumeHistoryFragment
import com.quadavio.cloud.usercenter.databinding.ActivityUserCenterBinding
import com.quadavio.cloud.usercenter.menu.UserCenterMenuAdapter
import com.quadavio.cloud.usercenter.menu.UserCenterMenuItem
import com.quadavio.cloud.usercenter.menu.UserCenterMenuItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * UserCenter 页面（Fragment 版本）
 */
@AndroidEntryPoint
class UserCenterFragment : Hilt_UserCenterFragment() {

    companion object {
        private const val TAG = "UserCenterFragment"
        private const val ABOUT_PARAM_VERSION = "version"
        private const val ABOUT_PARAM_U8_TOKEN = "u8_token"

        /**
         * Menu ids refused while the home service reports a minimized queue; the set holds only id
         * 1, so every other item always reaches the view model.
         */
        private val QUEUE_MINIMIZED_BLOCKED_MENU_IDS = setOf(
            1,
        )

        private const val ENTRANCE_DURATION_MS = 280L
        private const val ENTRANCE_MASK_DURATION_MS = 360L
        private const val ENTRANCE_DIVIDER_DURATION_MS = 220L
        /**
         * The stagger is added cumulatively: the title starts at 120 ms, the info block at 170,
         * the divider at 220 and the menu at 270. With a 280 ms duration, the menu finishes last
         * at 550 ms.
         */
        private const val ENTRANCE_STAGGER_MS = 50L
        private const val ENTRANCE_CONTENT_DELAY_MS = 120L
        /**
         * Offsets are in dp and converted to px when the animation runs, so the start position
         * follows screen density. The title rises 24 dp and the other blocks rise 40 dp.
         */
        private const val ENTRANCE_TITLE_FROM_BOTTOM_DP = 24
        private const val ENTRANCE_FROM_BOTTOM_DP = 40
    }

    @Inject
    lateinit var loginService: ILoginService

    @Inject
    lateinit var webviewService: IWebViewService

    @Inject
    lateinit var eventLogService: IEventLogService

    @Inject
    lateinit var versionUpdateService: IVersionUpdateService

    @Inject
    lateinit var serverMessageManager: ServerMessageManager

    @Inject
    lateinit var homeService: IHomeService

    /**
     * Scoped to this fragment, so it survives view recreation but not removal of the fragment.
     */
    private val viewModel: UserCenterViewModel by viewModels()

    /**
     * Created in initViews before initObserver runs; the observer still uses a safe call because
     * the type is nullable.
     */
    private var menuAdapter: UserCenterMenuAdapter? = null

    /**
     * Assigned only in onViewCreated; onReturnedFromCdkeyExchange reads it, so that method may
     * only run after the view has been created.
     */
    private lateinit var serverMessageUIHelper: ServerMessageUIHelper

    override val embeddedAsFullScreenContent: Boolean = true

    override val layoutId: Int
        get() = R.layout.activity_user_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and goes away with it. Back first pops the nested child stack
        // (e.g. consumption history), and only when that is empty does it pop this fragment from
        // its parent.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else {
                    parentFragmentManager.popBackStack()
                }
            }
        })
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        // The base class inflates the layout and binding; if it yields no view, nothing below runs
        // and no page-show event is logged.
        val root = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        eventLogService.event("cloudgame_homepage_usercenter_page_show", HashMap())
        // Menu items are built before the binding gets the view model, so the menuItems observer
        // receives data as soon as it is attached.
        viewModel.initMenuItems(requireContext())
        mViewBinding.viewmodel = viewModel
        mViewBinding.setTitleText(getString(R.string.user_center_title))
        // Paired with the removal in onDestroyView so a recreated view never holds two listeners.
        childFragmentManager.addOnBackStackChangedListener(nestedBackStackListener)
        initViews()
        // Must follow initViews so the views it animates are already configured.
        scheduleEntranceAnimation(savedInstanceState)
        return root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, which is available once the view exists, so
        // they stop with the view rather than the fragment.
        initObserver()
        initServerMessagePresentation()
    }

    private fun scheduleEntranceAnimation(savedInstanceState: Bundle?) {
        // On restore the entrance is skipped and the scrim is simply made opaque; the other blocks
        // keep their laid-out state.
        if (savedInstanceState != null) {
            mViewBinding.blurUserCenterScrim?.alpha = 1f
            return
        }
        val container = mViewBinding.containerDefaultContent
        // A one-shot pre-draw listener waits until layout is done, then hides and offsets the
        // blocks right before the first frame, so they never flash at their final position.
        // Returning true lets that frame draw.
        container.viewTreeObserver.addOnPreDrawListener(object : android.view.ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                container.viewTreeObserver.removeOnPreDrawListener(this)
                playEntranceAnimation()
                return true
            }
        })
    }

    private fun playEntranceAnimation() {
        // The scrim is optional in the layout; without it the whole entrance is skipped and the
        // content stays at rest.
        val scrim = mViewBinding.blurUserCenterScrim ?: return
        val title = mViewBinding.llTitleContainer.root
        val info = mViewBinding.containerUserInfo
        val divider = mViewBinding.viewDividerVertical
        val menu = mViewBinding.containerMenuList
        val context = requireContext()
        val fromBottomTitle = UiUtils.dp2px(context, ENTRANCE_TITLE_FROM_BOTTOM_DP).toFloat()
        val fromBottom = UiUtils.dp2px(context, ENTRANCE_FROM_BOTTOM_DP).toFloat()
        // Running animations are cancelled before the reset, so a repeated call always restarts
        // from the same hidden, offset state.
        scrim.animate().cancel()
        title.animate().cancel()
        info.animate().cancel()
        divider.animate().cancel()
        menu.animate().cancel()
        scrim.alpha = 0f
        title.alpha = 0f
        title.translationX = 0f
        title.translationY = fromBottomTitle
        info.alpha = 0f
        info.translationX = 0f
        info.translationY = fromBottom
        divider.alpha = 0f
        divider.translationX = 0f
        divider.translationY = fromBottom
        menu.alpha = 0f
        menu.translationX = 0f
        menu.translationY = fromBottom
        val decelerate = FastOutSlowInInterpolator()
        // The scrim fades in over 360 ms with no delay, so it is already partly opaque before the
        // first content block begins at 120 ms.
        scrim.animate()
            .alpha(1f)
            .setDuration(ENTRANCE_MASK_DURATION_MS)
            .setInterpolator(decelerate)
            .start()
        // A cubic Bézier easing with control points (0.2, 0) and (0.2, 1), shared by all four
        // content blocks.
        val springLike = PathInterpolator(0.2f, 0f, 0.2f, 1f)
        title.animate()
            .alpha(1f)
            .translationX(0f)
            .translationY(0f)
            .setDuration(ENTRANCE_DURATION_MS)
            .setInterpolator(springLike)
            .setStartDelay(ENTRANCE_CONTENT_DELAY_MS)
            .start()
        // Each delay builds on the previous one, so changing ENTRANCE_CONTENT_DELAY_MS shifts
        // every block after the title by the same amount.
        val infoStartDelay = ENTRANCE_CONTENT_DELAY_MS + ENTRANCE_STAGGER_MS
        info.animate()
            .alpha(1f)
            .translationX(0f)
            .translationY(0f)
            .setDuration(ENTRANCE_DURATION_MS)
            .setInterpolator(springLike)
            .setStartDelay(infoStartDelay)
            .start()
        val dividerStartDelay = infoStartDelay + ENTRANCE_STAGGER_MS
        divider.animate()
            .alpha(1f)
            .translationX(0f)
            .translationY(0f)
            .setDuration(ENTRANCE_DIVIDER_DURATION_MS)
            .setInterpolator(springLike)
            .setStartDelay(dividerStartDelay)
            .start()
        val menuStartDelay = dividerStartDelay + ENTRANCE_STAGGER_MS
        menu.animate()
            .alpha(1f)
            .translationX(0f)
            .translationY(0f)
            .setDuration(ENTRANCE_DURATION_MS)
            .setInterpolator(springLike)
            .setStartDelay(menuStartDelay)
            .start()
    }

    private fun initViews() {
        mViewBinding.root.setOnClickListener {
            // 拦截点击事件，防止穿透到下层
        }

        // 使用封装的工具类设置头像
        mViewBinding.ivUserProfile.setImageResource(UserProfileAvatarUtil.getProfileDrawableRes())

        // 设置关闭按钮点击事件
        mViewBinding.llTitleContainer.ivClose.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        // 初始化菜单列表
        val recyclerView = mViewBinding.userCenterMenuList
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Converts 4 dp to px for the gap under each item; toInt truncates, so at density 2.75 it
        // gives 11 px.
        val marginBottomPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            resources.displayMetrics
        ).toInt()
        recyclerView.addItemDecoration(UserCenterMenuItemDecoration(marginBottomPx))

        // The adapter starts empty and receives items from the menuItems observer. Every click
        // passes the queue guard before the view model sees it.
        menuAdapter = UserCenterMenuAdapter(
            emptyList(),
            onMenuItemClick = { item ->
                if (!isInEnterGameQueue(item)) {
                    viewModel.onMenuItemClick(item)
                }
            }
        )
        recyclerView.adapter = menuAdapter
    }

    /**
     * Returns true and shows a toast only when the item id is in the blocked set and the queue is
     * minimized; the caller then drops the click.
     */
    private fun isInEnterGameQueue(item: UserCenterMenuItem): Boolean {
        if (item.id in QUEUE_MINIMIZED_BLOCKED_MENU_IDS && homeService.isQueueMinimized()) {
            requireActivity().showToast(
                getString(com.quadavio.cloud.coreui.R.string.toast_text_queue_in_progress)
            )
            return true
        }
        return false
    }

    private fun initServerMessagePresentation() {
        // Messages always use the full-screen home style, and presentation is allowed only while
        // no nested child fragment is on the back stack.
        serverMessageUIHelper = ServerMessageUIHelper(
            activity = requireActivity(),
            serverMessageManager = serverMessageManager,
            styleResolver = { ServerMessageUiStyle.HOME_FULL_SCREEN },
            canPresent = { childFragmentManager.backStackEntryCount == 0 }
        )
        // Attached to the view lifecycle, so presentation stops when the view is destroyed.
        serverMessageUIHelper.attach(viewLifecycleOwner, viewLifecycleOwner)
    }

    /**
     * Called when the redeem web app reports code 0: it polls with the after-exchange trigger,
     * then asks the helper to re-check whether a message can be shown now.
     */
    fun onReturnedFromCdkeyExchange() {
        serverMessageManager.pollMessage(ServerMessagePollTrigger.AFTER_CDKEY_EXCHANGE)
        serverMessageUIHelper.reevaluatePresentation()
    }

    private fun initObserver() {
        // The cast fails if the host is not an AppCompatActivity; it is needed for
        // supportFragmentManager in the dialog calls below.
        val activity = requireActivity() as AppCompatActivity

        viewModel.menuItems.observe(viewLifecycleOwner) { items ->
            menuAdapter?.updateItems(items)
        }

        // Each flag observer acts only on true and then writes false back, so a re-delivered value
        // (e.g. after view recreation) does not reopen the screen.
        viewModel.openUserCenterEvent.observe(viewLifecycleOwner) { shouldOpen ->
            if (shouldOpen) {
                eventLogService.event("cloudgame_homepage_usercenter_passport_click", HashMap())
                // The mask is shown only when the call returns 0; the callback passed in hides it
                // again.
                val showResult = loginService.openUserCenter(activity) {
                    mViewBinding.blurUserCenterMask?.visibility = View.GONE
                }
                if (showResult == 0) {
                    mViewBinding.blurUserCenterMask?.visibility = View.VISIBLE
                }
                viewModel.openUserCenterEvent.value = false
            }
        }

        viewModel.openAboutEvent.observe(viewLifecycleOwner) { shouldOpen ->
            if (shouldOpen) {
                eventLogService.event("cloudgame_homepage_usercenter_about_click", HashMap())
                // Version and token are added as query parameters; if the configured URL does not
                // parse, nothing opens, but the flag is still reset.
                val url = RuntimeConfigManager.getRemoteConfig().business.aboutUrl
                val httpUrl = url.toHttpUrlOrNull()
                httpUrl?.let {
                    val builder = it.newBuilder()
                    builder.addQueryParameter(ABOUT_PARAM_VERSION, AppUtils.getAppVersionName(activity))
                    builder.addQueryParameter(ABOUT_PARAM_U8_TOKEN, OneChannelLoginHelper.cacheU8Token)
                    webviewService.openMiniWebView(activity, builder.toString())
                }
                viewModel.openAboutEvent.value = false
            }
        }

        viewModel.openCdKeyEvent.observe(viewLifecycleOwner) { shouldOpen ->
            if (shouldOpen) {
                eventLogService.event("cloudgame_homepage_usercenter_redeem_click", HashMap())
                // The redeem URL depends on the current environment; appCode comes from remote
                // config, while platform and lang are fixed values.
                val url = EnvironmentManager.getCdKeyUrl(RuntimeConfigManager.getEnvironment())
                val httpUrl = url.toHttpUrlOrNull()
                httpUrl?.let {
                    val builder = it.newBuilder()
                    builder.addQueryParameter(
                        "appCode",
                        RuntimeConfigManager.getRemoteConfig().channel.appCode,
                    )
                    builder.addQueryParameter("platform", "Android")
                    builder.addQueryParameter("lang", "zh-cn")
                    val networkState = NetworkUtils.getNetworkState()
                    // With no network, the error dialog is shown right away and the web app is
                    // never opened; otherwise the mask covers the page until the web app returns.
                    if (networkState != NetworkState.NONE) {
                        mViewBinding.blurUserCenterMask?.visibility = View.VISIBLE
                        webviewService.openWebApp(activity, builder.toString()) { // 打开兑换码网页资源
                            mViewBinding.blurUserCenterMask?.visibility = View.GONE
                            // Result code 0 means a normal return and triggers the message poll.
                            // Code 3 shows the network error text, and any other code is formatted
                            // into the generic text, e.g. code 5 becomes its format argument.
                            when {
                                it == 0 -> {
                                    onReturnedFromCdkeyExchange()
                                }

                                else -> {    // 弹窗提示
                                    val tips = when (it) {
                                        3 -> getString(R.string.cdkey_net_error_tips) // 网络异常
                                        else -> getString(R.string.cdkey_other_error_tips, it)
                                    }
                                    // The right button's action is empty, so the button has no
                                    // effect of its own beyond whatever the dialog does on press.
                                    val dialog = CommonDialogInfo(
                                        message = tips,
                                        rightText = getString(R.string.cdkey_open_fail_btn),
                                        rightBtnAction = {

                                        })
                                    DialogUtils.showCommonDialog(activity.supportFragmentManager, dialog)
                                }
                            }
                        }
                    } else {
                        val dialog = CommonDialogInfo(
                            message = getString(R.string.cdkey_net_error_tips),
                            rightText = getString(R.string.cdkey_open_fail_btn),
                            rightBtnAction = {

                            }
                        )
                        DialogUtils.showCommonDialog(activity.supportFragmentManager, dialog)
                    }
                }
                viewModel.openCdKeyEvent.value = false
            }
        }

        // 处理更新检查事件
        viewModel.checkUpdateEvent.observe(viewLifecycleOwner) { shouldCheck ->
            if (shouldCheck) {
                eventLogService.event("cloudgame_homepage_usercenter_checkupdate_click", HashMap())
                // The check finishes asynchronously in checkIsNeedUpdate's callback; the flag is
                // reset right away, without waiting for it.
                checkIsNeedUpdate()
                viewModel.checkUpdateEvent.value = false
            }
        }

        // 处理导航事件
        viewModel.navigationEvent.observe(viewLifecycleOwner) { target ->
            target?.let {
                // The target is cleared to null after navigation, so a re-delivered value does not
                // push the screen twice.
                navigateToFragment(it)
                viewModel.navigationEvent.value = null
            }
        }

        // 处理对话框事件
        viewModel.dialogEvent.observe(viewLifecycleOwner) { dialogInfo ->
            dialogInfo?.let {
                // Cleared to null after showing, so the same dialog is not shown again when the
                // observer re-fires.
                DialogUtils.showCommonDialog(activity.supportFragmentManager, it)
                viewModel.dialogEvent.value = null
            }
        }
    }

    /**
     * 检查是否需要更新
     */
    private fun checkIsNeedUpdate() {
        val activity = requireActivity() as AppCompatActivity
        // Each result is logged first and then handled. The when covers all four actions: a toast
        // for latest, a force or optional dialog whose confirm starts the update, or a toast with
        // the error code.
        versionUpdateService.checkIsNeedUpdate { checkResult ->
            reportUserCenterCheckUpdateResult(checkResult)
            when (checkResult.action) {
                VersionUpdateAction.IS_LATEST_VERSION -> {
                    // 是最新版本
                    activity.showToast(UiUtils.getString(R.string.user_center_check_update_newest))
                }

                VersionUpdateAction.FORCE_UPDATE -> {
                    // 强制更新
                    userCenterLogger.d(TAG, "checkIsNeedUpdate() checkIsNeedForceUpdate=true")
                    DialogUtils.showForceUpdateDialog(
                        activity.supportFragmentManager,
                        { versionUpdateService.startUpdate(activity) },
                        eventLogService
                    )
                }

                VersionUpdateAction.NOT_FORCE_UPDATE -> {
                    // 可选更新
                    userCenterLogger.d(TAG, "checkIsNeedUpdate() checkIsNeedOptUpdate=true")
                    DialogUtils.showOptionUpdateDialog(
                        activity.supportFragmentManager,
                        { versionUpdateService.startUpdate(activity) },
                        { /* 不更新则直接关闭 */ },
                        eventLogService = eventLogService
                    )
                }

                VersionUpdateAction.ERROR -> {
                    // 检查更新出错
                    activity.showToast(
                        UiUtils.getStringFormat(
                            com.quadavio.cloud.coreui.R.string.check_version_error,
                            checkResult.errorCode
                        )
                    )
                }
            }
        }
    }

    private fun reportUserCenterCheckUpdateResult(result: VersionCheckResult) {
        // Maps latest to 0, force to 1, optional to 2 and error to -1. The when has no else, so a
        // new enum value breaks compilation until it gets a code.
        val value = when (result.action) {
            VersionUpdateAction.IS_LATEST_VERSION -> 0L
            VersionUpdateAction.FORCE_UPDATE -> 1L
            VersionUpdateAction.NOT_FORCE_UPDATE -> 2L
            VersionUpdateAction.ERROR -> -1L
        }
        eventLogService.event(
            "cloudgame_launch_mainproc_checkupdate_result",
            hashMapOf(
                "result" to value,
                "scene" to 2L, // 2-我的页面检查更新
            ),
        )
    }

    /**
     * 子 Fragment 观察者，用于在 backStack 变化时更新 Fragment 可见性
     */
    private val nestedBackStackListener = FragmentManager.OnBackStackChangedListener {
        // The property initializer runs when the fragment is constructed, so the listener exists
        // before onCreateView registers it even though it is declared below.
        updateFragmentVisibility()
    }

    /**
     * 更新 Fragment 容器可见性
     */
    private fun updateFragmentVisibility() {
        // Exactly one of the two containers is visible at a time: the nested one while the child
        // stack has entries, the default content otherwise.
        if (childFragmentManager.backStackEntryCount > 0) {
            // 有 Fragment 在 backStack，显示 Fragment 容器
            mViewBinding.fragmentUserCenterNested?.visibility = View.VISIBLE
            mViewBinding.containerDefaultContent.visibility = View.GONE
        } else {
            // 没有 Fragment，显示默认内容
            mViewBinding.fragmentUserCenterNested?.visibility = View.GONE
            mViewBinding.containerDefaultContent.visibility = View.VISIBLE
        }
    }

    /**
     * 跳转到指定 Fragment
     */
    private fun navigateToFragment(target: UserCenterViewModel.NavigationTarget) {
        when (target) {
            UserCenterViewModel.NavigationTarget.CONSUMPTION_RECORD -> {
                eventLogService.event("cloudgame_homepage_usercenter_transaction_click", HashMap())
                val fragment = ConsumeHistoryFragment()
                // The simple class name serves as both fragment tag and back stack name.
                // Navigating again while a history screen is open adds another entry.
                val tag = fragment.javaClass.simpleName
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_user_center_nested, fragment, tag)
                    .addToBackStack(tag)
                    .commit()
                // commit() runs the transaction later, so the count here is still the old one; the
                // back stack listener fires again once the entry is added and sets the final
                // visibility.
                updateFragmentVisibility()
            }
        }
    }

    /**
     * Runs on every resume, including returns from the web views opened above, so the update red
     * dot reflects the latest state.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面显示时检查更新红点状态
        viewModel.updateCheckUpdateRedNode()
    }

    override fun onDestroyView() {
        // The listener is removed and animations are cancelled before super, while the binding's
        // views are still reachable; the close event is logged after the view is torn down.
        childFragmentManager.removeOnBackStackChangedListener(nestedBackStackListener)
        mViewBinding.blurUserCenterScrim?.animate()?.cancel()
        mViewBinding.llTitleContainer.root.animate().cancel()
        mViewBinding.containerUserInfo.animate().cancel()
        mViewBinding.viewDividerVertical.animate().cancel()
        mViewBinding.containerMenuList.animate().cancel()
        super.onDestroyView()
        eventLogService.event("cloudgame_homepage_usercenter_page_close", HashMap())
    }
}
