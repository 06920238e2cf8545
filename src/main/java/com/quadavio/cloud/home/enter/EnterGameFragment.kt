/*
 * Runs the enter-game flow as a full-screen, non-cancelable dialog fragment that turns the
 * activity-scoped EnterGameViewModel's LiveData into UI. onCreate starts the flow and registers
 * observers. Each observer shows or dismisses a child dialog (node select, pay type, queue) or a
 * common dialog. User choices go back to the view model through scheduleState, selectNode,
 * cancelQueue and finishEnterGame. Each child dialog lives in a nullable field: it is created
 * lazily, reused while set, and reset to null when dismissed, so the next show builds a fresh
 * instance. The loading overlay's visibility and text are derived from mIsShowLoading and mState
 * together.
 */
package com.quadavio.cloud.home.enter

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.toWalletEntry
import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.tools.NetworkState
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.architecture.BaseActivity
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.dialog.OnDialogClick
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.widget.LoadingView
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.HomeViewModel
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.databinding.HomeFragmentEnterGameBinding
import com.quadavio.cloud.home.enter.node.CloudNodeSelectDialog
import com.quadavio.cloud.home.enter.queue.CloudQueueDialog
import com.quadavio.cloud.home.enter.queue.QueuePayTypeDialog
import com.quadavio.cloud.home.enter.queue.QueuePayTypeDialogPolicy
import com.quadavio.cloud.home.enter.queue.QueuePayTypeDialogUiPayload
import com.quadavio.cloud.home.enter.queue.QueueUiMode
import com.quadavio.cloud.home.shop.ShopHelper
import com.quadavio.cloud.home.utils.homeLogger
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Full-screen dialog fragment that drives the enter-game flow: network check,
 * node selection, pay type selection, queue and loading state exposed through
 * [EnterGameViewModel].
 */
