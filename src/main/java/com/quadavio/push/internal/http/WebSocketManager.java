/*
 * Singleton that owns one websocket and coordinates its heartbeat, reconnection and network
 * monitoring, passing server messages to a single registered listener. init must be called first:
 * it creates the main-thread Handler, the socket, and the heartbeat and reconnect managers, and it
 * registers the network callback. After connect, an open socket starts the heartbeat. The
 * connection is reported as successful only when the pong for the first ping arrives, which also
 * resets the retry state. A close or failure stops the heartbeat, tells the listener and calls
 * tryReconnect, which retries directly up to three times and then hands over to a scheduled task
 * every 30 seconds; coming to the foreground or regaining the network resets the count and
 * retries.
 */
package com.quadavio.push.internal.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.internal.http.ws.HttpWebSocket;
import com.quadavio.push.internal.http.ws.WebSocketState;
import com.quadavio.push.runtime.GlobalActivityLifecycle;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.push.utils.log.ULog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * websocket管理类
 * 支持功能：
 * 1、关联资源管理
 * 2、网络切换监听
 * 3、APP切换前后台：需要跟随有使用状态切换
 * 4、连接建立
 * 5、重连次数限制
 * 6、停止重连
 */
public class WebSocketManager implements HttpWebSocket.WebSocketResponseCallback, GlobalActivityLifecycle.OnAppStateChangedCallback {

    private static final String TAG = "WebSocketManager";
    /**
     * 最大重连次数
     */
    private static final int DEFAULT_RECONNECT_COUNT = 3;

    private Context mContext;
    private static HttpWebSocket mHttpWebSocket;
    private static HeartBeatManager mHeartBeatManager;
    private NetworkMonitor mNetworkMonitor;
    private ReconnectManager mReconnectManager;

    /**
     * Main-looper Handler created in init. Reconnect attempts, the retry triggered by sendMessage
     * and the listener calls after a pong all run through it.
     */
    private Handler mMainHandler;

    /**
     * 是否处于后台模式
     */
    private AtomicBoolean isAppBackground = new AtomicBoolean(false);
    /**
     * 重连次数
     */
    private AtomicInteger mReconnectCount = new AtomicInteger(0);
    /**
     * 累计重连次数
     */
    private AtomicInteger mTotalReconnectCount = new AtomicInteger(0);

    /**
     * The instance is built the first time getInstance touches SingletonHolder.
     */
    private static class SingletonHolder {
        private static final WebSocketManager INSTANCE = new WebSocketManager();
    }

    public static synchronized WebSocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Must run before connect, reconnect or sendMessage can act, since the socket and mMainHandler
     * are created here.
     */
    public void init(Context context) {
        this.mContext = context;
        mMainHandler = new Handler(Looper.getMainLooper());
        mHttpWebSocket = new HttpWebSocket(mMainHandler, this);
        mHeartBeatManager = new HeartBeatManager();
        mReconnectManager = new ReconnectManager();
        //注册网络监听
        mNetworkMonitor = new NetworkMonitor(mContext);
        mNetworkMonitor.registerNetworkMonitor();
    }

    //=========================ws连接创建、更新、重连、取消、释放===========================

