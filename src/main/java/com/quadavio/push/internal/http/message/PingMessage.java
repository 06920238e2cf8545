/*
 * Builds the client's ping payload: the ping type from PayLoadMessageType plus a fresh random UUID
 * trace id, serialized as JSON with "type" and "trace_id" keys.
 */
package com.quadavio.push.internal.http.message;

import com.quadavio.push.internal.http.PayLoadMessageType;

import java.util.UUID;

import org.json.JSONObject;

public class PingMessage {
    public long payloadType;
    public String traceId;

    public static PingMessage createNewPingMessage() {
        PingMessage pingMessage = new PingMessage();
        // 3 is the ping payload type
        pingMessage.payloadType = PayLoadMessageType.PAY_LOAD_TYPE_PING;
        // A new random id is made for every ping.
        pingMessage.traceId = generateTraceId();
        return pingMessage;
    }

    public static String generateTraceId() {
        return String.valueOf(UUID.randomUUID());
    }

    /**
     * Returns an empty string when building the JSON fails; a null traceId leaves "trace_id" out,
     * because JSONObject.put removes a key given null.
     */
    public String toJsonString() {
        String jsonString = "";
        try {
            JSONObject object = new JSONObject();
            object.put("type" , payloadType);
            object.put("trace_id" , traceId);
            jsonString = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PingMessage")
                .append(":[")
                .append("payloadType:").append(payloadType).append(",")
                .append("traceId:").append(traceId).append("]");
        return sb.toString();
    }
}
