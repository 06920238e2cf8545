package com.quadavio.adtrack.trackUtil;

/**
 * Preset events only. Custom events go through trackCustomEvent by name.
 */
public enum EventType {
    /* ** 预设事件 ** */
    // 游戏初次打开
    START,
    // 账号注册
    REGISTER,
    // 登陆
    LOGIN,
    // 创建角色
    CREATE_ROLE,
    // 购买
    PURCHASE,
}
