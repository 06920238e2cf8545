package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.OpenBulletinEvent;

/**
 * 打开电子公告期间的事件回调
 */
public interface IBulletinOpenEventCallback {

    /**
     * 电子公告事件回调
     * @param event 事件响应详情
     */
    void onEvent(OpenBulletinEvent event);
}
