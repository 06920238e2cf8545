/*
 * Holds one loading event code for the portal event listener. toJsonStr serializes it as
 * {"eventCode":n} and returns an empty string if the JSON cannot be built.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;

import org.json.JSONObject;

public class OpenWebPortalEvent {

    public int eventCode;

    public OpenWebPortalEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public String toJsonStr() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("eventCode", eventCode);
            return jObj.toString();
        } catch (Exception e) {
            ULog.e("OpenWebPortalEvent toJson exception: " + ThrowableExt.stackTraceToString(e));
            return "";
        }
    }
}
