/*
 * Wraps Android's LruCache for bulletins keyed by string. Because sizeOf returns 1, maxSize counts
 * entries: with 1000, the 1001st insert evicts the least recently used entry.
 */
package com.quadavio.bulletin.repo;

import android.util.LruCache;

import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.webviewcore.log.ULog;

import java.util.Set;

public class BulletinMemoryLruCache {
    public static final String TAG = "BulletinMemoryLruCache";

    private final LruCache<String, Bulletin> mMemoryCache;

    public BulletinMemoryLruCache(int maxSize) {
        mMemoryCache = new LruCache<String, Bulletin>(maxSize) {
            @Override
            protected int sizeOf(String key, Bulletin value) {
                return 1; 
            }
        };
    }

    public Bulletin get(String key) {
        return mMemoryCache.get(key);
    }

    public void put(String key, Bulletin bulletin) {
        ULog.d(TAG, "put():add bulletin to memoryLruCach, key:" + key + "," + bulletin.toString());
        mMemoryCache.put(key, bulletin);
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }

    /**
     * Returns the keys of a copy of the current contents, so later changes to the cache don't
     * alter this set.
     */
    public Set<String> keySet() {
        return  mMemoryCache.snapshot().keySet();
    }
}
