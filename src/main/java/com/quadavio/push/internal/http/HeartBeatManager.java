/*
 * Keeps a websocket alive by sending ping messages on a single-thread scheduler, and closes the
 * socket when no pong comes back in time. Each scheduled tick first checks how long the last ping
 * has gone unanswered. If the timeout has passed it asks WebSocketManager to disconnect; otherwise
 * it tries to send a ping. A pong clears the waiting state and may carry a new interval, which
 * restarts the schedule with a timeout of twice that interval. The first ping after a connection
 * is remembered by its traceId, so WebSocketManager can recognise the pong that confirms the
 * connection.
 */
package com.quadavio.push.internal.http;

import android.text.TextUtils;

import com.quadavio.push.internal.http.message.PingMessage;
import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.push.utils.log.ULog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HeartBeatManager {

    private static final String TAG = "HeartBeatManager";

    /**
     * 默认心跳间隔，10秒
     */
    private static final int DEFAULT_HEART_BEAT_INTERVAL = 10 * 1000;
    /**
     * 默认心跳超时时间，20秒
     */
    private static final int DEFAULT_HEART_BEAT_TIMEOUT = 20 * 1000;

    /**
     * 当前心跳间隔
     */
    private long mHeartBeatRate = DEFAULT_HEART_BEAT_INTERVAL;
    /**
     * 当前心跳超时时间
     */
    private long mHeartBeatTimeOut = DEFAULT_HEART_BEAT_TIMEOUT;

    /**
     * 发送心跳包时刻
     */
    private long lastPingTime = 0;

    /**
     * 是否正在等待pong回调
     */
    private boolean awaitingPong;
    /**
     * 是否发送心跳失败
     */
    private boolean failed;

    /**
     * 首次ping消息traceId
     */
    private String firstTraceId;
    /**
     * 最新ping消息traceId
     */
    private String lastTraceId;
    /**
     * 发送的ping消息累计个数
     */
    private int sentPingCount;


    /**
     * 当前心跳任务
     */
    private ScheduledFuture<?> mCurHeartBeatTask;

    /**
     * 心跳任务
     */
    private Runnable mHeartBeatTask = new Runnable() {
        // Runs on the heartbeat scheduler thread, mHeartBeatRate ms apart. With the defaults, a
        // ping sent at 0 s and never answered is skipped on the tick at about 10 s and found timed
        // out on the tick at about 20 s, which closes the socket.
        @Override
        public void run() {
            ULog.d(TAG, "heartBeatTask.run():start beat++++++++++++++++++++++++++++++++++++++++++++");
            if (checkTimeOut()) {
                ULog.d(TAG, "heartBeatTask.run():checkPingTimeOut=true!");
                //超时了，断开链接重新连接
                WebSocketManager.getInstance().disconnect("pong not callback");
            } else {
                ULog.d(TAG, "heartBeatTask.run():checkPingTimeOut=false!");
                sendPingMessage();
            }
        }
    };

    /**
     * 心跳发送线程池
     */
    private final ScheduledExecutorService mHeartBeatExecutorService = Executors.newSingleThreadScheduledExecutor();


    /**
     * 检测是否超时
     *
     * @return true:已超时，需要断开链接重连；false：未超时
     */
    private synchronized boolean checkTimeOut() {
        long pingDeltaTime = System.currentTimeMillis() - lastPingTime;
        ULog.d(TAG, "checkTimeOut():HeatBeatRate=" + mHeartBeatRate);
        ULog.d(TAG, "checkTimeOut():HeatBeatTimeOut=" + mHeartBeatTimeOut);
        ULog.d(TAG, "checkTimeOut():pingDeltaTime=" + pingDeltaTime);
        // A lastPingTime of 0 means no ping is outstanding, because a pong or stopHeartBeat has
        // reset it, so that case never counts as a timeout however large the delta is.
        return lastPingTime != 0 && pingDeltaTime >= mHeartBeatTimeOut;
    }

    private synchronized void resetLastPingTime() {
        lastPingTime = 0;
    }

    public synchronized String getFirstTraceId() {
        return firstTraceId;
    }

    public synchronized String getTraceId() {
        return lastTraceId;
    }

    /**
     * 开始心跳任务
     *
     * @param initialDelay 任务延迟，单位毫秒
     */
    public void startHeartBeat(long initialDelay) {
        ULog.d(TAG, "startHeartBeat(): start hearbeat, initialDelay=" + initialDelay);
        // Fixed delay: each run starts mHeartBeatRate ms after the previous run ends. Every call
        // schedules a new task, and only stopHeartBeat cancels the stored one.
        mCurHeartBeatTask = mHeartBeatExecutorService.scheduleWithFixedDelay(mHeartBeatTask, initialDelay, mHeartBeatRate, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止心跳重置ping状态
     */
    public synchronized void stopHeartBeat(boolean isResetPingStatus) {
        ULog.d(TAG, "stopHeartBeat(): stop hear beat...");
        if (mCurHeartBeatTask != null) {
            mCurHeartBeatTask.cancel(true);
        }
        // Clearing the ping time and the waiting flag lets the first ping after a restart go out
        // at once, and keeps a stale ping from being reported as timed out.
        resetLastPingTime();
        awaitingPong = false;
        // A full reset makes the next ping count as number 1, so its traceId becomes the new
        // firstTraceId; updateHeartBeatInterval passes false so an interval change keeps the
        // current first ping.
        if (isResetPingStatus) {
            sentPingCount = 0;
            firstTraceId = "";
        }
    }

    /**
     * 更新心跳间隔
     *
     * @param interval 间隔
     */
    public void updateHeartBeatInterval(long interval) {
        // Equal values return early, so a pong repeating the current interval does not restart the
        // schedule. Example: a pong carrying 15000 while the rate is 10000 stops the task, sets
        // the rate to 15000 and the timeout to 30000, and reschedules with the first tick 15000 ms
        // later.
        if (interval == mHeartBeatRate) {
            return;
        }
        ULog.d(TAG, "updateHeartBeatInterval(): update interval=" + interval);
        stopHeartBeat(false);

        mHeartBeatRate = interval;
        mHeartBeatTimeOut = interval * 2;

        startHeartBeat(interval);
    }

    /**
     * 发送ping消息数据
     */
    public void sendPingMessage() {
        // 累计ping消息个数，同时记录awaitingPong默认为true
        int currentSentCount;
        ULog.d(TAG, "sendPingMessage():sentPingCount=" + sentPingCount);
        // The counter and the waiting flag change together under the lock. A ping goes out only
        // when no pong was pending before this call, and the count still grows on skipped ticks.
        synchronized (this) {
            if (failed) {
                return;
            }
            currentSentCount = awaitingPong ? sentPingCount : -1;
            sentPingCount = sentPingCount + 1;
            awaitingPong = true;
        }
        // Example: the first call after a reset sees awaitingPong false, gets -1 and sends ping 1.
        // A second call before the pong sees awaitingPong true, gets 1, raises the count to 2 and
        // returns without sending.
        if (currentSentCount != -1) {
            return;
        }
        //发送ping消息
        PingMessage pingMsg = PingMessage.createNewPingMessage();
        lastTraceId = pingMsg.traceId;
        if (sentPingCount == 1) {
            firstTraceId = pingMsg.traceId;
        }
        String pingMessage = pingMsg.toJsonString();
        // The send time is recorded only when serialisation produced text, so an empty message
        // starts no timeout clock.
        if (!TextUtils.isEmpty(pingMessage)) {
            lastPingTime = System.currentTimeMillis();
            awaitingPong = true;
            WebSocketManager.getInstance().sendPing(pingMessage);
        }
    }

    /**
     * webscoket连接建立成功
     */
    public void onSocketConnected() {
        // A non-zero count means the pings belong to an earlier connection, so their state is
        // reset before the new schedule starts with no delay.
        if (sentPingCount != 0) {
            stopHeartBeat(true);
        }
        startHeartBeat(0);
    }

    /**
     * webscoket返回Pong消息
     *
     * @param message 服务器返回Pong消息数据
     */
    public void onSocketPong(PongMessage message) {
        // 已返回pong
        awaitingPong = false;
        // The waiting state is cleared before the message is checked, so any pong stops the
        // timeout, including a null one or one with another traceId.
        resetLastPingTime();

        if (message == null || TextUtils.isEmpty(lastTraceId)) {
            return;
        }
        // Only a pong echoing the latest ping's traceId may change the interval, and
        // heartBeatInterval is used in milliseconds, the unit the scheduler uses.
        if (lastTraceId.equals(message.traceId)) {
            ULog.d(TAG, "onSocketPong(): return pong message match last ping!");
            if (message.heartBeatInterval > 0) {
                updateHeartBeatInterval(message.heartBeatInterval);
            }
        }
    }

    /**
     * Also resets the ping count and the first traceId, so the next connection starts a fresh ping
     * sequence.
     */
    public void onSocketDisconnected() {
        stopHeartBeat(true);
    }
}
