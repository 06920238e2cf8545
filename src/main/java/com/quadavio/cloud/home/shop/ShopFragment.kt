/*
 * Shows the shop as a centered dialog that is shrunk to fit the screen. onStart computes a scale
 * from fixed base dimensions and screen margins, sizes the window with it, then scales the root
 * container and product cards once per view. ShopViewModel LiveData feeds a horizontal product
 * RecyclerView, the banner, the sidebar and the title bar. One-shot alert, purchase and
 * refresh-error events are handled and then consumed. The open source comes from the arguments set
 * by newInstance, and the close reason set here is reported in onStop.
 */
package com.quadavio.cloud.home.shop

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.view.animation.PathInterpolator
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R as CoreUiR
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.debounce.setOnDebouncedClickListener
import com.quadavio.cloud.coreui.dialog.NoticeDialog
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.databinding.ShopFragmentBinding
import com.quadavio.cloud.home.shop.components.clipToShopBottomRadius8
import com.quadavio.cloud.home.utils.homeLogger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 商城弹窗。
 *
 * 商品列表使用 RecyclerView 横向展示。
 */
@AndroidEntryPoint
internal class ShopFragment : Hilt_ShopFragment<ShopFragmentBinding>(), IMarqueeOverlay {
    /**
     * Field-injected by Hilt, so these are usable only once the fragment is attached.
     */
    @Inject lateinit var shopHelper: ShopHelper
    @Inject lateinit var gameService: IGameService
    @Inject lateinit var eventLogService: IEventLogService
    @Inject lateinit var walletManager: IWalletManager

    /**
     * 弹窗关闭原因：1=点击关闭按钮，2=进入排队，3=其它（默认值）。
     */
    private var closeReason: Int = ShopEvent.SHOP_CLOSE_REASON_OTHER

    /**
     * Scoped to this fragment, so tab selection and loaded content outlive view recreation while
     * the flags below do not.
     */
    private val viewModel: ShopViewModel by viewModels()

    /**
     * Created in initView, which runs in onCreateView before onStart reads them in
     * applyShopRootScale.
     */
    private lateinit var productAdapter: ShopAdapter
    private lateinit var productItemDecoration: ShopItemDecoration

