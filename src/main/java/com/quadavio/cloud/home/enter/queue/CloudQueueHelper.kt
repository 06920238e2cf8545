/*
 * Builds the request bodies for the node list and the queue or enter call, reads queue status
 * values and formats wait estimates. buildQueueBody gathers the screen size, the symmetrical safe
 * area, the remote command-line template, the app version name and the stored frame rate into one
 * QueueDispatchBody. buildWaitTime maps a minute count to a value and unit pair, and
 * formatWaitTime joins the two.
 */
package com.quadavio.cloud.home.enter.queue

import android.text.TextUtils
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.model.WLNodeBean
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.retrofit.request.GetNodeListBody
import com.quadavio.cloud.core.retrofit.request.QueueDispatchBody
import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.request.RequestNode
import com.quadavio.cloud.core.retrofit.response.DispatchData
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.utils.SafeAreaManager
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.utils.homeLogger
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

internal object CloudQueueHelper {
    private const val TAG = "CloudQueueHelper"
    /**
     * Estimates at or above this are shown with the over-90 text instead of the number.
     */
    private const val WAIT_TIME_MAX_MINUTES = 90
    private const val PLATFORM = 1
    private const val BIT_RATE = 10000
    /**
     * Status values compared against DispatchData.status and CloudQueueModel.status.
     */
    private const val QUEUEING = 1
    private const val READY = 2
    private const val RUNNING = 3
    private const val CLOSED = 4

    /**
     * 构造节点列表请求体
     */
    fun buildGetNodeListBody(nodeList: List<WLNodeBean>): GetNodeListBody {
        return GetNodeListBody(
            nodeList.map { RequestNode(it.nodeName, it.nodeId, it.pingResult) }
        )
    }

    /**
     * 构造排队或入场请求体
     */
    fun buildQueueBody(
        node: String,
        payType: Int = QueuePayType.FreeType.type,
    ): QueueDispatchBody {
        val realPoint =
            DeviceUtils.getDeviceResolutionPoint(ContextHolder.application)
        // Larger side first, so the text does not depend on orientation: 1080x2400 and 2400x1080
        // both become "2400x1080".
        val resolution = "${realPoint.x.coerceAtLeast(realPoint.y)}x${
            realPoint.x.coerceAtMost(realPoint.y)
        }"
        val padding = SafeAreaManager.getSymmetricalSafeArea(ContextHolder.application)
        // Order is left x top x right x bottom, e.g. insets 80, 0, 80, 0 give "80x0x80x0".
        val paddingText = "${padding.left}x${padding.top}x${padding.right}x${padding.bottom}"
        val touchMode = 1
        // The four arguments fill the remote template's specifiers in order. A template that
        // expects other types or more arguments makes String.format throw.
        val cmdLine = String.format(
            RuntimeConfigManager.remoteConfig.gameConfig.cmdLine,
            touchMode,
            resolution,
            paddingText,
            false
        )
        val clientVersion = AppUtils.getAppVersionName(ContextHolder.application)
        // Frame rate saved in settings, 60 when none is stored.
        val frameRate = HawkWrapper.get("SETTING_FPS", 60)
        homeLogger.d(TAG, "buildQueueBody() cmdLine=$cmdLine")
        // Arguments are positional, so their order must match the QueueDispatchBody constructor.
        return QueueDispatchBody(
            node,
            resolution,
            HGCloudGameSdk.INSTANCE.mediaCodecType,
            BIT_RATE,
            frameRate,
            HGCloudGameSdk.INSTANCE.bizData,
            payType,
            cmdLine,
            clientVersion
        )
    }

    /**
     * 是否需要排队（status == 1）
     */
    fun isNeedToQueue(data: DispatchData): Boolean {
        return data.status == QUEUEING
    }

    /**
     * 是否可以进入游戏（status == 2）
     */
    fun isReadyEnterGame(queueInfo: CloudQueueModel): Boolean {
        // Status 2 alone is not enough: an empty sdkMsg still counts as not ready.
        return queueInfo.status == READY && !TextUtils.isEmpty(queueInfo.sdkMsg)
    }

    fun formatWaitTime(minutes: Int): String {
        return buildWaitTime(minutes).text
    }

    /**
     * Branch order matters: 0 is checked before the range tests, and 90 or more before the plain
     * positive case. Examples: 45 gives "45" plus the minute unit, 120 gives the over-90 text, and
     * -1, the model's default, falls to the default text.
     */
    fun buildWaitTime(minutes: Int): WaitTime {
        return when {
            minutes == 0 -> WaitTime(
                value = UiUtils.getString(R.string.cloud_queue_wait_time_value_zero),
                unit = UiUtils.getString(R.string.cloud_queue_wait_time_unit_second),
            )

            minutes >= WAIT_TIME_MAX_MINUTES -> WaitTime(
                value = UiUtils.getString(R.string.cloud_queue_wait_time_value_over_90),
                unit = UiUtils.getString(R.string.cloud_queue_wait_time_unit_minute),
            )

            minutes > 0 -> WaitTime(
                value = minutes.toString(),
                unit = UiUtils.getString(R.string.cloud_queue_wait_time_unit_minute),
            )

            else -> WaitTime(
                value = UiUtils.getString(R.string.cloud_queue_wait_time_value_default),
                unit = UiUtils.getString(R.string.cloud_queue_wait_time_unit_minute),
            )
        }
    }

    data class WaitTime(
        val value: String,
        val unit: String,
    ) {
        /**
         * Built on each read with no separator, so it depends on the string resources carrying any
         * spacing.
         */
        val text: String
            get() = "$value$unit"
    }
}
