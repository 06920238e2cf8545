/*
 * Coordinates the home enter-game flow as a state machine over EnterGameState. scheduleState
 * checks each transition with checkState, stores the new state, informs the trace helper and
 * starts that stage's work: the speed test trigger, the SDK and server node lists, the pay type
 * dialog, server dispatch, queue polling, and a token refresh before PlayGameActivity is launched.
 * SDK and Retrofit callbacks either schedule the next stage or end in finishEnterGame, the single
 * reset of state, UI LiveData, polling and trace. Dialogs emitted through mCommonDialogEvent carry
 * actions that call back into these methods. The queue stage shares a periodic poll executor, the
 * session id, the dispatch result and a wait anchor with polling, queue changes, cancellation and
 * analytics.
 */
package com.quadavio.cloud.home.enter

import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.google.gson.reflect.TypeToken
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.base.IResultCallback
import com.quadavio.cloud.cloudgame.model.WLNodeBean
import com.quadavio.cloud.cloudgame.view.PlayGameActivity
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.SecurityConfig
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IModuleFacade
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ToastEvent
import com.quadavio.cloud.core.model.toWalletEntry
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.apisevice.CloudApiService
import com.quadavio.cloud.core.retrofit.request.ChangeQueueBody
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.retrofit.request.QueueCancelBody
import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.request.UserExchangeBody
import com.quadavio.cloud.core.retrofit.response.BaseGameResponse
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.core.retrofit.response.DispatchData
import com.quadavio.cloud.core.retrofit.response.GetNodeListResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.QueueDispatchResponse
import com.quadavio.cloud.core.retrofit.response.QueuePollInfo
import com.quadavio.cloud.core.retrofit.response.QueuePollResponse
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.core.retrofit.response.UserExchangeResponse
import com.quadavio.cloud.core.retrofit.response.UserLevel
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.P256Util
import com.quadavio.cloud.core.tools.PeriodTask
import com.quadavio.cloud.core.tools.PeriodTaskExecutor
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.home.banner.BannerService
import com.quadavio.cloud.home.enter.queue.CloudQueueErrorHandler
import com.quadavio.cloud.home.enter.queue.CloudQueueHelper
import com.quadavio.cloud.home.enter.queue.CloudQueueModel
import com.quadavio.cloud.home.enter.queue.QueuePayTypeDialogPolicy
import com.quadavio.cloud.home.enter.queue.QueuePayTypeDialogUiPayload
import com.quadavio.cloud.home.enter.queue.QueueUiMode
import com.quadavio.cloud.home.enter.queue.QueueUiModeHolder
import com.quadavio.cloud.home.shop.ShopPurchaseNotifier
import com.quadavio.cloud.home.utils.homeLogger
import com.quadavio.cloud.login.AccountStatusCheckManager
import com.quadavio.cloud.security.SecurityChecker
import com.quadavio.cloud.security.SecurityHandler
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONArray

/** 排队累计耗时（毫秒）；[anchorMs] 为排队起点，[nowMs] 为当前时刻；起点不大于 0 时返回 0。 */
fun elapsedQueueWaitMillis(anchorMs: Long, nowMs: Long): Long =
    if (anchorMs > 0L) (nowMs - anchorMs).coerceAtLeast(0L) else 0L

/**
 * Enter-game flow coordinator.
 *
 * This ViewModel is responsible for:
 * - advancing the enter-game state machine;
 * - coordinating queue/pay/dispatch/node/game-launch user actions;
 * - exposing UI state for the view layer to render.
 *
 * Main successful flow:
 * Default -> CheckNet -> SwitchNode/SelectPayType -> DispatchServer -> (Queue) -> InvokeGame -> Done.
 *
 * Responsibility boundary:
 * - Queue core logic: [startQueuePoll], [startPollRequest], [updateCloudQueueModel],
 *   [changeQueue], and [cancelQueue].
 * - Queue UI page/window mode is controlled from here through [mIsShowQueueDialog],
 *   [mQueueUiMode], [QueueUiModeHolder], [minimizeQueue], [expandQueue], [collapseQueue], and
 *   [restoreQueueFromSmallWindow].
 * - Purchase-time queue refresh is defined by [pollAfterShopPurchase], which consumes
 *   [ShopPurchaseNotifier] events and only triggers when current state is [EnterGameState.Queue].
 */
