package com.quadavio.webportal.callback;

/**
 * WebPortal的全局事件监听器
 */
public interface IWebPortalGlobalEventListener {
    /**
     * URI跳转监听器, 如果点子内跳转 or 打开浏览器, 请自行实现
     *
     * @param uri 跳转的uri
     */
    void onSchemeJump(String uri);
}
