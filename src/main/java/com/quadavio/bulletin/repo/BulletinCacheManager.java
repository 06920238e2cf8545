/*
 * Keeps bulletins in a two-level cache per bulletin type, with an in-memory LRU in front of a disk
 * LRU, each keyed by cid. init builds both caches for every type listed in the bulletin config,
 * then warms memory from disk on a background thread. Before init runs the maps are empty, so get
 * returns null and writes are silently dropped. Reads fall through from memory to disk and copy
 * disk hits into memory, and writes go to both levels followed by a disk flush. The check methods
 * compare server query lists against this cache to decide on red dots and popups, and popup
 * version info is kept separately in preferences.
 */
package com.quadavio.bulletin.repo;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.bulletin.BulletinConfigManager;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.bulletin.bean.Bulletin;
import com.quadavio.bulletin.bean.BulletinItemResponse;
import com.quadavio.bulletin.bean.BulletinTarget;
import com.quadavio.bulletin.bean.PopupVersionInfo;
import com.quadavio.bulletin.utils.ThreadUtils;
import com.quadavio.webviewcore.log.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulletinCacheManager {

    public static final String TAG = "BulletinCacheManager";

    public static final String DISK_CACHE_DIR = "webview_bulletin_cache";


    private static class SingletonHolder {
        private static final BulletinCacheManager INSTANCE = new BulletinCacheManager();
    }

    public static BulletinCacheManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Both maps are keyed by bulletin type and filled only by init. A type missing from the config
     * has no caches, so lookups for it return null.
     */
    private HashMap<Integer, BulletinMemoryLruCache> mMemoryCacheMap = new HashMap<>();
    private HashMap<Integer, BulletinDiskLruCache> mDiskCacheMap = new HashMap<>();

    private BulletinCacheManager() {

    }

    public void init() {
        // If the config lists a type twice, the second pass replaces the first pair of caches for
        // that type in the maps.
        List<Integer> typeArray = new ArrayList<>();
        for (BulletinTarget bulletinTarget : BulletinConfigManager.getBulletinConfig().bulletinList) {
            typeArray.add(bulletinTarget.type);
        }
        for (int type : typeArray) {
            // The capacity of 1000 counts entries, because BulletinMemoryLruCache sizes every
            // entry as 1.
            BulletinMemoryLruCache memoryLruCache = new BulletinMemoryLruCache(1000);
            mMemoryCacheMap.put(type, memoryLruCache);
            // Each type gets its own directory under the app cache dir, e.g. type 3 →
            // <cacheDir>/webview_bulletin_cache/3, with a size limit of 150 * 1024 = 153600.
            BulletinDiskLruCache diskLruCache = new BulletinDiskLruCache(getDiskCacheDir(BulletinSdk.application, type), 1, 150 * 1024);
            mDiskCacheMap.put(type, diskLruCache);
        }

        // The preload runs asynchronously, so init returns before memory is warm; get still works
        // in the meantime by falling back to disk.
        preloadDiskCacheToMemory();
    }

    private File getDiskCacheDir(Context context, int type) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + DISK_CACHE_DIR + File.separator + type);
    }

    private void preloadDiskCacheToMemory() {
        ThreadUtils.postOnAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int type : mDiskCacheMap.keySet()) {
                        BulletinDiskLruCache diskCache = mDiskCacheMap.get(type);
                        if (diskCache != null) {
                            File[] files = diskCache.getDiskCacheFiles();
                            if (files != null) {
                                for (File file : files) {
                                    // Turns each cache file name back into its entry key (the text
                                    // before the first dot). Files whose read yields null are
                                    // skipped.
                                    String key = diskCache.extractKeyFromFileName(file.getName());
                                    Bulletin bulletin = diskCache.getIgnoreLru(key);
                                    if (bulletin != null) {
                                        BulletinMemoryLruCache memoryCache = mMemoryCacheMap.get(type);
                                        if (memoryCache != null) {
                                            memoryCache.put(key, bulletin);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "preloadDiskCacheToMemory error", e);
                }
            }
        });
    }

    /**
     * Checks memory first, then disk. A disk hit is copied into memory: for example, if a first
     * get(1, "a") is read from disk, the next get(1, "a") is a memory hit. Returns null for an
     * unknown type or for a miss at both levels.
     */
    public Bulletin get(int type, String cid) {
        Bulletin result = null;

        BulletinMemoryLruCache memoryCache = mMemoryCacheMap.get(type);
        if (memoryCache != null) {
            result = memoryCache.get(cid);
            if (result != null) {
                return result;
            }
        }

        BulletinDiskLruCache diskCache = mDiskCacheMap.get(type);
        if (diskCache != null) {
            result = diskCache.get(cid);
            if (result != null) {
                if (memoryCache != null) {
                    memoryCache.put(cid, result);
                }
            }
        }
        return result;
    }

    /**
     * The type comes from the bulletin itself. putInternal ignores bulletins with an empty cid or
     * with a type that has no caches.
     */
    public void put(Bulletin bulletin) {
        if (bulletin == null) {
            return;
        }
        putInternal(bulletin);
    }

    /**
     * Stores every bulletin under the given type rather than each bulletin's own type, and skips
     * empty cids. The disk is flushed once after the whole batch instead of after each item.
     */
    public void putList(int type, List<Bulletin> bulletins) {
        if (bulletins == null || bulletins.isEmpty()) {
            return;
        }

        BulletinMemoryLruCache memoryCache = mMemoryCacheMap.get(type);
        BulletinDiskLruCache diskCache = mDiskCacheMap.get(type);

        for (Bulletin bulletin : bulletins) {
            if (TextUtils.isEmpty(bulletin.cid)) {
                continue;
            }
            if (memoryCache != null) {
                memoryCache.put(bulletin.cid, bulletin);
            }
            if (diskCache != null) {
                diskCache.put(bulletin.cid, bulletin);
            }
        }
        if (diskCache != null) {
            diskCache.flush();
        }
    }

    private void putInternal(Bulletin bulletin) {
        if (bulletin == null || TextUtils.isEmpty(bulletin.cid)) {
            return;
        }
        BulletinMemoryLruCache memoryCache = mMemoryCacheMap.get(bulletin.type);
        if (memoryCache != null) {
            memoryCache.put(bulletin.cid, bulletin);
        }

        BulletinDiskLruCache diskCache = mDiskCacheMap.get(bulletin.type);
        if (diskCache != null) {
            diskCache.put(bulletin.cid, bulletin);
            // Unlike putList, this flushes after every single write.
            diskCache.flush();
        }
    }

    /***
     * 检测内置公告中是否有未打开的公告
     */
    public boolean checkBuiltinUnOpenState(int type, List<BulletinItemResponse> queryList) {
        // Returns true as soon as any red-dot item with a cid is either missing from the cache or
        // cached but not opened. Example: for items [a (red dot, opened), b (red dot, not
        // cached)], a passes and b is a miss, so the result is true. Items without the red-dot
        // flag are never looked up, and an exception ends the scan and yields false.
        ULog.d(TAG, "checkBuiltinUnOpenState()");
        if(queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnOpenState():queryList == null || queryList.isEmpty()!");
            return false;
        }
        try {
            for(BulletinItemResponse bulletinItemResponse :queryList) {
                final String cid = bulletinItemResponse.cid;
                if(bulletinItemResponse.isNeedRedDot && !TextUtils.isEmpty(cid)){
                    Bulletin bulletin = get(type, cid);
                    if(bulletin == null){
                        //说明还没拉取到详情，没有查询到未读和未打开的公告
                        ULog.d(TAG, "checkBuiltinUnOpenState():cid not exist in cache! return ture directly!");
                        return true;
                    }
                    if(!bulletin.isOpen){  //存在未打开的公告，可以打开某一个的公告详情页即可,直接返回true
                         ULog.d(TAG, "checkBuiltinUnOpenState():exist unopened bulletin! cacheBulletin:" + bulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return false;
    }

    /***
     * 检测内置公告中是否有未读的公告
     */
    public boolean checkBuiltinUnReadState(int type, List<BulletinItemResponse> queryList) {
        // Same scan as checkBuiltinUnOpenState, but it tests isRead: a red-dot item that is
        // uncached or unread makes the result true.
        ULog.d(TAG, "checkBuiltinUnReadState()");
        if(queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnReadState():queryList == null || queryList.isEmpty()!");
            return false;
        }
        try {
            for(BulletinItemResponse bulletinItemResponse :queryList) {
                final String cid = bulletinItemResponse.cid;
                if(bulletinItemResponse.isNeedRedDot && !TextUtils.isEmpty(cid)){
                    Bulletin bulletin = get(type, cid);
                    if(bulletin == null){
                        //说明还没拉取到详情，没有查询到未读和未打开的公告，不再循环了，直接显示红点
                        ULog.d(TAG, "checkBuiltinUnReadState():cid not exist in cache! return ture directly!");
                        return true;
                    }
                    if(!bulletin.isRead){  //存在未读的公告，可以打开某一个的公告详情页即可，不再循环了，直接显示红点
                        ULog.d(TAG, "checkBuiltinUnReadState():exist unread bulletin! cacheBulletin:" + bulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return false;
    }

    /***
     * 检测内置公告中是否有未弹框
     */
    public boolean checkBuiltinUnPopupState(int type, List<BulletinItemResponse> queryList) {
        // Looks only at items flagged isNeedPopup. An uncached one, or a cached one whose isOpen
        // is false, makes the result true.
        ULog.d(TAG, "checkBuiltinUnPopupState()");
        if(queryList == null || queryList.isEmpty()) {
            ULog.d(TAG, "checkBuiltinUnPopupState():queryList == null || queryList.isEmpty()!");
            return false;
        }
        try {
            for(BulletinItemResponse bulletinItemResponse :queryList) {
                final String cid = bulletinItemResponse.cid;
                if(bulletinItemResponse.isNeedPopup && !TextUtils.isEmpty(cid)){
                    Bulletin bulletin = get(type, cid);
                    if(bulletin == null){
                        //说明还没拉取到详情，不再循环了，直接返回true
                        ULog.d(TAG, "checkBuiltinUnPopupState():popup cid not exist in cache! return ture directly!");
                        return true;
                    }
                    if(!bulletin.isOpen){  //存在未打开的弹框
                         ULog.d(TAG, "checkBuiltinUnPopupState():exist unPopup bulletin! cacheBulletin:" + bulletin.toString());
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return false;
    }

    /**
     * Returns the cached bulletins marked read, in query order. Empty cids and cache misses are
     * skipped, and the result is an empty list rather than null when nothing matches or the query
     * is empty.
     */
    public List<Bulletin> getAllReadBulletin(int type, List<String> queryList){
        List<Bulletin> bulletinList = new ArrayList<>();
        if(queryList == null || queryList.isEmpty()) {
            return bulletinList;
        }

        try {
            for(String cid : queryList) {
                if(TextUtils.isEmpty(cid)){
                    continue;
                }

                Bulletin bulletin = get(type, cid);
                if(bulletin != null && bulletin.isRead){
                    bulletinList.add(bulletin);
                }
            }
        } catch (Exception e) {
            ULog.e(e.toString());
        }
        return bulletinList;
    }

    //保存server弹框配置信息
    public void setPopupVersionInfo(PopupVersionInfo popupVersion){
        // Stored as JSON under the info's own key; a null info or an empty key writes nothing.
        ULog.d(TAG, "setPopupVersion()");
        if(popupVersion != null && !TextUtils.isEmpty(popupVersion.key)) {
            BulletinPreferenceCache.setString(popupVersion.key, popupVersion.toJson());
        }
    }

    /**
     * Returns null when nothing is stored under key; otherwise returns the result of
     * PopupVersionInfo.parse.
     */
    public PopupVersionInfo getPopupVersionInfo(String key){
        ULog.d(TAG, "getPopupVersionInfo()");
        String jsonString = BulletinPreferenceCache.getString(key, "");
        if (!TextUtils.isEmpty(jsonString)) {
            return PopupVersionInfo.parse(jsonString);
        }
        return null;
    }

}
