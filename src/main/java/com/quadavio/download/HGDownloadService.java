/*
 * Runs one download-and-unpack job at a time as an Android bound service, in the foreground with a
 * progress notification. Clients call DownloadBinder, whose commands are queued on one static
 * single-thread executor and return at once; results reach the caller through
 * HGDownloadTaskListener. A start sorts the files and resets task state, then
 * continueStartDownload enters the foreground, writes the per-version manifest and submits every
 * file to HGDownloadUtil. Each finished file comes back through downloadListener.onThreadFinish
 * and is handed to HGUnzipUtil, and each unpacked size is saved to a decompress JSON file. A
 * one-second timer turns per-URL byte counts into notification progress and speed, and detects
 * stalls. Pause, interrupt, cancel, cancel-and-clear and stall travel as shutDownNow codes 103,
 * 100, 102, 101 and 104 back into both listeners' onAllFailed, which report the outcome and tear
 * down; a refused startForeground is stored and retried when the app returns to the foreground.
 */
package com.quadavio.download;

import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGLanguageConfig;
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

/**
 * Task state is shared by the executor thread, the progress timer thread and the worker callbacks,
 * so most fields are read and written from more than one thread.
 */
public class HGDownloadService extends Service {
    /**
     * Codes that record which step a refused startForeground blocked, so that
     * retryPendingForegroundAction can rerun it. NONE means nothing is waiting.
     */
    private static final int PENDING_FOREGROUND_NONE = 0;
    private static final int PENDING_FOREGROUND_START_DOWNLOAD = 1;
    private static final int PENDING_FOREGROUND_RESUME_DOWNLOAD = 2;
    /**
     * Counts consecutive one-second timer ticks with no byte growth. After 10 such ticks the next
     * one retries or shuts the download down with 104.
     */
    private int readTimeoutCount = 0;
    /**
     * Counts timer ticks so that a speed metric is sent every 30 ticks.
     */
    private int sendSpeedCount = 0;
    /**
     * All binder commands, foreground retries and decompress-file writes run on this one thread in
     * submission order, so they never interleave with each other. The field is static, so every
     * instance of the service in the process shares it.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Task configuration copied in startDownload. The per-version working directory is
     * s_downloadPath + "/" + s_versionId, and manifest, decompress file and temp folder all live
     * there.
     */
    private String s_downloadPath = "";
    private String s_decompressPath = "";
    private HGDownloadTaskListener s_downloadTaskManagementListener;
    private HGDownloadUpdateListener s_hgDownloadUpdateListener;
    private boolean s_usePatch;
    private boolean mIsUseMobileData;
    private boolean mNeedCompress;
    private boolean s_isFolder;
    private boolean s_isUpdate;
    /**
     * Passed unchanged to HGDownloadUtil.setConfig.
     */
    private int s_checkType = 1;
    private String s_versionId;
    private String s_rootPath;
    private String tempDirPath;
    private Context mContext;
    /**
     * downloadTotalSize is the sum of the file sizes from setDownLoadTaskTotalSize.
     * alreadyDownloadSize is recomputed on each tick from downloadProgressMap.
     */
    private long downloadTotalSize;
    private long decompressTotalSize;
    private long alreadyDownloadSize;
    /**
     * The progress timer and its scheduled task. startUpdateNotice replaces both, so at most one
     * timer runs.
     */
    private ScheduledExecutorService checkService;
    private ScheduledFuture<?> checkFuture;
    private HGDownloadBaseFileCount s_hgDownloadBaseFileCount;
    /**
     * onCreate replaces both values with names derived from the package; these initial values only
     * apply before that.
     */
    private static String ChannelId = "arkNights_Channel_01";
    private static String ChannelName = "arkNights";
    /**
     * Used as the notification id for startForeground, notify and cancel, so every update replaces
     * the same notification.
     */
    private final int mNotificationChannelId = 53001;
    /**
     * Set while a decompress-file write is queued, so that at most one write waits on the
     * executor.
     */
    private boolean isUpdating;
    /**
     * -1 means unset. The first notification built fixes the timestamp, and later updates reuse it
     * so the shown time stays the same.
     */
    private long noticeTime = -1L;
    private long lastDownLoadSize;
    private long s_TaskId;

    /**
     * The current task's files, sorted largest first, filled by startDownload and emptied by
     * clearTask. Its size sets the file count given to HGUnzipUtil, and resume resubmits it.
     */
    private final LinkedList<HGDownloadBase> s_arrayList = new LinkedList<>();
    private long downLoadSpeed = 0;

