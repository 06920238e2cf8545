/*
 * Runs one multi-file job that downloads and then unzips: the caller's list of plain files, folder
 * patches and update patches is sorted and recorded to a per-version JSON file, then handed to
 * HGDownloadUtil, and each finished file goes through the download listener to HGUnzipUtil. The
 * public commands (start, pause, resume, cancel, interrupt, finish) are queued on one static
 * single-thread executor, so the commands of every instance run one at a time in the order they
 * were queued. Listener callbacks arrive from the worker utilities and change the same fields. A
 * scheduled poller sums per-URL byte counts each second to report speed and to retry or stop a
 * stalled download. Decompressed-file sizes are kept in a JSON object and written to a
 * -decompress.json file, so a later start or resume can pass them back to the workers. Results
 * reach the caller through HGDownloadTaskListener: downloadFinish after the download stage, and
 * success only after every unzip finishes.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadBaseFileCount;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadActivity {
    private long s_TaskId;
    private boolean s_isFolder;
    private boolean s_isUpdate;
    /**
     * Sum of the sizes of every item in the current list, skipped update patches included; set by
     * setDownLoadTaskTotalSize and zeroed by clearTask.
     */
    private long downloadTotalSize;
    /**
     * Copied from downloadTotalSize at start and not reset by clearTask, so getDecompressProgress
     * keeps its denominator after a cancel.
     */
    private long decompressTotalSize;
    /**
     * Bytes downloaded as of the latest poller tick, rebuilt from the progress map on each tick.
     */
    private long alreadyDownloadSize;
    private HGDownloadTaskListener s_downloadTaskManagementListener;
    private String s_versionId;
    private String s_decompressPath = "";
    private String s_rootPath;
    private HGDownloadUpdateListener s_hgDownloadUpdateListener;
    private HGDownloadBaseFileCount s_hgDownloadBaseFileCount;
    /**
     * Check type handed to HGDownloadUtil.setConfig; replaced by the type argument of
     * startDownload.
     */
    private int s_checkType = 1;
    private boolean s_usePatch;
    /**
     * Progress sum from the previous poller tick; the difference from the current sum is the
     * per-tick speed.
     */
    private long lastDownLoadSize;
    /**
     * Consecutive poller ticks with no new bytes; reset on progress, on a successful retry and
     * whenever polling restarts.
     */
    private int readTimeoutCount = 0;
    /**
     * Ticks since the last speed metric was sent; a metric is tracked on every 30th tick.
     */
    private int sendSpeedCount = 0;
    private int sengSpeedCount = 0;
    /**
     * One worker thread, and static, so commands from all instances run strictly one after
     * another; the unzip onSuccess callback also queues decompress-record writes here.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    private String s_downloadPath = "";
    /**
     * Bytes per file, keyed by urlWithOutQuery of its URL; written by the download callbacks and
     * seeded with skipped patch sizes, then read by the poller and getDownloadSize.
     */
    private final Map<String, Long> downloadProgressMap = new ConcurrentHashMap<>();
    /**
     * Decompressed bytes per file under the same form of key, summed by getDecompressProgress.
     */
    private final Map<String, Long> decompressProgressMap = new ConcurrentHashMap<>();
    private Context mContext;
    private boolean mIsUseMobileData;
    private boolean mNeedCompress;
    private boolean isCanceled = false;
    private final int mNotificationChannelId = 53001;
    /**
     * True while a decompress-record write queued by onSuccess is pending, so a burst of successes
     * queues only one write.
     */
    private boolean isUpdating = false;
    /**
     * Items of the current job; filled by startDownload, resubmitted whole by resumeDownload and
     * emptied by clearTask.
     */
    private final LinkedList<HGDownloadBase> s_arrayList = new LinkedList<>();
    /**
     * Bytes gained between the last two poller ticks; with ticks one second apart this is roughly
     * bytes per second.
     */
    private long downLoadSpeed = 0;
    private boolean isOnDestroy = false;
    /**
     * Set by pauseDownload and by the 103, 104 and default failure cases. resumeDownload does
     * nothing unless it is set, and when it is set, cancel and interrupt finish their clean-up
     * directly.
     */
    private boolean isPaused = false;
    /**
     * One report object reused for every failure: its state, code and fileId are overwritten
     * before each failed callback, so the listener receives the same object each time.
     */
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
    /**
     * Download record keyed by the query-stripped URL, built by createDownload and passed to every
     * submitAll call.
     */
    private JSONObject downloadFilesJson;
    /**
     * Decompressed size per URL, loaded from the -decompress.json file and filled by the unzip
     * onSuccess callback; this same object is passed to the unzipper and to submitAll.
     */
    private JSONObject decompressFileJson = new JSONObject();
    /**
     * String snapshot of decompressFileJson taken in onSuccess; updateDecompressFile writes this
     * snapshot, not the live object.
     */
    private String decompressFileStr = "";
    /**
     * Folder named download under the version folder; set by createDownload and passed to
     * submitAll.
     */
    private String tempDirPath;
    /**
     * Poller executor and its scheduled run; startUpdateNotice replaces both and stopUpdateNotice
     * clears both.
     */
    private ScheduledExecutorService checkService;
    private ScheduledFuture<?> checkFuture;

    /**
     * The lock is held only while the reference is returned; concurrent puts and reads on the map
     * itself rely on ConcurrentHashMap.
     */
    private synchronized Map<String, Long> getDownloadProgressMap() {
        return downloadProgressMap;
    }

    private synchronized Map<String, Long> getDecompressProgressMap() {
        return decompressProgressMap;
    }

    /**
     * Current download and unzip workers. Each is set to null by its own onAllFailed or
     * onAllSuccess callback, and the command methods branch on whether each is still set.
     */
    private HGDownloadUtil hgDownloadUtil;
    private HGUnzipUtil hgUnzipUtil;

    /**
     * Counts each skipped update patch as fully downloaded, so the progress sum can reach
     * downloadTotalSize, which includes those patches. Example: a skipped 300-byte patch in a
     * 1000-byte job starts the progress at 300.
     */
    private void initializeSkippedDownloadProgress(List<HGDownloadBase> list) {
        for (HGDownloadBase base : list) {
            if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                HGDownloadUpdate update = (HGDownloadUpdate) base;
                if (update.isSkip()) {
                    getDownloadProgressMap().put(HGDownloadKt.urlWithOutQuery(update.patchUrl), update.patchSize);
                }
            }
        }
    }

    /**
     * Adds patchSize for folders and updates and size for plain files; a folder patch of 300 plus
     * a file of 200 gives 500, and decompressTotalSize is set to the same 500.
     */
    private void setDownLoadTaskTotalSize(List<HGDownloadBase> list) {
        downloadTotalSize = 0;
        alreadyDownloadSize = 0;
        for (HGDownloadBase base : list) {
            if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                downloadTotalSize += ((HGDownloadFolders) base).patchSize;
            } else if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                downloadTotalSize += ((HGDownloadUpdate) base).patchSize;
            } else {
                downloadTotalSize += ((HGDownloadFile) base).size;
            }
        }
        decompressTotalSize = downloadTotalSize;
    }

    /**
     * Deletes the entries one level under path/versionId, handing subfolders to deleteDirectory,
     * then deletes the folder itself; for a missing folder listFiles returns null and nothing is
     * deleted. It is synchronized on this instance, as are unzipFile and updateDecompressFile.
     */
    private synchronized void clearDirectory(String path, String versionId) {
        File dir = new File(path + "/" + versionId);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    HGDownloadKt.deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Resets the item list, the pause flag and the download counters, but leaves the progress
     * maps, decompressTotalSize and the workers as they are.
     */
    private void clearTask() {
        this.s_arrayList.clear();
        isPaused = false;
        lastDownLoadSize = 0;
        downLoadSpeed = 0;
        alreadyDownloadSize = 0;
        downloadTotalSize = 0;
    }

    /**
     * Queues a fresh start. All parameter values are captured and applied on the command thread,
     * so a pause or cancel queued earlier runs first. isReStart only chooses whether the listener
     * gets onResume or createDownloadComplete after submission.
     */
    public void startDownload(String versionId, String s_downloadPath, String s_decompressPath, String s_rootPath, boolean s_usePatch, List<HGDownloadBase> downloads, long s_TaskId, HGDownloadUpdateListener updateListener, HGDownloadTaskListener listener, boolean isReStart, Context mContext, boolean mIsUseMobileData, boolean needCompress, boolean isFolder, boolean isUpdate, int type, HGDownloadBaseFileCount s_hgDownloadBaseFileCount) {
        // Set on the calling thread, before the queued work runs.
        isOnDestroy = false;
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Workers from an earlier run are stopped, with no code, before the new ones are
                // built.
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow();
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow();
                }
                if (downloads.size() > 1) {
                    // Sorts the caller's list in place, largest first, by the same size field the
                    // totals use; sizes 10, 50, 30 become 50, 30, 10.
                    Collections.sort(downloads, new Comparator<HGDownloadBase>() {
                        @Override
                        public int compare(HGDownloadBase o1, HGDownloadBase o2) {
                            if (o1.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                                return Long.compare(((HGDownloadFolders) o2).patchSize, ((HGDownloadFolders) o1).patchSize);
                            } else if (o1.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                                return Long.compare(((HGDownloadUpdate) o2).patchSize, ((HGDownloadUpdate) o1).patchSize);
                            } else {
                                return Long.compare(((HGDownloadFile) o2).size, ((HGDownloadFile) o1).size);
                            }
                        }
                    });
                }
                // The reset comes before addAll, so the list holds exactly this run's items.
                clearTask();
                HGDownloadActivity.this.mContext = mContext;
                HGDownloadActivity.this.mIsUseMobileData = mIsUseMobileData;
                HGDownloadActivity.this.mNeedCompress = needCompress;
                isCanceled = false;
                s_arrayList.addAll(downloads);
                HGDownloadActivity.this.s_TaskId = s_TaskId;
                HGDownloadActivity.this.s_downloadPath = s_downloadPath;
                HGDownloadActivity.this.s_decompressPath = s_decompressPath;
                HGDownloadActivity.this.s_rootPath = s_rootPath;
                HGDownloadActivity.this.s_usePatch = s_usePatch;
                HGDownloadActivity.this.s_isFolder = isFolder;
                HGDownloadActivity.this.s_isUpdate = isUpdate;
                HGDownloadActivity.this.s_checkType = type;
                HGDownloadActivity.this.s_hgDownloadUpdateListener = updateListener;
                HGDownloadActivity.this.s_hgDownloadBaseFileCount = s_hgDownloadBaseFileCount;
                // Progress from an earlier run is dropped, then the skipped patches are seeded
                // back in.
                getDownloadProgressMap().clear();
                getDecompressProgressMap().clear();
                // Replaced here with an empty record, which getDecompressedFile below fills from
                // the saved -decompress.json if that file exists.
                decompressFileJson = new JSONObject();
                initializeSkippedDownloadProgress(downloads);
                isPaused = false;
                // Clears the state left in the shared report by an earlier failure.
                hgDownloadTaskInfo.setState(0);
                setDownLoadTaskTotalSize(downloads);
                File versionDirectory = new File(s_downloadPath + "/" + versionId);
                s_downloadTaskManagementListener = listener;
                // The listener is stored and told the total before any worker starts.
                s_downloadTaskManagementListener.setDownloadTotalSize(downloadTotalSize);
                File downloadInProgressDirectory = new File(s_downloadPath);
                // mkdir creates only the last folder, so the parent of s_downloadPath must already
                // exist. The flag holds the result of the last mkdir attempted and stays true when
                // both folders already exist.
                boolean isDirectoryCreated = true;
                if (!downloadInProgressDirectory.exists()) {
                    isDirectoryCreated = downloadInProgressDirectory.mkdir();
                }
                if (!versionDirectory.exists()) {
                    isDirectoryCreated = versionDirectory.mkdir();
                }
                // Loads the saved decompress records before createDownload, so that loaded object
                // is the one handed to submitAll.
                getDecompressedFile(s_downloadPath + "/" + versionId, versionId);
                if (isDirectoryCreated) {
                    if (createDownload(s_downloadPath + "/" + versionId, versionId, downloads)) {
                        // The unzipper is built before the downloader starts, because
                        // onThreadFinish hands finished files to it through unzipFile.
                        hgUnzipUtil = new HGUnzipUtil(downloads.size(), unzipTaskListener, s_hgDownloadBaseFileCount);
                        // s_versionId is assigned only on this path, before submitAll, because
                        // unzipFile and the decompress-record writes read it.
                        HGDownloadActivity.this.s_versionId = versionId;
                        hgDownloadUtil = new HGDownloadUtil();
                        hgDownloadUtil.setPath(s_downloadPath + "/" + versionId, s_decompressPath, s_rootPath);
                        hgDownloadUtil.setConfig(downloadListener, s_checkType);
                        hgDownloadUtil.submitAll(downloads, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
                        // Starts the one-second poller for speed, progress and stall checks.
                        startUpdateNotice();
                        if (isReStart) {
                            s_downloadTaskManagementListener.onResume(s_TaskId);
                        } else {
                            s_downloadTaskManagementListener.createDownloadComplete();
                        }
                    } else {
                        // State 203 with code 0 is sent when a folder could not be created or
                        // createDownload returned false.
                        hgDownloadTaskInfo.setCode(0);
                        hgDownloadTaskInfo.setState(203);
                        listener.failed(s_TaskId, hgDownloadTaskInfo);
                    }
                } else {
                    hgDownloadTaskInfo.setCode(0);
                    hgDownloadTaskInfo.setState(203);
                    listener.failed(s_TaskId, hgDownloadTaskInfo);
                }
            }
        });
    }

    /**
     * Queues a pause: both workers get code 103, the code that the onAllFailed handlers answer
     * with onPaused.
     */
    public void pauseDownload() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isPaused = true;
                isCanceled = false;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(103);
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(103);
                }
            }
        });
    }

    /**
     * Does nothing unless a pause is recorded, and in that case sends no onResume either.
     */
    public void resumeDownload() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (isPaused) {
                    isPaused = false;
                    isCanceled = false;
                    // Reloads the decompress record from disk, so the saved completions are passed
                    // back with submitAll.
                    getDecompressedFile(HGDownloadActivity.this.s_downloadPath + "/" + s_versionId, s_versionId);
                    if (hgUnzipUtil != null) {
                        // A shut-down unzipper is discarded, and a new one is built, sized to the
                        // remaining list.
                        if (hgUnzipUtil.isShutDown()) {
                            hgUnzipUtil = null;
                        }
                    }
                    if (hgUnzipUtil == null) {
                        hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(), unzipTaskListener, s_hgDownloadBaseFileCount);
                    }
                    // The downloader is null once its onAllFailed or onAllSuccess has run, so it
                    // is rebuilt here with the stored paths and config.
                    if (hgDownloadUtil == null) {
                        hgDownloadUtil = new HGDownloadUtil();
                        hgDownloadUtil.setConfig(downloadListener, s_checkType);
                        hgDownloadUtil.setPath(HGDownloadActivity.this.s_downloadPath + "/" + s_versionId, s_decompressPath, s_rootPath);
                    }
                    // With an empty list nothing is resubmitted and no poller starts, yet onResume
                    // is still sent.
                    if (s_arrayList.size() > 0) {
                        hgDownloadUtil.setConfig(downloadListener, s_checkType);
                        // The whole item list is resubmitted together with the saved download
                        // record and the decompress object.
                        hgDownloadUtil.submitAll(s_arrayList, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
                        startUpdateNotice();
                    }
                    s_downloadTaskManagementListener.onResume(s_TaskId);
                }
            }
        });
    }

    /**
     * Deletes the version folder, which holds the download and decompress records, then reports
     * onFinished; it does not stop the workers or the poller.
     */
    public void finishTask() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                clearDirectory(s_downloadPath, s_versionId);
                if (s_downloadTaskManagementListener != null) {
                    s_downloadTaskManagementListener.onFinished(s_TaskId);
                }
            }
        });
    }

    /**
     * Queues an interrupt with code 100. When paused, the clean-up and onInterrupted(101, true)
     * happen here directly. When running, the report is sent here only if both workers are already
     * gone; otherwise the onAllFailed case 100 handlers do the same steps.
     */
    public void interrupt() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isCanceled = true;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(100);
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(100);
                }
                if (isPaused) {
                    clearTask();
                    stopUpdateNotice();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        // The listener is dropped, so the null checks in later callbacks skip
                        // reporting.
                        s_downloadTaskManagementListener = null;
                    }
                } else {
                    if (hgUnzipUtil == null && hgDownloadUtil == null) {
                        if (s_downloadTaskManagementListener != null) {
                            s_downloadTaskManagementListener.onInterrupted(101, true);
                            s_downloadTaskManagementListener = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues a cancel that keeps the files, with code 102. An active downloader is only stopped,
     * which leaves the report to downloadListener.onAllFailed case 102, which also stops the
     * unzipper. With no downloader, a paused job is cleaned up here, a running unzipper is
     * stopped, and an idle job is reported at once.
     */
    public void cancelDownload() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isCanceled = true;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(102);
                } else if (isPaused) {
                    clearTask();
                    stopUpdateNotice();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }
                    if (s_downloadTaskManagementListener != null) {
                        // The third argument is false on every path of this cancel and true on the
                        // paths of cancelAndClearDownload.
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                    }
                } else if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(102);
                } else {
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                    }
                }
            }
        });
    }

    /**
     * Like cancelDownload, but with code 101 and deletion of the version folder. The deletion
     * waits for whichever worker is still set: downloadListener.onAllFailed case 101 deletes only
     * when no unzipper remains, and the unzip handler's case 101 deletes only when no downloader
     * remains.
     */
    public void cancelAndClearDownload() {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                isCanceled = true;
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow(101);
                } else if (isPaused) {
                    if (s_downloadTaskManagementListener != null) {
                        // Reported before the clean-up on this path, and the listener is not
                        // cleared, unlike on the interrupt paths.
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                    }
                    clearTask();
                    stopUpdateNotice();
                    if (hgUnzipUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgUnzipUtil.shutDownNow(101);
                    }
                } else if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(101);
                } else {
                    clearDirectory(s_downloadPath, s_versionId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                    }
                }
            }
        });

    }

    /**
     * Poller body, run every second by startUpdateNotice on the poller executor rather than on the
     * command thread.
     */
    private final Runnable upProgress = new Runnable() {
        @Override
        public void run() {
            alreadyDownloadSize = 0;
            long currentSize;
            for (Map.Entry<String, Long> entry : getDownloadProgressMap().entrySet()) {
                currentSize = entry.getValue();
                alreadyDownloadSize += currentSize;
            }
            // Example: sums of 4000 and then 4500 bytes on two ticks give a speed of 500.
            downLoadSpeed = alreadyDownloadSize - lastDownLoadSize;
            if (downLoadSpeed == 0) {
                // Ten zero-progress ticks raise the counter to 10. The eleventh asks the
                // downloader to retry, and if retry returns false the downloader is stopped with
                // code 104, the code whose onAllFailed case reports state 207.
                if (readTimeoutCount < 10) {
                    readTimeoutCount += 1;
                } else {
                    if (hgDownloadUtil != null) {
                        if (hgDownloadUtil.retry()) {
                            readTimeoutCount = 0;
                        } else {
                            hgDownloadUtil.shutDownNow(104);
                        }
                    }
                }
            } else {
                readTimeoutCount = 0;
            }
            lastDownLoadSize = alreadyDownloadSize;
            sendSpeedCount += 1;
            // Progress is pushed on every tick, but the metric only every 30 ticks, which is about
            // every 30 seconds.
            if (s_hgDownloadUpdateListener != null) {
                s_hgDownloadUpdateListener.onUpdate(downLoadSpeed, alreadyDownloadSize);
            }
            if (sendSpeedCount >= 30) {
                sendSpeedCount = 0;
                HashMap<String, Object> map = new HashMap<>();
                map.put("downloaded_size", alreadyDownloadSize);
                map.put("download_speed", downLoadSpeed);
                EventLogManager.getInstance().track("download_speed_metric", map);
            }
        }
    };

    /**
     * Callbacks from HGDownloadUtil; the synchronized ones lock on this listener object, not on
     * the outer instance.
     */
    private final HGDownloadListener downloadListener = new HGDownloadListener() {
        @Override
        public synchronized void onThreadProgressChange(String url, long progress) {
            // Keeps the largest value seen per file: a stored 400 ignores a report of 300, while a
            // stored 0 takes any value. Keys use urlWithOutQuery, the same as the seeded
            // skipped-patch entries.
            String urlWithoutQuery = HGDownloadKt.urlWithOutQuery(url);
            if (getDownloadProgressMap().containsKey(urlWithoutQuery) && getDownloadProgressMap().get(urlWithoutQuery) != null) {
                try {
                    Long temp = getDownloadProgressMap().get(urlWithoutQuery);
                    if (temp != null && (temp == 0 || progress > temp)) {
                        getDownloadProgressMap().put(urlWithoutQuery, progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getDownloadProgressMap().put(urlWithoutQuery, progress);
            }
        }

        // A failure of one file ends the whole job: the code and fileId go into the shared report,
        // the poller stops, and the listener gets failed before the workers are shut down.
        @Override
        public synchronized void onFailed(String url, int code, int fileId) {
            // The unzipper receives the same code.
            hgDownloadTaskInfo.setState(code);
            hgDownloadTaskInfo.setFileId(fileId);
            stopUpdateNotice();
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
            isCanceled = true;
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow(code);
            }
        }

        @Override
        public synchronized void onAllFailed(int code, int fileId) {
            // Cleared first, so any command queued afterwards takes the branches for no active
            // downloader.
            hgDownloadUtil = null;
            switch (code) {
                case 100:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }
                    break;
                case 102:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, false, true);
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }
                    break;
                case 101:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, true, true);
                    }
                    clearTask();
                    if (hgUnzipUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgUnzipUtil.shutDownNow(101);
                    }
                    break;
                case 103:
                    // pauseDownload sends 103; the worker stays null here, and resumeDownload
                    // rebuilds it.
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    break;
                case 104:
                    stopUpdateNotice();
                    // upProgress sends 104 from its stall check; the job is reported as state 207
                    // and marked paused, so resumeDownload will restart it.
                    hgDownloadTaskInfo.setState(207);
                    hgDownloadTaskInfo.setFileId(fileId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
                    }
                    isPaused = true;
                    break;
                default:
                    // Any other code leaves the job paused, with no callback.
                    isPaused = true;
                    stopUpdateNotice();
                    break;

            }
        }

        @Override
        public void onThreadInterrupted(String url) {

        }

        // Each finished file goes straight to unzipFile, so unzipping can start before the
        // remaining downloads end.
        @Override
        public synchronized void onThreadFinish(String url, HGUnzipParams hgUnzipParams) {
            unzipFile(hgUnzipParams);
        }

        // Marks only the end of the download stage: downloadFinish is sent here, and success waits
        // for the unzipper's onAllSuccess.
        @Override
        public void onAllSuccess() {
            hgDownloadUtil = null;
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.downloadFinish(s_TaskId);
            }
            stopUpdateNotice();
        }
    };

    /**
     * Callbacks from HGUnzipUtil. Its codes mirror the download side, but the listener receives
     * 104 where the download side sends 101.
     */
    private final HGUnzipTaskListener unzipTaskListener = new HGUnzipTaskListener() {
        // Unlike download progress, each report here overwrites the stored value.
        @Override
        public void onProgress(String url, long progress) {
            getDecompressProgressMap().put(HGDownloadKt.urlWithOutQuery(url), progress);
        }

        @Override
        public void onSuccess(String url, long decompressSize, String msg) {
            try {
                // 标记该文件为解压完成的文件
                decompressFileJson.put(url, decompressSize);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // The snapshot is taken on the callback thread. The queued write reads
            // decompressFileStr when it runs, so successes that arrive before then are included,
            // and onAllSuccess writes the record once more at the end.
            decompressFileStr = decompressFileJson.toString();
            if (!isUpdating) {
                isUpdating = true;
                mainRunThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        isUpdating = false;
                    }
                });
            }
        }

        @Override
        public void onFinishButFailed(String url, long decompressSize, String msg) {
        }

        // Forwards the unzipper's own report, then stops both workers without a code.
        @Override
        public void onFailed(HGDownloadTaskInfo info) {
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, info);
            }
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow();
            }
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
        }

        @Override
        public void onAllFailed(int code, int fileId) {
            // Cleared first, as on the download side.
            hgUnzipUtil = null;
            switch (code) {
                case 100:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(104, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(100);
                    }
                    break;
                case 102:
                    stopUpdateNotice();
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, false, true);
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(102);
                    }
                    break;
                // Unlike on the download side, the clean-up here runs before onCanceled.
                case 101:
                    stopUpdateNotice();
                    clearTask();
                    if (hgDownloadUtil == null) {
                        clearDirectory(s_downloadPath, s_versionId);
                    } else {
                        hgDownloadUtil.shutDownNow(101);
                    }
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, true, true);
                    }
                    break;
                case 103:
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    break;
                default:
                    isPaused = true;
                    stopUpdateNotice();
                    break;
            }
        }

        @Override
        public void onAllSuccess() {
            // The final record is written on this callback thread before success is reported.
            hgUnzipUtil = null;
            try {
                updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.success(s_TaskId);
            }
        }
    };

    void removeNotification() {
    }

    /**
     * Any earlier poller is shut down and replaced. The first tick comes after 50 ms and then one
     * every 1000 ms, and fixed-rate runs of the same task never overlap.
     */
    private void startUpdateNotice() {
        readTimeoutCount = 0;
        if (checkService != null) {
            checkService.shutdown();
            checkService = null;
        }
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        checkService = Executors.newScheduledThreadPool(2);
        checkFuture = checkService.scheduleAtFixedRate(upProgress, 50, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * cancel(true) may interrupt a tick in progress; shutdown then lets the executor end.
     */
    private void stopUpdateNotice() {
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdown();
            checkService = null;
        }
    }

    /**
     * Value from the last poller tick, in bytes per tick.
     */
    long getDownloadSpeed() {
        return downLoadSpeed;
    }

    /**
     * Sums the map at call time, so it can be ahead of alreadyDownloadSize, which changes only
     * once per tick.
     */
    long getDownloadSize() {
        long data = 0L;
        for (String key : getDownloadProgressMap().keySet()) {
            data += getDownloadProgressMap().get(key);
        }
        return data;
    }

    long getTotalDownloadSize() {
        return downloadTotalSize;
    }

    /**
     * Returns progress in hundredths of a percent: 2500 of 10000 bytes gives 0.25 * 10000 = 2500.
     * When decompressTotalSize is 0, the double division gives NaN or infinity, which the cast
     * turns into 0 or Integer.MAX_VALUE.
     */
    int getDecompressProgress() {
        long sizes = 0L;
        for (String key : getDecompressProgressMap().keySet()) {
            sizes += getDecompressProgressMap().get(key);
        }
        return (int)(sizes / (decompressTotalSize * 1.0d) * 10000.0d);
    }

    /**
     * Stores the choice for later submitAll calls in resumeDownload and passes it to a live
     * downloader.
     */
    void enableMobileData() {
        mIsUseMobileData = true;
        if (hgDownloadUtil != null) {
            hgDownloadUtil.setIsMobileData(true);
        }
    }

    void disableMobileData() {
        mIsUseMobileData = false;
        if (hgDownloadUtil != null) {
            hgDownloadUtil.setIsMobileData(false);
        }
    }

    /**
     * Builds the download record for the new list and writes it to
     * <downloadPath>/<versionId>.json. startDownload passes a downloadPath that already ends with
     * the version, so for /d and v3 the file is /d/v3/v3.json. Returns whether the download
     * subfolder exists or was made; a failed write of the record does not change the result.
     */
    private boolean createDownload(String downloadPath, String versionId, List<HGDownloadBase> allFiles) {
        File jsonFile = new File(downloadPath + "/" + versionId + ".json");
        JSONObject oldDownloadJsonData = null;
        // Any read or parse error, or a missing downloadData entry, leaves the old record empty,
        // so every item starts fresh.
        if (jsonFile.exists()) {
            StringBuilder data = new StringBuilder();
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(jsonFile));
                String line;
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }
                JSONObject jsonObject = new JSONObject(data.toString());
                oldDownloadJsonData = jsonObject.getJSONObject("downloadData");
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        if (oldDownloadJsonData == null) {
            oldDownloadJsonData = new JSONObject();
        }
        downloadFilesJson = new JSONObject();
        // 旧的下载记录，以去掉查询参数的链接为键
        Map<String, JSONObject> oldDownloadJsonMap = new HashMap<>();
        // Entries whose value is not a JSON object are skipped.
        Iterator<String> it = oldDownloadJsonData.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONObject downloadValue = oldDownloadJsonData.optJSONObject(key);
            if (downloadValue != null) {
                oldDownloadJsonMap.put(HGDownloadKt.urlWithOutQuery(key), oldDownloadJsonData.optJSONObject(key));
            }
        }
        // First pass: an item with a saved entry keeps that entry, with its url or patchUrl field
        // set to the current full URL; items no longer in the list are left out of the new record.
        for (HGDownloadBase base : allFiles) {
            if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                if (oldDownloadJsonMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) base).patchUrl))) {
                    try {
                        JSONObject oldFileObj = oldDownloadJsonMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) base).patchUrl));
                        if (oldFileObj != null) {
                            oldFileObj.put("patchUrl", ((HGDownloadFolders) base).patchUrl);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) base).patchUrl), oldFileObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                if (oldDownloadJsonMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) base).patchUrl))) {
                    try {
                        JSONObject oldFileObj = oldDownloadJsonMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) base).patchUrl));
                        if (oldFileObj != null) {
                            oldFileObj.put("patchUrl", ((HGDownloadUpdate) base).patchUrl);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) base).patchUrl), oldFileObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (oldDownloadJsonMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url))) {
                    try {
                        JSONObject oldFileObj = oldDownloadJsonMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url));
                        if (oldFileObj != null) {
                            oldFileObj.put("url", ((HGDownloadFile) base).url);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url), oldDownloadJsonMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Second pass: optString returns a saved object's JSON text, which is never empty, so only
        // items with no entry yet get a fresh toJson record.
        for (HGDownloadBase base : allFiles) {
            if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) base).patchUrl), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) base).patchUrl), ((HGDownloadFolders) base).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (base.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) base).patchUrl), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) base).patchUrl), ((HGDownloadUpdate) base).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) base).url), ((HGDownloadFile) base).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        boolean isCreateFile = false;

        // downloadType is 2 for a folder update, 1 for a folder and 0 otherwise, read from the
        // flags that startDownload set before calling here.
        JSONObject data = new JSONObject();
        try {
            if (s_isFolder) {
                if (s_isUpdate) {
                    data.put("downloadType", 2);
                } else {
                    data.put("downloadType", 1);
                }
            } else {
                data.put("downloadType", 0);
            }
            data.put("downloadData", downloadFilesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(jsonFile));
            bw.write(data.toString());
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The subfolder is made with mkdir, which needs the version folder to exist already.
        tempDirPath = downloadPath + "/" + "download";
        File tmpFile = new File(tempDirPath);
        if (!tmpFile.exists()) {
            isCreateFile = tmpFile.mkdir();
        } else {
            isCreateFile = true;
        }
        return isCreateFile;
    }

    /**
     * Creates the decompress folder, parents included, the first time it is needed, then announces
     * startDecompress and submits the file with the current decompress record. If the folder
     * cannot be made, state 301 with code 0 is reported and both workers stop, the unzipper with
     * code 301.
     */
    private synchronized void unzipFile(HGUnzipParams hgUnzipParams) {
        File filePath = new File(s_decompressPath);
        if (!filePath.exists()) {
            if (filePath.mkdirs()) {
                s_downloadTaskManagementListener.startDecompress();
                hgUnzipUtil.submit(s_versionId, s_downloadPath, hgUnzipParams, s_decompressPath, decompressFileJson, mNeedCompress, s_isFolder, mContext.getAssets());
                return;
            } else {
                hgDownloadTaskInfo.setCode(0);
                hgDownloadTaskInfo.setState(301);
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
                if(hgDownloadUtil != null){
                    hgDownloadUtil.shutDownNow();
                }
                if(hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(301);
                }
                return;
            }
        }
        s_downloadTaskManagementListener.startDecompress();
        hgUnzipUtil.submit(s_versionId, s_downloadPath, hgUnzipParams, s_decompressPath, decompressFileJson, mNeedCompress, s_isFolder, mContext.getAssets());
    }

    /**
     * Replaces decompressFileJson with the saved <dir>/<versionId>-decompress.json when that file
     * exists and parses; with no file, or on a read or parse error, the current object is kept.
     */
    private void getDecompressedFile(String downloadPath, String versionId) {
        File jsonFile = new File(downloadPath + "/" + versionId +"-decompress.json");
        if (jsonFile.exists()) {
            StringBuilder data = new StringBuilder();
            BufferedReader br;
            try {
                br = new BufferedReader(new FileReader(jsonFile));
                String line;
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }
                decompressFileJson = new JSONObject(data.toString());
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the -decompress.json file with the last snapshot taken in onSuccess, not the live
     * object; an IOException is passed to the caller, which only prints it.
     */
    private synchronized void updateDecompressFile(String downloadPath, String versionId) throws IOException {
        LogHelper.Log(LogConst.WLOG, "updateDecompressFiles data is " + decompressFileStr);
        String data = decompressFileStr;
        File file = new File(downloadPath + "/" + versionId +"-decompress.json");
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        bw.write(data);
        bw.close();
    }
}
