/*
 * Builds the executor for WorkManager background tasks: a fixed pool sized from the processor
 * count, with threads named in sequence. Each thread gets an uncaught-exception handler. That
 * handler logs and drops a RuntimeException whose stack or cause chain passes through a
 * ConnectivityManager register method. It passes any other exception to the thread's group or,
 * when there is no group, to the default handler.
 */
package com.quadavio.cloud.core.tools

import com.quadavio.cloud.core.coreLogger
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object WorkManagerTaskExecutorFactory {
    private const val TAG = "WorkManagerTaskExecutor"
    private const val CONNECTIVITY_MANAGER_CLASS = "android.net.ConnectivityManager"
    private const val REGISTER_METHOD_PREFIX = "register"
    private const val MAX_CAUSE_DEPTH = 8

    /**
     * 创建 WorkManager 默认线程池使用的 [Executor]。
     *
     * 使用固定数量线程池（2 到 4 个线程）。
     */
    @JvmStatic
    fun create(): Executor {
        val cores = Runtime.getRuntime().availableProcessors()
        // One thread fewer than the cores, clamped to 2..4: 8 cores give 7, capped at 4; 2 cores
        // give 1, raised to 2.
        val desiredSize = cores - 1
        val nThreads = desiredSize.coerceIn(2, 4)
        return Executors.newFixedThreadPool(nThreads, createThreadFactory())
    }

    private fun createThreadFactory(): ThreadFactory {
        // The counter belongs to this factory, so each pool numbers its threads from WM.task-1.
        val threadId = AtomicInteger(0)
        return ThreadFactory { runnable ->
            val threadName = "WM.task-${threadId.incrementAndGet()}"
            val thread = Thread(runnable, threadName)
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, ex ->
                if (isNetworkCallbackRegisterFailure(ex)) {
                    // 网络回调注册失败只记录日志并吞掉，不再交给上层处理
                    coreLogger.e(TAG, "uncaughtException() swallow network callback failure, ex=$ex")
                    return@UncaughtExceptionHandler
                }
                val handler = t.threadGroup ?: Thread.getDefaultUncaughtExceptionHandler()
                handler?.uncaughtException(t, ex)
            }
            thread
        }
    }

    internal fun isNetworkCallbackRegisterFailure(throwable: Throwable): Boolean {
        // Only a RuntimeException at the top is considered. The loop then checks at most
        // MAX_CAUSE_DEPTH throwables in the cause chain, which also stops a cyclic chain.
        if (throwable !is RuntimeException) return false
        var current: Throwable? = throwable
        var depth = 0
        while (current != null && depth < MAX_CAUSE_DEPTH) {
            current.stackTrace.forEach { element ->
                if (isConnectivityRegisterFrame(element)) return true
            }
            current = current.cause
            depth++
        }
        return false
    }

    private fun isConnectivityRegisterFrame(frame: StackTraceElement): Boolean {
        return frame.className == CONNECTIVITY_MANAGER_CLASS &&
            frame.methodName.startsWith(REGISTER_METHOD_PREFIX)
    }
}
