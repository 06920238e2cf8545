/*
 * Shows the in-game settings as a full-height drawer dialog on the left edge, covering bitrate,
 * frame rate, quality enhance, network stats mode, banners, shop, customer service and exit.
 * Settings state lives in two view models: GameSettingViewModel is scoped to this fragment and
 * PlayGameViewModel is shared with the host activity. BitrateObserver and FpsObserver apply and
 * persist the bitrate and fps LiveData. While the dialog is started, it marks itself visible,
 * refreshes the wallet, polls server messages and refreshes the played-minutes text once a minute;
 * onStop and onDestroyView undo the tick and the wallet flag. The quality enhance switch detaches
 * its checked listener during programmatic updates, so only user toggles are tracked and
 * forwarded.
 */
package com.quadavio.cloud.cloudgame.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.databinding.PlayGameSettingFragmentBinding
import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum
import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.cloudgame.message.ServerMessagePollTrigger
import com.quadavio.cloud.cloudgame.model.GameSettingViewModel
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.di.IBannerService
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.BannerActionType
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.architecture.BaseActivity
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.debounce.ClickDebounce
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.dialog.NoticeDialog
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.utils.UserProfileAvatarUtil
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.coreui.widget.bubble.CloudBubble
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * 游戏设置弹窗
 * 独立Fragment，不依赖PlayGameActivity具体视图实现
 */
