/*
 * Lists the six subscribe and unsubscribe states of a channel, each pairing a numeric id with a
 * text label.
 */
package com.quadavio.push.internal.channel;

public enum ChannelState {
    STATE_WAITING_SUBSCRIBE(0, "STATE_WAITING_SUBSCRIBE"), //等待订阅
    STATE_SUBSCRIBING(1, "STATE_SUBSCRIBING"), //订阅中
    STATE_SUBSCRIBED(2, "STATE_SUBSCRIBED"), //已订阅

    STATE_WAITING_UNSUBSCRIBE(3, "STATE_WAITING_UNSUBSCRIBE"), //等待反订阅
    STATE_UNSUBSCRIBING(4, "STATE_UNSUBSCRIBING"), //反订阅中
    STATE_UNSUBSCRIBED(5, "STATE_UNSUBSCRIBING"), //已反订阅
    ;

    /**
     * Ids follow declaration order from 0 to 5, so each equals the constant's ordinal().
     */
    public final int id;
    public final String state;

    ChannelState(int id, String state) {
        this.id = id;
        this.state = state;
    }
}
