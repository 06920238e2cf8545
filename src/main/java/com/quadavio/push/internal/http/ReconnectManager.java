/*
 * Runs WebSocketManager.reconnect on a single-thread scheduler at a fixed delay, in seconds, while
 * the socket reports itself disconnected. startReconnect schedules at most one task at a time.
 * stopReconnect cancels that task and clears the reconnecting flag, and startReconnectImmediately
 * chains the two to restart with no delay. Ticks that find the socket not disconnected only log,
 * and the task keeps running until it is stopped.
 */
package com.quadavio.push.internal.http;

import com.quadavio.push.utils.log.ULog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Desc 重连管理
 */
public class ReconnectManager {

    private static final String TAG = "ReconnectManager";

    /**
     * 默认重连间隔
     */
    public static final int DEFAULT_RECONNECT_INTERVAL = 30; //30秒
    /**
     * 重连间隔
     */
    private long mReconnectRate = DEFAULT_RECONNECT_INTERVAL;

    /**
     * 当前重连任务
     */
    private ScheduledFuture<?> mCurReconnectTask;
    /**
     * 是否正在重连中
     */
    private final AtomicBoolean isReConnecting = new AtomicBoolean(false);

    /**
     * 重连任务
     */
    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (WebSocketManager.getInstance().isDisConnected()) {
                ULog.e(TAG, "ReconnectTask:run():reconnectTask run...");
                WebSocketManager.getInstance().reconnect();
                // The flag is set only after a run that actually reconnects. From then on
                // startReconnect is ignored until stopReconnect clears it; before that, repeated
                // calls are ignored while a task is already scheduled.
                isReConnecting.set(true);
            } else {
                ULog.i(TAG, "ReconnectTask:run():already " + WebSocketManager.getInstance().getWebSocketState().state + "!");
            }
        }
    };

    /**
     * 重连线程池
     */
    private final ScheduledExecutorService mReconnectExecutorService = Executors.newSingleThreadScheduledExecutor();


    /**
     * 开始重连任务
     *
     * @param initialDelay 任务延迟，单位秒
     */
    public synchronized void startReconnect(long initialDelay) {
        if (!isReConnecting.get() && mCurReconnectTask == null) {
            ULog.e(TAG, "startReconnect(): start fixed rate reconnect task, initialDelay=" + initialDelay + "s,reconnectRate=" + mReconnectRate + "s");
            mCurReconnectTask = mReconnectExecutorService.scheduleWithFixedDelay(mReconnectRunnable, initialDelay, mReconnectRate, TimeUnit.SECONDS);
        } else {
            ULog.e(TAG, "startReconnect():reconnect task is running! ignore repeat tryReconnect trigger！");
        }
    }

    /**
     * 立刻开始重连
     */
    public void startReconnectImmediately() {
        ULog.e(TAG, "startReconnectImmediately()");
        // Stopping first clears both the stored future and the flag, so the following
        // startReconnect(0) always schedules a new task.
        stopReconnect();
        startReconnect(0);
    }

    /**
     * 停止重连
     */
    public synchronized void stopReconnect() {
        if (mCurReconnectTask != null) {
            ULog.e(TAG, "stopReconnect(): stop reconnect task...");
            // cancel(true) interrupts a run in progress, and nulling the future lets
            // startReconnect schedule again.
            mCurReconnectTask.cancel(true);
            mCurReconnectTask = null;
        }
        isReConnecting.set(false);
    }
}
