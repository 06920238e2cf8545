package com.quadavio.marquee.callback;

/**
 * description：消息回调函数
 */
public interface MarqueeeMessageCallback {

    /**
     * 定向消息回调
     *
     * @param code 消息code
     * @param msg  消息内容
     */
    void onMessage(String code, String msg);
}
