/*
 * Turns wallet card and time data into display strings for the home play-card area.
 * buildHomePlayCardUiTexts is the entry point: it converts each card's expireTime to remaining
 * seconds, picks which card to show, formats a days-and-hours line with a trial-days suffix when
 * both cards are active, and colors that line with spans. The minute formatters for PayTime and
 * FreeTime stand apart and are called directly. Strings and colors come from UiUtils resource
 * lookups, and the remaining-time math reads the server clock from DateUtils.
 */
package com.quadavio.cloud.home.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.core.retrofit.response.FreeTime
import com.quadavio.cloud.core.retrofit.response.PayTime
import com.quadavio.cloud.core.retrofit.response.WalletPayCard
import com.quadavio.cloud.core.retrofit.response.WalletTrialCard
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.UiUtils
import kotlin.ranges.coerceAtLeast
import com.quadavio.cloud.coreui.R as CoreR

// ---------------------------------------------------------------------------
//  首页钱包 UI — 时间解析、游玩卡实时文案
// ---------------------------------------------------------------------------

object HomeWalletUiHelper {

    /** 超过此值视为 Unix 秒级时间戳，否则视为剩余秒数 */
    private const val UNIX_TIMESTAMP_THRESHOLD_SECONDS = 1_000_000_000L

    // ---- 时间常量 ----
    private const val SECONDS_PER_HOUR = 3600
    private const val SECONDS_PER_DAY = 86400
    private const val ONE_HOUR_SECONDS = 3600
    private const val SECONDS_PER_MINUTE = 60

    /** 时长文案最大显示分钟数阈值（超出显示溢出文案） */
    private const val DURATION_MAX_DISPLAY_MINUTES = 9999999

    // ---- 剩余状态文本拼接用 ----
    private const val REMAIN_STATUS_PREFIX = "剩余"
    /**
     * Must equal REMAIN_STATUS_PREFIX.length, because the grey span is placed by this count rather
     * than by matching the prefix.
     */
    private const val REMAIN_STATUS_PREFIX_LEN = 2

    // ---- 时间解析规则：剩余时间 秒 ----
    /** 将服务端时间戳解析为剩余秒数 */
    private fun resolveRemainingSeconds(expireTimeSeconds: Long): Long {
        if (expireTimeSeconds <= 0L) return 0L
        val nowSec = DateUtils.currentServerTimeSeconds()
        // Zero or negative input already returned 0. A value above the threshold is an absolute
        // time: expire = now + 7200 yields 7200, and a past timestamp is clamped to 0. A value
        // such as 5000 is returned unchanged as remaining seconds.
        return if (expireTimeSeconds > UNIX_TIMESTAMP_THRESHOLD_SECONDS) {
            // Unix 秒级时间戳 -> 减去当前时间得到剩余秒
            (expireTimeSeconds - nowSec).coerceAtLeast(0L)
        } else {
            // 小值直接当剩余秒
            expireTimeSeconds
        }
    }

    // ---- 时间解析规则：试玩卡剩余时间 天 ----
    /**
     * 试玩卡剩余秒数折算为天数（向上取整）
     */
    private fun trialRemainSecondsToDaysCeil(remainSeconds: Long): Int {
        if (remainSeconds <= 0L) return 0
        // Ceiling division: 86400 seconds gives 1 day, 86401 gives (86401 + 86399) / 86400 = 2,
        // and 90000 also gives 2.
        return ((remainSeconds + SECONDS_PER_DAY - 1L) / SECONDS_PER_DAY).toInt()
    }

    // ---- 时间解析规则：剩余时间 两段式文案 ----
    /**
     * 将剩余秒数格式化为文案：
     * - `<1h` → 不足一小时文案
     * - `≥1h` → 天数与余下小时数
     * @see R.string.home_wallet_remain_under_one_hour
     */
    private fun formatPlayCardRemainLine(remainingSeconds: Long): String {
        if (remainingSeconds <= 0L) return ""
        if (remainingSeconds < ONE_HOUR_SECONDS) {
            return UiUtils.getString(R.string.home_wallet_remain_under_one_hour)
        }
        // Example: 90061 seconds gives 1 day and (90061 % 86400) / 3600 = 3661 / 3600 = 1 hour;
        // leftover minutes are dropped.
        val days = (remainingSeconds / SECONDS_PER_DAY).toInt()
        val hours = ((remainingSeconds % SECONDS_PER_DAY) / SECONDS_PER_HOUR).toInt()
        return UiUtils.getStringFormat(
            R.string.setting_play_card_remain_days_hours, days, hours,
        )
    }

    // ---- 时间解析规则：剩余时间 分钟 ----
    /** PayTime 付费时长格式化为分钟文案 */
    fun formatPayTimeDisplayText(payTime: PayTime): String =
        formatRemainingMinutesCeil(payTime.leftTime)

    // ---- 时间解析规则：剩余时间 分钟 ----
    /** FreeTime 免费时长格式化为分钟文案 */
    fun formatFreeTimeDisplayText(freeTime: FreeTime): String =
        formatRemainingMinutesCeil(freeTime.leftTime)

    /** 格式化为剩余分钟（向上取整），超出上限显示溢出文案 */
    private fun formatRemainingMinutesCeil(leftTimeSeconds: Long): String {
        // Negative left time shows the unknown text, while zero passes through and formats as 0
        // minutes.
        if (leftTimeSeconds < 0L) {
            return UiUtils.getString(R.string.setting_duration_minutes_unknown)
        }
        // Rounds up: 61 seconds gives (61 + 59) / 60 = 2 minutes, and 60 gives 1.
        val mins = (leftTimeSeconds + SECONDS_PER_MINUTE - 1L) / SECONDS_PER_MINUTE
        if (mins > DURATION_MAX_DISPLAY_MINUTES) {
            return UiUtils.getString(R.string.setting_duration_minutes_overflow)
        }
        return UiUtils.getStringFormat(R.string.setting_duration_minutes_format, mins)
    }

