/*
 * Decides whether the queue pay type dialog should appear for a node and wallet, and builds the
 * two card rows it shows. shouldShowQueuePayTypeDialog and buildUiPayload each run the wallet
 * checks on their own: active play card, active trial card, remaining pay time and remaining free
 * time. Card expiries go through resolveRemainingSeconds, which accepts either a count of
 * remaining seconds or a Unix expiry timestamp. Each row takes its wait minutes from its
 * QueuePayTypeWaitSource applied to the node.
 */
package com.quadavio.cloud.home.enter.queue

import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.core.retrofit.response.CloudNode
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.utils.homeLogger

/**
 * 排队支付类型选择弹窗的业务判定与 UI 构造策略。
 *
 * 决策流程：
 *  1. 已有有效月卡/次卡（[hasActivePlayCard]）→ 不弹窗。
 *  2. 无付费次（`payTime.leftTime <= 0`）→ 不弹窗。
 *  3. 有付费次且有有效体验卡（[hasActiveTrialCard]）→ 仅当快排预计等待小于体验卡等待时弹窗。
 *  4. 有付费次、无有效体验卡且有排队时长（`freeTime.leftTime > 0`）→ 仅当快排预计等待小于正常等待时弹窗。
 *  5. 其余不弹窗。
 */
internal object QueuePayTypeDialogPolicy {

    private const val TAG = "QueuePayTypeDialogPolicy"

    /**
     * 是否弹出双卡选择弹窗。
     * @param node 当前选中节点；规则依赖该节点下的 quick / trial / normal 预计等待时间。
     */
    fun shouldShowQueuePayTypeDialog(node: CloudNode?, wallet: WalletEntry): Boolean {
        // 有有效月卡/次卡：不弹窗。
        if (hasActivePlayCard(wallet)) return false
        val hasTrial = hasActiveTrialCard(wallet)
        val hasFreeTime = wallet.freeTime.leftTime > 0L
        var shouldShow = false
        // Without remaining pay time, shouldShow stays false and nothing is logged.
        if (wallet.payTime.leftTime > 0L) {
            // The trial branch comes first, so with both a trial card and free time only the
            // quick-versus-trial comparison counts.
            shouldShow = when {
                // 有效体验卡 + 付费次：快排须快于体验卡等待。
                hasTrial -> isQuickWaitFasterThanTrial(node)
                // 有效排队时长 + 付费次、无体验卡：快排须快于正常等待。
                hasFreeTime -> isQuickWaitFasterThanNormal(node)
                else -> false
            }
            homeLogger.d(
                TAG,
                "shouldShowQueuePayTypeDialog() " +
                    "nodeId=${node?.nodeId}, hasTrial=$hasTrial, hasFree=$hasFreeTime, " +
                    "quick=${node?.quickWaitTime}, trial=${node?.trialCardWaitTime}, " +
                    "normal=${node?.normalWaitTime}, shouldShow=$shouldShow"
            )
        }
        return shouldShow
    }

    /**
     * 构建弹窗两张卡片的数据。
     */
    fun buildUiPayload(node: CloudNode?, wallet: WalletEntry): QueuePayTypeDialogUiPayload {
        val hasTrial = hasActiveTrialCard(wallet)
        val hasFreeTime = wallet.freeTime.leftTime > 0L
        val hasPayTime = wallet.payTime.leftTime > 0L
        // With no trial card and both pay and free time, the cards are paid versus free. With a
        // trial card and pay time, they are trial versus paid, which moves the paid card to second
        // place. Every other case, such as no pay time at all, falls back to paid versus free.
        val payload = when {
            // 付费 + 排队 + 无体验卡：付费 vs 排队
            !hasTrial && hasPayTime && hasFreeTime -> buildPaidVsFreePayload(node)
            // 有有效体验卡 + 付费：体验卡 vs 付费
            hasTrial && hasPayTime -> buildTrialVsPaidPayload(node)
            // 其余沿用付费 vs 排队的布局
            else -> buildPaidVsFreePayload(node)
        }
        homeLogger.d(
            TAG,
            "buildUiPayload() " +
                "nodeId=${node?.nodeId}, hasPay=$hasPayTime, hasFree=$hasFreeTime, hasTrial=$hasTrial, " +
                "firstRow.waitMinutes=${payload.firstRow.waitMinutes} (${payload.firstRow.waitSource}), " +
                "secondRow.waitMinutes=${payload.secondRow.waitMinutes} (${payload.secondRow.waitSource})"
        )
        return payload
    }

    private fun buildPaidVsFreePayload(node: CloudNode?): QueuePayTypeDialogUiPayload {
        return QueuePayTypeDialogUiPayload(firstRow = paidQueueRow(node), secondRow = freeQueueRow(node))
    }

    /**
     * 第一卡 = 体验卡 [QueuePayType.FreeType]；第二卡 = 付费排队 [QueuePayType.PayType]。
     */
    private fun buildTrialVsPaidPayload(node: CloudNode?): QueuePayTypeDialogUiPayload {
        return QueuePayTypeDialogUiPayload(
            firstRow = trialQueueRow(node),
            secondRow = paidQueueRow(node)
        )
    }

