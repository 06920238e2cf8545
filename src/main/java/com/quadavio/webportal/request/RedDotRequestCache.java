/*
 * Mutable per-target record of the last red-dot result, stored by RedDotCacheManager.
 */
package com.quadavio.webportal.request;

public class RedDotRequestCache {
    public String target;        // 打开WebPortal的目标界面
    public long lastRequestTime; // 上次请求时间
    public boolean redDotResult; // 上次请求红点结果
    public int redDotCount;      // 红点数量
}
