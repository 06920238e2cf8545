package com.quadavio.bulletin;

import com.quadavio.bulletin.bean.BulletinRedDotResult;

/**
 * 电子公告系统事件监听器
 */
public interface IBulletinEventListener {

    /**
     * 小红点状态变更事件
     * @param result 最新状态
     */
    void onRedDotStateChange(BulletinRedDotResult result);

    /**
     * 网页跳转游戏特性事件（scheme规范）
     * @param schemeUrl scheme路由
     */
    void onSchemeJump(String schemeUrl);
}
