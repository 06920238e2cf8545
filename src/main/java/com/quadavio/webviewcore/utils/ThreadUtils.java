/*
 * Runs Runnables on three kinds of thread: the main looper, one lazily started background
 * HandlerThread, and a shared thread pool that can also be fed one task at a time through a serial
 * queue. The post methods wrap a Runnable in a Message tagged with a per-handler what code. Each
 * handler runs only messages that carry its own code and a Runnable, and it catches any Throwable
 * so a failing task does not end the looper. All handler state is static and is created on first
 * use under the class lock. destroy drops pending posts, stops the worker thread and clears the
 * handler fields, so the next post builds new ones.
 */
package com.quadavio.webviewcore.utils;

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
    public static final String TAG = "ThreadUtils";
    private static final int MSG_UI_CALLBACK = 1;
    private static final int MSG_WORK_CALLBACK = 34953;

    private static final int MSG_WORK_OFFSET = 34952;
    private static final int MSG_UI_OFFSET = 0;
    private static UiHandler sUiHandler;
    private static HandlerThread sWorkerThread;
    private static ThreadHandler sThreadHandler;
    public static final int THREAD_PARALLEL = 1;
    public static final int THREAD_SEQUENCE = 2;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size stays between 2 and 4. With 8 CPUs, min(7, 4) gives 4; with 2 CPUs, min(1, 4)
     * gives 1 and max raises it to 2. The maximum pool size for 8 CPUs is 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Thread#" + mCount.getAndIncrement());
        }
    };

    /**
     * Bounded at 128, so the pool adds threads past the core size only once this queue is full.
     * The default abort policy throws RejectedExecutionException when both the queue and the
     * maximum thread count are used up.
     */
    private static BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    private static final SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * The {@link Executor} last selected by {@link #excuteOnAsync(int, Runnable)}.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    private static ThreadPoolExecutor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Lets idle core threads end after the 30 second keep-alive as well, so an unused pool can
        // shrink to zero threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private ThreadUtils() {

    }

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
                // start must run before getLooper, which waits until the new thread has prepared
                // its looper.
                sWorkerThread = new HandlerThread(TAG);
                sWorkerThread.setPriority(Thread.MAX_PRIORITY);
                sWorkerThread.start();
                sThreadHandler = new ThreadHandler(sWorkerThread.getLooper());
            }
            return sThreadHandler;
        }
    }

    public static void postOnUi(Runnable r) {
        if (r != null) postDelayedOnUi(r, 0);
    }

    public static void postDelayedOnUi(Runnable r, long delayMillis) {
        if (r != null) {
            Message msg = getUiHandler().obtainMessage(MSG_UI_CALLBACK);
            msg.obj = r;
            getUiHandler().sendMessageDelayed(msg, delayMillis);
        }
    }

    public static void postOnAsync(Runnable r) {
        if (r != null) postDelayedOnAsync(r, 0);
    }

    public static void postDelayedOnAsync(Runnable r, long delayMillis) {
        if (r != null) {
            Message msg = getThreadHandler().obtainMessage(MSG_WORK_CALLBACK);
            msg.obj = r;
            getThreadHandler().sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * THREAD_SEQUENCE goes through the serial queue, and every other value, including
     * THREAD_PARALLEL, goes straight to the pool. The choice is also stored in the shared default
     * executor field.
     */
    public static void excuteOnAsync(int type, Runnable r) {
        if (r != null) {
            if (type == THREAD_SEQUENCE) {
                sDefaultExecutor = SERIAL_EXECUTOR;
            } else {
                sDefaultExecutor = THREAD_POOL_EXECUTOR;
            }
            if (sDefaultExecutor != null) sDefaultExecutor.execute(r);
        }
    }

    public static void destroy() {
        getUiHandler().removeMessages(MSG_UI_CALLBACK);
        getThreadHandler().removeMessages(MSG_WORK_CALLBACK);
        // Passing null removes every pending callback and message on the worker handler, not just
        // the tagged work messages.
        getThreadHandler().removeCallbacksAndMessages(null);
        if (sWorkerThread != null) {
            // quitSafely lets the looper finish messages that are already due and then stop, which
            // ends the worker thread.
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
            // Checking both the what code and the Runnable type makes the handler ignore any other
            // message that reaches it.
            if (msg.what == MSG_UI_CALLBACK && msg.obj instanceof Runnable) {
                Runnable runnable = (Runnable) msg.obj;
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        t.printStackTrace();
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
            // Same guard as the main-thread handler, but matching the worker code, so a task
            // posted to one handler never runs on the other.
            if (msg.what == MSG_WORK_CALLBACK && msg.obj instanceof Runnable) {
                Runnable runnable = (Runnable) msg.obj;
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * For executeOnAsync use
     */
    private static class SerialExecutor implements Executor {
        /**
         * Guarded by the executor's own lock, since execute and scheduleNext are both
         * synchronized. mActive holds the wrapper last handed to the pool and becomes null once
         * the queue runs dry.
         */
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that its finally block starts the next one, which keeps the
            // queue draining even when a task throws.
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        if (r != null) r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Only an idle executor starts the chain. Otherwise the running task's wrapper picks
            // this one up when it finishes.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((mActive = mTasks.poll()) != null) {
                // Tasks still run on pool threads, just one after another, so consecutive tasks
                // may run on different threads.
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }

        private void shutDown() {
            mTasks.clear();
        }
    }
}
