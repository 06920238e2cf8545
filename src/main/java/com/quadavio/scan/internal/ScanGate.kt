/*
 * Holds the single scan session allowed at a time and routes its result or cancellation to the
 * caller's ScanCallback. acquire claims the session and issues a random session ID. The scanning
 * side passes that ID back to notifyScanned, consume, notifyCancel and reset, each of which
 * compares it under the object's lock, so calls from an ended session do nothing. The expected
 * order is acquire, then notifyScanned followed by consume, or notifyCancel, and finally reset,
 * which clears isScanning so the next acquire can succeed. Callbacks run outside the lock.
 */
package com.quadavio.scan.internal

import com.quadavio.scan.ScanCallback
import com.quadavio.scan.ScanCancelReason
import com.quadavio.scan.ScanConfig
import com.quadavio.scan.ScanSession
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * 单活守卫：全局仅允许一个扫描会话。
 * - acquire：申请独占；已有会话时返回 false。
 * - notifyScanned / notifyCancel：仅当会话 ID 与当前会话一致时才投递回调。
 * - 若传入启动页 Activity，则记录其弱引用与类名。
 */
object ScanGate {

    private const val TAG = "LS-ScanTrace"

    /**
     * Volatile so it can be read without the lock; it is written only inside synchronized methods.
     */
    @Volatile
    var isScanning: Boolean = false
        private set
    var config: ScanConfig? = null
        private set
    var callback: ScanCallback? = null
        private set
    /**
     * Held weakly so the gate does not keep the launching Activity alive; the class name stays
     * available for logging even after the referent is collected.
     */
    private var launcherActivityRef: WeakReference<Any>? = null
    private var launcherActivityName: String? = null

    /**
     * 当前 START 对应的会话 ID。在 acquire 中生成，用于 SCAN/END 对齐：
     * onScanned/onCancel 时若 session 不匹配或已 null，则丢弃回调。
     */
    var scanSessionId: String? = null
        private set

    @Synchronized
    fun acquire(config: ScanConfig, callback: ScanCallback, launcherActivity: Any? = null): Boolean {
        // A second START while one is active is refused without touching the existing config,
        // callback or session ID.
        if (isScanning) {
            config.logger?.log(TAG, "START rejected(BUSY) while scan=${shortSessionId(scanSessionId)} running")
            return false
        }
        isScanning = true
        this.config = config
        this.callback = callback
        launcherActivityRef = launcherActivity?.let { WeakReference(it) }
        launcherActivityName = launcherActivity?.javaClass?.name
        // A fresh random UUID per acquire lets later calls tell this session apart from one that
        // ended and was replaced.
        scanSessionId = UUID.randomUUID().toString()
        config.logger?.log(TAG, "START scan=${shortSessionId(scanSessionId)} acquire ok")
        return true
    }

    @Synchronized
    fun hasLauncherActivity(): Boolean = launcherActivityRef?.get() != null

    @Synchronized
    fun isLauncherActivity(activity: Any): Boolean = launcherActivityRef?.get() === activity

    @Synchronized
    fun launcherActivityNameForLog(): String? = launcherActivityName

    /**
     * 投递识别结果。仅当 ownerSessionId 与当前会话一致时才调用 onScanned；不一致时丢弃。
     */
    fun notifyScanned(ownerSessionId: String, rawUrl: String, session: ScanSession) {
        // The callback is read under the lock but invoked after leaving it, so callback code that
        // calls back into the gate never runs while holding the lock. It is not cleared here;
        // consume does that.
        val (cb, effectiveConfig, currentSessionId) = synchronized(this) {
            val current = scanSessionId
            // A mismatched or null current ID yields no callback, and the call is only logged.
            val cb = if (current == ownerSessionId) callback else null
            Triple(cb, config, current)
        }
        effectiveConfig?.logger?.log(TAG, "SCAN scan=${shortSessionId(ownerSessionId)} current=${shortSessionId(currentSessionId)} onScanned deliver=${cb != null}")
        cb?.onScanned(rawUrl, session)
    }

    /**
     * 识别成功已由 notifyScanned 投递完成：清空当前会话的回调，之后不再调用 onCancel；config 保留用于日志。
     */
    fun consume(ownerSessionId: String) {
        val (effectiveConfig, currentSessionId, applied) = synchronized(this) {
            val applied = scanSessionId == ownerSessionId
            if (applied) {
                // Clearing the callback stops a later notifyCancel for the same session from
                // delivering; isScanning stays true until reset.
                callback = null
            }
            Triple(config, scanSessionId, applied)
        }
        effectiveConfig?.logger?.log(TAG, "END scan=${shortSessionId(ownerSessionId)} current=${shortSessionId(currentSessionId)} consume(success) applied=$applied")
    }

    /**
     * 投递取消并清空回调。若回调已被清空（如已 consume），本方法不会二次回调。
     * 仅当 ownerSessionId 与当前会话一致时才调用 onCancel。
     */
    fun notifyCancel(ownerSessionId: String, reason: ScanCancelReason) {
        val (cb, effectiveConfig, currentSessionId) = synchronized(this) {
            val current = scanSessionId
            val cb = if (current == ownerSessionId) callback else null
            val effectiveConfig = config
            // Cleared in the same lock as the read, so two cancels for one session deliver
            // onCancel at most once.
            if (current == ownerSessionId) callback = null
            Triple(cb, effectiveConfig, current)
        }
        effectiveConfig?.logger?.log(TAG, "END scan=${shortSessionId(ownerSessionId)} current=${shortSessionId(currentSessionId)} onCancel reason=$reason deliver=${cb != null}")
        cb?.onCancel(reason)
    }

    /** 当前会话是否仍有效。 */
    @Synchronized
    fun isCurrentSession(ownerSessionId: String?): Boolean = ownerSessionId != null && scanSessionId == ownerSessionId

    /**
     * 释放独占并清空引用。仅当 ownerSessionId 与当前会话一致时执行 reset，避免误清新请求。
     */
    @Synchronized
    fun reset(ownerSessionId: String) {
        // A reset carrying an old ID that arrives after a new acquire is ignored, so the new
        // session stays intact.
        if (scanSessionId != ownerSessionId) {
            config?.logger?.log(TAG, "END scan=${shortSessionId(ownerSessionId)} current=${shortSessionId(scanSessionId)} reset ignored(stale)")
            return
        }
        resetLocked()
    }

    /** 强制重置；不校验 session */
    @Synchronized
    fun reset() {
        resetLocked()
    }

    private fun resetLocked() {
        isScanning = false
        config = null
        callback = null
        launcherActivityRef = null
        launcherActivityName = null
        scanSessionId = null
    }

    /**
     * The first eight characters of the UUID, or the text null, keep log lines short.
     */
    private fun shortSessionId(id: String?): String = id?.take(8) ?: "null"
}
