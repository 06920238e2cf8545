/*
 * Wraps one OkHttp WebSocket for the push channel: connect() builds a client and request for the
 * remote URL from SDKUrl and opens the socket, and an inner listener turns OkHttp callbacks into
 * state changes and calls on the supplied WebSocketResponseCallback. Open, close, failure and most
 * message events are posted to the given Handler, so their state updates and callbacks run on its
 * thread, while pong callbacks run on the listener thread itself. send and ping write text frames
 * to the current socket, and close fails it on a background task. mSocketState, mSocketId and
 * mWebSocket are shared between the caller, the handler thread and that background task.
 */
package com.quadavio.push.internal.http.ws;

import android.os.Handler;
import android.text.TextUtils;

import com.quadavio.push.app.SDKUrl;
import com.quadavio.push.internal.http.PayLoadMessageType;
import com.quadavio.push.internal.http.message.PongMessage;
import com.quadavio.push.internal.http.message.WebSocketResult;
import com.quadavio.push.utils.ThreadUtils;
import com.quadavio.push.utils.log.ULog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import okio.ByteString;

public class HttpWebSocket {
    private static final String TAG = "HttpWebSocket";
    /**
     * Passed to callTimeout in seconds.
     */
    private static final long WEBSOCKET_CALL_TIMEOUT = 100L;

    //WebSocket 当前状态
    private WebSocketState mSocketState = WebSocketState.STATE_NONE;

    // WebSocket 唯一标识，用于区分访问目标资源的用户
    private String mSocketId = "";
    // WebSocket 唯一跟踪标识
    private String mTraceId = "";

    /**
     * Socket from the latest connect(); close() clears it on a background task, and send() refuses
     * to write while it is null.
     */
    private WebSocket mWebSocket;
    private OkHttpClient mHttpClient;
    private Request mRequest;
    private HttpWebSocketListener mWebSocketListener;
    /**
     * Every listener event except the pong callback is posted here.
     */
    private Handler mMainHandler;
    /**
     * May be null; each use checks it first.
     */
    private WebSocketResponseCallback mResponseCallback;

    /**
     * Nothing is created or connected until connect() is called.
     */
    public HttpWebSocket(Handler mainHandler, WebSocketResponseCallback responseCallback) {
        mMainHandler = mainHandler;
        mResponseCallback = responseCallback;
    }

    public String getCurSocketId() {
        return mSocketId;
    }

    /**
     * Called from the pong handler on the handler thread.
     */
    public void updateCurSocketId(String newSocketId) {
        mSocketId = newSocketId;
    }


    public WebSocketState getState() {
        return mSocketState;
    }

    /**
     * Synchronized with connect() and close(); listener callbacks reach it only through posted
     * runnables.
     */
    public synchronized void setState(WebSocketState newState) {
        ULog.i(TAG, "setState():curState:[" + newState.state + "]");
        mSocketState = newState;
    }

    /**
     * Needs a socket object as well as the state, unlike isConnecting and isDisConnected, which
     * look only at the state.
     */
    public boolean isStateNone() {
        return (mWebSocket != null) && (mSocketState == WebSocketState.STATE_NONE);
    }

    public boolean isConnected() {
        return (mWebSocket != null) && (mSocketState == WebSocketState.STATE_CONNECTED);
    }

    public boolean isConnecting() {
        return mSocketState == WebSocketState.STATE_CONNECTING;
    }

    public boolean isDisConnected() {
        return mSocketState == WebSocketState.STATE_DISCONNECTED;
    }


    public interface WebSocketResponseCallback {
        void onSocketOpened(Response response);

        void onSocketPong(PongMessage pongMessage);

        void onSocketMessage(WebSocketResult socketResult);

        void onSocketClosed(int code, String reason);

        void onSocketFailure(Throwable t, Response response);
    }

