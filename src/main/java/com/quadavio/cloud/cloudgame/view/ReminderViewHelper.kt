/*
 * Schedules a single reminder strip for two kinds of content. Ordinary reminders (the
 * mobile-network warning and server runtime notices) wait in a FIFO queue and are shown one at a
 * time with auto-hide. A persistent long-idle countdown banner takes over from that queue. The
 * queue moves forward only through showNextNormalIfIdle. That method is called after an enqueue,
 * after an auto-hide callback, after a cancellation and when the banner is dismissed. While the
 * banner is visible it blocks the queue, and its entry and exit call into the attached
 * ServerMessageUIHelper. lastNetworkState is shared by game start, network changes and banner exit
 * to decide whether the mobile-network reminder is queued.
 */
package com.quadavio.cloud.cloudgame.view

import android.os.Handler
import android.os.Looper
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.message.RuntimeNoticeTextResolver
import com.quadavio.cloud.cloudgame.message.ServerMessageDataType
import com.quadavio.cloud.cloudgame.message.ServerMessageUIHelper
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.NetworkState
import com.quadavio.cloud.core.tools.NetworkUtils
import com.quadavio.cloud.core.tools.UiUtils
import org.json.JSONObject

/**
 * 提示条（[ReminderView]）的调度与文案：常规提示入队、长时间无操作与移动网络提示的抢占/恢复。
 *
 * 与 [ServerMessageUIHelper] 的衔接由 Helper 内直接注入：
 * - 长时间无操作抢占到 runtime notice 时调 [ServerMessageUIHelper.pauseStreamNoticePresentation]；
 * - 其它需要重算 UI 时直接调 [ServerMessageUIHelper.reevaluatePresentation]。
 *
 * server runtime notice 通过 [presentRuntimeNotice] 把文案丢到本 Helper 的常规队列。
 */
