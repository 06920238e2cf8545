/*
 * Exposes a process-wide push-notification entry point: init, subscribe, unSubscribe and release
 * delegate to ChannelSubscribeManager, and the environment and region are stored in SDKEnv. init
 * succeeds only for region "cn" or "sg" and only while the state machine is in PREPARE, then moves
 * it on with ACTION_INITED; a later call returns the repeat-init code. Subscription calls return
 * the manager's code and also report failures to StatisticEventManager. release undoes init's
 * shared state by resetting the state machine, dropping the context and releasing the manager.
 */
package com.quadavio.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.push.app.SDKCode;
import com.quadavio.push.app.SDKEnv;
import com.quadavio.push.app.SDKStateMachine;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.push.internal.ChannelSubscribeManager;
import com.quadavio.push.runtime.PushActivityManager;
import com.quadavio.push.statistic.EventLogManager;
import com.quadavio.push.statistic.StatisticEventManager;
import com.quadavio.push.utils.log.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NotificationSDK {

    private static final String TAG = "NotificationSDK";

    /**
     * Held weakly so the SDK does not keep the context or an Activity alive; it is set by init,
     * cleared by release, or filled lazily by getContext.
     */
    private WeakReference<Context> mContextWeakRef = null;

    private boolean isInit;
    private final SDKStateMachine stateMachine = new SDKStateMachine();

    /**
     * The holder class defers creating the single instance until getInstance first runs, and class
     * loading makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final NotificationSDK INSTANCE = new NotificationSDK();
    }

    public static synchronized NotificationSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SDKStateMachine getStateMachine() {
        return this.stateMachine;
    }

    public Context getContext() {
        if (mContextWeakRef == null) {
            // Without a context from init, the current top Activity is captured and kept; get()
            // may later return null once that Activity is collected.
            if (!PushActivityManager.isActivityStackEmpty()) {
                Activity activity = PushActivityManager.getTopActivity();
                mContextWeakRef = new WeakReference<Context>(activity);
            }
        }
        return mContextWeakRef != null ? mContextWeakRef.get() : null;
    }

    /**
     * 设置运行环境
     *
     * @param env
     */
    public void setEnvironment(String env) {
        ULog.d(TAG, "setEnvironment():env=" + env);
        SDKEnv.getInstance().setEnvironment(env);
    }

    /**
     * 根据地区标识初始化，仅支持 cn 和 sg
     *
     * @param regionTag
     * @return 0 表示成功，否则为错误码
     */
    public int init(Context context, String regionTag) {

        ULog.d(TAG, "init():regionTag=" + regionTag);

        int code = SDKCode.SDK_CODE_SUCCESS;
        if (context == null) {
            return SDKCode.SDK_CODE_ERROR_NULL_CONTEXT;
        }
        if (TextUtils.isEmpty(regionTag)) {
            return SDKCode.SDK_CODE_ERROR_REGION_TAG;
        }

        // Region must be exactly "cn" or "sg"; any other value, including a different case,
        // returns the region error.
        if ("cn".equals(regionTag) || regionTag.equals("sg")) {
            if (stateMachine.isEqualsState(SDKStateMachine.State.PREPARE)) {

                this.mContextWeakRef = new WeakReference<>(context);
                SDKEnv.getInstance().setRegion(regionTag);
                ChannelSubscribeManager.getInstance().init(context);

                EventLogManager.getInstance().init(context);
                isInit = true;
                stateMachine.toState(SDKStateMachine.Action.ACTION_INITED);
            } else {
                code = SDKCode.SDK_CODE_ERROR_REPEAT_INIT;
            }
        } else {
            code = SDKCode.SDK_CODE_ERROR_REGION_TAG;
        }

        return code;
    }

    /**
     * 订阅
     *
     * @param appCode
     * @param type
     * @param params
     * @param authType
     * @param token
     * @param callback
     * @return 0 表示成功，否则为错误码
     */
    public int subscribe(String appCode, String type, HashMap<String, Object> params, int authType, String token, NotificationMessageCallback callback) {
        ULog.d(TAG, "subscribe():appCode=" + appCode + ",type=" + type);
        // A null params map becomes an empty one, so both the manager and the statistics call
        // receive a map.
        if (params == null) {
            params = new HashMap<>();
        }
        int code = ChannelSubscribeManager.getInstance().requestSubscribe(appCode, type, params, authType, token, callback);

        if (code != SDKCode.SDK_CODE_SUCCESS) {
            ULog.e(TAG, "subscribe():return code=" + code);
            StatisticEventManager.trackSubscribeResult(code, appCode, type, params);
        }

        return code;
    }

    /**
     * 取消订阅
     *
     * @param appCode
     * @param type
     * @return 0 表示成功，否则为错误码
     */
    public int unSubscribe(String appCode, String type) {
        ULog.d(TAG, "unSubscribe():appCode=" + appCode + ",type=" + type);
        int code = ChannelSubscribeManager.getInstance().requestUnSubscribe(appCode, type);

        if (code != SDKCode.SDK_CODE_SUCCESS) {
            StatisticEventManager.trackUnSubscribeResult(code, appCode, type);
        }

        return code;
    }

    /**
     * 回归初始状态并释放订阅管理
     */
    public void release() {

        ULog.d(TAG, "release():");
        // Acts only after a successful init, so a second release does nothing.
        if (isInit) {
            stateMachine.reset();
            this.mContextWeakRef = null;
            this.isInit = false;
            ChannelSubscribeManager.getInstance().release();
        }
    }
}
