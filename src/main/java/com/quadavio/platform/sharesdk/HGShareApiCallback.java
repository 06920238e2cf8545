/*
 * Callback through which a share channel's API call reports two result codes.
 */
package com.quadavio.platform.sharesdk;

/**
 * 渠道分享结果回调：code 见 SDKConst.ShareApiResultCode，channelCode 为渠道自身的结果码
 */
public interface HGShareApiCallback {
    void result(int code, int channelCode);
}
