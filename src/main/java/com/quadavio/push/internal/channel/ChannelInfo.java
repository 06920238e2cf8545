/*
 * Holds one channel's subscription record: app code, channel type, a combined key, a filter hash
 * id, a message sequence and the callback that receives its messages; obtainNewChannel is the
 * factory that builds the key from the two parts and sets the starting sequence.
 */
package com.quadavio.push.internal.channel;

import com.quadavio.push.callback.NotificationMessageCallback;

public class ChannelInfo {
    public String key; // 唯一key：appCode, channelType
    public String appCode; // app code
    public String channelType; // channel type
    public String filterHashId;
    public long sequence; // 消息序列号

    public NotificationMessageCallback channelMessageCallback; // 频道消息回调

    /**
     * Plain concatenation with no separator, so ("ab", "c") and ("a", "bc") both give the key
     * "abc".
     */
    public static String generateUniqueKey(String appCode, String channelType){
        return appCode + channelType;
    }

    public static ChannelInfo obtainNewChannel(String appCode, String channelType){
        ChannelInfo channel = new ChannelInfo();
        channel.key = generateUniqueKey(appCode, channelType);
        channel.appCode = appCode;
        channel.channelType = channelType;
        // Starts at -1 rather than 0; this factory leaves filterHashId and channelMessageCallback
        // null.
        channel.sequence = -1;
        return channel;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ChannelInfo:[");
        sb.append("key:").append(key).append(',');
        sb.append("appCode:").append(appCode).append(',');
        sb.append("channelType:").append(channelType).append(',');
        sb.append("filterHashId:").append(filterHashId).append(',');
        sb.append("sequence:").append(sequence).append(']');
        return sb.toString();
    }
}
