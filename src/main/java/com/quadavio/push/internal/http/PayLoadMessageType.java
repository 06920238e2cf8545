package com.quadavio.push.internal.http;

/**
 * @Desc 消息类型定义：type
 */
public class PayLoadMessageType {

    /**
     * 未使用字段
     */
    public static final int PAY_LOAD_TYPE_UN_USED = 0x00;

    /**
     * 订阅消息，设备->服务器，
     */
    public static final int PAY_LOAD_TYPE_SUBSCRIBE_REQUEST = 0x01;
    /**
     * 取消订阅消息，设备->服务器
     */
    public static final int PAY_LOAD_TYPE_UNSUBSCRIBE_REQUEST = 0x02;
    /**
     * 定义心跳消息：ping
     */
    public static final int PAY_LOAD_TYPE_PING = 0x03;

    /**
     * 推送消息通知，服务器->前端
     */
    public static final int PAY_LOAD_TYPE_NOTIFICATIONS = 10001;
    /**
     * 订阅消息返回，服务器->前端
     */
    public static final int PAY_LOAD_TYPE_SUBSCRIBE_RESPONSE = 10002;

    /**
     * 取消订阅消息返回，服务器->前端
     */
    public static final int PAY_LOAD_TYPE_UNSUBSCRIBE_RESPONSE = 10003;
    /**
     * 通用相应消息返回：服务器->前端
     */
    public static final int PAY_LOAD_TYPE_COMMON_RESPONSE = 10004;

    /**
     * 心跳消息返回：pong
     */
    public static final int PAY_LOAD_TYPE_PONG = 10005;


}
