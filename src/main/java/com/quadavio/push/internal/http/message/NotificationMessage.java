/*
 * Parses a notification push whose root holds app_code and a "current" object keyed by channel
 * type. Each channel entry becomes a ChannelMessage with its notifications array, hash_id and
 * filter, and each array element becomes a Notification with sequence and data.
 * NotificationMessage.parse walks the keys and hands each value to ChannelMessage.parse, which
 * calls Notification.parse per element. Every level catches its own exceptions, prints them and
 * returns what it filled so far, so a bad channel or notification entry does not stop the ones
 * after it.
 */
package com.quadavio.push.internal.http.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMessage {
    public static final String KEY_APP_CODE = "app_code";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_NOTIFICATIONS = "notifications";
    public static final String KEY_SEQUENCE = "sequence";
    public static final String KEY_DATA = "data";
    public static final String KEY_HASH_ID = "hash_id";
    public static final String KEY_FILTER = "filter";

    public String appCode;
    /**
     * Filled in the key order of "current"; stays empty when "current" is absent or is not an
     * object, because keys() is then called on null inside the try.
     */
    public final List<ChannelMessage> ChannelList = new ArrayList<>();

    public static class ChannelMessage {
        public final List<Notification> notifications = new ArrayList<>();
        public String channelType;
        /**
         * Set to "none" when hash_id is missing or empty, the same fallback
         * WebSocketResult.parseFilterHashId uses.
         */
        public String filterHashId;
        public String filter;

        public static ChannelMessage parse(String channelType, JSONObject object) {
            ChannelMessage message = new ChannelMessage();
            try {
                message.channelType = channelType;
                JSONArray jsonArray = object.optJSONArray(KEY_NOTIFICATIONS);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element makes optJSONObject return null; Notification.parse
                        // catches the resulting exception, and the entry is still added with
                        // sequence 0 and null data.
                        Notification notification = Notification.parse(jsonArray.optJSONObject(i));
                        message.notifications.add(notification);
                    }
                }
                message.filterHashId = object.optString(KEY_HASH_ID);
                if (TextUtils.isEmpty(message.filterHashId)) {
                    message.filterHashId = "none";
                }
                message.filter = object.optString(KEY_FILTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }
    }

    public static class Notification {
        /**
         * 0 when the sequence key is missing or not numeric.
         */
        public int sequence;
        public String data;

        public static Notification parse(JSONObject object) {
            Notification notification = new Notification();
            try {
                notification.sequence = object.optInt(KEY_SEQUENCE);
                notification.data = object.optString(KEY_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notification;
        }
    }

    public static NotificationMessage parse(String jsonString) {
        NotificationMessage message = new NotificationMessage();
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            // appCode stays null when the key is absent.
            if (rootObj.has(KEY_APP_CODE)) {
                message.appCode = rootObj.optString(KEY_APP_CODE);
            }
            if (rootObj.has(KEY_CURRENT)) {
                JSONObject currentObj = rootObj.optJSONObject(KEY_CURRENT);
                Iterator<String> iterator = currentObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A non-object value gives null here; ChannelMessage.parse then fails inside
                    // its own try, and the channel is still added with only channelType set,
                    // leaving filterHashId null rather than "none".
                    JSONObject channelTypeObj = currentObj.optJSONObject(key);
                    ChannelMessage channelMessage = ChannelMessage.parse(key, channelTypeObj);
                    message.ChannelList.add(channelMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
