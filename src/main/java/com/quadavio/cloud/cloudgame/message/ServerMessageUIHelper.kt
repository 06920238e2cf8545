/*
 * Turns the server message queue into on-screen notices for one host activity, and consumes each
 * message once the user is done with it. Every attempt goes through tryShowNext, whether it comes
 * from a queue change, a resume or a host request. That step requires the host to be the top
 * activity and resumed. It then runs the local-message channel, and either the full-screen dialog
 * channel or the two stream-compact channels, depending on the resolved style. Each channel has
 * its own showing flag, set before a notice opens and cleared by dialog or presenter callbacks or
 * on destroy. Items a channel will never show are consumed at once, while items refused by
 * canPresent stay queued.
 */
package com.quadavio.cloud.cloudgame.message

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.cloudgame.view.PlayGameActivity
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.tools.UiUtils
import org.json.JSONObject

/**
 * 服务器消息 UI 渲染帮助器。
 *
 * 作用：
 * 1. 观察 [ServerMessageManager] 的队列变化并尝试展示消息。
 * 2. 依据当前 [ServerMessageUiStyle] 决定展示规则：
 *    - [ServerMessageUiStyle.HOME_FULL_SCREEN] / [ServerMessageUiStyle.FULL_SCREEN]：走全屏弹窗通道。
 *    - [ServerMessageUiStyle.PLAY_STREAM_COMPACT]：拆分展示通道（运行态+停留到达）。
 * 3. 本地消息在任意风格下均走本地消息弹窗通道。
 * 4. 用户确认后通过 [ServerMessageManager.consumeMessage] 消费消息。
 *
 * @param activity 承载 Dialog 的宿主 Activity（同时作为宿主存活判定锚点）。
 * @param serverMessageManager 统一消息调度器，负责队列与消费记账。
 * @param styleResolver 运行时样式解析器（动态返回当前应使用的 UI 风格）。
 * @param canPresent 业务层可见性闸门。
 * @param streamNoticePresenter 串流紧凑风格下的宿主展示通道，为空时不展示。
 * @param currentGameSessionId 当前游玩会话 id，用于过滤运行态消息。
 */
