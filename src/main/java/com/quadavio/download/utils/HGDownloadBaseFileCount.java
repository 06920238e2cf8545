/*
 * Keeps a reference count per base file path and deletes the file once its last reference is
 * removed. add raises or sets a count. remove lowers it, and when the count would fall below one
 * it drops the entry and queues the file deletion on a single background thread. Count changes and
 * the deletion check all lock the same map, so a path added again before the queued task runs
 * keeps its file. clear forgets counts without touching files, and shutdown stops the worker.
 */
package com.quadavio.download.utils;

import android.text.TextUtils;

import com.quadavio.download.contacts.LogConst;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HGDownloadBaseFileCount {

    /**
     * Single thread, so queued deletions run one at a time in the order remove queued them.
     */
    private final ExecutorService workThread = Executors.newSingleThreadExecutor();

    // 由于存在异步删除操作，删除操作时单线程处理的，所以这里增加新增操作的线程安全，保证删除和新增操作都可以得到正确的结果
    private final ConcurrentHashMap<String, Integer> baseFilePathMap = new ConcurrentHashMap<>();

    /**
     * 新增一个文件记录
     */
    public void add(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        LogHelper.Log(LogConst.WLOG, "新增basePath 记录：" + path);

        // The lock makes get, increment and put one atomic step against remove and the deletion
        // task; e.g. two adds on a new path give 2.
        synchronized (baseFilePathMap) {
            Integer currentCount = baseFilePathMap.get(path);
            int currentCountV = 0;
            if (currentCount != null) {
                currentCountV = currentCount.intValue();
            }
            currentCountV = currentCountV + 1;
            baseFilePathMap.put(path, currentCountV);
        }
    }

    /**
     * 新增一个文件记录，并直接设置计数
     */
    public void add(String path, Integer count) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        LogHelper.Log(LogConst.WLOG, "新增basePath 记录：" + path);
        LogHelper.Log(LogConst.WLOG, "新增basePath 计数：" + count);

        synchronized (baseFilePathMap) {
            // Overwrites any existing count instead of adding to it; a null count makes
            // ConcurrentHashMap.put throw NullPointerException.
            baseFilePathMap.put(path, count);
        }
    }

    /**
     * 文件是否存在记录
     */
    public boolean baseExist(String basePath) {
        if (TextUtils.isEmpty(basePath)) {
            return false;
        }
        // Checks the map only, not whether the file is on disk.
        boolean exist = baseFilePathMap.containsKey(basePath);
        LogHelper.Log(LogConst.WLOG, "检查：" + basePath + "是否存在：" + exist);
        return exist;
    }

    /**
     * 移除一个文件记录
     */
    public void remove(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        LogHelper.Log(LogConst.WLOG, "移除BasePath记录：" + path);
        boolean doDelete = false;
        synchronized (baseFilePathMap) {
            Integer currentCount = baseFilePathMap.get(path);
            if (currentCount != null) {
                LogHelper.Log(LogConst.WLOG, "BasePath：" + path + "-当前记录：" + currentCount);
                int currentCountV = currentCount.intValue();
                // A count of one or less ends the record; e.g. after three adds the third remove
                // deletes, and a count set to 0 deletes on the first remove.
                if (currentCountV <= 1) {
                    doDelete = true;
                    baseFilePathMap.remove(path);
                } else {
                    currentCountV -= 1;
                    baseFilePathMap.put(path, currentCountV);
                    LogHelper.Log(LogConst.WLOG, "BasePath：" + path + "记录减一，当前记录：" + currentCountV);
                }
            } else {
                LogHelper.Log(LogConst.WLOG, "BasePath：" + path + "记录不存在");
            }
        }

        // File deletion is queued to a background thread; the worker skips it if the path was
        // added again in the meantime.
        if (doDelete) {
            LogHelper.Log(LogConst.WLOG, "BasePath：" + path + "执行删除操作");
            //异步执行删除
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (baseFilePathMap) {
                        if (baseFilePathMap.containsKey(path)) {
                            return;
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            boolean delete = file.delete();
                            LogHelper.Log(LogConst.WLOG, "BasePath：" + path + "删除结果：" + delete);
                        }
                    }
                }
            });
        }
    }

    /**
     * 清空记录
     */
    public void clear() {
        // Drops all records without deleting any file.
        baseFilePathMap.clear();
    }

    public void shutdown() {
        // Deletions already queued still run, but a later remove that needs a deletion would have
        // execute rejected by the shut-down executor.
        workThread.shutdown();
    }
}
