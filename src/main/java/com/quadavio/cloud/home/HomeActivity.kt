package com.quadavio.cloud.home

// 让走马灯始终在任务队列小窗上方。
fun bringMarqueeAbove(
    bringQueueSmallWindowToFront: () -> Unit,
    bringMarqueeToFront: () -> Unit,
) {
    // The marquee is raised last so that it ends up above the queue small window.
    bringQueueSmallWindowToFront()
    bringMarqueeToFront()
}

/**
 * 通过 postAfterWindowAttached 延后执行抬升。
 */
fun postMarqueeAbove(
    postAfterWindowAttached: (() -> Unit) -> Unit,
    bringQueueSmallWindowToFront: () -> Unit,
    bringMarqueeToFront: () -> Unit,
) {
    postAfterWindowAttached {
        bringMarqueeAbove(
            bringQueueSmallWindowToFront = bringQueueSmallWindowToFront,
            bringMarqueeToFront = bringMarqueeToFront,
        )
    }
}