    /**
     * Each call builds a fresh client, request and listener and replaces the previous fields. The
     * state passes CREATED then CONNECTING here; CONNECTED is set later by onOpen on the handler
     * thread.
     */
    private void createWebSocket() {
        ULog.i(TAG, "createWebSocket():remoteUrl:" + SDKUrl.getInstance().getRemoteUrl());
        mHttpClient = new OkHttpClient.Builder()
                .callTimeout(WEBSOCKET_CALL_TIMEOUT, TimeUnit.SECONDS)
                .build();

        mRequest = new Request.Builder()
                .url(SDKUrl.getInstance().getRemoteUrl())
                .build();

        setState(WebSocketState.STATE_CREATED);

        if ((mHttpClient != null) && (mRequest != null)) {
            mWebSocketListener = new HttpWebSocketListener();
            // 只是创建Web Socket请求，而并非是建立通道
            mWebSocket = mHttpClient.newWebSocket(mRequest, mWebSocketListener);
            // newWebSocket returns at once while the handshake continues in the background, so
            // connect() keeps returning early until a listener callback moves the state on.
            setState(WebSocketState.STATE_CONNECTING);
        }

        // ExecutorService.shutdown lets tasks already submitted finish and refuses new ones; since
        // each call builds its own client, only the client just created is affected.
        if (mHttpClient != null) {
            // 取消 dispatch . 单一个 websocket
            mHttpClient.dispatcher().executorService().shutdown();
        }
    }

    /**
     * Only CONNECTING returns early; from any other state, including CONNECTED, a new socket is
     * created. Being synchronized, two callers cannot both pass the check, because createWebSocket
     * sets CONNECTING before the lock is released.
     */
    public synchronized void connect() {
        if (mSocketState == WebSocketState.STATE_CONNECTING) {
            ULog.i(TAG, "connect():WebSocket is connecting");
            return;
        }
        ULog.i(TAG, "connect():create webSocket and start connect...");
        createWebSocket();
    }

    /**
     * Returns OkHttp's result: false when mWebSocket is null or the socket is closing, closed or
     * its outgoing buffer is full; true means only that the frame was queued.
     */
    public boolean send(String text) {
        if (mWebSocket != null) {
            ULog.i(TAG, "send():text=" + text);
            return mWebSocket.send(text);
        }

        ULog.e(TAG, "send():mWebSocket is null");
        return false;
    }

    /**
     * Sends the string as an ordinary text frame through send(), not as a WebSocket control ping;
     * pong payloads are recognised by type in onMessage.
     */
    public boolean ping(String ping) {
        ULog.i(TAG, "ping():text=" + ping);
        return send(ping);
    }

