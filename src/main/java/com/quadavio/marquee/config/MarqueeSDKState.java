/*
 * Defines three lifecycle state values and keeps the current one in a shared static field that
 * starts at NONE (0).
 */
package com.quadavio.marquee.config;

/**
 * description：SDK内部的状态管理类
 */
public class MarqueeSDKState {

    /**
     * SDK内部状态：初始化中
     */
    public static final int INIT_ING = 1;

    /**
     * SDK内部状态：初始化完成
     */
    public static final int INIT_FINISH = 2;

    /**
     * SDK内部状态：无状态
     */
    public static final int NONE = 0;

    public static int sState = NONE;
}
