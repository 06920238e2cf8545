package com.quadavio.cloud.config

import android.content.Context
import android.util.Log

import org.json.JSONObject

/**
 * OneChannel 配置加载器。
 *
 * 单例对象，负责读取 assets 下的 JSON 配置文件，
 * 解析为 JSONObject 缓存，并暴露各 SDK 节点的 JSONObject 访问方法。
 *
 * 使用方式：
 * ```kotlin
 * // SDK 初始化时调用一次
 * OneChannelConfigHelper.load(context, env)
 *
 * // 业务使用
 * val appCode = OneChannelConfigHelper.getNode("onechannel")?.optString("appCode") ?: ""
 * ```
 */
object OneChannelConfigHelper {

    private const val TAG = "OneChannelConfigHelper"

    /** onechannel 节点 */
    const val NODE_ONE_CHANNEL = "onechannel"

    /** channel SDK */
    const val NODE_CHANNEL = "channel"

    /** customerservice SDK — 客服系统接入 */
    const val NODE_CUSTOMER_SERVICE = "customerservice"

    /** bulletin SDK — 公告系统接入 */
    const val NODE_BULLETIN = "bulletin"

    /** eventlog SDK — 埋点数据采集、上报 */
    const val NODE_EVENT_LOG = "eventlog"

    /** webportal SDK */
    const val NODE_WEB_PORTAL = "webportal"

    /** webviewcore SDK — WebView 容器 */
    const val NODE_WEBVIEW_CORE = "webviewcore"

    /** 必须存在的 SDK 节点列表，缺失将导致解析失败 */
    private val SDK_NODES = arrayOf(
        NODE_CHANNEL,
        NODE_CUSTOMER_SERVICE,
        NODE_BULLETIN,
        NODE_WEB_PORTAL,
        NODE_WEBVIEW_CORE,
    )

    private const val KEY_HG_APP_CODE = "HG_APP_CODE"
    private const val KEY_APP_CODE = "appCode"
    private const val KEY_SDK_ENV = "sdkEnv"
    private const val KEY_APP_ID = "appId"

    @Volatile
    private var config: JSONObject? = null

    /**
     * 配置是否已加载。
     */
    fun isEnabled(): Boolean = config != null

    /**
     * 获取 sdkEnv。
     */
    val sdkEnv: String
        get() = config?.optString(KEY_SDK_ENV) ?: ""

    /**
     * 获取 onechannel.appCode。
     */
    val u8AppCode: String
        get() = getNode(NODE_ONE_CHANNEL)?.optString(KEY_APP_CODE) ?: ""

    /**
     * 获取 channel.HG_APP_CODE。
     */
    val hgAppCode: String
        get() = getNode(NODE_CHANNEL)?.optString(KEY_HG_APP_CODE) ?: ""

    /**
     * 获取 eventlog.appId。
     */
    fun getGameEventLogAppId(): String = getNode(NODE_EVENT_LOG)?.optString(KEY_APP_ID) ?: ""

    /**
     * 根据节点名获取对应的 JSONObject，使用者自行取值。
     *
     * @param name 节点名，如 [NODE_ONE_CHANNEL]、[NODE_CHANNEL]
     * @return 节点内容 JSONObject，未加载或不存在返回 null
     */
    fun getNode(name: String): JSONObject? = config?.optJSONObject(name)

    /**
     * 从 assets 加载配置。
     *
     * @param context ApplicationContext
     * @param env 当前环境，决定加载的配置文件
     */
    fun load(context: Context, env: AppEnv) {
        val fileName = getConfigFileName(env)
        val jsonContent = LocalConfigHelper.readAssetFile(context, fileName)
        // A missing or empty asset returns early and leaves any previously loaded config in place.
        if (jsonContent.isNullOrEmpty()) {
            Log.w(TAG, "load() assets not found: $fileName")
            return
        }
        // A file that fails validation sets config back to null, which disables every getter even
        // if an earlier load succeeded.
        config = parse(jsonContent)
        Log.d(TAG, "load() $fileName enabled=${isEnabled()}, sdkEnv=$sdkEnv")
    }

    /**
     * 获取指定环境对应的配置文件名。
     *
     * @param env 应用环境
     * @return config 文件名
     */
    fun getConfigFileName(env: AppEnv) =
        "onechannel_${EnvironmentManager.getOneChannelEnvName(env)}.json"

    /**
     * 解析 JSON 字符串为 JSONObject。
     *
     * @param content JSON 字符串
     * @return 解析后的 JSONObject，解析失败返回 null
     */
    internal fun parse(content: String): JSONObject? {
        return try {
            // Each failed check returns null from parse() itself, since also is inline, so a
            // config is cached only when it passes every check.
            JSONObject(content).also {
                // 必须项：sdkEnv 不能为空
                val sdkEnv = it.optString(KEY_SDK_ENV)
                if (sdkEnv.isEmpty()) {
                    Log.e(TAG, "parse() sdkEnv is empty")
                    return null
                }
                // 必须节点：SDK 节点全部存在（如 channel、bulletin 等）
                val missingNode = SDK_NODES.firstOrNull { nodeName ->
                    it.optJSONObject(nodeName) == null
                }
                // Only the first missing node is logged. eventlog is not in SDK_NODES, so
                // getGameEventLogAppId() can return an empty string on a loaded config.
                if (missingNode != null) {
                    Log.e(TAG, "parse() node missing: $missingNode")
                    return null
                }
                // 必须项：onechannel.appCode 不能为空
                val u8AppCode = it.optJSONObject(NODE_ONE_CHANNEL)?.optString(KEY_APP_CODE)
                // The safe call yields null when onechannel is absent, so an absent node fails
                // here like an empty appCode.
                if (u8AppCode.isNullOrEmpty()) {
                    Log.e(TAG, "parse() onechannel.$KEY_APP_CODE is empty")
                    return null
                }
                // 必须项：channel.HG_APP_CODE 不能为空
                val hgAppCode = it.optJSONObject(NODE_CHANNEL)?.optString(KEY_HG_APP_CODE)
                if (hgAppCode.isNullOrEmpty()) {
                    Log.e(TAG, "parse() channel.$KEY_HG_APP_CODE is empty")
                    return null
                }
            }
        } catch (e: Exception) {
            // Malformed JSON makes the constructor throw; it is logged and handled like a failed
            // check.
            Log.e(TAG, "parse() ex=$e")
            null
        }
    }
}