internal class ReminderViewHelper(
    private var reminderView: ReminderView,
    private val isGameStarted: () -> Boolean,
) {

    companion object {
        private const val TAG = "ReminderViewHelper"

        /**
         * Upper bound for the server delta that still shows the idle banner; it is also the clamp
         * range for the countdown's starting value.
         */
        private const val SHOW_LONG_TIME_NO_OPTION_MAX_SECONDS: Int = 30

        private const val LONG_TIME_NO_OPTION_TICK_MS: Long = 1_000L
    }

    /**
     * ServerRuntimeNotice calls onConsumed when it auto-hides or its text fails to resolve. When
     * the banner preempts the queue, dropped notices are not passed to onConsumed.
     */
    private sealed class NormalReminder {
        object MobileNetwork : NormalReminder()
        data class ServerRuntimeNotice(
            val item: ServerMessageItem,
            val onConsumed: () -> Unit,
        ) : NormalReminder()
    }

    /**
     * Pending ordinary reminders in arrival order. Duplicates are not filtered, so MobileNetwork
     * can sit in the queue more than once.
     */
    private val normalQueue: ArrayDeque<NormalReminder> = ArrayDeque()
    /**
     * The reminder on screen; null means the queue is idle. It is compared by identity so that a
     * late auto-hide callback from an earlier reminder is ignored.
     */
    private var currentNormal: NormalReminder? = null

    /**
     * Null until syncInitialNetworkState, onGameStarted or handleNetworkChanged sets it.
     * handleNetworkChanged compares it with the new state to detect a transition.
     */
    private var lastNetworkState: NetworkState? = null

    /** 长时间无操作出现/退场时用于驱动其重算展示。 */
    private var messageUIHelper: ServerMessageUIHelper? = null

    /**
     * While true, showNextNormalIfIdle returns early, so new ordinary reminders only pile up in
     * normalQueue.
     */
    private var isLongTimeNoOptionVisible: Boolean = false
    private var longTimeNoOptionSeconds: Int = 0
    private val longTimeNoOptionTickHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept so a pending tick can be removed before rescheduling or on dismissal.
     */
    private var longTimeNoOptionTickRunnable: Runnable? = null

    /** 注入 [ServerMessageUIHelper]，以便转发 pause/reevaluate 调用。 */
    fun attachMessageHelper(helper: ServerMessageUIHelper) {
        messageUIHelper = helper
    }

    /** 同步初始网络状态。 */
    fun syncInitialNetworkState(state: NetworkState) {
        lastNetworkState = state
    }

    /** 换绑提示条视图，并在新视图上恢复当前可见的提示。 */
    fun reattachReminderView(view: ReminderView) {
        // Rebinding only swaps the reference, so the current helper state is rendered again onto
        // the new view.
        reminderView = view
        restoreVisibleReminderUi()
    }

    private fun restoreVisibleReminderUi() {
        // The banner wins over any ordinary reminder. Rescheduling the tick starts a fresh 1s
        // delay from the seconds that remain.
        if (isLongTimeNoOptionVisible) {
            applyLongTimeNoOptionReminderText()
            reminderView.showPersistent()
            scheduleLongTimeNoOptionSecondTick()
            return
        }
        when (val current = currentNormal) {
            null -> reminderView.hideImmediately()
            is NormalReminder.MobileNetwork -> {
                reminderView.setReminderText(R.string.play_game_mobile_network_reminder)
                // The auto-hide period starts again on the new view.
                reminderView.showWithAutoHide {
                    onCurrentNormalAutoHidden(current)
                }
                cloudGameLogger.d(TAG, "restoreVisibleReminderUi() network notice")
            }
            is NormalReminder.ServerRuntimeNotice -> {
                val reminderText = RuntimeNoticeTextResolver.resolve(current.item)
                cloudGameLogger.d(TAG, "restoreVisibleReminderUi() reminderText=$reminderText")
                // The text is resolved again here. A null result consumes the notice and advances
                // the queue, the same way as in showNextNormalIfIdle.
                if (reminderText == null) {
                    // 解析失败：当作已展示直接消费
                    currentNormal = null
                    current.onConsumed()
                    reminderView.hideImmediately()
                    showNextNormalIfIdle()
                } else {
                    reminderView.setReminderText(reminderText)
                    reminderView.showWithAutoHide {
                        onCurrentNormalAutoHidden(current)
                    }
                }
            }
        }
    }

    /** 当前是否显示长时间无操作提示。 */
    fun isLongTimeNoOptionVisible(): Boolean = isLongTimeNoOptionVisible

    /**
     * 长时间无操作横幅（[ReminderView] 胶囊）。拿到 `active`（服务端是否生效）与 `delta`（剩余秒数）：
     * `active == false && delta > 0 && delta <= 30` 时进入长时间无操作提示；delta 仅用作初始秒数，
     * 后续按 1s 在客户端递减显示。
     */
    fun handleLongTimeNoOptionNotice(value: JSONObject) {
        // A missing active defaults to true and a missing delta to -1, and either default makes
        // shouldShow false. Example: active=false, delta=12 shows a 12s countdown, while delta=45
        // or delta=0 dismisses the banner.
        val active = value.optBoolean("active", true)
        val delta = value.optLong("delta", -1)
        val shouldShow = !active && delta > 0 && delta <= SHOW_LONG_TIME_NO_OPTION_MAX_SECONDS
        if (!shouldShow) {
            // 不满足展示条件：隐藏横幅并恢复常规提示
            dismissLongTimeNoOptionNotice(restoreMobileNetworkReminder = true)
            return
        }
        // Captured before the flag is set, so the queue is preempted only on the first entry and
        // not on a later delta refresh.
        val wasVisible = isLongTimeNoOptionVisible
        isLongTimeNoOptionVisible = true
        // delta is already 1..30 here, so the clamp only guards the Int conversion.
        longTimeNoOptionSeconds = delta.toInt().coerceIn(0, SHOW_LONG_TIME_NO_OPTION_MAX_SECONDS)
        // 首次进入：清掉正在展示与排队中的常规提示，避免与长时间无操作条叠加。
        if (!wasVisible) {
            preemptCurrentNormalQueueForLongTimeNoOp()
        }
        applyLongTimeNoOptionReminderText()
        reminderView.showPersistent()
        // Rescheduling drops the old tick, so a refreshed delta restarts the countdown from the
        // server value.
        scheduleLongTimeNoOptionSecondTick()
        // 无论首次进入还是 delta 刷新，都交给 reevaluatePresentation 重算展示。
        messageUIHelper?.reevaluatePresentation()
    }

    /**
     * 关闭「无操作」长提示。
     * @param restoreMobileNetworkReminder 为 true 时，游戏已开始且为手机网则重新入队移动网络提示。
     * 从手机网切到无网时传 false。
     */
    fun dismissLongTimeNoOptionNotice(restoreMobileNetworkReminder: Boolean = true) {
        // Already hidden: any stray tick is cleared, and reevaluatePresentation is not called.
        if (!isLongTimeNoOptionVisible) {
            clearLongTimeNoOptionSecondTick()
            return
        }
        isLongTimeNoOptionVisible = false
        clearLongTimeNoOptionSecondTick()
        // The view is hidden before the queue resumes, so the next ordinary reminder starts from a
        // hidden strip.
        reminderView.hideImmediately()
        if (restoreMobileNetworkReminder) {
            // 与进流一致：手机网才插入常规队列
            maybeEnqueueMobileNetworkReminderAfterLongTimeExit()
        }
        // Resumes reminders that were enqueued while the banner blocked the queue.
        showNextNormalIfIdle()
        messageUIHelper?.reevaluatePresentation()
    }

    /**
     * 进入「无操作」横幅时抢占常规队列：正在展示与排队中的提示全部移除；
     * 其中含 runtime notice 时调用 [ServerMessageUIHelper.pauseStreamNoticePresentation]。
     */
    private fun preemptCurrentNormalQueueForLongTimeNoOp() {
        // Both the displayed reminder and all queued ones are dropped without showing or consuming
        // them.
        val displaying = currentNormal
        currentNormal = null

        val pending = ArrayList<NormalReminder>()
        if (displaying != null) {
            pending.add(displaying)
        }
        if (normalQueue.isNotEmpty()) {
            pending.addAll(normalQueue)
            normalQueue.clear()
        }
        if (pending.isEmpty()) {
            return
        }
        // 移动网络提示在横幅退场后由 [maybeEnqueueMobileNetworkReminderAfterLongTimeExit] 决定是否恢复。
        val hasStreamNotice = pending.any { it is NormalReminder.ServerRuntimeNotice }
        if (!hasStreamNotice) {
            return
        }
        // The stream notice presentation is paused with an empty completion callback.
        messageUIHelper?.pauseStreamNoticePresentation {
        }
    }

    /** 长时间无操作横幅退场后：游戏已开始且仍为手机网时，重新入队移动网络提示。 */
    private fun maybeEnqueueMobileNetworkReminderAfterLongTimeExit() {
        // Re-queues only if the game has started and the last recorded state is MOBILE. After a
        // switch to WIFI while the banner was visible, nothing is restored.
        if (!isGameStarted()) return
        if (lastNetworkState != NetworkState.MOBILE) return
        enqueueNormalReminder(NormalReminder.MobileNetwork)
    }

    private fun applyLongTimeNoOptionReminderText() {
        // Fills the format string with the current remaining seconds.
        val text = UiUtils.getStringFormat(
            com.quadavio.cloud.coreui.R.string.dialog_message_long_time_no_option_notice,
            longTimeNoOptionSeconds,
        )
        reminderView.setReminderText(text)
    }

    private fun clearLongTimeNoOptionSecondTick() {
        longTimeNoOptionTickRunnable?.let { longTimeNoOptionTickHandler.removeCallbacks(it) }
        longTimeNoOptionTickRunnable = null
    }

    private fun scheduleLongTimeNoOptionSecondTick() {
        clearLongTimeNoOptionSecondTick()
        // Each run decrements once and reposts itself while seconds stay above zero. Example:
        // starting at 3, the runs at 1s, 2s and 3s show 2, 1 and 0, then the tick stops. The
        // persistent banner keeps showing 0 until it is dismissed.
        val runnable = object : Runnable {
            override fun run() {
                // Stops without reposting if the banner was dismissed before this tick ran.
                if (!isLongTimeNoOptionVisible) {
                    return
                }
                if (longTimeNoOptionSeconds <= 0) {
                    return
                }
                longTimeNoOptionSeconds--
                applyLongTimeNoOptionReminderText()
                if (longTimeNoOptionSeconds > 0) {
                    longTimeNoOptionTickHandler.postDelayed(this, LONG_TIME_NO_OPTION_TICK_MS)
                }
            }
        }
        longTimeNoOptionTickRunnable = runnable
        longTimeNoOptionTickHandler.postDelayed(runnable, LONG_TIME_NO_OPTION_TICK_MS)
    }
    fun onGameStarted() {
        // Overwrites any state recorded before the start with a fresh query.
        lastNetworkState = NetworkUtils.getNetworkState()
        // 手机网进流：若无操作横幅已可见，不展示移动网络提示
        if (lastNetworkState == NetworkState.MOBILE && !isLongTimeNoOptionVisible) {
            enqueueNormalReminder(NormalReminder.MobileNetwork)
        }
    }

    /** 网络状态切换处理。 */
    fun handleNetworkChanged(gameStarted: Boolean, current: NetworkState) {
        // Before the game starts, the state is only recorded so that later transitions have a
        // baseline.
        if (!gameStarted) {
            lastNetworkState = current
            return
        }
        cloudGameLogger.d(TAG, "handleNetworkChanged() current=$current, lastNetworkState=${lastNetworkState}")
        val previous = lastNetworkState
        lastNetworkState = current

        when (current) {
            NetworkState.MOBILE -> {
                // The warning is shown only when moving into MOBILE from WIFI or NONE; coming from
                // UNKNOWN_NET or an unset state does not show it.
                val shouldShow = when (previous) {
                    NetworkState.WIFI, NetworkState.NONE -> true
                    NetworkState.UNKNOWN_NET -> false
                    NetworkState.MOBILE -> false
                    null -> false
                }
                // While the banner is visible, the warning is skipped here and is restored on
                // banner exit if the state is still MOBILE.
                if (shouldShow && !isLongTimeNoOptionVisible) {
                    enqueueNormalReminder(NormalReminder.MobileNetwork)
                }
            }

            NetworkState.NONE -> {
                // 从手机切到无网：若无操作横幅已显示，关闭横幅且不恢复移动网络提示；
                // 否则移除移动网络提示。
                if (previous == NetworkState.MOBILE) {
                    if (isLongTimeNoOptionVisible) {
                        // Passing false keeps the exit path from re-queuing the mobile warning,
                        // because lastNetworkState is already NONE.
                        dismissLongTimeNoOptionNotice(restoreMobileNetworkReminder = false)
                    } else {
                        cancelMobileNetworkReminderImmediately()
                    }
                }
            }

            NetworkState.WIFI, NetworkState.UNKNOWN_NET -> {
                // With the banner visible nothing is cancelled. The queue was cleared when the
                // banner appeared, but a MobileNetwork entry enqueued during an earlier refresh
                // could remain.
                if (previous == NetworkState.MOBILE && !isLongTimeNoOptionVisible) {
                    cancelMobileNetworkReminderImmediately()
                }
            }
        }
    }

    /**
     * 展示服务端下发的 runtime notice（dataType=1），走常规队列自动隐藏。
     * 其它 dataType 直接调用 [onConsumed] 消费。
     */
    fun presentRuntimeNotice(item: ServerMessageItem, onConsumed: () -> Unit) {
        // Non-runtime items are consumed at once, so the caller is never left waiting on them.
        if (item.dataType != ServerMessageDataType.RUNTIME_NOTICE) {
            cloudGameLogger.e(
                TAG,
                "presentRuntimeNotice() unexpected dataType=${item.dataType}, consume directly"
            )
            onConsumed()
            return
        }
        enqueueNormalReminder(NormalReminder.ServerRuntimeNotice(item, onConsumed))
    }

    private fun enqueueNormalReminder(reminder: NormalReminder) {
        normalQueue.addLast(reminder)
        showNextNormalIfIdle()
    }

    private fun showNextNormalIfIdle() {
        if (isLongTimeNoOptionVisible) return
        if (currentNormal != null) return
        // An empty queue leaves currentNormal null.
        val next = normalQueue.removeFirstOrNull() ?: return
        currentNormal = next
        when (next) {
            is NormalReminder.MobileNetwork -> {
                reminderView.setReminderText(R.string.play_game_mobile_network_reminder)
                reminderView.showWithAutoHide {
                    onCurrentNormalAutoHidden(next)
                }
            }
            is NormalReminder.ServerRuntimeNotice -> {
                val reminderText = RuntimeNoticeTextResolver.resolve(next.item)
                // Consuming an unresolvable notice and recursing lets the queue move on instead of
                // holding a reminder that has no text.
                if (reminderText == null) {
                    // 解析失败：当作已展示直接消费，避免队列卡住
                    currentNormal = null
                    next.onConsumed()
                    showNextNormalIfIdle()
                    return
                }
                reminderView.setReminderText(reminderText)
                reminderView.showWithAutoHide {
                    onCurrentNormalAutoHidden(next)
                }
            }
        }
    }

    private fun onCurrentNormalAutoHidden(finished: NormalReminder) {
        // Ignores callbacks for a reminder that was already replaced or cancelled, which keeps
        // onConsumed from running for a stale display.
        if (currentNormal !== finished) return
        currentNormal = null
        if (finished is NormalReminder.ServerRuntimeNotice) {
            finished.onConsumed()
        }
        showNextNormalIfIdle()
    }

    /** 移除队列中的移动网络提示；若正在展示则立即隐藏并继续下一条。 */
    private fun cancelMobileNetworkReminderImmediately() {
        // Removes every queued copy, then hides the displayed one only if it is the mobile
        // warning, and lets the queue continue.
        normalQueue.removeAll { it is NormalReminder.MobileNetwork }
        if (currentNormal is NormalReminder.MobileNetwork) {
            currentNormal = null
            reminderView.hideImmediately()
            showNextNormalIfIdle()
        }
    }
}
