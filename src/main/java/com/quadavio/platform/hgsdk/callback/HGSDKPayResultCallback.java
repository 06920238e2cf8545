/*
 * Receives the payment outcome as a single integer code.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKPayResultCallback {
    /**
     * 回调返回结果
     */
    void onHGSDKPayResult(int code);
}
