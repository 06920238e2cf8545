package com.quadavio.push.callback;

/**
 * SDK通用透传消息回调接口
 *
 */
public interface NotificationMessageCallback {

    /**
     * 透传消息回调
     * <p>
     * 透传消息Json字符串。String类型参数会返回包含字符串的Json数据.
     *
     * @param msg 透传消息
     */
    void onMessage(String msg);
}
