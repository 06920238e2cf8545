/*
 * Holds one subscribe or unsubscribe request for an app code and channel type, and turns it into
 * the JSON payload sent to the push server. Subscribe requests come from createNewSubscribeInfo.
 * ChannelSubscribeQueue stamps timeOnQueue when it accepts a request and later writes state and
 * filterHashId back onto it. getRequestData picks the subscribe or unsubscribe payload by
 * requestType. The subscribe payload reads the channel's current sequence from ChannelManager at
 * the moment it is built.
 */
package com.quadavio.push.internal.subscribe;

import android.os.SystemClock;
import android.util.Base64;

import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.ChannelManager;
import com.quadavio.push.internal.channel.ChannelInfo;
import com.quadavio.push.internal.http.PayLoadMessageType;
import com.quadavio.push.utils.log.ULog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ChannelSubscribeInfo {
    private static final String TAG = "ChannelSubscribeInfo";
    /**
     * Built by generateUniqueKey from appCode and channelType; the queue matches requests for the
     * same channel by this value, and ChannelManager.removeChannel receives it.
     */
    public String key; // 唯一标识
    public String appCode;
    public String channelType;
    /**
     * Defaults to TYPE_NOTE, for which getRequestData returns an empty string;
     * createNewSubscribeInfo switches it to TYPE_SUBSCRIBE.
     */
    public RequestType requestType = RequestType.TYPE_NOTE; // 请求类型
    public RequestState state = RequestState.STATE_WAITING; // 订阅状态

    // 订阅相关
    public String token;
    public int authType;
    public String traceId;
    /**
     * Filled in by the queue's updateSubscribeState from the socket result; this class only logs
     * it.
     */
    public String filterHashId; // 服务器返回的订阅哈希值
    public HashMap<String, Object> filterMap = new HashMap<>();
    public NotificationMessageCallback channelMessageCallback;

    /**
     * Milliseconds from SystemClock.elapsedRealtime set on enqueue, 0 until then;
     * TimeOnQueueComparator and the queue reset compare it to find the newest request per key.
     */
    public long timeOnQueue; // 入队的时间

    public String getTag() {
        return "key:" + key
                + ",requestType:" + requestType.name()
                + ",state:" + state.name();
    }

    /**
     * Plain concatenation with no separator, e.g. "app1" and "news" give "app1news".
     */
    public static String generateUniqueKey(String appCode, String channelType) {
        return appCode + channelType; // 唯一性
    }

    /**
     * A fresh random UUID string per request; server results are matched back to queued requests
     * by this value.
     */
    public static String generateTraceId() {
        return String.valueOf(UUID.randomUUID());
    }

    public static ChannelSubscribeInfo createNewSubscribeInfo(String appCode,
                                                              String channelType,
                                                              long sequence,
                                                              String token,
                                                              int authType,
                                                              HashMap<String, Object> filterMap,
                                                              NotificationMessageCallback callback) {
        ChannelSubscribeInfo newSubscribeInfo = new ChannelSubscribeInfo();
        newSubscribeInfo.requestType = RequestType.TYPE_SUBSCRIBE;
        newSubscribeInfo.appCode = appCode;
        newSubscribeInfo.channelType = channelType;
        newSubscribeInfo.token = token;
        newSubscribeInfo.authType = authType;
        newSubscribeInfo.traceId = generateTraceId();
        // putAll copies the entries, so later changes to the caller's map do not alter this
        // request; a null filterMap argument makes putAll throw.
        newSubscribeInfo.filterMap.putAll(filterMap);
        newSubscribeInfo.key = generateUniqueKey(newSubscribeInfo.appCode, newSubscribeInfo.channelType);
        newSubscribeInfo.state = RequestState.STATE_WAITING;
        newSubscribeInfo.channelMessageCallback = callback;
        return newSubscribeInfo;
    }

    @Override
    public ChannelSubscribeInfo clone() {
        ChannelSubscribeInfo channelSubscribe = new ChannelSubscribeInfo();
        channelSubscribe.key = this.key;
        channelSubscribe.appCode = this.appCode;
        channelSubscribe.channelType = this.channelType;
        channelSubscribe.token = this.token;
        channelSubscribe.authType = this.authType;
        channelSubscribe.traceId = this.traceId;
        channelSubscribe.filterMap.putAll(this.filterMap);
        channelSubscribe.state = this.state;
        return channelSubscribe;
    }

    public String getKey() {
        return key;
    }

    /**
     * Builds a new JSONObject on every call; if a put throws, the error is printed and the entries
     * added so far are returned.
     */
    public JSONObject getFilterJson() {
        JSONObject filterJson = new JSONObject();
        try {
            if (this.filterMap != null) {
                for (Map.Entry<String, Object> item : this.filterMap.entrySet()) {
                    String key = item.getKey();
                    Object value = item.getValue();
                    filterJson.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterJson;
    }

    /**
     * Synchronized on this request object; elapsedRealtime counts from boot, so wall-clock changes
     * do not affect ordering by timeOnQueue.
     */
    public synchronized void recordEnqueueTime() {
        this.timeOnQueue = SystemClock.elapsedRealtime();
    }

    public String toSubscribeJson() {
        JSONObject json = new JSONObject();
        // The sequence is read when the payload is built, not when the request is created, so a
        // resent request carries the channel's latest value; -1 is sent when no channel exists
        // yet.
        ChannelInfo channel = ChannelManager.getInstance().getChannel(appCode, channelType);
        long sequence = -1;
        if (channel != null) {
            sequence = channel.sequence;
        }
        try {
            json.put("type", PayLoadMessageType.PAY_LOAD_TYPE_SUBSCRIBE_REQUEST);
            json.put("trace_id", traceId);

            JSONObject msgData = new JSONObject();
            msgData.put("app_code", appCode);
            msgData.put("type", channelType);
            msgData.put("sequence", sequence);
            msgData.put("token", token);
            msgData.put("auth_type", authType);
            msgData.put("filter", getFilterJson());
            // 日志中不输出token
            JSONObject logData = new JSONObject(msgData.toString());
            if (logData.has("token")) {
                logData.put("token", "***");
            }
            ULog.i(TAG, "toSubscribeJson():data=" + logData.toString());
            // The inner object travels as a Base64 string in the "data" field, while "type" and
            // "trace_id" stay readable in the outer object.
            String msgDataString = Base64.encodeToString(msgData.toString().getBytes(), Base64.DEFAULT);
            json.put("data", msgDataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The unsubscribe payload carries only the app code and channel type, with no token, sequence
     * or filter.
     */
    public String toUnsubscribeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", PayLoadMessageType.PAY_LOAD_TYPE_UNSUBSCRIBE_REQUEST);
            json.put("trace_id", traceId);

            JSONObject msgData = new JSONObject();
            msgData.put("app_code", appCode);
            msgData.put("type", channelType);
            ULog.i(TAG, "toUnsubscribeJson():data=" + msgData.toString());
            String msgDataString = Base64.encodeToString(msgData.toString().getBytes(), Base64.DEFAULT);
            json.put("data", msgDataString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * For example, a request from createNewSubscribeInfo yields toSubscribeJson(), while a request
     * left at TYPE_NOTE yields "".
     */
    public String getRequestData() {
        String requestData = "";
        if (requestType == RequestType.TYPE_SUBSCRIBE) {
            requestData = toSubscribeJson();
        } else if (requestType == RequestType.TYPE_UNSUBSCRIBE) {
            requestData = toUnsubscribeJson();
        }
        return requestData;
    }

    @Override
    public String toString() {
        StringBuilder detail = new StringBuilder();
        detail.append("ChannelSubscribe:[");
        detail.append("key:").append(key).append(",");
        detail.append("appCode:").append(appCode).append(",");
        detail.append("channelType:").append(channelType).append(",");
        detail.append("requestType:").append(requestType.name()).append(",");
        detail.append("state:").append(state.name()).append(",");
        detail.append("traceId:").append(traceId).append(",");
        // Prints "***" when a token is set and "null" when it is not, so the token never reaches
        // the logs through toString.
        detail.append("token:").append(token != null ? "***" : null).append(",");
        detail.append("authType:").append(authType).append(",");
        detail.append("filterHashId:").append(filterHashId).append(",");
        detail.append("filter:").append(getFilterJson()).append(",");
        detail.append("timeOnQueue:").append(timeOnQueue).append(",");
        detail.append("]");
        return detail.toString();
    }
}