@ClickDebounce(scope = "GameSettingFragment")
@AndroidEntryPoint
class GameSettingFragment : Hilt_GameSettingFragment<PlayGameSettingFragmentBinding>(),
    IMarqueeOverlay {

    companion object {
        const val TAG: String = "GameSettingFragment"
    }

    //GameSettingViewModel作用域为当前Fragment
    private val viewModel by viewModels<GameSettingViewModel>()

    //PlayGameViewModel使用lazy首次访问才懒加载
    private val playGameModel by activityViewModels<PlayGameViewModel>()

    /**
     * Hilt injects these fields when the fragment attaches, so they can be used from onCreate
     * onward.
     */
    @Inject
    lateinit var webviewService: IWebViewService

    @Inject
    lateinit var eventLogService: IEventLogService

    @Inject
    lateinit var bannerService: IBannerService

    @Inject
    lateinit var serverMessageManager: ServerMessageManager

    /**
     * Holds the one tip bubble on screen, so that showBubble can dismiss it before opening
     * another.
     */
    private var currentBubble: CloudBubble? = null

    /**
     * Re-posts itself on the fragment's view every minute, so the played-minutes text stays
     * current while the dialog is started; removeCallbacks in onStop and onDestroyView ends the
     * loop.
     */
    private val playedMinutesTickRunnable =
        object : Runnable {
            override fun run() {
                playGameModel.refreshPlayedMinutesDisplay()
                // If the view is already gone, view?. skips the post and the loop stops by itself.
                view?.postDelayed(this, TimeUnit.MINUTES.toMillis(1))
            }
        }

    override val layoutId: Int = R.layout.play_game_setting_fragment

    /**
     * Banners observe with viewLifecycleOwner, which only exists once the view has been created,
     * so the banner setup runs here and not in onCreateView.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initBanner()
    }

    /**
     * Runs on every resume, so returning to the dialog from the shop or a browser tracks another
     * menu show.
     */
    override fun onResume() {
        super.onResume()
        PlayGameEvent.trackFloatingBallMenuShow(eventLogService)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_FRAME, com.quadavio.cloud.coreui.R.style.WeLink_UI_Full_DialogFragment_DimenEnabled_Style)
        // Observers are bound to the fragment's own lifecycle, so LiveData delivers to them only
        // once the fragment is started, by which time onCreateView has built mViewBinding.
        initObserver()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Relies on the super call having set up mViewBinding, since everything below, including
        // the returned root, comes from it.
        super.onCreateView(inflater, container, savedInstanceState)
        // These data binding variables let the layout read both view models directly.
        mViewBinding.viewmodel = viewModel
        mViewBinding.playGameViewModel = playGameModel
        initView()
        setOnClick()
        initObserver()
        return mViewBinding.root
    }

    /**
     * The dialog window is shown in onStart, so the drawer window layout is applied here on every
     * start.
     */
    override fun onStart() {
        super.onStart()
        applyLeftDrawerLayout()
        // The shared flag tells activity-side code that the menu is open; it is cleared only in
        // onDismiss and onDestroyView, not in onStop.
        playGameModel.mSettingFragmentVisible.updateLiveData(true)
        viewModel.walletManager.isGameSettingFragmentVisible = true
        // Refreshes right away, then the runnable takes over one minute later.
        playGameModel.refreshPlayedMinutesDisplay()
        view?.postDelayed(playedMinutesTickRunnable, TimeUnit.MINUTES.toMillis(1))
        // The wallet refresh and the server message poll carry open-settings triggers, so each
        // start of the dialog counts as an open.
        viewModel.refreshWalletInfo(WalletRefreshTrigger.OPEN_GAME_SETTING)
        serverMessageManager.pollMessage(ServerMessagePollTrigger.ON_OPEN_GAME_SETTING)
    }

    override fun onStop() {
        // Removing the tick before super stops a pending post from firing while the fragment is
        // stopped.
        view?.removeCallbacks(playedMinutesTickRunnable)
        viewModel.walletManager.isGameSettingFragmentVisible = false
        super.onStop()
    }

    /**
     * Clears the shared visible flag as soon as the dialog is dismissed, before the view is
     * destroyed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        playGameModel.mSettingFragmentVisible.updateLiveData(false)
    }

    /**
     * Only acts when the dialog has a window; otherwise nothing is changed.
     */
    private fun applyLeftDrawerLayout() {
        dialog?.window?.let { window ->
            window.setWindowAnimations(com.quadavio.cloud.coreui.R.style.DrawerAnimation)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // The width is a fixed dimension resource, while the height matches the parent, giving
            // a side drawer.
            val width = resources.getDimensionPixelSize(com.quadavio.cloud.coreui.R.dimen.dp_496)
            window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT)

            // The gravity goes through a copy of the attributes that is assigned back, so the
            // window picks up the START (left-edge) placement.
            val params = window.attributes
            params.gravity = Gravity.START
            window.attributes = params
            BaseActivity.applyImmersiveToWindow(window)
        }
    }

    /**
     * Repeats the onStop cleanup, so the tick and the wallet flag are cleared even on this
     * teardown path.
     */
    override fun onDestroyView() {
        view?.removeCallbacks(playedMinutesTickRunnable)
        viewModel.walletManager.isGameSettingFragmentVisible = false
        super.onDestroyView()
        playGameModel.mSettingFragmentVisible.updateLiveData(false)
    }

    /**
     * Runs before setOnClick binds the checked listener, so the initial setChecked is neither
     * tracked nor forwarded; a null enhance value shows the switch off, and a missing renew text
     * shows empty.
     */
    private fun initView() {
        mViewBinding.settingUserProfile.setImageResource(UserProfileAvatarUtil.getProfileDrawableRes())
        mViewBinding.switchQualityEnhance.setChecked(
            playGameModel.mQualityEnhanceEnabled.value == true,
        )
        mViewBinding.btnSettingRenew.setText(viewModel.playCardRenewButtonText.value ?: "")
    }

    /**
     * Each banner click both performs the banner's action and logs that banner's id.
     */
    private fun initBanner() {
        mViewBinding.vSettingBanner.setOnBannerClickListener { banner ->
            handleBannerClick(banner)
            PlayGameEvent.trackFloatingBallBannerClick(eventLogService, banner.bannerId)
        }
        // The list is resubmitted on every emission while the view lifecycle is active.
        bannerService.floatBallBanners().observe(viewLifecycleOwner) { list ->
            mViewBinding.vSettingBanner.submit(list)
        }
    }

    /**
     * Every BannerActionType value is handled, and the UNSPECIFIED and NO_ACTION types do nothing.
     */
    private fun handleBannerClick(banner: BannerUi) {
        when (banner.actionType) {
            BannerActionType.OPEN_IN_APP_BROWSER -> {
                // URLUtil.isNetworkUrl accepts only http or https URLs, so other schemes are
                // silently ignored for both browser actions.
                if (URLUtil.isNetworkUrl(banner.actionUrl)) {
                    webviewService.openMiniWebView(requireActivity(), banner.actionUrl)
                }
            }

            BannerActionType.OPEN_SYSTEM_BROWSER -> {
                if (URLUtil.isNetworkUrl(banner.actionUrl)) {
                    webviewService.openExternalBrowser(banner.actionUrl)
                }
            }

            BannerActionType.OPEN_CLOUD_GAME_STORE -> {
                playGameModel.showShop(requireActivity(), ShopOpenSource.PLAY_GAME_SETTING)
            }

            BannerActionType.OPEN_CLOUD_ANNOUNCEMENT -> {
                webviewService.openBulletin(requireActivity()) { code, errorCode ->
                    cloudGameLogger.d(TAG, "openBulletin() code=$code, errorCode=$errorCode")
                }
            }

            BannerActionType.OPEN_WEB_PORTAL -> {
                // The web portal check is only non-empty; unlike the browser actions, the scheme
                // is not checked.
                if (banner.actionUrl.isNotEmpty()) {
                    webviewService.openWebPortal(requireActivity(), banner.actionUrl)
                }
            }

            BannerActionType.UNSPECIFIED, BannerActionType.NO_ACTION -> Unit
        }
    }

    /**
     * The two observers are fresh instances on each call, and each saves the value and pushes it
     * to the SDK on every change.
     */
    private fun initObserver() {
        viewModel.mBitrateActive.observe(this, BitrateObserver())
        viewModel.mFpsActive.observe(this, FpsObserver())
        viewModel.playCardRenewButtonText.observe(this) {
            mViewBinding.btnSettingRenew.setText(it)
        }
        // Keeps the switch in sync when the enhance state changes elsewhere, for example after a
        // user toggle has been forwarded to setQualityEnhance.
        playGameModel.mQualityEnhanceEnabled.observe(this) {
            cloudGameLogger.d(TAG, "mQualityEnhanceEnabled() value= $it")
            // If the switch already matches, nothing is done; this is also how a user toggle's own
            // round trip ends without further work.
            if (mViewBinding.switchQualityEnhance.isChecked == it) {
                return@observe
            }
            // Unbinding the listener around setChecked keeps this programmatic change from being
            // tracked or sent back to setQualityEnhance.
            mViewBinding.switchQualityEnhance.setOnCheckedChangeListener(null)
            mViewBinding.switchQualityEnhance.setChecked(it)
            bindQualityEnhanceCheckedListener()
        }
    }

    /**
     * Most handlers use the debounced click helper scoped by the class annotation; the quality
     * switch uses a plain click listener.
     */
    private fun setOnClick() {
        mViewBinding.btnSettingRenew.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.BTN_RENEW, null, null)
            playGameModel.showShop(requireActivity(), ShopOpenSource.PLAY_GAME_SETTING)
        }

        mViewBinding.btnSettingRecharge.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.BTN_RECHARGE, null, null)
            playGameModel.showShop(requireActivity(), ShopOpenSource.PLAY_GAME_SETTING)
        }

        mViewBinding.freeTimeInfoIcon.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() free time notice")
            val dialog =
                NoticeDialog.create(
                    getString(com.quadavio.cloud.coreui.R.string.dialog_notice_title_free_time),
                    getString(com.quadavio.cloud.coreui.R.string.dialog_notice_content_free_time),
                )
            dialog.show(requireActivity().supportFragmentManager, "NoticeDialog")
        }

        // The data-saving row selects SD; the sdContainer row below selects HD, and ultraclear
        // selects UHD.
        mViewBinding.dataSavingContainer.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() setting quality data saving")
            // Tracked ids are the level value plus one, so level 0 is reported as 1; a missing
            // current value counts as level 0. The old id is read before setBitrateActive changes
            // the LiveData.
            val oldBitrateActiveId = (viewModel.mBitrateActive.value ?: 0).toLong() + 1
            viewModel.setBitrateActive(BitrateActiveEnum.SD)
            val newBitrateActiveId = BitrateActiveEnum.SD.value.toLong() + 1
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.BITRATE_CONTAINERS,
                oldBitrateActiveId,
                newBitrateActiveId,
            )
        }

        mViewBinding.sdContainer.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() setting quality HD")
            val oldBitrateActiveId = ((viewModel.mBitrateActive.value) ?: 0).toLong() + 1
            viewModel.setBitrateActive(BitrateActiveEnum.HD)
            val newBitrateActiveId = BitrateActiveEnum.HD.value.toLong() + 1
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.BITRATE_CONTAINERS,
                oldBitrateActiveId,
                newBitrateActiveId,
            )
        }

        mViewBinding.ultraclearContainer.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() setting quality UHD")
            val oldBitrateActiveId = (viewModel.mBitrateActive.value ?: 0).toLong() + 1
            viewModel.setBitrateActive(BitrateActiveEnum.UHD)
            val newBitrateActiveId = BitrateActiveEnum.UHD.value.toLong() + 1
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.BITRATE_CONTAINERS,
                oldBitrateActiveId,
                newBitrateActiveId,
            )
        }

        mViewBinding.fpsTitleIcon.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.FPS_CONTAINERS, null, null)
            showBubble(mViewBinding.fpsTitleIcon, UiUtils.getString(R.string.setting_frame_info))
        }

        // The fps ids are 1 for 30 and 2 for 60.
        mViewBinding.fps30Container.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() set fps = 30")
            // The old id is 2 only when the current rate is 60; 30, null or any other value
            // reports 1.
            val oldFpsId =
                when (viewModel.mFpsActive.value) {
                    60 -> 2L
                    else -> 1L
                }
            viewModel.setFps(30)
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.FPS_CONTAINERS,
                oldFpsId,
                1L,
            )
        }

        mViewBinding.fps60Container.setOnDebouncedClickListener(this) {
            cloudGameLogger.d(TAG, "setOnClick() set fps = 60")
            // The old id is 1 only when the current rate is 30; anything else, including null,
            // reports 2.
            val oldFpsId =
                when (viewModel.mFpsActive.value) {
                    30 -> 1L
                    else -> 2L
                }
            viewModel.setFps(60)
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.FPS_CONTAINERS,
                oldFpsId,
                2L,
            )
        }

        mViewBinding.qualityEnhanceIcon.setOnDebouncedClickListener(this) {
            showBubble(
                mViewBinding.qualityEnhanceIcon,
                UiUtils.getString(R.string.setting_quality_enhance_info),
            )
        }

        // Turning the switch off, or turning it on when super resolution has not been disabled
        // (false or null), toggles at once; turning it on while mHasDisableSuperResolution is true
        // first asks for confirmation.
        mViewBinding.switchQualityEnhance.setOnClickListener {
            if (mViewBinding.switchQualityEnhance.isChecked ||
                playGameModel.mHasDisableSuperResolution.value != true
            ) {
                mViewBinding.switchQualityEnhance.toggle()
            } else {
                // The keep-closed button does nothing; only the open button toggles the switch,
                // which then runs the checked listener.
                DialogUtils.showCommonDialog(
                    requireActivity().supportFragmentManager,
                    CommonDialogInfo(
                        false,
                        UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_ui_tips),
                        UiUtils.getString(R.string.setting_switch_quality_enhance_dialog_message),
                        UiUtils.getString(R.string.setting_switch_quality_enhance_btn_keep_close),
                        {},
                        UiUtils.getString(R.string.setting_switch_quality_enhance_btn_open),
                        {
                            mViewBinding.switchQualityEnhance.toggle()
                        },
                    ),
                )
            }
        }

        // Bound last, after initView has set the initial state, so only later changes reach the
        // listener.
        bindQualityEnhanceCheckedListener()

        // setNetworkStateMode ignores a tap on the mode that is already active.
        mViewBinding.networkCloseContainer.setOnDebouncedClickListener(this) {
            setNetworkStateMode(NetworkStateModeEnum.CLOSE)
        }
        mViewBinding.networkSimpleContainer.setOnDebouncedClickListener(this) {
            setNetworkStateMode(NetworkStateModeEnum.SIMPLE)
        }
        mViewBinding.networkDetailContainer.setOnDebouncedClickListener(this) {
            setNetworkStateMode(NetworkStateModeEnum.DETAIL)
        }

        // The download address is read from remote config at tap time, not when the dialog opens.
        mViewBinding.downloadGameLayout.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.DOWNLOAD_GAME, null, null)
            webviewService.openExternalBrowser(RuntimeConfigManager.remoteConfig.business.apkUrl)
        }

        mViewBinding.customServiceLayout.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.CUSTOM_SERVICE, null, null)
            webviewService.openCustomService(requireActivity())
        }

        // Exiting always goes through a confirmation dialog in handleExitGame.
        mViewBinding.settingExitArea.setOnDebouncedClickListener(this) {
            PlayGameEvent.trackFloatingBallMenuClick(eventLogService, PlayGameEvent.FuncType.EXIT_AREA, null, null)
            handleExitGame()
        }
    }

    /**
     * 避免因初始赋值、程序行为引起的checkedListener触发，导致非用户主动操作的times计数
     * 仅用户操作行为触发checkedListener才会埋点统计 且 以后上报的次数都是用户行为次数
     */
    private fun bindQualityEnhanceCheckedListener() {
        // Bound only while no programmatic change is in progress, so each call here comes from the
        // user or from a confirmed toggle.
        mViewBinding.switchQualityEnhance.setOnCheckedChangeListener { _, isChecked ->
            cloudGameLogger.d(TAG, "switchQualityEnhance isChecked=$isChecked")
            // The old id is read from the view model before setQualityEnhance runs below, so it
            // still holds the previous state (1 = on, 0 = off, null counts as 0).
            val oldQualityId = if (playGameModel.mQualityEnhanceEnabled.value == true) 1 else 0
            val newQualityId = if (isChecked) 1 else 0
            PlayGameEvent.trackFloatingBallMenuClick(
                eventLogService,
                PlayGameEvent.FuncType.SWITCH_QUALITY_ENHANCE,
                oldQualityId.toLong(),
                newQualityId.toLong(),
            )
            // The toast needs mHasDisableSuperResolution to be exactly false; null shows nothing.
            if (isChecked && playGameModel.mHasDisableSuperResolution.value == false) {
                showGlobalToast(UiUtils.getString(R.string.setting_quality_toast))
            }
            // The resulting LiveData change comes back to the observer, which finds the switch
            // already matching and returns.
            playGameModel.setQualityEnhance(isChecked)
        }
    }

    /**
     * The LiveData is updated before the value is saved under SETTING_NETWORK_STATE_MODE, so
     * on-screen state follows first.
     */
    private fun setNetworkStateMode(mode: NetworkStateModeEnum) {
        // A null mode falls back to GameSettingHelper.DEFAULT_NETWORK_STATE_MODE.
        val oldNetworkStateMode =
            playGameModel.mNetworkMode.value
                ?: GameSettingHelper.DEFAULT_NETWORK_STATE_MODE
        // Picking the current mode returns before tracking or saving anything.
        if (oldNetworkStateMode == mode.value) {
            return
        }
        PlayGameEvent.trackFloatingBallMenuClick(
            eventLogService,
            PlayGameEvent.FuncType.SWITCH_NETWORK_STATUS,
            oldNetworkStateMode.toLong(),
            mode.value.toLong(),
        )
        playGameModel.mNetworkMode.updateLiveData(mode.value)
        HawkWrapper.put("SETTING_NETWORK_STATE_MODE", mode.value)
    }

    /**
     * Cancel only closes the confirmation; confirming records the exit and leaves the game.
     */
    private fun handleExitGame() {
        //弹框确认
        val confirmDialog =
            CommonDialog.createDoubleButton(
                null,
                getString(R.string.setting_quit_game),
                getString(R.string.common_cancel),
                getString(R.string.setting_return_to_menu),
            )
        confirmDialog.setOnLeftButtonClickListener {
            confirmDialog.dismiss()
        }
        // The exit reason is marked and the network record reported before the SDK exit, so both
        // happen while the session is still live.
        confirmDialog.setOnRightButtonClickListener {
            //记录退出原因并上报网络记录
            playGameModel.markStreamExitReason(1L)
            playGameModel.reportNetworkRecordForAnalytics()
            confirmDialog.dismiss()
            // The game is exited through the SDK first, and only then is the host activity
            // finished.
            HGCloudGameSdk.INSTANCE.exitGame()
            activity?.finish()
        }
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.let {
            confirmDialog.show(it.supportFragmentManager, "settingExitGame")
        }
    }

    /**
     * At most one bubble is tracked; a new tip closes the previous one first.
     */
    private fun showBubble(
        anchorView: View,
        text: String,
    ) {
        // 关闭之前的气泡
        currentBubble?.dismiss()

        // build() may return null, in which case currentBubble becomes null and show below does
        // nothing.
        currentBubble =
            CloudBubble
                .builder(requireContext())
                .setText(text)
                .setArrowPosition(1)
                .setTextSize(14f)
                .build()?.apply {
                    // The old bubble is dismissed before the new one is assigned. If its callback
                    // fires after the new bubble is already showing, the check below keeps the new
                    // reference.
                    setOnDismissListener {
                        // 当前持有的气泡已不再显示时，才清空引用
                        if (currentBubble?.isShowing != true) {
                            currentBubble = null
                        }
                    }
                }
        currentBubble?.show(anchorView)
    }
}