    /**
     * When true, progress ticks stop posting notifications. Set by onDestroy and onTimeout, and
     * reset by startDownload.
     */
    private boolean isOnDestroy = false;
    /**
     * isPaused marks a task that stopped but can be resumed; resumeDownload only acts when it is
     * set. isCanceled is set by onFailed, interrupt and both cancels, and a stored foreground
     * retry is dropped while it is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled;
    private int pendingForegroundAction = PENDING_FOREGROUND_NONE;
    /**
     * The isResuming argument of the last start, kept so that a retried start reports onResume or
     * createDownloadComplete correctly.
     */
    private boolean pendingStartIsResuming = false;
    private boolean processLifecycleRegistered = false;
    /**
     * ON_START of the process lifecycle means the app came to the foreground, when startForeground
     * may be allowed again. The retry is posted to mainRunThreadPool so it runs in order with
     * binder commands.
     */
    private final LifecycleObserver processLifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppForeground() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    retryPendingForegroundAction();
                }
            });
        }
    };

    /**
     * System callback when a time-limited foreground service reaches its limit. Shutting the
     * active worker down with 104 leads to that listener's onAllFailed, which reports the outcome
     * and leaves the foreground. Only the downloader is shut down when both workers exist. With no
     * worker, the service stops and removes its notification directly.
     */
    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        if (hgDownloadUtil != null) {
            hgDownloadUtil.shutDownNow(104);
        } else if (hgUnzipUtil != null) {
            hgUnzipUtil.shutDownNow(104);
        } else {
            stopSelf();
            isOnDestroy = true;
            stopForeground(true);
        }
    }

    /**
     * Every client shares this one binder; all control goes through it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The channel names come from the package name, so apps that embed this service get separate
     * channels. On O and later the channel must exist before any notification is posted to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ChannelId = getPackageName() + "_Channel_01";
        ChannelName = getPackageName() + "_HyperChannel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getNotificationManager();
            manager.createNotificationChannel(getNotificationChannel());
        }
        registerProcessLifecycleObserver();
        isOnDestroy = false;
    }

    /**
     * isOnDestroy is set before leaving the foreground, so a timer tick that is still running will
     * not post the notification again.
     */
    @Override
    public void onDestroy() {
        stopSelf();
        isOnDestroy = true;
        unregisterProcessLifecycleObserver();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Returns null below O. The only caller is inside an O-or-later check.
     */
    private NotificationChannel getNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new NotificationChannel(ChannelId,
                    ChannelName, NotificationManager.IMPORTANCE_LOW);
        }
        return null;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * The flag keeps the observer from being added twice when onCreate runs again.
     */
    private void registerProcessLifecycleObserver() {
        if (!processLifecycleRegistered) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
            processLifecycleRegistered = true;
        }
    }

    /**
     * Removes the observer only if it was added, and resets the flag so a later onCreate can add
     * it again.
     */
    private void unregisterProcessLifecycleObserver() {
        if (processLifecycleRegistered) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(processLifecycleObserver);
            processLifecycleRegistered = false;
        }
    }

    /**
     * Runs on mainRunThreadPool each time the app comes to the foreground. A task canceled in the
     * meantime drops its stored action, and with NONE nothing happens apart from the log line.
     */
    private void retryPendingForegroundAction() {
        if (isCanceled) {
            clearPendingForegroundAction();
            return;
        }
        LogHelper.Log(LogConst.ELOG, "retry pending task action: " + pendingForegroundAction);
        if (pendingForegroundAction == PENDING_FOREGROUND_START_DOWNLOAD) {
            continueStartDownload(pendingStartIsResuming);
        } else if (pendingForegroundAction == PENDING_FOREGROUND_RESUME_DOWNLOAD) {
            continueResumeDownload();
        }
    }

    private void clearPendingForegroundAction() {
        pendingForegroundAction = PENDING_FOREGROUND_NONE;
        pendingStartIsResuming = false;
    }

    /**
     * On success the pending action is cleared. If the system refuses a background start, the
     * action is stored and false tells the caller to return and wait for ON_START. Any other
     * runtime exception is rethrown.
     */
    private boolean safeStartForeground(int pendingAction) {
        try {
            startDownloadForeground();
            pendingForegroundAction = PENDING_FOREGROUND_NONE;
            return true;
        } catch (RuntimeException exception) {
            if (!isForegroundStartNotAllowed(exception)) {
                throw exception;
            }
            pendingForegroundAction = pendingAction;
            LogHelper.Log(LogConst.ELOG, "startForeground not allowed, wait app foreground: " + exception);
            return false;
        }
    }

    /**
     * On S and later the dedicated exception type identifies a refusal. Otherwise the message is
     * searched for either of two fragments, which covers refusals not thrown as that type.
     */
    private boolean isForegroundStartNotAllowed(RuntimeException exception) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && exception instanceof ForegroundServiceStartNotAllowedException) {
            return true;
        }
        String message = exception.getMessage();
        return message != null && (message.contains("mAllowStartForeground false")
                || message.contains("startForeground() not allowed"));
    }

    /**
     * From API 34 startForeground must be given a service type, and data sync is passed. The first
     * notification shows the size text with percent 0 and speed 0, so an empty progress bar
     * appears at once.
     */
    private void startDownloadForeground() {
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(mNotificationChannelId,
                    getNotification(HGLanguageConfig.getInstance().getDownloadingText(),
                            HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), 0, 0),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(mNotificationChannelId,
                    getNotification(HGLanguageConfig.getInstance().getDownloadingText(),
                            HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), 0, 0));
        }
    }

    /**
     * The order matters: the foreground comes first, then the base and version directories, then
     * the saved decompress file, then the manifest. Only after these are the workers created, the
     * files submitted and the timer started. If startForeground is refused, nothing else runs
     * until the retry.
     */
    private void continueStartDownload(boolean isResume) {
        if (!safeStartForeground(PENDING_FOREGROUND_START_DOWNLOAD)) {
            return;
        }
        // state ends up as the result of the last mkdir that ran, and stays true when both
        // directories already exist.
        boolean state = true;
        File file = new File(s_downloadPath + "/" + s_versionId);
        File file1 = new File(s_downloadPath);
        if (!file1.exists()) state = file1.mkdir();
        if (!file.exists()) state = file.mkdir();
        // Loaded before submitAll so that decompressFileJson already lists the files unpacked in
        // an earlier run.
        getDecompressedFile(s_downloadPath + "/" + s_versionId, s_versionId);
        if (state) {
            if (createDownload(s_downloadPath + "/" + s_versionId, s_versionId, s_arrayList)) {
                // The unzip worker must exist before submitAll, because finished downloads call
                // unzipFile, which submits to it.
                hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(), unzipTaskListener, s_hgDownloadBaseFileCount);
                hgDownloadUtil = new HGDownloadUtil();
                hgDownloadUtil.setPath(s_downloadPath + "/" + s_versionId, s_decompressPath, s_rootPath);
                hgDownloadUtil.setConfig(downloadListener, s_checkType);
                hgDownloadUtil.submitAll(s_arrayList, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
                startUpdateNotice();
                if (isResume) {
                    s_downloadTaskManagementListener.onResume(s_TaskId);
                } else {
                    s_downloadTaskManagementListener.createDownloadComplete();
                }
            } else {
                // State 203 with code 0 reports that the temp download folder could not be
                // created.
                hgDownloadTaskInfo.setCode(0);
                hgDownloadTaskInfo.setState(203);
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
        } else {
            // The same 203 failure when the base or version directory could not be made; here the
            // foreground is also dropped.
            hgDownloadTaskInfo.setCode(0);
            hgDownloadTaskInfo.setState(203);
            s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            stopForeground(true);
        }
    }

    /**
     * Resumes the paused task with the same s_arrayList. Any still-running worker is reused, a
     * shut-down unzip worker is replaced, and a missing downloader is rebuilt. onResume is
     * reported even when the list is empty and nothing is resubmitted.
     */
    private void continueResumeDownload() {
        if (!safeStartForeground(PENDING_FOREGROUND_RESUME_DOWNLOAD)) {
            return;
        }
        isPaused = false;
        isCanceled = false;
        getDecompressedFile(s_downloadPath + "/" + s_versionId, s_versionId);
        // A paused or stopped HGUnzipUtil cannot be reused, so it is replaced by a new one with
        // the same file count.
        if (hgUnzipUtil != null && hgUnzipUtil.isShutDown()) {
            hgUnzipUtil = null;
        }
        if (hgUnzipUtil == null) {
            hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(), unzipTaskListener, s_hgDownloadBaseFileCount);
        }
        if (hgDownloadUtil == null) {
            hgDownloadUtil = new HGDownloadUtil();
            hgDownloadUtil.setConfig(downloadListener, s_checkType);
            hgDownloadUtil.setPath(s_downloadPath + "/" + s_versionId, s_decompressPath, s_rootPath);
        }
        if (s_arrayList.size() > 0) {
            hgDownloadUtil.setConfig(downloadListener, s_checkType);
            hgDownloadUtil.submitAll(s_arrayList, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
            startUpdateNotice();
        }
        s_downloadTaskManagementListener.onResume(s_TaskId);
    }

    /**
     * For patch entries marked skip, their full patchSize is recorded as already downloaded, so
     * the totals count them from the first tick. Keys have the URL query removed, to match
     * onThreadProgressChange.
     */
    private void initializeSkippedDownloadProgress(List<HGDownloadBase> downloadFiles) {
        for (HGDownloadBase file : downloadFiles) {
            // type 2: patch update
            if (file.getType() != HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                continue;
            }
            HGDownloadUpdate update = (HGDownloadUpdate) file;
            if (update.isSkip()) {
                getDownloadProgressMap().put(HGDownloadKt.urlWithOutQuery(update.patchUrl), update.patchSize);
            }
        }
    }

    /**
     * Resets both counters and sums each entry's size by type. For example, a folder with
     * patchSize 300 and a file with size 200 give a total of 500. decompressTotalSize is set to
     * the same value and serves as the divisor in getDecompressProgress.
     */
    private void setDownLoadTaskTotalSize(List<HGDownloadBase> downloadFiles) {
        downloadTotalSize = 0;
        alreadyDownloadSize = 0;
        for (HGDownloadBase file : downloadFiles) {
            // type 1: folder, type 2: patch update, otherwise a single file
            if (file.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                downloadTotalSize += ((HGDownloadFolders) file).patchSize;
            } else if (file.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                downloadTotalSize += ((HGDownloadUpdate) file).patchSize;
            } else {
                downloadTotalSize += ((HGDownloadFile) file).size;
            }
        }
        decompressTotalSize = downloadTotalSize;
    }

    /**
     * Builds the one service notification. The small icon comes from HGDownloadKt with the app
     * icon as fallback, the timestamp stays fixed, and a tap action is added only for Activity
     * contexts. A non-negative percent adds a progress bar, with the speed text placed before the
     * size text.
     */
    private Notification getNotification(String title, String text, double percent, long downLoadSpeed) {
        Notification.Builder builder = new Notification.Builder(getBaseContext());
        int smallIconId = HGDownloadKt.getSmallIconId(getBaseContext());
        // 0 means HGDownloadKt returned no icon id, so the app icon is used.
        if (smallIconId == 0) {
            smallIconId = getBaseContext().getApplicationInfo().icon;
        }
        if (noticeTime == -1) {
            noticeTime = System.currentTimeMillis();
        }
        builder.setSmallIcon(smallIconId)
                .setWhen(noticeTime)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), getBaseContext().getApplicationInfo().icon))
                .setContentTitle(title);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(ChannelId);
        }
        // On API 34 and later, the notification is shown at once instead of after the system's
        // usual delay for foreground services.
        if (Build.VERSION.SDK_INT >= 34) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        // Tapping the notification opens the same Activity class that started the download.
        // SINGLE_TOP reuses that Activity if it is already on top.
        if (mContext != null && mContext instanceof Activity) {
            Intent notificationIntent = new Intent(mContext, mContext.getClass());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // From S a mutability flag is required, so FLAG_IMMUTABLE is used. Earlier releases
            // get FLAG_UPDATE_CURRENT.
            PendingIntent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
        }
        // For example, 250 of 1000 bytes gives percent 25.0, so the bar is set to 25 of 100. The
        // paused callers pass speed -1 but still pass a percent, so their bar stays visible.
        if (percent >= 0) {
            text = HGDownloadKt.getDownLoadSpeed(downLoadSpeed) + " " + text;
            builder.setProgress(100, (int) (percent), false);
            builder.setContentText(text);
        }
        return builder.build();
    }

    /**
     * Runs every second from the startUpdateNotice timer. The speed is the byte growth since the
     * previous tick: for example, 4000 bytes last tick and 4500 now give 500 bytes per second.
     */
    private final Runnable upProgress = new Runnable() {
        @Override
        public void run() {
            alreadyDownloadSize = 0;
            for (Long value : getDownloadProgressMap().values()) {
                alreadyDownloadSize += value;
            }
            downLoadSpeed = alreadyDownloadSize - lastDownLoadSize;
            if (!isOnDestroy) {
                LogHelper.Log(LogConst.WLOG, "notification progress, taskId:" + s_TaskId + ", downloadedSize:" + alreadyDownloadSize + ", totalSize:" + downloadTotalSize);
                getNotificationManager().notify(mNotificationChannelId, getNotification(HGLanguageConfig.getInstance().getDownloadingText(), HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), alreadyDownloadSize * 1.0 / downloadTotalSize * 100, downLoadSpeed));
            }
            // Stall check: ticks with zero growth raise the counter up to 10, so the eleventh such
            // tick in a row calls retry. If retry succeeds the count starts over; otherwise
            // shutDownNow(104) ends in onAllFailed's 104 branch, which reports failure.
            if (downLoadSpeed == 0) {
                if (readTimeoutCount < 10) {
                    readTimeoutCount++;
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
            // Updated only after the speed is computed, because the next tick measures its growth
            // from this value.
            lastDownLoadSize = alreadyDownloadSize;
            sendSpeedCount++;
            if (s_hgDownloadUpdateListener != null) {
                s_hgDownloadUpdateListener.onUpdate(downLoadSpeed, alreadyDownloadSize);
            }
            // About every 30 seconds a metric event is sent with the current size and speed, and
            // the counter restarts.
            if (sendSpeedCount >= 30) {
                sendSpeedCount = 0;
                Map<String, Object> props = new HashMap<>();
                props.put("downloaded_size", alreadyDownloadSize);
                props.put("download_speed", downLoadSpeed);
                EventLogManager.getInstance().track("download_speed_metric", props);
            }
        }
    };

    /**
     * The active download worker, or null. downloadListener clears it when all downloads end,
     * whether they succeeded or failed.
     */
    private HGDownloadUtil hgDownloadUtil;

    /**
     * Both accessors return the same map each time. The maps are ConcurrentHashMap, so the timer
     * thread and worker callbacks can update and read them together.
     */
    private synchronized Map<String, Long> getDownloadProgressMap() {
        return downloadProgressMap;
    }

    private synchronized Map<String, Long> getDecompressProgressMap() {
        return decompressProgressMap;
    }

    /**
     * downloadProgressMap maps each URL without its query to that file's downloaded bytes, and
     * upProgress and getDownloadSize sum it. decompressProgressMap holds unzip progress per URL
     * and is summed by getDecompressProgress.
     */
    private final Map<String, Long> downloadProgressMap = new ConcurrentHashMap<>();
    private final Map<String, Long> decompressProgressMap = new ConcurrentHashMap<>();

    private final HGDownloadListener downloadListener = new HGDownloadListener() {

        // Every download has ended. Unpacking may still be running, and overall success is
        // reported later by unzipTaskListener.onAllSuccess. Clearing hgDownloadUtil lets later
        // commands see that no download is active.
        @Override
        public void onAllSuccess() {
            hgDownloadUtil = null;
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.downloadFinish(s_TaskId);
            }
            stopUpdateNotice();
            stopForeground(true);
        }

        @Override
        public synchronized void onAllFailed(int failedType, int fileId) {
            hgDownloadUtil = null;
            switch (failedType) {
                // Paused: the task list and listener are kept for resume. The timer is stopped and
                // a fixed notification with speed -1 is shown in its place, and the service stays
                // in the foreground.
                case 103: // paused
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    getNotificationManager().notify(mNotificationChannelId, getNotification(HGLanguageConfig.getInstance().getDownloadPausedText(), HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
                    break;
                // The download side reports onInterrupted with 101, the unzip side with 104. The
                // listener is then dropped, so the unzip worker's own 100 callback reports nothing
                // more.
                case 100: // interrupted
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }
                    break;
                // The unzip worker is stopped with the same code, and its onAllFailed branch
                // reports onCanceled again, with 104.
                case 102: // canceled
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, false, true);
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }
                    break;
                // If no unzip worker remains, the version directory is deleted here. Otherwise 101
                // is passed on, and the unzip listener's 101 branch deletes it once unpacking has
                // stopped, because hgUnzipUtil is null by then.
                case 101: // canceled and cleared
                    stopUpdateNotice();
                    stopForeground(true);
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
                // No progress or time limit reached: state 207 with the failing file id is
                // reported as a failure. isPaused is set so that resumeDownload can restart the
                // task, and the unzip worker is left running.
                case 104: // no progress / timed out
                    stopUpdateNotice();
                    stopForeground(true);
                    hgDownloadTaskInfo.setState(207);
                    hgDownloadTaskInfo.setFileId(fileId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
                    }
                    isPaused = true;
                    break;
                // Any other code only marks the task paused and drops the timer and foreground.
                default:
                    isPaused = true;
                    stopUpdateNotice();
                    stopForeground(true);
                    break;
            }
        }

        @Override
        public synchronized void onFailed(String url, int errorCode, int fileId) {
            hgDownloadTaskInfo.setState(errorCode);
            hgDownloadTaskInfo.setFileId(fileId);
            stopUpdateNotice();
            if (isCanceled) {
                stopForeground(true);
            } else {
                getNotificationManager().notify(mNotificationChannelId, getNotification(HGLanguageConfig.getInstance().getDownloadPausedText(), HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
            }
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
            isCanceled = true;
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow(errorCode);
            }
        }

        @Override
        public synchronized void onThreadFinish(String url, HGUnzipParams extraParams) {
            mBinder.unzipFile(extraParams);
        }

        @Override
        public void onThreadInterrupted(String str) {

        }

        // Keeps the largest size reported per URL. A stored 0 is replaced by any value. For
        // example, with 800 stored, a report of 300 leaves 800 and a report of 900 stores 900, so
        // a file that restarts does not move progress backwards.
        @Override
        public synchronized void onThreadProgressChange(String url, long size) {
            String cutUrl = HGDownloadKt.urlWithOutQuery(url);
            if (!getDownloadProgressMap().containsKey(cutUrl) || getDownloadProgressMap().get(cutUrl) == null) {
                getDownloadProgressMap().put(cutUrl, size);
            } else {
                try {
                    Long lastSize = getDownloadProgressMap().get(cutUrl);
                    if (lastSize != null) {
                        if (lastSize == 0 || size > lastSize)
                            getDownloadProgressMap().put(cutUrl, size);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    private final HGUnzipTaskListener unzipTaskListener = new HGUnzipTaskListener() {
        @Override
        public void onFailed(HGDownloadTaskInfo hgDownloadTaskInfo) {
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
            }
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow();
            }
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
        }

        @Override
        public void onAllSuccess() {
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

        @Override
        public void onAllFailed(int failedType, int fileId) {
            hgUnzipUtil = null;
            switch (failedType) {
                case 103: // paused
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    getNotificationManager().notify(mNotificationChannelId, getNotification(HGLanguageConfig.getInstance().getDownloadPausedText(), HGDownloadKt.getDownloadProgress(alreadyDownloadSize, downloadTotalSize), alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
                    break;
                case 100: // interrupted
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(104, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(100);
                    }
                    break;
                case 102: // canceled
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, false, true);
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(102);
                    }
                    break;
                // The version directory is deleted here only if the downloader has already ended.
                // Otherwise 101 is forwarded, and the download listener's 101 branch deletes it.
                // onCanceled is reported after the deletion is decided.
                case 101: // canceled and cleared
                    stopUpdateNotice();
                    stopForeground(true);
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
                default:
                    isPaused = true;
                    stopUpdateNotice();
                    stopForeground(true);
                    break;
            }
        }

        @Override
        public void onSuccess(String url, long decompressSize, String extraString) {
            try {
                LogHelper.Log(LogConst.WLOG, "Unzip Success url:" + url);
                LogHelper.Log(LogConst.WLOG, "Unzip Success size:" + decompressSize);
                decompressFileJson.put(url, decompressSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
        public void onFinishButFailed(String url, long decompressSize, String extraString) {

        }

        @Override
        public void onProgress(String url, long pro) {
            getDecompressProgressMap().put(HGDownloadKt.urlWithOutQuery(url), pro);
        }
    };

    /**
     * The active unpack worker, or null after its onAllSuccess or onAllFailed.
     */
    private HGUnzipUtil hgUnzipUtil;
    /**
     * One info object is shared by every failure report. State, code or file id are overwritten
     * before each failed call, and startDownload resets the state to 0.
     */
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
    /**
     * downloadFilesJson is the manifest built by createDownload, keyed by URL without query.
     * decompressFileJson maps URLs to unpacked sizes and is saved as decompressFileStr.
     */
    private JSONObject downloadFilesJson;
    private JSONObject decompressFileJson = new JSONObject();
    private String decompressFileStr = "";

    /**
     * The client API. The task commands post to mainRunThreadPool and report through the task
     * listener. The query and mobile-data methods run on the caller's thread.
     */
    public class DownloadBinder extends Binder {
        /**
         * Stops any running workers, sorts the caller's list in place, resets the task, copies the
         * configuration and computes the total, then continues the start.
         * downloadTaskManagementListener must not be null, because setDownloadTotalSize is called
         * on it directly.
         */
        public void startDownload(String versionId, String downloadPath, String unzipPath, String rootPath, boolean usePatch, List<HGDownloadBase> downloadFiles, long taskId, HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener, boolean isResuming, Context context, boolean isUseMobileData, boolean needCompress, boolean isFolder, boolean isUpdate, int checkType, HGDownloadBaseFileCount hgDownloadBaseFileCount) {
            // Reset before the queued work runs, so the new task's ticks post notifications again.
            isOnDestroy = false;
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow();
                    }
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow();
                    }
                    if (downloadFiles.size() > 1) {
                        // largest downloads first
                        Collections.sort(downloadFiles, new Comparator<HGDownloadBase>() {
                            @Override
                            public int compare(HGDownloadBase val1, HGDownloadBase val2) {
                                if (val1.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                                    return Long.compare(((HGDownloadFolders) val2).patchSize, ((HGDownloadFolders) val1).patchSize);
                                } else if (val1.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                                    return Long.compare(((HGDownloadUpdate) val2).patchSize, ((HGDownloadUpdate) val1).patchSize);
                                } else {
                                    return Long.compare(((HGDownloadFile) val2).size, ((HGDownloadFile) val1).size);
                                }
                            }
                        });
                    }
                    // Empties the old list and counters before the new files are added, so entries
                    // from two tasks never mix.
                    clearTask();
                    mContext = context;
                    mIsUseMobileData = isUseMobileData;
                    mNeedCompress = needCompress;
                    isCanceled = false;
                    s_arrayList.addAll(downloadFiles);
                    s_TaskId = taskId;
                    s_downloadPath = downloadPath;
                    s_decompressPath = unzipPath;
                    s_rootPath = rootPath;
                    s_usePatch = usePatch;
                    s_isFolder = isFolder;
                    s_isUpdate = isUpdate;
                    s_checkType = checkType;
                    s_versionId = versionId;
                    s_hgDownloadUpdateListener = hgDownloadUpdateListener;
                    s_hgDownloadBaseFileCount = hgDownloadBaseFileCount;
                    // The maps are cleared before the skipped patches are seeded, and
                    // decompressFileJson starts empty unless a saved file is loaded later.
                    getDownloadProgressMap().clear();
                    getDecompressProgressMap().clear();
                    decompressFileJson = new JSONObject();
                    initializeSkippedDownloadProgress(downloadFiles);
                    isPaused = false;
                    hgDownloadTaskInfo.setState(0);
                    setDownLoadTaskTotalSize(downloadFiles);
                    s_downloadTaskManagementListener = downloadTaskManagementListener;
                    s_downloadTaskManagementListener.setDownloadTotalSize(downloadTotalSize);
                    pendingStartIsResuming = isResuming;
                    continueStartDownload(isResuming);
                }
            });
        }

        /**
         * Shuts both workers down with 103; their onAllFailed 103 branches report onPaused.
         * Clearing isCanceled keeps a later resume or foreground retry from being dropped. With no
         * worker running, only the flags change and no callback fires.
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
         * Ignored unless a pause, or a failure that set isPaused, came first.
         */
        public void resumeDownload() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (isPaused) {
                        continueResumeDownload();
                    }
                }
            });
        }

        /**
         * Deletes the version directory, including the manifest and decompress file, then reports
         * onFinished and stops the service. Clearing the pending action keeps a later foreground
         * event from restarting the task.
         */
        public void finishTask() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    clearPendingForegroundAction();
                    clearDirectory(s_downloadPath, s_versionId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onFinished(s_TaskId);
                    }
                    stopSelf();
                }
            });
        }

        /**
         * Running workers get 100, and their listeners report onInterrupted and reset the task. A
         * paused task has no downloader, so it is reset and reported here. When neither worker
         * exists, the interrupt is reported directly. The listener is then dropped, so it receives
         * nothing more.
         */
        public void interrupt() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    clearPendingForegroundAction();
                    isCanceled = true;
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(100);
                    }
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                        stopForeground(true);
                    }
                    if (isPaused) {
                        clearTask();
                        stopUpdateNotice();
                        if (hgUnzipUtil != null) {
                            hgUnzipUtil.shutDownNow(100);
                        }
                        stopForeground(true);
                        if (s_downloadTaskManagementListener != null) {
                            s_downloadTaskManagementListener.onInterrupted(101, true);
                            s_downloadTaskManagementListener = null;
                        }
                    } else {
                        if (hgUnzipUtil == null && hgDownloadUtil == null && s_downloadTaskManagementListener != null) {
                            s_downloadTaskManagementListener.onInterrupted(101, true);
                            s_downloadTaskManagementListener = null;
                        }
                    }
                }
            });
        }

        /**
         * A running downloader gets 102, and its onAllFailed also stops the unzip worker and
         * reports. A paused task is reset and reported here with code 0. If only unpacking runs,
         * it gets 102. With no worker at all, the cancel is reported directly.
         */
        public void cancelDownload() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    clearPendingForegroundAction();
                    isCanceled = true;
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(102);
                    } else {
                        if (isPaused) {
                            clearTask();
                            stopUpdateNotice();
                            if (hgUnzipUtil != null) {
                                hgUnzipUtil.shutDownNow(102);
                            }
                            stopForeground(true);
                            if (s_downloadTaskManagementListener != null) {
                                s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                            }
                        } else {
                            if (hgUnzipUtil != null) {
                                hgUnzipUtil.shutDownNow(102);
                                stopForeground(true);
                            } else {
                                if (s_downloadTaskManagementListener != null) {
                                    s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * The same structure as cancelDownload but with 101. The directory is deleted here only
         * when no unzip worker remains; otherwise the unzip listener's 101 branch deletes it after
         * stopping.
         */
        public void cancelAndClearDownload() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    clearPendingForegroundAction();
                    isCanceled = true;
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(101);
                    } else {
                        if (isPaused) {
                            if (s_downloadTaskManagementListener != null) {
                                s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                            }
                            clearTask();
                            stopUpdateNotice();
                            if (hgUnzipUtil == null) {
                                clearDirectory(s_downloadPath, s_versionId);
                            } else {
                                hgUnzipUtil.shutDownNow(101);
                            }
                            stopForeground(true);
                        } else {
                            if (hgUnzipUtil != null) {
                                hgUnzipUtil.shutDownNow(101);
                                stopForeground(true);
                            } else {
                                clearDirectory(s_downloadPath, s_versionId);
                                if (s_downloadTaskManagementListener != null) {
                                    s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Called for each finished file. It creates the decompress directory tree and submits the
         * file to hgUnzipUtil, which must already exist. If the directory cannot be created, state
         * 301 is reported and both workers are stopped. The method is synchronized on the binder,
         * so submissions happen one at a time.
         */
        private synchronized void unzipFile(HGUnzipParams extraParams) {
            File dir = new File(s_decompressPath);
            boolean state = true;
            if (!dir.exists()) state = dir.mkdirs();
            if (state) {
                s_downloadTaskManagementListener.startDecompress();
                hgUnzipUtil.submit(s_versionId, s_downloadPath, extraParams, s_decompressPath, decompressFileJson, mNeedCompress, s_isFolder, getAssets());
            } else {
                hgDownloadTaskInfo.setCode(0);
                hgDownloadTaskInfo.setState(301);
                s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
                if (hgDownloadUtil != null) {
                    hgDownloadUtil.shutDownNow();
                }
                if (hgUnzipUtil != null) {
                    hgUnzipUtil.shutDownNow(301);
                }
            }
        }

        /**
         * Bytes gained during the last one-second timer tick.
         */
        long getDownloadSpeed() {
            return downLoadSpeed;
        }

        /**
         * Sums the map at the time of the call rather than returning alreadyDownloadSize, so it
         * includes progress since the last tick.
         */
        long getDownloadSize() {
            long downloadSize = 0;
            for (String url : getDownloadProgressMap().keySet()) {
                downloadSize += getDownloadProgressMap().get(url);
            }
            return downloadSize;
        }

        long getTotalDownloadSize() {
            return downloadTotalSize;
        }

        /**
         * Returns hundredths of a percent, from 0 to 10000. For example, 250 of 1000 gives 0.25 ×
         * 10000 = 2500, which is 25.00%.
         */
        int getDecompressProgress() {
            long decompressProgress = 0;
            for (String url : getDecompressProgressMap().keySet()) {
                decompressProgress += getDecompressProgressMap().get(url);
            }
            return (int) (decompressProgress / (decompressTotalSize * 1.0) * 10000);
        }

        /**
         * Uses the same id as startForeground, so it removes the service's notification.
         */
        void removeNotification() {
            getNotificationManager().cancel(mNotificationChannelId);
        }

        /**
         * The flag is kept for the next submitAll, and it is also applied to a running downloader.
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
    }

    /**
     * Deletes the entries of path/name, directories through HGDownloadKt and files directly, then
     * the directory itself. listFiles returns null when the directory is missing, and then there
     * is nothing to delete. Locking on the service keeps two deletions from overlapping.
     */
    private void clearDirectory(String path, String name) {
        synchronized (this) {
            File file = new File(path + "/" + name);
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        HGDownloadKt.deleteDirectory(file1.getAbsolutePath());
                    } else {
                        file1.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Resets the file list, counters and pending action. The progress maps, listener and
     * decompressFileJson are not touched; startDownload resets those itself.
     */
    private void clearTask() {
        clearPendingForegroundAction();
        s_arrayList.clear();
        isPaused = false;
        lastDownLoadSize = 0;
        downLoadSpeed = 0;
        alreadyDownloadSize = 0;
        downloadTotalSize = 0;
    }

    /**
     * Overwrites <versionId>-decompress.json with the latest snapshot. getDecompressedFile reads
     * it back at the next start or resume, so finished files are known.
     */
    private synchronized void updateDecompressFile(String path, String versionId) throws IOException {
        LogHelper.Log(LogConst.WLOG, "updateDecompressFiles data is " + decompressFileStr);
        String data = decompressFileStr;
        File file = new File(path + "/" + versionId + "-decompress.json");
        BufferedWriter writeString = new BufferedWriter(new FileWriter(file));
        writeString.write(data);
        writeString.close();
    }

    /**
     * Lines are joined without separators, which still parses as JSON. If the file is missing or
     * cannot be read or parsed, decompressFileJson stays as it was.
     */
    private void getDecompressedFile(String path, String versionId) {
        File fileCheck = new File(path + "/" + versionId + "-decompress.json");
        if (fileCheck.exists()) {
            StringBuilder fileContent = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(fileCheck));
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent.append(line);
                }
                decompressFileJson = new JSONObject(fileContent.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the manifest <versionId>.json from the saved one and the current list, writes it with
     * the download type, and creates the temp download folder. The result is false only when that
     * folder cannot be created; read, parse and write failures are logged and otherwise ignored.
     */
    private boolean createDownload(String path, String versionId, List<HGDownloadBase> downloadFiles) {
        File file = new File(path + "/" + versionId + ".json");
        JSONObject downloadFiles1 = null;
        if (file.exists()) {
            StringBuilder fileContent = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent.append(line);
                }
                // Only the downloadData object of the saved manifest is used. If it is missing or
                // invalid, the merge starts from an empty object.
                downloadFiles1 = new JSONObject(fileContent.toString()).getJSONObject("downloadData");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject;
        boolean createResult = true;
        if (downloadFiles1 != null) {
            jsonObject = downloadFiles1;
        } else {
            jsonObject = new JSONObject();
        }

        downloadFilesJson = new JSONObject();

        // previously saved entries keyed by url without query
        Map<String, JSONObject> indexMap = new HashMap<>();

        // Saved entries are indexed by URL without query, so an entry still matches when only the
        // query part of its URL differs between runs.
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject tempJson = jsonObject.optJSONObject(key);
            if (tempJson != null) {
                indexMap.put(HGDownloadKt.urlWithOutQuery(key), tempJson);
            }
        }

        // First pass: a saved entry is reused for each file still in the list, with the current
        // full URL stored in it. Saved entries whose files are no longer listed are left out.
        for (HGDownloadBase downloadFile : downloadFiles) {
            if (downloadFile.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                if (indexMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadFile).patchUrl))) {
                    try {
                        JSONObject data = indexMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadFile).patchUrl));
                        if (data != null) {
                            data.put("patchUrl", ((HGDownloadFolders) downloadFile).patchUrl);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadFile).patchUrl), data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (downloadFile.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                if (indexMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadFile).patchUrl))) {
                    try {
                        JSONObject data = indexMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadFile).patchUrl));
                        if (data != null) {
                            data.put("patchUrl", ((HGDownloadUpdate) downloadFile).patchUrl);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadFile).patchUrl), data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (indexMap.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url))) {
                    try {
                        JSONObject data = indexMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url));
                        if (data != null) {
                            data.put("url", ((HGDownloadFile) downloadFile).url);
                            downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url), indexMap.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Second pass: optString gives "" for a missing key and a non-empty text for an object, so
        // only files without a reused entry get a new one from toJson.
        for (HGDownloadBase downloadFile : downloadFiles) {
            if (downloadFile.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadFile).patchUrl), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) downloadFile).patchUrl), ((HGDownloadFolders) downloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (downloadFile.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadFile).patchUrl), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) downloadFile).patchUrl), ((HGDownloadUpdate) downloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (downloadFilesJson.optString(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url), "").equals("")) {
                    try {
                        downloadFilesJson.put(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) downloadFile).url), ((HGDownloadFile) downloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // downloadType is 0 for single files, 1 for a folder and 2 for a folder update.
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
            BufferedWriter writeString = new BufferedWriter(new FileWriter(file));
            writeString.write(data.toString());
            writeString.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The temp folder is the version directory's "download" subfolder, and submitAll receives
        // it.
        tempDirPath = path + "/download";
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) createResult = tempDir.mkdir();
        return createResult;
    }

    /**
     * Resets the stall counter and removes any earlier timer before starting a new one, so only
     * one runs. The first tick comes after 50 ms, then one every 1000 ms.
     */
    private void startUpdateNotice() {
        readTimeoutCount = 0;
        if (checkService != null) {
            checkService.shutdownNow();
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
     * Cancels the tick and shuts the timer down. It does nothing when no timer is running.
     */
    private void stopUpdateNotice() {
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
    }
}
