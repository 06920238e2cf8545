/*
 * Shows the cloud-game queue as a dialog. It copies queue poll results, wallet data and window
 * mode from a shared EnterGameViewModel into a local CloudQueueViewModel, and that local model is
 * bound to the layout. newInstance hands over the shared model before the dialog is shown, so
 * setModel's observers push each new value into the local model, whose LiveData drives the button
 * text and the text fields. The Normal and Big cards get the same listeners through queueBlocks().
 * applyUiMode switches between the cards, animating with QueueModeAnimator only after a first mode
 * has been applied. Banners from BannerService set the size of the Big card's banner slots and
 * decide whether the mode toggle is visible.
 */
package com.quadavio.cloud.home.enter.queue

import android.graphics.Outline
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.toWalletEntry
import com.quadavio.cloud.core.retrofit.response.UserLevel
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.dialog.OnDialogClick
import com.quadavio.cloud.coreui.widget.BannerView
import com.quadavio.cloud.coreui.widget.bubble.CloudBubble
import com.quadavio.cloud.home.R as HomeR
import com.quadavio.cloud.home.banner.BannerService
import com.quadavio.cloud.home.databinding.HomeEnterCloudQueueDialogBinding
import com.quadavio.cloud.home.databinding.HomeEnterQueueInfoBinding
import com.quadavio.cloud.home.enter.EnterGameViewModel
import com.quadavio.cloud.home.shop.ShopHelper
import com.quadavio.cloud.home.utils.homeLogger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 云游戏排队对话框
 *
 * 负责 UI 展示和事件分发：
 * - 数据绑定 [CloudQueueViewModel]
 * - 按钮的点击事件和防抖
 * - 模式切换动画的启动
 * - Dialog 生命周期管理
 */
@AndroidEntryPoint
class CloudQueueDialog : Hilt_CloudQueueDialog<String>(), IMarqueeOverlay {
    companion object {
        private const val TAG = "CloudQueueDialog"
        const val FRAGMENT_TAG = "QueueDialog"
        /**
         * Matches the two banner slots in the Big card that bindQueueBanners fills; any further
         * banners are dropped.
         */
        private const val MAX_QUEUE_BANNER_COUNT = 2
        /**
         * Arrow rotation used by flipModeToggle outside BigWindow mode; in BigWindow the arrow is
         * set back to 0.
         */
        private const val ARROW_FLIP_DEGREES = 180f
        /**
         * Lets the animator start before the toggle's label and arrow change during an animated
         * mode switch.
         */
        private const val TOGGLE_FLIP_DELAY_MS = 20L
        /**
         * Radii are in dp and are converted to pixels in clipRoundRect.
         */
        private const val CARD_CORNER_RADIUS_DP = 4f
        private const val CHARGE_AREA_CORNER_RADIUS_DP = 2f

        /**
         * Builds the dialog with the shared model and callbacks already set. A fragment recreated
         * by the framework through the no-argument constructor skips this step, and onCreate
         * handles that case.
         */
        fun newInstance(
            viewModel: EnterGameViewModel,
            walletModel: SafeLiveData<WalletInfoModel>,
            dialogClick: OnDialogClick<String>?,
            bannerClick: ((BannerUi) -> Unit)? = null
        ): CloudQueueDialog {
            val dialog = CloudQueueDialog()
            // Runs before the fragment is added, so isAdded is false and only observers are
            // registered. LiveData delivers the latest values to them once the dialog starts.
            dialog.setModel(viewModel, walletModel)
            dialog.setOnDialogClick(dialogClick)
            dialog.onBannerClick = bannerClick
            return dialog
        }
    }

    @Inject
    lateinit var bannerService: BannerService

    @Inject
    lateinit var shopHelper: ShopHelper

    private var binding: HomeEnterCloudQueueDialogBinding? = null
    private var enterViewModel: EnterGameViewModel? = null
    /**
     * Holds at most one bubble; showBubble closes the previous one before creating another.
     */
    private var currentBubble: CloudBubble? = null
    private var onBannerClick: ((BannerUi) -> Unit)? = null
    /**
     * Kept so that dismiss() and onDestroyView can close the confirmation together with this
     * dialog.
     */
    private var exitConfirmDialog: CommonDialog? = null
    /**
     * Last page mode applied. Null means nothing has been applied yet, so the next applyUiMode
     * jumps to the end state instead of animating.
     */
    private var appliedMode: QueueUiMode? = null
    private var modeAnimator: QueueModeAnimator? = null
    /**
     * Created directly with each dialog instance, so its state lasts only as long as this object.
     */
    private val viewModel = CloudQueueViewModel()

