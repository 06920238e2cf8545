/*
 * Lists the queue page's three layouts. Only SmallWindow is not page mode, and the default depends
 * on whether a queue banner exists.
 */
package com.quadavio.cloud.home.enter.queue

/**
 * 排队页内 UI 形态。
 */
enum class QueueUiMode {
    Normal,
    SmallWindow,
    BigWindow,
    ;

    val isPageMode: Boolean get() = this != SmallWindow

    companion object {
        /** 有排队 Banner 时用大窗，否则普通排队。 */
        fun defaultForQueue(hasQueueBanner: Boolean): QueueUiMode =
            if (hasQueueBanner) BigWindow else Normal
    }
}
