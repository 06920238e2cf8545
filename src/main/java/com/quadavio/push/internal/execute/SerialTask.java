/*
 * Wraps one subscribe request as a Runnable that sends its request data over the shared WebSocket
 * connection, between a before and an after callback. Status moves WAITING, RUNNING, RUN_COMPLETE
 * through the record methods, and RESPONSE_COMPLETE is assigned from outside. Elapsed-realtime
 * stamps for enqueue, start and finish feed the waiting and work durations. The record methods are
 * meant to be called in that order, and the timing methods are synchronized because the start and
 * finish stamps are written on the executor thread and read from others.
 */
package com.quadavio.push.internal.execute;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;

public class SerialTask implements Runnable {

    // 请求类型, 取自 subscribe 的 requestType
    public String type;
    // 标识 task 的 id, 取自 subscribe 的 traceId
    public String id;
    // 任务名称
    public String name;
    // 任务状态
    public Status status = Status.WAITING;
    // 实际执行次数记录
    public int runTimes = 0;

    // 该任务对应的 subscribe 请求
    private ChannelSubscribeInfo mSubscribe;

    private long timeOnQueue; // 进入期望执行队列的时间
    private long timeOnExecute; // 开始执行的开始时间
    private long timeOnComplete; // 执行完成的结束时间

    private int priority;

    private SerialTaskCallback mCallback;

    /**
     * Reads traceId and requestType.state right away, so a null request or a null requestType
     * throws here.
     */
    public SerialTask(ChannelSubscribeInfo subscribe, String name, int priority){
        mSubscribe = subscribe;
        this.id = subscribe.traceId;
        this.name = name;
        this.type = subscribe.requestType.state;
        this.priority = priority;
    }

    public ChannelSubscribeInfo getSubscribe(){
        return mSubscribe;
    }

    public String getTag(){
        StringBuilder builder = new StringBuilder();
        builder.append("name:");
        builder.append(this.name);
        builder.append(" ,type:");
        builder.append(this.type);
        return builder.toString();
    }

    public void setSerialTaskCallback(SerialTaskCallback callback) {
        mCallback = callback;
    }

    /**
     * Empty or null request data skips the send but both callbacks still fire, so the task is
     * still stamped as complete.
     */
    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.beforeExecuteTask();
        }
        String data = mSubscribe.getRequestData();
        if(!TextUtils.isEmpty(data)) {
            WebSocketManager.getInstance().sendMessage(data);
        }
        if (mCallback != null) {
            mCallback.afterExecuteTask();
        }
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns 0 before enqueue; while WAITING the wait runs to now, and afterwards it stops at the
     * execute stamp, e.g. queued at 1000 and started at 1600 gives 600.
     */
    public synchronized long getWaitingTime() {
        if (timeOnQueue == 0) return 0;
        long end = status == Status.WAITING ? SystemClock.elapsedRealtime() : timeOnExecute;
        return Math.max(0, end - timeOnQueue);
    }

    /**
     * Clips the run interval to the window: a run from 1000 to 3000 inside a window from 2000 to
     * 5000 gives 3000 - 2000 = 1000, and a run wholly outside the window gives 0 through the max.
     */
    public synchronized long getWorkTimeInRecordLifeCycle(long startTime, long endTime) {
        if (status == Status.WAITING) return 0;
        startTime = Math.max(timeOnExecute, startTime);
        long end = status == Status.RUNNING ? SystemClock.elapsedRealtime() : timeOnComplete;
        end = Math.min(end, endTime);
        return Math.max(0, end - startTime);
    }

    /**
     * Unclipped run time, measured to now while RUNNING and otherwise to the completion stamp,
     * which RESPONSE_COMPLETE also uses.
     */
    public synchronized long getRawWorkTime() {
        if (status == Status.WAITING) return 0;
        long end = status == Status.RUNNING ? SystemClock.elapsedRealtime() : timeOnComplete;
        return Math.max(0, end - timeOnExecute);
    }

    public synchronized void recordEnqueueTime() {
        status = Status.WAITING;
        timeOnQueue = SystemClock.elapsedRealtime();
    }

    public synchronized void recordExecuteTime() {
        status = Status.RUNNING;
        timeOnExecute = SystemClock.elapsedRealtime();
    }

    public synchronized void recordCompleteTime() {
        status = Status.RUN_COMPLETE;
        timeOnComplete = SystemClock.elapsedRealtime();
    }

    public synchronized long getTimeOnComplete() {
        return timeOnComplete;
    }

    /**
     * No record method sets RESPONSE_COMPLETE; the scheduler assigns it directly when a reply's
     * traceId matches.
     */
    public enum Status {
        WAITING, // 等待中
        RUNNING, // 执行中
        RUN_COMPLETE, // 执行完毕
        RESPONSE_COMPLETE, //响应成功
    }

    public interface SerialTaskCallback {
        void beforeExecuteTask();
        void afterExecuteTask();
    }
}