    /**
     * Empty placeholder until setModel replaces it. initObserver observes whichever instance is
     * current when it runs.
     */
    private var walletModel: SafeLiveData<WalletInfoModel> = SafeLiveData()
    /**
     * An empty list hides the mode toggle, and the list size sets the Normal card height in
     * applyUiMode.
     */
    private var queueBanners: List<BannerUi> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = false
        // Only newInstance sets the shared model. A dialog rebuilt without it has no data source,
        // so it closes itself at once.
        if (enterViewModel == null) {
            homeLogger.d(TAG, "onCreate() dismiss restored dialog without EnterGameViewModel")
            dismissAllowingStateLoss()
        }
    }

    override fun getStyleId(): Int = R.style.WeLink_UI_Full_DialogFragment_Style

    override fun getLayoutId(): Int = HomeR.layout.home_enter_cloud_queue_dialog

    override fun getDialogContentView(): View? =
        mRootView?.findViewById<View>(HomeR.id.container_queue_content)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, layoutId, container, true)
        // The layout reads the local view model. The lifecycle owner lets bound LiveData values
        // refresh the views.
        binding?.setViewModel(viewModel)
        binding?.setLifecycleOwner(this)
        // initListener later sets another click listener on the same root, and the listener set
        // last replaces this one.
        binding?.root?.setOnClickListener { onRootViewClick() }
        binding?.root?.isFocusable = false
        mRootView = binding?.root
        return mRootView
    }

    /**
     * The animator needs the inflated binding, so it is created here and released in
     * onDestroyView.
     */
    override fun initView() {
        binding?.let { binding ->
            modeAnimator = QueueModeAnimator(binding)
        }
    }

    /**
     * A missing queue model counts as a FREE_TIME user, and a missing wallet counts as zero paid
     * time. For example, a FREE_CARD user with leftTime 0 opens the shop, while the same user with
     * leftTime 120 changes queue. Other levels ignore the button.
     */
    override fun initListener() {
        // 充值按钮点击事件 - Normal 和 Big 模式都绑定
        val onChangeQueueClick = { view: View ->
            enterViewModel?.logChangeQueueButtonClick()
            // 获取用户等级和是否已付费
            val userLevel = viewModel.queueModel.value?.userLevel ?: UserLevel.FREE_TIME.type
            val hasPay = (viewModel.wallet.value?.payTime?.leftTime ?: 0L) > 0L

            homeLogger.d(TAG, "Recharge button clicked, userLevel=$userLevel, hasPay=$hasPay")

            // 仅 FREE_TIME 和 FREE_CARD 免费用户响应
            val isFreeUser = userLevel == UserLevel.FREE_TIME.type ||
                    userLevel == UserLevel.FREE_CARD.type
            if (isFreeUser) {
                if (hasPay) {
                    // 有付费时长：切换队列
                    enterViewModel?.changeQueue()
                } else {
                    // 无付费时长：跳转商店
                    shopHelper.openShop(requireActivity(), ShopOpenSource.ENTER_QUEUE)
                    // The queue is minimized, not left, after the shop opens.
                    enterViewModel?.minimizeQueue()
                }
            }
        }
        // queueBlocks() returns only the blocks that exist, so a missing card is skipped.
        queueBlocks().forEach { block ->
            block.btnChangeQueue.setOnClickListener(onChangeQueueClick)
        }

        // 取消排队按钮点击事件 - Normal 和 Big 模式都绑定,点击后弹出确认对话框
        val onExitClick = { _: View ->
            enterViewModel?.let { viewModel ->
                com.quadavio.cloud.home.enter.EnterGameEvent.trackCancelQueueClick(
                    viewModel.eventLogService,
                    viewModel.sessionId
                )
            }
            showExitConfirmDialog()
        }
        // The exit buttons sit outside the shared queue blocks, so each card is bound on its own.
        binding?.cardNormal?.btnExitQueue?.setOnClickListener(onExitClick)
        binding?.cardBig?.btnExitQueueBig?.setOnClickListener(onExitClick)

        // 等待时间信息按钮 - Normal 和 Big 模式都绑定
        val onWaitTimeInfoClick = { view: View ->
            showBubble(view, UiUtils.getString(HomeR.string.cloud_queue_wait_time_info))
        }
        queueBlocks().forEach { block ->
            block.ivInfoWaitTime.setOnClickListener(onWaitTimeInfoClick)
        }

        // 闪排按钮信息按钮 - Normal 和 Big 模式都绑定
        val onFastQueueInfoClick = { view: View ->
            showBubble(view, UiUtils.getString(HomeR.string.cloud_queue_fast_info))
        }
        queueBlocks().forEach { block ->
            block.ivInfoFastQueue.setOnClickListener(onFastQueueInfoClick)
        }

        initModeListener()

        // 点击外部区域关闭气泡
        binding?.root?.setOnClickListener {
            currentBubble?.takeIf { it.isShowing }?.let {
                it.dismiss()
                currentBubble = null
            }
        }

        // The button text is set in code on both blocks, so the Normal and Big cards always show
        // the same label.
        viewModel.fastQueueBtnText.observe(this) { text ->
            queueBlocks().forEach { block -> block.btnChangeQueue.text = text }
        }
        viewModel.queueModel.observe(this) {
            // DEFAULT is the value before any poll result arrives; it produces no text update.
            if (it == CloudQueueModel.DEFAULT) return@observe
            homeLogger.d(TAG, "queueModel update")
            viewModel.updateText()
        }
        viewModel.wallet.observe(this) {
            // Any wallet change recomputes the fast-queue state, because that state depends on the
            // paid time left.
            viewModel.updateFastQueue()
        }
    }

    private fun initModeListener() {
        // Both cards share one minimize handler, so the event is logged the same way whichever
        // card is visible.
        val onResizeClick: (View) -> Unit = { _: View ->
            enterViewModel?.let { vm ->
                com.quadavio.cloud.home.enter.EnterGameEvent.trackQueueMinimizeClick(
                    vm.eventLogService
                )
                vm.minimizeQueue()
            }
        }
        binding?.cardNormal?.layoutTitle?.btnMinimizeQueue?.setOnClickListener(onResizeClick)
        binding?.cardBig?.layoutTitleBig?.btnMinimizeQueue?.setOnClickListener(onResizeClick)

        binding?.containerQueueModeToggle?.setOnDebouncedClickListener(this) {
            val vm = enterViewModel ?: return@setOnDebouncedClickListener
            // Decided from the shared model's current mode: BigWindow collapses, and Normal or
            // null expands. Debouncing keeps quick taps from sending both requests.
            if (vm.mQueueUiMode.value == QueueUiMode.BigWindow) {
                com.quadavio.cloud.home.enter.EnterGameEvent.trackQueueCollapseClick(
                    vm.eventLogService
                )
                vm.collapseQueue()
            } else {
                com.quadavio.cloud.home.enter.EnterGameEvent.trackQueueExpandClick(
                    vm.eventLogService
                )
                vm.expandQueue()
            }
        }
    }

    private fun showBubble(anchorView: View, text: String) {
        // Closes any open bubble first, so at most one bubble is visible.
        currentBubble?.dismiss()

        currentBubble = CloudBubble.builder(requireContext())
            .setText(text)
            .setArrowPosition(1)
            .setTextSize(14f)
            .build()
        // 气泡关闭时清空引用
        currentBubble?.setOnDismissListener {
            // A dismiss callback from the previous bubble that arrives after the new bubble is
            // shown finds a showing bubble, and keeps that reference instead of clearing it.
            if (currentBubble?.isShowing == false) {
                currentBubble = null
            }
        }

        currentBubble?.show(anchorView)
    }

    private fun showExitConfirmDialog() {
        enterViewModel?.let { vm ->
            com.quadavio.cloud.home.enter.EnterGameEvent.trackExitQueueConfirmShow(
                vm.eventLogService,
                vm.sessionId
            )
        }

        // The left button leaves the queue and is logged as 1; the right button continues queueing
        // and is logged as 2.
        val dialog = CommonDialog.createDoubleButton(
            UiUtils.getString(R.string.dialog_title_info),
            UiUtils.getString(R.string.dialog_exit_queue_conform_msg),
            UiUtils.getString(R.string.dialog_btn_text_exit_queue),
            UiUtils.getString(R.string.dialog_btn_text_continue_queue)
        ).apply {
            setOnLeftButtonClickListener {
                enterViewModel?.let { vm ->
                    com.quadavio.cloud.home.enter.EnterGameEvent.trackExitQueueConfirmClick(
                        vm.eventLogService,
                        vm.sessionId,
                        1L
                    )
                }
                // Tells the caller that the user chose to leave. The dismiss below closes only the
                // confirmation, and the caller decides what happens to this dialog.
                this@CloudQueueDialog.mOnDialogClick?.onCancelClick()
                dismiss()
                exitConfirmDialog = null
            }
            setOnRightButtonClickListener {
                enterViewModel?.let { vm ->
                    com.quadavio.cloud.home.enter.EnterGameEvent.trackExitQueueConfirmClick(
                        vm.eventLogService,
                        vm.sessionId,
                        2L
                    )
                }
                dismiss()
                exitConfirmDialog = null
            }
        }

        exitConfirmDialog = dialog
        // Shown through the activity's fragment manager, so it is not removed together with this
        // fragment. dismiss() and onDestroyView close it explicitly.
        dialog.show(requireActivity().supportFragmentManager, "QueueExitConformDialog")
    }

    override fun dismiss() {
        // The reference below is cleared even when the confirmation is no longer showing.
        super.dismiss()
        // 同步关闭确认弹窗
        exitConfirmDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                homeLogger.d(TAG, "dismissExitConfirmDialog() Exit弹窗已关闭")
            }
            exitConfirmDialog = null
        }
    }

    override fun onRootViewClick() {
        // 禁止点击根布局关闭弹窗
    }

    /**
     * 接收 EnterGameViewModel 共享引用与钱包数据。
     */
    fun setModel(model: EnterGameViewModel, walletModel: SafeLiveData<WalletInfoModel>) {
        // Passing a different model later redirects the dialog to it.
        this.enterViewModel = model
        this.walletModel = walletModel
        // 订阅排队结果、窗口模式与钱包数据
        initObserver()
        // 仅在已添加后才同步当前数据
        if (isAdded) {
            // For a dialog that is already added, the current values are pushed at once instead of
            // waiting for the next change.
            model.mPollQueueResult.value?.let {
                this.viewModel.updateQueueModel(it)
            }
            walletModel.value?.let {
                this.viewModel.updateWalletModel(it.toWalletEntry())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to a visible dialog records another show event.
        enterViewModel?.let { vm ->
            com.quadavio.cloud.home.enter.EnterGameEvent.trackQueuePollDialogShow(
                vm.eventLogService,
                vm.sessionId
            )
        }
    }

    override fun initData() {
        // 订阅排队结果、窗口模式与钱包数据
        initObserver()
        // Banners load after the observers are in place, so the first banner emission can apply
        // the current mode.
        initBanner()
        // 待布局完成后再设置圆角裁切
        binding?.root?.post { setupRoundedCorners() }
    }

    private fun initObserver() {
        // 观察轮询结果
        enterViewModel?.mPollQueueResult?.observe(this) {
            // Null poll results are ignored, so the last queue model stays on screen.
            if (it != null) {
                this@CloudQueueDialog.viewModel.updateQueueModel(it)
            }
        }
        enterViewModel?.mQueueUiMode?.observe(this) { mode ->
            applyUiMode(mode ?: QueueUiMode.Normal)
        }
        walletModel.observe(this) {
            this@CloudQueueDialog.viewModel.updateWalletModel(it!!.toWalletEntry())
        }
    }

    private fun initBanner() {
        // Each emission trims the list, rebinds both slots and applies the current mode again
        // without animation. applyUiMode animates only when the mode differs from the one applied
        // last.
        bannerService.queueBanners().observe(this) { banners ->
            queueBanners = banners.orEmpty().take(MAX_QUEUE_BANNER_COUNT)
            bindQueueBanners()
            // Banner 异步加载可能晚于排队状态（如 Big window），补应用当前模式
            applyUiMode(enterViewModel?.mQueueUiMode?.value ?: QueueUiMode.Normal)
        }
    }

    private fun bindQueueBanners() {
        // Does nothing if the Big card's banner views are absent.
        val firstBanner = binding?.cardBig?.vQueueBannerFirst ?: return
        val secondBanner = binding?.cardBig?.vQueueBannerSecond ?: return
        val fullHeight = resources.getDimensionPixelSize(R.dimen.dp_166)
        val stackedHeight = resources.getDimensionPixelSize(R.dimen.dp_83)
        // 1 个 Banner 时占满区域高度；2 个 Banner 时上下各占半区
        firstBanner.layoutParams = firstBanner.layoutParams.apply {
            // One banner gets the full dp_166 height and the second slot is hidden. Two banners
            // each get dp_83.
            height = if (queueBanners.size > 1) stackedHeight else fullHeight
        }
        secondBanner.layoutParams = secondBanner.layoutParams.apply {
            // Always the half height; it has no effect while the slot is hidden.
            height = stackedHeight
        }
        bindQueueBanner(firstBanner, queueBanners.getOrNull(0))
        bindQueueBanner(secondBanner, queueBanners.getOrNull(1))
    }

    private fun bindQueueBanner(view: BannerView, banner: BannerUi?) {
        // An empty slot is hidden and its image and click listener are removed, so the slot does
        // not keep showing or opening an earlier banner.
        if (banner == null) {
            view.visibility = View.GONE
            view.clearImage()
            view.setOnClickListener(null)
            return
        }
        view.visibility = View.VISIBLE
        view.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        view.loadImage(banner.imageUrl, R.drawable.banner_image_default)
        // Each binding captures its own banner, so a click reports the banner currently shown in
        // that slot.
        view.setOnDebouncedClickListener(this) {
            onBannerClick?.invoke(banner)
        }
    }

    private fun applyUiMode(mode: QueueUiMode) {
        val bindingRef = binding ?: return
        // Modes where isPageMode is false leave the layout as it is, and they do not change
        // appliedMode.
        if (!mode.isPageMode) return

        val isBigWindow = mode == QueueUiMode.BigWindow
        // The first call (appliedMode null) does not animate. A later change from Normal to
        // BigWindow animates. Applying BigWindow again, for example after a banner reload, does
        // not animate.
        val shouldAnimate = appliedMode != null && appliedMode != mode
        appliedMode = mode

        homeLogger.d(TAG, "applyUiMode() mode=$mode, animated=$shouldAnimate, bannerCount=${queueBanners.size}")
        // Runs on every call, because the Normal card height depends on the banner count, which
        // can change without a mode change.
        modeAnimator?.updateNormalCardHeight(queueBanners.size)
        bindingRef.containerQueueModeToggle.visibility =
            if (queueBanners.isEmpty()) View.GONE else View.VISIBLE

        if (shouldAnimate) {
            modeAnimator?.start(isBigWindow)
            bindingRef.containerQueueModeToggle.postDelayed(
                { flipModeToggle(isBigWindow) },
                TOGGLE_FLIP_DELAY_MS
            )
        } else {
            // If an animation is still running, its end state is not forced; only the label and
            // arrow are updated.
            if (modeAnimator?.isRunning != true) {
                modeAnimator?.applyEndState(isBigWindow)
            }
            flipModeToggle(isBigWindow)
        }
    }

    private fun flipModeToggle(isBigWindow: Boolean) {
        val bindingRef = binding ?: return
        // BigWindow shows the collapse label with the arrow at 0. Every other mode shows the
        // expand label with the arrow at 180.
        bindingRef.tvQueueModeToggle.setText(
            if (isBigWindow) HomeR.string.cloud_queue_mode_collapse else HomeR.string.cloud_queue_mode_expand
        )
        bindingRef.ivQueueModeToggleArrow.rotation =
            if (isBigWindow) 0f else ARROW_FLIP_DEGREES
    }

    private fun setupRoundedCorners() {
        // Normal/Big 两种卡片统一裁切圆角
        val cards = listOfNotNull(
            binding?.cardNormal?.containerDialog,
            binding?.cardBig?.containerDialogBig
        )
        // Runs after layout from the posted call in initData. The outline reads each view's size
        // whenever it is requested.
        clipRoundRect(cards, CARD_CORNER_RADIUS_DP)
        // chargeArea：复用 queueBlocks()，Normal/Big 两个分支各一个
        clipRoundRect(queueBlocks().map { it.layoutChargeArea }, CHARGE_AREA_CORNER_RADIUS_DP)
    }

    private fun clipRoundRect(views: List<View>, radiusDp: Float) {
        // Converts dp to pixels; for example, 4dp at density 3 gives a radius of 12px.
        val radius = radiusDp * resources.displayMetrics.density
        // One provider is shared by all the given views and reads each view's own width and
        // height.
        val outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        views.forEach { view ->
            view.clipToOutline = true
            view.outlineProvider = outlineProvider
        }
    }

    // Normal 与 Big 卡片中的排队信息块
    private fun queueBlocks(): List<HomeEnterQueueInfoBinding> = listOfNotNull(
        binding?.cardNormal?.layoutQueueBlock,
        binding?.cardBig?.layoutQueueBlockBig
    )

    override fun onDestroyView() {
        // Everything tied to the view is released here. binding is set to null so that a pending
        // delayed flip or a late observer callback returns early.
        super.onDestroyView()
        currentBubble?.dismiss()
        currentBubble = null
        exitConfirmDialog?.dismiss()
        exitConfirmDialog = null
        modeAnimator?.cancel()
        modeAnimator = null
        // Reset so that a rebuilt view applies its first mode without animation.
        appliedMode = null
        binding = null
    }
}
