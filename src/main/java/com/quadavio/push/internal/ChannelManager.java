/*
 * Registry of subscribed channels and of one message dispatcher per app code, held in two
 * concurrent maps inside a single lazily created instance. createChannelAndDispatcher first makes
 * sure a dispatcher exists for the subscription's app code, then stores a new ChannelInfo under
 * its key and carries over the sequence of any channel it replaces. Lookups return null for an
 * empty key or an unknown entry, and resetFilterHashID clears a stored channel's filter hash in
 * place.
 */
package com.quadavio.push.internal;

import android.text.TextUtils;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.utils.log.ULog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * ChannelManager
 *
 */
public class ChannelManager {
    protected static final boolean DEBUG = false; // NOPMD

    private static final String TAG = "ChannelManager";

    private static ChannelManager sInstance;

    public static ChannelManager getInstance() {
        return ChannelManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    // ChannelsMap { key=ChannelInfo.key value=ChannelInfo}
    private final ConcurrentHashMap<String, ChannelInfo> mChannelsMap = new ConcurrentHashMap<>();
    // App的透传消息分发器 { key=app_code value=MessageDispatcher}
    private final ConcurrentHashMap<String, MessageDispatcher> mMessageDispatcherMap = new ConcurrentHashMap<>();

    /**
     * 创建新的频道以及messageDispatcher
     *
     * @param channelSubscribeInfo 订阅信息
     */
    public void createChannelAndDispatcher(ChannelSubscribeInfo channelSubscribeInfo,
            int sequence) {
        if (channelSubscribeInfo == null) {
            return;
        }
        // The dispatcher is created before the channel and whatever the callback is, so a
        // subscription with a null callback still leaves a dispatcher for its app code but stores
        // no channel.
        ULog.d(TAG, "createChannelAndDispatcher():create channel["
                + channelSubscribeInfo.getKey() + "] and messageDispatcher");
        // 创建messageDispatcher
        createMessageDispatcher(channelSubscribeInfo.appCode);
        // 创建channel
        createMessageChannel(channelSubscribeInfo.appCode, channelSubscribeInfo.channelType,
                sequence, channelSubscribeInfo.filterHashId,
                channelSubscribeInfo.channelMessageCallback);
    }

    /**
     * 创建新的频道
     *
     * @param appCode 用户Code
     * @param type    订阅类型
     * @param message 特定订阅类型消息的回调
     */
    public void createMessageChannel(String appCode, String type, int sequence, String filterHashId,
            NotificationMessageCallback message) {
        // A null callback stores nothing and leaves any existing channel for that key untouched.
        if (message == null) {
            return;
        }
        ChannelInfo channelInfo = ChannelInfo.obtainNewChannel(appCode, type);
        channelInfo.filterHashId = filterHashId;
        channelInfo.channelMessageCallback = message;
        // 如果之前订阅过此频道，则复用sequence
        ChannelInfo oldChannelInfo = mChannelsMap.get(channelInfo.key);
        // The stored ChannelInfo is replaced, not updated, so code that still holds the old object
        // keeps its old filter and callback; only the sequence is carried over.
        if (oldChannelInfo != null) {
            channelInfo.sequence = oldChannelInfo.sequence;
            mChannelsMap.remove(channelInfo.key);
        }
        // 如果传入的sequence不是-1，赋值
        if (sequence != -1) {
            // A value of -1 keeps the current sequence: e.g. an old channel with sequence 5 and an
            // argument of -1 gives 5, while an argument of 7 gives 7.
            channelInfo.sequence = sequence;
        }
        mChannelsMap.put(channelInfo.key, channelInfo);
    }

    /**
     * 获取频道
     *
     * @param key key
     * @return ChannelInfo
     */
    public ChannelInfo getChannel(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (mChannelsMap.containsKey(key)) {
            return mChannelsMap.get(key);
        }
        return null;
    }

    /**
     * 获取频道
     *
     * @param appCode     app code
     * @param channelType channel type
     * @return ChannelInfo
     */
    public ChannelInfo getChannel(String appCode, String channelType) {
        if (TextUtils.isEmpty(channelType)) {
            return null;
        }
        // Only channelType is checked for emptiness here; appCode is passed to generateUniqueKey
        // as given.
        String key = ChannelInfo.generateUniqueKey(appCode, channelType);
        if (mChannelsMap.containsKey(key)) {
            return mChannelsMap.get(key);
        }
        return null;
    }

    /**
     * 移除频道
     *
     * @param key key
     */
    public void removeChannel(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mChannelsMap.remove(key);
    }

    /**
     * 为指定appCode创建messageDispatcher（已存在时不创建）
     */
    private void createMessageDispatcher(String appCode) {
        // An empty appCode gets no dispatcher, although createMessageChannel still stores the
        // channel for it.
        if (TextUtils.isEmpty(appCode)) {
            return;
        }
        // 如果Map中没有此app_code对应的MessageDispatcher，创建一个新的Dispatcher
        if (mMessageDispatcherMap.get(appCode) == null) {
            // An existing dispatcher is kept, so repeated subscriptions for one app code share the
            // same MessageDispatcher.
            ULog.w(TAG, "createMessageDispatch():not found MessageDispatcher! create new one!");
            MessageDispatcher messageDispatcher = new MessageDispatcher(appCode);
            mMessageDispatcherMap.put(appCode, messageDispatcher);
        }
    }

    /**
     * 获取指定appCode的messageDispatcher
     *
     * @param appCode key
     * @return messageDispatcher
     */
    public MessageDispatcher findMessageDispatcher(String appCode) {
        MessageDispatcher messageDispatcher = null;
        // Returns null both for an empty appCode and for one that has no dispatcher yet.
        if (!TextUtils.isEmpty(appCode)) {
            messageDispatcher = mMessageDispatcherMap.get(appCode);
        }
        return messageDispatcher;
    }

    /**
     * 将指定频道的HashId值置空
     */
    public void resetFilterHashID(String channelKey) {
        ChannelInfo channelInfo = getChannel(channelKey);
        if (channelInfo != null) {
            // Sets an empty string, not null, on the stored object; an unknown or empty key does
            // nothing.
            channelInfo.filterHashId = "";
        }
    }

}
