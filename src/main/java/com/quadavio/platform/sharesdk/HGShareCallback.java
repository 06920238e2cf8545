/*
 * Single-method callback that receives the share panel's result code.
 */
package com.quadavio.platform.sharesdk;

/**
 * 分享面板结果回调，结果码见 SDKConst.ShareResultCode
 */
public interface HGShareCallback {
    void result(int code);
}
