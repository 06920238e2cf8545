/*
 * Delivers one parsed push message to the callbacks of its channels. For each channel entry, it
 * looks up the registered channel by the message's appCode and channel type. It then requires both
 * filter hash ids to be non-empty and equal, ignoring case. It passes each notification whose
 * sequence is above the channel's stored sequence to the callback, then stores the highest
 * sequence it saw.
 */
package com.quadavio.push.internal;

import android.text.TextUtils;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.push.internal.http.message.NotificationMessage;
import com.quadavio.push.utils.log.ULog;

import java.util.Iterator;
import java.util.List;

public class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    protected static final boolean DEBUG = false;
    private final String appCode;

    public MessageDispatcher(String appCode) {
        this.appCode = appCode;
    }

    public void dispatch(NotificationMessage msg) {
        ULog.d(TAG, "dispatch():dispatcher[" + msg.appCode + "]");
        // Returns early when the message carries no channel entries, so nothing is looked up.
        if (msg.ChannelList.isEmpty()) {
            return;
        }
        //分发
        for (NotificationMessage.ChannelMessage channelMessage : msg.ChannelList) {
            if (channelMessage != null) {
                ULog.d(TAG, "dispatch():channel[" + channelMessage.channelType + "]");
                ChannelInfo targetChannel = ChannelManager.getInstance()
                        .getChannel(msg.appCode, channelMessage.channelType);
                if (targetChannel != null) {
                    ULog.d(TAG, "dispatch():targetChannel.hashId[" + targetChannel.filterHashId + "]");
                    ULog.d(TAG, "dispatch():channelMessage.hashId[" + channelMessage.filterHashId + "]");
                }
                // A missing channel or a missing or differing filter hash id drops every
                // notification in this entry.
                if (targetChannel != null
                        && !TextUtils.isEmpty(targetChannel.filterHashId)
                        && !TextUtils.isEmpty(channelMessage.filterHashId)
                        && targetChannel.filterHashId.equalsIgnoreCase(channelMessage.filterHashId)) {
                    NotificationMessageCallback callback = targetChannel.channelMessageCallback;
                    if (callback != null) {

                        // Each notification is compared with the stored value, not the running
                        // max. With a stored 5 and notifications 4, 7 and 6, the 4 is skipped, 7
                        // and 6 are both delivered, and 7 is stored.
                        long sequence = targetChannel.sequence;
                        List<NotificationMessage.Notification> notifications = channelMessage.notifications;
                        if (!notifications.isEmpty()) {
                            Iterator<NotificationMessage.Notification> notificationIterator = notifications.iterator();
                            while (notificationIterator.hasNext()) {
                                NotificationMessage.Notification notification = notificationIterator.next();
                                ULog.d(TAG, "dispatch():start dispatch message, notification.sequence=" + notification.sequence);
                                sequence = Math.max(notification.sequence, sequence);
                                ULog.d(TAG, "dispatch():targetChannel.sequence=" + targetChannel.sequence);
                                //仅分发序号大于已缓存序号的通知
                                if (notification.sequence > targetChannel.sequence) {
                                    ULog.d(TAG, "dispatch():callback.onMessage():data=" + notification.data);
                                    callback.onMessage(notification.data);
                                }
                            }
                        }
                        // The stored sequence is written back only when the filter matched and a
                        // callback exists, so unmatched entries leave it unchanged.
                        targetChannel.sequence = sequence;
                    }
                } else {
                    ULog.e(TAG, "dispatch():targetChannel is null or "
                            + "filterHashId not match!");
                }
            }
        }
    }
}