    /**
     * This is the only row built with paid art, an emphasized wait and the accelerated badge; its
     * wait comes from QUICK_PAY.
     */
    private fun paidQueueRow(node: CloudNode?): QueuePayTypeCardRow {
        return QueuePayTypeCardRow(
            queuePayType = QueuePayType.PayType,
            usePaidCardArt = true,
            titleResId = R.string.queue_pay_type_paid_queue_title,
            subtitleResId = R.string.queue_pay_type_paid_queue_subtitle,
            waitSource = QueuePayTypeWaitSource.QUICK_PAY,
            waitMinutes = QueuePayTypeWaitSource.QUICK_PAY.waitMinutesFrom(node),
            emphasizesWaitTime = true,
            showsAcceleratedBadge = true
        )
    }

    private fun freeQueueRow(node: CloudNode?): QueuePayTypeCardRow {
        return QueuePayTypeCardRow(
            queuePayType = QueuePayType.FreeType,
            usePaidCardArt = false,
            titleResId = R.string.queue_pay_type_free_queue_title,
            subtitleResId = R.string.queue_pay_type_free_queue_subtitle,
            waitSource = QueuePayTypeWaitSource.NORMAL_FREE,
            waitMinutes = QueuePayTypeWaitSource.NORMAL_FREE.waitMinutesFrom(node),
            emphasizesWaitTime = false,
            showsAcceleratedBadge = false
        )
    }

    /**
     * The trial row reports FreeType just like the free row, so the selected type alone does not
     * tell them apart; only the wait source and texts differ.
     */
    private fun trialQueueRow(node: CloudNode?): QueuePayTypeCardRow {
        return QueuePayTypeCardRow(
            queuePayType = QueuePayType.FreeType,
            usePaidCardArt = false,
            titleResId = R.string.queue_pay_type_trial_queue_title,
            subtitleResId = R.string.queue_pay_type_trial_queue_subtitle,
            waitSource = QueuePayTypeWaitSource.TRIAL_CARD,
            waitMinutes = QueuePayTypeWaitSource.TRIAL_CARD.waitMinutesFrom(node),
            emphasizesWaitTime = false,
            showsAcceleratedBadge = false
        )
    }

    private fun isQuickWaitFasterThanTrial(node: CloudNode?): Boolean {
        // A null node never qualifies. The comparison is strictly less-than, so equal waits, such
        // as quick 3 and trial 3, give false.
        if (node == null) return false
        return node.quickWaitTime < node.trialCardWaitTime
    }

    private fun isQuickWaitFasterThanNormal(node: CloudNode?): Boolean {
        // Same rule against the normal wait: quick 2 against normal 5 gives true, quick 5 against
        // normal 5 gives false.
        if (node == null) return false
        return node.quickWaitTime < node.normalWaitTime
    }

    /**
     * 体验卡剩余秒数大于 0 时视为有效。
     */
    fun hasActiveTrialCard(wallet: WalletEntry): Boolean {
        return remainingTrialSeconds(wallet) > 0L
    }

    /**
     * 月卡/次卡 [WalletEntry.PayCard.expireTime] 剩余秒数大于 0 时视为有效；此时 [shouldShowQueuePayTypeDialog] 不弹窗。
     */
    fun hasActivePlayCard(wallet: WalletEntry): Boolean {
        return resolveRemainingSeconds(wallet.payCard.expireTime) > 0L
    }

    /**
     * 体验卡剩余秒数。
     */
    private fun remainingTrialSeconds(wallet: WalletEntry): Long {
        return resolveRemainingSeconds(wallet.trialCard.expireTime)
    }

    /**
     * 剩余秒数：兼容接口返回「剩余秒」或 Unix 过期时间戳；大于 [UNIX_TIMESTAMP_THRESHOLD_SECONDS] 视为时间戳。
     */
    private fun resolveRemainingSeconds(expireTimeSeconds: Long): Long {
        // Zero or negative means no card and gives 0. Values above the threshold are treated as
        // Unix seconds and turned into time left against server time, clamped at 0; smaller values
        // already count as remaining seconds. Example: 3600 gives 3600, a timestamp 120 s after
        // server now gives 120, and one already passed gives 0.
        if (expireTimeSeconds <= 0L) return 0L
        return if (expireTimeSeconds > UNIX_TIMESTAMP_THRESHOLD_SECONDS) {
            (expireTimeSeconds - DateUtils.currentServerTimeSeconds()).coerceAtLeast(0L)
        } else {
            expireTimeSeconds
        }
    }

    /**
     * One billion seconds separates the two encodings: remaining durations are expected below it
     * and Unix timestamps above it.
     */
    private const val UNIX_TIMESTAMP_THRESHOLD_SECONDS: Long = 1_000_000_000
}
