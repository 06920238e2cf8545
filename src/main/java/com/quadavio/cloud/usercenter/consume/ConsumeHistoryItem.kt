/*
 * Holds the display data for one row of consumption history; the three computed properties return
 * isSystemEntry, delta and unit unchanged, so each pair always agrees.
 */
package com.quadavio.cloud.usercenter.consume

/**
 * One consumption record row. [isSystemEntry] marks an increase (the server's increase operator),
 * read by the list as [isIncrease]; [delta] and [unit] are shown as [deltaValue] and [deltaUnit].
 */
data class ConsumeHistoryItem(
    val title: String,
    val timeLabel: String,
    val delta: Long,
    val unit: String,
    val isSystemEntry: Boolean,
    val typeIconRes: Int,
    val typeBgRes: Int,
    val typeLabel: String,
) {
    val isIncrease: Boolean get() = isSystemEntry
    val deltaValue: Long get() = delta
    val deltaUnit: String get() = unit
}
