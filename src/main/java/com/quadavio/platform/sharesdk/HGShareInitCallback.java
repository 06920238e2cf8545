/*
 * Single-method callback that receives the overall share initialization result code.
 */
package com.quadavio.platform.sharesdk;

/**
 * 初始化结果回调，结果码见 SDKConst.InitResultCode
 */
public interface HGShareInitCallback {
    void result(int code);
}
