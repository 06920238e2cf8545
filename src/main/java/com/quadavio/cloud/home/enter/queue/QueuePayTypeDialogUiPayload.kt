package com.quadavio.cloud.home.enter.queue

/** 支付方式选择弹窗双行卡片载荷。 */
data class QueuePayTypeDialogUiPayload(
    val firstRow: QueuePayTypeCardRow,
    val secondRow: QueuePayTypeCardRow,
)
