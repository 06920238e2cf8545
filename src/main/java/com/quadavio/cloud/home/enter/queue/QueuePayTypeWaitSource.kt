/*
 * Each payment source picks which wait-time field of a CloudNode to read. A null node gives null
 * for every source.
 */
package com.quadavio.cloud.home.enter.queue

import com.quadavio.cloud.core.retrofit.response.CloudNode

/** 支付方式选择弹窗双行卡片等待时长数据来源。 */
enum class QueuePayTypeWaitSource {
    QUICK_PAY,
    NORMAL_FREE,
    TRIAL_CARD,
    PLAY_CARD,
    ;

    fun waitMinutesFrom(node: CloudNode?): Int? = when (this) {
        QUICK_PAY -> node?.quickWaitTime
        NORMAL_FREE -> node?.normalWaitTime
        TRIAL_CARD -> node?.trialCardWaitTime
        PLAY_CARD -> node?.playCardWaitTime
    }
}
