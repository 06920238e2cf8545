/*
 * Shows one server message at a time as a fading overlay. showServerMessage binds the item into
 * either a reward-duration row or a plain-text row and fades in. When the fade-in finishes, a
 * delayed runnable fades the view out and then calls the consume callback. pendingConsumed holds
 * that callback so that dismissAndConsume and consumePendingIfShowingOnHostDestroy call it at most
 * once, while hideImmediatelyWithoutConsume drops it. All timing runs through one main-looper
 * Handler, and every public entry point clears that Handler's queue.
 */
package com.quadavio.cloud.cloudgame.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R as CoreUiR

/**
 * 服务器消息提示视图：淡入展示，停留 [DISPLAY_MS] 后淡出并回调消费。
 */
class ServerReminderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /** 展示时长：淡入完成起计；到点淡出并回调 onConsumed。 */
        const val DISPLAY_MS: Long = 5_000L
        /**
         * The fade-out is shorter than the fade-in, so one full cycle is visible for about 200 +
         * 5000 + 160 ms.
         */
        private const val FADE_IN_MS: Long = 200L
        private const val FADE_OUT_MS: Long = 160L
    }

    /**
     * Every entry point clears this queue with the null token, which removes every queued callback
     * rather than only autoConsumeRunnable.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var autoConsumeRunnable: Runnable? = null
    /** 当前展示条目的消费回调，最多回调一次。 */
    private var pendingConsumed: (() -> Unit)? = null

    /** 显示 / 隐藏后回调。 */
    var onStackLayoutChanged: (() -> Unit)? = null

    private lateinit var llContent: LinearLayout
    private lateinit var llDurationLight: LinearLayout
    private lateinit var tvDurationReason: TextView
    private lateinit var ivDurationIcon: ImageView
    private lateinit var tvDurationValue: TextView
    private lateinit var llPlainWrap: LinearLayout
    private lateinit var tvPlain: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.server_reminder_view, this, true)
        llContent = findViewById(R.id.ll_activity_server_reminder_content)
        llDurationLight = findViewById(R.id.ll_activity_server_reminder_duration_light)
        tvDurationReason = findViewById(R.id.tv_activity_server_reminder_duration_reason)
        ivDurationIcon = findViewById(R.id.iv_activity_server_reminder_duration_icon)
        tvDurationValue = findViewById(R.id.tv_activity_server_reminder_duration_value)
        llPlainWrap = findViewById(R.id.ll_activity_server_reminder_plain_wrap)
        tvPlain = findViewById(R.id.tv_activity_server_reminder_plain)
        /** 默认不占位且透明。 */
        visibility = GONE
        alpha = 0f
        isFocusable = true
        clipChildren = true
        clipToPadding = true
    }

    /**
     * 绑定并淡入展示；当前条目展示满 [DISPLAY_MS] 后本容器自行发起淡出，并在结束时执行 [onConsumed]。
     * 无可展示内容时直接执行 [onConsumed]。
     */
    fun showServerMessage(item: ServerMessageItem, onConsumed: () -> Unit) {
        // A previous item's pending auto-dismiss is dropped here, and its callback in
        // pendingConsumed is replaced, not invoked.
        mainHandler.removeCallbacksAndMessages(null)
        autoConsumeRunnable = null
        pendingConsumed = onConsumed
        // If there is nothing to show, the callback runs synchronously, the view's visibility and
        // alpha are left unchanged and no layout change is reported.
        if (!bind(item)) {
            pendingConsumed = null
            onConsumed()
            return
        }
        // Cancelling an animation skips its end action, so an earlier fade-out will no longer hide
        // the view or run its captured callback.
        cancelRunningAnimation()
        visibility = VISIBLE
        onStackLayoutChanged?.invoke()
        alpha = 0f
        llContent.translationY = 0f
        // The display timer is posted only from the end action, so DISPLAY_MS is counted from full
        // opacity, and a cancelled fade-in never schedules a dismissal.
        animate()
            .alpha(1f)
            .setDuration(FADE_IN_MS)
            .setInterpolator(LinearInterpolator())
            .withEndAction {
                onStackLayoutChanged?.invoke()
                scheduleAutoConsumeAfterDisplay()
            }
            .start()
    }

    /**
     * 立即隐藏并取消展示，不回调 onConsumed。
     */
    fun hideImmediatelyWithoutConsume() {
        mainHandler.removeCallbacksAndMessages(null)
        autoConsumeRunnable = null
        pendingConsumed = null
        cancelRunningAnimation()
        alpha = 0f
        llContent.translationY = 0f
        visibility = GONE
        onStackLayoutChanged?.invoke()
    }

    /**
     * 宿主销毁时：若当前正在展示，立即隐藏并回调 onConsumed。
     */
    fun consumePendingIfShowingOnHostDestroy() {
        // The queue is cleared before the early returns, so the auto-dismiss is stopped even when
        // no callback is run.
        mainHandler.removeCallbacksAndMessages(null)
        autoConsumeRunnable = null
        val pending = pendingConsumed ?: return
        // A pending callback is kept, not run, when the view is not VISIBLE.
        if (visibility != VISIBLE) {
            return
        }
        pendingConsumed = null
        cancelRunningAnimation()
        alpha = 0f
        llContent.translationY = 0f
        visibility = GONE
        // As in dismissAndConsume, the consume callback runs before the layout-change
        // notification.
        pending()
        onStackLayoutChanged?.invoke()
    }

    /** @return 是否有可展示内容 */
    private fun bind(item: ServerMessageItem): Boolean {
        val fallbackGrantReasonText = UiUtils.getString(R.string.server_message_default_title)
        // A duration-arrival reward line takes precedence over a generic reward line, and either
        // one selects the duration row.
        val reward = item.parseDurationArrivalRewardLineOrNull()
            ?: item.parseRewardLineOrNull()
        if (reward != null) {
            llDurationLight.visibility = VISIBLE
            llPlainWrap.visibility = GONE
            tvDurationReason.text =
                item.resolveReasonPrefixTextForPopLayer().takeIf { it.isNotBlank() } ?: (item.resolveUiTitleOrNull() ?: fallbackGrantReasonText)
            when (reward.iconType) {
                ServerMessageDurationIconType.FREE ->
                    ivDurationIcon.setImageResource(CoreUiR.drawable.pay_card_free_type_color_icon)

                ServerMessageDurationIconType.PAID ->
                    ivDurationIcon.setImageResource(CoreUiR.drawable.pay_card_pay_color_icon)

                ServerMessageDurationIconType.TRIAL_CARD ->
                    ivDurationIcon.setImageResource(CoreUiR.drawable.cloud_game_trial_card_icon)

                ServerMessageDurationIconType.PAY_CARD ->
                    ivDurationIcon.setImageResource(CoreUiR.drawable.cloud_game_play_card_icon)

                // UNKNOWN reuses the PAY_CARD icon.
                ServerMessageDurationIconType.UNKNOWN ->
                    ivDurationIcon.setImageResource(CoreUiR.drawable.cloud_game_play_card_icon)
            }
            tvDurationValue.text = formatDurationArrivalValue(reward)
        } else {
            // The message is trimmed before the emptiness check, but the fallback prefix is not
            // trimmed. A message of "  " with a blank prefix yields null, so bind returns false.
            val text = item.resolveUiMessage().trim().ifEmpty {
                item.resolveReasonPrefixTextForPopLayer().takeIf { it.isNotBlank() }
            } ?: return false
            llDurationLight.visibility = GONE
            llPlainWrap.visibility = VISIBLE
            tvPlain.text = text
        }
        // The overlay does not react to taps in either layout.
        isClickable = false
        setOnClickListener(null)
        return true
    }

    /**
     * 格式：`类型名×数值单位`；达到时长上限时追加上限后缀。
     */
    private fun formatDurationArrivalValue(reward: ServerMessageRewardLine): String {
        // For example, label "A", quantityText "2", a blank unit and no limit give "A", then the
        // multiply symbol, then "2". With the limit reached, the suffix string is appended last.
        val mul = UiUtils.getString(R.string.server_message_multiply_symbol)
        val limitSuffix = if (reward.freeTimeReachedLimit) {
            UiUtils.getString(R.string.server_message_duration_reached_limit_suffix)
        } else {
            ""
        }
        return buildString {
            append(reward.label)
            append(mul)
            append(reward.quantityText)
            if (reward.unit.isNotBlank()) {
                append(reward.unit)
            }
            if (limitSuffix.isNotEmpty()) {
                append(limitSuffix)
            }
        }
    }

    /**
     * This is called only from the fade-in end action, after showServerMessage has cleared the
     * queue.
     */
    private fun scheduleAutoConsumeAfterDisplay() {
        val r = Runnable { dismissAndConsume() }
        autoConsumeRunnable = r
        mainHandler.postDelayed(r, DISPLAY_MS)
    }

    private fun dismissAndConsume() {
        mainHandler.removeCallbacksAndMessages(null)
        autoConsumeRunnable = null
        // Taking and nulling the callback first makes a repeated dismissal a no-op. The local copy
        // is still called when the fade-out ends.
        val consumed = pendingConsumed ?: return
        pendingConsumed = null
        cancelRunningAnimation()
        llContent.translationY = 0f
        // The fade-out animates from the current alpha and sets GONE only when it ends, so the
        // view keeps its space during the fade.
        animate()
            .alpha(0f)
            .setDuration(FADE_OUT_MS)
            .withEndAction {
                visibility = GONE
                consumed()
                onStackLayoutChanged?.invoke()
            }
            .start()
    }

    /**
     * Both this view's animator and llContent's animator are cancelled, so callers can then reset
     * llContent.translationY without it being animated back.
     */
    private fun cancelRunningAnimation() {
        animate().cancel()
        llContent.animate().cancel()
    }
}
