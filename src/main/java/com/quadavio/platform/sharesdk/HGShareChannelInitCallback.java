/*
 * Single-method callback that receives one share channel's initialization result code.
 */
package com.quadavio.platform.sharesdk;

/**
 * 单个渠道初始化结果回调，0 成功
 */
public interface HGShareChannelInitCallback {
    void result(int resultCode);
}
