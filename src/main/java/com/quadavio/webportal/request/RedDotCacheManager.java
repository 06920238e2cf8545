/*
 * Keeps in memory, per target string, the last red-dot result and the time it was stored, so
 * callers can judge whether a recent answer is still fresh. RedDotRequestManager writes entries
 * after a successful parse. isCacheValid checks freshness against the target's cacheValidTime from
 * WebPortalConfigManager, and getLastRedDotState reads the stored values back. Every map access
 * goes through a synchronized method on the single instance.
 */
package com.quadavio.webportal.request;

import android.text.TextUtils;

import com.quadavio.webportal.WebPortalConfigManager;
import com.quadavio.webportal.WebPortalConstants.RequestRedDotStateErrorCode;
import com.quadavio.webportal.bean.WebPortalRedDotState;
import com.quadavio.webportal.bean.WebPortalTarget;
import com.quadavio.webviewcore.log.ULog;

import java.util.HashMap;

public class RedDotCacheManager {

    public static final String TAG = "RedDotCacheManager";

    /**
     * 默认缓存有效时间, 单位毫秒
     */
    public static final int DEFAULT_CACHE_VALID_TIME = 500;

    /**
     * Keyed by target, with at most one entry per target; later updates change that entry in
     * place.
     */
    private final HashMap<String, RedDotRequestCache> mRedDotRequestCacheMap = new HashMap<>();

    private RedDotCacheManager() {
    }

    private static class SingletonHolder {
        private static final RedDotCacheManager INSTANCE = new RedDotCacheManager();
    }

    public static RedDotCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 判断指定target是否有有效缓存
     *
     * @param target 打开WebPortal的目标界面
     * @return true: 有效; false: 无效
     */
    public synchronized boolean isCacheValid(String target) {
        if (TextUtils.isEmpty(target)) {
            ULog.i(TAG, "isCacheValid(): target is empty!");
            return false;
        }
        ULog.i(TAG, "isCacheValid(): target=" + target);
        RedDotRequestCache cache = mRedDotRequestCacheMap.get(target);
        if (cache == null) {
            return false;
        }
        // The entry counts as invalid when the target has no config, even if cached data exists.
        WebPortalTarget targetConfig = WebPortalConfigManager.getTargetConfig(target);
        if (targetConfig == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        ULog.i(TAG, "isCacheValid():currentTimeMillis=" + currentTimeMillis);
        ULog.i(TAG, "isCacheValid():cache.lastRequestTime" + cache.lastRequestTime);
        // Valid while elapsed milliseconds are at most cacheValidTime, inclusive. For example, an
        // entry stored at 1000 with cacheValidTime 500 is valid at 1500 and stale at 1501. If the
        // clock moves backwards, the difference is negative and the entry counts as valid.
        boolean result = (currentTimeMillis - cache.lastRequestTime) <= targetConfig.cacheValidTime;
        ULog.i(TAG, "isCacheValid():'currentTimeMillis - cache.lastRequestTime) <= targetConfig.cacheValidTime' = " + result);
        return result;
    }

    /**
     * 获取指定target的上次红点请求结果
     *
     * @param target 打开WebPortal的目标界面
     * @return true: 有红点; false: 无红点
     */
    public boolean getLastRedDotResult(String target) {
        WebPortalRedDotState lastRedDotState = getLastRedDotState(target);
        // A missing entry and a stored false both give false, so callers can't tell them apart
        // here.
        return lastRedDotState != null && lastRedDotState.redDot;
    }

    /**
     * 获取指定target的上次红点请求结果
     *
     * @param target 打开WebPortal的目标界面
     * @return 上次红点请求结果
     */
    public synchronized WebPortalRedDotState getLastRedDotState(String target) {
        if (TextUtils.isEmpty(target)) {
            return null;
        }
        RedDotRequestCache cache = mRedDotRequestCacheMap.get(target);
        if (cache == null) {
            return null;
        }
        // Builds a new state from the stored fields on each call, tagged SUCCESS however the entry
        // was written.
        return new WebPortalRedDotState(RequestRedDotStateErrorCode.SUCCESS, cache.redDotResult, cache.redDotCount);
    }

    /**
     * Ignores empty targets. Otherwise it stamps the current time, so every update restarts the
     * validity window.
     */
    public synchronized void updateRedDotRequestCache(String target, boolean redDotResult, int redDotCount) {
        if (TextUtils.isEmpty(target)) {
            return;
        }
        ULog.i(TAG, "updateRedDotRequestCache():target=" + target + ", redDotResult=" + redDotResult + ", redDotCount=" + redDotCount);
        RedDotRequestCache cache = mRedDotRequestCacheMap.get(target);
        if (cache == null) {
            ULog.i(TAG, "updateRedDotRequestCache():cache is not exist, add new cache to mRedDotRequestCacheMap!");
            cache = new RedDotRequestCache();
            cache.target = target;
            cache.lastRequestTime = System.currentTimeMillis();
            cache.redDotResult = redDotResult;
            cache.redDotCount = redDotCount;
            mRedDotRequestCacheMap.put(target, cache);
        } else {
            ULog.i(TAG, "updateRedDotRequestCache():cache is exist, update cache!");
            cache.lastRequestTime = System.currentTimeMillis();
            cache.redDotResult = redDotResult;
            cache.redDotCount = redDotCount;
        }
    }

    /**
     * Drops all entries, so isCacheValid returns false for every target until it is updated again.
     */
    public synchronized void clear() {
        ULog.i(TAG, "clear(): clear all RedDot request cache!");
        mRedDotRequestCacheMap.clear();
    }
}
