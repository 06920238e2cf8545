/*
 * Wraps the GTCaptcha4Client captcha client. init or rebindGT4Context creates a client bound to a
 * Context; requestVerifyOnUI runs one verification from a JSON string and reports through
 * GT4VerifyCallBack. onDestroy and onConfigurationChanged forward lifecycle events to the client.
 * The client and the weakly held context are shared singleton state, so init must come before any
 * verification. Without a client the request throws, and the callback gets onFailed.
 */
package com.quadavio.platform.hgsdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.WindowManager;

import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class GT4VerifyManager {
    private static final String TAG = "GT4VerifyManager";
    private GTCaptcha4Client mGT4Client;
    // 弱引用，防止内存泄露
    private WeakReference<Context> mContextRef;
    /**
     * The config is rebuilt on every request, so each verification carries its own riskType and
     * dialog listener.
     */
    private GTCaptcha4Config mGTCaptcha4Config;

    private GT4VerifyManager() {

    }

    private static class SingletonHolder {
        private static final GT4VerifyManager INSTANCE = new GT4VerifyManager();
    }

    public static synchronized GT4VerifyManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // A client made for an Activity that is now finishing or destroyed is dropped, so a fresh
        // one is built for the new context. Otherwise an existing client is kept, even when a
        // different context is passed.
        if (mContextRef != null) {
            if (mContextRef.get() != null) {
                Context old = mContextRef.get();
                if (old instanceof Activity) {
                    Activity activity = (Activity) old;
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        mContextRef = null;
                        mGT4Client = null;
                        log("init destroy by last activity isFinishing");
                    }
                }
            }
        }
        if(mGT4Client == null) {
            log("init getClient");
            mContextRef = new WeakReference<>(context);
            mGT4Client = GTCaptcha4Client.getClient(context);
        }

    }

    public void rebindGT4Context(Context context) {
        if (context == null) {
            return;
        }
        // Unlike init, this always destroys the old client and binds a new one, whatever the state
        // of the previous context.
        if(mGT4Client != null) {
            mGT4Client.destroy();
        }
        log("rebindGT4Context getClient");
        mContextRef = new WeakReference<>(context);
        mGT4Client = GTCaptcha4Client.getClient(context);
    }

    public void onDestroy() {
        if (mGT4Client != null) {
            mGT4Client.destroy();
            // Nulling the field lets the next init build a new client.
            mGT4Client = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mGT4Client != null){
            mGT4Client.configurationChanged(newConfig);
        }
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    public void requestVerifyOnUI(final String params, GT4VerifyManager.GT4VerifyCallBack GT4VerifyCallBack){
        // Verification has to start on the main thread. From any other thread the callback gets
        // onFailed at once, on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestVerify(params, GT4VerifyCallBack);
        }else{
            log("requestVerifyOnUI failed by not in ui thread");
            GT4VerifyCallBack.onFailed();
        }
    }

    private void requestVerify(final String params, GT4VerifyManager.GT4VerifyCallBack GT4VerifyCallBack) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString yields an empty string for a missing key, so absent fields pass through as
            // empty. A params string that is not JSON throws and reaches the outer catch.
            String geetestId = jsonObject.optString("geetestId");
            String challenge = jsonObject.optString("challenge");
            String riskType = jsonObject.optString("riskType");
            HashMap<String, Object> riskTypeMap = new HashMap<>();
            riskTypeMap.put("riskType", riskType);
            // The captcha dialog gets a 10000 ms timeout and no cancel on outside touch, and
            // riskType is its only extra parameter.
            GTCaptcha4Config.Builder builder = new GTCaptcha4Config.Builder()
                    .setDebug(false)
                    .setTimeOut(10 * 1000)
                    .setParams(riskTypeMap)
                    .setCanceledOnTouchOutside(false);

            // The same window setup runs before show, after show and on each focus change. This
            // applies the hardware-acceleration flag and full-screen settings again at each of
            // those points.
            builder.setDialogShowListener(new GTCaptcha4Client.OnDialogShowListener() {
                @Override
                public void actionBeforeDialogShow(Dialog capDialog) {
                    log("actionBeforeDialogShow");
                    if (capDialog != null && capDialog.getWindow() != null) {
                        capDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        DialogWindowTool.INSTANCE.initSetting(capDialog.getWindow());
                        DialogWindowTool.INSTANCE.setFullScreenFlags(capDialog.getWindow(),true);
                    }
                }

                @Override
                public void actionAfterDialogShow(Dialog capDialog) {
                    log("actionAfterDialogShow");
                    if (capDialog != null && capDialog.getWindow() != null) {
                        capDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        DialogWindowTool.INSTANCE.initSetting(capDialog.getWindow());
                        DialogWindowTool.INSTANCE.setFullScreenFlags(capDialog.getWindow(),true);
                    }
                }

                @Override
                public void onDialogFocusChanged(Dialog capDialog, boolean hasFocus) {
                    log("onDialogFocusChanged");
                    if (capDialog != null && capDialog.getWindow() != null) {
                        capDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        DialogWindowTool.INSTANCE.initSetting(capDialog.getWindow());
                        DialogWindowTool.INSTANCE.setFullScreenFlags(capDialog.getWindow(),true);
                    }
                }
            });
            mGTCaptcha4Config = builder.build();

            mGT4Client.init(geetestId, mGTCaptcha4Config)
                    .addOnSuccessListener((isSuccess, verifyResult) -> {
                        if (isSuccess) {
                            try {
                                // The client's result JSON is passed on with the request's
                                // challenge added. For example, a result {"k":1} with challenge c
                                // reaches onSuccess as {"k":1,"challenge":"c"}.
                                JSONObject responseJson = new JSONObject(verifyResult);
                                responseJson.put("challenge", challenge);
                                if (GT4VerifyCallBack != null) {
                                    GT4VerifyCallBack.onSuccess(responseJson.toString());
                                }
                            } catch (Exception e) {
                                ULog.e(TAG,e);
                                if (GT4VerifyCallBack != null) {
                                    GT4VerifyCallBack.onFailed();
                                }
                            }
                        }
                    }).addOnFailureListener((e) -> {
                if (GT4VerifyCallBack != null) {
                    GT4VerifyCallBack.onFailed();
                }
            });
            mGT4Client.verifyWithCaptcha();

        } catch (Throwable e) {
            ULog.e(TAG,e);
            if (GT4VerifyCallBack != null) {
                GT4VerifyCallBack.onFailed();
            }
        }
    }

    public interface GT4VerifyCallBack {

        void onSuccess(String params);

        void onFailed();

        void onClose();
    }
}
