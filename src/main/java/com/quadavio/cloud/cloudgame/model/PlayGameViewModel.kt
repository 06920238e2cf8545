/*
 * Drives the cloud game screen by turning dispatcher event streams (UI events, network speed
 * samples and error notices) into LiveData that the view observes. When the game screen starts or
 * ends, it pushes the saved bitrate, frame rate and quality-enhance settings to the SDK. A
 * reference count over keep-alive pages drives mKeepAliveGame; the host notifier, KEEP_ALIVE_GAME
 * events and showShop all feed this count. Separately, startKeepAlive runs a periodic keep-alive
 * ping that is capped at 600 seconds. While streaming, a per-minute network sample report and a
 * per-second average poll run; both are stopped on game end, game error or clearing. Wallet
 * observers keep the played-minute and consumption-type texts current, and onCleared releases the
 * listeners, executors and observers registered here.
 */
package com.quadavio.cloud.cloudgame.model

import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.quadavio.cloud.cloudgame.BitrateHelper
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.bridge.GameStatisticsHelper
import com.quadavio.cloud.cloudgame.bridge.GameUIEventKey
import com.quadavio.cloud.cloudgame.bridge.WLProtocolConstant
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher
import com.quadavio.cloud.cloudgame.event.CloudNotice
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.cloudgame.utils.NetworkLatencyUtil
import com.quadavio.cloud.cloudgame.utils.NetworkStateDisplay
import com.quadavio.cloud.cloudgame.view.GameSettingWalletUiHelper
import com.quadavio.cloud.cloudgame.view.PlayGameEvent
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.BillingAssetType
import com.quadavio.cloud.core.model.CloudCommandModel
import com.quadavio.cloud.core.model.GameReconnectModel
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.ToastEvent
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.PeriodTask
import com.quadavio.cloud.core.tools.PeriodTaskExecutor
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.widget.showGlobalToast
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Game Screen ViewModel
 * 
 * Responsibilities:
 * 1. Monitor game state changes (errors, notices, UI events, etc.)
 * 2. Handle keep-alive, resolution settings, and virtual keyboard logic
 * 3. Manage LiveData streams for View observation
 * 4. Handle network state monitoring and analytics reporting
 * 
 * Key Workflow:
 * - CloudEventDispatcher → Listener Coroutines → Update corresponding LiveData
 * - View observes LiveData updates → UI refresh
 */
