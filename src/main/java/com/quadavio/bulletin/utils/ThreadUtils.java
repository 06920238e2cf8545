/*
 * Static helpers that run Runnables on the main thread, on one lazily started background
 * HandlerThread, or on a shared thread pool, either in parallel or one at a time. Posted tasks
 * travel as Messages carrying a handler-specific what code. The receiving handler runs each task
 * and catches anything it throws. destroy clears queued work and stops the worker thread, and the
 * next async post creates a new thread and handler.
 */
package com.quadavio.bulletin.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程切换工具类
 */
public class ThreadUtils {

    public static final String TAG = "ThreadUtils";

    /**
     * The what codes of the two handlers differ, so each handler runs only messages meant for it.
     */
    private static final int MSG_WORK_OFFSET = 34952;
    private static final int MSG_UI_OFFSET = 0;

    private static final int MSG_UI_CALLBACK = MSG_UI_OFFSET + 1;
    private static final int MSG_WORK_CALLBACK = MSG_WORK_OFFSET + 1;

    private static UiHandler sUiHandler = null;
    private static ThreadHandler sThreadHandler = null;
    private static HandlerThread sWorkerThread = null;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Examples: with 8 CPUs this gives max(2, min(7, 4)) = 4; with 2 CPUs, min(1, 4) = 1 is raised
     * to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs the pool can grow to 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded to 128 tasks. ThreadPoolExecutor only adds threads beyond the core size when this
     * queue is full. Once the queue is full and the pool is at its maximum, execute throws
     * RejectedExecutionException under the default abort policy.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    public static final int THREAD_PARALLEL = 1;
    public static final int THREAD_SEQUENCE = 2;
    private static SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Core threads also stop after 30 idle seconds, so an idle pool keeps no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private ThreadUtils() {
    }

    /**
     * Created lazily under the class lock. Because it binds to the main looper, it can be created
     * from any thread.
     */
    private static Handler getUiHandler() {
        synchronized (ThreadUtils.class) {
            if (sUiHandler == null) {
                sUiHandler = new UiHandler();
            }
            return sUiHandler;
        }
    }

    private static ThreadHandler getThreadHandler() {
        synchronized (ThreadUtils.class) {
            if (sThreadHandler == null) {
                // getLooper waits until the started thread has prepared its looper, so the handler
                // can be built right after start.
                sWorkerThread = new HandlerThread(TAG);
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                sWorkerThread.start();
                sThreadHandler = new ThreadHandler(sWorkerThread.getLooper());
            }
            return sThreadHandler;
        }
    }

    /**
     * 在UI线程上执行任务
     */
    public static void postOnUi(Runnable r) {
        if (r != null) {
            postDelayedOnUi(r, 0);
        }
    }

    /**
     * 在UI线程上执行任务
     */
    public static void postDelayedOnUi(Runnable r, long delayMillis) {
        if (r != null) {
            // The message comes from the handler's message pool. Its obj carries the task, which
            // handleMessage runs.
            Message message = getUiHandler().obtainMessage(MSG_UI_CALLBACK);
            message.obj = r;
            getUiHandler().sendMessageDelayed(message, delayMillis);
        }
    }

    /***
     * 异步执行任务，立即执行
     */
    public static void postOnAsync(Runnable r) {
        if (r != null) {
            postDelayedOnAsync(r, 0);
        }
    }

    /***
     * 异步执行任务，延迟执行
     */
    public static void postDelayedOnAsync(Runnable r, long delayMs) {
        if (r != null) {
            Message message = getThreadHandler().obtainMessage(MSG_WORK_CALLBACK);
            message.obj = r;
            getThreadHandler().sendMessageDelayed(message, delayMs);
        }
    }

    /**
     * Each call overwrites the shared sDefaultExecutor. THREAD_SEQUENCE selects serial execution;
     * any other value runs the task directly on the pool.
     */
    public static void excuteOnAsync(int type, Runnable r) {
        if (r != null) {
            if (THREAD_SEQUENCE == type) {
                sDefaultExecutor = SERIAL_EXECUTOR;
            } else {
                sDefaultExecutor = THREAD_POOL_EXECUTOR;
            }
            if (sDefaultExecutor != null) {
                sDefaultExecutor.execute(r);
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending message and callback on the worker
     * handler, not only MSG_WORK_CALLBACK.
     */
    public static void destroy() {
        getUiHandler().removeMessages(MSG_UI_CALLBACK);
        getThreadHandler().removeMessages(MSG_WORK_CALLBACK);
        getThreadHandler().removeCallbacksAndMessages(null);
        if (sWorkerThread != null) {
            // quitSafely lets messages already due finish and discards delayed ones.
            sWorkerThread.quitSafely();
        }
        if (sThreadHandler != null) {
            sThreadHandler = null;
        }

        if (sUiHandler != null) {
            sUiHandler = null;
        }
    }

    private static class UiHandler extends Handler {
        private UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_UI_CALLBACK) {
                if (msg.obj instanceof Runnable) {
                    Runnable r = (Runnable) msg.obj;
                    if (r != null) {
                        try {
                            r.run();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static class ThreadHandler extends Handler {
        private ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_WORK_CALLBACK) {
                if (msg.obj instanceof Runnable) {
                    Runnable r = (Runnable) msg.obj;
                    if (r != null) {
                        try {
                            r.run();
                        } catch (Throwable e) {
                            // The exception is logged and swallowed, so one failing task does not
                            // stop the worker thread's looper.
                            ULog.e("ThreadUtils run task exception: " + ThrowableExt.stackTraceToString(e));
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps each task so that its finally block submits the next one. Only one wrapped task is on
     * the pool at a time, so tasks run in submission order, though possibly on different pool
     * threads.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActiveRunnable;

        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        if (r != null) {
                            r.run();
                        }
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Starts the chain only when nothing is running; otherwise the running task's finally
            // block picks this one up.
            if (mActiveRunnable == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // mActiveRunnable becomes null when the queue is empty, which lets the next execute
            // call restart the chain.
            if ((mActiveRunnable = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActiveRunnable);
            }
        }

        /**
         * Drops tasks not yet started; a task already on the pool still runs.
         */
        private void shutDown() {
            mTasks.clear();
        }
    }

}
