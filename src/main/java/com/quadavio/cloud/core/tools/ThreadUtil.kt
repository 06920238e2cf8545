/*
 * Routes work onto four kinds of threads: the Android main looper through one lazily created
 * Handler, a single daemon scheduler thread, per-name single-thread executors, and fixed-size CPU
 * and IO pools. Each pool and the scheduler is created on first use and then kept; none is shut
 * down here. Tasks sent to the serial, CPU or IO pools pass through wrapTask, so a thrown
 * exception is logged instead of reaching the worker, while UI-thread posts are not wrapped.
 */
package com.quadavio.cloud.core.tools

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

/**
 * 线程切换工具。
 *
 * 统一提供四类能力：
 * 1. UI 线程：[postToUiThread] / [postToUiThreadDelayed]
 * 2. 周期任务：[createPeriodExecutor] / [buildPeriodExecutor]
 * 3. 串行队列：[executeSerial]（同名串行）
 * 4. CPU/IO 执行：[executeOnCpu] / [executeOnIo]
 *
 * - 串行语义：同一 `name` 的 [executeSerial] 任务在同一个队列里顺序执行，避免并发穿插。
 */
object ThreadUtil {
    private const val TAG = "ThreadUtil"

    private val logger: ILogger by lazy {
        HGLoggerFactory.getLogger("Core")
    }

    /**
     * Worked sizes: with 4 cores the CPU pool gets 4 threads and the IO pool 9; with 1 core they
     * get 2 and 4, since 1*2+1=3 is raised to 4.
     */
    private val CPU_COUNT: Int = Runtime.getRuntime().availableProcessors()

    // CPU 线程池大小按可用核心数设置，至少保留 2 个线程。
    private val CPU_POOL_SIZE: Int = CPU_COUNT.coerceAtLeast(2)

    // IO 线程池大小为核心数的两倍加一，至少保留 4 个线程。
    private val IO_POOL_SIZE: Int = (CPU_COUNT * 2 + 1).coerceAtLeast(4)

    // UI 线程 Handler，首次使用时创建。
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // 共享的单线程调度器，线程为守护线程。
    internal val scheduledExecutor: ScheduledExecutorService by lazy {
        // One core thread means scheduled jobs never overlap with each other, and a daemon thread
        // does not keep the JVM alive.
        ScheduledThreadPoolExecutor(1) { runnable ->
            Thread(runnable, "ThreadUtil-ScheduledExecutor").apply {
                isDaemon = true
            }
        }
    }

    // 串行队列按 name 复用，实现同名任务的顺序执行语义。
    private val namedSerialExecutors = ConcurrentHashMap<String, ExecutorService>()

    // CPU 线程池懒加载创建，避免无关路径提前占用资源。
    private val cpuExecutor by lazy {
        Executors.newFixedThreadPool(CPU_POOL_SIZE, namedThreadFactory("ThreadUtil-CPU"))
    }
    // IO 线程池懒加载创建，避免无关路径提前占用资源。
    private val ioExecutor by lazy {
        Executors.newFixedThreadPool(IO_POOL_SIZE, namedThreadFactory("ThreadUtil-IO"))
    }

    // 仅在同名路径首次调用时创建串行线程池，后续复用同一实例。
    private fun obtainSerialExecutor(name: String): ExecutorService {
        // ConcurrentHashMap.computeIfAbsent runs atomically, so two first calls with the same name
        // get one executor; entries are never removed, so each distinct name keeps its own thread.
        return namedSerialExecutors.computeIfAbsent(name) { queueName ->
            Executors.newSingleThreadExecutor(
                namedThreadFactory("ThreadUtil-Serial-$queueName")
            )
        }
    }

    // 为线程池输出可读线程名，便于堆栈和日志定位问题线程来源。
    private fun namedThreadFactory(namePrefix: String): ThreadFactory {
        // The counter belongs to one factory, so numbering starts at 1 for each pool, as in
        // ThreadUtil-IO-1, ThreadUtil-IO-2.
        val index = AtomicInteger(1)
        return ThreadFactory { runnable ->
            Thread(runnable, "$namePrefix-${index.getAndIncrement()}").apply {
                isDaemon = true
            }
        }
    }