    /**
     * Does not clear mWebSocket or change the state itself.
     */
    public void cancel() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
    }

    /**
     * Runs asynchronously, so the lock covers only the posting. It fails the socket with a
     * SocketTimeoutException that carries the reason. If that reaches onFailure, updateState
     * records STATE_TIMEOUT rather than DISCONNECTED. mWebSocket is cleared, unless a later
     * connect() has replaced it, even when the socket is not a RealWebSocket.
     */
    public synchronized void close(final String reason) {
        ULog.i(TAG, "close():reason=" + reason);
        // Captured before posting so the task fails this socket even if connect() replaces
        // mWebSocket before the task runs.
        final WebSocket socket = mWebSocket;
        ThreadUtils.postOnAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        if (socket instanceof RealWebSocket) {
                            ((RealWebSocket) socket).failWebSocket(new SocketTimeoutException(reason), null);
                        }
                        synchronized (HttpWebSocket.this) {
                            if (mWebSocket == socket) {
                                ULog.i(TAG, "close():set mWebSocket = null!");
                                mWebSocket = null;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ULog.e(TAG, "close():exception:" + ex);
                }
            }
        });
    }

    /**
     * Order matters: ConnectException is itself a SocketException, so it becomes NETWORK_ERROR
     * before the SocketException message checks. Examples: message "Canceled" gives CANCELED; a
     * SocketException with "Socket closed" gives CANCELED; a SocketException with "Connection
     * reset", or any exception with a null message, gives EXCEPTION.
     */
    private void updateState(IOException e) {
        if (e instanceof SocketTimeoutException) {
            setState(WebSocketState.STATE_TIMEOUT);
        } else if (e instanceof UnknownHostException) {
            setState(WebSocketState.STATE_NETWORK_ERROR);
        } else if (e instanceof ConnectException) {
            setState(WebSocketState.STATE_NETWORK_ERROR);
        } else {
            String msg = e.getMessage();
            if (msg != null) {
                if (!msg.equals("Canceled")) {
                    if (e instanceof SocketException) {
                        if (msg.startsWith("Socket operation on nonsocket") || msg.equals("Socket closed")) {
                            setState(WebSocketState.STATE_CANCELED);
                            return;
                        }
                    }
                    setState(WebSocketState.STATE_EXCEPTION);
                } else {
                    setState(WebSocketState.STATE_CANCELED);
                }
            } else {
                setState(WebSocketState.STATE_EXCEPTION);
            }
        }
    }

    /**
     * Runs on OkHttp's threads; every state change it makes is posted to mMainHandler, so the
     * state changes after the callback returns.
     */
    private class HttpWebSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, final Response response) {
            super.onOpen(webSocket, response);
            ULog.i(TAG, "onOpen()");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Set before the callback, so isConnected() is already true inside
                    // onSocketOpened while the socket field is set.
                    setState(WebSocketState.STATE_CONNECTED);
                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketOpened(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String socketResult) {
            super.onMessage(webSocket, socketResult);
            ULog.i(TAG, "onMessage():socketResult=" + socketResult);

            // Empty frames are ignored.
            if (!TextUtils.isEmpty(socketResult)) {
                try {
                    WebSocketResult webSocketResult = WebSocketResult.parse(socketResult);
                    ULog.i(TAG, "onMessage():socketResult.data=" + webSocketResult.data);
                    switch (webSocketResult.type) {
                        case PayLoadMessageType.PAY_LOAD_TYPE_NOTIFICATIONS:
                        case PayLoadMessageType.PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE:
                        case PayLoadMessageType.PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE:
                        case PayLoadMessageType.PAY_LOAD_TYPE_COMMON_RESPONSE:
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mResponseCallback != null) {
                                        mResponseCallback.onSocketMessage(webSocketResult);
                                    }
                                }
                            });
                            break;
                        // pong
                        case PayLoadMessageType.PAY_LOAD_TYPE_PONG:
                            // A pong with empty data is dropped without any callback.
                            if (!TextUtils.isEmpty(webSocketResult.data)) {
                                final PongMessage pongResult = PongMessage.parse(webSocketResult);
                                // The socket id update is posted to the handler, while
                                // onSocketPong is called right away on this thread, so the
                                // callback can run before the id changes.
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(pongResult.socketId)
                                                && !TextUtils.equals(pongResult.socketId, getCurSocketId())) {
                                            updateCurSocketId(pongResult.socketId);
                                        }
                                    }
                                });
                                if (mResponseCallback != null) {
                                    mResponseCallback.onSocketPong(pongResult);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Anything thrown while handling the frame is logged and the frame is dropped.
                    ULog.e(TAG, e);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            ULog.i(TAG, "onMessage1()" + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            ULog.i(TAG, "onClosing()");
            super.onClosing(webSocket, code, reason);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(WebSocketState.STATE_DISCONNECTED);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            ULog.i(TAG, "onClosed()");
            super.onClosed(webSocket, code, reason);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(WebSocketState.STATE_DISCONNECTED);
                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketClosed(code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
            super.onFailure(webSocket, t, response);
            ULog.e(TAG, "onFailure()", t);

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    IOException ioException;
                    if (t instanceof IOException) {
                        ioException = (IOException) t;
                    } else {
                        ioException = new IOException(t.getMessage(), t);
                    }
                    // Runs before the callback so onSocketFailure sees the classified state.
                    updateState(ioException);

                    if (mResponseCallback != null) {
                        mResponseCallback.onSocketFailure(t, response);
                    }
                }
            });
        }
    }

}
