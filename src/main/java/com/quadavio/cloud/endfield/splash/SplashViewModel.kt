/*
 * Drives app launch as a linear state machine held in launchStep: INIT, then PrivatePolicy if the
 * splash agreement is missing, then INIT_SDK, FetchConfig, CheckUpdate, Login, U8Login,
 * GameProtocol, Grant and Finish. scheduleToNextStep is the only place that computes the next
 * step, and it acts only when the caller names the current step. The step methods (config fetch,
 * login, one-channel login, user exchange) call it when they succeed. On failure they post a
 * CommonDialogInfo to dialogState, and its button action aborts or rewinds the trace and sets
 * launchStep back to WaitStage or Login. traceHelper records each transition and reads
 * remoteConfigRetryTime as a shared attempt counter.
 */
package com.quadavio.cloud.endfield.splash

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.cloudgame.BitrateHelper
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.TenantConfig
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IServerMessageManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceStatus
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.retrofit.request.RemoteConfigHelper
import com.quadavio.cloud.core.retrofit.request.UserExchangeBody
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.core.retrofit.response.UserExchangeResponse
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.P256Util
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.endfield.appLogger
import com.quadavio.cloud.endfield.score.DeviceScoreHelper
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

/**
 * 启动流程 ViewModel。
 *
 * 管理启动流程状态机，完成初始化、登录、配置拉取、用户信息交换。
 * 依赖通过构造注入获取。
 *
 * 按 [LaunchStep] 推进，每一步执行 → 更新 [launchStep] → 监听触发下一步。
 */
