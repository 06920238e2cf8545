/*
 * Connects a cloud-game client to four embedded web SDKs: a web view core, bulletins, a web portal
 * and customer service. init configures and starts them, and later calls push server id, tokens
 * and language to all of them. Commands from the game arrive as AppCommandModel JSON with a
 * "method" field and are dispatched to SDK calls. Results go back through
 * cloudGameService.sendMessageToGame, tagged with the command's eventId for replies and with
 * CloudGlobalEvent keys for unsolicited events. The latest bulletin red-dot result of each type is
 * cached so late listeners still get it, and each page-opening path first fires the web-page-open
 * listener.
 */
package com.quadavio.cloud.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.quadavio.bulletin.BulletinSdk
import com.quadavio.bulletin.IBulletinEventListener
import com.quadavio.bulletin.IBulletinOpenEventCallback
import com.quadavio.bulletin.IBulletinOpenResultCallback
import com.quadavio.bulletin.bean.BulletinRedDotResult
import com.quadavio.bulletin.bean.OpenBulletinEvent
import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.config.EnvironmentManager
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CloudCallResultCode
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.model.CloudUploadCommand
import com.quadavio.cloud.core.model.ExtraGameData
import com.quadavio.customerservice.cn.CustomerServiceCallback
import com.quadavio.customerservice.cn.CustomerServiceSDK
import com.quadavio.webportal.WebPortalSdk
import com.quadavio.webportal.bean.OpenWebPortalEvent
import com.quadavio.webportal.callback.IWebPortalGlobalEventListener
import com.quadavio.webportal.callback.IWebPortalOpenBrowserCallback
import com.quadavio.webportal.callback.IWebPortalOpenEventCallback
import com.quadavio.webportal.callback.IWebPortalOpenResultCallback
import com.quadavio.webportal.callback.IWebPortalQueryStateCallback
import com.quadavio.webviewcore.WebViewAccountHelper
import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.bean.ActivePage
import com.quadavio.webviewcore.bean.ExitCode
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail
import com.quadavio.webviewcore.bean.WebViewAppExitDetail
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.engine.UserActionListener
import com.quadavio.webviewcore.miniwebview.MiniWebView
import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener
import com.quadavio.webviewcore.webviewapp.WebViewApp
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener
import com.quadavio.webviewcore.log.ULog
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * WebView 模块服务实现。
 *
 * 封装 WebViewCore、Bulletin、WebPortal 和 CustomerService SDK 的初始化与调用。
 */
