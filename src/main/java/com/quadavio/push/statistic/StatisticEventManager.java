/*
 * Turns connection, subscribe and unsubscribe outcomes into flat key-value maps. Each map is
 * logged and sent through EventLogManager under the event names "connect", "subscribe" or
 * "unsubscribe". Subscription events add the current WebSocket socket id only when it is
 * non-empty. The subscribe and unsubscribe events each have two builders: one from raw values with
 * an empty message, and one from a ChannelSubscribeInfo with a caller-supplied message.
 */
package com.quadavio.push.statistic;

import android.text.TextUtils;

import com.quadavio.push.internal.http.WebSocketManager;
import com.quadavio.push.internal.subscribe.ChannelSubscribeInfo;
import com.quadavio.push.utils.log.ULog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticEventManager {

    private static final String TAG = "StatisticEventManager";
    public static void trackConnect(int state, String msg,int tryCount) {
        String log_msg = msg;
        // A null message is stored as an empty string, so the event never carries a null msg.
        if (TextUtils.isEmpty(msg)) {
            log_msg = "";
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", log_msg);
        map.put("try_count", tryCount);
        ULog.i(TAG,"trackConnect():map=" + map.toString());
        EventLogManager.getInstance().track("connect", map);
    }

    @SuppressWarnings("unused")
    public static void trackSubscribeResult(int state,String appCode,String type,HashMap<String, Object> filters){
        HashMap<String,Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", "");
        map.put("app_code", appCode);
        map.put("type", type);
        JSONObject jObject = new JSONObject();
        try {
            // filters is copied into a JSON object and sent as its string. A null map throws
            // inside the try and leaves "{}". A value JSONObject rejects, such as NaN, stops the
            // copy but keeps the entries added before it.
            for (Map.Entry<String, Object> entry : filters.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                jObject.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("filters", jObject.toString());
        if(!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())){
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG,"trackSubscribeResult():map=" + map.toString());
        EventLogManager.getInstance().track("subscribe", map);
    }

    public static void trackUnSubscribeResult(int state,String appCode,String type){
        HashMap<String,Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", "");
        map.put("app_code", appCode);
        map.put("type", type);
        if(!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())){
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG,"trackUnSubscribeResult():map=" + map.toString());
        EventLogManager.getInstance().track("unsubscribe", map);
    }

    /**
     * channelInfo must be non-null; a null filterMap sends an empty string as filters instead of
     * JSON.
     */
    public static void trackSubscribe(int state, String msg,ChannelSubscribeInfo channelInfo) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", msg);
        map.put("app_code",channelInfo.appCode);
        map.put("type",channelInfo.channelType);
        map.put("filters",channelInfo.filterMap != null ?channelInfo.getFilterJson().toString():"");
        if(!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())){
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG,"trackSubscribe():map=" + map.toString());
        EventLogManager.getInstance().track("subscribe", map);
    }

    /**
     * Unlike the subscribe event, this carries no filters field.
     */
    public static void trackUnSubscribe(int state, String msg,ChannelSubscribeInfo channelInfo) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("state", state);
        map.put("msg", msg);
        map.put("app_code",channelInfo.appCode);
        map.put("type",channelInfo.channelType);
        if(!TextUtils.isEmpty(WebSocketManager.getInstance().getCurSocketId())){
            map.put("socket_id", WebSocketManager.getInstance().getCurSocketId());
        }
        ULog.i(TAG,"trackUnSubscribe():map=" + map.toString());
        EventLogManager.getInstance().track("unsubscribe", map);
    }
}
