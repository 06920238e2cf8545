/*
 * Bundles an ExitCode with an integer error code and a text description of an app exit.
 */
package com.quadavio.webviewcore.bean;

public class WebViewAppExitDetail {

    /**
     * APP退出状态码
     */
    public ExitCode exitCode;

    /**
     * 接口失败code，exitCode为ERROR时有效
     */
    public int errorCode;

    /**
     * 接口失败原因描述
     */
    public String errorDetail;

    public WebViewAppExitDetail(ExitCode exitCode, int errorCode, String errorDetail) {
        this.exitCode = exitCode;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        // Only exitCode and errorDetail appear in the text; errorCode is left out.
        return "WebViewAppExitDetail: {code:" + exitCode + ",errorDetail:" + errorDetail + "}";
    }
}