    // ---- 首页状态文案颜色 ----
    private fun homeStatusSecondaryColor(): Int =
        UiUtils.getColor(CoreR.color.dark_text_secondary)

    private fun homeStatusYellowColor(): Int =
        UiUtils.getColor(CoreR.color.brand_yellow)

    private fun spanRemainLineStatus(remainLineAndSuffix: String): CharSequence {
        val sb = SpannableStringBuilder(remainLineAndSuffix)
        // Start is 0 because the builder holds only this line, so span offsets equal offsets in
        // the line.
        applyRemainLineSpansAt(sb, start = 0, remainLine = remainLineAndSuffix)
        return sb
    }

    private fun applyRemainLineSpansAt(
        sb: SpannableStringBuilder,
        start: Int,
        remainLine: String,
    ) {
        if (remainLine.isEmpty()) return
        val yellow = homeStatusYellowColor()
        val grey = homeStatusSecondaryColor()
        // A line that does not start with REMAIN_STATUS_PREFIX is yellow throughout. Otherwise the
        // prefix is grey and whatever follows is yellow, with the second span skipped when nothing
        // follows.
        if (!remainLine.startsWith(REMAIN_STATUS_PREFIX)) {
            sb.setSpan(
                ForegroundColorSpan(yellow), start, start + remainLine.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            return
        }
        sb.setSpan(
            ForegroundColorSpan(grey), start, start + REMAIN_STATUS_PREFIX_LEN,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        if (remainLine.length > REMAIN_STATUS_PREFIX_LEN) {
            sb.setSpan(
                ForegroundColorSpan(yellow),
                start + REMAIN_STATUS_PREFIX_LEN, start + remainLine.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    // ---- 游玩卡 UI 文案 构建主入口 ----
    /**
     * 构建首页游玩卡区域完整 UI 文案
     * 两卡均未开通或均已过期时返回未开通文案与开通按钮文案
     */
    fun buildHomePlayCardUiTexts(
        payCard: WalletPayCard,
        trialCard: WalletTrialCard,
    ): HomePlayCardUiTexts {
        val renewText = UiUtils.getString(CoreR.string.main_renew)
        val openText = UiUtils.getString(R.string.setting_play_card_open)
        val playIcon = CoreR.drawable.cloud_game_play_card_icon
        val trialIcon = CoreR.drawable.cloud_game_trial_card_icon
        // Both expire times negative is the never-opened case, and it returns before any
        // server-time read.
        val neverActivated = payCard.expireTime < 0L && trialCard.expireTime < 0L
        if (neverActivated) {
            return buildNotOpenedUiTexts(openText, playIcon)
        }
        val remainPlay = resolveRemainingSeconds(payCard.expireTime)
        val remainTrial = resolveRemainingSeconds(trialCard.expireTime)
        // A card whose expireTime is zero, negative or a past timestamp has no remaining time and
        // is left out of the choice below.
        val hasPlay = remainPlay > 0L
        val hasTrial = remainTrial > 0L
        // Example: a play card with 3 days left and a trial card with 90000 seconds left shows the
        // play title and icon, the line for 3 days 0 hours, then the suffix for 2 trial days. When
        // only the trial card is active, its own title and icon are used.
        return when {
            // 双卡共存 拼接试玩天数后缀
            hasPlay && hasTrial -> buildActiveCardUiTexts(
                R.string.home_wallet_using_play, remainPlay, playIcon, renewText,
                statusSuffix = UiUtils.getStringFormat(
                    R.string.setting_play_card_remain_plus_trial_days,
                    trialRemainSecondsToDaysCeil(remainTrial),
                ),
            )
            // 仅游玩卡
            hasPlay -> buildActiveCardUiTexts(
                R.string.home_wallet_using_play, remainPlay, playIcon, renewText,
            )
            // 仅试玩卡
            hasTrial -> buildActiveCardUiTexts(
                R.string.home_wallet_using_trial, remainTrial, trialIcon, renewText,
            )
            // 游玩卡和试玩卡都已过期
            else -> buildNotOpenedUiTexts(openText, playIcon)
        }
    }

    /** 构建活跃卡（游玩卡/试玩卡）的 UI 文案和状态。 */
    private fun buildActiveCardUiTexts(
        titleRes: Int,
        remainSeconds: Long,
        iconRes: Int,
        renewButtonText: String,
        statusSuffix: String = "",
    ): HomePlayCardUiTexts {
        // The suffix is appended before spanning, so when the line starts with the prefix the
        // suffix is colored yellow along with the remaining-time part.
        val line = formatPlayCardRemainLine(remainSeconds) + statusSuffix
        return HomePlayCardUiTexts(
            usingPlayCardText = UiUtils.getString(titleRes),
            playCardStatusText = spanRemainLineStatus(line),
            renewButtonText = renewButtonText,
            playCardIconRes = iconRes,
            usingPlayCardRowVisible = true,
        )
    }

    /** 构建未开通状态的 UI 文案。 */
    private fun buildNotOpenedUiTexts(openButtonText: String, playIconRes: Int): HomePlayCardUiTexts =
        HomePlayCardUiTexts(
            usingPlayCardText = UiUtils.getString(R.string.home_wallet_not_opened_title),
            playCardStatusText = UiUtils.getString(R.string.home_wallet_not_opened_subtitle),
            renewButtonText = openButtonText,
            playCardIconRes = playIconRes,
            usingPlayCardRowVisible = true,
        )
}
