/*
 * Runs Runnables through three routes: a lazily created main-looper handler, a lazily started
 * high-priority HandlerThread, and either a shared thread pool or a serial executor layered on
 * that same pool. Posted tasks travel as msg.obj under a fixed what code, and each handler runs
 * only messages carrying its own code and a Runnable. It catches any Throwable so one failing task
 * does not stop its looper. The handlers and worker thread are shared statics created under the
 * class lock. destroy() drops pending messages, quits the worker thread and clears both handlers
 * so the next post builds fresh ones.
 */
package com.quadavio.push.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {
    private static final int KEEP_ALIVE_SECONDS = 30;
    public static final String TAG = "U8ThreadExecutor";
    private static final int MSG_UI_CALLBACK = 0X01;
    private static final int MSG_UI_OFFSET = 0X00;
    private static final int MSG_WORK_CALLBACK = 0X8889;
    private static final int MSG_WORK_OFFSET = 0X8888;
    private static HandlerThread sWorkerThread;
    private static ThreadHandler sThreadHandler;
    private static UiHandler sUiHandler;
    public static final int THREAD_PARALLEL = 0X01;
    public static final int THREAD_SEQUENCE = 0X02;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Keeps between 2 and 4 core threads, e.g. 8 CPUs gives min(7, 4) = 4, and 2 CPUs gives min(1,
     * 4) = 1, raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(0X02, Math.min(CPU_COUNT - 0X01, 0X04));
    /**
     * For example, 8 CPUs allow up to 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 0X02 + 0X01;
    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(0X01);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };
    /**
     * Bounded to 128 waiting tasks; once it is full and the pool is at its maximum size, the
     * default ThreadPoolExecutor policy rejects new tasks with RejectedExecutionException.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(0X80);
    private static SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();
    /**
     * Volatile because excuteOnAsync reassigns it from any calling thread; it is overwritten on
     * every call, so the choice only affects that call.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Lets idle core threads also exit after 30 seconds, so the pool can shrink to zero
        // between bursts.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private ThreadUtils() {

    }

    private static Handler getUiHandler() {
        // The class lock makes concurrent first calls share one handler instead of each creating
        // its own.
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
                sWorkerThread = new HandlerThread(TAG);
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                // The thread must be started before getLooper(), which returns null for a thread
                // that is not alive and otherwise waits until the looper exists.
                sWorkerThread.start();
                sThreadHandler = new ThreadHandler(sWorkerThread.getLooper());
            }
            return sThreadHandler;
        }
    }

    public static void postOnUi(Runnable run) {
        if (run != null) {
            postDelayedOnUi(run, 0);
        }
    }

    public static void postDelayedOnUi(final Runnable run, final long delay) {
        if (run != null) {
            // The expression evaluates to 1, matching the check in UiHandler.handleMessage.
            Message msg = getUiHandler().obtainMessage(MSG_UI_CALLBACK - MSG_UI_OFFSET);
            msg.obj = run;
            getUiHandler().sendMessageDelayed(msg, delay);
        }
    }

    public static void postOnAsync(Runnable run) {
        if (run != null) {
            postDelayedOnAsync(run, 0);
        }
    }

    public static void postDelayedOnAsync(final Runnable run, final long delay) {
        if (run != null) {
            Message msg = getThreadHandler().obtainMessage(MSG_WORK_CALLBACK);
            msg.obj = run;
            getThreadHandler().sendMessageDelayed(msg, delay);
        }
    }

    /**
     * THREAD_SEQUENCE runs tasks one at a time in submission order on pool threads.
     * THREAD_PARALLEL and any other value hand the task straight to the pool.
     */
    public static void excuteOnAsync(int execType, final Runnable run) {
        if (run != null) {
            switch (execType) {
                case THREAD_SEQUENCE:
                    sDefaultExecutor = SERIAL_EXECUTOR;
                    break;
                case THREAD_PARALLEL:
                    sDefaultExecutor = THREAD_POOL_EXECUTOR;
                    break;
                default:
                    sDefaultExecutor = THREAD_POOL_EXECUTOR;
                    break;
            }
            if (sDefaultExecutor != null) {
                sDefaultExecutor.execute(run);
            }
        }
    }

    /**
     * Goes through the getters, so calling it before any post first creates the handlers and
     * worker thread and then tears them down.
     */
    public static void destroy() {
        getUiHandler().removeMessages(MSG_UI_CALLBACK - MSG_UI_OFFSET);
        getThreadHandler().removeMessages(MSG_WORK_CALLBACK);
        // Passing null removes every remaining message and callback on the worker handler, not
        // just the task messages.
        getThreadHandler().removeCallbacksAndMessages(null);
        if (sWorkerThread != null) {
            // quitSafely lets messages already due finish but discards ones scheduled for later.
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
        public void handleMessage(Message msg) {
            // Ignores messages with other codes or a non-Runnable payload; exceptions from the
            // task are printed rather than rethrown.
            if (msg.what == MSG_UI_CALLBACK - MSG_UI_OFFSET && msg.obj instanceof Runnable) {
                Runnable run = (Runnable) msg.obj;
                if (run != null) {
                    try {
                        run.run();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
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
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WORK_CALLBACK && msg.obj instanceof Runnable) {
                Runnable run = (Runnable) msg.obj;
                if (run != null) {
                    try {
                        run.run();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each task is wrapped so its finally block hands the next queued task to the pool. For
     * example, submitting A then B while idle queues both and starts A at once. When A ends, even
     * by throwing, B is polled and started. mActiveRunnable being null means nothing is running.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActiveRunnable;

        /**
         * Synchronized together with scheduleNext so the deque and mActiveRunnable change
         * consistently across submitting and finishing threads.
         */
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
            if (mActiveRunnable == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // An empty deque leaves mActiveRunnable null, so the next execute call restarts the
            // chain.
            if ((mActiveRunnable = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActiveRunnable);
            }
        }

        /**
         * Drops tasks not yet handed to the pool; a task already running still finishes, and its
         * finally block then finds the deque empty.
         */
        private void shutDown() {
            mTasks.clear();
        }
    }
}
