package com.quadavio.webportal.callback;

import com.quadavio.webportal.bean.WebPortalRedDotState;

/**
 * WebPortal的红点状态请求回调
 */
public interface IWebPortalQueryStateCallback {

    /**
     * @param result 红点状态
     */
    void onStateCallback(WebPortalRedDotState result);
}
