/*
 * Parses a server reply shaped as {"common": {code, reason, message, metadata: {sequence}}} into
 * public fields. Any JSON error is printed and the partly filled object is still returned, so
 * parse never returns null.
 */
package com.quadavio.push.internal.http.message;

import org.json.JSONObject;

public class CommonMessage {
    public static final String KEY_CODE = "code";
    public static final String KEY_REASON = "reason";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_METADATA = "metadata";
    public static final String KEY_SEQ = "sequence";

    public long code;
    public String reason;
    public String message;
    /**
     * Stays -1 when metadata or its sequence is absent, or when parsing fails before this point.
     */
    public int lastestSeq = -1;

    public static CommonMessage parse(String jsonString) {
        CommonMessage message = new CommonMessage();
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            // getJSONObject throws when "common" is missing, leaving code 0 and reason and message
            // null; a present but empty "common" gives empty strings instead.
            JSONObject commonObject = rootObj.getJSONObject("common");
            message.code = commonObject.optInt(KEY_CODE);
            message.reason = commonObject.optString(KEY_REASON);
            message.message = commonObject.optString(KEY_MESSAGE);
            JSONObject metadataObject = commonObject.optJSONObject(KEY_METADATA);
            if (metadataObject != null) {
                message.lastestSeq = metadataObject.optInt(KEY_SEQ, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommonMessage")
                .append(":[")
                .append("code:").append(code).append(",")
                .append("reason:").append(reason).append(",")
                .append("message:").append(message).append("]");
        return sb.toString();
    }
}
