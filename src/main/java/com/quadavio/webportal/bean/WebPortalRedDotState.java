/*
 * Result of a red-dot query: a status code, a flag and a count. It is built either from a network
 * answer, which has status SUCCESS, or from an error status, and it serializes to flat JSON.
 */
package com.quadavio.webportal.bean;

import com.quadavio.webportal.WebPortalConstants.RequestRedDotStateErrorCode;
import com.quadavio.webviewcore.log.ULog;

import org.json.JSONObject;

public class WebPortalRedDotState {

    public int status;
    public boolean redDot;
    public int redDotCount;

    /**
     * This overload sets the count to 0 directly, with no normalisation.
     */
    public WebPortalRedDotState(int status, boolean redDot) {
        this(status, redDot, 0);
    }

    public WebPortalRedDotState(int status, boolean redDot, int redDotCount) {
        this.status = status;
        this.redDot = redDot;
        this.redDotCount = redDotCount;
    }

    public static WebPortalRedDotState fromNetwork(boolean redDot, Integer redDotCount) {
        return new WebPortalRedDotState(RequestRedDotStateErrorCode.SUCCESS, redDot, normalize(redDot, redDotCount));
    }

    /**
     * Errors always report no red dot and a count of 0, whatever the server held.
     */
    public static WebPortalRedDotState fromError(int status) {
        return new WebPortalRedDotState(status, false, 0);
    }

    /**
     * The count is kept only when redDot is true and the count is positive: (true,5) gives 5,
     * (false,5) gives 0, (true,null) gives 0 and (true,-2) gives 0. A positive count therefore
     * never comes with redDot false.
     */
    private static int normalize(boolean redDot, Integer redDotCount) {
        return (redDotCount != null && redDotCount > 0 && redDot) ? redDotCount : 0;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("redDot", redDot);
            json.put("redDotCount", redDotCount);
            return json.toString();
        } catch (Exception e) {
            ULog.e("WebPortalRedDotState toJson exception: " + e.getMessage());
            return "";
        }
    }
}