class SplashViewModel @Inject constructor(
    private val configServer: RemoteConfigRepository,
    private val cloudServer: ServerRepository,
    private val loginService: ILoginService,
    private val webviewService: IWebViewService,
    private val eventLogService: IEventLogService,
    private val serverMessageManager: IServerMessageManager
) : BaseViewModel() {

    /** 启动阶段 */
    val launchStep: SafeLiveData<LaunchStep> = SafeLiveData(LaunchStep.INIT)

    /** 启动阶段弹窗 */
    val dialogState: SafeLiveData<CommonDialogInfo> = SafeLiveData()

    /** 启动阶段SDK初始化完成 */
    val hasInitSdk: SafeLiveData<Boolean> = SafeLiveData(false)

    /** 启动阶段配置拉取完成 */
    val hasFetchConfig: SafeLiveData<Boolean> = SafeLiveData(false)

    /** 启动阶段配置拉取重试次数 */
    val remoteConfigRetryTime: AtomicInteger = AtomicInteger(0)

    /** Splash Logo 距顶部 margin */
    val logoTopMargin: SafeLiveData<Int> = SafeLiveData(0)

    /** 启动阶段埋点门面（带配置拉取重试计数） */
    private val traceHelper = SplashTraceHelper(
        eventLogService.traceService
        ) { remoteConfigRetryTime.get().toLong() }

    /** 对外暴露 traceId。 */
    val traceId: String get() = traceHelper.traceId.orEmpty()

    /**
     * 用户点击“开始游戏”。
     * 仅从 WaitStage 推进到 FetchConfig。
     */
    fun onStartGameClick() {
        // Accepted only from WaitStage. Each path in this class that sets WaitStage aborts the
        // trace first, so a new trace flow is started here, entering directly at FetchConfig.
        appLogger.d(TAG, "onStartGameClick() step=${launchStep.getValue()}")
        if (launchStep.getValue() == LaunchStep.WaitStage) {
            traceHelper.startFlowAndEnter(LaunchStep.FetchConfig)
            launchStep.updateLiveData(LaunchStep.FetchConfig)
        }
    }

    /** 是否已经主动触发过 INIT 流程 */
    private var launchFlowKickOffFlag = false
    /**
     * Guards the flag check and the flag write together. The flag is private and only ever set to
     * true, so kickOffLaunchFlowFromInitOnce starts the flow at most once per ViewModel.
     */
    private val launchFlowKickOffLock = Any()

    /** 集中收敛“同意后首次自动启动 INIT 流程”，防止重复调用。 */
    fun kickOffLaunchFlowFromInitOnce() {
        synchronized(launchFlowKickOffLock) {
            if (launchFlowKickOffFlag ||
                launchStep.getValue() != LaunchStep.INIT
            ) return
            launchFlowKickOffFlag = true
        }
        // Called outside the lock. A second caller has already returned because the flag is set,
        // so tracing and LiveData work do not run while the lock is held.
        driveLaunchFlowFromInit()
    }

    /**
     * 从 INIT 重新驱动完整启动流程
     */
    fun restartLaunchFlowFromInit() {
        // Forces INIT first so that the guard in scheduleToNextStep(INIT) passes whatever step was
        // current. This does not touch the kick-off flag.
        launchStep.updateLiveData(LaunchStep.INIT)
        driveLaunchFlowFromInit()
    }

    private fun driveLaunchFlowFromInit() {
        // A trace flow is started here only after the splash agreement. Without it, no flow is
        // started, and scheduleToNextStep routes to PrivatePolicy instead of INIT_SDK.
        if (LocalDataSource.INSTANCE.isAgreeSplash()) {
            traceHelper.startFlowAndEnter(LaunchStep.INIT)
        }
        scheduleToNextStep(LaunchStep.INIT)
    }

    /**
     * 事件驱动：根据当前步骤推进到下一步。
     * 仅当传入的 [from] 与 [launchStep] 当前值一致时才推进，否则忽略（防止乱序）。
     */
    fun scheduleToNextStep(from: LaunchStep) {
        val current = launchStep.getValue()
        // Drops stale callbacks. For example, a login result arriving with from=Login after the
        // user was sent back to WaitStage is logged and ignored, leaving the step unchanged.
        if (current != from) {
            appLogger.w(TAG, "scheduleToNextStep() ignored: from=$from but current=$current")
            return
        }
        appLogger.d(TAG, "scheduleToNextStep() step=$from")
        val next: LaunchStep? = when (from) {
            // Example: with the agreement saved, INIT goes to INIT_SDK; without it, INIT goes to
            // PrivatePolicy, which then also leads to INIT_SDK.
            LaunchStep.INIT -> if (LocalDataSource.INSTANCE.isAgreeSplash()) LaunchStep.INIT_SDK else LaunchStep.PrivatePolicy
            LaunchStep.PrivatePolicy -> LaunchStep.INIT_SDK
            LaunchStep.INIT_SDK -> LaunchStep.FetchConfig
            LaunchStep.FetchConfig -> LaunchStep.CheckUpdate
            LaunchStep.CheckUpdate -> LaunchStep.Login
            LaunchStep.Login -> LaunchStep.U8Login
            LaunchStep.U8Login -> LaunchStep.GameProtocol
            LaunchStep.GameProtocol -> LaunchStep.Grant
            // Steps not listed, such as WaitStage and Finish, map to null. Leaving WaitStage
            // therefore needs onStartGameClick.
            LaunchStep.Grant -> LaunchStep.Finish
            else -> null
        }
        // A null result means no transition: nothing is traced and launchStep keeps its value.
        if (next == null) return
        // The trace records the new step before launchStep is updated, so the transition is logged
        // before observers hear of it.
        traceHelper.transition(next)
        launchStep.updateLiveData(next)
        appLogger.d(TAG, "scheduleToNextStep() next=$next")
    }

    /** launch flow 完成后调用，结束埋点流程。 */
    fun onLaunchFlowFinish() {
        // Reaching Finish does not close the trace by itself; the caller must invoke this.
        traceHelper.complete()
    }

    // ========== 各步骤实现 ==========

    /**
     * 拉取远程配置，调用方通过 [callback] 回调注入额外初始化逻辑，
     * 完成后自动调用 scheduleToNextStep(FetchConfig)。
     */
    fun fetchRemoteConfig(callback: () -> Unit) {
        // Counts every attempt, retries included, before the request is sent. The trace helper
        // reads it through the lambda given at construction, so a second fetch reports 2.
        remoteConfigRetryTime.incrementAndGet()
        RemoteConfigHelper.requestRemoteConfig(
            configServer,
            { isSuccess, errorCode, message ->
                eventLogService.event("cloudgame_launch_mainproc_fetchconfig_result", hashMapOf(
                    "code" to errorCode.toLong(),
                    "scene" to 1L
                ))
                if (isSuccess) {
                    // Success order: persist the one-channel flag for the current environment,
                    // apply the bitrate range, run the caller's callback, then advance.
                    LocalDataSource.INSTANCE.saveOneChannelJsonDisabled(
                        RuntimeConfigManager.environment,
                        RuntimeConfigManager.remoteConfig.channel.disableOneChannelJson
                    )
                    BitrateHelper.applyBitrateRange(
                        RuntimeConfigManager.remoteConfig.gameConfig.bitrateRange
                    )
                    // The callback runs before the advance, so the caller's initialization is
                    // finished before CheckUpdate is published.
                    callback()
                    scheduleToNextStep(LaunchStep.FetchConfig)
                } else {
                    appLogger.e(TAG, "fetchRemoteConfig() failed, code=$errorCode, message=$message")
                    // There is no automatic retry. The button action closes the trace with an http
                    // error and parks the flow at WaitStage, from which onStartGameClick re-enters
                    // FetchConfig.
                    dialogState.updateLiveData(CommonDialogInfo(
                        true,
                        UiUtils.getString(R.string.dialog_title_net_error),
                        UiUtils.getString(R.string.dialog_message_net_error),
                        UiUtils.getString(R.string.dialog_btn_text_i_know),
                        rightBtnAction = {
                            traceHelper.abort(TraceStatus.ERROR, TraceError("http", errorCode.toLong(), "FetchConfig"))
                            launchStep.updateLiveData(LaunchStep.WaitStage)
                        }
                ))
                }
            },
            traceHelper.traceId
        )
    }

    /**
     * 弹出登录框。状态说明：
     * - 0 登录成功
     * - 1 取消登录
     * - 其他 登录失败
     */
    fun login(activity: FragmentActivity) {
        // 登录触发埋点
        eventLogService.event("cloudgame_launch_mainproc_login_hglogin", hashMapOf())
        // The two ignored callback parameters are unused here; only the status code drives the
        // flow.
        loginService.login(activity) { status, _, _ ->
            appLogger.d(TAG, "login status=$status")
            // 登录结果埋点（状态映射 0/1/2）
            val resultStatus = when (status) {
                // Collapses the raw status for the event: 0 stays 0, 1 stays 1, and any other
                // value, for example 5, becomes 2.
                0 -> 0L
                1 -> 1L
                else -> 2L
            }
            eventLogService.event("cloudgame_launch_mainproc_login_hgresult", hashMapOf(
                "status" to resultStatus
            ))
            // Branches on the raw status, not the collapsed value, so each failure status reaches
            // handleAccountCheckError unchanged.
            when (status) {
                0 -> {
                    scheduleToNextStep(LaunchStep.Login)
                }
                1 -> {
                    traceHelper.abort(TraceStatus.CANCELLED, null)
                    launchStep.updateLiveData(LaunchStep.WaitStage)
                }
                else -> {
                    // The action logs out, aborts with a business error, and returns to WaitStage.
                    // In this branch resultStatus is always 2, so the trace gets 2, not the raw
                    // status.
                    val dialogInfo = loginService.handleAccountCheckError(status) {
                        loginService.logout(activity, false)
                        traceHelper.abort(TraceStatus.ERROR, TraceError("business", resultStatus, "Login"))
                        launchStep.updateLiveData(LaunchStep.WaitStage)
                    }
                    // The dialog, and so the recovery action above, is only posted when
                    // handleAccountCheckError returns non-null.
                    if (dialogInfo != null) dialogState.updateLiveData(dialogInfo)
                }
            }
        }
    }

    /** 游戏协议同意——无异步操作，纯状态推进 */
    fun onGameProtocolProceed() {
        // Needs no other check, because the guard ignores the call unless the step is
        // GameProtocol.
        scheduleToNextStep(LaunchStep.GameProtocol)
    }

    /** 游戏协议不同意——登出并重新登录 */
    fun onGameProtocolRejected(activity: FragmentActivity) {
        // Rejection logs out and sets Login directly, bypassing scheduleToNextStep. The login step
        // runs again under the same trace, which is rewound with CANCELLED.
        loginService.logout(activity, false)
        traceHelper.resumeAtLogin(TraceStatus.CANCELLED)
        launchStep.updateLiveData(LaunchStep.Login)
    }

    /**
     * 游戏协议失败——网络错误，登出并重新登录
     */
    fun onGameProtocolNetworkError(activity: FragmentActivity) {
        loginService.logout(activity, false)
        // Same rewind as rejection, but recorded as an ERROR, with a network error of code -1
        // attributed to GameProtocol.
        traceHelper.resumeAtLogin(TraceStatus.ERROR, TraceError("network", -1L, "GameProtocol"))
        launchStep.updateLiveData(LaunchStep.Login)
    }

    /**
     * hg 登录成功后触发 oneChannelLogin（u8 登录）。
     * 完成后 scheduleToNextStep(U8Login)。
     */
    fun oneChannelLogin(activity: FragmentActivity) {
        // The loading dialog spans the request, and both callbacks dismiss it before doing
        // anything else.
        DialogUtils.showLoadingDialog(activity)
        OneChannelLoginHelper.oneChannelLogin(
            loginService,
            { u8Token, u8Id ->
                DialogUtils.dismissLoadingDialog(activity)
                eventLogService.trackUserLogin(u8Id)
                // An empty u8 token is not treated as failure: it is reported as a business
                // exception, and the flow still advances to GameProtocol.
                if (TextUtils.isEmpty(u8Token)) {
                    eventLogService.reportBusinessException(RuntimeException("onChannelLogin u8token is empty"))
                }
                scheduleToNextStep(LaunchStep.U8Login)
            },
            { errorCode ->
                DialogUtils.dismissLoadingDialog(activity)
                // On failure the dialog's action logs out and rewinds to Login rather than
                // WaitStage, so the user retries login within the same trace.
                dialogState.updateLiveData(
                    CommonDialogInfo(
                        true,
                        message = UiUtils.getStringFormat(com.quadavio.cloud.endfield.R.string.splash_onechannel_login_failed, errorCode),
                        rightBtnAction = {
                            loginService.logout(activity, false)
                            traceHelper.resumeAtLogin(TraceStatus.ERROR, TraceError("business", errorCode.toLong(), "U8Login"))
                            launchStep.updateLiveData(LaunchStep.Login)
                        }
                    )
                )
            },
            traceHelper.traceId
        )
    }

    /**
     * 交换用户信息，完成后 scheduleToNextStep(Grant)
     */
    fun exchangeUserInfo(activity: FragmentActivity) {
        appLogger.d(TAG, "exchangeUserInfo() start")
        // A missing service is reported as exchange result -1 and shown as a network error; no
        // request is sent.
        val apiService = cloudServer.getService() ?: run {
            reportExchangeResult(-1)
            dialogState.updateLiveData(CommonDialogInfo(
                true,
                UiUtils.getString(R.string.dialog_title_net_error),
                UiUtils.getString(R.string.dialog_message_net_error),
                UiUtils.getString(R.string.dialog_btn_text_i_know),
                rightBtnAction = {
                    traceHelper.abort(TraceStatus.ERROR, TraceError("network", -1L, "Grant"))
                    launchStep.updateLiveData(LaunchStep.WaitStage)
                }
            ))
            return
        }

        // 通用错误处理
        val commonErrorHandler = CommonErrorHandler.asCommonErrorHandler(
            { info -> dialogState.updateLiveData(info) },
            { AppUtils.gotoOfficialWebSite(webviewService) }
        )

        // 业务 errorCode 在此分发为弹窗；未识别时返回 false
        val erroHandler: (Int, ResponseErrorData?) -> Boolean = { code, errorData ->
            appLogger.e(TAG, "exchangeUserInfo() errorCodeHandler code=$code")
            val dialogInfo = loginService.handleCloudAccountError(code, errorData) {
                loginService.logout(activity, false)
                traceHelper.abort(TraceStatus.ERROR, TraceError("business", code.toLong(), "Grant"))
                launchStep.updateLiveData(LaunchStep.WaitStage)
            }
            if (dialogInfo != null) {
                // The Boolean tells the observer whether a business code produced a dialog; true
                // is returned only when one was posted.
                dialogState.updateLiveData(dialogInfo)
                true
            } else {
                false
            }
        }

        // commonErrorHandler and erroHandler are passed to the observer, which dispatches results
        // to the overrides below.
        val apiObserver = object : RetrofitCloudQueueObserver<UserExchangeResponse>(commonErrorHandler, erroHandler, true) {

            /**
             * 错误码已由 errorCodeHandler 处理
             */
            override fun onErrorCodeHandled(response: UserExchangeResponse) {
                appLogger.e(TAG, "exchangeUserInfo() onErrorCodeHandled")
                // Only reports the code. Recovery comes from the dialog action erroHandler already
                // posted.
                reportExchangeResult(response.code.toLong())
            }

            /**
             * exchange 请求失败的兜底分发
             */
            override fun onFail(errorBean: HttpErrorBean) {
                reportExchangeResult(errorBean.code.toLong())
                appLogger.e(TAG, "exchangeUserInfo onFail: $errorBean, type=${errorBean.type}")
                // Errors whose type differs from BUSINESS_EXCEPTION get the generic network
                // dialog. Business errors branch on their code below.
                if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
                    dialogState.updateLiveData(CommonDialogInfo(
                        true,
                        UiUtils.getString(R.string.dialog_title_net_error),
                        UiUtils.getString(R.string.dialog_message_net_error),
                        UiUtils.getString(R.string.dialog_btn_text_i_know),
                        rightBtnAction = {
                            traceHelper.abort(TraceStatus.ERROR, TraceError("network", errorBean.code.toLong(), "Grant"))
                            launchStep.updateLiveData(LaunchStep.WaitStage)
                        }
                    ))
                } else {
                    // Code 12102 logs out before aborting. Any other business code shows the
                    // server error with the code formatted in and keeps the login.
                    when (errorBean.code.toLong()) {
                        // 账号已被禁用
                        12102L -> {
                            dialogState.updateLiveData(CommonDialogInfo(
                                true,
                                UiUtils.getString(R.string.dialog_title_info),
                                UiUtils.getString(R.string.hg_account_disable),
                                UiUtils.getString(R.string.dialog_btn_text_i_know),
                                rightBtnAction = {
                                    loginService.logout(activity, false)
                                    traceHelper.abort(TraceStatus.ERROR, TraceError("business", errorBean.code.toLong(), "Grant"))
                                    launchStep.updateLiveData(LaunchStep.WaitStage)
                                }
                            ))
                        }
                        else -> {
                            dialogState.updateLiveData(CommonDialogInfo(
                                true,
                                UiUtils.getString(R.string.dialog_title_info),
                                UiUtils.getStringFormat(R.string.cloud_game_server_error, errorBean.code),
                                UiUtils.getString(R.string.dialog_btn_text_i_know),
                                rightBtnAction = {
                                    traceHelper.abort(TraceStatus.ERROR, TraceError("business", errorBean.code.toLong(), "Grant"))
                                    launchStep.updateLiveData(LaunchStep.WaitStage)
                                }
                            ))
                        }
                    }
                }
            }

            override fun onSuccess(response: UserExchangeResponse) {
                appLogger.d(TAG, "code=${response.code}, message=${response.msg}")
                val sessionId = response.data.sessionId
                val hgId = response.data.hgId
                // Normalises gender: 1 stays 1, and any other value, including 0, becomes 2.
                val gender = if (response.data.gender == 1) 1 else 2
                val serverId = response.data.serverId
                appLogger.d(TAG, "exchange success, hgId=$hgId")

                // 租户配置解密 → RuntimeConfigManager.setTenantConfig。
                // 解密/解析失败仅打日志，不阻断登录。
                try {
                    val tenantJson = P256Util.decrypt(response.data.tenant)
                    val tenantConfig = GsonFactory.gson.fromJson(tenantJson, TenantConfig::class.java)
                    // The !! turns a null parse result, such as Gson returns for empty input, into
                    // an exception caught below, so setTenantConfig never receives null.
                    RuntimeConfigManager.setTenantConfig(tenantConfig!!)
                    appLogger.d(TAG, "exchangeUserInfo() parse success")
                } catch (e: Exception) {
                    appLogger.e(TAG, "exchangeUserInfo() parse tenant failed: ${e.message}")
                }

                // 存储会话信息
                MMKVWrapper.putString(MMKVKey.SESSION_ID.key, sessionId)
                // Session values are written before the CrashSight sync and the server message
                // login notification below.
                MMKVWrapper.putString(MMKVKey.HG_ID.key, hgId)
                MMKVWrapper.putInt(MMKVKey.USER_GENDER.key, gender)
                MMKVWrapper.putString(MMKVKey.WEB_SERVER_ID.key, serverId)

                // 登录成功后更新 CrashSight 上下文
                eventLogService.syncCrashSightContext()

                // 通知服务器消息管理器已登录
                serverMessageManager.onLogin()

                // 配置WebView Token和ServerId
                webviewService.setU8Token(OneChannelLoginHelper.cacheU8Token)
                // The WebView receives the u8 token cached by the one-channel login step and the
                // serverId from this response.
                webviewService.setServerId(serverId)
                // The success code is reported before advancing from Grant to Finish.
                reportExchangeResult(response.code.toLong())
                // 推进到下一步
                scheduleToNextStep(LaunchStep.Grant)
            }
        }

        // Reads the token cached by oneChannelLogin, so U8Login must have completed. The body
        // pairs it with the OAuth token and P256Util's public key, the same utility used to
        // decrypt the tenant in onSuccess.
        val u8Token = OneChannelLoginHelper.cacheU8Token
        RetrofitFactory.subscribe(
            apiService.exchange(
                UserExchangeBody(
                    loginService.getCacheOauth2Model().token, u8Token, P256Util.getPublicKey()
                )
            ),
            apiObserver,
            traceHelper.traceId
        )
    }

    /**
     * 重置弹窗显示状态
     */
    fun resetDialogState() {
        // Uses setValue with null instead of updateLiveData, clearing the last dialog info.
        dialogState.setValue(null)
    }

    companion object {
        private const val TAG = "SplashViewModel"
    }

    /**
     * Every exchange outcome reports its code together with a device score computed at report
     * time; a missing service reports -1.
     */
    private fun reportExchangeResult(code: Long) {
        eventLogService.event("cloudgame_launch_mainproc_login_exresult", hashMapOf(
                "code" to code,
                "target_score" to DeviceScoreHelper.computeDeviceScore().toLong()
        ))
    }
}
