/*
 * Reads the server's pong from an already decoded WebSocketResult. socket_id and
 * heartbeat_interval come from the decoded data JSON, while traceId is copied from the envelope.
 * HttpWebSocket uses the socket id to update its current id.
 */
package com.quadavio.push.internal.http.message;

import org.json.JSONObject;

public class PongMessage {
    public static final String SDK_KEY_HEARTBEAT_INTERVAL = "heartbeat_interval";
    public static final String SDK_KEY_SOCKET_ID = "socket_id";

    public String socketId;
    public long heartBeatInterval;
    public String traceId;

    public static PongMessage parse(WebSocketResult webSocketResult) {
        PongMessage message = new PongMessage();
        try {
            JSONObject object = new JSONObject(webSocketResult.data);
            // An empty string when absent, which makes HttpWebSocket skip the id update.
            message.socketId = object.optString(SDK_KEY_SOCKET_ID);
            // 0 when missing or not numeric.
            message.heartBeatInterval = object.optLong(SDK_KEY_HEARTBEAT_INTERVAL);
            message.traceId = webSocketResult.traceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PongMessage")
                .append(":[")
                .append("socketId:").append(socketId).append(",")
                .append("heartBeatInterval:").append(heartBeatInterval).append(",")
                .append("traceId:").append(traceId).append("]");
        return sb.toString();
    }
}
