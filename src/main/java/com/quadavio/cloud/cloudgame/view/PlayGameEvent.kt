/*
 * Builds analytics events for the cloud game streaming session and sends each one through the
 * IEventLogService passed in, as an event name plus a map of fields. Most methods take the session
 * id as an argument, but trackPipelineUpstream reads it from PlayGameEventBridge, so the bridge
 * must be initialized before upstream results are reported. Three methods can return early without
 * sending anything: downstream commands with the log-event key, upstream sensor events, and SDK
 * callbacks whose code is in welinkSkipCodes. Many numeric fields are converted to Long before
 * they go into the map.
 */
package com.quadavio.cloud.cloudgame.view

import android.text.TextUtils
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.model.NetSpeedInfo
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.model.CloudCallResultCode
import com.quadavio.cloud.core.model.CloudCommandModel
import com.quadavio.cloud.core.model.CloudEventKey
import com.quadavio.cloud.core.model.CloudGlobalEvent
import com.quadavio.cloud.core.tools.data.HawkWrapper
import org.json.JSONObject

/** 云游戏埋点辅助。 */
object PlayGameEvent {

    private const val TAG = "PlayGameEvent"

    // 回调码在此集合中时不触发 welinkSdkCallback 上报。
    private val welinkSkipCodes = setOf(
        6066,
        6087,
        6091,
        6092,
        6093,
        6094,
        6099,
    )

    /**
     * 启动页曝光。
     */
    fun trackLaunchPageShow(eventLog: IEventLogService, sessionId: String) {
        eventLog.event(
            "cloudgame_homepage_gamelaunch_launchpage_show",
            hashMapOf("session_id" to sessionId),
        )
    }

    /**
     * 画面显示曝光，字段取自本地持久化的设置：
     * - settings_fps：30 帧为 1，其余为 2
     * - settings_graphic：码率档位 + 1
     * - settings_enhance：画质增强开启为 1，关闭为 0
     * - settings_network：[GameSettingHelper.readNetworkStateMode] 的值
     *
     * @param launchSec 启动时长（秒）
     */
    fun trackGamingGraphicsShow(eventLog: IEventLogService, launchSec: Double) {
        // The stored value is cast to Number and then converted with toInt, so any numeric type
        // read back is accepted. For example, a stored 60 reports settings_fps 2, and a stored 30
        // reports 1.
        val fps = (HawkWrapper.get("SETTING_FPS", GameSettingHelper.DEFAULT_FPS) as Number).toInt()
        val fpsField: Int = if (fps == 30) 1 else 2
        val bitratePos = (HawkWrapper.get(
            "SETTING_BITRATE",
            GameSettingHelper.DEFAULT_BITRATE
        ) as Number).toInt()
        // The stored bitrate position is reported plus one. For example, position 0 becomes 1 and
        // position 2 becomes 3.
        val bitrateField: Long = (bitratePos + 1).toLong()
        val enhance = HawkWrapper.get(
            "OPEN_RESOLUTION_ENABLED",
            true,
        )
        val enhanceField: Long = if (enhance) 1L else 0L
        val networkField: Long = GameSettingHelper.readNetworkStateMode().toLong()
        eventLog.event(
            "cloudgame_streaming_gaming_graphics_show",
            hashMapOf(
                "settings_fps" to fpsField,
                "settings_graphic" to bitrateField,
                "settings_enhance" to enhanceField,
                "settings_network" to networkField,
                "launch_sec" to launchSec,
            ),
        )
    }

