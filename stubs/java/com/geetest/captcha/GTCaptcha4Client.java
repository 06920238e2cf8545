// Stand-in for the Geetest captcha v4 SDK (com.geetest.captcha), which Maven Central does not serve.
// Not the vendor's code: only the members this project calls. No captcha service runs here, so a
// verification never passes: verifyWithCaptcha() reports a failure.
package com.geetest.captcha;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

public class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean isSuccess, String result);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public interface OnDialogShowListener {
        void actionBeforeDialogShow(Dialog dialog);

        void actionAfterDialogShow(Dialog dialog);

        void onDialogFocusChanged(Dialog dialog, boolean hasFocus);
    }

    private Context context;
    private String captchaId;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;

    private GTCaptcha4Client(Context context) {
        this.context = context;
    }

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client(context);
    }

    /**
     * The config is ignored in this stub, so its timeout, params and dialog listener never take
     * effect, whereas Geetest applies them to the captcha it shows.
     */
    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        this.captchaId = captchaId;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    /** No captcha service here: the verification fails. */
    public void verifyWithCaptcha() {
        if (failureListener != null) {
            failureListener.onFailure("{\"code\":\"-14460\",\"msg\":\"captcha service unavailable\",\"captchaId\":\""
                    + captchaId + "\"}");
        }
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        context = null;
        successListener = null;
        failureListener = null;
    }
}