@AndroidEntryPoint
class EnterGameFragment :
    Hilt_EnterGameFragment<HomeFragmentEnterGameBinding>(),
    IMarqueeOverlay {

    companion object {
        /**
         * TAG is passed to every homeLogger call in this class.
         */
        private const val TAG = "EnterGameFragment"
        private const val DIALOG_TAG = "EnterGameFragmentDialog"
    }

    /**
     * Used only when the force-update dialog's update button is pressed after pay type
     * confirmation.
     */
    @Inject
    lateinit var versionUpdateService: IVersionUpdateService

    /**
     * Passed to the force-update dialog; queue banner tracking uses the view model's own
     * eventLogService instead.
     */
    @Inject
    lateinit var eventLogService: IEventLogService

    /**
     * Source of walletModel, which is handed to the queue dialog and used to build the fallback
     * pay type payload.
     */
    @Inject
    lateinit var walletManager: IWalletManager

    /**
     * Closes the shop when the flow reaches InvokeGame.
     */
    @Inject
    lateinit var shopHelper: ShopHelper

    @Inject
    lateinit  var webviewService: IWebViewService

    override val layoutId: Int get() = R.layout.home_fragment_enter_game

    /**
     * Activity-scoped, so this view model outlives the fragment while the activity lives, and the
     * queue and node dialogs receive this same instance.
     */
    private val viewModel: EnterGameViewModel by activityViewModels()
    private val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Each of these three fields holds at most one dialog; null means none is currently created.
     */
    private var nodeSelectDialog: CloudNodeSelectDialog? = null
    private var payTypeDialog: QueuePayTypeDialog? = null
    private var queueDialog: CloudQueueDialog? = null
    /**
     * Looked up in onCreateView, so they stay null until the view exists.
     */
    private var loadingView: LoadingView? = null
    private var loadingMessage: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 使用NO_FRAME样式，去掉dialog默认背景
        setStyle(
            STYLE_NO_FRAME,
            com.quadavio.cloud.coreui.R.style.WeLink_UI_Full_DialogFragment_Style
        )
        // 禁止点击外部关闭
        isCancelable = false

        // On recreation from saved state the fragment closes itself and returns early, so a
        // restored instance never calls startEnterGame or registers observers.
        if (savedInstanceState != null) {
            homeLogger.d(TAG, "onCreate() dismiss restored fragment, queue flow is gone")
            dismissAllowingStateLoss()
            return
        }

        // Starting the flow before observers exist is fine: LiveData delivers the latest value to
        // each observer once this fragment is started.
        viewModel.startEnterGame()

        initObserver()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        mViewBinding.apply {
            // Binds the view model for the layout's data binding expressions.
            setViewmodel(viewModel)
            // 阻止点击事件穿透到页面
            root.setOnClickListener {}
            // 初始化loading view
            loadingView = loadingContainer.findViewById(com.quadavio.cloud.coreui.R.id.loading_view)
            loadingMessage = loadingContainer.findViewById(com.quadavio.cloud.coreui.R.id.loading_message)
        }
        return view
    }

    /**
     * The dialog window exists by onStart, so sizing and flags are applied here rather than in
     * onCreate.
     */
    override fun onStart() {
        super.onStart()
        // 设置点击外部不关闭
        dialog?.setCanceledOnTouchOutside(false)

        // 设置全屏样式，去掉导航栏和状态栏的半透明背景
        dialog?.window?.apply {
            // 设置窗口背景为透明
            setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = attributes
            layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = android.view.WindowManager.LayoutParams.MATCH_PARENT
            // layoutInDisplayCutoutMode only exists from API 28 (P), hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode =
                    android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Assigning attributes back is what makes the window apply the modified width, height
            // and cutout mode.
            attributes = layoutParams
            // 清除可能导致半透明背景的标志位
            clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            BaseActivity.applyImmersiveToWindow(this)
        }

        // loading 可见时启动动画
        if (mViewBinding.loadingContainer.isVisible) {
            loadingView?.startAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        // loading 可见时启动动画
        if (mViewBinding.loadingContainer.isVisible) {
            loadingView?.startAnimation()
        }
    }

    /**
     * Pairs with the start calls in onStart, onResume and updateLoadingViewState.
     */
    override fun onPause() {
        super.onPause()
        // 停止动画
        loadingView?.stopAnimation()
    }

    /**
     * All observers use the fragment as lifecycle owner, so they are removed when it is destroyed;
     * addQueueListener registers the last two.
     */
    private fun initObserver() {
        // 观察启动游戏状态
        viewModel.mStartGame.observe(this) { start ->
            homeLogger.d(TAG, "initObserver() -> mStartEnterGame: $start")
            // Only false acts: the fragment closes. A true value needs no handling here.
            if (!start) {
                dismiss()
            }
        }

        // 观察排队UI模式，切换到悬浮窗模式时关闭排队 dialog
        viewModel.mQueueUiMode.observe(this) { mode ->
            if (mode == QueueUiMode.SmallWindow) {
                homeLogger.d(TAG, "mQueueUiMode changed to SmallWindow, dismiss fragment")
                // 先关闭排队弹窗
                queueDialog?.dismiss()
                queueDialog = null
                // 然后关闭整个业务 fragment
                dismiss()
            }
        }

        viewModel.mState.observe(this) { state ->
            homeLogger.d(TAG, "mState changed: $state")
            // 在直接发送游戏启动指令时关闭商城弹窗和排队弹窗
            if (state == EnterGameState.InvokeGame) {
                shopHelper.closeShopIfShowing(requireActivity())
                queueDialog?.dismiss()
                queueDialog = null
            }
            updateLoadingViewState()
        }

        // 观察loading显示状态
        viewModel.mIsShowLoading.observe(this) { isShow ->
            homeLogger.d(TAG, "mIsShowLoading changed: $isShow")
            updateLoadingViewState()
        }

        //点击开始检测网络，网络是流动或无网络时，进行相应的弹窗
        viewModel.mStartCheckNetState.observe(this) { state ->
            homeLogger.d(TAG,"mStartCheckNetState value: $state")
            // False values are ignored, so clearing the flag does not trigger another network
            // check.
            if (!state) return@observe
            // The network type is read once, at the moment the flag turns true.
            val netState = NetworkUtils.getNetworkState()
            homeLogger.d(TAG,"mStartCheckNetState state: $netState")
            // wifi则继续启动游戏，进入下一个switchNode状态
            when (netState) {
                // WIFI and any unlisted state both go straight to SwitchNode; only MOBILE asks the
                // user, and only NONE stops the flow.
                NetworkState.WIFI -> {
                    //进入下一个状态
                    viewModel.scheduleState(EnterGameState.SwitchNode)
                }

                NetworkState.MOBILE -> {
                    // 显示流动网络弹窗
                    val fm = requireActivity().supportFragmentManager
                    val title = UiUtils.getString(R.string.home_enter_game_mobile_title)
                    val message = UiUtils.getString(R.string.home_enter_game_mobile_message)
                    val rightBtnText = UiUtils.getString(R.string.home_enter_game_mobile_start)
                    val leftBtnText = UiUtils.getString(R.string.home_enter_game_mobile_cancel)
                    // The right button continues to SwitchNode; the left button ends the whole
                    // enter-game flow.
                    DialogUtils.showCommonDialog(
                        fm,
                        CommonDialogInfo(
                            false,
                            title,
                            message,
                            rightBtnText,
                            {
                                //点击了开始按钮，进入下一个switchNode状态
                                viewModel.scheduleState(EnterGameState.SwitchNode)
                            },
                            leftBtnText,
                            {
                                //点击了取消按钮
                                viewModel.finishEnterGame()
                            }
                        )
                    )
                }

                NetworkState.NONE -> {
                    // 显示无网络弹窗
                    val fm = requireActivity().supportFragmentManager
                    val title = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_title_net_error)
                    val message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_message_net_error)
                    val rightBtnText = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know)
                    // Only one button is offered, and it ends the flow; there is no retry from
                    // here.
                    DialogUtils.showCommonDialog(
                        fm,
                        CommonDialogInfo(
                            true,
                            title,
                            message,
                            rightBtnText,
                            {
                                //退出启动游戏逻辑
                                viewModel.finishEnterGame()
                            }
                        )
                    )
                }

                else -> {
                    //进入下一个状态
                    viewModel.scheduleState(EnterGameState.SwitchNode)
                }
            }
        }

        // 监听节点列表可见性，控制节点选择弹窗的显示和隐藏
        viewModel.mNodeListVisibility.observe(this) { show ->
            homeLogger.d(TAG, "mNodeListVisibility changed: $show")
            if (show) {
                // The loading overlay is hidden before the node list appears.
                viewModel.mIsShowLoading.postValue(false)
                // The list is read at this moment; if it is null, the flow ends instead of showing
                // an empty dialog.
                val nodeList = viewModel.mNodeListLiveData.value
                if (nodeList != null) {
                    if (nodeSelectDialog == null) {
                        // The list passed here is fixed when the dialog is created; an existing
                        // instance is reused as is, but it also receives the view model.
                        nodeSelectDialog = CloudNodeSelectDialog.newInstance(
                            nodeList = nodeList,
                            dialogClick = object : OnDialogClick<CloudNode> {
                                override fun onSureClick(node: CloudNode?) {
                                    // A null selection changes nothing and leaves the dialog open.
                                    if (node != null) {
                                        homeLogger.d(TAG, "Node selected from dialog: ${node.nodeName}")
                                        // The node is stored before moving to SelectPayType,
                                        // because resolvePayTypeDialogPayload reads mSelectedNode
                                        // when it builds the fallback payload.
                                        viewModel.selectNode(node)
                                        viewModel.scheduleState(EnterGameState.SelectPayType)
                                    }
                                }

                                override fun onCancelClick() {
                                    // 点击取消按钮，退出进入游戏流程
                                    viewModel.finishEnterGame()
                                }
                            },
                            enterGameViewModel = viewModel
                        )
                        nodeSelectDialog?.canOutSideBackDismiss = false
                    }
                    // The isShowing check keeps an already shown instance from being shown a
                    // second time.
                    nodeSelectDialog?.let { dialog ->
                        if (!dialog.isShowing) {
                            dialog.show(requireActivity().supportFragmentManager, "NodeSelectDialog")
                        }
                    }
                } else {
                    // 节点列表为 null，直接退出进入游戏流程
                    homeLogger.d(TAG, "mNodeListVisibility list is null")
                    viewModel.finishEnterGame()
                }
            } else {
                nodeSelectDialog?.dismiss()
                // Clearing the field means the next true value builds a new dialog with the
                // current list.
                nodeSelectDialog = null
            }
        }
        addQueueListener()
    }

    private fun addQueueListener() {
        // 监听mIsShowQueueDialog变化，显示或隐藏排队弹窗
        viewModel.mIsShowQueueDialog.observe(this) { show ->
            homeLogger.d(TAG, "initObserver() -> mIsShowQueueDialog, value=$show")
            // A null value neither shows nor hides the queue dialog.
            if (show == null) return@observe
            if (show) {
                if (queueDialog == null) {
                    queueDialog = CloudQueueDialog.newInstance(
                        viewModel = viewModel,
                        walletModel = walletManager.walletModel,
                        dialogClick = object : OnDialogClick<String> {
                            // The entered value is ignored; switching to InvokeGame makes the
                            // mState observer close this dialog and the shop.
                            override fun onSureClick(entered: String?) {
                                // 点击确认按钮，切换为直接启动游戏
                                viewModel.scheduleState(EnterGameState.InvokeGame)
                            }

                            // The queue is cancelled in the view model before the dialog closes
                            // and the flow ends; nulling the field makes a later false value a
                            // no-op.
                            override fun onCancelClick() {
                                // 点击"取消排队"按钮
                                viewModel.cancelQueue()
                                queueDialog?.dismiss()
                                queueDialog = null
                                viewModel.finishEnterGame()
                            }
                        },
                        bannerClick = { banner ->
                            hostActivity("queue banner click")?.let { host ->
                                EnterGameEvent.trackQueueBannerClick(
                                    viewModel.eventLogService,
                                    banner.bannerId
                                )
                                host.handleQueueBannerClick(banner)
                            }
                        }
                    )
                    queueDialog?.canOutSideBackDismiss = false
                }
                queueDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show(requireActivity().supportFragmentManager, "QueueDialog")
                    }
                }
            } else {
                queueDialog?.dismiss()
                queueDialog = null
            }
        }

        // 监听 mShowPayTypeDialog 状态变化
        viewModel.mShowPayTypeDialog.observe(this) { isShow ->
            homeLogger.d(TAG, "mShowPayTypeDialog changed: $isShow")
            // A null value neither shows nor hides the pay type dialog.
            if (isShow == null) return@observe
            if (isShow) {
                if (payTypeDialog == null) {
                    // The payload is resolved only when a new dialog is built, not on each show.
                    val payload = resolvePayTypeDialogPayload()

                    payTypeDialog = QueuePayTypeDialog.newInstance(
                        payload = payload,
                        dialogClick = object : OnDialogClick<QueuePayType> {
                            // If the host is not a HomeActivity, the confirmation is dropped
                            // before the pay type is stored.
                            override fun onSureClick(selectedPayType: QueuePayType?) {
                                // 用户确认支付方式
                                hostActivity("pay type confirm") ?: return
                                //1. 设置用户选择的支付方式
                                viewModel.mPayType.updateLiveData(selectedPayType!!)
                                //2. 走更新门禁逻辑
                                homeViewModel.checkIsNeedUpdate { needForceUpdate ->
                                    if (needForceUpdate) {
                                        //强制更新阻断启游戏，弹出强制更新弹窗
                                        homeLogger.d(TAG,"checkIsNeedUpdate() needForceUpdate=true")
                                        // The host is checked again because this callback can run
                                        // after the earlier check, when the activity may no longer
                                        // be available.
                                        hostActivity("force update dialog")?.let { activity ->
                                            val fm = activity.supportFragmentManager
                                            // 显示强制更新弹窗
                                            DialogUtils.showForceUpdateDialog(fm, {
                                                // 用户点击立即更新，开始更新
                                                versionUpdateService.startUpdate(
                                                    activity
                                                )
                                            }, eventLogService)
                                        }
                                    } else {
                                        homeLogger.d(TAG,"checkIsNeedUpdate() needForceUpdate=false")
                                        //不需要强制更新，继续流程进入下一状态
                                        viewModel.scheduleState(EnterGameState.DispatchServer)
                                    }
                                }
                            }

                            // The dialog is dismissed and cleared before the flow ends, so a later
                            // false from mShowPayTypeDialog is a no-op.
                            override fun onCancelClick() {
                                // 用户点击"取消"，取消下单流程
                                payTypeDialog?.dismiss()
                                payTypeDialog = null
                                viewModel.finishEnterGame()
                            }
                        }
                    )
                    payTypeDialog?.canOutSideBackDismiss = false
                }
                payTypeDialog?.let { dialog ->
                    if (!dialog.isShowing) {
                        dialog.show(requireActivity().supportFragmentManager, "PayTypeDialog")
                    }
                }
            } else {
                payTypeDialog?.dismiss()
                payTypeDialog = null
            }
        }
    }

    /**
     * 获取宿主 HomeActivity，不可用时记录日志并返回 null。
     */
    private fun hostActivity(action: String): HomeActivity? {
        // The safe cast also yields null when the fragment is detached and activity is null.
        return (activity as? HomeActivity) ?: run {
            homeLogger.w(TAG, "$action ignored, host unavailable")
            null
        }
    }

    /**
     * 优先复用缓存的 payload，为空时按当前节点和钱包重新计算并缓存。
     */
    private fun resolvePayTypeDialogPayload(): QueuePayTypeDialogUiPayload {
        // A cached payload is returned unchanged; recomputation only happens when it is null.
        viewModel.mQueuePayTypeDialogPayload.value?.let { payload ->
            return payload
        }

        homeLogger.w(TAG, "resolvePayTypeDialogPayload() cached payload is null, fallback to live policy")
        val selectedNode = viewModel.mSelectedNode.value
        // With no wallet value, a default WalletEntry() is used, so buildUiPayload always gets a
        // wallet.
        val walletEntry = walletManager.walletModel.value?.toWalletEntry()
            ?: WalletEntry()
        val payload = QueuePayTypeDialogPolicy.buildUiPayload(
            node = selectedNode,
            wallet = walletEntry
        )
        // The result is cached, so the next pay type dialog reuses it through the early return
        // above.
        viewModel.mQueuePayTypeDialogPayload.updateLiveData(payload)
        return payload
    }

    /**
     * 更新loading view的显示状态
     */
    private fun updateLoadingViewState() {
        // Unset values count as not loading and as the Default state.
        val isLoading = viewModel.mIsShowLoading.value ?: false
        val state = viewModel.mState.value ?: EnterGameState.Default

        if (isLoading) {
            mViewBinding.loadingContainer.visibility = View.VISIBLE
            loadingView?.startAnimation()

            // 根据状态显示不同的文案
            val message = when (state) {
                EnterGameState.Default -> {
                    getString(R.string.home_enter_game_check_net)
                }
                EnterGameState.SwitchNode -> {
                    getString(R.string.home_enter_game_check_net)
                }
                EnterGameState.InvokeGame -> {
                    getString(R.string.home_start_game_loading_text)
                }
                else -> {
                    ""
                }
            }

            if (!TextUtils.isEmpty(message)) {
                loadingMessage?.text = message
            }
        } else {
            // Hiding the overlay also stops the animation, so it does not keep running while
            // invisible.
            mViewBinding.loadingContainer.visibility = View.GONE
            loadingView?.stopAnimation()
        }
    }

}