    /**
     * Copies every key of the speed info's netData into a new JSONObject with the key lowercased,
     * then sends the copy with the session id. If two keys differ only in case, the one iterated
     * later overwrites the earlier one. A null info is only logged at debug level. Any exception
     * thrown while copying or sending is caught and logged, so callers never see a failure from
     * this method.
     */
    fun trackGamingNetworkRecord(eventLog: IEventLogService, sessionId: String, info: NetSpeedInfo?) {
        if (info == null) {
            cloudGameLogger.d(TAG, "trackGamingNetworkRecord info = null")
            return
        }
        try {
            val statisticsData = JSONObject()
            val source = info.netData
            val keys = source.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                statisticsData.put(key.lowercase(), source[key])
            }
            eventLog.event(
                "cloudgame_streaming_gaming_network_record",
                hashMapOf(
                    "session_id" to sessionId,
                    "statistics_data" to statisticsData,
                ),
            )
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "trackGamingNetworkRecord error")
        }
    }

    /**
     * The averaged statistics object is sent as given, without copying or lowercasing its keys.
     * Only minuteCount is converted to Long.
     */
    fun trackGamingNetworkAvgRecord(
        eventLog: IEventLogService,
        sessionId: String,
        avgStatisticsData: JSONObject,
        minuteCount: Int,
    ) {
        eventLog.event(
            "cloudgame_streaming_gaming_network_avgrecord",
            hashMapOf(
                "session_id" to sessionId,
                "avg_statistics_data" to avgStatisticsData,
                "minute_count" to minuteCount.toLong(),
            ),
        )
    }

    /** 下行通信结果。key 为 CloudEventLogEvent 时跳过上报。 */
    fun trackPipelineDownstream(eventLog: IEventLogService, model: CloudCommandModel, sessionId: String) {
        if (TextUtils.equals(model.key, CloudEventKey.CloudEventLogEvent.key)) return
        eventLog.event(
            "cloudgame_streaming_pipeline_downstream_result",
            hashMapOf(
                "event_id" to model.eventId.toLong(),
                "key" to model.key,
                "data" to model.data,
                "cloud_launch_id" to model.cloudLaunchId,
                "session_id" to sessionId,
            ),
        )
    }

    /**
     * 上行通信结果。key 为 SensorEvent 时跳过上报。
     */
    fun trackPipelineUpstream(
        eventLog: IEventLogService,
        key: String,
        isGlobalEvent: Boolean,
        eventId: Int,
        data: Any,
        resultCode: CloudCallResultCode,
    ) {
        if (key == CloudGlobalEvent.SensorEvent.key) return
        // Only COMMAND_NOT_SUPPORTED gets a failure message. Every other result code reports
        // "success" in message, while the code field still carries the actual resultCode value.
        val message = when (resultCode) {
            CloudCallResultCode.COMMAND_NOT_SUPPORTED -> "CloudCommand is not support by client"
            else -> "success"
        }
        // The session id is read from the bridge's provider at call time, not passed in, so
        // PlayGameEventBridge.init must have run first.
        val sessionId = PlayGameEventBridge.sessionId()
        eventLog.event(
            "cloudgame_streaming_pipeline_upstream_result",
            hashMapOf(
                "event_id" to eventId.toLong(),
                "code" to resultCode.code.toLong(),
                "key" to key,
                "data" to data.toString(),
                "is_global_event" to isGlobalEvent,
                "message" to message,
                "session_id" to sessionId,
            ),
        )
    }

    fun trackWelinkSdkCallback(
        eventLog: IEventLogService,
        code: Int,
        message: String?,
        sessionId: String,
    ) {
        // Codes in welinkSkipCodes return before anything is sent. A null message is replaced by
        // an empty string, so the map never holds null.
        if (welinkSkipCodes.contains(code)) return
        eventLog.event(
            "cloudgame_streaming_welinksdk_callback_result",
            hashMapOf(
                "message" to (message ?: ""),
                "wlcode" to code.toLong(),
                "session_id" to sessionId,
            ),
        )
    }

    /**
     * Sent with an empty field map. Only the event name identifies it.
     */
    fun trackFloatingBallMenuShow(eventLog: IEventLogService) {
        eventLog.event("cloudgame_streaming_floatingball_menu_show", hashMapOf())
    }

    /**
     * 浮球面板点击上报。
     *
     * @param funcType [FuncType] 中的入口类型常量
     * @param from 点击前状态；为 null 时不写入 args
     * @param to 点击后状态；为 null 时不写入 args
     */
    fun trackFloatingBallMenuClick(
        eventLog: IEventLogService,
        funcType: Long,
        from: Long?,
        to: Long?,
    ) {
        // args is typed as HashMap<String, Any>, so it cannot hold null values. A null from or to
        // is left out of the map instead of being stored as null.
        val args: HashMap<String, Any> = hashMapOf("func_type" to funcType)
        if (from != null) args["from"] = from
        if (to != null) args["to"] = to
        eventLog.event("cloudgame_streaming_floatingball_menu_click", args)
    }

    /**
     * banner 点击上报。
     */
    fun trackFloatingBallBannerClick(eventLog: IEventLogService, bannerId: Long) {
        eventLog.event("cloudgame_streaming_floatingball_banner_click", hashMapOf("banner_id" to bannerId))
    }

    /**
     * These are the func_type codes that callers pass to trackFloatingBallMenuClick.
     */
    object FuncType {
        const val EXIT_AREA = 1L                  // 退出专区
        const val BTN_RENEW = 2L                  // 续费
        const val BTN_RECHARGE = 3L               // 充值
        const val BITRATE_CONTAINERS = 4L         // 码率档位
        const val FPS_CONTAINERS = 5L             // 帧率档位
        const val SWITCH_QUALITY_ENHANCE = 6L     // 画质增强
        const val SWITCH_NETWORK_STATUS = 7L      // 网络状态
        const val DOWNLOAD_GAME = 8L              // 下载游戏
        const val CUSTOM_SERVICE = 9L             // 联系客服
    }

    /**
     * 画面显示期间退出游戏上报。
     *
     * @param reason 退出原因
     */
    fun trackGamingGraphicsExit(eventLog: IEventLogService, reason: Long, sessionId: String) {
        // The reason code is sent unchanged alongside the session id.
        eventLog.event(
            "cloudgame_streaming_gaming_graphics_exit",
            hashMapOf(
                "reason" to reason,
                "session_id" to sessionId,
            ),
        )
    }
}
