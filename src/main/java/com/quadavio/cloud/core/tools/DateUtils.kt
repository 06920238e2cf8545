/*
 * Gives local seconds, uptime seconds, date formatting and an estimate of server time.
 * updateServerTimeDiff stores a server reading with the elapsedRealtime at that moment.
 * currentServerTimeSeconds adds the monotonic time elapsed since then, so later wall-clock changes
 * do not shift the estimate. Both take serverTimeLock, so the three anchor fields are always read
 * and written together.
 */
package com.quadavio.cloud.core.tools

import android.os.SystemClock
import com.quadavio.cloud.core.coreLogger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    private const val TAG = "DateUtils"

    /**
     * 与服务端对齐后的「锚点」：记录对齐时刻的服务端时间与本机 [SystemClock.elapsedRealtime]。
     * [currentServerTimeSeconds] 据此推算服务端当前秒级时间。
     */
    private val serverTimeLock = Any()
    private var serverTimeAnchored = false
    private var anchorServerSeconds = 0L
    private var anchorElapsedRealtimeMs = 0L

    /**
     * 获取当前时间（秒级）
     * @return 当前系统秒级时间戳
     */
    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000

    /**
     * 获取设备启动以来经过的时间(秒级)
     * @return 设备启动以来经过的时间(秒级)
     */
    fun getElapsedTimeSecond(): Long = SystemClock.elapsedRealtime() / 1000

    /**
     * 当前服务端时间（秒级），与 [updateServerTimeDiff] 对齐；未对齐前回退为系统秒级时间。
     */
    fun currentServerTimeSeconds(): Long =
        synchronized(serverTimeLock) {
            if (!serverTimeAnchored) {
                System.currentTimeMillis() / 1000
            } else {
                // Example: anchored at 1000 s when elapsedRealtime was 50000 ms; at 52500 ms the
                // delta is 2500, and integer division gives 1000 + 2 = 1002.
                val deltaMs = SystemClock.elapsedRealtime() - anchorElapsedRealtimeMs
                anchorServerSeconds + deltaMs / 1000
            }
        }

    /**
     * 使用服务端当前秒级时间对齐本地单调时钟。
     */
    fun updateServerTimeDiff(serverSeconds: Long) {
        synchronized(serverTimeLock) {
            anchorElapsedRealtimeMs = SystemClock.elapsedRealtime()
            anchorServerSeconds = serverSeconds
            serverTimeAnchored = true
            coreLogger.d(
                TAG,
                "updateServerTimeDiff(): serverSeconds=$serverSeconds, anchorElapsedRealtimeMs=$anchorElapsedRealtimeMs",
            )
        }
    }

    /**
     * 格式化日期
     * @param timestamp 时间戳
     * @param pattern 格式化格式
     * @return 格式化后的日期字符串
     */
    fun formatTimestamp(timestamp: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // timestamp is read as milliseconds.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
}
