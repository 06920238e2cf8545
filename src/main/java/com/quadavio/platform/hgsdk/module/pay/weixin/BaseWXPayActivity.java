/*
 * Receives the result of a WeChat payment and passes it on to the rest of the app as a broadcast.
 * On creation or on a new intent, the intent goes to the IWXAPI held by WeChatPayManager, and that
 * API calls back onReq or onResp on this handler. onResp stores the response's errCode, broadcasts
 * it with action "wei_pay", and finishes the activity. If no API object exists, or the activity is
 * being restored after its process was killed, it finishes without broadcasting anything.
 */
package com.quadavio.platform.hgsdk.module.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BaseWXPayActivity extends Activity implements IWXAPIEventHandler {

    private void log(String log) {
        ULog.i("BaseWXPayActivity", log);
    }

    private void error(String log, Throwable t) {
        ULog.e("BaseWXPayActivity", log, t);
    }

    /**
     * Receivers listen for this action and read the int extra stored under
     * WEI_PAY_RESULT_CODE_KEY, which holds one of the result values below.
     */
    public static final String WEI_PAY_RESULT_ACTION = "wei_pay";
    public static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";
    public static final int WEI_PAY_RESULT_CANCEL = -2;
    public static final int WEI_PAY_RESULT_FAILED = -1;
    public static final int WEI_PAY_RESULT_SUCCESS = 0;
    public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;

    /**
     * Holds the unknown-error value until onResp copies in the response's errCode, and only onResp
     * triggers a broadcast.
     */
    private int m_resultCode = WEI_PAY_RESULT_UNKNOWN_ERROR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state without a configuration change means the system is recreating this
        // activity after killing it, so the old intent is not processed again.
        if (null != savedInstanceState) {
            // 如果是被系统杀死的应用，则finish
            if (!isChangingConfigurations()) {
                log("finish by system kill");
                finish();
                return;
            }
        }
        IWXAPI iwxapi = WeChatPayManager.getInstance().getWxApi();
        if (null != iwxapi) {
            // handleIntent parses the intent and, if it carries a WeChat message, dispatches it to
            // onReq or onResp on this handler.
            iwxapi.handleIntent(getIntent(), this);
        } else {
            finish();
            log("onCreate finish by iwxapi null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest one.
        setIntent(intent);
        IWXAPI iwxapi = WeChatPayManager.getInstance().getWxApi();
        if (null != iwxapi) {
            // A false return means the API did not recognise the intent; a short notice is shown
            // and the activity closes so it does not stay empty on screen.
            if (!iwxapi.handleIntent(intent, this)) {
                ToastManager.show(this, "支付结束");
                finish();
            }
        } else {
            finish();
            log("onNewIntent finish by iwxapi null");
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // For example, an errCode of -2 matches WEI_PAY_RESULT_CANCEL and 0 matches
        // WEI_PAY_RESULT_SUCCESS.
        m_resultCode = baseResp.errCode;
        log("response code from weixin:" + m_resultCode);
        _NotifyPayResult();
        finish();
    }

    private void _NotifyPayResult() {
        try {
            Intent intent = new Intent();
            intent.putExtra(WEI_PAY_RESULT_CODE_KEY, m_resultCode);
            intent.setAction(WEI_PAY_RESULT_ACTION);
            String packageName = getPackageName();
            // When a package name is set, delivery is limited to receivers inside this app; if the
            // name is empty, the broadcast goes out without that limit.
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            sendBroadcast(intent);
        } catch (Throwable t) {
            error("_NotifyPayResult", t);
        }
    }

}
