/*
 * View action callback for ok, refresh, cancel and close, plus pay carrying the chosen
 * MinorAppOrder.
 */
package com.quadavio.platform.hgsdk.callback;

import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;

public interface HGSDKViewClickCallback {
    void onOk();

    void onRefresh();

    void onCancel();

    void onClose();

    void onPay(MinorAppOrder order);

}