    // 捕获任务抛出的异常并记录日志，避免异常逃逸到线程池。
    private fun wrapTask(action: Runnable): Runnable {
        return Runnable {
            // Only the exception message is logged, not the stack trace; the failure is swallowed,
            // so later tasks in the same queue still run.
            runCatching { action.run() }
                .onFailure { e -> logger.e(TAG, "task execute error: ${e.message}") }
        }
    }

    /**
     * 投递到 UI 线程执行。
     */
    @JvmStatic
    fun postToUiThread(action: Runnable) {
        mainHandler.post(action)
    }

    /**
     * 投递到 UI 线程执行（Kotlin Lambda 版本）。
     */
    @JvmStatic
    fun postToUiThread(action: () -> Unit) {
        // The lambda is wrapped in a new Runnable that the caller never sees, so only posts made
        // through the Runnable overloads can later be cancelled with removeUiThreadCallbacks.
        mainHandler.post { action() }
    }

    /**
     * 延迟投递到 UI 线程执行。
     */
    @JvmStatic
    fun postToUiThreadDelayed(delayMillis: Long, action: Runnable) {
        mainHandler.postDelayed(action, delayMillis)
    }

    /**
     * 延迟投递到 UI 线程执行（Kotlin Lambda 版本）。
     */
    @JvmStatic
    fun postToUiThreadDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed({ action() }, delayMillis)
    }

    @JvmStatic
    fun removeUiThreadCallbacks(action: Runnable) {
        // Handler matches pending callbacks by instance, so the same Runnable object passed when
        // posting must be passed here.
        mainHandler.removeCallbacks(action)
    }

    /**
     * 判断当前线程是否主线程。
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * 构建并立即启动周期任务执行器。
     */
    @JvmStatic
    @JvmOverloads
    fun createPeriodExecutor(
        task: PeriodTask,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit = TimeUnit.MILLISECONDS
    ): PeriodTaskExecutor {
        // start is called before the executor is returned, so the caller receives one that is
        // already scheduled.
        return PeriodTaskExecutor(task = task, initialDelay = initialDelay, period = period, unit = unit)
            .also { it.start() }
    }

    /**
     * 仅构建周期任务执行器，不立即启动。
     */
    @JvmStatic
    @JvmOverloads
    fun buildPeriodExecutor(
        task: PeriodTask,
        initialDelay: Long,
        period: Long,
        unit: TimeUnit = TimeUnit.MILLISECONDS
    ): PeriodTaskExecutor {
        return PeriodTaskExecutor(task = task, initialDelay = initialDelay, period = period, unit = unit)
    }

    /**
     * 在命名串行队列执行任务。
     *
     * 同名任务保证顺序执行。
     */
    @JvmStatic
    fun executeSerial(name: String, action: Runnable) {
        // The single-thread executor takes tasks in FIFO order, so tasks with the same name run in
        // submission order.
        obtainSerialExecutor(name).execute(wrapTask(action))
    }

    /**
     * 在命名串行队列执行任务（Kotlin Lambda 版本）。
     */
    @JvmStatic
    fun executeSerial(name: String, action: () -> Unit) {
        executeSerial(name, Runnable { action() })
    }

    /**
     * 在 CPU 线程池执行任务。
     */
    @JvmStatic
    fun executeOnCpu(action: Runnable) {
        // newFixedThreadPool queues without a bound, so tasks beyond CPU_POOL_SIZE wait instead of
        // being rejected.
        cpuExecutor.execute(wrapTask(action))
    }

    /**
     * 在 CPU 线程池执行任务（Kotlin Lambda 版本）。
     */
    @JvmStatic
    fun executeOnCpu(action: () -> Unit) {
        executeOnCpu(Runnable { action() })
    }

    /**
     * 在 IO 线程池执行任务。
     */
    @JvmStatic
    fun executeOnIo(action: Runnable) {
        // Same queuing as the CPU pool, but with IO_POOL_SIZE threads for blocking work.
        ioExecutor.execute(wrapTask(action))
    }

    /**
     * 在 IO 线程池执行任务（Kotlin Lambda 版本）。
     */
    @JvmStatic
    fun executeOnIo(action: () -> Unit) {
        executeOnIo(Runnable { action() })
    }
}
