/*
 * Parses one text frame into an envelope with type, trace_id and a base64 data field, decoding
 * data into a string. The further parses are separate steps: parseCommonMessage and
 * parseFilterHashId read the decoded data only when called after parse, and leave their fields
 * null when data is empty or null.
 */
package com.quadavio.push.internal.http.message;

import android.text.TextUtils;
import android.util.Base64;

import com.quadavio.push.utils.log.ULog;

import org.json.JSONObject;

public class WebSocketResult {
    public static final String TAG = "WebSocketResult";

    public static final String SDK_KEY_TYPE = "type";
    public static final String SDK_KEY_TRACE_ID = "trace_id";
    public static final String SDK_KEY_DATA = "data";
    public static final String KEY_HASH_ID = "hash_id";
    public static final String DEFAULT_HASH_ID_NONE = "none";


    /**
     * 0 when the type key is missing.
     */
    public int type;
    public String traceId;
    /**
     * Decoded with the platform default charset; an empty string when the frame has no data key,
     * and null when the frame is not JSON or the base64 is invalid.
     */
    public String data;
    public CommonMessage commonMessage;
    public String filterHashId;

    public static WebSocketResult parse(String socketResult) {
        WebSocketResult webSocketResult = new WebSocketResult();
        try {
            JSONObject object = new JSONObject(socketResult);
            webSocketResult.type = object.optInt(SDK_KEY_TYPE);
            webSocketResult.traceId = object.optString(SDK_KEY_TRACE_ID);
            String dataEncodeString = object.optString(SDK_KEY_DATA);
            webSocketResult.data = new String(Base64.decode(dataEncodeString, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webSocketResult;
    }

    public void parseCommonMessage() {
        if (!TextUtils.isEmpty(data)) {
            commonMessage = CommonMessage.parse(data);
        }
    }

    public void parseFilterHashId() {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                filterHashId = jsonObject.optString(KEY_HASH_ID);
                if (TextUtils.isEmpty(filterHashId)) {
                    // Falls back to "none", as ChannelMessage does for its hash id.
                    filterHashId = DEFAULT_HASH_ID_NONE;
                }
            } catch (Exception e) {
                // Invalid JSON is logged and filterHashId keeps its previous value.
                ULog.e(TAG, e);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebSocketResult")
                .append(":[")
                .append("type:").append(type).append(",")
                .append("traceId:").append(traceId).append(",")
                .append("data:").append(data).append("]");
        return sb.toString();
    }
}
