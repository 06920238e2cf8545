/*
 * Lifecycle of a queued request: waiting to be sent, sent and awaiting a result, and result
 * received.
 */
package com.quadavio.push.internal.subscribe;

/**
 * 请求订阅状态
 */
public enum RequestState {
    STATE_WAITING(0, "STATE_WAITING"),
    STATE_RUNNING(1, "STATE_RUNNING"),
    STATE_COMPLETE(2, "STATE_COMPLETE");

    public final int id;
    public final String state;

    RequestState(int id, String state) {
        this.id = id;
        this.state = state;
    }
}
