package com.quadavio.platform.hgsdk.callback;

import org.json.JSONObject;

/**
 * Adds captcha stage hooks. Implementers must also provide result(code, msg), which is inherited
 * from HGSDKCallback.
 */
public interface HGSDKCaptchaCallback extends HGSDKCallback {

    /**
     * 验证码开始前回调
     *
     * @param captchaId       验证码id
     * @param requestType     请求方式
     * @param captchaServices 验证地址
     */
    void onBeforeCaptchaStart(String captchaId, int requestType, String captchaServices);

    /**
     * 重试请求前回调
     *
     * @param customId        当前标识
     * @param privateJsonData 请求数据
     */
    void onBeforeRetryRequest(String customId, JSONObject privateJsonData);

    /**
     * 验证码鉴权失败
     *
     * @param message error
     */
    void onCaptchaFailed(String message);

    /**
     * 验证码关闭回掉
     */
    void onCaptchaCanceled();
}
