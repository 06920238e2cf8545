/*
 * Plain value handed to MiniWebViewEventListener.onLoadFailed. Its public fields can be changed
 * after construction.
 */
package com.quadavio.webviewcore.bean;

public class MiniWebViewLoadFailedDetail {

    /**
     * 页面加载失败code（HTTP状态码或WebView错误码，超时为-8）
     */
    public int errorCode;

    /**
     * 失败原因描述
     */
    public String errorDetail;

    public MiniWebViewLoadFailedDetail(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        // A null errorDetail prints as the text null.
        return "MiniWebViewLoadFailedDetail: {errorCode:" + errorCode + ",errorDetail:" + errorDetail + "}";
    }
}
