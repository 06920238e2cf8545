/*
 * Runs one batch of downloads at a time on a thread pool, keeping up to five running under a
 * summed-size cap, and reports progress, per-file results and the batch outcome to one
 * HGDownloadListener. submitAll resets the per-batch state and submits an HGDownloadFileListener
 * that shares a CountDownLatch sized to the batch. It then fills the first slots; each finishing
 * task calls back through hgOnThreadResultListener.onFinish, which frees its slot in
 * downloadingFiles and refills from the queue. A failure hands the listener out once and clears
 * it, so later callbacks of that batch reach no one. setConfig and setPath must come before
 * submitAll, because the listener, unzip path and root path are read when each task is built.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.HGHttpConnectKt;
import com.quadavio.download.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class HGDownloadUtil {
    /**
     * Cap on the summed size or patchSize of running entries, 2 * 1024 * 1024 = 2097152. Once two
     * or more downloads are running, no new one starts while that sum is at or above the cap.
     */
    private static final int MAX_PARALLEL_DOWNLOAD_SIZE = 2 * 1024 * 1024;
    /**
     * Hard limit on entries in downloadingFiles; at five, addDownloadFile stops starting tasks
     * whatever their sizes.
     */
    private static final int MAX_PARALLEL_DOWNLOAD_COUNT = 5;
    /**
     * Below this many running entries, addDownloadFile starts the next queued item without looking
     * at sizes, so two large items can still run together.
     */
    private static final int MIN_PARALLEL_DOWNLOAD_COUNT = 2;
    private Context context;
    /**
     * isReady is set by the batch listener's isReady() and cleared on success or failure;
     * shutDownNow(int) only reports onAllFailed while it is false. hasCallBack lets onAllFailed
     * fire at most once per batch. isRetry is a one-shot flag set by retry() and consumed by
     * getRetryStatus().
     */
    private boolean isReady = false, hasCallBack = false, isRetry = false, isUseMobileData;
    /**
     * Created with the batch size as its count and shared with the HGDownloadFileListener task and
     * every HGDownloadFile task; isDownloading reads its count.
     */
    private CountDownLatch downLatch;
    private ExecutorService executor;
    /**
     * Queue of items not yet started; addDownloadFile polls from the front, so items start in the
     * order submitAll was given.
     */
    private LinkedList<HGDownloadBase> totalDownloadFiles;
    private HGHttpConnectKt hgHttpConnectKt;
    private HGDownloadListener s_downloadListener;
    private String unzipPath, rootPath, tempDirPath;
    private int retryTime = 0, checkType = 1;
    /**
     * One static thread shared by every instance, so stop requests run off the caller's thread and
     * one after another.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * Fair semaphore with a single permit, handed to every HGDownloadFile task this instance
     * submits.
     */
    final private Semaphore semaphore = new Semaphore(1, true);
    static private final String THREAD_POSITION = "THREAD_POSITION";
    private boolean usePatch;
    /**
     * Per-URL info from submitAll, keyed by URL passed through urlWithOutQuery; only its
     * "fileName" entry is read here, to name the download.
     */
    private final HashMap<String, JSONObject> downloadFilesMaps = new HashMap<>();
    /**
     * Nonzero long values from submitAll's second map, keyed the same way and passed on to every
     * task.
     */
    private final HashMap<String, Long> decompressFilesMaps = new HashMap<>();
    /**
     * Items now running, keyed by normalized download URL: patchUrl for folders and updates, url
     * for plain files. Its entry count and summed sizes drive scheduling, and onFinish removes a
     * key to free a slot.
     */
    private final HashMap<String, HGDownloadBase> downloadingFiles = new HashMap<>();
    /**
     * Static, so a code set by shutDownNow(int) is seen by every instance; submitAll resets it to
     * 0 and onAllFailed reports it.
     */
    static private int shutdownCode = 0;
    /**
     * Builds the HTTP helper whose OkHttp client is handed to each download task.
     */
    HGDownloadUtil() {
        if (hgHttpConnectKt == null) {
            hgHttpConnectKt = new HGHttpConnectKt();
        }
    }

    /**
     * Needs submitAll to have created downLatch first; true while its count is above zero.
     */
    boolean isDownloading() {
        return downLatch.getCount() > 0;
    }

    /**
     * Sets the listener for the next batch; submitAll never sets one, so call this before each
     * batch that should report.
     */
    void setConfig(HGDownloadListener downloadListener, int checkType) {
        s_downloadListener = downloadListener;
        this.checkType = checkType;
    }

    /**
     * Starts a new batch, replacing the previous queue, running set, maps and pool. Entries in
     * downloadMaps whose value is not a JSON object, and entries in decompressFilesMaps that give
     * no nonzero long, are skipped.
     */
    void submitAll(List<HGDownloadBase> downloadFiles, String tempDirPath, JSONObject downloadMaps, JSONObject decompressFilesMaps, Context context, boolean isUseMobileData, boolean usePatch) {
        shutdownCode = 0;
        this.retryTime = 0;
        this.isReady = false;
        hasCallBack = false;
        // The latch counts every item in the batch, not only those started now, so an empty list
        // gives a count of zero.
        downLatch = new CountDownLatch(downloadFiles.size());
        // The old pool is only shut down, not interrupted, so tasks it already runs may keep going
        // next to the new batch.
        if (executor != null) {
            executor.shutdown();
        }
        // Six threads leave room for the HGDownloadFileListener task next to the at most five
        // entries addDownloadFile keeps in downloadingFiles.
        executor = Executors.newFixedThreadPool(6);
        this.totalDownloadFiles = new LinkedList<>(downloadFiles);
        this.downloadingFiles.clear();
        this.tempDirPath = tempDirPath;
        this.context = context;
        this.isUseMobileData = isUseMobileData;

        // 用于文件下载
        this.downloadFilesMaps.clear();
        // Keys pass through urlWithOutQuery, the same function addDownloadFile applies to task
        // URLs, so both sides are looked up in the same form.
        Iterator<String> iterator = downloadMaps.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject value = downloadMaps.optJSONObject(key);
            if (value != null) {
                this.downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), value);
            }
        }

        this.decompressFilesMaps.clear();
        Iterator<String> iterator1 = decompressFilesMaps.keys();
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            // optLong gives 0 for a missing or non-numeric value, so such entries, and real zeros,
            // are left out.
            long value = decompressFilesMaps.optLong(key);
            if (value != 0) {
                this.decompressFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), value);
            }
        }

        this.usePatch = usePatch;
        // The batch listener is submitted before any download and shares downLatch with them.
        executor.submit(new HGDownloadFileListener(downLatch, new HGOnAllThreadResultListener() {
            @Override
            public void onSuccess() {
                // Success leaves s_downloadListener and hasCallBack untouched.
                isReady = false;
                if (s_downloadListener != null) {
                    s_downloadListener.onAllSuccess();
                }
            }

            @Override
            public synchronized void onFailed() {
                // Reports the id of one item still in downloadingFiles, the first key in the
                // HashMap's iteration, which has no set order. The id field read depends on the
                // item type, and the id stays 0 if that entry's value is null.
                isReady = false;
                Set<String> keys = downloadingFiles.keySet();
                int fileId = 0;
                if (downloadingFiles.get(keys.iterator().next()) != null) {
                    HGDownloadBase downloadBase = downloadingFiles.get(keys.iterator().next());
                    if (downloadBase != null) {
                        fileId = downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER ? ((HGDownloadFolders) downloadBase).folderId : downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE ? ((HGDownloadUpdate) downloadBase).updateId : ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).fileId;
                    }
                }
                // Shares takeListenerForFailure with shutDownNow(int), so only one of the two
                // paths can deliver onAllFailed for this batch.
                HGDownloadListener listener = takeListenerForFailure();
                if (listener != null) {
                    listener.onAllFailed(shutdownCode, fileId);
                }
            }

            @Override
            public void isReady() {
                // From here on, shutDownNow(int) only stops the pool and no longer reports
                // onAllFailed itself.
                isReady = true;
            }
        }));

        // Fills the first slots on the caller's thread; later slots are filled through onFinish as
        // tasks end.
        addDownloadFile();
    }

    /**
     * Starts queued items until a limit is hit. With fewer than two running, it starts the next
     * item unconditionally; with two to four, it starts one more only while their summed size is
     * below 2097152; at five, or with an empty queue, it stops. Example: running sizes 1500000 and
     * 500000 sum to 2000000, under the cap, so a third item of 1000000 starts; the sum becomes
     * 3000000 and the next pass returns.
     */
    synchronized void addDownloadFile() {
        // Once the current pool is shut down, returning here keeps submit from throwing
        // RejectedExecutionException.
        if (executor != null && executor.isShutdown()) {
            return;
        }
        if (totalDownloadFiles.isEmpty()) {
            return;
        }
        while (true) {
            if (downloadingFiles.size() >= MIN_PARALLEL_DOWNLOAD_COUNT) {
                if (downloadingFiles.size() >= MAX_PARALLEL_DOWNLOAD_COUNT) {
                    return;
                }
                // Folders and updates count their patchSize, plain files their size.
                long totalSize = 0;
                for (String key : downloadingFiles.keySet()) {
                    HGDownloadBase downloadBase = downloadingFiles.get(key);
                    if (downloadBase != null) {
                        totalSize += downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER ? ((HGDownloadFolders) downloadBase).patchSize : downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE ? ((HGDownloadUpdate) downloadBase).patchSize : ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size;
                    }
                }

                if (totalSize >= MAX_PARALLEL_DOWNLOAD_SIZE) {
                    return;
                } else {
                    // The item is polled after the check, so its own size is not part of the
                    // comparison and can push the sum past the cap.
                    HGDownloadBase downloadBase = totalDownloadFiles.pollFirst();
                    if (downloadBase != null) {
                        if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                            // Registered before submitting so the next loop pass counts it.
                            // onFinish frees a slot only by the key it receives, so that key must
                            // equal this normalized URL.
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl), downloadBase);
                            // A random UUID names the file unless downloadFilesMaps holds a
                            // "fileName" for this URL.
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            // Folders download from patchUrl, which also fills the patch URL
                            // argument, with empty base and md5.
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) downloadBase).patchUrl, ((HGDownloadFolders) downloadBase).patchSize, fileName, ((HGDownloadFolders) downloadBase).folderId, ((HGDownloadFolders) downloadBase).path, ((HGDownloadFolders) downloadBase).patchUrl, "", "");
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        } else if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl), downloadBase);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            // Updates carry base, md5 and their update flags through
                            // getHgDownloadParams.
                            HGDownloadParams hgDownloadParams = getHgDownloadParams((HGDownloadUpdate) downloadBase, fileName);
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        } else {
                            // Plain files download from url and pass their own patchUrl and
                            // baseFile, with an empty md5.
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url), downloadBase);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).fileId, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).path, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).baseFile, "");
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        }
                    } else {
                        // Queue drained; nothing more to start.
                        return;
                    }
                }
            } else {
                // Fewer than two running: start the next item whatever its size, then loop to test
                // again.
                HGDownloadBase downloadBase = totalDownloadFiles.pollFirst();
                if (downloadBase != null) {
                    if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) downloadBase).patchUrl, ((HGDownloadFolders) downloadBase).patchSize, fileName, ((HGDownloadFolders) downloadBase).folderId, ((HGDownloadFolders) downloadBase).path, ((HGDownloadFolders) downloadBase).patchUrl, "", "");
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    } else if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = getHgDownloadParams((HGDownloadUpdate) downloadBase, fileName);
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    } else {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).fileId, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).path, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).baseFile, "");
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    }
                } else {
                    // Queue drained; nothing more to start.
                    return;
                }
            }
        }
    }

    /**
     * Builds update parameters: patchUrl serves as both download and patch URL and updateId as the
     * id. setUpdateType then gets true plus needPatch and isFullPath, and isSkip is copied over.
     */
    private static HGDownloadParams getHgDownloadParams(HGDownloadUpdate downloadBase, String fileName) {
        HGDownloadParams hgDownloadParams = new HGDownloadParams(downloadBase.patchUrl, downloadBase.patchSize, fileName, downloadBase.updateId, downloadBase.path, downloadBase.patchUrl, downloadBase.base, downloadBase.md5);
        hgDownloadParams.setUpdateType(true, downloadBase.needPatch, downloadBase.isFullPath);
        hgDownloadParams.isSkip = downloadBase.isSkip();
        // Logs the URL of each update submitted.
        LogHelper.Log(LogConst.WLOG, "submit params" + hgDownloadParams.downloadUrl);
        return hgDownloadParams;
    }

    /**
     * Called from onFinish with the finished item's key. It frees that slot first, then refills by
     * the same rules as addDownloadFile(), under the same instance lock, so a removal and a refill
     * never interleave with another refill.
     */
    synchronized void addDownloadFile(String key) {
        if (executor != null && executor.isShutdown()) {
            return;
        }
        // The removal happens even when the queue is empty, so downloadingFiles empties as the
        // last items finish. A shut-down pool returns before this, leaving the entry in place for
        // onFailed to read.
        downloadingFiles.remove(key);

        if (totalDownloadFiles.isEmpty()) {
            return;
        }
        while (true) {
            // Same slot rules as addDownloadFile(): start freely below two, stop at five.
            if (downloadingFiles.size() >= MIN_PARALLEL_DOWNLOAD_COUNT) {
                if (downloadingFiles.size() >= MAX_PARALLEL_DOWNLOAD_COUNT) {
                    return;
                }
                long totalSize = 0;
                for (String key1 : downloadingFiles.keySet()) {
                    HGDownloadBase downloadBase = downloadingFiles.get(key1);
                    if (downloadBase != null) {
                        totalSize += downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER ? ((HGDownloadFolders) downloadBase).patchSize : downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE ? ((HGDownloadUpdate) downloadBase).patchSize : ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size;
                    }
                }

                // A summed size at or above 2097152 ends this refill; the next finishing task
                // tries again.
                if (totalSize >= MAX_PARALLEL_DOWNLOAD_SIZE) {
                    return;
                } else {
                    // Polled after the size check, so this item's own size is outside the
                    // comparison.
                    HGDownloadBase downloadBase = totalDownloadFiles.pollFirst();
                    if (downloadBase != null) {
                        if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl), downloadBase);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) downloadBase).patchUrl, ((HGDownloadFolders) downloadBase).patchSize, fileName, ((HGDownloadFolders) downloadBase).folderId, ((HGDownloadFolders) downloadBase).path, ((HGDownloadFolders) downloadBase).patchUrl, "", "");
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        } else if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl), downloadBase);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = getHgDownloadParams((HGDownloadUpdate) downloadBase, fileName);
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        } else {
                            downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url), downloadBase);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url))) {
                                JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url));
                                if (urlInfo != null) {
                                    fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).fileId, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).path, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).baseFile, "");
                            executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                        }
                    } else {
                        return;
                    }
                }
            } else {
                // Fewer than two running: start the next item whatever its size.
                HGDownloadBase downloadBase = totalDownloadFiles.pollFirst();
                if (downloadBase != null) {
                    if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadBase).patchUrl));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) downloadBase).patchUrl, ((HGDownloadFolders) downloadBase).patchSize, fileName, ((HGDownloadFolders) downloadBase).folderId, ((HGDownloadFolders) downloadBase).path, ((HGDownloadFolders) downloadBase).patchUrl, "", "");
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    } else if (downloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadBase).patchUrl));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = getHgDownloadParams((HGDownloadUpdate) downloadBase, fileName);
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    } else {
                        downloadingFiles.put(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url), downloadBase);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url))) {
                            JSONObject urlInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url));
                            if (urlInfo != null) {
                                fileName = urlInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) downloadBase).url, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).fileId, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).path, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) downloadBase).baseFile, "");
                        executor.submit(new HGDownloadFile(this, semaphore, downLatch, hgDownloadParams, tempDirPath, unzipPath, rootPath, usePatch, hgOnThreadResultListener, hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    }
                } else {
                    // Queue drained; nothing more to start.
                    return;
                }
            }
        }
    }

    /**
     * Stores the unzip and root paths that each later HGDownloadFile receives at submit time;
     * tasks already submitted keep the values they got.
     */
    void setPath(String tempDirPath, String unzipPath, String rootPath) {
        this.unzipPath = unzipPath;
        this.rootPath = rootPath;
    }

    /**
     * Queues the stop on the shared static thread, so this returns at once. shutdownNow interrupts
     * running tasks and drops queued ones, and nothing is reported to the listener from here.
     */
    void shutDownNow() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (executor != null) {
                    executor.shutdownNow();
                }
            }
        });
    }

    /**
     * Hands the listener out once per batch for onAllFailed and drops it, under the lock both
     * failure paths share. Later calls get null.
     */
    private synchronized HGDownloadListener takeListenerForFailure() {
        if (s_downloadListener == null || hasCallBack) {
            return null;
        }
        hasCallBack = true;
        HGDownloadListener listener = s_downloadListener;
        // Clearing the field also silences progress, finish and success callbacks for the rest of
        // the batch, and submitAll does not restore it.
        s_downloadListener = null;
        return listener;
    }

    /**
     * Like shutDownNow(), but it first stores code in the static shutdownCode. If the batch has
     * not reported isReady, it also delivers onAllFailed(code, 0) through the one-shot listener.
     */
    void shutDownNow(int code) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Set before the pool is stopped, so an onAllFailed sent afterwards, from here or
                // from onFailed, carries this code.
                shutdownCode = code;
                if (executor != null) {
                    executor.shutdownNow();
                }
                if (!isReady) {
                    HGDownloadListener listener = takeListenerForFailure();
                    if (listener != null) {
                        listener.onAllFailed(shutdownCode, 0);
                    }
                }
            }
        });
    }

    /**
     * Counts a retry and returns whether another is allowed. Starting from submitAll's reset to 0,
     * calls return true, true, false (1 < 3, 2 < 3, 3 < 3 fails).
     */
    boolean retry() {
        isRetry = true;
        return ++retryTime < 3;
    }

    /**
     * Returns true once after retry() has set the flag, then false until retry() is called again.
     */
    synchronized boolean getRetryStatus() {
        if (isRetry) {
            isRetry = false;
            return true;
        }
        return false;
    }

    /**
     * Synchronized read of the checkType set by setConfig; it is 1 until then.
     */
    synchronized int getCheckType() {
        return this.checkType;
    }

    /**
     * Inverted: true when the batch runs with mobile data not allowed.
     */
    boolean getIsMobileDataState() {
        return !isUseMobileData;
    }

    /**
     * Changes the flag for the running batch; getIsMobileDataState reads the field directly.
     */
    void setIsMobileData(boolean isUseMobileData) {
        this.isUseMobileData = isUseMobileData;
    }

    //<editor-fold desc="下载事件回调">
    /*----
      ----下载事件回调
      ----
    ---*/
    private final HGOnThreadResultListener hgOnThreadResultListener = new HGOnThreadResultListener() {

        // One listener object serves every task of every batch. Each callback reads
        // s_downloadListener at call time, so once the field is cleared, that callback sends
        // nothing. Progress is forwarded as given.
        @Override
        public void onProgressChange(String key, long progress) {
            if (s_downloadListener != null) {
                s_downloadListener.onThreadProgressChange(key, progress);
            }
        }

        @Override
        public synchronized void Failed(String key, int errorType, int fileId) {
            HGDownloadListener listener;
            synchronized (HGDownloadUtil.this) {
                listener = s_downloadListener;
                s_downloadListener = null;
            }
            if (listener != null) {
                listener.onFailed(key, errorType, fileId);
            }
        }

        @Override
        public void onFinish(String key, HGUnzipParams unzipParams) {
            addDownloadFile(key);
            if (s_downloadListener != null) {
                s_downloadListener.onThreadFinish(key, unzipParams);
            }
        }

        @Override
        public void onInterrupted(String key) {
            LogHelper.Log(LogConst.WLOG, "onInterrupted");
        }
    };

    //</editor-fold>
}