class ServerMessageUIHelper(
    private val activity: FragmentActivity,
    private val serverMessageManager: ServerMessageManager,
    private val styleResolver: () -> ServerMessageUiStyle,
    private val canPresent: (ServerMessageItem) -> Boolean,
    private val streamNoticePresenter: ((ServerMessageItem, () -> Unit) -> Unit)? = null,
    private val currentGameSessionId: () -> String = { "" },
) {

    /** 全屏消息展示中标记（弹窗存活期间避免重复展示同类消息）。 */
    private var showingFullScreen = false

    /** 运行态消息展示中标记（弹窗存活期间避免重复展示同类消息）。 */
    private var showingRuntimeNotice = false

    /** 停留到达消息展示中标记（弹窗存活期间避免重复展示同类消息）。 */
    private var showingDurationArrival = false

    /** 本地消息（data_type=10000）展示中标记。 */
    private var showingLocalMessage = false

    /**
     * 绑定生命周期并注册消息观察。
     *
     * @param messageObservationOwner 消息队列观察归属，默认使用 activity。
     * @param resumeLifecycleOwner 恢复可见归属，默认使用 activity；resume 时重新尝试展示，destroy 时清理展示态。
     */
    @JvmOverloads
    fun attach(
        messageObservationOwner: LifecycleOwner = activity,
        resumeLifecycleOwner: LifecycleOwner = activity,
    ) {
        // Each emission of the message model triggers a presentation attempt with the new list,
        // for as long as messageObservationOwner is active.
        serverMessageManager.messageModel.observe(messageObservationOwner) { messages ->
            tryShowNext(messages)
        }
        resumeLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                // Attempts made while paused or not on top returned early without showing
                // anything, so resume re-reads the current value to retry them.
                tryShowNext(serverMessageManager.messageModel.value)
            }

            // Resets every channel flag on destroy so none stays set without a visible notice;
            // nothing is consumed here.
            override fun onDestroy(owner: LifecycleOwner) {
                showingFullScreen = false
                showingRuntimeNotice = false
                showingDurationArrival = false
                showingLocalMessage = false
            }
        })
    }

    /**
     * 由宿主在条件变化后主动重新尝试展示。
     */
    fun reevaluatePresentation() {
        // Reads the model's current value, so the host can retry after canPresent or styleResolver
        // change, without waiting for a queue change.
        tryShowNext(serverMessageManager.messageModel.value)
    }

    /**
     * 停止运行态通道的展示。
     *
     * 说明：
     * - 仅 `PLAY_STREAM_COMPACT` 风格且存在宿主展示通道时生效；
     * - 仅清理视图与展示态，不调用 consume，等待下次尝试时再展示。
     */
    fun pauseStreamNoticePresentation(hideView: () -> Unit) {
        // Outside PLAY_STREAM_COMPACT, or without a presenter, this returns before hideView is
        // called.
        if (styleResolver.invoke() != ServerMessageUiStyle.PLAY_STREAM_COMPACT) return
        if (streamNoticePresenter == null) return
        hideView.invoke()
        // Only the runtime flag is cleared and the duration-arrival channel is untouched; the
        // runtime item is still queued, so the next attempt shows it again.
        showingRuntimeNotice = false
    }

    /**
     * 受控尝试展示下一条消息（不执行消费）。
     *
     * @param messages 当前聚合消息列表（主线程回调）。
     */
    private fun tryShowNext(messages: List<ServerMessageItem>?) {
        // A null or empty list ends the attempt before any channel runs.
        val list = messages ?: return
        if (list.isEmpty()) return

        // 1. 核心守卫：只有当前 Activity 是应用顶层的那个才行
        val topActivity = TopActivityManager.getTopActivity()
        // Identity comparison, so only this exact activity instance passes.
        if (topActivity !== activity) {
            // 顶层不是当前页时直接退回，等恢复后再尝试
            return
        }

        // 2. 必须等到生命周期恢复 (Resumed)
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return
        }

        // The local channel runs before and apart from the style switch, so a local dialog and a
        // style-channel notice can both open in one attempt.
        tryShowNextLocalMessage(list)

        // The style is resolved on every attempt, so a style change takes effect on the next call.
        when (styleResolver.invoke()) {
            ServerMessageUiStyle.HOME_FULL_SCREEN -> tryShowNextFullScreen(list)
            ServerMessageUiStyle.FULL_SCREEN -> tryShowNextFullScreen(list)
            ServerMessageUiStyle.PLAY_STREAM_COMPACT -> {
                // Both compact channels run in the same pass with separate flags, so one runtime
                // notice and one duration arrival can be up together.
                tryShowNextRuntimeNotice(list)
                tryShowNextDurationArrival(list)
            }
        }
    }

    /**
     * 全屏弹窗通道（运行态 data_type=1 / 停留到达 data_type=2）。
     *
     * 本函数只展示命中的第一条符合要求的消息。
     */
    private fun tryShowNextFullScreen(list: List<ServerMessageItem>) {
        if (showingFullScreen) return

        // Picks the first RUNTIME_NOTICE or DURATION_ARRIVAL in list order; other data types are
        // ignored by this channel.
        val first = list.firstOrNull { isFullScreenChannelDataType(it.dataType) } ?: return

        // 2.1 规则：
        // - 全屏通道不展示运行态；
        // - 一旦遇到运行态消息，不进入展示，直接出队结算。
        if (first.dataType == ServerMessageDataType.RUNTIME_NOTICE) {
            cloudGameLogger.d(
                TAG,
                "tryShowNextFullScreen() rule2.1: drop RUNTIME_NOTICE on non-PlayGame, seq_no=${first.seqNo}",
            )
            // For a list [RUNTIME_NOTICE seq 5, DURATION_ARRIVAL seq 6], this pass only consumes
            // seq 5 and returns, and seq 6 waits for a later attempt.
            serverMessageManager.consumeMessage(first)
            // 本路径无弹窗，不需要设置标志位
            return
        }

        // A refused item stays queued with the flag still false; because firstOrNull picks the
        // same head again, later items of this channel wait behind it.
        if (!canPresent(first)) return
        // Set before showCommon, which clears it on its early exit and in both dialog listeners.
        showingFullScreen = true
        showCommon(first)
    }

    private fun tryShowNextLocalMessage(list: List<ServerMessageItem>) {
        if (showingLocalMessage) return
        // Only the first LOCAL_MESSAGE is considered; if canPresent refuses it, later local
        // messages wait behind it.
        val first = list.firstOrNull { it.dataType == ServerMessageDataType.LOCAL_MESSAGE } ?: return
        if (!canPresent(first)) return
        showingLocalMessage = true
        showCommonForLocalMessage(first)
    }

    /**
     * 串流运行态通道展示接入点
     */
    private fun tryShowNextRuntimeNotice(list: List<ServerMessageItem>) {
        if (showingRuntimeNotice) return

        val first = list.firstOrNull { it.dataType == ServerMessageDataType.RUNTIME_NOTICE } ?: return
        // Runtime notices are only displayed inside PlayGameActivity; anywhere else they are
        // consumed unseen.
        if (activity !is PlayGameActivity) {
            cloudGameLogger.d(
                TAG,
                "tryShowNextRuntimeNotice() rule2.1: not PlayGameActivity, consume seq_no=${first.seqNo}",
            )
            serverMessageManager.consumeMessage(first)
            return
        }
        // A notice from another session is consumed, so it does not hold the head of this channel.
        if (!runtimeNoticeSessionMatchesCurrentGame(first)) {
            cloudGameLogger.d(
                TAG,
                "tryShowNextRuntimeNotice() rule2: session_id mismatch, consume seq_no=${first.seqNo}",
            )
            serverMessageManager.consumeMessage(first)
            return
        }

        // 2.2 静默 reason 不展示 UI，直接消费出队。
        if (RuntimeNoticeReason.isSilent(first.reason)) {
            cloudGameLogger.d(
                TAG,
                "tryShowNextRuntimeNotice() silent reason=${first.reason} seq_no=${first.seqNo}, wallet/session updates already applied in ServerMessageManager",
            )
            serverMessageManager.consumeMessage(first)
            // 本路径无弹窗，不需要设置标志位
            return
        }
        if (!canPresent(first)) return
        showingRuntimeNotice = true
        // The callback clears only this channel's flag; showStreamCompact adds the consume step.
        showStreamCompact(first) {
            showingRuntimeNotice = false
        }
    }

    /**
     * 停留通道展示接入点
     */
    private fun tryShowNextDurationArrival(list: List<ServerMessageItem>) {
        if (showingDurationArrival) return

        // Duration arrivals skip the activity and session checks that runtime notices get.
        val first = list.firstOrNull { it.dataType == ServerMessageDataType.DURATION_ARRIVAL } ?: return
        if (!canPresent(first)) return
        showingDurationArrival = true
        showStreamCompact(first) {
            showingDurationArrival = false
        }
    }

    /**
     * 全屏通用弹窗展示结算。
     */
    private fun showCommon(item: ServerMessageItem) {
        val msg = item.resolveUiMessage()
        val rewardLine = resolveRewardLineForPresentation(item)
        cloudGameLogger.d(
            TAG,
            "showCommon() rewardLine=$rewardLine",
        )

        // 允许 message 为空，只要 rewardLine 有数据就展示。
        if (msg.isBlank() && rewardLine == null) {
            // With nothing to show, the flag is reset and the item consumed, so it does not stay
            // at the head of the channel.
            showingFullScreen = false
            serverMessageManager.consumeMessage(item)
            return
        }

        val dialog = ServerMessageDialog.newInstance(
            title = resolvePopLayerTitle(item),
            rewardLine = rewardLine,
            plainMessage = msg,
            showCapExplanation = item.showsDurationCapExplanationForPoplayer(),
            fallbackRewardIconResId = R.drawable.ic_server_message_reward,
            dataType = item.dataType,
        )
        // Continue is the only path that consumes; a dismissal without consume just frees the
        // channel, so the same item reappears on the next attempt.
        dialog.setOnContinueListener {
            showingFullScreen = false
            serverMessageManager.consumeMessage(item)
        }
        dialog.setOnDismissWithoutConsumeListener {
            showingFullScreen = false
        }
        // The tag holds the seq number and the current time, so repeated shows of one seq get
        // distinct tags.
        dialog.show(
            activity.supportFragmentManager,
            "ServerMessageDialog_${item.seqNo}_${System.currentTimeMillis()}",
        )
    }

    /**
     * 本地消息（data_type=10000）：从 data 构造并展示。
     *
     * 展示口径：
     * - rewardLine.label = data.label（为空时直接出队）
     * - rewardLine.qtyText = data.qty_text
     * - rewardLine.unitText = data.unit_text
     * - 图标按 data.asset_type 解析
     * - cap 说明：用 cap_text/cap_highlight 做展示
     * - data.is_conditional_grant 透传给弹窗
     */
    private fun showCommonForLocalMessage(item: ServerMessageItem) {
        val dataObj = item.data

        // Null data reads as an empty label, so such items are logged, dropped and consumed like
        // blank labels.
        val label = dataObj?.optString("label", "").orEmpty()
        if (label.isBlank()) {
            cloudGameLogger.w(
                TAG,
                "showCommonForLocalMessage() empty label, drop seq_no=${item.seqNo}",
            )
            showingLocalMessage = false
            serverMessageManager.consumeMessage(item)
            return
        }
        val qtyText = dataObj?.optString("qty_text", "").orEmpty()
        val unitText = dataObj?.optString("unit_text", "").orEmpty()
        // A missing asset_type defaults to 0, which resolveLocalMessageIconRes maps to 0.
        val assetType = dataObj?.optInt("asset_type", 0) ?: 0
        val capText = dataObj?.optString("cap_text", "").orEmpty()
        val capHighlight = dataObj?.optString("cap_highlight", "").orEmpty()
        val isConditionalGrant = dataObj?.optBoolean("is_conditional_grant", false) ?: false

        // The icon type is fixed to UNKNOWN; the real icon is passed separately as customIconRes.
        val rewardLine = ServerMessageRewardLine(
            label = label,
            quantityText = qtyText,
            unit = unitText,
            iconType = ServerMessageDurationIconType.UNKNOWN,
        )

        val iconRes = resolveLocalMessageIconRes(assetType)
        val capExplanation = buildCapExplanationForLocalMessage(capText, capHighlight)

        // The dialog's own cap explanation is turned off, and the text built from cap_text and
        // cap_highlight is passed in instead.
        val dialog = ServerMessageDialog.newInstance(
            title = null,
            rewardLine = rewardLine,
            plainMessage = "",
            showCapExplanation = false,
            dataType = ServerMessageDataType.LOCAL_MESSAGE,
            customIconRes = iconRes,
            capExplanationText = capExplanation,
            isConditionalGrant = isConditionalGrant,
        )
        dialog.setOnContinueListener {
            showingLocalMessage = false
            serverMessageManager.consumeMessage(item)
        }
        dialog.setOnDismissWithoutConsumeListener {
            showingLocalMessage = false
        }
        dialog.show(
            activity.supportFragmentManager,
            "ServerMessageDialog_local_${item.seqNo}_${System.currentTimeMillis()}",
        )
    }

    // asset_type values 1 to 4 map to card icons; any other value returns 0.
    private fun resolveLocalMessageIconRes(assetType: Int): Int = when (assetType) {
        LOCAL_MESSAGE_ASSET_TYPE_FREE -> R.drawable.pay_card_free_type_color_icon
        LOCAL_MESSAGE_ASSET_TYPE_PAID -> R.drawable.pay_card_pay_color_icon
        LOCAL_MESSAGE_ASSET_TYPE_TRIAL -> com.quadavio.cloud.coreui.R.drawable.cloud_game_trial_card_icon
        LOCAL_MESSAGE_ASSET_TYPE_PLAY -> com.quadavio.cloud.coreui.R.drawable.cloud_game_play_card_icon
        else -> 0
    }

    // Example: cap_text "Up to 5 hours" with cap_highlight "5 hours" gives start 6, and the span
    // covers 6 to 13. Blank cap_text gives null; a blank or absent highlight gives the plain text.
    private fun buildCapExplanationForLocalMessage(capText: String, capHighlight: String): CharSequence? {
        if (capText.isBlank()) return null
        if (capHighlight.isBlank()) return capText
        // indexOf finds only the first match, so only that occurrence is colored.
        val start = capText.indexOf(capHighlight)
        if (start < 0) return capText
        val spannable = SpannableString(capText)
        val color = UiUtils.getColor(com.quadavio.cloud.coreui.R.color.brand_yellow)
        spannable.setSpan(
            ForegroundColorSpan(color),
            start,
            start + capHighlight.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return spannable
    }

    /**
     * 全屏弹窗顶部标题。
     *
     * - 停留到达消息（data_type=2）：优先展示 `reason_prefix_text` 前缀。
     * - 其余情况（或前缀为空）：使用 [resolveUiTitleOrNull] 的结果。
     */
    private fun resolvePopLayerTitle(item: ServerMessageItem): String? {
        if (item.dataType == ServerMessageDataType.DURATION_ARRIVAL) {
            val prefix = item.resolveReasonPrefixTextForPopLayer()
            if (prefix.isNotBlank()) return prefix
        }
        return item.resolveUiTitleOrNull()
    }

    /**
     * 解析全屏弹窗正文展示用奖励行。
     *
     * 停留到达消息优先按停留到达规则解析，失败时回退通用解析。
     */
    private fun resolveRewardLineForPresentation(item: ServerMessageItem): ServerMessageRewardLine? {
        return if (item.dataType == ServerMessageDataType.DURATION_ARRIVAL) {
            // If the duration-arrival parser returns null, the general parser is tried.
            item.parseDurationArrivalRewardLineOrNull() ?: item.parseRewardLineOrNull()
        } else {
            item.parseRewardLineOrNull()
        }
    }

    /**
     * 交由宿主展示通道展示；关闭视图时执行展示态清理与消费。
     */
    private fun showStreamCompact(item: ServerMessageItem, clearChannelShowing: () -> Unit) {
        val presenter = streamNoticePresenter
        // Without a presenter the flag is cleared but the item is not consumed, so it stays
        // queued.
        if (presenter == null) {
            clearChannelShowing()
            return
        }
        // The presenter gets a close callback; until it is called, the channel flag stays set and
        // the item stays unconsumed.
        presenter.invoke(item) {
            clearChannelShowing()
            serverMessageManager.consumeMessage(item)
        }
    }

    /**
     * 判断当前运行态消息是否属于当前游玩会话。
     */
    private fun runtimeNoticeSessionMatchesCurrentGame(item: ServerMessageItem): Boolean {
        // Both ids are trimmed, then compared exactly. A missing session_id or null data reads as
        // empty, and so matches only a blank current id, as the default provider returns.
        val msgSid = item.data
            ?.optString(KEY_SESSION_ID, "")
            ?.trim()
            ?.orEmpty()
            .orEmpty()
        val gameSid = currentGameSessionId().trim()
        return msgSid == gameSid
    }

    private fun isFullScreenChannelDataType(dataType: Int): Boolean {
        // Runtime notices are selected here only so the full-screen path can consume them.
        return dataType == ServerMessageDataType.RUNTIME_NOTICE || dataType == ServerMessageDataType.DURATION_ARRIVAL
    }

    companion object {
        private const val TAG = "ServerMessageUIHelper"

        /**
         * Key in the message data whose value is compared with currentGameSessionId.
         */
        private const val KEY_SESSION_ID = "session_id"

        /**
         * Values of data.asset_type in local messages, mapped to icons by
         * resolveLocalMessageIconRes.
         */
        private const val LOCAL_MESSAGE_ASSET_TYPE_FREE = 1

        private const val LOCAL_MESSAGE_ASSET_TYPE_PAID = 2

        private const val LOCAL_MESSAGE_ASSET_TYPE_TRIAL = 3

        private const val LOCAL_MESSAGE_ASSET_TYPE_PLAY = 4
    }
}