    /**
     * Reset in onDestroyView so each new view is scaled exactly once.
     */
    private var hasAppliedRootScale: Boolean = false
    /**
     * True from a tab tap until the slide-in animation's end action, and while true further tab
     * taps are ignored.
     */
    private var isSwitchingTab: Boolean = false
    /**
     * Gates the window-size computation to the first onStart after view creation; later onStart
     * calls reuse cachedWindowWidth and cachedWindowHeight.
     */
    private var hasComputedWindowSize: Boolean = false
    private var cachedWindowWidth: Int = 0
    private var cachedWindowHeight: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Runs before any mViewBinding access below.
        super.onCreateView(inflater, container, savedInstanceState)
        mViewBinding.let {
            it.viewmodel = viewModel
            it.lifecycleOwner = viewLifecycleOwner
        }
        initView()
        initObserver()
        setOnClick()
        // Requested after the observers are registered in initObserver.
        viewModel.loadHome()
        setupEntranceAnimation(savedInstanceState)
        return mViewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // 打开商城时刷新钱包数据。
        walletManager.refresh(WalletRefreshTrigger.OPEN_CLOUD_MALL)
        // Taps outside the window do not dismiss the shop.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let { window ->
            window.setWindowAnimations(0)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val attributes = window.attributes
            attributes.gravity = Gravity.CENTER
            if (!hasComputedWindowSize) {
                val isTablet = UiUtils.isTablet(requireActivity())
                val rootWidth = if (isTablet) CoreUiR.dimen.dp_920 else CoreUiR.dimen.dp_700
                val rootHeight = if (isTablet) CoreUiR.dimen.dp_448 else CoreUiR.dimen.dp_358
                val horizontalMarginDp = if (isTablet) TABLET_HORIZONTAL_MARGIN_DP else PHONE_HORIZONTAL_MARGIN_DP
                val verticalMarginDp = if (isTablet) TABLET_VERTICAL_MARGIN_DP else PHONE_VERTICAL_MARGIN_DP
                val rootWidthPx = resources.getDimension(rootWidth).toInt()
                val rootHeightPx = resources.getDimension(rootHeight).toInt()
                // Writes the companion-level adaptScale, whose value is shared by every instance
                // and read later by applyShopRootScale.
                adaptScale = getAdaptScale(rootWidthPx, rootHeightPx, horizontalMarginDp, verticalMarginDp)
                cachedWindowWidth = (rootWidthPx * adaptScale).toInt()
                cachedWindowHeight = (rootHeightPx * adaptScale).toInt()
                hasComputedWindowSize = true
                homeLogger.d(TAG, "onStart() isTablet=$isTablet rootWidth=$rootWidthPx, rootHeight=$rootHeightPx, adaptScale=$adaptScale, width=$cachedWindowWidth, height=$cachedWindowHeight")
            }
            // Applied on every onStart, including those that reuse the cached size.
            attributes.width = cachedWindowWidth
            attributes.height = cachedWindowHeight
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 允许窗口延伸到短边的刘海区域。
                attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            window.attributes = attributes
            // Must follow the adaptScale assignment above, because it reads that value on the
            // first call after view creation.
            applyShopRootScale()
            // Sends a page-show event on every onStart, including a return from the background.
            trackShopPageShow(viewModel.selectedCategoryIndex.value ?: ShopViewModel.TAB_PROMOTIONAL)
        }
    }

    /**
     * 上报一级页面展示事件。
     *
     * @param tabIndex 当前选中的 tab 索引。
     */
    private fun trackShopPageShow(tabIndex: Int) {
        // Tab index 1 reports tab id 2. Every other index, including the null fallback 0,
        // reports 1.
        val shopTabId = if (tabIndex == ShopViewModel.TAB_REGULAR) ShopEvent.SHOP_TAB_ID_REGULAR else ShopEvent.SHOP_TAB_ID_PROMOTIONAL
        // The open source is re-read from the arguments on each call.
        ShopEvent.trackShopPageShow(eventLogService, shopTabId, resolveOpenSource().value)
    }

    /**
     * 标记本次关闭原因为「进入排队」。
     *
     * 用于在 [onStop] 上报关闭事件时携带正确的 [closeReason]。
     */
    internal fun markEnterQueueClose() {
        // Must be called before the fragment stops for onStop to report this reason.
        closeReason = ShopEvent.SHOP_CLOSE_REASON_ENTER_QUEUE
    }

    override fun onStop() {
        super.onStop()
        // onStop fires on any stop, not only on close, and closeReason is never reset, so each
        // stop reports whatever reason was last set (default SHOP_CLOSE_REASON_OTHER).
        ShopEvent.trackShopPageClose(eventLogService, closeReason)
    }

    /**
     * 按适配比例对商城根容器及商品列表做等比缩放，每次视图创建后只生效一次。
     */
    private fun applyShopRootScale() {
        // The centering step runs on every call, even after the scale has been applied.
        val root = mViewBinding.clShopRoot
        val rootParams = root.layoutParams as? FrameLayout.LayoutParams
        if (rootParams != null && rootParams.gravity != Gravity.CENTER) {
            // 确保根容器居中。
            rootParams.gravity = Gravity.CENTER
            root.layoutParams = rootParams
        }
        // Guard for the once-per-view rule; the flag is cleared in onDestroyView.
        if (hasAppliedRootScale) return
        hasAppliedRootScale = true
        // A scale of 1 or more means the base size already fits, so the cards and spacing use
        // their natural size.
        if (adaptScale >= 1f) {
            productAdapter.cardScale = 1f
            productItemDecoration.setScale(1f)
            return
        }
        root.applyShopProportionalScale(adaptScale)
        productAdapter.cardScale = adaptScale
        productItemDecoration.setScale(adaptScale)
        // Forces the decoration offsets to be recomputed with the new scale.
        mViewBinding.rvProducts.invalidateItemDecorations()
        val rvProducts = mViewBinding.rvProducts
        // Scales only the cards attached at this moment.
        for (index in 0 until rvProducts.childCount) {
            rvProducts.getChildAt(index).applyShopProportionalScale(
                adaptScale,
            )
        }
    }

    /**
     * 计算指定尺寸的商城弹窗容器当前屏幕下的适配比例。
     *
     * @param rootWidth 弹窗根容器的基准宽度（px）。
     * @param rootHeight 弹窗根容器的基准高度（px）。
     * @param horizontalMarginDp 距屏幕左右的边距（dp）。
     * @param verticalMarginDp 距屏幕上下的边距（dp）。
     * @return 当前屏幕下的有效缩放比例，值越小表示窗口越需要缩小。
     */
    private fun getAdaptScale(
        rootWidth: Int,
        rootHeight: Int,
        horizontalMarginDp: Int,
        verticalMarginDp: Int,
    ): Float {
        val decorView = requireActivity().window.decorView
        // decorView reports 0 before its first layout, so the device resolution is used as a
        // fallback for each dimension.
        val screenWidthPx = decorView.width.takeIf { it > 0 } ?: DeviceUtils.getDeviceResolutionPoint(requireActivity()).x
        val screenHeightPx = decorView.height.takeIf { it > 0 } ?: DeviceUtils.getDeviceResolutionPoint(requireActivity()).y
        val availableWidthPx = screenWidthPx - UiUtils.dp2px(requireContext(), horizontalMarginDp) * 2
        // Shrinks only. When there is enough room, or when the margins leave no positive width,
        // the scale stays at 1.
        val widthScale = if (availableWidthPx > 0 && rootWidth > availableWidthPx) {
            availableWidthPx.toFloat() / rootWidth.toFloat()
        } else {
            1f
        }
        homeLogger.d(TAG, "getAdaptScale() widthScale=$widthScale, availableWidth=$availableWidthPx")
        val availableHeightPx = screenHeightPx - UiUtils.dp2px(requireContext(), verticalMarginDp) * 2
        val heightScale = if (availableHeightPx > 0 && rootHeight > availableHeightPx) {
            availableHeightPx.toFloat() / rootHeight.toFloat()
        } else {
            1f
        }
        homeLogger.d(TAG, "getAdaptScale() heightScale=$heightScale, availableHeight=$availableHeightPx")
        // Takes the smaller factor so both sides fit. Example: base 2100×1074 px, screen
        // 2400×1080, margins 216 px and 48 px on each side. Widths give 1968/2100 ≈ 0.937 and
        // heights give 984/1074 ≈ 0.916, so 0.916 is returned and the window becomes about
        // 1924×984.
        return minOf(widthScale, heightScale)
    }

    private fun setupEntranceAnimation(savedInstanceState: Bundle?) {
        val root = mViewBinding.clShopRoot
        // After the system recreates the fragment from saved state, the content is shown in its
        // final state with no animation.
        if (savedInstanceState != null) {
            root.alpha = 1f
            root.translationY = 0f
            return
        }
        // 首次展示时从底部淡入上移，系统回收重建后跳过入场动画直接显示终态。
        root.alpha = 0f
        root.translationY = UiUtils.dp2px(requireContext(), ENTRANCE_CONTENT_OFFSET_DP).toFloat()
        // Posted so the animation starts once the view is attached.
        root.post { runEntranceAnimation() }
    }

    private fun runEntranceAnimation() {
        // The fragment may be removed before the posted runnable executes.
        if (!isAdded) return
        mViewBinding.clShopRoot.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(ENTRANCE_CONTENT_DELAY_MS)
            .setDuration(ENTRANCE_CONTENT_DURATION_MS)
            .setInterpolator(FastOutSlowInInterpolator())
            .start()
    }

    override fun onDestroyView() {
        // True only when the fragment is really being removed, not on a view recreation such as a
        // configuration change.
        if (isRemoving) {
            // 停止游戏保活。
            gameService.stopKeepAlive()
            walletManager.refresh(WalletRefreshTrigger.CLOSE_CLOUD_MALL)
        }
        // 取消进行中的动画，避免 View 销毁后仍持有动画回调。
        mViewBinding.clShopRoot.animate().cancel()
        mViewBinding.clMainContent.animate().cancel()
        // Clearing these lets a recreated view recompute its size and scale, and keeps tabs from
        // staying locked if a canceled animation never ran its end action.
        isSwitchingTab = false
        hasAppliedRootScale = false
        hasComputedWindowSize = false
        super.onDestroyView()
    }

    private fun initView() {
        mViewBinding.clShopRoot.clipToShopBottomRadius8()
        // Card actions go straight to viewModel.onCardAction.
        productAdapter = ShopAdapter(viewModel::onCardAction)
        productItemDecoration =
            ShopItemDecoration(
                context = requireContext(),
            )
        mViewBinding.rvProducts.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = productAdapter
            addItemDecoration(productItemDecoration)
            // Default change animations are off, so the tab transition comes only from
            // playTabEnterAnimation.
            itemAnimator = null
            setItemViewCacheSize(ShopAdapter.PRODUCT_CARD_CACHE_SIZE)
            setHasFixedSize(true)
            // 为两种 item 类型设置回收池容量。
            val viewPool = recycledViewPool
            viewPool.setMaxRecycledViews(ShopAdapter.VIEW_TYPE_NORMAL, 4)
            viewPool.setMaxRecycledViews(ShopAdapter.VIEW_TYPE_ACTIVITY, 4)
            clipToPadding = false
        }
        // Sets the sidebar to the current tab right away, before any LiveData delivery; null
        // counts as TAB_PROMOTIONAL.
        val selectedIndex = viewModel.selectedCategoryIndex.value ?: ShopViewModel.TAB_PROMOTIONAL
        mViewBinding.viewSidebar.updateSelection(selectedIndex)
        updateSidebarSelectedBar(selectedIndex)
    }

    private fun initObserver() {
        viewModel.currentTabContent.observe(viewLifecycleOwner) { bindSource ->
            mViewBinding.viewBanner.apply(bindSource?.banner)
            val products = bindSource?.products.orEmpty()
            // The callback runs after the diff is committed, so the empty state and the tab
            // animation match the list actually shown.
            productAdapter.submitList(products) {
                renderEmpty(products.isEmpty())
                // Plays only for a tab switch, not for the first load or a refresh.
                if (isSwitchingTab) playTabEnterAnimation()
            }
        }

        viewModel.selectedCategoryIndex.observe(viewLifecycleOwner) {
            val selectedIndex = it ?: ShopViewModel.TAB_PROMOTIONAL
            mViewBinding.viewSidebar.updateSelection(selectedIndex)
            updateSidebarSelectedBar(selectedIndex)
        }

        viewModel.titlebarCard.observe(viewLifecycleOwner) { card ->
            if (card == null) return@observe
            mViewBinding.viewTitlebarAsset.setCard(card)
        }

        viewModel.titlebarProtocol.observe(viewLifecycleOwner) { protocol ->
            mViewBinding.viewTitlebarAsset.setProtocolText(protocol.orEmpty())
        }

        viewModel.alertEvent.observe(viewLifecycleOwner) { alertEvent ->
            alertEvent ?: return@observe
            showNoticeDialog(alertEvent)
            // Consumed after handling so a recreated view does not show the same alert again.
            viewModel.consumeAlertEvent()
        }

        viewModel.purchaseEvent.observe(viewLifecycleOwner) { event ->
            event ?: return@observe
            ShopEvent.trackProductClick(
                eventLog = eventLogService,
                productCode = event.productCode,
                productName = event.name,
                price = event.priceFen,
            )
            // The helper can close the shop or reload its content through the two callbacks passed
            // here.
            shopHelper.createOrder(
                activity = requireActivity(),
                productCode = event.productCode,
                priceFen = event.priceFen,
                source = resolveOpenSource(),
                onCloseShop = { dismissAllowingStateLoss() },
                onRefreshShop = { viewModel.refreshHome() },
            )
            viewModel.consumePurchaseEvent()
        }

        viewModel.refreshErrorEvent.observe(viewLifecycleOwner) { errorEvent ->
            errorEvent ?: return@observe
            // Taken before dismissing so the error handler still gets the activity after the
            // fragment starts to be removed.
            val activity = requireActivity()
            dismissAllowingStateLoss()
            shopHelper.handleShopRefreshError(activity, errorEvent)
            viewModel.consumeRefreshErrorEvent()
        }
    }

    /**
     * 读取弹窗打开来源埋点值。
     *
     * @return 来源枚举；未传时默认归为首页资产入口。
     */
    internal fun getOpenSource(): ShopOpenSource = resolveOpenSource()

    /**
     * 从 Fragment arguments 中解析商城打开来源。
     *
     * @return 解析后的来源枚举；无法识别时回退 [ShopOpenSource.HOME_ASSET]。
     */
    private fun resolveOpenSource(): ShopOpenSource =
        arguments?.getString(ARG_SOURCE)
            ?.let { value -> runCatching { ShopOpenSource.valueOf(value) }.getOrNull() }
            ?: ShopOpenSource.HOME_ASSET

    /**
     * 切换空态显示，避免空列表状态下仍展示横向列表 View。
     *
     * @param isEmpty true 表示当前页签无商品
     */
    private fun renderEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            // Any index other than TAB_REGULAR, including null, uses the activity message.
            val message = if (viewModel.selectedCategoryIndex.value == ShopViewModel.TAB_REGULAR) {
                R.string.shop_regular_empty_message
            } else {
                R.string.shop_activity_empty_message
            }
            mViewBinding.viewShopEmpty.setMessage(message)
        }
        mViewBinding.viewShopEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        mViewBinding.rvProducts.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * 根据选中 TAB 的位置切换侧栏选中条的上边距，将其锚定到对应 item。
     *
     * @param selectedIndex 当前选中的 TAB 索引
     */
    private fun updateSidebarSelectedBar(selectedIndex: Int) {
        // Moves the bar under the second item for TAB_REGULAR, with a separate tablet value; every
        // other index uses the first-item offset.
        val topDimenRes = if (selectedIndex == ShopViewModel.TAB_REGULAR) {
            val isTablet = UiUtils.isTablet(requireActivity())
            if (isTablet) CoreUiR.dimen.dp_74 else CoreUiR.dimen.dp_70
        } else {
            CoreUiR.dimen.dp_17
        }
        val bar = mViewBinding.ivSidebarSelectedBar
        // A hard cast, so the bar's parent must be a FrameLayout.
        val params = bar.layoutParams as FrameLayout.LayoutParams
        params.topMargin = resources.getDimensionPixelSize(topDimenRes)
        bar.layoutParams = params
    }

    private fun showNoticeDialog(event: ShopAlertEvent) {
        NoticeDialog
            .create(
                title = event.title,
                content = event.message,
            ).show(childFragmentManager, NOTICE_DIALOG_TAG)
    }

    private fun setOnClick() {
        // Sets the reason before dismiss so the following onStop reports a user close.
        mViewBinding.btnShopClose.setOnDebouncedClickListener(this) {
            closeReason = ShopEvent.SHOP_CLOSE_REASON_USER
            dismiss()
        }
        mViewBinding.viewSidebar.setOnTabSelectedListener { index ->
            if (index != (viewModel.selectedCategoryIndex.value ?: ShopViewModel.TAB_PROMOTIONAL) && !isSwitchingTab) {
                isSwitchingTab = true
                viewModel.selectCategory(index)
                // Sends a page-show event for the newly chosen tab.
                trackShopPageShow(index)
            }
        }
        mViewBinding.viewTitlebarAsset.setOnCardMoreClickListener { viewModel.onTitlebarCardInfoTap() }
        mViewBinding.viewTitlebarAsset.setOnProtocolMoreClickListener { viewModel.onTitlebarProtocolInfoTap() }
        mViewBinding.viewBanner.setOnNoticeClickListener { viewModel.onBannerNoticeTap() }
    }

    /**
     * 播放切换 Tab 时的列表入场动画。
     *
     * 通过 translationX 实现从左侧滑入效果。
     */
    private fun playTabEnterAnimation() {
        // Clears the flag even when no animation runs, so the tabs do not stay locked.
        if (!isAdded) {
            isSwitchingTab = false
            return
        }
        val container: View = mViewBinding.clMainContent
        val startOffsetPx = -UiUtils.dp2px(requireContext(), TAB_CONTENT_OFFSET_DP).toFloat()
        // Cubic curve with control points (0.5, 0) and (0, 1).
        val interpolator = PathInterpolator(0.5f, 0f, 0f, 1f)

        // 每次开始新动画时取消前次残留，避免 withEndAction 回调叠加。
        container.animate().cancel()

        // 起点：内容向左偏移
        container.translationX = startOffsetPx
        // Also resets any vertical offset left on the container.
        container.translationY = 0f
        // 终点：回归原位
        container.animate()
            .translationX(0f)
            .setDuration(TAB_CONTENT_ENTER_DURATION_MS)
            .setInterpolator(interpolator)
            .withEndAction { isSwitchingTab = false }
            .start()
    }

    companion object {
        const val TAG: String = "ShopFragment"
        /**
         * Lives in the companion, so it is set per onStart computation but shared across
         * instances.
         */
        private var adaptScale: Float = 1f
        private const val TAB_CONTENT_OFFSET_DP = 20
        private const val TAB_CONTENT_ENTER_DURATION_MS = 160L
        private const val ENTRANCE_CONTENT_OFFSET_DP = 28
        private const val ENTRANCE_CONTENT_DELAY_MS = 120L
        private const val ENTRANCE_CONTENT_DURATION_MS = 520L
        private const val TABLET_HORIZONTAL_MARGIN_DP = 48
        private const val TABLET_VERTICAL_MARGIN_DP = 20
        private const val PHONE_HORIZONTAL_MARGIN_DP = 72
        private const val PHONE_VERTICAL_MARGIN_DP = 16
        private const val NOTICE_DIALOG_TAG = "ShopNoticeDialog"
        private const val ARG_SOURCE = "arg_shop_open_source"

        /**
         * Stores the enum name, which resolveOpenSource converts back with valueOf, falling back
         * to HOME_ASSET when the name is missing or unknown.
         */
        fun newInstance(source: ShopOpenSource): ShopFragment =
            ShopFragment().apply {
                arguments = Bundle().apply { putString(ARG_SOURCE, source.name) }
            }
    }

    override val layoutId: Int get() = R.layout.shop_fragment
}
