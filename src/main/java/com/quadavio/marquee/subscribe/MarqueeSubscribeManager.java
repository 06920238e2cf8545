/*
 * Keeps the process-wide list of subscriptions in one instance and lets callers add, remove and
 * look up entries by appCode and type, and set or collect language filter values. Every method
 * works on one CopyOnWriteArrayList, so each loop runs over the array as it stood when iteration
 * began and is unaffected by concurrent adds or removes. Entries are matched only by their key
 * string. add does not check for an existing key, so several entries can share one, and lookup
 * returns the first.
 */
package com.quadavio.marquee.subscribe;

import android.text.TextUtils;

import com.quadavio.push.utils.log.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *      订阅的具体实现类
 *
 */
public class MarqueeSubscribeManager {
    private static final String TAG = "MarqueeSubscribeManager";

    private final CopyOnWriteArrayList<MarqueeSubscribeInfo> mSubscribeList = new CopyOnWriteArrayList<>();

    private MarqueeSubscribeManager() {
    }

    private static class SingletonHolder {
        private static final MarqueeSubscribeManager INSTANCE = new MarqueeSubscribeManager();
    }

    public static MarqueeSubscribeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 新增订阅
     *
     * @param newSubscribe MarqueeSubscribeInfo
     */
    public synchronized void add(MarqueeSubscribeInfo newSubscribe) {
        if (newSubscribe == null) {
            ULog.e(TAG, "add(): new subscribe is null, return!");
            return;
        }
        // CopyOnWriteArrayList线程安全
        mSubscribeList.add(newSubscribe);
    }

    /**
     * 取消订阅
     *
     * @param subscribe MarqueeSubscribeInfo
     */
    public void remove(MarqueeSubscribeInfo subscribe) {
        if (subscribe == null) {
            ULog.e(TAG, "remove(): subscribe is null, return!");
            return;
        }

        // The assignment copies no data; the iterator holds the snapshot, so removing inside the
        // loop does not disturb it. Every entry with the matching key is removed, not just the
        // first.
        List<MarqueeSubscribeInfo> snapshot = mSubscribeList;
        for (MarqueeSubscribeInfo item : snapshot) {
            if (item.key.equals(subscribe.key)) {
                // CopyOnWriteArrayList线程安全
                mSubscribeList.remove(item);
            }
        }
    }

    /**
     * 比对订阅大list
     *
     * @param appCode 业务方标识
     * @param type    订阅类型
     * @return 匹配的订阅，未找到时返回null
     */
    public MarqueeSubscribeInfo findMarqueeSubscribe(String appCode, String type) {
        // A null or empty argument returns null before any key is built.
        if (TextUtils.isEmpty(appCode) || TextUtils.isEmpty(type)) {
            return null;
        }

        // Uses the same rule as the constructor: ("shop","banner") matches an entry whose key is
        // "shopbanner".
        String key = MarqueeSubscribeInfo.generateUniqueKey(appCode, type);
        List<MarqueeSubscribeInfo> snapshot = mSubscribeList;
        for (MarqueeSubscribeInfo item : snapshot) {
            if (item.key.equals(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * 外部更新语言后，更新内部订阅的过滤信息
     *
     * @param language 语言
     */
    public void updateFiltersByLanguage(String language) {
        List<MarqueeSubscribeInfo> snapshot = mSubscribeList;
        for (MarqueeSubscribeInfo item : snapshot) {
            if (item.filterConfig == null) {
                continue;
            }

            // Only entries with needLanguage set get the value stored under "language"; a null
            // language is stored as null.
            if (item.filterConfig.needLanguage && item.filterMap != null) {
                item.filterMap.put(MarqueeSubscribeInfo.MarqueeFilter.KEY_LANGUAGE, language);
            }
        }
    }

    /**
     * 语言改变时调用，返回需要按语言过滤的订阅
     *
     * @return 需要按语言过滤的订阅列表
     */
    public List<MarqueeSubscribeInfo> getMarqueeSubscribesByLanguage() {
        // Returns a new ArrayList, so changing it leaves the subscription list alone; entries are
        // selected as in updateFiltersByLanguage.
        List<MarqueeSubscribeInfo> resultList = new ArrayList<>();
        List<MarqueeSubscribeInfo> snapshot = mSubscribeList;
        for (MarqueeSubscribeInfo item : snapshot) {
            if (item.filterConfig == null) {
                continue;
            }
            if (item.filterConfig.needLanguage && item.filterMap != null) {
                resultList.add(item);
            }
        }

        return resultList;
    }
}