class WebViewService @Inject constructor(
    private val cloudGameService: IGameService,
    private val eventLogService: IEventLogService,
) : IWebViewService {

    /**
     * Told true just before a game-driven bulletin or portal opening and false once the SDK
     * reports a result or the parameters fail to parse; the last registered callback replaces any
     * earlier one.
     */
    private var cloudMaskOpenListener: ((Boolean) -> Unit)? = null
    /**
     * Receives the showRedDot flag of cloud-type bulletin results only;
     * registerHomeBulletinRedDotListener replays the cached value to it immediately.
     */
    private var homeRedDotListener: ((Boolean) -> Unit)? = null
    /**
     * Pending result callback of the web app opened by openWebApp; notifyWebAppFinished clears it
     * before invoking it, so it fires at most once per open.
     */
    private var webAppResultCallback: ((Int) -> Unit)? = null
    /**
     * Kept only so closeOpenedPages can close the web app that is currently shown; cleared when
     * that app reports it finished.
     */
    private var openedWebApp: WebViewApp? = null
    /**
     * Stays false until the game sends the bulletin "Constructor" method; only then are gate and
     * game red-dot changes forwarded to the game.
     */
    private var isCloudRegisterRedDotListener = false
    /**
     * Latest red-dot result per bulletin type, keyed by its type code (0 game, 1 gate, 2 cloud); a
     * newer result of the same type overwrites the older one. It is a concurrent map because SDK
     * callbacks write it while command handlers read it.
     */
    private val redDotResultMap = ConcurrentHashMap<Int, BulletinRedDotResult>()
    /**
     * Tracks which activity has a bulletin window in progress; openBulletinWindow is the only code
     * that marks openings and closings, and isBulletinOpening reads it.
     */
    private val bulletinOpeningState = BulletinOpeningState<Activity>()
    /**
     * Last token passed to setU8Token, with null stored as empty; onCloudOpenGameProtocol appends
     * it to the protocol page URL only when it is not empty.
     */
    private var u8Token: String = ""
    /**
     * Single optional listener fired by notifyWebPageOpened before any page is opened; register
     * replaces it and unregister clears it.
     */
    private var webPageOpenListener: (() -> Unit)? = null
    

    /**
     * Must run before the other methods, because it is the only place that starts the four SDKs
     * and registers the bulletin and portal event listeners. The environment name and global
     * config are computed once here and shared by all four initialisers.
     */
    override fun init(context: Context) {
        if (RuntimeConfigManager.isDebug()) {
            ULog.setDebug(true)
        }
        // webview env
        val oneChannelEnabled = OneChannelConfigHelper.isEnabled()
        // The app environment is mapped to the environment name the web SDKs expect, and every SDK
        // gets that same name.
        val appEnv = RuntimeConfigManager.getEnvironment()
        val webViewEnv = EnvironmentManager.getWebviewEnvName(appEnv)
        // one-channel global config
        val configGlobal = if (oneChannelEnabled) {
            // When one-channel config is enabled, the global config comes prebuilt from local
            // config; otherwise a minimal one is assembled from the local app's channel and
            // sub-channel with the region fixed to "cn".
            LocalConfigHelper.getOneChannelGlobalConfig()
        } else {
            JSONObject().apply {
                put("region", "cn")
                put("channel", RuntimeConfigManager.getLocalAppConfig().appInfo.channel)
                put("subChannel", RuntimeConfigManager.getLocalAppConfig().appInfo.subChannel)
            }
        }


        // SDKs start in this fixed order, and each initialiser calls its SDK's initSync before the
        // next one begins.
        initWebViewCoreSdk(context, oneChannelEnabled, webViewEnv, configGlobal)
        initBulletinSdk(context, oneChannelEnabled, webViewEnv, configGlobal)
        initWebPortalSdk(context, oneChannelEnabled, webViewEnv, configGlobal)
        initCustomerServiceSdk(context, oneChannelEnabled, webViewEnv, configGlobal)
    }

    /**
     * Sets language, config and context first and only then calls initSync, because the core is
     * told it runs in cloud mode and receives its config before starting.
     */
    private fun initWebViewCoreSdk(context: Context, oneChannelEnabled: Boolean, env: String, globalConfig: JSONObject) {
        // core
        WebViewSdk.setLanguage("zh-cn")
        // One-channel mode splits config into a global part and a per-SDK node; the other mode
        // passes everything through the three-argument setupGlobalConfig with no node.
        if (oneChannelEnabled) {
            // 通过 oneChannel 单通路读取 globalConfig
            WebViewSdk.setupGlobalConfig(globalConfig)

            // The "webviewcore" node may be missing, and then null goes to setupSDKConfig. When it
            // has a "core" object, the user-action notify interval key is added there with 10 *
            // 1000 = 10000 before the node is handed over; the node object itself is changed in
            // place.
            val nodeConfig = OneChannelConfigHelper.getNode("webviewcore")
                ?.apply {
                    // 添加字段
                    optJSONObject("core")?.put(USER_ACTION_NOTIFY_INTERVAL, 10 * 1000)
                }
            WebViewSdk.setupSDKConfig(env, nodeConfig, null)
        } else {
            WebViewSdk.setupGlobalConfig(env, globalConfig, null)
        }

        // Context and the cloud flag are set after config and before initSync, the same order the
        // other three initialisers follow.
        WebViewSdk.setContext(context)
        WebViewSdk.setIsCloud(true)
        // The init result is only logged; a failed start does not stop the remaining SDKs from
        // initialising.
        WebViewSdk.initSync().also {
            webViewLogger.d(TAG, "webview core init result: $it")
        }
    }

    /**
     * Configures the bulletin SDK the same way as the core, without the extra interval field, and
     * then registers the one global bulletin listener that feeds the red-dot cache and forwards
     * bulletin events to the game.
     */
    private fun initBulletinSdk(context: Context, oneChannelEnabled: Boolean, env: String, globalConfig: JSONObject) {
        // bulletin
        BulletinSdk.getInstance().apply {
            setLanguage("zh-cn")
            if (oneChannelEnabled) {
                BulletinSdk.setupGlobalConfig(globalConfig)
                BulletinSdk.setupSDKConfig(env, OneChannelConfigHelper.getNode("bulletin"), null)
            } else {
                BulletinSdk.setupGlobalConfig(env, globalConfig, null)
            }
            BulletinSdk.setContext(context)
        }
        // initSync is called after the apply block, so language, config and context are already
        // set on the singleton when it starts.
        BulletinSdk.initSync().also {
            webViewLogger.d(TAG, "bulletin sdk init result: $it")
        }
        // Red-dot callbacks can arrive before anyone listens, so each result is cached first and
        // only then dispatched to the home listener and, if enabled, to the game.
        BulletinSdk.registerBulletinEventListener(object : IBulletinEventListener {
            override fun onRedDotStateChange(redDotResult: BulletinRedDotResult?) {
                webViewLogger.d(TAG, "onRedDotStateChange: $redDotResult")
                // A null result is dropped without touching the cache or any listener.
                redDotResult ?: return
                // Caching happens before the type checks, so results of every type are kept,
                // including types no listener handles.
                redDotResultMap[redDotResult.type] = redDotResult
                if (redDotResult.type == BULLETIN_TYPE_CLOUD) {
                    homeRedDotListener?.invoke(redDotResult.showRedDot)
                }
                // Forwarded to the game as a global event with eventCode 0 and the result's JSON.
                // Example: a type 1 (gate) result arriving after "Constructor" is sent, while a
                // type 2 (cloud) result only reaches the home listener.
                if (isCloudRegisterRedDotListener && (arrayOf(
                        BULLETIN_TYPE_GATE,
                        BULLETIN_TYPE_GAME
                    ).contains(redDotResult.type))
                ) {
                    cloudGameService.sendMessageToGame(
                        CloudGlobalEvent.BulletinEvent.key, true, 0, JSONObject().apply {
                            put("eventCode", 0)
                            put("data", redDotResult.toJson())
                        })
                }
            }

            // Scheme jumps from bulletin pages are always forwarded, with eventCode 1 and the URL
            // wrapped in a data object, regardless of whether the game sent "Constructor".
            override fun onSchemeJump(url: String) {
                cloudGameService.sendMessageToGame(
                    CloudGlobalEvent.BulletinEvent.key, true, 0, JSONObject().apply {
                        put("eventCode", 1)
                        put("data", JSONObject().apply {
                            put("url", url)
                        })
                    }
                )
            }
        })
    }

    /**
     * Same setup sequence as the bulletin SDK, using the "webportal" node in one-channel mode.
     */
    private fun initWebPortalSdk(context: Context, oneChannelEnabled: Boolean, env: String, globalConfig: JSONObject) {
        // WebPortal
        WebPortalSdk.getInstance().apply {
            setLanguage("zh-cn")
            if (oneChannelEnabled) {
                WebPortalSdk.setupGlobalConfig(globalConfig)
                WebPortalSdk.setupSDKConfig(env, OneChannelConfigHelper.getNode("webportal"), null)
            } else {
                WebPortalSdk.setupGlobalConfig(env, globalConfig, null)
            }
            WebPortalSdk.setContext(context)
        }
        WebPortalSdk.initSync().also {
            webViewLogger.d(TAG, "webportal sdk init result: $it")
        }
        // Portal scheme jumps are forwarded under their own global event key, with the URL inside
        // a data object and no eventCode.
        WebPortalSdk.registerSchemeJumpListener(object : IWebPortalGlobalEventListener {
            override fun onSchemeJump(url: String) {
                cloudGameService.sendMessageToGame(
                    CloudGlobalEvent.WebPortalSchemeJump.key, true, 0, JSONObject().apply {
                        put("data", JSONObject().apply {
                            put("url", url)
                        })
                    }
                )
            }
        })
    }

    /**
     * Unlike the other three, in one-channel mode the "customerservice" node is passed both into
     * setupGlobalConfig and into setupSDKConfig.
     */
    private fun initCustomerServiceSdk(context: Context, oneChannelEnabled: Boolean, env: String, globalConfig: JSONObject) {
        // CustomerService
        CustomerServiceSDK.apply {
            setLanguage("zh-cn")
            if (oneChannelEnabled) {
                val config = OneChannelConfigHelper.getNode("customerservice")
                setupGlobalConfig(env, globalConfig, config)
                setupSDKConfig(env, config, null)
            } else {
                setupGlobalConfig(env, globalConfig, null)
            }

            setContext(context)
        }
        CustomerServiceSDK.initSync().also {
            webViewLogger.d(TAG, "customer sdk init result: $it")
        }
    }

    /**
     * Pushes one server id to the bulletin, portal and customer service SDKs; the web view core
     * gets no server id here.
     */
    override fun setServerId(serverId: String?) {
        webViewLogger.d(TAG, "setServerId() start: $serverId")
        // "-1" is ignored completely, so the SDKs keep whatever server they had; null is not
        // ignored and is passed on.
        if (TextUtils.equals(serverId, "-1")) {
            return
        }
        // Bulletin and portal receive the raw value, possibly null, while customer service
        // receives null as an empty string.
        BulletinSdk.getInstance().setServer(serverId)
        WebPortalSdk.getInstance().setServer(serverId)
        CustomerServiceSDK.setServerId(serverId.orEmpty())
    }

    /**
     * Null or empty clears the account token held by WebViewAccountHelper instead of storing an
     * empty one; any other value replaces it.
     */
    override fun setSessionToken(sessionToken: String?) {
        webViewLogger.d(TAG, "setSessionToken() start")
        // Only the token's presence is logged, never its value.
        if (sessionToken.isNullOrEmpty()) {
            webViewLogger.d(TAG, "setSessionToken() sessionToken is empty")
            WebViewAccountHelper.clearAccountToken()
            return
        }
        WebViewAccountHelper.setAccountToken(sessionToken)
    }

    /**
     * Caches the token for protocol URLs and pushes it to the bulletin, portal and customer
     * service SDKs; null becomes an empty string first.
     */
    override fun setU8Token(token: String?) {
        val token = token.orEmpty()
        webViewLogger.d(TAG, "setToken() start: ${token.length}")
        u8Token = token

        // On an empty token the bulletin and portal SDKs' static token fields are also blanked, in
        // addition to the per-instance setToken calls below.
        if (token.isEmpty()) {
            BulletinSdk.token = ""
            WebPortalSdk.token = ""
        }
        // These calls run for empty tokens too, so an empty token is set on the instances as well.
        BulletinSdk.getInstance().setToken(token)
        WebPortalSdk.getInstance().setToken(token)
        CustomerServiceSDK.setU8Token(token)
    }

    override fun submitGameData(model: AppCommandModel<ExtraGameData>) {
        // Only the enter-game data type (3) changes the server. Other game data submissions are
        // dropped here.
        if (model.data.dataType == DATA_TYPE_ENTER_GAME) {
            // serverId is converted with toString before being passed on; a value whose string
            // form is "-1" is then ignored by setServerId.
            setServerId(model.data.serverId.toString())
        }
    }

    /**
     * Unlike init, which fixes "zh-cn", this sends any caller-supplied language to all four SDKs.
     */
    override fun setLanguage(language: String) {
        webViewLogger.d(TAG, "setLanguage() start: $language")
        WebViewSdk.setLanguage(language)
        WebPortalSdk.getInstance().setLanguage(language)
        BulletinSdk.getInstance().setLanguage(language)
        CustomerServiceSDK.setLanguage(language)
    }

    /**
     * Registering replaces any earlier home listener. If a cloud-type result is already cached,
     * the callback is invoked at once with its showRedDot flag, so a late registration still sees
     * the current state.
     */
    override fun registerHomeBulletinRedDotListener(callback: (Boolean) -> Unit) {
        homeRedDotListener = callback
        redDotResultMap[BULLETIN_TYPE_CLOUD]?.let { result ->
            callback(result.showRedDot)
        }
    }

    /**
     * Only stores the callback; it is called by cloudOpenBulletin, cloudOpenWebPortal and
     * openWebPortal.
     */
    override fun registerCloudMaskOpenListener(callback: (Boolean) -> Unit) {
        cloudMaskOpenListener = callback
    }

    /**
     * Answers from the opening state that openBulletinWindow maintains, checked per activity.
     */
    override fun isBulletinOpening(activity: Activity): Boolean {
        return bulletinOpeningState.isOpening(activity)
    }

    /**
     * Handles bulletin commands from the game. model.data must be a JSON object with a "method"
     * string; several methods also read a "params" string that holds nested JSON.
     */
    override fun onCloudBulletinEvent(activity: Activity, model: AppCommandModel<String>) {
        webViewLogger.d(
            TAG,
            "onCloudBulletinEvent() start: context: ${activity::class.java.simpleName}/${activity.hashCode()}, params: ${model.data}"
        )
        // Any failure to parse model.data or read "method" is logged and reported, and no reply is
        // sent to the game for that command.
        try {
            val dataJson = JSONObject(model.data)
            // "Constructor" enables red-dot forwarding and replays cached gate and game results,
            // then auto-opens the gate popup when the cached gate result asks for it.
            when (val method = dataJson.getString("method")) {
                "Constructor" -> {
                    cloudRegisterBulletinRedDotListener()
                    showBulletinPopupIfNeed(activity)
                }

                "Close" -> {
                    BulletinSdk.closeBulletin()
                }

                "Open" -> {
                    cloudOpenBulletin(activity, model.key, model.eventId, dataJson.optString("params"))
                }

                "RequestPopupAndRedDot" -> {
                    // Parse errors in these params are only logged; they are not reported and the
                    // game gets no reply.
                    try {
                        val params = JSONObject(dataJson.optString("params"))
                        val type = params.getString("type")
                        BulletinSdk.requestPopupAndRedDot(type)
                    } catch (e: Exception) {
                        webViewLogger.e(
                            TAG,
                            "parse requestPopupAndRedDot params exception: ${e.stackTraceToString()}"
                        )
                    }
                }

                "ShowWebToast" -> {
                    try {
                        val params = JSONObject(dataJson.optString("params"))
                        val level = params.getInt("level")
                        val toastMsg = params.getString("toastMsg")
                        BulletinSdk.showWebToast(level, toastMsg)
                    } catch (e: Exception) {
                        webViewLogger.e(
                            TAG,
                            "parse showWebToast params exception: ${e.stackTraceToString()}"
                        )
                    }
                }

                else -> {
                    // Unknown methods are answered under the command's own key and eventId with
                    // COMMAND_NOT_SUPPORTED and an empty body.
                    cloudGameService.sendMessageToGame(
                        model.key, false, model.eventId, JSONObject(),
                        CloudCallResultCode.COMMAND_NOT_SUPPORTED
                    )
                }
            }
        } catch (e: Exception) {
            webViewLogger.e(TAG, "parse onCloudWebPortalEvent exception: ${e.stackTraceToString()}")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Sets the forwarding flag and replays every cached gate and game result to the game using the
     * same message shape as the live listener in initBulletinSdk, so results cached before this
     * call are not lost.
     */
    private fun cloudRegisterBulletinRedDotListener() {
        webViewLogger.d(TAG, "cloudRegisterBulletinRedDotListener() start")
        isCloudRegisterRedDotListener = true
        // The cache is a concurrent map, so results written by the SDK callback during this loop
        // do not break the iteration.
        redDotResultMap.forEach { (type, redDot) ->
            if (isCloudRegisterRedDotListener && (arrayOf(
                    BULLETIN_TYPE_GATE,
                    BULLETIN_TYPE_GAME
                ).contains(type))
            ) {
                cloudGameService.sendMessageToGame(
                    CloudGlobalEvent.BulletinEvent.key, true, 0, JSONObject().apply {
                        put("eventCode", 0)
                        put("data", redDot.toJson())
                    })
            }
        }
    }

    /**
     * Opens a bulletin type for the game. The reply to the command goes under OnCloudBulletinEvent
     * with the command's eventId, while intermediate events use the eventId given inside params.
     */
    private fun cloudOpenBulletin(activity: Activity, commandKey: String, commandEventId: Int, params: String) {
        try {
            // The mask is raised before parsing, so every exit path, success or parse failure,
            // must lower it again.
            cloudMaskOpenListener?.invoke(true)
            val paramsJson = JSONObject(params)
            val type = paramsJson.getString("type")
            // optInt returns 0 when "eventId" is missing, so open events are then sent with
            // eventId 0.
            val eventId = paramsJson.optInt("eventId")
            // The SDK call runs inside openBulletinWindow so the activity is marked as opening
            // until the result arrives. If openBulletin throws synchronously, the window state is
            // cleared and the exception lands in the catch below.
            openBulletinWindow(activity) { onClosed ->
                BulletinSdk.openBulletin(activity, type, object : IBulletinOpenResultCallback {
                    override fun onResult(code: Int, errorCode: Int?, msg: String?) {
                        // The opening state is cleared before the mask is lowered and the game is
                        // answered; errorCode is added to the reply only when the SDK provides
                        // one.
                        onClosed()
                        cloudMaskOpenListener?.invoke(false)
                        cloudGameService.sendMessageToGame(
                            CloudUploadCommand.OnCloudBulletinEvent.key, false, commandEventId, JSONObject().apply {
                                put("code", code)
                                errorCode?.let { put("errorCode", it) }
                            })
                    }

                }, object : IBulletinOpenEventCallback {
                    override fun onEvent(event: OpenBulletinEvent) {
                        cloudGameService.sendMessageToGame(
                            CloudGlobalEvent.BulletinOpenEvent.key, true, eventId, JSONObject().apply {
                                put("eventCode", event.eventCode)
                            })
                    }

                })
            }
        } catch (e: Exception) {
            webViewLogger.d(TAG, "parse open bulletin params exception: ${e.stackTraceToString()}")
            // Any failure here answers the game with code 1 and errorCode 1 and lowers the mask
            // raised at the start.
            cloudMaskOpenListener?.invoke(false)
            cloudGameService.sendMessageToGame(
                CloudUploadCommand.OnCloudBulletinEvent.key, false, commandEventId, JSONObject().apply {
                    put("code", 1)
                    put("errorCode", 1)
                })
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Runs on "Constructor". Nothing happens unless a gate-type result is already cached and its
     * showPopup flag is set; a gate result that arrives later does not trigger an automatic open.
     */
    private fun showBulletinPopupIfNeed(activity: Activity) {
        webViewLogger.d(TAG, "showBulletinPopupIfNeed() start")
        // 如果有 gate popup 类型的公告，自动打开
        val gateRedDot = redDotResultMap[BULLETIN_TYPE_GATE] ?: return
        // The popup opens the gate bulletin by name, and its result and events are only logged,
        // never sent to the game.
        if (gateRedDot.showPopup) {
            webViewLogger.d(TAG, "showBulletinPopupIfNeed() open start!")
            openBulletinWindow(activity) { onClosed ->
                BulletinSdk.openBulletin(
                    activity, BULLETIN_TYPE_GATE_NAME,
                    IBulletinOpenResultCallback { code, errorCode, msg ->
                        onClosed()
                        webViewLogger.d(TAG, "showBulletinPopupIfNeed() open success!")
                    },
                    IBulletinOpenEventCallback { event ->
                        webViewLogger.d(TAG, "showBulletinPopupIfNeed() onEvent code=${event.eventCode}")
                    }
                )
            }
        }
    }

    /**
     * Handles portal commands with the same envelope as bulletin commands. Unknown methods get
     * COMMAND_NOT_SUPPORTED, and a bad envelope is logged and reported without a reply.
     */
    override fun onCloudWebPortalEvent(activity: Activity, model: AppCommandModel<String>) {
        webViewLogger.d(TAG, "onCloudWebPortalEvent() start: ${model.data}")
        try {
            val dataJson = JSONObject(model.data)
            when (val method = dataJson.getString("method")) {
                "Open" -> {
                    cloudOpenWebPortal(activity, model.key, model.eventId, dataJson.optString("params"))
                }

                "Close" -> {
                    WebPortalSdk.closeWebPortal()
                }

                "GetWebPortalState" -> {
                    // Unlike the bulletin handlers, bad params still produce a reply, with status
                    // 1 and redDot false, so the game is never left waiting.
                    try {
                        val params = JSONObject(dataJson.optString("params"))
                        val target = params.getString("target")
                        // The reply is sent from the SDK callback, carrying the state's status and
                        // redDot fields under the command's eventId.
                        WebPortalSdk.queryRedDotState(target, IWebPortalQueryStateCallback { state ->
                            cloudGameService.sendMessageToGame(
                                CloudUploadCommand.OnCloudWebPortalEvent.key, false, model.eventId, JSONObject().apply {
                                    put("status", state.status)
                                    put("redDot", state.redDot)
                                })
                        })
                    } catch (e: Exception) {
                        webViewLogger.e(
                            TAG,
                            "parse get webportal state params exception: ${e.stackTraceToString()}"
                        )
                        // Fallback reply used when "params" or "target" cannot be read.
                        cloudGameService.sendMessageToGame(
                            CloudUploadCommand.OnCloudWebPortalEvent.key, false, model.eventId, JSONObject().apply {
                                put("status", 1)
                                put("redDot", false)
                            })
                    }
                }

                "GetSurveyStatus" -> {
                    // "surveyIds" is read as a string and parsed as a JSON array; each element is
                    // read as a string id, and the list keeps the array's order.
                    try {
                        val params = JSONObject(dataJson.optString("params"))
                        val surveyIds = ArrayList<String>()
                        val array = JSONArray(params.getString("surveyIds"))
                        for (i in 0 until array.length()) {
                            surveyIds.add(array.getString(i))
                        }
                        WebPortalSdk.querySurveyStatus(surveyIds) { status, result ->
                            cloudGameService.sendMessageToGame(
                                CloudUploadCommand.OnCloudWebPortalEvent.key, false, model.eventId, JSONObject().apply {
                                    put("status", status)
                                    // Each survey state becomes its own one-key object mapping the
                                    // survey id to its answered flag, giving an array of
                                    // single-entry objects rather than one combined object.
                                    put("result", JSONArray().apply {
                                        result.forEach { state ->
                                            put(JSONObject().apply {
                                                put(state.surveyId, state.isAnswered)
                                            })
                                        }
                                    })
                                })
                        }
                    } catch (e: Exception) {
                        webViewLogger.e(
                            TAG,
                            "parse get survey status params exception: ${e.stackTraceToString()}"
                        )
                        // Parse failures answer status 1001 with an empty result array.
                        cloudGameService.sendMessageToGame(
                            CloudUploadCommand.OnCloudWebPortalEvent.key, false, model.eventId, JSONObject().apply {
                                put("status", 1001)
                                put("result", JSONArray())
                            })
                    }
                }

                "OpenBrowser" -> {
                    // The reply to this command is sent from the browser callbacks, or from the
                    // parse-failure path inside cloudWebPortalOpenBrowser.
                    cloudWebPortalOpenBrowser(activity, model.eventId, dataJson.optString("params"))
                }

                "CloseBrowser" -> {
                    WebPortalSdk.closeBrowser()
                }

                else -> {
                    cloudGameService.sendMessageToGame(
                        model.key, false, model.eventId, JSONObject(),
                        CloudCallResultCode.COMMAND_NOT_SUPPORTED
                    )
                }
            }
        } catch (e: Exception) {
            webViewLogger.e(TAG, "parse onCloudWebPortalEvent exception: ${e.stackTraceToString()}")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Same mask and reply pattern as cloudOpenBulletin, but the portal is opened directly without
     * window-state tracking; urlParams is empty when absent.
     */
    private fun cloudOpenWebPortal(activity: Activity, commandKey: String, commandEventId: Int, params: String) {
        try {
            cloudMaskOpenListener?.invoke(true)
            val paramsJson = JSONObject(params)
            val target = paramsJson.getString("target")
            val urlParams = paramsJson.optString("urlParams")
            val eventId = paramsJson.optInt("eventId")
            // The page-open listener fires after parsing succeeds and before the SDK is asked to
            // open, so a parse failure does not fire it.
            notifyWebPageOpened()
            WebPortalSdk.openWebPortal(activity, target, urlParams, object : IWebPortalOpenResultCallback {
                override fun onResult(code: Int, errorCode: Int?, msg: String?) {
                    cloudMaskOpenListener?.invoke(false)
                    cloudGameService.sendMessageToGame(
                        CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                            put("code", code)
                            errorCode?.let { put("errorCode", it) }
                        })
                }
            }, object : IWebPortalOpenEventCallback {
                override fun onEvent(event: OpenWebPortalEvent) {
                    cloudGameService.sendMessageToGame(
                        CloudGlobalEvent.WebPortalOpenEvent.key, true, eventId, JSONObject().apply {
                            put("eventCode", event.eventCode)
                        })
                }
            })
        } catch (e: Exception) {
            webViewLogger.d(TAG, "parse open webportal params exception: ${e.stackTraceToString()}")
            cloudMaskOpenListener?.invoke(false)
            cloudGameService.sendMessageToGame(
                CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                    put("code", 1)
                    put("errorCode", 1)
                })
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Opens a URL in the portal's browser. The reply code depends on the outcome: 0 when closed, 1
     * when opening fails or params cannot be parsed, 2 when the URL is invalid. A successful or
     * failed load sends nothing.
     */
    private fun cloudWebPortalOpenBrowser(activity: Activity, commandEventId: Int, params: String) {
        try {
            val paramsJson = JSONObject(params)
            val url = paramsJson.getString("url")
            val styleConfig = paramsJson.optString("styleConfig")
            notifyWebPageOpened()
            WebPortalSdk.openBrowser(activity, url, styleConfig, object : IWebPortalOpenBrowserCallback {
                // Load success and load failure send no reply; the game hears back only on close,
                // invalid URL or failed open.
                override fun onLoadSuccess() {}
                override fun onUrlInvalid(msg: String?) {
                    cloudGameService.sendMessageToGame(
                        CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                            put("code", 2)
                            put("msg", msg ?: "")
                        })
                }

                override fun onLoadFailed(p0: MiniWebViewLoadFailedDetail?) {
                    // do nothing
                }

                override fun onClose() {
                    cloudGameService.sendMessageToGame(
                        CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                            put("code", 0)
                            put("msg", "")
                        })
                }

                override fun onOpenFailed(msg: String?) {
                    cloudGameService.sendMessageToGame(
                        CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                            put("code", 1)
                            put("msg", msg ?: "")
                        })
                }

            })
        } catch (e: Exception) {
            webViewLogger.d(TAG, "parse open webportal params exception: ${e.stackTraceToString()}")
            // msg carries the exception message here, which may be null, whereas the callbacks
            // always send a string.
            cloudGameService.sendMessageToGame(
                CloudUploadCommand.OnCloudWebPortalEvent.key, false, commandEventId, JSONObject().apply {
                    put("code", 1)
                    put("msg", e.message)
                })
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Handles mini web view commands. "params" is read once up front and is empty when absent;
     * unknown methods get COMMAND_NOT_SUPPORTED under the command's own key.
     */
    override fun onCloudBrowserEvent(activity: Activity, model: AppCommandModel<String>) {
        webViewLogger.d(TAG, "onCloudBrowserEvent() start: ${model.data}")
        try {
            val dataJson = JSONObject(model.data)
            val method = dataJson.getString("method")
            val params = dataJson.optString("params")
            when (method) {
                "Open" -> {
                    // Replies for this open use the OnCloudBrowserEvent upload key, not the key of
                    // the incoming command.
                    cloudOpenMiniWeb(activity, CloudUploadCommand.OnCloudBrowserEvent.key, model.eventId, params)
                }

                "Close" -> {
                    MiniWebView.close()
                }

                "SetAudioConfig" -> {
                    try {
                        val audioConfig = JSONObject(params)
                        val config = audioConfig.getString("config")
                        WebViewSdk.setAudioConfig(config)
                    } catch (e: Exception) {
                        webViewLogger.e(
                            TAG,
                            "parse setAudioConfig params exception: ${e.stackTraceToString()}"
                        )
                    }
                }

                else -> {
                    cloudGameService.sendMessageToGame(
                        model.key, false, model.eventId, JSONObject(),
                        CloudCallResultCode.COMMAND_NOT_SUPPORTED
                    )
                }
            }
        } catch (e: Exception) {
            webViewLogger.e(TAG, "parse onCloudBrowserEvent exception: ${e.stackTraceToString()}")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * Parsing is split from opening so a parse failure can answer code 1 and return before
     * anything is shown; the url and styleConfig vals are assigned only on the success path.
     */
    private fun cloudOpenMiniWeb(activity: Activity, commandKey: String, commandEventId: Int, params: String) {
        val url: String
        val styleConfig: String
        try {
            val paramsJson = JSONObject(params)
            url = paramsJson.getString("url")
            styleConfig = paramsJson.optString("styleConfig")
        } catch (e: Exception) {
            webViewLogger.d(TAG, "parse open miniweb params exception: ${e.stackTraceToString()}")
            cloudGameService.sendMessageToGame(commandKey, false, commandEventId, JSONObject().apply {
                put("code", 1)
                put("msg", e.message)
            })
            eventLogService.reportBusinessException(e)
            return
        }
        // styleConfig is empty when absent, and the parsed config is declared nullable, so the
        // view may be opened with no style config.
        val miniWebConfig: WebViewConfig.MiniWebViewConfig? = WebViewConfig.MiniWebViewConfig.readFromJson(styleConfig)
        notifyWebPageOpened()
        MiniWebView.open(activity, url, miniWebConfig, null, object : MiniWebViewEventListener {
            override fun onLoadSuccess() {}
            override fun onLoadFailed(detal: MiniWebViewLoadFailedDetail) {
                // do nothing
            }

            // A close answers code 0 with no msg field, unlike the portal browser path, which
            // always includes msg.
            override fun onClose() {
                cloudGameService.sendMessageToGame(commandKey, false, commandEventId, JSONObject().apply {
                    put("code", 0)
                })
            }

            // Open failures answer code 1 with the SDK's message; load failures are ignored and
            // produce no reply.
            override fun onOpenFailed(msg: String) {
                cloudGameService.sendMessageToGame(commandKey, false, commandEventId, JSONObject().apply {
                    put("code", 1)
                    put("msg", msg)
                })
            }

        })
    }

    /**
     * Opens a protocol page chosen by "type". Every reply uses outer code 12 with an inner code: 1
     * when the type is missing, 2 when no usable URL is configured, 0 when the page is closed.
     */
    override fun onCloudOpenGameProtocol(activity: Activity, model: AppCommandModel<String>) {
        webViewLogger.d(TAG, "onCloudOpenGameProtocol() start: ${model.data}")
        // A parse error falls back to an empty type, so it is answered the same way as a missing
        // type.
        val type = try {
            JSONObject(model.data).getString("type")
        } catch (e: Exception) {
            webViewLogger.e(TAG, "parse type exception: ${e.stackTraceToString()}")
            eventLogService.reportBusinessException(e)
            ""
        }
        // An empty type stops here with inner code 1 and opens nothing.
        if (type.isEmpty()) {
            cloudGameService.sendMessageToGame(CloudUploadCommand.OnOpenGameProtocol.key, false, model.eventId, JSONObject().apply {
                put("code", 12)
                put("msg", JSONObject().apply {
                    put("code", 1)
                })
            })
            return
        }
        // The configured value must be non-empty and parse as an HTTP or HTTPS URL, or the command
        // is answered with inner code 2.
        val from: String = LocalConfigHelper.getSplashProtocol(type)
        if (from.isEmpty() || from.toHttpUrlOrNull() == null) {
            cloudGameService.sendMessageToGame(CloudUploadCommand.OnOpenGameProtocol.key, false, model.eventId, JSONObject().apply {
                put("code", 12)
                put("msg", JSONObject().apply {
                    put("code", 2)
                })
            })
            return
        }
        val language = "zh-cn"
        // The "{language}" placeholder is always filled with "zh-cn", whatever language was set
        // through setLanguage.
        var url = from.replace("{language}", language)

        // With a token cached, the URL is rebuilt to append u8_token and channel=1 as query
        // parameters; with no token it is opened unchanged.
        if (u8Token.isNotEmpty()) {
            url = url.toHttpUrlOrNull()!!.newBuilder()
                .addQueryParameter("u8_token", u8Token)
                .addQueryParameter("channel", "1").toString()
        }
        // 打开游戏协议页面
        notifyWebPageOpened()
        // Only closing the page produces a reply; load and open failures are swallowed, so the
        // game hears nothing when the page fails to open.
        MiniWebView.open(activity, url, null, null, object : MiniWebViewEventListener {
            override fun onLoadSuccess() {
                // do nothing
            }

            override fun onLoadFailed(p0: MiniWebViewLoadFailedDetail) {
                // do nothing
            }

            override fun onOpenFailed(p0: String?) {
                // do nothing
            }

            // A close answers inner code 0 under the same outer code 12.
            override fun onClose() {
                cloudGameService.sendMessageToGame(CloudUploadCommand.OnOpenGameProtocol.key, false, model.eventId, JSONObject().apply {
                    put("code", 12)
                    put("msg", JSONObject().apply {
                        put("code", 0)
                    })
                })
            }
        })
    }

    /**
     * Registers a result callback that forwards each SDK result code to the game under outer code
     * 13, tagged with this command's eventId, and then opens customer service.
     */
    override fun onCloudOpenCustomService(activity: Activity, model: AppCommandModel<String>) {
        webViewLogger.d(TAG, "onCloudOpenCustomService() start")
        CustomerServiceSDK.registerCustomerServiceCallback(object : CustomerServiceCallback {
            override fun onResult(code: Int) {
                webViewLogger.d(TAG, "customer sdk callback: $code")
                cloudGameService.sendMessageToGame(CloudUploadCommand.OnOpenCustomService.key, false, model.eventId, JSONObject().apply {
                    put("code", 13)
                    put("msg", JSONObject().apply {
                        put("code", code)
                    })
                })
            }
        })
        notifyWebPageOpened()
        CustomerServiceSDK.openCustomerService(activity)
    }

    /**
     * Always replies synchronously under outer code 1003 with inner code 0 and a count of 0; no
     * SDK is queried.
     */
    override fun onCloudGameUnReadMessageCount(model: AppCommandModel<String>) {
        webViewLogger.d(TAG, "onCloudGameUnReadMessageCount() start")
        cloudGameService.sendMessageToGame(CloudUploadCommand.OnGetUnreadMessageCount.key, false, model.eventId, JSONObject().apply {
            put("code", 1003)
            put("msg", JSONObject().apply {
                put("code", 0)
                put("msg", JSONObject().apply {
                    put("count", 0)
                })
            })
        })
    }

    /**
     * Only http and https links are opened; the scheme is lowercased, so "HTTPS" is accepted,
     * while a missing scheme or any other scheme is logged and dropped.
     */
    override fun openExternalBrowser(url: String) {
        webViewLogger.d(TAG, "openExternalBrowser() start")
        try {
            ContextHolder.getApplication().apply {
                val uri = Uri.parse(url)
                val scheme = uri.scheme?.lowercase()
                if (scheme == "http" || scheme == "https") {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // Needed because the activity is started from the application context rather
                    // than an Activity, which Android only allows in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    webViewLogger.e(TAG, "openExternalBrowser() blocked non-http scheme: $scheme")
                }
            }
        } catch (e: Exception) {
            webViewLogger.e(TAG, "openExternalBrowser() error=$e")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * App-side bulletin open for the fixed "cloud" type; the caller's callback receives the SDK's
     * code and errorCode after the opening state is cleared.
     */
    override fun openBulletin(activity: Activity, callback: (code: Int, errorCode: Int?) -> Unit) {
        webViewLogger.d(TAG, "openBulletin() start")
        openBulletinWindow(activity) { onClosed ->
            BulletinSdk.openBulletin(activity, "cloud", IBulletinOpenResultCallback { code, errorCode, msg ->
                onClosed()
                webViewLogger.d(TAG, "openBulletin() onResult: {code=$code, errorCode=$errorCode, msg=$msg}")
                callback.invoke(code, errorCode)
            }, IBulletinOpenEventCallback { event ->
                webViewLogger.d(TAG, "openBulletin() onEvent: $event")
            })
        }
    }

    /**
     * Wraps every bulletin open. The activity is marked as opening, a closer bound to the returned
     * token is built, the page-open listener is fired, and then the caller's open lambda runs. The
     * lambda must call onClosed from its result callback or the activity stays marked as opening.
     */
    private fun openBulletinWindow(activity: Activity, open: (onClosed: () -> Unit) -> Unit) {
        // The token from onOpening is what onClosed hands back, so each open is paired with its
        // own close.
        val openingToken = bulletinOpeningState.onOpening(activity)
        val onClosed = { bulletinOpeningState.onClosed(openingToken) }

        // The listener fires after the opening state is set, so a listener that calls
        // isBulletinOpening sees the activity as opening.
        notifyWebPageOpened()
        try {
            open(onClosed)
        } catch (e: Exception) {
            // A synchronous throw clears the opening state before rethrowing, so callers such as
            // cloudOpenBulletin can still answer the game from their own catch.
            onClosed()
            throw e
        }
    }

    /**
     * Opens the portal with empty URL params. onClose runs only when the result code is 0; other
     * codes lower the mask but do not call it.
     */
    override fun openWebPortal(activity: Activity, target: String?, onClose: (() -> Unit)?) {
        webViewLogger.d(TAG, "openWebPortal() start, target=$target")
        notifyWebPageOpened()
        WebPortalSdk.openWebPortal(activity, target, "", IWebPortalOpenResultCallback { code, errorCode, msg ->
            webViewLogger.d(TAG, "openWebPortal() onResult: {code=$code, errorCode=$errorCode, msg=$msg}")
            cloudMaskOpenListener?.invoke(false)
            // Example: code 0 runs onClose, while code 1 only logs and lowers the mask.
            if (code == 0) {
                onClose?.invoke()
            }
        }, IWebPortalOpenEventCallback { event ->
        })
    }

    /**
     * With no onClose the view is opened with no event listener at all; otherwise onClose runs
     * both on close and on open failure, so the caller is notified either way.
     */
    override fun openMiniWebView(activity: Activity, url: String, onClose: (() -> Unit)?) {
        webViewLogger.d(TAG, "openMiniWebView() start")
        notifyWebPageOpened()
        if (onClose == null) {
            MiniWebView.open(activity, url, null, null, null)
            return
        }
        MiniWebView.open(activity, url, null, null, object : MiniWebViewEventListener {
            override fun onLoadSuccess() {}
            override fun onLoadFailed(detail: MiniWebViewLoadFailedDetail?) {}
            override fun onOpenFailed(msg: String) {
                webViewLogger.e(TAG, "openMiniWebView() onOpenFailed: $msg")
                onClose.invoke()
            }

            override fun onClose() {
                onClose.invoke()
            }
        })
    }

    /**
     * Registers a callback that only logs results and opens customer service with the
     * environment-specific game name from getCustomGameName.
     */
    override fun openCustomService(activity: Activity) {
        webViewLogger.d(TAG, "openCustomService() start")
        CustomerServiceSDK.registerCustomerServiceCallback(object : CustomerServiceCallback {
            override fun onResult(code: Int) {
                webViewLogger.d(TAG, "openCustomService() customer sdk callback: $code")
            }
        })
        notifyWebPageOpened()
        CustomerServiceSDK.openCustomerServiceWithGameName(activity, getCustomGameName())
    }

    /**
     * Opens a full-screen web app and reports one exit code to the caller: 0 on close, 2 on a load
     * error, 3 on a load timeout, and 1 on other load errors or a failed open.
     */
    override fun openWebApp(activity: Activity, url: String, callback: (code: Int) -> Unit) {
        webViewLogger.d(TAG, "openWebApp() start")
        // The callback is stored before the app is created, because the listener methods below
        // deliver through notifyWebAppFinished, which reads this field.
        webAppResultCallback = callback
        val webViewApp = WebViewApp(url, null, object : WebViewAppEventListener {
            override fun onOpen() {
                // do nothing
            }

            override fun onClose(p0: Boolean) {
                notifyWebAppFinished(0)
            }

            override fun onLoadingStart() {
                // do nothing
            }

            // Example: a load error with ExitCode.TIMEOUT calls back with 3. A later onClose then
            // finds the callback already cleared and sends nothing more.
            override fun onPageLoadError(detail: WebViewAppExitDetail) {
                val code = when (detail.exitCode) {
                    ExitCode.ERROR -> 2
                    ExitCode.TIMEOUT -> 3
                    else -> 1
                }
                notifyWebAppFinished(code)
            }

            override fun onPageLoadFinished() {
                // do nothing
            }

            override fun onOpenFailed(p0: WebViewAppExitDetail?) {
                notifyWebAppFinished(1)
            }

            override fun onSchemeJump(p0: String?) {
                // do nothing
            }

            override fun onWebViewCreated() {
                // do nothing
            }
        })
        // Stored before show so closeOpenedPages can close the app even while it is still opening.
        openedWebApp = webViewApp
        notifyWebPageOpened()
        webViewApp.show(activity)
    }

    /**
     * Clears the app reference and takes the callback out of its field before invoking it, so only
     * the first finish event for an app reaches the caller.
     */
    private fun notifyWebAppFinished(code: Int) {
        openedWebApp = null
        val callback = webAppResultCallback ?: return
        webAppResultCallback = null
        callback.invoke(code)
    }

    override fun closeMiniWebView() {
        webViewLogger.d(TAG, "closeMiniWebView() start")
        MiniWebView.close()
    }

    /**
     * Closes every page this class can open: bulletin, portal, portal browser, mini web view and
     * the web app.
     */
    override fun closeOpenedPages() {
        webViewLogger.d(TAG, "closeOpenedPages() start")
        BulletinSdk.closeBulletin()
        WebPortalSdk.closeWebPortal()
        WebPortalSdk.closeBrowser()
        closeMiniWebView()
        // The result callback is dropped before the app is closed, so the web app's onClose finds
        // no callback and the caller is not told 0 for a close it requested.
        webAppResultCallback = null
        openedWebApp?.close()
        openedWebApp = null
    }

    /**
     * Each SDK notification's list of active pages is turned into a JSON array by
     * ActivePage.toJsonArray before reaching the listener; only the count is logged.
     */
    override fun registerUserActionListener(listener: (JSONArray) -> Unit) {
        webViewLogger.d(TAG, "WebUserAction registerUserActionListener()")
        WebViewSdk.registerUserActionListener(UserActionListener { list ->
            webViewLogger.d(TAG, "WebUserAction notification: count=${list.size}")
            val json = ActivePage.toJsonArray(list)
            listener.invoke(json)
        })
    }

    override fun unregisterUserActionListener() {
        webViewLogger.d(TAG, "WebUserAction unregisterUserActionListener()")
        WebViewSdk.unregisterUserActionListener()
    }

    /**
     * Registering replaces any earlier listener; it is read only by notifyWebPageOpened.
     */
    override fun registerWebPageOpenListener(listener: () -> Unit) {
        webViewLogger.d(TAG, "registerWebPageOpenListener()")
        webPageOpenListener = listener
    }

    override fun unregisterWebPageOpenListener() {
        webViewLogger.d(TAG, "unregisterWebPageOpenListener()")
        webPageOpenListener = null
    }

    /**
     * Called just before each page is opened. Listener exceptions are caught, logged and reported
     * so a failing listener cannot stop the page from opening.
     */
    private fun notifyWebPageOpened() {
        try {
            webPageOpenListener?.invoke()
        } catch (e: Exception) {
            webViewLogger.e(TAG, "notifyWebPageOpened() error=${e.stackTraceToString()}")
            eventLogService.reportBusinessException(e)
        }
    }

    /**
     * 客服 SDK 使用的游戏名，按运行环境区分。
     */
    private fun getCustomGameName(): String {
        // Environments other than PROD_INNER, BIZ and TESTIN fall through to the default name.
        return when (RuntimeConfigManager.getEnvironment()) {
            AppEnv.PROD_INNER -> "endfield_cloud_inner"
            AppEnv.BIZ, AppEnv.TESTIN -> "endfield_cloud_biz"
            else -> "cloud_endfield"
        }
    }

    companion object {
        private const val TAG = "WebViewService"
        /**
         * The dataType value in submitted game data that means the game was entered.
         */
        private const val DATA_TYPE_ENTER_GAME = 3
        /**
         * Type codes matched against the type field of red-dot results and used as keys of
         * redDotResultMap.
         */
        private const val BULLETIN_TYPE_GAME = 0
        private const val BULLETIN_TYPE_GATE = 1
        private const val BULLETIN_TYPE_CLOUD = 2
        /**
         * Name passed to openBulletin for the automatic gate popup; the app-side openBulletin uses
         * "cloud" instead. USER_ACTION_NOTIFY_INTERVAL below is the key that initWebViewCoreSdk
         * writes into the core config.
         */
        private const val BULLETIN_TYPE_GATE_NAME = "gate"

        // one channel
        // 通知时间间隔
        private const val USER_ACTION_NOTIFY_INTERVAL = "user_action_notify_interval"
    }
}