class PlayGameViewModel @Inject constructor(
    private val dispatcher: CloudEventDispatcher,
    private val homeService: IHomeService,
    private val walletManager: IWalletManager,
    private val webviewService: IWebViewService,
    private val eventLogService: IEventLogService,
    private val gameStatisticsHelper: GameStatisticsHelper,
) : BaseViewModel() {

    companion object {
        private const val TAG = "PlayGameViewModel"

        // 大厅保活页最大时长（10 分钟，单位为秒）
        private const val KEEP_ALIVE_MAX_DURATION_SECONDS = 600
    }

    /**
     * Compared against SystemClock.elapsedRealtime in computeLaunchSec, so callers must pass a
     * value from that clock. A value of 0 means unset and yields a launch time of 0.0.
     */
    private var mLaunchStartTimeMs: Long = 0L

    fun setLaunchStartTime(startTimeMs: Long) {
        mLaunchStartTimeMs = startTimeMs
    }

    /** 游戏画面是否开始显示 */
    val mIsStartGame = SafeLiveData<Boolean>()

    /** 游戏错误信息 */
    val mGameError = SafeLiveData<GameErrorMessage>()

    /** Toast 提示事件 */
    val mToastEvent = SafeLiveData<ToastEvent>()

    /** 控制 Loading 显示状态 */
    val mIsShowLoading = SafeLiveData<Boolean>()

    /** 游戏通知信息 - 如长时间无操作 */
    val mGameNotice = SafeLiveData<JSONObject>()

    /** 游戏弹窗事件 */
    val mDialogEvent = SafeLiveData<GameUIEventKey>()

    /** 游戏退出事件 - 通知 View 关闭游戏页面 */
    val mGameExit = SafeLiveData<Boolean>()

    /** 当前游戏要打开的键盘 (只需要给一次值,每次给值都会直观的触发打开键盘) */
    val mCloudInputEvent = SafeLiveData<CloudCommandModel>()

    /** 当前键盘是否收起 */
    val mCloudInputIsHide = SafeLiveData(true)

    /** 根据游戏内容动态打开或关闭重力感应 */
    val mSensorSwitch = SafeLiveData<Boolean>()

    /** 当前网络状态展示模式 */
    val mNetworkMode = SafeLiveData<Int>(GameSettingHelper.DEFAULT_NETWORK_STATE_MODE)

    /** 是否支持画质增强 */
    val mSuperResolutionSupported = SafeLiveData(true)

    /** 当前画质增强开关状态（默认开启） */
    val mQualityEnhanceEnabled = SafeLiveData(
        HawkWrapper.get(
            "OPEN_RESOLUTION_ENABLED",
            true
        )
    )

    /** 是否因掉帧关闭过超分 */
    val mHasDisableSuperResolution = SafeLiveData(false)

    /** 设置弹窗 Fragment 是否可见 */
    val mSettingFragmentVisible = SafeLiveData(false)

    /** 网络状态实时信息 */
    private val netSpeedInfo = SafeLiveData<NetSpeedInfo?>()

    /** 网络状态展示文案与颜色 */
    val mNetworkDisplay = SafeLiveData<NetworkStateDisplay?>()

    /** 是否有保活页打开（暂离状态），响应 KEEP_ALIVE_GAME 事件 */
    val mKeepAliveGame = SafeLiveData(false)

    /** 游戏会话 ID */
    val mGameSessionId = SafeLiveData("")

    /** 游戏节点名称（直接用于UI展示） */
    val mWLNodeName = SafeLiveData("")

    /** 游戏节点 ID（埋点读取，无需订阅UI变化） */
    @Volatile
    private var mWLNodeId: String = ""

    /** 选中的节点变化时调用 */
    fun setWLNode(nodeName: String?, nodeId: String?) {
        // A null name or id becomes an empty string, and in that case nodeIdForAnalytics reports
        // 0.
        mWLNodeName.updateLiveData(nodeName.orEmpty())
        // @Volatile makes this write visible to nodeIdForAnalytics even when that is called from
        // another thread.
        mWLNodeId = nodeId.orEmpty()
    }

    /** 埋点用节点 ID，无法解析时为 0 */
    fun nodeIdForAnalytics(): Long = mWLNodeId.toLongOrNull() ?: 0L

    /** 已玩分钟展示文案 */
    val playedMinutesDisplayText = SafeLiveData(
        GameSettingWalletUiHelper.formatPlayedMinutesFromSession(0L)
    )

    /** 当前消费类型展示文案 */
    val currentConsumptionTypeLabel = SafeLiveData(
        GameSettingWalletUiHelper.buildCurrentConsumptionTypeLabel(BillingAssetType.UNSPECIFIED.wireValue)
    )

    /**
     * Any change of the session start time, including to null, reformats the played minutes from
     * the current value.
     */
    private val sessionStartObserver = Observer<Long?> {
        refreshPlayedMinutesDisplay()
    }

    /**
     * Maps the billing asset type int to its consumption label on each change.
     */
    private val billingAssetTypeObserver = Observer<Int> {
        currentConsumptionTypeLabel.updateLiveData(
            GameSettingWalletUiHelper.buildCurrentConsumptionTypeLabel(it)
        )
    }

    /** 串流退出原因，由触发方写入，退出埋点读取 */
    private var pendingStreamExitReason: Long? = null

    /**
     * Built lazily by the first startKeepAlive and reused afterwards. stopKeepAlive stops it but
     * keeps the instance.
     */
    var keepAliveExecutor: PeriodTaskExecutor? = null
    /**
     * Number of keep-alive pages currently open. mKeepAliveGame changes only when this goes from 0
     * to 1 or from 1 to 0.
     */
    private var keepAlivePageCount = 0
    /**
     * Elapsed-seconds timestamp of the latest startKeepAlive call, used as the base for the
     * 600-second cap.
     */
    private var keepAliveStartTime: Long = 0L

    /**
     * Both executors are non-null only between startNetworkRecordPeriod and
     * stopNetworkRecordPeriod.
     */
    private var networkRecordExecutor: PeriodTaskExecutor? = null
    private var avgRecordExecutor: PeriodTaskExecutor? = null

    /**
     * The collectors run in viewModelScope and end when the ViewModel is cleared. The SDK notifier
     * and the wallet observers are not lifecycle-bound, so onCleared releases them.
     */
    init {
        // 初始化网络状态展示模式（从 Hawk 读取）
        mNetworkMode.value = GameSettingHelper.readNetworkStateMode()

        /** 订阅 Host 保活页打开 / 关闭事件 */
        HGCloudGameSdk.INSTANCE.setKeepAlivePageNotifier { isPageOpen ->
            onKeepAlivePageChanged(isPageOpen)
        }
        /** 收集游戏 UI 事件 */
        viewModelScope.launch {
            // Each UI event is routed by key through dispatchUiEvent on this collector's
            // coroutine.
            dispatcher.cloudGameEvent.collect { event ->
                dispatchUiEvent(event.key, event.data)
            }
        }
        viewModelScope.launch {
            // Each sample updates netSpeedInfo and the network display.
            dispatcher.netSpeed.collect { event -> onNetSpeedEvent(event.data) }
        }
        viewModelScope.launch {
            // Only GameError notices are handled. Recording stops first, then the error is posted
            // with its code also copied into the other field.
            dispatcher.notice.collect { event ->
                when (event) {
                    is CloudNotice.GameError -> {
                        stopNetworkRecordPeriod()
                        mGameError.updateLiveData(
                            GameErrorMessage(event.code, event.message, event.code)
                        )
                    }
                }
            }
        }

        // observeForever is not tied to a lifecycle, so both observers are removed in onCleared.
        walletManager.sessionStartAtMillis.observeForever(sessionStartObserver)
        walletManager.currentBillingAssetType.observeForever(billingAssetTypeObserver)
        // This explicit refresh covers the case where the session start LiveData has no value yet
        // and so does not trigger the observer.
        refreshPlayedMinutesDisplay()
    }

    /**
     * Precondition: data must match the type each key casts to (Boolean, CloudCommandModel,
     * GameResolutionMessage, String, JSONObject or GameReconnectModel). A mismatch or a null value
     * throws inside the collector, and keys without a branch are ignored.
     */
    internal fun dispatchUiEvent(key: GameUIEventKey, data: Any?) {
        cloudGameLogger.d(TAG, "dispatchUiEvent() key=${key.key}, data=$data")
        when (key) {
            GameUIEventKey.StartGameScreen -> onStartGameScreen(data as Boolean)
            GameUIEventKey.OpenKeyboard -> mCloudInputEvent.updateLiveData(data as CloudCommandModel)
            GameUIEventKey.SuperResolution -> onSuperResolutionEvent(data as GameResolutionMessage)
            GameUIEventKey.ShowToast -> mToastEvent.updateLiveData(ToastEvent(data as String, 0))
            GameUIEventKey.LongTimeNoOption -> mGameNotice.updateLiveData(data as JSONObject)
            GameUIEventKey.GAME_KICK_OUT_USER -> {
                // 踢下线的退出原因
                markStreamExitReason(3L)
                // The exit is signalled only after the reason has been stored, so an exit path
                // that reads takeStreamExitReason gets 3 rather than 0.
                mGameExit.updateLiveData(true)
            }
            GameUIEventKey.KEEP_ALIVE_GAME -> onKeepAlivePageChanged(data as Boolean)
            // While reconnecting (isStartReconnect true), the loading indicator shows and
            // statistics treat the stream as disconnected. A false value reverses both.
            GameUIEventKey.GameReconnect -> {
                val reconnectData = data as GameReconnectModel
                mToastEvent.updateLiveData(ToastEvent(reconnectData.toastText, 0))
                mIsShowLoading.updateLiveData(reconnectData.isStartReconnect)
                gameStatisticsHelper.setIsConnected(!reconnectData.isStartReconnect)
            }
            GameUIEventKey.SensorSwitch -> onSensorSwitch(data as CloudCommandModel)
            else -> {}
        }
    }

    /**
     * 处理超分状态
     *
     * 状态为 -1：代表掉帧
     * 状态为其他值：根据支持的范围更新 UI
     */
    private fun onSuperResolutionEvent(message: GameResolutionMessage) {
        if (message.state == -1) {
            onFrameDropped()
        } else {
            onSuperResolutionStateChanged(message)
        }
    }

    /** 根据 state 更新超分支持状态，不支持时自动关闭开关 */
    private fun onSuperResolutionStateChanged(message: GameResolutionMessage) {
        // Any state other than -1 is checked here. An unsupported state also turns quality enhance
        // off, and that off value is persisted too.
        val supported = WLProtocolConstant.isSuperResolutionSupported(message.state)
        cloudGameLogger.d(TAG, "onSuperResolutionStateChanged() state=${message.state}, supported=$supported")
        mSuperResolutionSupported.updateLiveData(supported)
        if (!supported) {
            setQualityEnhance(false)
        }
    }

    /**
     * 掉帧处理
     *
     * 如果开关已关闭则不再执行；否则提示 toast 并自动关闭。
     */
    private fun onFrameDropped() {
        // The frame-drop flag is set even when enhance is already off. Only an explicit false
        // returns early, so a null value is treated as on.
        mHasDisableSuperResolution.updateLiveData(true)
        if (mQualityEnhanceEnabled.value == false) return

        showGlobalToast(UiUtils.getString(R.string.enable_resolution_close))
        setQualityEnhance(false)
    }

    /**
     * The setting is applied to the SDK, persisted under OPEN_RESOLUTION_ENABLED and then
     * published, so the next game screen start reapplies the saved value.
     */
    fun setQualityEnhance(enabled: Boolean) {
        HGCloudGameSdk.INSTANCE.openSuperResolution(enabled)
        HawkWrapper.put("OPEN_RESOLUTION_ENABLED", enabled)
        mQualityEnhanceEnabled.updateLiveData(enabled)
    }

    private fun onSensorSwitch(model: CloudCommandModel) {
        // Unparseable data is logged and ignored, which leaves mSensorSwitch unchanged.
        val json = try {
            JSONObject(model.data)
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "onSensorSwitch() parse error=${e.message}")
            return
        }

        // Without a gravity key, the current sensor state is kept. When the key is present,
        // optBoolean treats true or the text true as on and any other value as off.
        if (!json.has("gravity")) return

        mSensorSwitch.updateLiveData(json.optBoolean("gravity", false))
    }

    /** 游戏画面开始 / 结束事件处理 */
    private fun onStartGameScreen(isStart: Boolean) {
        // This runs for both start (true) and end (false), and the saved bitrate and frame rate
        // are resent to the SDK in either case.
        mIsStartGame.updateLiveData(isStart)

        val bitrateLevel = HawkWrapper.get(
            "SETTING_BITRATE",
            GameSettingHelper.DEFAULT_BITRATE
        )
        // Uses the same level-to-range mapping that GameSettingViewModel.setBitrateActive uses
        // when the user changes the level.
        val bitrate = BitrateHelper.bitrateOf(bitrateLevel)
        HGCloudGameSdk.INSTANCE.setBitrate(bitrate.bitrateMin, bitrate.bitrateMax)

        val frameRate = HawkWrapper.get("SETTING_FPS", GameSettingHelper.DEFAULT_FPS)
        HGCloudGameSdk.INSTANCE.setFps(frameRate)

        // The wallet is refreshed on every start and end event.
        walletManager.refresh(WalletRefreshTrigger.START_GAME_SCREEN)

        // A start records the launch time, begins network recording and registers the web
        // keep-alive listeners, while an end only stops recording.
        if (isStart) {
            PlayGameEvent.trackGamingGraphicsShow(
                eventLogService,
                computeLaunchSec(),
            )
            startNetworkRecordPeriod()
            registerWebKeepAlive()
        } else {
            stopNetworkRecordPeriod()
        }

        // When no preference is stored yet, a hint toast shows and enhance is stored as on. Later
        // calls skip this block because the key then exists.
        if (!HawkWrapper.contains("OPEN_RESOLUTION_ENABLED")) {
            showGlobalToast(UiUtils.getString(R.string.setting_quality_toast))
            HawkWrapper.put("OPEN_RESOLUTION_ENABLED", true)
        }

        val isOpenSuperResolution = HawkWrapper.get(
            "OPEN_RESOLUTION_ENABLED",
            true
        )

        // Reapplied on every start and end, which keeps the SDK in line with the stored switch.
        setQualityEnhance(isOpenSuperResolution)

        cloudGameLogger.d(
            TAG,
            "onStartGameScreen() isStart=$isStart, minBitrate=${bitrate.bitrateMin}, maxBitrate=${bitrate.bitrateMax}, resolutionEnabled=$isOpenSuperResolution"
        )
    }

    /**
     * Example: a start of 5000 ms and a current time of 7500 ms give 2.5 seconds. An unset start
     * or a gap that is not positive gives 0.0.
     */
    private fun computeLaunchSec(): Double {
        val start = mLaunchStartTimeMs
        if (start <= 0L) return 0.0
        val elapsedMs = SystemClock.elapsedRealtime() - start
        return if (elapsedMs > 0L) elapsedMs / 1000.0 else 0.0
    }

    /** 由踢下线等触发方写入退出原因 */
    fun markStreamExitReason(reason: Long) {
        // The value is null until marked, and a later mark overwrites an earlier one.
        pendingStreamExitReason = reason
    }

    /** 读取串流退出原因（无标记时返回 0） */
    fun takeStreamExitReason(): Long = pendingStreamExitReason
        ?: 0L

    /** 上报网络采样点 */
    fun reportNetworkRecordForAnalytics() {
        // Sends the latest raw sample, which is null before the first network event. An unset
        // session id is sent as an empty string.
        PlayGameEvent.trackGamingNetworkRecord(
            eventLogService,
            mGameSessionId.value.orEmpty(),
            netSpeedInfo.value,
        )
    }

    /** 每秒轮询一次，有统计结果时上报均值 */
    private fun pollAndReportNetworkAvgRecord() {
        // Ticks on which poll has no average ready return early and report nothing.
        val avg = gameStatisticsHelper.poll() ?: return
        PlayGameEvent.trackGamingNetworkAvgRecord(
            eventLogService,
            mGameSessionId.value.orEmpty(),
            avg.avgData,
            avg.minuteCount,
        )
    }

    /**
     * Both listeners read mIsStartGame when they fire, so callbacks that arrive after the stream
     * ends do not keep the game alive.
     */
    private fun registerWebKeepAlive() {
        webviewService.registerUserActionListener { pages ->
            /** Web 用户操作时，按串流状态与页面数判断是否保活 */
            val pageCount = pages.length()
            val streaming = mIsStartGame.value == true
            cloudGameLogger.d(
                TAG,
                "WebUserAction onWebUserAction() streaming=$streaming pageCount=$pageCount"
            )
            if (shouldNotifyWebKeepAlive(streaming, pageCount)) {
                HGCloudGameSdk.INSTANCE.keepAliveForGame()
            }
        }

        /** Web 页面打开时，串流中则保活 */
        webviewService.registerWebPageOpenListener {
            val streaming = mIsStartGame.value == true
            cloudGameLogger.d(TAG, "WebUserAction onWebPageOpened() streaming=$streaming")
            if (streaming) {
                HGCloudGameSdk.INSTANCE.keepAliveForGame()
            }
        }
    }

    /**
     * Each call resets the start time, so the 600-second cap counts from the latest call even when
     * the executor is being reused.
     */
    fun startKeepAlive() {
        cloudGameLogger.d(TAG, "startKeepAlive() start")

        if (keepAliveExecutor == null) {
            keepAliveExecutor = ThreadUtil.buildPeriodExecutor(
                object : PeriodTask {
                    override fun execute() {
                        // Example: if started at 1000 s, a tick at 1600 s gives 600 ≥ 600, so the
                        // task stops itself without sending a ping.
                        val currentTime = DateUtils.getElapsedTimeSecond()
                        /** 检查是否超过 10 分钟 */
                        if (currentTime - keepAliveStartTime >= KEEP_ALIVE_MAX_DURATION_SECONDS) {
                            cloudGameLogger.d(TAG, "startKeepAlive() 10 minutes")
                            stopKeepAlive()
                            return
                        }
                        /** 发送保活请求 */
                        cloudGameLogger.d(TAG, "startKeepAlive() keep alive")
                        HGCloudGameSdk.INSTANCE.keepAliveForGame()
                    }
                },
                0,
                10,
                TimeUnit.SECONDS,
            )
        }

        // The start time is set before start() so that the first run compares against this call
        // rather than a stale value.
        keepAliveStartTime = DateUtils.getElapsedTimeSecond()
        keepAliveExecutor?.start()
    }

    fun stopKeepAlive() {
        cloudGameLogger.d(TAG, "stopKeepAlive()")
        // Stops the ticking but keeps the executor, so startKeepAlive can restart it.
        keepAliveExecutor?.stop()
    }

    /** 从钱包 session 起算刷新已玩分钟文案 */
    fun refreshPlayedMinutesDisplay() {
        // A null session start is passed on as 0.
        val startMs = walletManager.sessionStartAtMillis.value ?: 0L
        playedMinutesDisplayText.updateLiveData(
            GameSettingWalletUiHelper.formatPlayedMinutesFromSession(startMs)
        )
    }

    /** 串流开始：启动每分钟采样与每秒均值 poll */
    private fun startNetworkRecordPeriod() {
        // Stopping first avoids duplicate executors and gives the statistics helper a stop before
        // the new start.
        stopNetworkRecordPeriod()
        gameStatisticsHelper.onStreamStart()
        // The arguments 1, 1 and MINUTES give a once-a-minute sample report. buildPeriodExecutor
        // may return null, hence the safe call on start.
        networkRecordExecutor = ThreadUtil.buildPeriodExecutor(
            object : PeriodTask {
                override fun execute() = reportNetworkRecordForAnalytics()
            },
            1,
            1,
            TimeUnit.MINUTES,
        ).also { it?.start() }
        // The average poll follows the same pattern on a one-second cadence.
        avgRecordExecutor = ThreadUtil.buildPeriodExecutor(
            object : PeriodTask {
                override fun execute() = pollAndReportNetworkAvgRecord()
            },
            1,
            1,
            TimeUnit.SECONDS,
        ).also { it?.start() }
    }

    /**
     * Callable when nothing is running, because null executors are skipped. onStreamStop is still
     * called every time.
     */
    internal fun stopNetworkRecordPeriod() {
        networkRecordExecutor?.stop()
        networkRecordExecutor = null
        avgRecordExecutor?.stop()
        avgRecordExecutor = null
        gameStatisticsHelper.onStreamStop()
    }

    /** 串流进入前台 */
    fun onStreamForeground() { gameStatisticsHelper.setForeground(true) }

    /** 串流进入后台 */
    fun onStreamBackground() { gameStatisticsHelper.setForeground(false) }

    /** 处理网络状态事件，更新网速信息与网络状态展示 */
    internal fun onNetSpeedEvent(json: JSONObject) {
        // Missing keys give empty strings from optString, which then fall back to 0. For example,
        // a latency of "45" gives 45 and an absent latency gives 0. Latency or fps text that is
        // not an integer also gives 0.
        try {
            val latency = json.optString("latency")
            val loss = json.optString("packetLossRate")
            val bandWidth = json.optString("bandWidth")
            val fps = json.optString("renderFps")

            // The raw JSON is stored before parsing, so the per-minute report sends the full
            // sample.
            netSpeedInfo.updateLiveData(NetSpeedInfo(json))

            val latencyMs = latency.toIntOrNull() ?: 0
            val packetLossRate = loss.toDoubleOrNull() ?: 0.0
            val bandWidthMbps = bandWidth.toDoubleOrNull() ?: 0.0
            val frameRate = fps.toIntOrNull() ?: 0

            // A null display mode falls back to the default mode.
            val display = NetworkLatencyUtil.getNetworkStateDisplay(
                mNetworkMode.value ?: GameSettingHelper.DEFAULT_NETWORK_STATE_MODE,
                latencyMs,
                packetLossRate,
                bandWidthMbps,
                frameRate,
            )
            mNetworkDisplay.updateLiveData(display)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showShop(activity: FragmentActivity, source: ShopOpenSource) {
        // 打开商店时计入保活页
        onKeepAlivePageChanged(keepGame = true)
        homeService.showShop(activity, source)
    }

    /**
     * Reference counting example: opening the shop makes the count 1 (active), a web page makes it
     * 2, one close makes it 1 (still active) and the other close makes it 0 (inactive). A close at
     * 0 is logged and dropped, so the count never goes negative.
     */
    private fun onKeepAlivePageChanged(keepGame: Boolean) {
        if (keepGame) {
            keepAlivePageCount++
            if (keepAlivePageCount == 1) {
                mKeepAliveGame.updateLiveData(true)
            }
        } else {
            if (keepAlivePageCount == 0) {
                cloudGameLogger.w(TAG, "onKeepAlivePageChanged() release without acquire, ignore")
                return
            }
            keepAlivePageCount--
            if (keepAlivePageCount == 0) {
                mKeepAliveGame.updateLiveData(false)
            }
        }
        cloudGameLogger.d(TAG, "onKeepAlivePageChanged() active=$keepGame count=$keepAlivePageCount")
    }

    override fun onCleared() {
        // The SDK notifier is reset with null and the web listeners from registerWebKeepAlive are
        // unregistered.
        HGCloudGameSdk.INSTANCE.setKeepAlivePageNotifier(null)
        webviewService.unregisterUserActionListener()
        webviewService.unregisterWebPageOpenListener()

        stopKeepAlive()
        stopNetworkRecordPeriod()
        walletManager.sessionStartAtMillis.removeObserver(sessionStartObserver)
        walletManager.currentBillingAssetType.removeObserver(billingAssetTypeObserver)
        // The session start is reset after its observer has been removed, so the reset does not
        // trigger refreshPlayedMinutesDisplay.
        walletManager.resetSessionStart()
        super.onCleared()
    }
}

/**
 * Example: streaming with 2 pages gives true, while 0 pages or no stream gives false.
 */
internal fun shouldNotifyWebKeepAlive(streaming: Boolean, activePageCount: Int): Boolean {
    return streaming && activePageCount > 0
}
