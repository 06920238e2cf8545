/*
 * Re-runs the device security check every five minutes during a game session and hands a verdict
 * matching the session bits to the shared security handler. start posts a delayed task on the UI
 * thread, and each run sends check to an IO thread and posts the next run. This single chain keeps
 * going until the running flag is cleared, either by stop or by a hit.
 */
package com.quadavio.cloud.cloudgame.security

import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.SecurityConfig
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.security.SecurityChecker
import com.quadavio.cloud.security.SecurityHandler
import com.quadavio.cloud.security.SecurityVerdict

class GameSecurityChecker(private val eventLogService: IEventLogService) {

    companion object {
        private const val TAG = "GameSecurityChecker"
        private const val INTERVAL_MS = 5 * 60 * 1000L // 5 min

        /** Verdict bits that are checked during a game session (0x40c). */
        private const val SESSION_BITS: Int = 1036
    }

    private var running = false

    fun start() {
        // Without this guard, a second start would post a second, parallel chain of polls.
        if (running) return
        running = true
        scheduleNext()
    }

    fun stop() {
        running = false
        ThreadUtil.removeUiThreadCallbacks(pollTask)
    }

    private val pollTask = Runnable {
        if (!running) return@Runnable
        // The next run is posted before check finishes, so after a hit that run still fires once
        // and then returns at the flag test.
        ThreadUtil.executeOnIo { check() }
        scheduleNext()
    }

    private fun scheduleNext() {
        ThreadUtil.postToUiThreadDelayed(INTERVAL_MS, pollTask)
    }

    private fun check() {
        val verdict = SecurityChecker.recheck(ContextHolder.application)
        if (!verdict.has(SESSION_BITS)) return
        cloudGameLogger.w(TAG, "check() hit: $verdict")
        running = false

        val cfg = RuntimeConfigManager.getRemoteConfig().security ?: SecurityConfig()
        // The configured block mask is narrowed to the session bits before handling, and a missing
        // security config falls back to a default one.
        SecurityHandler.handle(
            verdict = verdict,
            stage = "session",
            level = cfg.level,
            blockMask = cfg.blockMask and SESSION_BITS,
            isDebug = RuntimeConfigManager.isDebug,
            env = RuntimeConfigManager.getEnvironment().value,
            channel = RuntimeConfigManager.getRemoteConfig().channel.appCode,
            reportException = { t -> eventLogService.reportBusinessException(t) },
            reportEvent = { type, params -> eventLogService.event(type, params) }
        )
    }
}
