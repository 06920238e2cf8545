/*
 * Averages network and video statistics over each minute of active play, where active means
 * streaming, in the foreground and connected at once. onStreamStart opens timing, setForeground
 * and setIsConnected bank or resume active time, and addSample sums recognised numeric keys. poll
 * returns a MinuteStatistics once a minute of active time has built up, then clears the sums and
 * carries any surplus time forward. All state is read and written under one lock.
 */
package com.quadavio.cloud.cloudgame.bridge

import android.os.SystemClock

import com.quadavio.cloud.cloudgame.utils.cloudGameLogger

import javax.inject.Inject
import javax.inject.Singleton

import org.json.JSONException
import org.json.JSONObject

/**
 * Supplies per-minute averaged network/video statistics.
 */
@Singleton
class GameStatisticsHelper @Inject constructor() {
    companion object {
        private const val TAG = "GameStatisticsHelper"
        /**
         * A period is measured in active milliseconds, not wall time.
         */
        private const val PERIOD_MILLIS = 60_000L
        /**
         * Lowercase names that addSample accepts; any other key is ignored.
         */
        private val STAT_KEYS = setOf(
            "bitrate",
            "bandwidth",
            "serverfps",
            "fps",
            "decodefps",
            "renderfps",
            "decodectime",
            "jank",
            "bigjank",
            "latency",
            "packetloss",
            "packetlosscont",
            "packetlossrate",
            "packetlosstime",
        )
    }

    private val lock = Any()
    /**
     * Per-key running totals and sample counts since the last poll or reset; insertion order sets
     * the key order of the averaged JSON.
     */
    private val sums = linkedMapOf<String, Double>()
    private val counts = linkedMapOf<String, Int>()
    /**
     * Active time banked from spans already closed in the current period.
     */
    private var accumulatedActiveMillis: Long = 0
    /**
     * Start of the open active span, or 0 when none is open; currentPeriodActiveMillis counts time
     * from it only while active.
     */
    private var activeSinceMs: Long = 0
    private var minuteCount: Int = 0
    private var streaming: Boolean = false
    /**
     * foreground and connected both start true, so a stream counts as active as soon as it starts.
     */
    private var foreground: Boolean = true
    private var connected: Boolean = true

    private fun isActive(): Boolean = streaming && foreground && connected

    fun onStreamStart() {
        synchronized(lock) {
            streaming = true
            foreground = true
            connected = true
            accumulatedActiveMillis = 0
            activeSinceMs = SystemClock.elapsedRealtime()
            sums.clear()
            counts.clear()
            minuteCount = 0
        }
    }

    /**
     * After a stop, poll returns null; minuteCount keeps its value until the next onStreamStart.
     */
    fun onStreamStop() {
        synchronized(lock) {
            streaming = false
            accumulatedActiveMillis = 0
            activeSinceMs = 0
            sums.clear()
            counts.clear()
        }
    }

    fun setForeground(value: Boolean) {
        cloudGameLogger.d(TAG, "setForeground() value=$value")
        synchronized(lock) {
            if (foreground == value) return
            // A repeated value returns early; otherwise activity before and after the change is
            // compared.
            val wasActive = isActive()
            foreground = value
            applyActiveTransition(wasActive)
        }
    }

    fun setIsConnected(value: Boolean) {
        cloudGameLogger.d(TAG, "setConnected() value=$value")
        synchronized(lock) {
            if (connected == value) return
            val wasActive = isActive()
            connected = value
            applyActiveTransition(wasActive)
        }
    }

    /**
     * Time moves only when overall activity flips: becoming active opens a span, and becoming
     * inactive banks it. Example: active from 10_000 ms and backgrounded at 25_000 ms adds 15_000
     * ms.
     */
    private fun applyActiveTransition(wasActive: Boolean) {
        val nowActive = isActive()
        when {
            !wasActive && nowActive -> {
                activeSinceMs = SystemClock.elapsedRealtime()
            }
            wasActive && !nowActive -> {
                if (activeSinceMs > 0) {
                    accumulatedActiveMillis += SystemClock.elapsedRealtime() - activeSinceMs
                    activeSinceMs = 0
                }
            }
        }
    }

    fun addSample(netData: JSONObject) {
        synchronized(lock) {
            // Samples taken while inactive are dropped, so the averages cover active play only.
            if (!isActive()) return
            val keys = netData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Keys match without regard to case, so "FPS" is summed under "fps".
                val lower = key.lowercase()
                if (lower !in STAT_KEYS) continue
                val value = asFiniteDoubleOrNull(netData.opt(key)) ?: continue
                sums[lower] = (sums[lower] ?: 0.0) + value
                counts[lower] = (counts[lower] ?: 0) + 1
            }
        }
    }

    @Throws(JSONException::class)
    fun poll(): MinuteStatistics? {
        synchronized(lock) {
            if (!streaming) return null
            val periodMillis = currentPeriodActiveMillis()
            if (periodMillis < PERIOD_MILLIS) return null
            minuteCount++
            val avgData = JSONObject()
            for ((key, count) in counts) {
                if (count > 0) {
                    avgData.put(key, ((sums[key] ?: 0.0) / count).toFloat())
                }
            }
            sums.clear()
            counts.clear()
            // Example: with 75_000 ms active, averages are returned, 15_000 ms is kept for the
            // next period, and the span restarts if still active.
            accumulatedActiveMillis = periodMillis - PERIOD_MILLIS
            activeSinceMs = if (isActive()) SystemClock.elapsedRealtime() else 0
            return MinuteStatistics(minuteCount = minuteCount, avgData = avgData)
        }
    }

    private fun currentPeriodActiveMillis(): Long {
        val activeNow = if (isActive() && activeSinceMs > 0) {
            SystemClock.elapsedRealtime() - activeSinceMs
        } else {
            0L
        }
        return accumulatedActiveMillis + activeNow
    }

    /**
     * Numbers and numeric strings pass, so "12.5" gives 12.5; "abc", NaN or infinity give null,
     * and that key is skipped.
     */
    private fun asFiniteDoubleOrNull(value: Any?): Double? {
        val number = when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        } ?: return null
        return number.takeIf { it.isFinite() }
    }
}
