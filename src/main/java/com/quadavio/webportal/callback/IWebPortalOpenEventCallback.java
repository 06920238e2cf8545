/*
 * Callback interface that receives an OpenWebPortalEvent through its single onEvent method.
 */
package com.quadavio.webportal.callback;

import com.quadavio.webportal.bean.OpenWebPortalEvent;

public interface IWebPortalOpenEventCallback {
    /**
     * WebPortal开启事件的回调
     */
    void onEvent(OpenWebPortalEvent event);
}
