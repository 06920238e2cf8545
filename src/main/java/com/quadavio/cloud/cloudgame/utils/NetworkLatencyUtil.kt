/*
 * Turns raw network stats into the colors and texts shown in the in-game network panel.
 * getNetworkStateDisplay formats loss rate, bandwidth and fps the same way in every mode. It then
 * picks the latency color, text and image level. In detail mode these come from getNetworkLevel,
 * and for any other mode value they come from combined latency and loss thresholds.
 */
package com.quadavio.cloud.cloudgame.utils

import androidx.core.content.ContextCompat
import com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.cloudgame.R as CloudGameR

object NetworkLatencyUtil {

    /** 简易模式下延迟超过该值，网络很差 */
    private const val LATENCY_BAD = 200

    /** 简易模式下延迟超过该值，网络不稳定 */
    private const val LATENCY_UNSTABLE = 50

    /** 丢包率 >= 10%，网络和延迟很不好 */
    private const val LOSS_RATE_BAD = 10.0

    /** 丢包率 >= 4%，网络和延迟一般 */
    private const val LOSS_RATE_UNSTABLE = 4.0

    /** 延迟显示上限，达到后显示溢出文案 */
    private const val LATENCY_DISPLAY_MAX = 999

    /** 1 MB = 1024 * 1024 bytes */
    private const val BYTES_PER_MB = 1024.0 * 1024.0

    fun getNetworkStateDisplay(
        mode: Int,
        latency: Int,
        packetLossRate: Double,
        bandWidth: Double,
        renderFps: Int,
    ): NetworkStateDisplay {
        // Colors are resolved from resources on every call through the application context.
        val application = ContextHolder.application
        val goodColor = ContextCompat.getColor(application, R.color.basic_white)
        val warnColor = ContextCompat.getColor(application, R.color.light_status_yellow)
        val errorColor = ContextCompat.getColor(application, R.color.light_status_red)
        // Bounds are inclusive: 4.0 gives warn, 10.0 gives error and 3.99 stays white, in both
        // modes.
        val lossRateColor = when {
            packetLossRate >= LOSS_RATE_BAD -> errorColor
            packetLossRate >= LOSS_RATE_UNSTABLE -> warnColor
            else -> goodColor
        }
        val lossRateDisplay = UiUtils.getStringFormat(
            CloudGameR.string.network_state_loss_rate_format,
            packetLossRate
        )
        // Dividing by 1024*1024 turns bytes into MB, so 2097152 reaches the format as 2.0.
        val bandWidthDisplay = UiUtils.getStringFormat(
            CloudGameR.string.network_state_band_width_format,
            bandWidth / BYTES_PER_MB
        )
        // Fps is shown as the plain number, with no format.
        val fpsDisplay = renderFps.toString()

        return when (mode) {
            // 详细模式
            NetworkStateModeEnum.DETAIL.value -> {
                // Detail mode colors latency from latency alone and ignores packet loss; for
                // example, latency 120 maps to level 1 and the warn color.
                val (latencyColor, latencyText, imageLevel) = when (val level =
                    getNetworkLevel(latency)) {
                    1 -> Triple(
                        warnColor,
                        UiUtils.getStringFormat(CloudGameR.string.network_state_latency_format, latency),
                        level
                    )

                    2 -> Triple(
                        errorColor,
                        if (latency >= LATENCY_DISPLAY_MAX) {
                            UiUtils.getString(CloudGameR.string.network_state_latency_overflow)
                        } else {
                            UiUtils.getStringFormat(CloudGameR.string.network_state_latency_format, latency)
                        },
                        level
                    )

                    else -> Triple(
                        goodColor,
                        UiUtils.getStringFormat(CloudGameR.string.network_state_latency_format, latency),
                        level
                    )
                }
                NetworkStateDisplay(
                    latencyColor = latencyColor,
                    latencyText = latencyText,
                    imageLevel = imageLevel,
                    lossRate = lossRateDisplay,
                    lossRateColor = lossRateColor,
                    bandWidth = bandWidthDisplay,
                    fps = fpsDisplay
                )
            }

            // 以简易文字提示模式
            else -> {
                // Simple mode joins latency and loss with or, checking the worst case first:
                // latency 30 with loss 12.0 is already bad, and latency 120 with loss 1.0 is
                // unstable.
                val (latencyColor, latencyText, imageLevel) = when {
                    // Latency bounds here are strict (201 is bad, 200 is unstable), while the loss
                    // bounds are inclusive.
                    latency > LATENCY_BAD || packetLossRate >= LOSS_RATE_BAD -> Triple(
                        errorColor,
                        UiUtils.getString(CloudGameR.string.cloud_game_network_bad),
                        2
                    )

                    latency > LATENCY_UNSTABLE || packetLossRate >= LOSS_RATE_UNSTABLE -> Triple(
                        warnColor,
                        UiUtils.getString(CloudGameR.string.cloud_game_network_unstable),
                        1
                    )

                    else -> Triple(
                        goodColor,
                        UiUtils.getStringFormat(CloudGameR.string.network_state_latency_format, latency),
                        0
                    )
                }
                NetworkStateDisplay(
                    latencyColor = latencyColor,
                    latencyText = latencyText,
                    imageLevel = imageLevel,
                    lossRate = lossRateDisplay,
                    lossRateColor = lossRateColor,
                    bandWidth = bandWidthDisplay,
                    fps = fpsDisplay
                )
            }
        }
    }

    /**
     * 根据延迟计算网络连接级别
     *
     * @return 0: 网络和延迟很好, 1: 网络和延迟一般, 2: 网络和延迟很不好
     */
    fun getNetworkLevel(latency: Int): Int {
        // Latency of 80 or less, including negatives, gives 0; 81 to 150 gives 1; 151 and up gives
        // 2. These bounds differ from the simple-mode bounds of 50 and 200.
        return when {
            latency in Int.MIN_VALUE..80 -> 0
            latency in 81..150 -> 1
            latency > 150 -> 2
            else -> 0
        }
    }
}
