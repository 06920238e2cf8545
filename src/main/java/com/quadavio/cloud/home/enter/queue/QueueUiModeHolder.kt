/*
 * Holds the current queue layout for the process. @Volatile makes a write on one thread visible to
 * readers on others.
 */
package com.quadavio.cloud.home.enter.queue

import javax.inject.Inject
import javax.inject.Singleton

/** 进程内队列 UI 模式（单例）。 */
@Singleton
class QueueUiModeHolder @Inject constructor() {
    @Volatile
    var mode: QueueUiMode = QueueUiMode.Normal

    val isMinimized: Boolean get() = mode == QueueUiMode.SmallWindow
}
