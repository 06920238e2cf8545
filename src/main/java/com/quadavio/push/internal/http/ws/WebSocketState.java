/*
 * Lists the socket's lifecycle states, each with a numeric id equal to its position in the
 * declaration and a display string equal to its constant name, which HttpWebSocket.setState logs.
 */
package com.quadavio.push.internal.http.ws;

public enum WebSocketState {
    STATE_NONE(0, "STATE_NONE"), //未创建
    STATE_CREATED(1, "STATE_CREATED"),     //已创建
    STATE_CONNECTING(2, "STATE_CONNECTING"),//正在发起连接
    STATE_CONNECTED(3, "STATE_CONNECTED"),//已连接
    STATE_DISCONNECTED(4, "STATE_DISCONNECTED"),//已断开
    STATE_CANCELED(5, "STATE_CANCELED"),//已取消
    STATE_NETWORK_ERROR(6, "STATE_NETWORK_ERROR"),//网络异常
    STATE_TIMEOUT(7, "STATE_TIMEOUT"),//网络请求超时
    STATE_EXCEPTION(8, "STATE_EXCEPTION");//其他异常


    public final int id;
    public final String state;

    WebSocketState(int id, String state) {
        this.id = id;
        this.state = state;
    }

    /**
     * Reverse of id: for example 7 returns STATE_TIMEOUT, and any id outside 1 to 8, including
     * negatives, returns STATE_NONE.
     */
    public static WebSocketState state(int id) {
        switch (id) {
            case 1:
                return STATE_CREATED;
            case 2:
                return STATE_CONNECTING;
            case 3:
                return STATE_CONNECTED;
            case 4:
                return STATE_DISCONNECTED;
            case 5:
                return STATE_CANCELED;
            case 6:
                return STATE_NETWORK_ERROR;
            case 7:
                return STATE_TIMEOUT;
            case 8:
                return STATE_EXCEPTION;
            case 0:
            default:
                return STATE_NONE;
        }
    }
}
