/*
 * Runs subscribe requests one at a time: waiting requests from a ChannelSubscribeQueue become
 * SerialTasks in a FIFO queue, and scheduleTask hands the head to a single-thread executor that
 * sends it over the WebSocket. The head stays queued after sending and leaves only when
 * updateAndScheduleTask gets its traceId, or when it is picked again after MAX_RUN_NUM sends.
 * After each send, a delayed UI-thread check reports a timeout through OnScheduleTaskCallback
 * unless setTaskResponseComplete has marked the reply. Nothing here schedules the next task by
 * itself; progress needs another call to buildAndScheduleTask, updateAndScheduleTask or
 * scheduleTask.
 */
package com.quadavio.push.internal.execute;

import android.os.SystemClock;
import android.text.TextUtils;

import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeQueue;
import com.quadavio.push.internal.subscribe.RequestState;
import com.quadavio.push.utils.ThreadUtils;
import com.quadavio.push.utils.log.ULog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialTaskScheduler {
    private static final String TAG = "SerialTaskScheduler";
    protected static final boolean DEBUG = false;

    /**
     * runTimes counts sends, so a head that reaches 2 is dropped the next time it is picked
     * instead of being sent a third time.
     */
    private static final int MAX_RUN_NUM = 2; // 发送任务最大执行次数
    /**
     * Used both as the delay before the response check and as the gap in ms that it must exceed.
     */
    private static final int DEFAULT_TASK_EXECUTE_TIMEOUT = 10000; // 10s 默认服务端响应超时时间

    public static long EXECUTOR_CONFIG_KEEP_ALIVE_TIME = 1000;
    /**
     * Set on the executor thread each time a task starts; Java thread priorities run from 1 to 10.
     */
    public static int EXECUTOR_CONFIG_THREAD_PRIORITY_IMMEDIATE = 9;

    protected int maxThreadNum;

    protected ThreadPoolExecutor mExecutor;

    /**
     * Becomes true on entering scheduleTask and false only when no task is found, so it stays true
     * after a task has been handed off.
     */
    private boolean isRunning = false;
    private static final int SERIAL_MAX_THREAD_NUM = 1;

    private final SerailTaskQueue mSerialTaskQueue = new SerailTaskQueue();
    private SerialTask mCurrentTask;

    /**
     * Core and max sizes are both 1 and the queue is unbounded, so submitted tasks run one after
     * another in submission order.
     */
    public SerialTaskScheduler() {
        mExecutor = new ThreadPoolExecutor(
                SERIAL_MAX_THREAD_NUM,
                SERIAL_MAX_THREAD_NUM,
                SerialTaskScheduler.EXECUTOR_CONFIG_KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private OnScheduleTaskCallback mOnScheduleTaskCallback;

    public void setOnScheduleTaskCallback(OnScheduleTaskCallback callback) {
        mOnScheduleTaskCallback = callback;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * A sent task still waiting for its reply stays at the head, so the scheduler is not idle
     * until it is removed.
     */
    public boolean isIdle() {
        return mSerialTaskQueue.isEmpty();
    }

    /**
     * Only requests in STATE_WAITING become tasks, and each call appends them anew, so a request
     * still waiting on a second call gets a second task.
     */
    public synchronized void buildAndScheduleTask(ChannelSubscribeQueue queue) {
        ULog.d(TAG, "buildAndScheduleTask()");
        // queue为空时 直接跳过
        if(queue == null) return;
        List<ChannelSubscribeInfo> list = queue.getList();
        if(list != null && !list.isEmpty()) {
            for(ChannelSubscribeInfo channelSubscribeInfo : list){

                if(channelSubscribeInfo.state == RequestState.STATE_WAITING){

                    insertTask(channelSubscribeInfo);
                }
            }
        }
        ULog.d(TAG, "buildAndScheduleTask():after:" + mSerialTaskQueue.toString());
        // Runs even when nothing new was added; if the head is still queued with one send behind
        // it, it is sent again and reaches runTimes 2.
        scheduleTask();
    }

    /**
     * Removes the current task only when its traceId equals the given one, then schedules the new
     * head; an empty traceId or a mismatch leaves the queue as it is and the same head is sent
     * again.
     */
    public synchronized void updateAndScheduleTask(String traceId) {
        ULog.d(TAG, "updateAndScheduleTask():before:" + mSerialTaskQueue.toString());
        if(!TextUtils.isEmpty(traceId)) {
            ULog.d(TAG, "updateAndScheduleTask():traceId=" + traceId);
            ULog.d(TAG, "updateAndScheduleTask():mCurrentTask.traceId=" + traceId);
            if(!TextUtils.isEmpty(mCurrentTask.getSubscribe().traceId)
                    && TextUtils.equals(mCurrentTask.getSubscribe().traceId, traceId)) {
                ULog.e(TAG, "updateAndScheduleTask():remove mCurrentTask[traceId=" + traceId+"]!");
                mSerialTaskQueue.remove(mCurrentTask);
            }
        }
        ULog.d(TAG, "updateAndScheduleTask():after:" + mSerialTaskQueue.toString());
        scheduleTask();
    }

    /**
     * Drops queued tasks only; a task already submitted to the executor still runs and its timeout
     * check still fires.
     */
    public synchronized void clearAllTask() {
        ULog.d(TAG, "clearAllTask()");
        mSerialTaskQueue.clear();
    }

    public synchronized void insertTask(ChannelSubscribeInfo subscribe) {
        ULog.d(TAG, "insertTask():subscribe[" + subscribe.getKey() + ",requestType=" + subscribe.requestType.state+ "]");
        mSerialTaskQueue.insertTask(subscribe);
    }

    /**
     * Holds the lock when called from buildAndScheduleTask or updateAndScheduleTask but takes none
     * when called directly; runTimes grows only after execute accepts the task.
     */
    public boolean scheduleTask() {
        isRunning = true;
        ULog.d(TAG, "scheduleTask():before:" + mSerialTaskQueue.toString());
        SerialTask prepareTask = mSerialTaskQueue.getNext();
        //当前没有准备好的任务 不去执行任务 不继续触发调度
        if (prepareTask == null) {
            isRunning = false;
            ULog.e(TAG, "scheduleTask():SerialTaskQueue is empty! no task need to execute, end!");
            return false;
        }

        // Example: a head with runTimes 2 is removed here and the task behind it becomes the one
        // sent.
        if (prepareTask.runTimes >= MAX_RUN_NUM) {
            ULog.e(TAG, "scheduleTask():prepareTask[" + mCurrentTask.getTag() + "] run times >="
                    + MAX_RUN_NUM +", remove task!");
            mSerialTaskQueue.remove(prepareTask);
            prepareTask = mSerialTaskQueue.getNext();
            if (prepareTask == null) {
                isRunning = false;
                ULog.e(TAG, "scheduleTask():SerialTaskQueue is empty! no task need to execute, end!");
                return false;
            }
        }

        // updateAndScheduleTask and setTaskResponseComplete compare reply traceIds with this
        // field, which points at the last task chosen here.
        mCurrentTask = prepareTask;
        ULog.d(TAG, "scheduleTask():excute curTask[" + mCurrentTask.getTag()
                + "],run Times=" + mCurrentTask.runTimes);

        boolean ret = execute(mCurrentTask);
        if (ret) {
            mCurrentTask.runTimes++;
            return true;
        }
        return false;
    }

    /**
     * Installs callbacks on the task before submitting it, so both fire on the executor thread
     * around the send; it always returns true, and after release the executor's default policy
     * throws RejectedExecutionException instead.
     */
    private synchronized boolean execute(final SerialTask serialTask) {
        serialTask.setSerialTaskCallback(new SerialTask.SerialTaskCallback() {
            @Override
            public void beforeExecuteTask() {
                onTaskBegin(serialTask);
            }

            @Override
            public void afterExecuteTask() {
                onTaskEnd(serialTask);
                ULog.e(TAG, "execute():after: Task[" + serialTask.getTag() + "]: trigger server response timeout check...");
                // The check is posted 10000 ms after the send finishes and runs on the UI thread.
                ThreadUtils.postDelayedOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if(checkTaskResponseTimeOut(serialTask)) {
                            ULog.e(TAG, "execute():after: Task[" + serialTask.getTag() + "] server response timeout!");
                            if(mOnScheduleTaskCallback != null) {
                                mOnScheduleTaskCallback.onTaskResponseTimeOut(serialTask);
                            }
                        }
                    }
                }, DEFAULT_TASK_EXECUTE_TIMEOUT);
            }
        });
        mExecutor.execute(serialTask);
        return true;
    }

    protected boolean available() {
        return true;
    }

    /**
     * True when the task has no response mark and more than 10000 ms have passed since its
     * completion stamp, so exactly 10000 is not a timeout; if the task was sent again and finished
     * meanwhile, the newer stamp shortens the gap, e.g. a finish 4000 ms ago gives 4000 and no
     * timeout.
     */
    private boolean checkTaskResponseTimeOut(SerialTask task){
        boolean isTimeOut = false;
        if(task != null && task.status != SerialTask.Status.RESPONSE_COMPLETE) {
            long currentTime = SystemClock.elapsedRealtime();
            long completeTime = task.getTimeOnComplete(); // ms
            long taskResponseTime = currentTime - completeTime;
            ULog.d(TAG, "checkTaskResponseTimeOut():completeTime=" + completeTime + ",taskResponseTime=" + taskResponseTime);
            if(taskResponseTime > DEFAULT_TASK_EXECUTE_TIMEOUT) {
                isTimeOut = true;
            }
        }
        return isTimeOut;
    }

    private synchronized SerialTask getCurrentWorkingTask() {
        if (mSerialTaskQueue.isEmpty()) return null;
        return mSerialTaskQueue.getNext();
    }

    private synchronized boolean isTaskRunning(SerialTask serialTask) {
        if (serialTask == null) return false;
        return serialTask.status == SerialTask.Status.RUNNING;
    }

    private synchronized boolean isTaskWaiting(SerialTask serialTask) {
        if (serialTask == null) return false;
        return serialTask.status == SerialTask.Status.WAITING;
    }

    /**
     * Runs on the executor thread, so the pool thread takes the task's name and the fixed priority
     * and keeps them until the next task starts.
     */
    private void setThreadPriorityAndName(SerialTask task) {
        task.getPriority();
        Thread runThread = Thread.currentThread();
        runThread.setPriority(EXECUTOR_CONFIG_THREAD_PRIORITY_IMMEDIATE);
        runThread.setName(task.getName());
    }

    /**
     * Called from beforeExecuteTask, so the listener's onTaskBegin runs on the executor thread,
     * unlike onTaskEnd.
     */
    protected synchronized void onTaskBegin(SerialTask task) {
        task.recordExecuteTime();
        setThreadPriorityAndName(task);
        if (mOnScheduleTaskCallback != null) {
            mOnScheduleTaskCallback.onTaskBegin(task);
        }
    }

    /**
     * The completion stamp is written on the executor thread before the listener call is posted,
     * so the listener sees RUN_COMPLETE with its stamp set.
     */
    protected synchronized void onTaskEnd(final SerialTask serialTask) {
        serialTask.recordCompleteTime();
        ThreadUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mOnScheduleTaskCallback != null) {
                    mOnScheduleTaskCallback.onTaskEnd(serialTask);
                }
            }
        });
    }

    /**
     * Takes no lock; only a traceId equal to the current task's is marked, so a reply for an
     * earlier task changes nothing, and a later re-send sets the status back to RUNNING.
     */
    public void setTaskResponseComplete(String traceId){
        if(TextUtils.isEmpty(traceId)){
            ULog.e(TAG, "setTaskResponseComplete():traceId is null!");
            return;
        }
        if(!TextUtils.isEmpty(mCurrentTask.getSubscribe().traceId)
                && TextUtils.equals(mCurrentTask.getSubscribe().traceId, traceId)) {
            ULog.e(TAG, "setTaskResponseComplete():traceId=" +traceId
                    +"currentTask["+mCurrentTask.getTag()+"]'status = SerialTask.Status.RESPONSE_COMPLETE!");
            mCurrentTask.status = SerialTask.Status.RESPONSE_COMPLETE;
        }
    }

    /**
     * shutdown lets a task already submitted finish, but any later scheduling meets the shut-down
     * executor.
     */
    public void release() {
        if (mSerialTaskQueue != null) mSerialTaskQueue.clear();
        if (mExecutor != null) mExecutor.shutdown();
    }

    /**
     * onTaskBegin arrives on the executor thread, while onTaskEnd and onTaskResponseTimeOut arrive
     * through posts to the UI thread.
     */
    public interface OnScheduleTaskCallback {
        void onTaskBegin(SerialTask task);
        void onTaskEnd(SerialTask task);
        void onTaskResponseTimeOut(SerialTask task);
    }
}
