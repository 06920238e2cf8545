/*
 * Kind of queued request; only subscribe and unsubscribe produce a payload, while TYPE_NOTE yields
 * an empty one.
 */
package com.quadavio.push.internal.subscribe;

// 请求类型
public enum RequestType {
    TYPE_NOTE(0, "TYPE_NOTE"),
    TYPE_SUBSCRIBE(1, "TYPE_SUBSCRIBE"),
    TYPE_UNSUBSCRIBE(2, "TYPE_UNSUBSCRIBE");

    public final int id;
    public final String state;

    RequestType(int id, String state) {
        this.id = id;
        this.state = state;
    }
}
