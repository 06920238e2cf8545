// Stand-in for the Geetest OneLogin carrier sign-in SDK (com.geetest.onelogin), which Maven Central does
// not serve. Not the vendor's code: only the members this project calls. Sign-in is not rebuilt: no
// carrier network answers here, so pre-fetch and token requests report "no SIM" (status 500).
package com.geetest.onelogin;

import android.content.Context;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();
    private Context context;
    private String appId;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        return this;
    }

    /** A pre-fetch never succeeds here, so there is never a valid result. */
    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    public void preGetToken(String appId, AbstractOneLoginListener listener) {
        listener.onResult(noCarrier(appId));
    }

    public void requestToken(AbstractOneLoginListener listener) {
        listener.onResult(noCarrier(appId));
    }

    private static JSONObject noCarrier(String appId) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 500);
            result.put("errorCode", -20106);
            result.put("msg", "no SIM card or carrier network");
            result.put("process_id", appId == null ? "" : appId);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
