/*
 * Manages channel subscribe and unsubscribe requests sent over a WebSocket, and routes pushed
 * messages to per-app dispatchers. Public request methods check their arguments, record each
 * request in the subscribe queue and hand it to the serial task scheduler. The WebSocket and
 * scheduler callbacks drive the rest. On connect, queue state is reset and the scheduler's tasks
 * are rebuilt from the queue. Each response marks its task complete, updates or removes the queue
 * record, records statistics and advances the scheduler. init must run before any request, because
 * it creates the queue and scheduler and registers this object as the listener of both.
 */
package com.quadavio.push.internal;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.push.NotificationSDK;
import com.quadavio.push.app.SDKCode;
import com.quadavio.push.app.SDKStateMachine;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.execute.SerialTask;
import com.quadavio.push.internal.execute.SerialTaskScheduler;
import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.http.message.NotificationMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeQueue;
import com.quadavio.push.internal.subscribe.RequestState;
import com.quadavio.push.internal.subscribe.RequestType;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.push.utils.log.ULog;

import java.util.HashMap;

/**
 * Implements both listener interfaces, so the WebSocket layer and the task scheduler report back
 * to this one shared object.
 */
public class ChannelSubscribeManager
        implements WebSocketManager.onSubscribeMessageCallback, SerialTaskScheduler.OnScheduleTaskCallback {
    private static final String TAG = "ChannelSubscribeManager";
    protected static final boolean DEBUG = false;
    /**
     * Holds every subscribe and unsubscribe record with its request state; it stays null until
     * init, which is why the callbacks null-check it.
     */
    private ChannelSubscribeQueue mSubscribeMessageQueue;
    private SerialTaskScheduler mSerialTaskScheduler;
    /**
     * Set only by init; requestSubscribe returns the null-context code while it is still null.
     */
    private Context mContext;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ChannelSubscribeManager INSTANCE = new ChannelSubscribeManager();
    }

    public static synchronized ChannelSubscribeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each call builds a new queue and scheduler, so calling init again drops every request held
     * by the previous ones.
     */
    public void init(Context context) {
        this.mContext = context;
        this.mSubscribeMessageQueue = new ChannelSubscribeQueue();
        this.mSerialTaskScheduler = new SerialTaskScheduler();
        //设置任务调度回调接口
        this.mSerialTaskScheduler.setOnScheduleTaskCallback(this);
        //初始化Websocket
        WebSocketManager.getInstance().init(this.mContext);
        //设置webSocket消息收发callback监听
        WebSocketManager.getInstance().setOnSubscribeMessageCallback(this);
    }

    /**
     * Checks run in order and the first failure returns its code. token may be empty but
     * not null. A 0 result does not mean the request was queued: it is only queued once the SDK
     * state is past INITED and the queue accepts it.
     */
    public synchronized int requestSubscribe(String appCode,
                                             String channelType,
                                             HashMap<String, Object> extraParams,
                                             int authType,
                                             String token,
                                             NotificationMessageCallback callback) {
        ULog.d(TAG, "requestSubscribe():appCode=" + appCode + ",type=" + channelType);
        // 检测参数
        if (TextUtils.isEmpty(appCode)) {
            return SDKCode.SDK_CODE_ERROR_APP_CODE;
        }
        if (authType < 0) {
            return SDKCode.SDK_CODE_ERROR_AUTH_TYPE;
        }
        if (token == null) {
            return SDKCode.SDK_CODE_ERROR_TOKEN;
        }
        if (TextUtils.isEmpty(channelType)) {
            return SDKCode.SDK_CODE_ERROR_TYPE;
        }
        if (callback == null) {
            return SDKCode.SDK_CODE_ERROR_NULL_CALLBACK;
        }

        // SDK 未初始化
        if (NotificationSDK.getInstance().getStateMachine()
                .isEqualsState(SDKStateMachine.State.PREPARE)) {
            return SDKCode.SDK_CODE_ERROR_NOT_INIT;
        }

        // 检测Context
        if (this.mContext == null) {
            return SDKCode.SDK_CODE_ERROR_NULL_CONTEXT;
        }

        // 检测订阅队列
        if (NotificationSDK.getInstance().getStateMachine()
                .isAfterState(SDKStateMachine.State.INITED)) {
            if (this.mSubscribeMessageQueue != null) {
                ULog.e(TAG, this.mSubscribeMessageQueue.toString());
                ChannelSubscribeInfo subscribeInfo = ChannelSubscribeInfo.createNewSubscribeInfo(
                        appCode, channelType, 0L, token,
                        authType, extraParams, callback);
                // A duplicate request is rejected before it is added, so the queue never holds two
                // matching subscribe records.
                if (this.mSubscribeMessageQueue.checkSubscribeRequestExist(subscribeInfo)) {
                    ULog.e(TAG, "requestSubscribe():subscribe is exist in " +
                            "SubscribeMessageQueue!");
                    return SDKCode.SDK_CODE_ERROR_REPEAT_SUBSCRIBE;
                }
                // When add returns false nothing is scheduled, yet the method still falls through
                // and returns success.
                if (this.mSubscribeMessageQueue.add(subscribeInfo)) {
                    startScheduleTask(subscribeInfo);
                }
            }
        }
        return SDKCode.SDK_CODE_SUCCESS;
    }

    /**
     * Needs no token or callback, because the unsubscribe is copied from the existing subscribe
     * record; it returns success for any non-empty pair, even when the request is ignored.
     */
    public synchronized int requestUnSubscribe(String appCode,
                                               String channelType) {
        ULog.d(TAG, "requestUnSubscribe()");

        // 检测参数
        if (TextUtils.isEmpty(appCode)) {
            return SDKCode.SDK_CODE_ERROR_APP_CODE;
        }

        if (TextUtils.isEmpty(channelType)) {
            return SDKCode.SDK_CODE_ERROR_TYPE;
        }

        // 检测订阅队列
        if (NotificationSDK.getInstance().getStateMachine()
                .isAfterState(SDKStateMachine.State.INITED)) {
            // The key for the appCode and channelType pair is used only to detect an unsubscribe
            // for the same channel that is already pending.
            String uniqueKey = ChannelSubscribeInfo.generateUniqueKey(appCode,
                    channelType);
            ULog.e(TAG, this.mSubscribeMessageQueue.toString());
            if (!this.mSubscribeMessageQueue
                    .checkUnSubscribeRequestExist(uniqueKey)) {
                ChannelSubscribeInfo originSubscribe = mSubscribeMessageQueue
                        .findSubscribeRequest(appCode, channelType);
                if (originSubscribe != null) {
                    // A clone is used so the original subscribe record keeps its type and state,
                    // while the copy becomes a waiting unsubscribe with its own trace id for
                    // matching its response.
                    ChannelSubscribeInfo unSubscribeInfo = originSubscribe
                            .clone();
                    unSubscribeInfo.requestType = RequestType.TYPE_UNSUBSCRIBE;
                    unSubscribeInfo.state = RequestState.STATE_WAITING;
                    unSubscribeInfo.traceId = ChannelSubscribeInfo
                            .generateTraceId();
                    // 加入 “订阅-取消订阅”队列
                    if (this.mSubscribeMessageQueue.add(unSubscribeInfo)) {
                        startScheduleTask(unSubscribeInfo);
                    }
                } else {
                    ULog.e(TAG, "requestUnSubscribe():subscribed channel is not exist, " +
                            "ignore this unsubscribe request!");
                }
            } else {
                ULog.e(TAG, "requestUnSubscribe():unSubscribe is exist in " +
                        "SubscribeMessageQueue, ignore this unsubscribe request!");
            }
        }
        return SDKCode.SDK_CODE_SUCCESS;
    }

    /**
     * 触发订阅、取消订阅任务调度
     *
     * @param info:订阅、取消订阅任务
     */
    private void startScheduleTask(ChannelSubscribeInfo info) {
        ULog.d(TAG, "startScheduleTask()");
        if (!WebSocketManager.getInstance().isConnected()) {
            ULog.e(TAG, "startScheduleTask():websocket is not connect! start connect...");
            //若websocket未连接，触发websocket连接流程
            WebSocketManager.getInstance().connect();
        } else {
            // websocket 已连接，则触发订阅、取消订阅任务调度
            ULog.d(TAG, "startScheduleTask():websocket connected! add task to " +
                    "SerialTaskScheduler.");
            if (mSerialTaskScheduler != null) {
                // An idle scheduler is started at once with scheduleTask; a busy one only queues
                // the task, which runs after updateAndScheduleTask or a response timeout.
                if (mSerialTaskScheduler.isIdle()) {
                    ULog.d(TAG, "startScheduleTask():websocket connected! SerialTaskScheduler is" +
                            " idle, execute task " +
                            "directly!");
                    mSerialTaskScheduler.insertTask(info);
                    mSerialTaskScheduler.scheduleTask();
                } else {
                    ULog.d(TAG, "startScheduleTask():websocket connected! SerialTaskScheduler is" +
                            " not idle, insert taskQueue and wait to schedule task!");
                    mSerialTaskScheduler.insertTask(info);
                }
            }
        }
    }

    /**
     * =============================================================================================
     * WebSocket连接事件
     * =============================================================================================
     */
    @Override
    public void onConnectSuccess() {
        ULog.d(TAG, "onConnectSuccess()");
        // The SDK state moves to connected first; the queue is then reset before the tasks are
        // rebuilt, so the rebuild sees the reset states, including requests added while
        // disconnected.
        NotificationSDK.getInstance().getStateMachine().toState(
                SDKStateMachine.Action.ACTION_CONNECTED);
        // 重置订阅队列状态
        if (mSubscribeMessageQueue != null) {
            mSubscribeMessageQueue.resetSubscribeQueueState();
        }
        // 清除之前遗留任务，重新组装新的调度任务，并开始调度
        if (mSerialTaskScheduler != null) {
            mSerialTaskScheduler.clearAllTask();
            mSerialTaskScheduler.buildAndScheduleTask(mSubscribeMessageQueue);
        }
    }

    /**
     * Websocket接收到心跳Pong响应回调，需保证订阅、取消订阅任务调度逻辑正常
     */
    @Override
    public void onHearBeatPongResponse() {
        ULog.d(TAG, "onHearBeatPongResponse()++++++++++++++++++++++++++++++++++++++++++++");
        if (mSerialTaskScheduler != null) {
            if (mSubscribeMessageQueue != null) {
                //订阅、取消订阅任务调度状态
                boolean isSerialTaskRunning = mSerialTaskScheduler.isRunning();
                //待订阅、取消订阅任务状态
                boolean needScheduleTask = mSubscribeMessageQueue
                        .haveWaitingStateRequest();
                ULog.d(TAG, "onHearBeatPongResponse():SerialTaskScheduler.isRunning=" +
                        isSerialTaskRunning + ", haveWaitingStateRequest=" + needScheduleTask);
                if (!isSerialTaskRunning && needScheduleTask) {
                    //清除失效任务，并重新调度
                    mSerialTaskScheduler.clearAllTask();
                    mSerialTaskScheduler.buildAndScheduleTask(mSubscribeMessageQueue);
                }
            }
        }
    }

    /**
     * websocket连接断开，则SDK订阅连接状态转为连接断开
     */
    @Override
    public void onConnectDisconnected() {
        ULog.d(TAG, "onConnectDisconnected()");
        // Only the SDK state changes here; the queue and the scheduler's tasks stay as they are
        // until the next onConnectSuccess rebuilds them.
        NotificationSDK.getInstance().getStateMachine().toState(
                SDKStateMachine.Action.ACTION_DISCONNECTED);
    }


    /**
     * =============================================================================================
     * websocket收发信息消息
     * =============================================================================================
     */


    /**
     * websocket订阅消息响应
     */
    @Override
    public void onSubscribeMessageResponse(WebSocketResult response) {
        // Steps run in order: mark the task complete, update the queue record, track success, then
        // updateAndScheduleTask to move on. An empty traceId skips the queue update and statistics
        // but still advances the scheduler.
        if (response != null) {
            ULog.d(TAG, "onSubscribeMessageResponse()" + response.toString());
            if (mSerialTaskScheduler != null) {
                //设置对应的订阅任务SerialTask的状态为订阅完成“STATE_COMPLETE”
                mSerialTaskScheduler.setTaskResponseComplete(response.traceId);
            }
            if (mSubscribeMessageQueue != null
                    && !TextUtils.isEmpty(response.traceId)) {
                // 根据订阅推送消息，更新订阅任务请求状态STATE_COMPLETE
                mSubscribeMessageQueue.updateSubscribeState(response, RequestState.STATE_COMPLETE);
                ChannelSubscribeInfo subscribeInfo = mSubscribeMessageQueue
                        .findWithTraceId(response.traceId);
                if (subscribeInfo != null) {
                    StatisticEventManager.trackSubscribe(SDKCode.SDK_CODE_SUCCESS,
                            "", subscribeInfo);
                }
            }
            if (mSerialTaskScheduler != null) {
                // 触发调度下一个订阅、取消订阅任务
                mSerialTaskScheduler.updateAndScheduleTask(response.traceId);
            }
        }
    }

    /**
     * wegocket取消订阅消息响应，原理同onSubscribeMessageResponse()
     */
    @Override
    public void onUnSubscribeMessageResponse(WebSocketResult response) {
        if (response != null) {
            ULog.d(TAG, "onUnSubscribeMessageResponse():" + response.toString());
            if (mSerialTaskScheduler != null) {
                mSerialTaskScheduler.setTaskResponseComplete(response.traceId);
            }
            // Unlike the subscribe path, the record is looked up for statistics before its state
            // is updated, and the lookup is not guarded by the empty-traceId check.
            if (mSubscribeMessageQueue != null) {
                //更新取消订阅任务状态
                ChannelSubscribeInfo subscribeInfo = mSubscribeMessageQueue
                        .findWithTraceId(response.traceId);
                if (subscribeInfo != null) {
                    StatisticEventManager.trackUnSubscribe(SDKCode.SDK_CODE_SUCCESS,
                            "", subscribeInfo);
                }
                if (!TextUtils.isEmpty(response.traceId)) {
                    mSubscribeMessageQueue.updateUnsubscribeState(response.traceId,
                            RequestState.STATE_COMPLETE);
                }
            }
            if (mSerialTaskScheduler != null) {
                //调度下一个订阅、取消订阅任务
                mSerialTaskScheduler.updateAndScheduleTask(response.traceId);
            }
        }
    }

    @Override
    public void onCommonMessageResponse(WebSocketResult response) {
        if (response != null) {
            ULog.e(TAG, "onCommonMessageResponse():"
                    + response.commonMessage);
            // Only a non-200 code counts as a failure. The request matching the traceId is tracked
            // with the server-error code and removed from the queue, so a code of 500 drops it. A
            // 200 code or a null commonMessage only advances the scheduler.
            if (response.commonMessage != null && response.commonMessage.code != 200L
                    && mSubscribeMessageQueue != null) {
                if (mSerialTaskScheduler != null) {
                    mSerialTaskScheduler.setTaskResponseComplete(response.traceId);
                }
                ChannelSubscribeInfo subscribeInfo = mSubscribeMessageQueue
                        .findWithTraceId(response.traceId);
                if (subscribeInfo != null) {
                    if (subscribeInfo.requestType == RequestType.TYPE_SUBSCRIBE) {
                        StatisticEventManager.trackSubscribe(SDKCode.SDK_CODE_ERROR_SERVER,
                                response.data,
                                subscribeInfo);
                    } else {
                        StatisticEventManager.trackUnSubscribe(SDKCode.SDK_CODE_ERROR_SERVER,
                                response.data,
                                subscribeInfo);
                    }
                }
                ULog.e(TAG, "commonMessage.code != 200, " +
                        "remove subscribeInfo with traceId[" + response.traceId + "]!");
                mSubscribeMessageQueue.removeWithTraceId(response.traceId);
            }
            if (mSerialTaskScheduler != null) {
                mSerialTaskScheduler.updateAndScheduleTask(response.traceId);
            }
        }
    }

    @Override
    public void onReceiveMessage(WebSocketResult msg) {
        ULog.d(TAG, "onReceiveMessage():" + msg.toString());
        // Parse or dispatch exceptions are caught and logged, so a malformed payload does not
        // reach the WebSocket caller; a message whose appCode has no dispatcher is dropped.
        try {
            if (!TextUtils.isEmpty(msg.data)) {
                NotificationMessage message = NotificationMessage
                        .parse(msg.data);
                // 根据appCode，分发推送消息
                MessageDispatcher messageDispatcher = ChannelManager
                        .getInstance().findMessageDispatcher(message.appCode);
                if (messageDispatcher != null) {
                    messageDispatcher.dispatch(message);
                }
            }
        } catch (Exception e) {
            ULog.e(TAG, e.toString());
        }
    }


    /**
     * =============================================================================================
     * 任务调度事件回调
     * =============================================================================================
     */

    /**
     * 订阅、取消订阅任务开始回调，更新订阅任务状态为(STATE_RUNNING)
     */
    @Override
    public void onTaskBegin(SerialTask task) {
        if (task != null && task.getSubscribe() != null
                && mSubscribeMessageQueue != null) {
            // Marks the queue record as running when the scheduler starts its task.
            mSubscribeMessageQueue.updateRunningState(task.getSubscribe());
        }
    }

    /**
     * 订阅、取消订阅任务结束回调
     */
    @Override
    public void onTaskEnd(SerialTask task) {
    }

    /**
     * 订阅、取消订阅消息响应超时，继续执行后续订阅、取消订阅任务
     */
    @Override
    public void onTaskResponseTimeOut(SerialTask task) {
        // Moves on to the next task after a timeout; the timed-out record's queue state is not
        // changed here.
        if (mSerialTaskScheduler != null) {
            mSerialTaskScheduler.scheduleTask();
        }
    }

    /**
     * 清理资源
     */
    public void release() {
        // Empties the queue and releases the scheduler and the WebSocket; the fields keep their
        // objects, so init is what builds new ones.
        if (mSubscribeMessageQueue != null) {
            mSubscribeMessageQueue.clear();
        }
        if (mSerialTaskScheduler != null) {
            mSerialTaskScheduler.release();
        }
        WebSocketManager.getInstance().release();
    }
}
