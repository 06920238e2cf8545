/*
 * Holds a status code plus the audio and red-dot flags. toJson writes them as a flat object with
 * the keys status, audioEnabled and redDotEnabled, and returns an empty string on failure.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webviewcore.log.ULog;

import org.json.JSONObject;

public class WebPortalMetadata {

    public int status;
    public boolean audioEnabled;
    public boolean redDotEnabled;

    public WebPortalMetadata(int status, boolean audioEnabled, boolean redDotEnabled) {
        this.status = status;
        this.audioEnabled = audioEnabled;
        this.redDotEnabled = redDotEnabled;
    }

    public String toJson() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("status", status);
            jObj.put("audioEnabled", audioEnabled);
            jObj.put("redDotEnabled", redDotEnabled);
            return jObj.toString();
        } catch (Exception e) {
            ULog.e("WebPortalMetadata toJson exception: " + e.getMessage());
            return "";
        }
    }
}