class EnterGameViewModel @Inject constructor(
    private val server: ServerRepository,
    private val loginService: ILoginService,
    private val homeService: IHomeService,
    private val webService: IWebViewService,
    private val walletManager: IWalletManager,
    private val queueUiModeHolder: QueueUiModeHolder,
    private val shopPurchaseNotifier: ShopPurchaseNotifier,
    private val bannerService: BannerService,
    val eventLogService: IEventLogService,
) : BaseViewModel() {

    /**
     * Set only by a successful dispatch. The Queue stage polls only when it is present,
     * changeQueue falls back to its userLevel, and finishEnterGame clears it.
     */
    private var mDispatchResult: DispatchData? = null

    /**
     * 当前进入启动链路的状态机入口：
     * - Default：空闲
     * - CheckNet：校验网络
     * - SwitchNode：获取节点列表
     * - SelectPayType：选择付费方式
     * - DispatchServer：分发
     * - Queue：进入排队轮询
     * - InvokeGame：启动游戏
     * - Done：流程结束
     */
    val mState: SafeLiveData<EnterGameState> = SafeLiveData(EnterGameState.Default)
    /**
     * A null LiveData value reads as Default, so isFlowRunning treats it as idle.
     */
    val state: EnterGameState get() = mState.value ?: EnterGameState.Default

    /**
     * true: EnterGame会话中
     * false: EnterGame会话结束
     */
    val mStartGame: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * 显示Loading Dialog
     */
    val mIsShowLoading : SafeLiveData<Boolean> = SafeLiveData()

    /**
     * 开始进行网络速度测试
     */
    val mStartCheckNetState: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * 节点列表是否可见
     */
    val mNodeListVisibility = SafeLiveData(false)

    /**
     * 显示选择付费方式
     */
    val mShowPayTypeDialog : SafeLiveData<Boolean> = SafeLiveData()

    /**
     * 排队付费方式弹窗使用的 UI payload。
     */
    val mQueuePayTypeDialogPayload: SafeLiveData<QueuePayTypeDialogUiPayload> = SafeLiveData()

    /**
     * Posted true when a dispatch starts. Success and handled business codes post false, and
     * resetUiState clears it on every reset.
     */
    val mIsInDispatch = SafeLiveData<Boolean>()

    /**
     * Filled from the server response in getCloudNodeList. Its first node counts as the
     * recommended and default node.
     */
    val mNodeList = arrayListOf<CloudNode>()

    val mNodeListLiveData = SafeLiveData<List<CloudNode>>()

    val mSelectedNode = SafeLiveData<CloudNode>()

    /**
     * Defaults to FreeType; startServerDispatch reads it to build the dispatch body.
     */
    val mPayType = SafeLiveData<QueuePayType>(QueuePayType.FreeType)

    /**
     * 显示排队弹窗
     */
    val mIsShowQueueDialog = SafeLiveData<Boolean>()

    val mPollQueueResult: SafeLiveData<CloudQueueModel> = SafeLiveData()

    val mCommonDialogEvent : SafeLiveData<CommonDialogInfo?> = SafeLiveData()

    val mToastEvent : SafeLiveData<ToastEvent> = SafeLiveData()

    /** 需要退出登录并回到启动页时发出。 */
    val mLogoutAndBackSplash: SafeLiveData<Boolean> = SafeLiveData()

    /**
     * Empty until a dispatch succeeds and again after every reset. With it empty, a poll ends the
     * flow and cancelQueue only logs.
     */
    val sessionId: String get() = mSession.value ?: ""

    /**
     * 排队 UI 页状态机（大窗 / 小窗 / 折叠）。
     *
     * View 层只能通过 mode 驱动渲染；
     * 跨页入口（迷你状态栏恢复）必须走 [restoreQueueFromSmallWindow]。
     */
    val mQueueUiMode: SafeLiveData<QueueUiMode> = SafeLiveData(QueueUiMode.Normal)

    /** 最小化前的展示页，恢复时回到原页。 */
    private var modeBeforeMinimize: QueueUiMode = QueueUiMode.Normal

    /**
     * The node id goes to the event log before the LiveData update, so events raised by observers
     * already carry the new node.
     */
    fun selectNode(node: CloudNode) {
        eventLogService.updateNodeId(node.nodeId)
        mSelectedNode.value = node
    }

    fun useRecommendNode(): Boolean = mUseRecommendNode

    fun isFlowRunning(): Boolean = state != EnterGameState.Default

    private val traceHelper = EnterGameTraceHelper(eventLogService.traceService)

    fun isQueueMinimized(): Boolean = mQueueUiMode.value == QueueUiMode.SmallWindow

    /** 从展示页最小化到小窗。 */
    fun minimizeQueue() {
        // Only page modes can be minimized. The mode being left is remembered so that
        // restoreQueueFromSmallWindow returns to it.
        val current = mQueueUiMode.value ?: QueueUiMode.Normal
        if (!current.isPageMode) {
            return
        }
        modeBeforeMinimize = current
        homeLogger.d(TAG, "minimizeQueue() from=$current")
        mQueueUiMode.updateLiveData(QueueUiMode.SmallWindow)
    }

    fun expandQueue() {
        homeLogger.d(TAG, "expandQueue()")
        // Unlike minimize, this does not check the current mode.
        mQueueUiMode.updateLiveData(QueueUiMode.BigWindow)
    }

    fun collapseQueue() {
        homeLogger.d(TAG, "collapseQueue()")
        mQueueUiMode.updateLiveData(QueueUiMode.Normal)
    }

    /** 从小窗恢复到原展示页（大窗或折叠）。 */
    fun restoreQueueFromSmallWindow() {
        // Does nothing unless the queue is in SmallWindow, so startEnterGame can call it on every
        // re-entry.
        if (!isQueueMinimized()) {
            return
        }
        homeLogger.d(TAG, "restoreQueueFromSmallWindow() to=$modeBeforeMinimize")
        mQueueUiMode.updateLiveData(modeBeforeMinimize)
    }

    /** 当前选中节点即节点列表首个节点时，视为“默认节点”。 */
    private fun isDefaultNodeSelection(): Boolean {
        // Example: with list [A, B], selecting A gives true and selecting B gives false. An empty
        // list or no selection gives false.
        val firstNodeId = mNodeList.firstOrNull()?.nodeId ?: return false
        val selected  = mSelectedNode.value?.nodeId ?: return false
        return firstNodeId == selected
    }

    /** 排队阶段起始 elapsedRealtime：分发成功 / changeQueue 成功时刷新，用于计算排队等待时长。 */
    @Volatile
    internal var mQueueWaitAnchorMs: Long = 0L

    /**
     * Example: anchor 10000 and now 70000 give 60000 ms. An anchor of 0 gives 0, and a clock
     * reading earlier than the anchor is clamped to 0.
     */
    private fun pollAwtMillis(anchorMs: Long = mQueueWaitAnchorMs): Long =
        elapsedQueueWaitMillis(anchorMs, SystemClock.elapsedRealtime())

    private fun logSpeedTestResult(cloudCode: Long, wlCode: Long) {
        val gson = GsonFactory.gson
        // The TypeToken keeps the element type for Gson, and the JSON text is parsed back into a
        // JSONArray for the event.
        val type = object : TypeToken<List<CloudNode>>() {}.type
        val jsonStr = gson.toJson(mNodeList, type)
        EnterGameEvent.trackSpeedTestResult(
            eventLogService,
            cloudCode,
            wlCode,
            mUseRecommendNode,
            JSONArray(jsonStr),
        )
    }

    private fun logDispatchResult(httpOrBizCode: Long, data: DispatchData?, isSuccessBody: Boolean) {
        EnterGameEvent.trackDispatchResult(
            eventLog = eventLogService,
            httpOrBizCode = httpOrBizCode,
            data = data,
            isSuccessBody = isSuccessBody,
            isDefaultNode = isDefaultNodeSelection(),
            useDefaultNode = mUseRecommendNode,
            selectedNodeDelay = mSelectedNode.value?.delay?.toLong(),
        )
    }

    private fun wrapCrowdedDialogIfNeed(code: Int, dialogInfo: CommonDialogInfo?): CommonDialogInfo? {
        if (dialogInfo == null) return null
        // Only code 21003 is wrapped. The show event is logged when the dialog is built, not when
        // it is displayed.
        if (code != 21003) return dialogInfo
        EnterGameEvent.trackCrowdedDialogShow(eventLogService)
        // The copy keeps every other field. Each button logs 1 (left) or 2 (right) and then runs
        // the original action.
        return dialogInfo.copy(
            leftBtnAction = {
                EnterGameEvent.trackCrowdedDialogClick(eventLogService, 1)
                dialogInfo.leftBtnAction?.invoke()
            },
            rightBtnAction = {
                EnterGameEvent.trackCrowdedDialogClick(eventLogService, 2)
                dialogInfo.rightBtnAction.invoke()
            },
        )
    }

    private fun logPollResult(code: Long, poll: QueuePollInfo?, isSuccess: Boolean) {
        EnterGameEvent.trackPollResult(
            eventLog = eventLogService,
            code = code,
            poll = poll,
            isSuccess = isSuccess,
            sessionId = sessionId,
            isDefaultNode = isDefaultNodeSelection(),
            useDefaultNode = mUseRecommendNode,
            awtMillis = pollAwtMillis(),
        )
    }

    /** 点击换队按钮时上报（须在 changeQueue 之前读 mPollQueueResult）。 */
    fun logChangeQueueButtonClick() {
        // awt is computed at click time from the current anchor.
        EnterGameEvent.trackChangeQueueClick(
            eventLog = eventLogService,
            sessionId = sessionId,
            useDefaultNode = mUseRecommendNode,
            isDefaultNode = isDefaultNodeSelection(),
            queue = CloudQueueModel.copy(mPollQueueResult.value),
            awtMillis = pollAwtMillis(),
        )
    }

    /** 换队请求结束（成功或失败）后上报。 */
    internal fun logChangeQueueResult(queueLevel: Long) {
        EnterGameEvent.trackChangeQueueResult(
            eventLog = eventLogService,
            sessionId = sessionId,
            isDefaultNode = isDefaultNodeSelection(),
            useDefaultNode = mUseRecommendNode,
            queueLevel = queueLevel,
        )
    }

    /**
     * A new handler is built for each request. Its dialogs go to mCommonDialogEvent, and the
     * version-too-low button opens the official website.
     */
    private fun provideCommonErrorHandler() =
        CommonErrorHandler.asCommonErrorHandler(
            emitDialog = {
                mCommonDialogEvent.updateLiveData(it)
            },
            rightBtnActionForVersionTooLow = {
                AppUtils.gotoOfficialWebSite(webService)
            }
        )

    /**
     * EnterGame 启动入口。
     * 幂等规则：流程已在进行（非 Default）则不重置，只恢复 UI（从小窗回到原页）。
     */
    internal fun startEnterGame() {
        homeLogger.d(TAG, "startEnterGame() state=$state, mode=${mQueueUiMode.value}")
        // Set on every call, including when the flow is already running and only the queue window
        // is restored.
        mStartGame.value = true
        if (isFlowRunning()) {
            restoreQueueFromSmallWindow()
            return
        }
        // Re-read on each fresh start because resetUiState sets it to false.
        mUseRecommendNode = HawkWrapper.get("use_recommended_node", true)
        mIsShowLoading.updateLiveData(true)
        scheduleState(EnterGameState.CheckNet)
    }

    /** 业务异常记为 business，其余记为 network。 */
    internal fun markTraceError(errorBean: HttpErrorBean) {
        // Any type other than BUSINESS_EXCEPTION counts as network, and the error code goes with
        // it.
        val errorType = if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) "network" else "business"
        traceHelper.markError(errorType, errorBean.code.toLong())
    }

    /**
     * mUseRecommendNode true表示自动选择节点列表中的首个（推荐）节点
     */
    var mUseRecommendNode = HawkWrapper.get("use_recommended_node", true)

    /**
     * Each change of the purchase counter restarts polling, but only while the state is Queue.
     */
    private val shopPurchaseObserver = Observer<Int> {
        pollAfterShopPurchase()
    }

    // EnterGame 链路：UI 模式变化同步给 QueueUiModeHolder。
    private val queueUiModeObserver = Observer<QueueUiMode> {
        // Mirrors each mode change into the injected QueueUiModeHolder.
        queueUiModeHolder.mode = it
    }

    /**
     * Built lazily by startQueuePoll and then reused. finishEnterGame, resetAndRestart and
     * onCleared stop it and drop it.
     */
    var periodExecutor: PeriodTaskExecutor? = null
    /**
     * In seconds from DateUtils.getElapsedTimeSecond. It is reset by startQueuePoll and by every
     * successful poll, and it is the base of the poll timeout.
     */
    private var mPollStartTime: Long = 0L
    /**
     * The observer of the last poll request that was sent, kept so that stopQueuePoll can dispose
     * it.
     */
    @Volatile
    private var pollObserver: RetrofitCloudQueueObserver<QueuePollResponse>? = null

    /**
     * observeForever is not tied to a lifecycle, so both observers have to be removed in
     * onCleared.
     */
    init {
        shopPurchaseNotifier.purchaseSuccessCount.observeForever(shopPurchaseObserver)
        mQueueUiMode.observeForever(queueUiModeObserver)
    }

    override fun onCleared() {
        super.onCleared()
        homeLogger.d(TAG, "onCleared() state=$state, stop poll and reset")
        shopPurchaseNotifier.purchaseSuccessCount.removeObserver(shopPurchaseObserver)
        mQueueUiMode.removeObserver(queueUiModeObserver)
        // Reset so the shared holder does not keep a queue mode after this view model is gone.
        queueUiModeHolder.mode = QueueUiMode.Normal
        bannerService.clearQueueBanners()
        // A queue still open on the server is cancelled before the executor stops.
        if (state == EnterGameState.Queue) {
            cancelQueue()
        }
        periodExecutor?.stop()
        periodExecutor = null
    }

    /** 状态机推进入口：按 next 切流程并在 Done/回退时做终态收尾。 */
    internal fun scheduleState(next: EnterGameState) {
        homeLogger.d(TAG, "scheduleState() current=$state, next=$next")
        // A rejected transition only logs; state, trace and UI stay as they were.
        if (!checkState(next)) {
            homeLogger.d(TAG, "scheduleState() checkState failed: state=$state")
            return
        }
        // The state is stored before the trace and stage work run, so nested scheduleState calls
        // made by that work see the new state as current.
        mState.updateLiveData(next)
        traceHelper.onEnterState(next)
        if (next == EnterGameState.Queue) {
            // Queue banners survive only in the Queue state. Entering Queue picks its default UI
            // mode from whether any exist, and every other state clears them.
            val hasQueueBanners = bannerService.dumpQueueBanners().isNotEmpty()
            mQueueUiMode.updateLiveData(QueueUiMode.defaultForQueue(hasQueueBanners))
        } else {
            bannerService.clearQueueBanners()
        }
        when (next) {
            EnterGameState.CheckNet -> {
                homeLogger.d(TAG, "scheduleState() mStartCheckNetState=${mStartCheckNetState.value}")
                mStartCheckNetState.updateLiveData(true)
            }
            EnterGameState.SwitchNode -> {
                // Leaving CheckNet turns the speed test flag off before the node lists are
                // fetched.
                mStartCheckNetState.updateLiveData(false)
                getNodeList()
            }
            EnterGameState.SelectPayType -> {
                mNodeListVisibility.updateLiveData(false)
                val walletEntry = walletManager.walletModel.value?.toWalletEntry()
                    ?: WalletEntry()
                val node = mSelectedNode.value
                // When the policy declines the dialog, FreeType is used and the flow moves
                // straight to DispatchServer in the same call; checkState allows this as the next
                // state.
                if (QueuePayTypeDialogPolicy.shouldShowQueuePayTypeDialog(node, walletEntry)) {
                    homeLogger.d(
                        TAG,
                        "scheduleState(SelectPayType) nodeId=${node?.nodeId}, normal=${node?.normalWaitTime}, " +
                            "quick=${node?.quickWaitTime}, trial=${node?.trialCardWaitTime}, " +
                            "playCard=${node?.playCardWaitTime}",
                    )
                    val uiPayload = QueuePayTypeDialogPolicy.buildUiPayload(node, walletEntry)
                    mQueuePayTypeDialogPayload.updateLiveData(uiPayload)
                    mShowPayTypeDialog.updateLiveData(true)
                } else {
                    mPayType.updateLiveData(QueuePayType.FreeType)
                    scheduleState(EnterGameState.DispatchServer)
                }
            }
            EnterGameState.DispatchServer -> {
                // The pay type dialog is closed once dispatch starts, whichever path led here.
                mShowPayTypeDialog.updateLiveData(false)
                startServerDispatch()
            }
            EnterGameState.Queue -> {
                // Reaching Queue without a dispatch result ends the flow instead of polling.
                if (mDispatchResult != null) {
                    startQueuePoll()
                } else {
                    finishEnterGame()
                }
            }
            // The token refresh comes first. The activity is started after the security recheck,
            // and only then does the state move to Done, which ends the flow.
            EnterGameState.InvokeGame -> refreshHGOauth2Code {
                startGameActivity(mSdkMsg) {
                    scheduleState(EnterGameState.Done)
                }
            }
            EnterGameState.Done -> {
                // Done and Default both end in finishEnterGame, which sets the state back to
                // Default by direct assignment.
                finishEnterGame()
            }
            EnterGameState.Default -> {
                finishEnterGame()
            }
        }
    }

    /**
     * 状态机前置守卫：
     * 1) Default 永远放行，保证 finishEnterGame 可重置；
     * 2) 优先按 EnterGameState.next() 正序推进；
     * 3) 特例：DispatchServer -> InvokeGame 无需排队直接启动；
     * 4) 特例：Queue / DispatchServer -> SwitchNode；
     * 5) 其他状态不允许回退跳转。
     */
    private fun checkState(next: EnterGameState): Boolean {
        // Examples: Default to CheckNet passes as next(), and Queue to SwitchNode passes as a
        // special case. Queue to CheckNet and InvokeGame to Queue are rejected. Default is
        // accepted from any state.
        val current = state
        // Default 作为终态可以放行
        if (next == EnterGameState.Default) return true
        // 状态机顺向转移直接放行
        if (next == current.next()) return true
        // DispatchServer 在无需排队时直接进入 InvokeGame
        if (current == EnterGameState.DispatchServer && next == EnterGameState.InvokeGame) return true
        // 排队或者服务分发时允许切回 SwitchNode
        if (next == EnterGameState.SwitchNode
            && (current == EnterGameState.Queue || current == EnterGameState.DispatchServer)
        ) {
            return true
        }
        // 其余回退或非法跳转统一拒绝
        return false
    }

    private fun getNodeList(){
        // The SDK list comes first. An empty one counts as a failure with cloud code -1 and shows
        // a dialog that ends the flow.
        HGCloudGameSdk.INSTANCE.getNodeList(object : IResultCallback<List<WLNodeBean>> {
            override fun onSuccess(result: List<WLNodeBean>) {
                if (result.isEmpty()) {
                    homeLogger.e(TAG, "getNodeList() onSuccess: list is null or empty")
                    logSpeedTestResult(-1, 0)
                    traceHelper.markError("business", -1)
                    val mMessage = ContextHolder.getApplication().getString(R.string.dialog_message_speed_test_failed, -1)
                    val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                    val messageInfo = CommonDialogInfo(
                        isSingle = true,
                        message = mMessage,
                        rightText = mCancelText,
                        rightBtnAction = { finishEnterGame() }
                    )
                    mCommonDialogEvent.updateLiveData(messageInfo)
                    return
                }
                // SDK 已返回节点列表，接着向云游戏服务请求节点列表
                getCloudNodeList(result)
            }

            override fun onFail(code: Int, message: String) {
                homeLogger.e(TAG, "getNodeList() onFail: $message")
                // SDK 获取节点失败时 cloudCode 用 0，wlCode 用 SDK 返回码
                logSpeedTestResult(0, code.toLong())
                traceHelper.markError("business", code.toLong())
                // This failure path hides the loading indicator before its dialog; the other
                // failure paths leave it until finishEnterGame resets it.
                mIsShowLoading.updateLiveData(false)
                showGetNodeListErrorDialog(code)
            }
        })
    }

    /**
     * The network state is checked again here. Offline shows the generic network dialog. Codes
     * 12007 and 12010 get the account error dialog from loginService, whose callback requests
     * logout. Any other code shows the speed test failure message with that code, and the dialogs
     * built here end the flow from their button.
     */
    private fun showGetNodeListErrorDialog(code: Int) {
        val isNetConnected = NetworkUtils.isNetConnected()
        homeLogger.d(TAG, "showGetNodeListErrorDialog() isNetConnected=$isNetConnected")
        if (isNetConnected) {
            if (code == 12007 || code == 12010) {
                val mMessageInfo = loginService.handleCloudAccountError(code) {
                    mLogoutAndBackSplash.updateLiveData(true)
                }
                mCommonDialogEvent.updateLiveData(mMessageInfo)
            } else {
                val mMessage = ContextHolder.getApplication().getString(R.string.dialog_message_speed_test_failed, code)
                val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                val messageInfo = CommonDialogInfo(
                    isSingle = true,
                    message = mMessage,
                    rightText = mCancelText,
                    rightBtnAction = { finishEnterGame() }
                )
                mCommonDialogEvent.updateLiveData(messageInfo)
            }
        } else {
            val mTitle = UiUtils.getString(R.string.dialog_title_net_error)
            val mMessage = UiUtils.getString(R.string.dialog_message_net_error)
            val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
            val messageInfo = CommonDialogInfo(
                isSingle = true,
                title = mTitle,
                message = mMessage,
                rightText = mCancelText,
                rightBtnAction = { finishEnterGame() }
            )
            mCommonDialogEvent.updateLiveData(messageInfo)
        }
    }

    private fun getCloudNodeList(nodeList: List<WLNodeBean>){
        // A missing service ends the flow at once, without a dialog.
        val service = server.service
        if (service == null) {
            homeLogger.e(TAG, "getCloudNodeList() service is null")
            logSpeedTestResult(-1, 0)
            traceHelper.markError("network", -1)
            finishEnterGame()
            return
        }
        val errorHandler = provideCommonErrorHandler()
        val observer = object : RetrofitCloudQueueObserver<GetNodeListResponse>(
            errorHandler = errorHandler
        ) {
            override fun onSuccess(response: GetNodeListResponse) {
                // The old list is replaced, and a null node list from the server becomes empty.
                mNodeList.clear()
                mNodeList.addAll(response.data.nodeList.orEmpty())
                if (mNodeList.isEmpty()) {
                    homeLogger.e(TAG, "getCloudNodeList() is null")
                    logSpeedTestResult(response.code.toLong(), 0)
                    traceHelper.markError("business", -1001)
                    // An empty server list goes through the same dialog as a failure, with -1001
                    // as its code.
                    showGetNodeListErrorDialog(-1001)
                } else {
                    mNodeList.forEach {
                        homeLogger.d(
                            TAG,
                            "getCloudNodeList() node=${it.nodeId}/${it.nodeName}, normal=${it.normalWaitTime}, " +
                                "quick=${it.quickWaitTime}, trial=${it.trialCardWaitTime}, playCard=${it.playCardWaitTime}",
                        )
                    }
                    homeLogger.i(TAG, "getCloudNodeList() onSuccess: useRecommendNode=$mUseRecommendNode")
                    logSpeedTestResult(response.code.toLong(), 0)
                    // With the recommended-node setting, the first node is chosen and the flow
                    // moves on. Otherwise the list is published and the flow stays in SwitchNode
                    // until a node is selected and the next state is scheduled by another caller.
                    if (mUseRecommendNode) {
                        selectNode(mNodeList[0])
                        scheduleState(EnterGameState.SelectPayType)
                    } else {
                        mNodeListLiveData.value = mNodeList
                        mNodeListVisibility.updateLiveData(true)
                    }
                }
            }

            override fun onFail(errorBean: HttpErrorBean) {
                logSpeedTestResult(errorBean.code.toLong(), 0)
                markTraceError(errorBean)
                showGetNodeListErrorDialog(errorBean.code)
                homeLogger.e(TAG, "getCloudNodeList() failed error=$errorBean")
            }
        }

        // The SDK nodes go into the request body, and the trace id ties the request to the current
        // flow.
        RetrofitFactory.subscribe(service.getNodeList(CloudQueueHelper.buildGetNodeListBody(nodeList)), observer, traceHelper.traceId)
    }


    /**
     * 服务器分发，按所选节点与付费方式发起分发请求
     */
    private fun startServerDispatch(isRetry: Boolean = false) {
        mIsInDispatch.postValue(true)
        // 进入服务器分发前刷新余额
        walletManager.refresh(WalletRefreshTrigger.DISPATCH_START)
        val service = server.service
        if (service == null) {
            homeLogger.e(TAG, "startServerDispatch() service is null")
            traceHelper.markError("network", -1)
            finishEnterGame()
            return
        }
        // A missing node or pay type falls back to an empty node id or the FreeType type.
        val body = CloudQueueHelper.buildQueueBody(mSelectedNode.value?.nodeId ?: "", mPayType.value?.type ?: QueuePayType.FreeType.type)
        val errorHandler = provideCommonErrorHandler()
        // Handles business codes. It records the trace error and, on a first attempt, starts the
        // session retry for its codes. It then asks CloudQueueErrorHandler for a dialog: true
        // means a dialog was emitted, false that none was built.
        val errorCodeHandler: (Int, ResponseErrorData) -> Boolean = { code, convertedError ->
            traceHelper.markError("business", code.toLong())
            if (!isRetry) doSessionRetryIfNeed(code) { startServerDispatch(true) }
            val dialogInfo = CloudQueueErrorHandler.handleDispatchError(
                IModuleFacade(
                    loginService = loginService,
                    webViewService = webService,
                    homeService = homeService
                ),
                errorCode = code,
                errorData = convertedError,
                onFinishEnterGame = { finishEnterGame() },
                changeNodeAction = { resetAndRestart() },
                logoutAndBackSplashAction = { mLogoutAndBackSplash.updateLiveData(true) }
            )
            if (dialogInfo == null) {
                false
            } else {
                if (code == 21003) {
                    // 21003 时收起付费方式弹窗
                    mShowPayTypeDialog.updateLiveData(false)
                }
                mCommonDialogEvent.updateLiveData(wrapCrowdedDialogIfNeed(code, dialogInfo))
                true
            }
        }

        val observer = object : RetrofitCloudQueueObserver<QueueDispatchResponse>(
            errorHandler = errorHandler,
            errorCodeHandler = errorCodeHandler,
            enableErrorFilter = true
        ) {
            // A handled business code still counts as a dispatch response, so the dispatch flag is
            // cleared and the result is logged with that code.
            override fun onErrorCodeHandled(response: QueueDispatchResponse) {
                mIsInDispatch.postValue(false)
                logDispatchResult(response.code.toLong(), response.data, isSuccessBody = true)
            }

            override fun onSuccess(response: QueueDispatchResponse) {
                mIsInDispatch.postValue(false)
                // The first non-empty sdkMsg also starts the launch timer passed to the game
                // activity.
                mSdkMsg = response.data.sdkMsg
                recordLaunchStartIfNeeded(mSdkMsg)
                // The session id has to be stored before any poll, since startPollRequest ends the
                // flow when it is empty.
                mSession.updateLiveData(response.data.sessionId)
                homeLogger.d(TAG, "response code=${response.code}, msg=${response.msg}, sessionId=$sessionId")
                val dispatchData = response.data
                mDispatchResult = dispatchData
                // 从服务器分发成功后的响应开始计，作为轮询等待的起始时间
                mQueueWaitAnchorMs = SystemClock.elapsedRealtime()
                logDispatchResult(response.code.toLong(), dispatchData, isSuccessBody = true)
                // Queueing seeds the queue model from the dispatch data and shows the queue dialog
                // before entering Queue. Without a queue the flow goes straight to InvokeGame,
                // which checkState allows from DispatchServer.
                if (CloudQueueHelper.isNeedToQueue(dispatchData)) {
                    val cloudQueueModel = CloudQueueModel(
                        status = dispatchData.status,
                        sdkMsg = dispatchData.sdkMsg,
                        queueSeatNo = dispatchData.queuingSeatNo,
                        queueSize = dispatchData.queuingSize,
                        estimatedWaitMinutes = dispatchData.waitTime,
                    )
                    mPollQueueResult.updateLiveData(cloudQueueModel)
                    // 弹出排队弹窗
                    mIsShowQueueDialog.updateLiveData(true)
                    scheduleState(EnterGameState.Queue)
                } else {
                    scheduleState(EnterGameState.InvokeGame)
                }
            }

            override fun onFail(errorBean: HttpErrorBean) {
                homeLogger.e(TAG, "error code=${errorBean.code}, message=${errorBean.msg}, type=${errorBean.type}")
                logDispatchResult(errorBean.code.toLong(), data = null, isSuccessBody = false)
                markTraceError(errorBean)
                // Non-business failures show the network dialog and end the flow from its button;
                // business failures end it at once.
                if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
                    val mTitle = UiUtils.getString(R.string.dialog_title_net_error)
                    val mMessage = UiUtils.getString(R.string.dialog_message_net_error)
                    val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                    val messageInfo = CommonDialogInfo(
                        isSingle = true,
                        title = mTitle,
                        message = mMessage,
                        rightText = mCancelText,
                        rightBtnAction = { finishEnterGame() }
                    )
                    mCommonDialogEvent.updateLiveData(messageInfo)
                } else {
                    // code==12105：操作过于频繁
                    if (errorBean.code == 12105) {
                        mToastEvent.updateLiveData(ToastEvent(UiUtils.getString(R.string.toast_text_option_too_fast), 0))
                    }
                    finishEnterGame()
                }
            }
        }
        RetrofitFactory.subscribe(service.dispatch(body), observer, traceHelper.traceId)
    }

    /**
     * Only codes 12007 and 12010 start a retry: a token refresh, then an account exchange, then
     * retryAction. The return value tells whether that chain began.
     */
    private fun doSessionRetryIfNeed(code: Int, retryAction: () -> Unit): Boolean {
        if (code == 12007 || code == 12010) {
            homeLogger.d(TAG, "response doSessionRetryIfNeed() start")
            refreshHGOauth2Code {
                retryExchange(code, retryAction)
            }
            return true
        }
        return false
    }

    private fun retryExchange(code: Int, onSuccessAction: () -> Unit) {
        val service = server.service
        // Without a service the flow ends and no retry is made.
        if (service == null) {
            finishEnterGame()
            return
        }
        retryOneChannelLogin { token ->
            val errorHandler = provideCommonErrorHandler()
            // Only account errors from loginService are handled here, and the resulting dialog
            // ends the flow from its callback.
            val errorCodeHandler: (Int, ResponseErrorData) -> Boolean = { errorCode, _ ->
                traceHelper.markError("business", errorCode.toLong())
                val dialogInfo = loginService.handleCloudAccountError(errorCode) {
                    finishEnterGame()
                }
                if (dialogInfo == null) {
                    false
                } else {
                    mCommonDialogEvent.updateLiveData(dialogInfo)
                    true
                }
            }
            val observer = object : RetrofitCloudQueueObserver<UserExchangeResponse>(
                errorHandler = errorHandler,
                errorCodeHandler = errorCodeHandler,
                enableErrorFilter = true
            ) {
                override fun onSuccess(response: UserExchangeResponse) {
                    // A successful exchange runs the retried request, which callers mark with
                    // isRetry so it cannot retry again.
                    onSuccessAction()
                }

                override fun onErrorCodeHandled(response: UserExchangeResponse) {
                    homeLogger.e(TAG, "retryExchange() onErrorCodeHandled")
                }

                override fun onFail(errorBean: HttpErrorBean) {
                    homeLogger.e(TAG, "retryExchange() error=$errorBean")
                    markTraceError(errorBean)
                    // Both failure dialogs end the flow. Network failures show the error code, and
                    // business failures show the session-outdated message.
                    if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
                        val mTitle = UiUtils.getString(R.string.dialog_title_net_error)
                        val mMessage = ContextHolder.getApplication().getString(R.string.dialog_message_game_run_error, errorBean.code)
                        val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                        val messageInfo = CommonDialogInfo(
                            isSingle = true,
                            title = mTitle,
                            message = mMessage,
                            rightText = mCancelText,
                            rightBtnAction = { finishEnterGame() }
                        )
                        mCommonDialogEvent.updateLiveData(messageInfo)
                    } else {
                        val mTitle = UiUtils.getString(R.string.dialog_title_info)
                        val mMessage = UiUtils.getString(R.string.login_session_outdate)
                        val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                        val messageInfo = CommonDialogInfo(
                            isSingle = true,
                            title = mTitle,
                            message = mMessage,
                            rightText = mCancelText,
                            rightBtnAction = { finishEnterGame() }
                        )
                        mCommonDialogEvent.updateLiveData(messageInfo)
                    }
                }
            }

            // The exchange sends the cached oauth2 token, the cached U8 token and the current P256
            // public key.
            RetrofitFactory.subscribe(
                service.exchange(
                    UserExchangeBody(
                        hgToken = loginService.getCacheOauth2Model().token,
                        u8Token = OneChannelLoginHelper.cacheU8Token,
                        epkJwk = P256Util.getPublicKey()
                    )
                ),
                observer,
                traceHelper.traceId
            )
        }
    }

    /**
     * Success logs the login before handing the token on. Failure shows the session-outdated
     * dialog, which ends the flow.
     */
    private fun retryOneChannelLogin(callback: (String) -> Unit) {
        OneChannelLoginHelper.oneChannelLogin(
            loginService = loginService,
            successCallback = ignoredCode@{ cacheOauth2Token, u8Id ->
                eventLogService.trackUserLogin(u8Id) // 重登成功后补记登录
                callback(cacheOauth2Token)
            },
            failedCallback = ignoredCode@{
                mCommonDialogEvent.updateLiveData(
                    CommonDialogInfo(
                        isSingle = true,
                        title = UiUtils.getString(R.string.dialog_title_info),
                        message = UiUtils.getString(R.string.login_session_outdate),
                        rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                        rightBtnAction = { finishEnterGame() }
                    )
                )
            },
        )
    }

    /**
     * 轮询单次请求：
     * - 只负责发一次查询，不控制间隔；
     * - 失败时做超时判断，超时则弹窗并停止轮询；
     * - 成功时回写 CloudQueueModel。
     */
    internal fun startPollRequest(service: CloudApiService, isRetry: Boolean = false) {
        val errorHandler = provideCommonErrorHandler()
        // Same pattern as dispatch: trace error, one retry for session codes, then a dialog from
        // CloudQueueErrorHandler. Its cancel action cancels the queue, closes the queue dialog and
        // ends the flow.
        val errorCodeHandler: (Int, ResponseErrorData) -> Boolean = { code, errorData ->
            traceHelper.markError("business", code.toLong())
            if (!isRetry) doSessionRetryIfNeed(code) { startPollRequest(service, true) }
            val dialogInfo = CloudQueueErrorHandler.handlePollError(
                IModuleFacade(
                    loginService = loginService,
                    webViewService = webService,
                    homeService = homeService
                ),
                errorCode = code,
                errorData = errorData,
                onCancelQueue = {
                    cancelQueue()
                    mIsShowQueueDialog.updateLiveData(false)
                    finishEnterGame()
                },
                onResetAndRestart = {
                    resetAndRestart()
                },
                logoutAndBackSplashAction = {
                    mLogoutAndBackSplash.updateLiveData(true)
                }
            )
            if (dialogInfo == null) {
                false
            } else {
                // For 21003 the queue is cancelled and its dialog closed when the error dialog is
                // emitted, not when the user answers it.
                if (code == 21003) {
                    cancelQueue()
                    mIsShowQueueDialog.updateLiveData(false)
                }
                mCommonDialogEvent.updateLiveData(dialogInfo)
                true
            }
        }
        val observer = object : RetrofitCloudQueueObserver<QueuePollResponse>(
            errorHandler = errorHandler,
            errorCodeHandler = errorCodeHandler,
            enableErrorFilter = true
        ) {
            override fun onSuccess(response: QueuePollResponse) {
                homeLogger.d(TAG, "queuePollTask response code=${response.code}, msg=${response.msg}")
                // 设置轮询超时参数
                mPollStartTime = DateUtils.getElapsedTimeSecond()
                logPollResult(response.code.toLong(), response.data, isSuccess = true)
                updateCloudQueueModel(response.data)
            }

            override fun onErrorCodeHandled(response: QueuePollResponse) {
                // 业务错误已由 errorCodeHandler 处理，停止轮询并上报埋点
                periodExecutor?.stop()
                // isSuccess is passed as true, so queue fields in response.data are reported when
                // present.
                logPollResult(response.code.toLong(), response.data, isSuccess = true)
            }

            override fun onFail(errorBean: HttpErrorBean) {
                homeLogger.e(TAG, "queuePollTask error code=${errorBean.code}, message=${errorBean.msg}, type=${errorBean.type}")
                logPollResult(errorBean.code.toLong(), poll = null, isSuccess = false)
                markTraceError(errorBean)
                // Failures are silent until POLL_TIME_THRESHOLD seconds pass without a successful
                // poll. Example: a last success at 100 s and a failure at 161 s give 61 > 60, so
                // the timeout dialog shows and polling stops; a failure at 160 s keeps polling.
                if (checkIsPollTimeOut()) {
                    // 超时提示
                    val mTitle = UiUtils.getString(R.string.dialog_title_info)
                    val mMessage = UiUtils.getString(R.string.dialog_message_queue_time_out)
                    val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                    val messageInfo = CommonDialogInfo(
                        isSingle = true,
                        title = mTitle,
                        message = mMessage,
                        rightText = mCancelText,
                        rightBtnAction = {
                            cancelQueue()
                            mIsShowQueueDialog.updateLiveData(false)
                            finishEnterGame()
                        }
                    )
                    mCommonDialogEvent.updateLiveData(messageInfo)
                    periodExecutor?.stop()
                }
            }
        }
        // Read once so the check and the request use the same id; an empty id ends the flow
        // instead of sending.
        val currentSessionId = sessionId
        if (!TextUtils.isEmpty(currentSessionId)) {
            // Kept only when a request is actually sent, so stopQueuePoll disposes the one in
            // flight.
            pollObserver = observer
            RetrofitFactory.subscribe(service.poll(currentSessionId), observer, traceHelper.traceId)
        } else {
            homeLogger.e(TAG, "queuePollTask sessionId is empty")
            traceHelper.markError("business", -1)
            finishEnterGame()
        }
    }

    /** 启动轮询定时器。支持重复调用：首次创建 PeriodTaskExecutor，后续复用并重置起始时间。 */
    internal fun startQueuePoll() {
        homeLogger.d(TAG, "startQueuePoll() start")
        // Built once with no initial delay and the remote config queuePeriod in milliseconds;
        // later calls reuse it.
        if (periodExecutor == null) {
            val gameConfig = RuntimeConfigManager.getRemoteConfig().gameConfig
            periodExecutor = ThreadUtil.buildPeriodExecutor(
                queuePollTask,
                0L,
                gameConfig.queuePeriod,
                TimeUnit.MILLISECONDS,
            )
        }
        // Reset on each start so the timeout window counts from this start.
        mPollStartTime = DateUtils.getElapsedTimeSecond()
        periodExecutor?.start()
    }

    /** 仅停掉轮询定时器并释放 observer。与 [finishEnterGame] 的区别：不取消排队、不重置状态。 */
    internal fun stopQueuePoll() {
        // Disposing keeps a late response from updating the queue model after polling stopped. The
        // executor object is kept for the next start.
        pollObserver?.let {
            if (!it.isDisposed) it.dispose()
        }
        pollObserver = null
        periodExecutor?.stop()
    }

    private val queuePollTask = object : PeriodTask {
        override fun execute() {
            // The service is read on every tick, and a null service ends the flow.
            val service = server.service
            if (service == null) {
                homeLogger.e(TAG, "startQueuePoll() service is null")
                traceHelper.markError("network", -1)
                finishEnterGame()
                return
            }
            startPollRequest(service)
        }
    }

    /**
     * Both times are in seconds, and the threshold uses a strict greater-than.
     */
    private fun checkIsPollTimeOut(): Boolean {
        val timeDiff = DateUtils.getElapsedTimeSecond() - mPollStartTime
        return timeDiff > POLL_TIME_THRESHOLD
    }

    private fun updateCloudQueueModel(queueInfo: QueuePollInfo) {
        // The whole model is replaced, now including userLevel, which changeQueue prefers over the
        // dispatch result.
        val cloudQueueModel = CloudQueueModel(
            status = queueInfo.status,
            sdkMsg = queueInfo.sdkMsg,
            queueSeatNo = queueInfo.seatNo,
            queueSize = queueInfo.queueSize,
            estimatedWaitMinutes = queueInfo.waitTime,
            userLevel = queueInfo.userLevel,
        )
        // The latest sdkMsg replaces the one from dispatch, so InvokeGame launches with the newest
        // value.
        mSdkMsg = queueInfo.sdkMsg
        recordLaunchStartIfNeeded(mSdkMsg)
        mPollQueueResult.updateLiveData(cloudQueueModel)
    }

    private fun recordLaunchStartIfNeeded(sdkMsg: String) {
        // Only the first non-empty message sets the start time; resetUiState sets it back to 0.
        if (sdkMsg.isNotEmpty() && mLaunchStartTimeMs == 0L) {
            mLaunchStartTimeMs = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 通知服务端取消排队，并上报取消结果；本身不重置流程状态。
     */
    fun cancelQueue() {
        val service = server.service
        if (service == null) {
            homeLogger.e(TAG, "onCancelQueue() service is null")
            finishEnterGame()
            return
        }
        // Session, poll snapshot and anchor are captured now, because callers often run
        // finishEnterGame right after this call, and that clears them before the response arrives.
        val sid = sessionId
        // 取消时的轮询结果快照，用于取消埋点上报
        val pollSnapshotForCancel = CloudQueueModel.copy(mPollQueueResult.value)
        val queueAnchorMs = mQueueWaitAnchorMs
        val errorHandler = provideCommonErrorHandler()
        val observer = object : RetrofitCloudQueueObserver<BaseGameResponse>(
            errorHandler = errorHandler
        ) {
            // Success and failure send the same result event from the captured values.
            override fun onSuccess(response: BaseGameResponse) {
                homeLogger.d(TAG, "onCancelQueue() response code=${response.code}, msg=${response.msg}")
                EnterGameEvent.trackCancelQueueResult(
                    eventLogService, sid, mUseRecommendNode, isDefaultNodeSelection(), pollSnapshotForCancel, pollAwtMillis(queueAnchorMs),
                )
            }

            override fun onFail(errorBean: HttpErrorBean) {
                homeLogger.e(TAG, "onCancelQueue() error code=${errorBean.code}, message=${errorBean.msg}")
                EnterGameEvent.trackCancelQueueResult(
                    eventLogService, sid, mUseRecommendNode, isDefaultNodeSelection(), pollSnapshotForCancel, pollAwtMillis(queueAnchorMs),
                )
            }
        }

        // Without a session no request is sent, and the outcome is only logged.
        if (!TextUtils.isEmpty(sessionId)) {
            RetrofitFactory.subscribe(service.cancelQueue(QueueCancelBody(sessionId)), observer, traceHelper.traceId)
        } else {
            homeLogger.e(TAG, "onCancelQueue() sessionId is empty")
        }
    }

    private fun refreshHGOauth2Code(successAction: () -> Unit) {
        val app = ContextHolder.getApplication()
        // Every result is tracked before branching. cmd 1000 runs successAction, and 1001 shows a
        // network dialog that retries the same refresh. Any other cmd marks a trace error and
        // shows the account-check dialog when one is built.
        loginService.queryLastestOauth2Model(app) ignoredCode@ { cmd, token, _ ->
            // 刷新 token 结果埋点
            EnterGameEvent.trackRefreshTokenResult(
                eventLog = eventLogService,
                status = cmd.toLong(),
                sessionId = sessionId,
            )
            if (cmd == 1000) {
                successAction.invoke()
            } else if (cmd == 1001) {
                val messageInfo = CommonDialogInfo(
                    isSingle = true,
                    title = UiUtils.getString(R.string.dialog_title_net_error),
                    message = UiUtils.getString(R.string.dialog_message_net_error),
                    rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
                    rightBtnAction = { refreshHGOauth2Code(successAction) }
                )
                mCommonDialogEvent.updateLiveData(messageInfo)
            } else {
                traceHelper.markError("business", cmd.toLong())
                // For 12201 the confirm button returns the flow to Default; other codes request
                // logout.
                val onConfirmAction = if (cmd == 12201) {
                    { scheduleState(EnterGameState.Default) }
                } else {
                    { mLogoutAndBackSplash.updateLiveData(true) }
                }
                AccountStatusCheckManager.handleAccountCheckError(
                    cmd,
                    rightAction = onConfirmAction,
                )?.let { messageInfo ->
                    mCommonDialogEvent.updateLiveData(messageInfo)
                }
            }
        }
    }

    /** 在 IO 线程做安全复检，结束后回主线程拉起游戏页，onLaunched 在主线程回调。 */
    private fun startGameActivity(sdkMsg: String, onLaunched: () -> Unit) {
        val context = ContextHolder.getApplication()
        val selectedNode = mSelectedNode.value
        // Built on the calling thread, so the session id, node and launch time are the ones
        // current at the call. NEW_TASK is required because the activity is started from the
        // application context.
        val intent = Intent(context, PlayGameActivity::class.java).apply {
            putExtra("sdk_msg", sdkMsg)
            putExtra("game_session_id", sessionId)
            putExtra("node_name", selectedNode?.nodeName.orEmpty())
            putExtra("node_id", selectedNode?.nodeId.orEmpty())
            putExtra("launch_start_time", mLaunchStartTimeMs)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The security recheck runs on an IO thread. Whatever SecurityHandler decides, the finally
        // block still starts the game and calls onLaunched.
        ThreadUtil.executeOnIo {
            try {
                val verdict = SecurityChecker.recheck(context)
                val security = RuntimeConfigManager.getRemoteConfig().security ?: SecurityConfig()
                SecurityHandler.handle(
                    verdict = verdict,
                    stage = "enter",
                    level = security.level,
                    blockMask = security.blockMask,
                    isDebug = RuntimeConfigManager.isDebug,
                    env = RuntimeConfigManager.getEnvironment().value,
                    channel = RuntimeConfigManager.getRemoteConfig().channel.appCode,
                    reportException = { eventLogService.reportBusinessException(it) },
                    reportEvent = { name, props -> eventLogService.event(name, props) },
                )
            } finally {
                // 无论是否拦截都回主线程拉起游戏页，保证 onLaunched 一定被触发
                ThreadUtil.postToUiThread {
                    context.startActivity(intent)
                    onLaunched()
                }
            }
        }
    }

    /**
     * 流程终止入口：结束追踪、重置 UI 与状态，
     * 并清理流程级对象与一次性事件。
     */
    internal fun finishEnterGame() {
        homeLogger.d(TAG, "finishEnterGame() start")
        // The trace is ended first, while its pending error is still set, so a failed run ends as
        // ERROR and any other as CANCELLED. After Done the trace is already closed, so this call
        // does nothing.
        traceHelper.endIfActive()
        resetUiState()
        // Assigned directly rather than through scheduleState, so no trace call or stage work runs
        // for Default here.
        mState.value = EnterGameState.Default
        bannerService.clearQueueBanners()
        // finishEnterGame 终态收口：这里统一清理流程级对象与一次性事件，
        // 避免旧数据/旧事件串到下一轮会话。
        mDispatchResult = null
        // Polling stops with the flow, and a new run builds a fresh executor.
        periodExecutor?.stop()
        periodExecutor = null
        modeBeforeMinimize = QueueUiMode.Normal
        mQueueUiMode.value = QueueUiMode.Normal
        mStartCheckNetState.value = false
        // One-shot events are cleared so that observers subscribing later do not receive them from
        // the previous run.
        mCommonDialogEvent.value = null
        mToastEvent.value = null
        mLogoutAndBackSplash.value = false
        mStartGame.value = false
    }

    /**
     * 仅重置各轮询/Loading/节点 UI 标志位，不改 [mState] / 不停轮询器，
     * 供 [finishEnterGame] 与 [resetAndRestart] 复用，避免两处重置逻辑漂移。
     */
    private fun resetUiState() {
        homeLogger.d(TAG, "resetUiState() start")
        // 重置所有UI
        mIsShowLoading.updateLiveData(false)
        // Stays false until startEnterGame reads the stored preference again.
        mUseRecommendNode = false
        mNodeListVisibility.value = false
        mIsInDispatch.value = false
        mIsShowQueueDialog.value = null
        mNodeListLiveData.value = null
        mNodeList.clear()
        mSelectedNode.value = null
        mShowPayTypeDialog.value = null
        mQueuePayTypeDialogPayload.value = null
        // The queue model is set to the DEFAULT value rather than null.
        mPollQueueResult.value = CloudQueueModel.DEFAULT
        mSession.value = ""
        mSdkMsg = ""
        mLaunchStartTimeMs = 0L
        mPollStartTime = 0L
        // A zero anchor makes every awt value 0 until a new dispatch or queue change.
        mQueueWaitAnchorMs = 0L
    }

    /**
     * 原地重新开始一轮进场流程：停掉轮询器、回到 Default 并重置 UI，
     * 然后从 CheckNet 从头再来。
     */
    private fun resetAndRestart() {
        homeLogger.d(TAG, "resetAndRestart() start")
        // 停掉旧一轮的排队轮询
        periodExecutor?.stop()
        periodExecutor = null
        // The state is set to Default without closing the trace, so the following CheckNet span
        // opens inside the same flow. Default also lets checkState accept CheckNet as
        // Default.next().
        mState.value = EnterGameState.Default
        resetUiState()
        modeBeforeMinimize = QueueUiMode.Normal
        mQueueUiMode.value = QueueUiMode.Normal
        // The loading indicator is shown again, as in startEnterGame.
        mIsShowLoading.updateLiveData(true)
        scheduleState(EnterGameState.CheckNet)
    }

    /** 从小窗直接退回 Normal 展示页。 */
    fun exitSmallWindow() {
        // Unlike restoreQueueFromSmallWindow, this ignores the remembered mode and always returns
        // to Normal.
        if (isQueueMinimized()) {
            homeLogger.d(TAG, "exitSmallWindow()")
            mQueueUiMode.updateLiveData(QueueUiMode.Normal)
        }
    }

    /**
     * 以付费类型发起换队
     */
    fun changeQueue() {
        val service = server.service
        // A missing service only logs, and the queue and flow are left as they are.
        if (service == null) {
            homeLogger.e(TAG, "changeQueue() service is null")
            return
        }
        // 排队等级：优先取轮询结果，其次取分发结果，缺省为免费等级
        val queueLevel = mPollQueueResult.value?.userLevel
            ?: mDispatchResult?.userLevel
            ?: UserLevel.FREE_TIME.type
        val queueLevelLong = queueLevel.toLong()
        val errorHandler = provideCommonErrorHandler()
        // Only account errors are handled, and when a dialog is shown, polling stops.
        val errorCodeHandler: (Int, ResponseErrorData) -> Boolean = { code, _ ->
            val dialogInfo = loginService.handleCloudAccountError(code) {
                mLogoutAndBackSplash.updateLiveData(true)
            }
            if (dialogInfo == null) {
                false
            } else {
                periodExecutor?.stop()
                mCommonDialogEvent.updateLiveData(dialogInfo)
                true
            }
        }
        val observer = object : RetrofitCloudQueueObserver<BaseGameResponse>(
            errorHandler = errorHandler,
            errorCodeHandler = errorCodeHandler,
            enableErrorFilter = true
        ) {
            override fun onSuccess(response: BaseGameResponse) {
                homeLogger.d(TAG, "changeQueue() response code=${response.code}, msg=${response.msg}")
                // 刷新排队等待时长锚点：换队生效后新的排队从此刻开始计时
                mQueueWaitAnchorMs = SystemClock.elapsedRealtime()
                // The level logged is the one computed before the request.
                logChangeQueueResult(queueLevelLong)
                // 替换队列，重新开启一轮轮询
                stopQueuePoll()
                startQueuePoll()
            }

            override fun onFail(errorBean: HttpErrorBean) {
                homeLogger.e(TAG, "changeQueue() error code=${errorBean.code}, message=${errorBean.msg}")
                // Failures leave the executor running, so polling continues unless the offline
                // dialog ends the flow.
                logChangeQueueResult(queueLevelLong)
                if (NetworkUtils.isNetConnected()) {
                    // code==24401: 队列已结束, 无需继续更换队列
                    if (errorBean.code == 24401) {
                        val message = UiUtils.getString(com.quadavio.cloud.home.R.string.cloud_queue_finished_message)
                        showGlobalToast(message)
                        // 立即重新请求一次轮询
                        startPollRequest(service)
                    } else {
                        val message = UiUtils.getStringFormat(com.quadavio.cloud.home.R.string.cloud_change_queue_failed_message, errorBean.code)
                        showGlobalToast(message)
                    }
                } else {
                    val mTitle = UiUtils.getString(R.string.dialog_title_net_error)
                    val mMessage = UiUtils.getString(R.string.dialog_message_net_error)
                    val mCancelText = UiUtils.getString(R.string.dialog_btn_text_i_know)
                    val messageInfo = CommonDialogInfo(
                        isSingle = true,
                        title = mTitle,
                        message = mMessage,
                        rightText = mCancelText,
                        rightBtnAction = { finishEnterGame() }
                    )
                    mCommonDialogEvent.updateLiveData(messageInfo)
                }
            }
        }
        // 发起换队请求
        RetrofitFactory.subscribe(service.changeQueue(ChangeQueueBody(sessionId, QueuePayType.PayType.type)), observer, traceHelper.traceId)
    }

    private fun pollAfterShopPurchase() {
        // Outside Queue, a purchase changes nothing here.
        if (state != EnterGameState.Queue) return
        homeLogger.d(TAG, "pollAfterShopPurchase() restart poll")
        stopQueuePoll()
        startQueuePoll()
    }


    /**
     * The latest sdkMsg from dispatch or polling, passed to PlayGameActivity as sdk_msg.
     */
    private var mSdkMsg: String = ""
    /**
     * elapsedRealtime of the first non-empty sdkMsg, or 0 when there is none yet.
     */
    private var mLaunchStartTimeMs: Long = 0L
    /**
     * Holds the dispatch session id and is read through sessionId.
     */
    val mSession = SafeLiveData<String>()

    companion object {
        private const val TAG = "EnterGameViewModel"
        private const val POLL_TIME_THRESHOLD = 60L // 轮询超时阈值（秒）
    }

}
