package com.quadavio.cloud.home.enter.queue

import androidx.annotation.StringRes
import com.quadavio.cloud.core.retrofit.request.QueuePayType

/**
 * One card of the queue pay-type dialog: the pay type it selects, its art, texts and the
 * estimated wait (minutes, null when unknown) read from [waitSource].
 */
data class QueuePayTypeCardRow(
    val queuePayType: QueuePayType,
    val usePaidCardArt: Boolean,
    @param:StringRes val titleResId: Int,
    @param:StringRes val subtitleResId: Int,
    val waitSource: QueuePayTypeWaitSource,
    val waitMinutes: Int?,
    val emphasizesWaitTime: Boolean,
    val showsAcceleratedBadge: Boolean,
)