    /**
     * 是否为已连接状态
     */
    public boolean isConnected() {
        // Before init, every state query answers false and getWebSocketState answers STATE_NONE,
        // so retry logic treats an uninitialised manager as neither connected nor disconnected.
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.isConnected();
        }
        return false;
    }

    /**
     * 是否为正在连接状态
     */
    public boolean isConnecting() {
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.isConnecting();
        }
        return false;
    }

    /**
     * 是否为已断开状态
     */
    public boolean isDisConnected() {
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.isDisConnected();
        }
        return false;
    }

    /**
     * 是否为初始状态
     */
    public boolean isStateNone() {
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.isStateNone();
        }
        return false;
    }

    /**
     * 获取websocket状态
     */
    public WebSocketState getWebSocketState() {
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.getState();
        }
        return WebSocketState.STATE_NONE;
    }

    /**
     * 获取当前socketId
     */
    public String getCurSocketId() {
        if (mHttpWebSocket != null) {
            return mHttpWebSocket.getCurSocketId();
        }
        return "";
    }

    /**
     * 创建websocket连接
     * 说明：外部调用
     */
    public void connect() {
        // Every connect or reconnect attempt adds to mTotalReconnectCount. That total is reported
        // with each trackConnect statistic and is not reset anywhere in this class.
        if (mHttpWebSocket != null) {
            mTotalReconnectCount.getAndIncrement();
            mHttpWebSocket.connect();
        }
    }

    /**
     * 重连或更新ws连接通道
     * 说明：外部判定，内部调用
     */
    public synchronized void reconnect() {
        // The state check and the connect run later on the main thread, so if the socket is no
        // longer disconnected by then, the post only logs; synchronized covers just the posting.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDisConnected()) {
                    // This per-episode count drives the direct-versus-scheduled choice in
                    // tryReconnect, and stopReconnect sets it back to 0.
                    mReconnectCount.getAndIncrement();
                    mTotalReconnectCount.getAndIncrement();
                    if (mHttpWebSocket != null) {
                        mHttpWebSocket.connect();
                    }
                    ULog.i(TAG, "reconnect():reconnectCount[" + mReconnectCount.get() + "]");
                } else {
                    ULog.i(TAG, "reconnect():already " + mHttpWebSocket.getState().state + "!");
                }
            }
        });
    }

    /**
     * 取消连接
     */
    public void disconnect(String reason) {
        ULog.i(TAG, "disconnect():reason=" + reason);
        if (mHttpWebSocket != null) {
            mHttpWebSocket.close(reason);
        }
    }

    //=========================ws重连和停止===========================

    /**
     * 触发重连
     * 说明：外部调用
     */
    public void tryReconnect() {
        ULog.i(TAG, "tryReconnect():");
        mHttpWebSocket.setState(WebSocketState.STATE_DISCONNECTED);
        // Example: after three posted reconnects the count is 3, so the next trigger schedules the
        // ReconnectManager task with a 30 s first delay, and that call is ignored while a task is
        // already scheduled or reconnecting.
        if (mReconnectCount.get() < DEFAULT_RECONNECT_COUNT) {
            ULog.e(TAG, "tryReconnect(): reconnectCount[" + mReconnectCount.get() + "] < " + DEFAULT_RECONNECT_COUNT + ", reconnect directly!");
            if (isDisConnected()) {
                reconnect();
            } else {
                ULog.i(TAG, "tryReconnect(): already connected!");
            }
        } else {
            //开启重连任务
            if(mReconnectManager != null)
                mReconnectManager.startReconnect(ReconnectManager.DEFAULT_RECONNECT_INTERVAL);
        }
    }

    /**
     * 停止重连
     * 说明：外部调用
     */
    public synchronized void stopReconnect() {
        ULog.i(TAG, "stopReconnect()");
        if (mReconnectManager != null) {
            //如果有定时任务在重连，首先停止重连
            mReconnectManager.stopReconnect();
        }
        // Resetting the count gives the next tryReconnect three direct attempts again. This
        // happens on a confirmed connection, on return to the foreground and when a network
        // becomes available.
        mReconnectCount.set(0);
    }

    //=========================消息发送===========================
    public void sendMessage(String data) {
        //1、 仅处于连接状态才能发送，否则尝试重连
        ULog.i(TAG, "sendMessage():data=" + data);
        if (mHttpWebSocket != null) {
            // Data is sent only in the connected state. When the socket is disconnected or in its
            // initial state, a reconnect is triggered on the main thread; in any other state, such
            // as connecting, nothing happens, and in every unsent case the data is not kept for
            // later.
            if (isConnected()) {
                mHttpWebSocket.send(data);
            } else if (isDisConnected() || mHttpWebSocket.isStateNone()) {
                ULog.e(TAG, "sendMessage():WebSocket is not connected!");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tryReconnect();
                    }
                });
            }
        }
    }

    //=========================App前后台切换监听===========================

    /**
     * App后台模式
     */
    public boolean isAppBackground() {
        return isAppBackground.get();
    }

    /**
     * App切换到前台
     */
    @Override
    public void onAppForeground() {
        ULog.e(TAG, "onAppForeground():App切到前台!");
        isAppBackground.set(false);
        // Only a disconnected socket is retried, and stopReconnect runs first to cancel any
        // scheduled task and clear the count, so tryReconnect reconnects at once.
        if (isDisConnected()) {
            //尝试重连
            stopReconnect();
            tryReconnect();
        }
    }

    /**
     * App切换到后台
     */
    @Override
    public void onAppBackground() {
        ULog.e(TAG, "onAppForeground():App切到后台!");
        isAppBackground.set(true);
    }

    //=========================网络切换监听===========================

    /**
     * 网络可用
     */
    public void onNetworkAvailable() {
        ULog.e(TAG, "onNetworkAvailable():网络可用!");
        // Same reset-and-retry as onAppForeground, triggered by NetworkMonitor when an
        // internet-capable network becomes available.
        if (isDisConnected()) {
            //尝试重连
            stopReconnect();
            tryReconnect();
        }
    }

    /**
     * Only logs; reconnection after losing the network relies on the socket's own close or failure
     * callbacks.
     */
    public void onNetworkDisconnected() {
        ULog.e(TAG, "onNetworkAvailable():网络断开!");
    }

    //=========================WS消息处理===========================
    @Override
    public void onSocketOpened(Response response) {
        ULog.d(TAG, "onSocketOpened():");
        // Opening the socket only starts the heartbeat; success is reported later, from
        // onSocketPong.
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onSocketConnected();
        }
    }

    /**
     * 发送心跳消息
     */
    public boolean sendPing(String pingMessage) {
        if (mHttpWebSocket == null) {
            return false;
        }
        // Returns false before init or for empty text, and otherwise whatever the socket's ping
        // call returns.
        if (!TextUtils.isEmpty(pingMessage)) {
            ULog.d(TAG, "sendPing()：pingMessage=" + pingMessage);
            return mHttpWebSocket.ping(pingMessage);
        }
        return false;
    }

    /**
     * Listener for server messages and connection events; WebSocketManager holds at most one, set
     * by setOnSubscribeMessageCallback.
     */
    public interface onSubscribeMessageCallback {
        /**
         * 订阅消息响应
         */
        void onSubscribeMessageResponse(WebSocketResult result);

        /**
         * 通用相应
         */
        void onCommonMessageResponse(WebSocketResult result);

        /**
         * 取消订阅消息相应
         */
        void onUnSubscribeMessageResponse(WebSocketResult result);

        /**
         * 接收到推送消息
         */
        void onReceiveMessage(WebSocketResult result);

        /**
         * 心跳Pong返回
         */
        void onHearBeatPongResponse();

        /**
         * 连接建立
         */
        void onConnectSuccess();

        /**
         * 断开连接
         */
        void onConnectDisconnected();
    }

    /**
     * Null until set, and every dispatch checks it, so events arriving while no listener is set
     * are dropped.
     */
    private onSubscribeMessageCallback mSubscribeMessageCallback;

    @Override
    public void onSocketPong(PongMessage message) {
        ULog.d(TAG, "onSocketPong():" + message.toString());
        if (mHeartBeatManager != null) {
            ULog.d(TAG, "onSocketPong():firsTraceId=" + mHeartBeatManager.getFirstTraceId());
            ULog.d(TAG, "onSocketPong():pingTraceId=" + mHeartBeatManager.getTraceId());
            ULog.d(TAG, "onSocketPong():pongTraceId=" + message.traceId);
            // HeartBeatManager handles the pong first, clearing the timeout and possibly changing
            // the interval, before the traceId is compared here.
            mHeartBeatManager.onSocketPong(message);
            //连接建立成功：
            if (TextUtils.equals(mHeartBeatManager.getFirstTraceId(), message.traceId)) {
                //统一上报
                StatisticEventManager.trackConnect(0, "", mTotalReconnectCount.get());
                // A pong echoing the first ping after connecting confirms the connection: success
                // is tracked with code 0, then on the main thread the retry state is reset and the
                // listener gets onConnectSuccess. Any other pong is passed on as a plain heartbeat
                // response.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopReconnect();
                        if(mSubscribeMessageCallback != null)
                            mSubscribeMessageCallback.onConnectSuccess();
                    }
                });
            } else {
                //已连接
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mSubscribeMessageCallback != null)
                            mSubscribeMessageCallback.onHearBeatPongResponse();
                    }
                });
            }
        }
    }

    @Override
    public void onSocketMessage(WebSocketResult socketResult) {
        ULog.d(TAG, "onSocketMessage():" + socketResult.toString());
        if (mSubscribeMessageCallback != null) {
            // Dispatch is by payload type; request types, the pong type and any unknown type fall
            // to default and are ignored here.
            switch (socketResult.type) {
                case PayLoadMessageType.PAY_LOAD_TYPE_NOTIFICATIONS:
                    mSubscribeMessageCallback.onReceiveMessage(socketResult);
                    break;
                case PayLoadMessageType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE:
                    //订阅消息响应，包含filterHashId字段信息
                    socketResult.parseFilterHashId();
                    mSubscribeMessageCallback.onSubscribeMessageResponse(socketResult);
                    break;
                case PayLoadMessageType.PAY_LOAD_TYPE_COMMON_RESPONSE:
                    // Common responses with empty data are skipped entirely. Parsed ones go to the
                    // listener, and a code other than 200 then closes the socket with the server's
                    // reason.
                    if (!TextUtils.isEmpty(socketResult.data)) {
                        //通用消息响应
                        socketResult.parseCommonMessage();
                        mSubscribeMessageCallback.onCommonMessageResponse(socketResult);
                        //判断服务异常，断开连接
                        if (socketResult.commonMessage != null
                                && socketResult.commonMessage.code != 200L) {
                            ULog.d(TAG, "onSocketMessage():server error:" + socketResult.commonMessage.code + ":reason:" + socketResult.commonMessage.reason + ", disconnect websocket!");
                            WebSocketManager.getInstance().disconnect(socketResult.commonMessage.reason);
                        }
                    }
                    break;
                case PayLoadMessageType.PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE:
                    //取消订阅消息响应
                    mSubscribeMessageCallback.onUnSubscribeMessageResponse(socketResult);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSocketClosed(int status, String reason) {
        ULog.d(TAG, "onSocketClosed():code=" + status + ", reason=" + reason);
        // The heartbeat is stopped with a full ping reset, so the next open starts a new first
        // ping; then the listener is told and tryReconnect decides how to retry.
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onSocketDisconnected();
        }
        if(mSubscribeMessageCallback != null)
            mSubscribeMessageCallback.onConnectDisconnected();
        tryReconnect();
    }

    @Override
    public void onSocketFailure(Throwable t, Response response) {
        ULog.e(TAG, "onSocketFailure()");
        // With a response, the failure is tracked as code 101 with the response message, or a
        // fixed text when that is empty; without one, as code 100 with the throwable's message.
        if (response != null) {
            response.code();
            String message = response.message();
            StatisticEventManager.trackConnect(101, TextUtils.isEmpty(message)?"web socket on failure":message, mTotalReconnectCount.get());
        } else {
            StatisticEventManager.trackConnect(100, t.getMessage(), mTotalReconnectCount.get());
        }
        if (mHeartBeatManager != null) {
            mHeartBeatManager.onSocketDisconnected();
        }
        if(mSubscribeMessageCallback != null)
            mSubscribeMessageCallback.onConnectDisconnected();
        tryReconnect();
    }

    //=========================资源释放===========================

    /**
     * 释放所有资源
     */
    public void release() {
        // Unregistering the network callback means connectivity changes no longer trigger
        // onNetworkAvailable.
        ULog.d(TAG, "release():");
        if (mNetworkMonitor != null) {
            mNetworkMonitor.unregisterNetworkMonitor();
        }
    }

    /**
     * 发布模块消息订阅消息监听
     */
    public void setOnSubscribeMessageCallback(onSubscribeMessageCallback callback) {
        // Replaces any previous listener; passing null stops dispatch to any listener.
        mSubscribeMessageCallback = callback;
    }
}
