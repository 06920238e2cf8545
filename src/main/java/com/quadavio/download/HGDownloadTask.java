/*
 * Drives one resource download for a single versionId. It turns either a caller-supplied list, or
 * an update manifest plus patch table checked against local files, into a list of download entries
 * and hands that list with two listeners to the HGDownloadKtBase service. The update paths build
 * the list on the shared workThread before their start step runs there, and the newest paths also
 * count patch base files and queue deletion of files under rootPath that are missing from the
 * game-file white list on a separate one-thread executor. Service callbacks arrive through
 * hgDownloadTaskListener and hgDownloadUpdateListener, which move the integer state in
 * hgDownloadTaskInfo and send begin/leave events to EventLogManager. The package-private control
 * and query methods check that state and return negative codes when a call does not fit it, most
 * of them -100 once the state is 106. The shared semaphore is taken by the hard-cancel calls and
 * given back in onCanceled and onInterrupted.
 */
package com.quadavio.download;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGPatchFile;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGRemoteConfig;
import com.quadavio.download.contacts.HGTotalFile;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFile;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.contacts.HGUpdatePatch;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadBaseFileCount;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务控制类
 * 负责任务状态变更、初始化完整任务流程
 * 在更新时负责检查本地以及主动删除非必要文件
 */
public class HGDownloadTask {

    /**
     * Keys this task: it names the folder downloadPath/versionId that holds the record file the
     * list builders read, and it is passed to removeTask, cancel, cancelAndClear and interrupt.
     */
    private final String versionId;
    /**
     * Used by resumeDownload and netWorkChange to read the network type and by the list builders'
     * jar: branch; startDownload and the update methods use their own context argument for the
     * service call instead.
     */
    private final Context context;
    //管理下载任务的类
    private final HGDownloadTaskManagement hgDownloadTaskManagement;
    //文件md5校验工作线程
    private final ScheduledThreadPoolExecutor workThread;
    //解压路径与下载路径
    private final String decompressPath;
    /**
     * The list builders read downloadPath/versionId/versionId.json, and onCanceled with isClear
     * deletes the whole downloadPath/versionId directory.
     */
    private final String downloadPath;
    /**
     * The same object is passed to the service in every startDownload call; the white-list pass
     * adds base files to it, and its baseExist result keeps a file from deletion.
     * refreshDownloadListWithPreCheck clears it before each rebuild.
     */
    private HGDownloadBaseFileCount hgDownloadBaseFileCount = new HGDownloadBaseFileCount();
    //任务id
    private long taskId;
    //当前下载列表
    private List<HGDownloadBase> hgDownloadFileList;
    //任务最后更新时间
    private long lastUpdateTime;
    //当前下载速度
    private long downloadSpeed = -1;

    //当前已下载大小
    private long downloadSize = -1;

    //任务状态信息
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
    //总下载大小
    private long totalDownloadSize = 0;

    //当前下载任务是否允许使用移动网络
    private boolean isUseMobileData = false;
    /**
     * Sent to the service and reported as the compressed flag of leave_decompress; every update
     * method forces it to false, while startDownload takes it from its caller.
     */
    private boolean needCompress = true;
    //当前客户端资源目录
    private final String rootPath;
    //用于判断下载是否可以使用patch包
    private boolean usePatch = false;
    //任务计划
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Service front end that receives the list and both listeners and answers pause, resume,
     * cancel, interrupt, progress and unbind calls.
     */
    private final HGDownloadKtBase hgDownloadServiceKt;
    /**
     * Prefix for update() file lists when updateUrl is empty; the versioned constructors set it to
     * an empty string, so getDataJson then writes an empty URL.
     */
    private String downloadUrl;
    //用于删除文件使用
    private final ScheduledThreadPoolExecutor fileDeleteThread = new ScheduledThreadPoolExecutor(1);
    /**
     * Manifest for the update() path. When both it and hgTotalFiles are null, a folder task
     * reports version 1 in its events, otherwise version 2.
     */
    private HGUpdateFiles hgUpdateFiles;
    /**
     * Set by the startDecompress callback so begin_decompress is sent once per run and
     * leave_decompress is sent only if decompression had begun. It is cleared on success, failure,
     * pause, cancel, interrupt and every restart.
     */
    private boolean startDecompress = false;
    /**
     * Set when downloadFinish has logged leave_download, so later failure, pause, cancel or
     * interrupt callbacks do not send a second one; the start and resume paths clear it.
     */
    private boolean downloadFinish = false;
    /**
     * Shared with other tasks: tryCancel and cancelAndClearDownload take permits, and onCanceled
     * and onInterrupted each return one.
     */
    private final Semaphore semaphore;
    /**
     * Maps a resolved base-file path to the number of patch entries in the current list that use
     * it. It is written on workThread under its own lock and copied under that lock before the
     * white-list pass reads it.
     */
    private final Map<String, Integer> baseFileCache = new HashMap<>();
    /**
     * 是否为解压更新下载
     */
    private boolean isFolder = false;
    /**
     * Selects how resumeDownload rebuilds the task when the service cannot resume: 0
     * startDownload, 1 update, 2 updateV2, 3 updateV3 (updateV4 also stores 3), 4 updateV5.
     */
    private int downloadType = 0;
    /**
     * Set only by update(). refreshDownloadList prefers it, and resumeDownload passes it back to
     * update() for type 1.
     */
    private String updateUrl = "";
    /**
     * Prefix for full-file URLs in the versioned builders; patch URLs are built from patchUrl
     * instead.
     */
    private String fileUrl;
    private String patchUrl;
    /**
     * Versioned manifest of every target file; its sizes also make up checkTotalSize.
     */
    private HGTotalFiles hgTotalFiles;
    /**
     * Patch table keyed by the raw file name, including any query string; a file whose name is not
     * a key is always fetched whole.
     */
    private HGPatchInfo hgPatchInfo;
    /**
     * Passed to the service by updateV3, updateV4 and updateV5 and reused by resumeDownload;
     * startDownload, update and updateV2 pass 1.
     */
    private int checkType = 1;
    /**
     * Pre-check mode used only by refreshDownloadListV4 through shouldSkipExistingFile.
     */
    private int preCheckType = 1;
    /**
     * When true, refreshDownloadListWithPreCheck calls setIsSkip(true) on every entry that would
     * fetch a whole file, whether or not a copy already exists.
     */
    private boolean onlyPatch = false;

    /**
     * Directories searched in order for patch base files. Entries that getString rejects are
     * skipped, and a null or empty array means no base can be found, so every listed file falls
     * back to a full download.
     */
    private JSONArray basePath;
    /**
     * White-list entries, each a path under rootPath with the file names allowed there; a
     * non-empty list turns on the deletion pass in refreshDownloadListWithPreCheck.
     */
    private List<HGGameFile> hgGameFiles;

    /**
     * Sum of hgTotalFiles sizes written by resetCheckProgress; denominator of getCheckProgress.
     */
    private final AtomicLong checkTotalSize = new AtomicLong(0);
    /**
     * Sizes of the files examined so far by refreshDownloadListWithPreCheck; numerator of
     * getCheckProgress.
     */
    private final AtomicLong checkedSize = new AtomicLong(0);

    /**
     * 初始化任务
     *
     * @param context                      上下文
     * @param hgDownloadTaskManagement     任务管理类
     * @param versionId                    版本id
     * @param taskId                       任务id
     * @param downloadPath                 下载路径
     * @param decompressPath               解压路径
     * @param rootPath                     客户端资源目录
     * @param usePatch                     是否使用patch
     * @param lastUpdateTime               上次更新时间
     * @param hgDownloadFileList           当前下载列表
     * @param semaphore                    共享信号变量
     * @param hgDownloadServiceKt          传给manager的input对象
     * @param workThread                   用于校验下载文件是否完整（只是用来用二进制和md5一致性比对的）
     */
    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement,
                          String versionId, long taskId, String downloadPath, String decompressPath,
                          String rootPath, boolean usePatch, long lastUpdateTime,
                          List<HGDownloadBase> hgDownloadFileList,
                          Semaphore semaphore, HGDownloadKtBase hgDownloadServiceKt,
                          ScheduledThreadPoolExecutor workThread, boolean needCompress, String downloadUrl) {
        // Takes taskId and lastUpdateTime from the caller instead of the clock, matching the
        // fields getDataJson writes.
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.taskId = taskId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.lastUpdateTime = lastUpdateTime;
        this.workThread = workThread;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.downloadUrl = downloadUrl;
        //根据是否使用移动网络以及下载列表给定任务的初始状态
        if (isUseMobileData)
            hgDownloadTaskInfo.setState(102);
        else
            hgDownloadTaskInfo.setState(113);


        // isUseMobileData is still its initial false here, so the state above is always 113. A
        // null list replaces it with 209, which resumeDownload answers with -201 and canBeResume
        // accepts.
        if (hgDownloadFileList == null) {
            hgDownloadTaskInfo.setState(209);
        } else {
            // 统计总下载大小
            for (HGDownloadBase hgDownloadBase :
                    hgDownloadFileList) {
                // Each entry counts by type: folder and update entries add patchSize, and anything
                // else is cast to HGDownloadFile and adds size. For example, a folder with
                // patchSize 40 and a file of size 60 give a total of 100.
                if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                    totalDownloadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
                } else if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                    totalDownloadSize += ((HGDownloadUpdate) hgDownloadBase).patchSize;
                } else {
                    totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase).size;
                }
            }
        }
    }

    /**
     * 用于更新模式下，初始化任务
     * @param context                       上下文
     * @param hgDownloadTaskManagement      任务管理者
     * @param versionId                     版本id
     * @param downloadPath                  下载路径
     * @param decompressPath                解压路径
     * @param rootPath                      客户端资源路径
     * @param usePatch                      是否使用Patch文件
     * @param downloadUrl             资源下载地址
     * @param hgUpdateFiles           file list解析的对象
     * @param semaphore               共享信号量
     * @param hgDownloadServiceKt     传给manager的input对象
     * @param workThread              用于校验下载文件是否完整（只是用来用二进制和md5一致性比对的）
     */
    public HGDownloadTask(Context context,
                          HGDownloadTaskManagement hgDownloadTaskManagement,
                          String versionId,
                          String downloadPath,
                          String decompressPath,
                          String rootPath,
                          boolean usePatch,
                          String downloadUrl,
                          HGUpdateFiles hgUpdateFiles,
                          Semaphore semaphore,
                          HGDownloadKtBase hgDownloadServiceKt,
                          ScheduledThreadPoolExecutor workThread) {
        // Update-mode constructor. The list starts empty and is filled by refreshDownloadList on
        // workThread, so totals read right after construction can still be 0.
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = new ArrayList<>();
        this.hgUpdateFiles = hgUpdateFiles;
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        // A clock-based id; the start methods replace taskId only when it is 0.
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = downloadUrl;

        if (isUseMobileData)
            hgDownloadTaskInfo.setState(102);
        else
            hgDownloadTaskInfo.setState(113);
        // Only queued: with a null workThread nothing is built and the list stays empty.
        refreshDownloadList();

    }

    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement, String versionId,
                          String downloadPath, String decompressPath, String rootPath, boolean usePatch,
                          List<HGDownloadBase> hgDownloadFileList, Semaphore semaphore,
                          HGDownloadKtBase hgDownloadServiceKt, ScheduledThreadPoolExecutor workThread,
                          String downloadUrl) {
        // Same as the first constructor but with clock-based ids and no 209 state. The loop below
        // reads the list directly, so the caller must pass a non-null list.
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = downloadUrl;
        if (isUseMobileData)
            hgDownloadTaskInfo.setState(102);
        else
            hgDownloadTaskInfo.setState(113);
        for (HGDownloadBase hgDownloadBase :
                hgDownloadFileList) {
            if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                this.totalDownloadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
            } else if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                this.totalDownloadSize += ((HGDownloadUpdate) hgDownloadBase).patchSize;
            } else {
                this.totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase).size;
            }
        }
    }


    /**
     * 使用资源版本化后，使用此构造器
     */

    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement, JSONArray basePath, String versionId,
                          String downloadPath, String decompressPath, String rootPath, boolean usePatch,
                          String fileUrl, String patchUrl, HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo, Semaphore semaphore,
                          HGDownloadKtBase hgDownloadServiceKt, ScheduledThreadPoolExecutor workThread) {
        // Versioned constructor: fileUrl and patchUrl are used in place of downloadUrl, which is
        // set empty.
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = new ArrayList<>();
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = "";
        this.fileUrl = fileUrl;
        this.patchUrl = patchUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;

        this.basePath = basePath;

        if (isUseMobileData)
            hgDownloadTaskInfo.setState(102);
        else
            hgDownloadTaskInfo.setState(113);
        // Builds the list from hgTotalFiles and hgPatchInfo on workThread, with neither base
        // counting nor white-list deletion.
        refreshDownloadListV2();
    }

    /**
     * 开始白名单机制
     */

    public HGDownloadTask(Context context, HGDownloadTaskManagement hgDownloadTaskManagement, JSONArray basePath, String versionId,
                          String downloadPath, String decompressPath, String rootPath, boolean usePatch,
                          String fileUrl, String patchUrl, HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo, Semaphore semaphore,
                          HGDownloadKtBase hgDownloadServiceKt, ScheduledThreadPoolExecutor workThread, List<HGGameFile> hgGameFiles) {
        // White-list constructor. It stores hgGameFiles but builds no list, so the list stays
        // empty until updateV4 or updateV5 runs a pre-check rebuild.
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = new ArrayList<>();
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = "";
        this.fileUrl = fileUrl;
        this.patchUrl = patchUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;

        this.basePath = basePath;

        this.hgGameFiles = hgGameFiles;

        if (isUseMobileData)
            hgDownloadTaskInfo.setState(102);
        else
            hgDownloadTaskInfo.setState(113);
    }

    public HGDownloadTaskInfo getHgDownloadTaskInfo() {
        return this.hgDownloadTaskInfo;
    }


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Serialises the id, times, paths and flags. downloadPath and the file list are not included,
     * so whoever rebuilds a task from this must supply them. Any exception from put makes it
     * return null rather than a partial object.
     */
    public JSONObject getDataJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", this.taskId);
            jsonObject.put("versionId", this.versionId);
            jsonObject.put("lastUpdateTime", this.lastUpdateTime);
            jsonObject.put("decompressPath", this.decompressPath);
            jsonObject.put("needCompress", this.needCompress);
            jsonObject.put("usePatch", this.usePatch);
            jsonObject.put("rootPath", this.rootPath);
            jsonObject.put("downloadUrl", this.downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    long getTaskId() {
        return this.taskId;
    }

    /**
     * Starts or restarts a plain list download. It is allowed from 102, 106, 113 and any state of
     * 200 or more; from any other state, such as 101, it returns -101 and changes nothing.
     * Otherwise it returns taskId, including when the mobile-data rule blocks the start.
     */
    synchronized long startDownload(final Context context,
                                    List<HGDownloadBase> hgDownloadFileList,
                                    boolean isUseMobileData,
                                    boolean needCompress,
                                    boolean isFolder) {
        //对任务状态进行检查,检查是否允许进行下载开始操作（比起resume那里多加了一个判断）
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.isFolder = isFolder;
        this.downloadType = 0;
        // Clears the statically held exception record so failed() reports only errors from this
        // run.
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        // The caller's list replaces the stored one; resumeDownload passes the current list back
        // in for type 0.
        this.hgDownloadFileList = hgDownloadFileList;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();
        // A task created with id 0 gets a clock-based id here; a non-zero id is kept across
        // restarts, so the service sees the same id again.
        if (taskId == 0)
            this.taskId = System.currentTimeMillis();


        // Reset for this run. In the start branch it stays 0 until the service calls
        // setDownloadTotalSize; the blocked branch sums it again from the list.
        this.totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        // Starts unless mobile data is forbidden and the helper reports exactly "Mobile data"; a
        // null result also starts.
        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            // The task info is cleared before 107 is set; 107 is a state canBeInterrupted rejects
            // and getCheckProgress requires.
            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            // Both flags restart per run. Left set from an earlier run, they would suppress this
            // run's leave_download and begin_decompress events.
            this.startDecompress = false;
            this.downloadFinish = false;
            // On API 33 and above, notification permission is requested only when it is not
            // granted (a result other than 0), the context is an Activity, and no rationale should
            // be shown. The result goes to the Activity with request code 1 and is not awaited.
            // The service call below passes false and check type 1, where the update methods pass
            // true.
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            //再次调用开始下载，启动服务，开始下载
            hgDownloadServiceKt.startDownload(
                    context,
                    versionId,
                    downloadPath,
                    decompressPath,
                    rootPath,
                    usePatch,
                    this.hgDownloadFileList,
                    this.taskId,
                    this.isUseMobileData,
                    this.needCompress,
                    this.isFolder,
                    false,
                    1,
                    hgDownloadUpdateListener,
                    hgDownloadTaskListener,
                    hgDownloadBaseFileCount
            );

            // begin_download carries version 0 for non-folder tasks, 1 for folder tasks with
            // neither manifest and 2 otherwise; the listener events use the same mapping.
            HashMap<String, Object> begin_download_param = new HashMap<>();
            if (!this.isFolder) {
                begin_download_param.put("version", 0);
            } else {
                if (this.hgUpdateFiles == null && this.hgTotalFiles == null) {
                    begin_download_param.put("version", 1);
                } else {
                    begin_download_param.put("version", 2);
                }
            }
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Blocked by the mobile-data rule: nothing starts and the state is kept, but the total
            // is summed from the list so getTotalDownloadSize can still answer.
            this.totalDownloadSize = 0;
            for (HGDownloadBase hgDownloadBase :
                    hgDownloadFileList) {
                if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_FOLDER) {
                    this.totalDownloadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
                } else if (hgDownloadBase.getType() == HGDownloadConst.DownloadTaskKey.TYPE_UPDATE) {
                    this.totalDownloadSize += ((HGDownloadUpdate) hgDownloadBase).patchSize;
                } else {
                    this.totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase).size;
                }
            }
        }
        return this.taskId;
    }

    /**
     * Starts an update from an HGUpdateFiles manifest checked against rootPath. It uses the same
     * state gate and -101 result as startDownload, forces folder mode without compression, and
     * records type 1 so resumeDownload can rebuild through this method.
     */
    synchronized long update(final Context context, final String downloadUrl, final HGUpdateFiles hgUpdateFiles, boolean isUseMobileData) {
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = false;
        this.isFolder = true;
        this.downloadType = 1;
        // Stored so a restart from resumeDownload calls update() with the same URL.
        this.updateUrl = downloadUrl;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        this.hgUpdateFiles = hgUpdateFiles;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();

        // As in startDownload, an existing non-zero id is kept across restarts.
        if (taskId == 0)
            taskId = System.currentTimeMillis();


        totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        // Same network rule as startDownload; in the blocked branch only the list is rebuilt.
        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            this.startDecompress = false;
            this.downloadFinish = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            // The refresh is queued before the start runnable on the same executor, so the list is
            // rebuilt from the URL and files passed here.
            refreshDownloadList();
            // When the rebuilt list is empty the service is never started. downloadFinish is
            // called directly and, because the list is empty, sets 105.
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!hgDownloadFileList.isEmpty())
                        hgDownloadServiceKt.startDownload(
                                context,
                                versionId,
                                downloadPath,
                                decompressPath,
                                rootPath,
                                usePatch,
                                hgDownloadFileList,
                                taskId,
                                isUseMobileData,
                                needCompress,
                                isFolder,
                                true,
                                1,
                                hgDownloadUpdateListener,
                                hgDownloadTaskListener,
                                hgDownloadBaseFileCount
                        );
                    else
                        hgDownloadTaskListener.downloadFinish(taskId);
                }
            });

            // Fixed at version 2 for every update path, without the folder and manifest test used
            // by startDownload.
            HashMap<String, Object> begin_download_param = new HashMap<>();
            begin_download_param.put("version", 2);
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Mobile data is blocked: the list and total are rebuilt, no start is queued and the
            // state stays as it was.
            refreshDownloadList();
        }

        return this.taskId;
    }

    /**
     * Versioned update without a white list. It uses the same gate, records type 2, and builds the
     * list with refreshDownloadListV2, where the existing-file check runs only when no record file
     * exists yet.
     */
    synchronized long updateV2(final Context context, String fileUrl, String patchUrl,
                               HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo,
                               boolean isUseMobileData) {
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = false;
        this.isFolder = true;
        this.downloadType = 2;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        this.patchUrl = patchUrl;
        this.fileUrl = fileUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();

        if (taskId == 0)
            taskId = System.currentTimeMillis();


        totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            this.startDecompress = false;
            this.downloadFinish = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            refreshDownloadListV2();
            // Same start step as update(), passing check type 1 to the service.
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!hgDownloadFileList.isEmpty())
                        hgDownloadServiceKt.startDownload(
                                context,
                                versionId,
                                downloadPath,
                                decompressPath,
                                rootPath,
                                usePatch,
                                hgDownloadFileList,
                                taskId,
                                isUseMobileData,
                                needCompress,
                                isFolder,
                                true,
                                1,
                                hgDownloadUpdateListener,
                                hgDownloadTaskListener,
                                hgDownloadBaseFileCount
                        );
                    else
                        hgDownloadTaskListener.downloadFinish(taskId);
                }
            });

            HashMap<String, Object> begin_download_param = new HashMap<>();
            begin_download_param.put("version", 2);
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Blocked branch: rebuild only, no start.
            refreshDownloadListV2();
        }

        return this.taskId;
    }

    /**
     * Like updateV2, but it records type 3 and passes the caller's checkType to the service; the
     * list still comes from refreshDownloadListV2.
     */
    synchronized long updateV3(final Context context, String fileUrl, String patchUrl,
                               HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo,
                               boolean isUseMobileData, int checkType) {
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = false;
        this.isFolder = true;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        this.patchUrl = patchUrl;
        this.fileUrl = fileUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;
        // Type 3 is also what updateV4 stores.
        this.downloadType = 3;
        this.checkType = checkType;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();

        if (taskId == 0)
            taskId = System.currentTimeMillis();


        totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            this.startDecompress = false;
            this.downloadFinish = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            refreshDownloadListV2();
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!hgDownloadFileList.isEmpty())
                        hgDownloadServiceKt.startDownload(
                                context,
                                versionId,
                                downloadPath,
                                decompressPath,
                                rootPath,
                                usePatch,
                                hgDownloadFileList,
                                taskId,
                                isUseMobileData,
                                needCompress,
                                isFolder,
                                true,
                                checkType,
                                hgDownloadUpdateListener,
                                hgDownloadTaskListener,
                                hgDownloadBaseFileCount
                        );
                    else
                        hgDownloadTaskListener.downloadFinish(taskId);
                }
            });

            HashMap<String, Object> begin_download_param = new HashMap<>();
            begin_download_param.put("version", 2);
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Blocked branch: the list is rebuilt and nothing is queued to start.
            refreshDownloadListV2();
        }

        return this.taskId;
    }

    /**
     * Adds the game-file white list: the rebuild also counts patch base files and queues deletion
     * of files under rootPath that are outside the list. It records type 3, the same as updateV3,
     * so a restart from resumeDownload goes through updateV3 and refreshDownloadListV2.
     */
    synchronized long updateV4(final Context context, String fileUrl, String patchUrl,
                               HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo,
                               boolean isUseMobileData, int checkType, List<HGGameFile> hgGameFiles) {
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = false;
        this.isFolder = true;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        this.patchUrl = patchUrl;
        this.fileUrl = fileUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;
        this.downloadType = 3;
        this.checkType = checkType;
        this.hgGameFiles = hgGameFiles;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();

        if (taskId == 0)
            taskId = System.currentTimeMillis();


        totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            // Fills checkTotalSize from the new hgTotalFiles before the rebuild starts adding to
            // checkedSize, so getCheckProgress has its denominator while the state is 107.
            resetCheckProgress();
            this.startDecompress = false;
            this.downloadFinish = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            // Pre-check rebuild without preCheckType: the existing-file test uses
            // checkSizeIfFileExist for every entry.
            refreshDownloadListV3();
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!hgDownloadFileList.isEmpty()) {
                        // Every entry from refreshDownloadListWithPreCheck is an HGDownloadUpdate,
                        // so this logging cast holds for lists from that builder.
                        for (HGDownloadBase hgDownloadBase : hgDownloadFileList) {
                            HGDownloadUpdate hgDownloadUpdate = (HGDownloadUpdate) hgDownloadBase;
                            LogHelper.Log(LogConst.WLOG, "downloadUrl is" + hgDownloadUpdate.patchUrl);
                            LogHelper.Log(LogConst.WLOG, "downloadUrl is" + hgDownloadUpdate.base);
                        }
                        hgDownloadServiceKt.startDownload(
                                context,
                                versionId,
                                downloadPath,
                                decompressPath,
                                rootPath,
                                usePatch,
                                hgDownloadFileList,
                                taskId,
                                isUseMobileData,
                                needCompress,
                                isFolder,
                                true,
                                checkType,
                                hgDownloadUpdateListener,
                                hgDownloadTaskListener,
                                hgDownloadBaseFileCount
                        );
                    } else
                        hgDownloadTaskListener.downloadFinish(taskId);
                }
            });

            HashMap<String, Object> begin_download_param = new HashMap<>();
            begin_download_param.put("version", 2);
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Blocked branch: rebuild only. The rebuild still runs the white-list deletion when
            // hgGameFiles is non-empty, even though no download starts.
            refreshDownloadListV3();
        }

        return this.taskId;
    }

    /**
     * Newest update path: updateV4 plus a pre-check mode and onlyPatch. It records type 4 so
     * resumeDownload calls it again with the stored values.
     */
    synchronized long updateV5(final Context context, String fileUrl, String patchUrl,
                               HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo,
                               boolean isUseMobileData, int checkType, List<HGGameFile> hgGameFiles,
                               int preCheckType, boolean onlyPatch) {
        if (hgDownloadTaskInfo.getState() != 102 &&
                hgDownloadTaskInfo.getState() < 200 &&
                hgDownloadTaskInfo.getState() != 106 &&
                hgDownloadTaskInfo.getState() != 113)
            return -101;

        this.isUseMobileData = isUseMobileData;
        this.needCompress = false;
        this.isFolder = true;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        this.patchUrl = patchUrl;
        this.fileUrl = fileUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;
        this.downloadType = 4;
        this.checkType = checkType;
        // 预检查方式只接受1或2，其余按1处理
        this.preCheckType = preCheckType == 1 ||
                preCheckType == 2 ?
                preCheckType : 1;
        // With onlyPatch set, entries that would fetch a whole file are marked skip during the
        // rebuild.
        this.onlyPatch = onlyPatch;
        this.hgGameFiles = hgGameFiles;
        this.lastUpdateTime = System.currentTimeMillis();
        this.hgDownloadTaskManagement.updateTaskMap();

        if (taskId == 0)
            taskId = System.currentTimeMillis();


        totalDownloadSize = 0;
        String networkType = HGDownloadKt.isWifiConnected(context);

        if (isUseMobileData || networkType == null || !networkType.equals("Mobile data")) {


            hgDownloadTaskInfo.clear();
            //表示从准备下载开始（包括初始化完整下载任务）
            hgDownloadTaskInfo.setState(107);
            // Same progress reset as updateV4, done before the rebuild is queued.
            resetCheckProgress();
            this.startDecompress = false;
            this.downloadFinish = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    if (context instanceof Activity) {
                        if (!((Activity) context).shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                            // 申请权限。
                            ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                        }
                    }
                }
            }
            // Pre-check rebuild that passes preCheckType to checkFileIfExistByPreCheckType.
            refreshDownloadListV4();
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (!hgDownloadFileList.isEmpty()) {
                        for (HGDownloadBase hgDownloadBase : hgDownloadFileList) {
                            HGDownloadUpdate hgDownloadUpdate = (HGDownloadUpdate) hgDownloadBase;
                            LogHelper.Log(LogConst.WLOG, "downloadUrl is" + hgDownloadUpdate.patchUrl);
                            LogHelper.Log(LogConst.WLOG, "downloadUrl is" + hgDownloadUpdate.base);
                        }
                        hgDownloadServiceKt.startDownload(
                                context,
                                versionId,
                                downloadPath,
                                decompressPath,
                                rootPath,
                                usePatch,
                                hgDownloadFileList,
                                taskId,
                                isUseMobileData,
                                needCompress,
                                isFolder,
                                true,
                                checkType,
                                hgDownloadUpdateListener,
                                hgDownloadTaskListener,
                                hgDownloadBaseFileCount
                        );
                    } else
                        hgDownloadTaskListener.downloadFinish(taskId);
                }
            });

            HashMap<String, Object> begin_download_param = new HashMap<>();
            begin_download_param.put("version", 2);
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // Blocked branch: rebuild only, which still deletes files outside the white list when
            // one is set.
            refreshDownloadListV4();
        }

        return this.taskId;
    }

    /**
     * Builds update() entries on workThread. Each manifest file's copy under rootPath is compared
     * by size (diffType 1) or MD5. A matching file gets no entry; a stale or missing one gets a
     * patch entry when one of its listed bases under rootPath matches, otherwise a full-file
     * entry. totalDownloadSize sums the chosen patch or file sizes.
     */
    private void refreshDownloadList() {
        if (workThread != null) workThread.execute(new Runnable() {
            @Override
            public void run() {
                // Returns before clearing, so with no manifest the previous list and total stay.
                if (hgUpdateFiles == null) return;
                final String baseUrl = TextUtils.isEmpty(updateUrl) ? downloadUrl : updateUrl;
                // Total and list both restart empty, so a repeated rebuild does not count files
                // twice.
                totalDownloadSize = 0;
                hgDownloadFileList.clear();
                // 读取已记录的下载信息，复用之前的文件名
                File uuidFile = new File(downloadPath + "/" + versionId + "/" + versionId + ".json");
                // The record file's downloadData object maps each download URL to an object whose
                // fileName is reused for the same URL. A read or parse error, or no downloadData
                // key, leaves jsonObject null, and every entry then gets a new UUID name.
                JSONObject jsonObject = null;
                if (uuidFile.exists()) {

                    StringBuilder data = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(uuidFile));              //构造一个BufferedReader类来读取文件
                        String s = null;
                        while ((s = br.readLine()) != null) {                             //使用readLine方法，一次读一行
                            data.append(s);
                        }
                        jsonObject = new JSONObject(data.toString());

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    }
                    if (jsonObject != null && jsonObject.has("downloadData")) {
                        try {
                            jsonObject = jsonObject.getJSONObject("downloadData");
                        } catch (JSONException e) {
                            LogHelper.Log(LogConst.ELOG, e.toString());
                            jsonObject = null;
                        }
                    } else {
                        jsonObject = null;
                    }

                }
                //记录已有的文件地址
                for (HGUpdateFile hgUpdateFile :
                        hgUpdateFiles.hgUpdateFiles) {
                    String filePath;
                    // Joins rootPath and the manifest name with one slash; for example, "/r" and
                    // "a/b.dat" give "/r/a/b.dat". A leading slash on the name is not trimmed
                    // here.
                    if (rootPath.endsWith("/")) {
                        filePath = rootPath + hgUpdateFile.name;
                    } else {
                        filePath = rootPath + "/" + hgUpdateFile.name;
                    }

                    //校验原始程序，若匹配则跳过
                    File diffFile = new File(filePath);
                    boolean isNeedUpdate = false;
                    String md5;

                    if (diffFile.exists()) {

                        // diffType 1 compares only the length with size; any other diffType
                        // computes an MD5 of the local file.
                        if (hgUpdateFile.diffType == 1) {
                            if (diffFile.length() != hgUpdateFile.size) {
                                isNeedUpdate = true;
                            }
                        } else {
                            md5 = HGDownloadKt.getFileMD5(filePath);
                            // The manifest MD5 is lowercased before the compare, so a match needs
                            // getFileMD5 to return lowercase hex; a null MD5 counts as a mismatch.
                            if (md5 == null || !md5.equals(hgUpdateFile.md5.toLowerCase())) {
                                isNeedUpdate = true;
                            }
                        }

                    } else {
                        isNeedUpdate = true;
                    }


                    if (isNeedUpdate) {
                        boolean usePatchFile = false;
                        // Patches are tried in manifest order and the first whose base matches is
                        // used. Each base path is resolved under rootPath after one leading slash
                        // is dropped.
                        if (!hgUpdateFile.patches.isEmpty()) {
                            //说明本文件是通过patch下载的
                            for (HGUpdatePatch hgUpdatePatch :
                                    hgUpdateFile.patches) {
                                String patchFile = hgUpdatePatch.base;
                                if (patchFile.startsWith("/")) {
                                    patchFile = patchFile.substring(1);
                                }
                                if (rootPath.endsWith("/")) {
                                    patchFile = rootPath + patchFile;
                                } else {
                                    patchFile = rootPath + "/" + patchFile;
                                }
                                File patchFileF = new File(patchFile);
                                // A missing base moves on to the next patch, as does a base that
                                // fails the size or MD5 check below.
                                if (patchFileF.exists()) {
                                    if (hgUpdateFile.diffType == 1) {
                                        //若大小不对则跳出，继续向下走
                                        if (patchFileF.length() != hgUpdatePatch.base_size)
                                            continue;
                                    } else {
                                        md5 = HGDownloadKt.getFileMD5(patchFile);
                                        if (md5 == null || !md5.equals(hgUpdatePatch.base_md5.toLowerCase()))
                                            continue;
                                    }
                                    // The patch size, not the full file size, counts toward the
                                    // total.
                                    totalDownloadSize += hgUpdatePatch.patch_size;
                                    String lastFile = hgUpdatePatch.patch;
                                    if (lastFile.startsWith("/")) {
                                        lastFile = lastFile.substring(1);
                                    }
                                    // update() keeps its own URL in updateUrl, which is used when
                                    // set. Otherwise this is the downloadUrl field from the constructor.
                                    if (baseUrl.endsWith("/")) {
                                        lastFile = baseUrl + lastFile;
                                    } else {
                                        lastFile = baseUrl + "/" + lastFile;
                                    }
                                    // A fresh UUID is the local name unless the record file has an
                                    // entry for this exact URL.
                                    String fileName = UUID.randomUUID().toString();
                                    if (jsonObject != null && jsonObject.has(lastFile)) {
                                        try {
                                            fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                        } catch (JSONException e) {
                                            LogHelper.Log(LogConst.ELOG, e.toString());
                                        }
                                    }
                                    // Patch entry: it carries the base as listed in the manifest
                                    // (not joined to rootPath) and the target file's MD5 for
                                    // checking the result.
                                    hgDownloadFileList.add(new HGDownloadUpdate(lastFile, hgUpdatePatch.patch_size, hgUpdateFile.name, hgUpdateFile.fileId, true, fileName, hgUpdatePatch.base, hgUpdateFile.md5));
                                    usePatchFile = true;
                                    break;
                                }
                            }
                        }
                        //没有可用的patch时下载完整文件
                        if (!usePatchFile) {
                            // No usable patch (none listed, or no base matched): the whole file is
                            // fetched from baseUrl plus the manifest name, with one leading slash
                            // dropped.
                            totalDownloadSize += hgUpdateFile.size;
                            String lastFile = hgUpdateFile.name;
                            if (lastFile.startsWith("/")) {
                                lastFile = lastFile.substring(1);
                            }
                            if (baseUrl.endsWith("/")) {
                                lastFile = baseUrl + lastFile;
                            } else {
                                lastFile = baseUrl + "/" + lastFile;
                            }
                            String fileName = UUID.randomUUID().toString();
                            if (jsonObject != null && jsonObject.has(lastFile)) {
                                try {
                                    fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                } catch (JSONException e) {
                                    LogHelper.Log(LogConst.ELOG, e.toString());
                                }
                            }
                            // Full-file entry, with empty base and MD5 strings.
                            hgDownloadFileList.add(new HGDownloadUpdate(lastFile, hgUpdateFile.size, hgUpdateFile.name, hgUpdateFile.fileId, false, fileName, "", ""));
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds entries for the versioned manifest on workThread. Every file in hgTotalFiles gets
     * exactly one entry: a patch entry when hgPatchInfo lists it and a base in some basePath
     * directory matches, otherwise a full-file entry from fileUrl. Unlike refreshDownloadList,
     * files already in place are not left out but marked skip, and only when no record file
     * existed.
     */
    private void refreshDownloadListV2() {
        if (workThread != null) workThread.execute(new Runnable() {
            @Override
            public void run() {
                // Returns before clearing when there is no manifest, so the previous list stays.
                if (hgTotalFiles == null) return;
                totalDownloadSize = 0;
                hgDownloadFileList.clear();
                // 读取已记录的下载信息，复用之前的文件名
                File uuidFile = new File(downloadPath + "/" + versionId + "/" + versionId + ".json");
                JSONObject jsonObject = null;
                // isExist records that a record file was found, even one that fails to parse; the
                // skip checks below run only when it is false.
                boolean isExist = false;
                if (uuidFile.exists()) {
                    isExist = true;
                    StringBuilder data = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(uuidFile));              //构造一个BufferedReader类来读取文件
                        String s = null;
                        while ((s = br.readLine()) != null) {                             //使用readLine方法，一次读一行
                            data.append(s);
                        }
                        jsonObject = new JSONObject(data.toString());

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonObject = null;
                    }
                    if (jsonObject != null && jsonObject.has("downloadData")) {
                        try {
                            jsonObject = jsonObject.getJSONObject("downloadData");
                        } catch (JSONException e) {
                            LogHelper.Log(LogConst.ELOG, e.toString());
                            jsonObject = null;
                        }
                    } else {
                        jsonObject = null;
                    }

                }
                //记录已有的文件地址
                if (hgTotalFiles == null || hgTotalFiles.hgTotalFiles.isEmpty()) {
                    // An empty manifest returns with an empty list, so the update methods' start
                    // step calls downloadFinish instead of starting the service.
                    return;
                }
                for (HGTotalFile hgUpdateFile :
                        hgTotalFiles.hgTotalFiles) {
                    // The query string is stripped only for the local check in decompressPath;
                    // URLs and the patch-table lookup use the raw name.
                    String queryStripName = HGDownloadKt.removeQueryString(hgUpdateFile.name);
                    if (hgPatchInfo.hgPatchFileMap.containsKey(hgUpdateFile.name)) {
                        // 检查base文件存在
                        boolean isNeedUpdate = false;
                        boolean basePathFileExist = false;
                        List<String> basePathList = new ArrayList<>();
                        // basePathList is rebuilt from the same JSONArray for every patched file.
                        if (basePath != null && basePath.length() > 0) {
                            for (int i = 0; i < basePath.length(); i++) {
                                try {
                                    basePathList.add(basePath.getString(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        HGPatchFile hgPatchFile = hgPatchInfo.hgPatchFileMap.get(hgUpdateFile.name);
                        // The loops go through patches in listed order and, for each, base
                        // directories in basePath order; the first base that exists and matches
                        // wins and ends both loops.
                        if (hgPatchFile != null && !hgPatchFile.patches.isEmpty()) {
                            for (HGUpdatePatch hgUpdatePatch :
                                    hgPatchFile.patches) {
                                // md5 and size are reset for each patch; for diffType 1 no MD5 is
                                // computed.
                                String md5 = null;
                                long basePathFileSize = 0;
                                for (String basePathItem :
                                        basePathList) {
                                    String patchFile = hgUpdatePatch.base;
                                    if (patchFile.startsWith("/")) {
                                        patchFile = patchFile.substring(1);
                                    }
                                    if (basePathItem.endsWith("/")) {
                                        patchFile = basePathItem + patchFile;
                                    } else {
                                        patchFile = basePathItem + "/" + patchFile;
                                    }

                                    // 检查资源模式
                                    boolean isAssetsFile = patchFile.startsWith("jar:") && HGRemoteConfig.getInstance().getUseAssets();

                                    //校验原始程序，若匹配则跳过
                                    if (isAssetsFile) {
                                        // A "jar:" base goes through the URI helpers only when
                                        // remote config enables assets; otherwise the same string
                                        // is checked as a plain file path.
                                        basePathFileExist = HGDownloadKt.isUriExists(context, patchFile);
                                        if (basePathFileExist) {
                                            LogHelper.Log(LogConst.DLOG, "[AssetDebug] find base: " + System.identityHashCode(context.getAssets()));
                                            basePathFileSize = HGDownloadKt.getJarFileSize(patchFile);

                                            if (hgPatchFile.diffType != 1) {
                                                md5 = HGDownloadKt.getJarFileMD5(patchFile);
                                            }
                                        }
                                    } else {
                                        // Plain file base: existence and length come from
                                        // java.io.File.
                                        File patchFileF = new File(patchFile);
                                        basePathFileExist = patchFileF.exists();
                                        if (basePathFileExist) {
                                            basePathFileSize = patchFileF.length();

                                            if (hgPatchFile.diffType != 1) {
                                                md5 = HGDownloadKt.getFileMD5(patchFile);
                                            }
                                        }
                                    }

                                    // A base that exists but fails the size (diffType 1) or MD5
                                    // check is logged, and the next base directory is tried.
                                    if (basePathFileExist) {
                                        if (hgPatchFile.diffType == 1) {
                                            //若大小不对则跳出，继续向下走
                                            if (basePathFileSize != hgUpdatePatch.base_size) {
                                                LogHelper.Log(LogConst.WLOG, "basePath size check error");
                                                LogHelper.Log(LogConst.WLOG, "basePath size :" + basePathFileSize);
                                                LogHelper.Log(LogConst.WLOG, "except size:" + hgUpdatePatch.base_size);
                                                continue;
                                            }
                                        } else {
                                            if (md5 == null || !md5.equals(hgUpdatePatch.base_md5.toLowerCase())) {
                                                LogHelper.Log(LogConst.WLOG, "basePath md5 check error");
                                                LogHelper.Log(LogConst.WLOG, "basePath md5 :" + md5);
                                                LogHelper.Log(LogConst.WLOG, "except md5:" + hgUpdatePatch.base_md5);
                                                continue;
                                            }
                                        }
                                        // The patch URL is patchUrl plus the patch path with one
                                        // leading slash dropped; for example, "p/" and "/x.diff"
                                        // give "p/x.diff".
                                        totalDownloadSize += hgUpdatePatch.patch_size;
                                        String lastFile = hgUpdatePatch.patch;
                                        if (lastFile.startsWith("/")) {
                                            lastFile = lastFile.substring(1);
                                        }
                                        if (patchUrl.endsWith("/")) {
                                            lastFile = patchUrl + lastFile;
                                        } else {
                                            lastFile = patchUrl + "/" + lastFile;
                                        }
                                        String fileName = UUID.randomUUID().toString();
                                        if (jsonObject != null && jsonObject.has(lastFile)) {
                                            try {
                                                fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                            } catch (JSONException e) {
                                                LogHelper.Log(LogConst.ELOG, e.toString());
                                            }
                                        }
                                        // Unlike refreshDownloadList, the stored base is the fully
                                        // resolved path, possibly a jar: URI, and an extra true
                                        // flag is passed.
                                        HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(
                                                lastFile,
                                                hgUpdatePatch.patch_size,
                                                hgUpdateFile.name,
                                                hgUpdateFile.fileId,
                                                true,
                                                fileName,
                                                patchFile,
                                                true,
                                                hgUpdateFile.md5
                                        );
                                        // Only on a first run, with no record file, is the
                                        // decompressed copy checked. A match keeps the entry in
                                        // the list and in totalDownloadSize but marks it skip.
                                        if (!isExist && HGDownloadKt.checkSizeIfFileExist(decompressPath, queryStripName, hgUpdateFile.size, hgUpdateFile.md5)) {
                                            hgDownloadUpdate.setIsSkip(true);
                                        }
                                        hgDownloadFileList.add(hgDownloadUpdate);
                                        isNeedUpdate = true;
                                        break;
                                    } else {
                                        LogHelper.Log(LogConst.WLOG, "basePath not exist:" + patchFile);
                                    }
                                }
                                // Carries the inner break outward, so each file gets at most one
                                // patch entry.
                                if (isNeedUpdate) {
                                    break;
                                }

                            }
                        }
                        // No patch matched, or the table entry was null or had no patches: fall
                        // back to the full file from fileUrl.
                        if (!isNeedUpdate) {
                            totalDownloadSize += hgUpdateFile.size;
                            String lastFile = hgUpdateFile.name;
                            if (lastFile.startsWith("/")) {
                                lastFile = lastFile.substring(1);
                            }
                            if (fileUrl.endsWith("/")) {
                                lastFile = fileUrl + lastFile;
                            } else {
                                lastFile = fileUrl + "/" + lastFile;
                            }
                            String fileName = UUID.randomUUID().toString();
                            if (jsonObject != null && jsonObject.has(lastFile)) {
                                try {
                                    fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                } catch (JSONException e) {
                                    LogHelper.Log(LogConst.ELOG, e.toString());
                                }
                            }
                            HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(lastFile, hgUpdateFile.size,
                                    hgUpdateFile.name, hgUpdateFile.fileId, false, fileName, "", hgUpdateFile.md5
                            );
                            if (!isExist && HGDownloadKt.checkSizeIfFileExist(decompressPath, queryStripName, hgUpdateFile.size, hgUpdateFile.md5)) {
                                hgDownloadUpdate.setIsSkip(true);
                            }
                            hgDownloadFileList.add(hgDownloadUpdate);
                        }
                    } else {
                        // Files missing from the patch table are always fetched whole from
                        // fileUrl, with the same first-run skip check.
                        totalDownloadSize += hgUpdateFile.size;
                        String lastFile = hgUpdateFile.name;
                        if (lastFile.startsWith("/")) {
                            lastFile = lastFile.substring(1);
                        }
                        if (fileUrl.endsWith("/")) {
                            lastFile = fileUrl + lastFile;
                        } else {
                            lastFile = fileUrl + "/" + lastFile;
                        }
                        String fileName = UUID.randomUUID().toString();
                        if (jsonObject != null && jsonObject.has(lastFile)) {
                            try {
                                fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                            } catch (JSONException e) {
                                LogHelper.Log(LogConst.ELOG, e.toString());
                            }
                        }
                        HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(lastFile, hgUpdateFile.size,
                                hgUpdateFile.name, hgUpdateFile.fileId, false, fileName, "", hgUpdateFile.md5);
                        if (!isExist && HGDownloadKt.checkSizeIfFileExist(decompressPath, queryStripName,  hgUpdateFile.size, hgUpdateFile.md5)) {
                            hgDownloadUpdate.setIsSkip(true);
                        }
                        hgDownloadFileList.add(hgDownloadUpdate);
                    }

                }
            }
        });
    }

    /**
     * Pre-check rebuild for updateV4: existing files are tested with checkSizeIfFileExist.
     */
    private void refreshDownloadListV3() {
        refreshDownloadListWithPreCheck(false);
    }

    /**
     * Pre-check rebuild for updateV5: existing files are tested with the stored preCheckType.
     */
    private void refreshDownloadListV4() {
        refreshDownloadListWithPreCheck(true);
    }

    /**
     * Decides whether an already decompressed file may be skipped. useCheckType selects the
     * preCheckType-aware helper; otherwise it uses the same size/MD5 helper as
     * refreshDownloadListV2.
     */
    private boolean shouldSkipExistingFile(String basePath, String fileName, long expectedSize, String expectedMd5, boolean useCheckType) {
        if (useCheckType) {
            return HGDownloadKt.checkFileIfExistByPreCheckType(basePath, fileName, expectedSize, expectedMd5, preCheckType);
        }
        return HGDownloadKt.checkSizeIfFileExist(basePath, fileName, expectedSize, expectedMd5);
    }

    /**
     * Makes the same patch-or-full choice as refreshDownloadListV2, with four differences: the
     * skip check runs on every rebuild, onlyPatch marks full-file entries skip, each matched base
     * path is counted in baseFileCache, and checkedSize grows per file for getCheckProgress. After
     * the list is built, a non-empty hgGameFiles queues the white-list deletion on
     * fileDeleteThread.
     */
    private void refreshDownloadListWithPreCheck(final boolean useCheckType) {
        if (workThread != null) workThread.execute(new Runnable() {
            @Override
            public void run() {
                // With no manifest nothing is cleared, so the old list, counts and progress stay;
                // the white-list pass below still runs, using the earlier baseFileCache.
                if (hgTotalFiles != null) {
                    totalDownloadSize = 0;
                    hgDownloadFileList.clear();
                    // Base counts and progress are reset together with the list, so an earlier
                    // rebuild's counts do not carry over.
                    hgDownloadBaseFileCount.clear();
                    checkedSize.set(0);
                    // Every access to baseFileCache takes its lock, because the white-list
                    // snapshot is taken under the same lock.
                    synchronized (baseFileCache) {
                        baseFileCache.clear();
                    }
                    // 读取已记录的下载信息，复用之前的文件名
                    File uuidFile = new File(downloadPath + "/" + versionId + "/" + versionId + ".json");
                    JSONObject jsonObject = null;
                    // No isExist flag is kept here; the record file only supplies reusable local
                    // names.
                    if (uuidFile.exists()) {
                        StringBuilder data = new StringBuilder();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(uuidFile));              //构造一个BufferedReader类来读取文件
                            String s = null;
                            while ((s = br.readLine()) != null) {                             //使用readLine方法，一次读一行
                                data.append(s);
                            }
                            jsonObject = new JSONObject(data.toString());

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            jsonObject = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            jsonObject = null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jsonObject = null;
                        }
                        if (jsonObject != null && jsonObject.has("downloadData")) {
                            try {
                                jsonObject = jsonObject.getJSONObject("downloadData");
                            } catch (JSONException e) {
                                LogHelper.Log(LogConst.ELOG, e.toString());
                                jsonObject = null;
                            }
                        } else {
                            jsonObject = null;
                        }

                    }
                    //记录已有的文件地址
                    if (hgTotalFiles != null && !hgTotalFiles.hgTotalFiles.isEmpty()) {
                        for (HGTotalFile hgUpdateFile :
                                hgTotalFiles.hgTotalFiles) {
                            String queryStripName = HGDownloadKt.removeQueryString(hgUpdateFile.name);
                            // Same lookup by raw name as refreshDownloadListV2; the stripped name
                            // is used only for the existing-file check.
                            if (hgPatchInfo.hgPatchFileMap.containsKey(hgUpdateFile.name)) {
                                // 检查base文件存在
                                boolean isNeedUpdate = false;
                                boolean basePathFileExist = false;
                                List<String> basePathList = new ArrayList<>();
                                if (basePath != null && basePath.length() > 0) {
                                    for (int i = 0; i < basePath.length(); i++) {
                                        try {
                                            basePathList.add(basePath.getString(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                HGPatchFile hgPatchFile = hgPatchInfo.hgPatchFileMap.get(hgUpdateFile.name);
                                if (hgPatchFile != null && !hgPatchFile.patches.isEmpty()) {
                                    for (HGUpdatePatch hgUpdatePatch :
                                            hgPatchFile.patches) {
                                        String md5 = null;
                                        long basePathFileSize = 0;
                                        for (String basePathItem :
                                                basePathList) {
                                            String patchFile = hgUpdatePatch.base;
                                            if (patchFile.startsWith("/")) {
                                                patchFile = patchFile.substring(1);
                                            }
                                            if (basePathItem.endsWith("/")) {
                                                patchFile = basePathItem + patchFile;
                                            } else {
                                                patchFile = basePathItem + "/" + patchFile;
                                            }

                                            // 检查资源模式
                                            boolean isAssetsFile = patchFile.startsWith("jar:") && HGRemoteConfig.getInstance().getUseAssets();

                                            //校验原始程序，若匹配则跳过
                                            if (isAssetsFile) {
                                                // Same jar: and plain-file base checks as
                                                // refreshDownloadListV2.
                                                basePathFileExist = HGDownloadKt.isUriExists(context, patchFile);
                                                if (basePathFileExist) {
                                                    LogHelper.Log(LogConst.DLOG, "[AssetDebug] find base: " + System.identityHashCode(context.getAssets()));
                                                    basePathFileSize = HGDownloadKt.getJarFileSize(patchFile);

                                                    if (hgPatchFile.diffType != 1) {
                                                        md5 = HGDownloadKt.getJarFileMD5(patchFile);
                                                    }
                                                }
                                            } else {
                                                File patchFileF = new File(patchFile);
                                                basePathFileExist = patchFileF.exists();
                                                if (basePathFileExist) {
                                                    basePathFileSize = patchFileF.length();

                                                    if (hgPatchFile.diffType != 1) {
                                                        md5 = HGDownloadKt.getFileMD5(patchFile);
                                                    }
                                                }
                                            }

                                            if (basePathFileExist) {
                                                if (hgPatchFile.diffType == 1) {
                                                    //若大小不对则跳出，继续向下走
                                                    if (basePathFileSize != hgUpdatePatch.base_size) {
                                                        LogHelper.Log(LogConst.WLOG, "basePath size check error");
                                                        LogHelper.Log(LogConst.WLOG, "basePath size :" + basePathFileSize);
                                                        LogHelper.Log(LogConst.WLOG, "except size:" + hgUpdatePatch.base_size);
                                                        continue;
                                                    }
                                                } else {
                                                    if (md5 == null || !md5.equals(hgUpdatePatch.base_md5.toLowerCase())) {
                                                        LogHelper.Log(LogConst.WLOG, "basePath md5 check error");
                                                        LogHelper.Log(LogConst.WLOG, "basePath md5 :" + md5);
                                                        LogHelper.Log(LogConst.WLOG, "except md5:" + hgUpdatePatch.base_md5);
                                                        continue;
                                                    }
                                                }
                                                totalDownloadSize += hgUpdatePatch.patch_size;
                                                String lastFile = hgUpdatePatch.patch;
                                                if (lastFile.startsWith("/")) {
                                                    lastFile = lastFile.substring(1);
                                                }
                                                if (patchUrl.endsWith("/")) {
                                                    lastFile = patchUrl + lastFile;
                                                } else {
                                                    lastFile = patchUrl + "/" + lastFile;
                                                }
                                                String fileName = UUID.randomUUID().toString();
                                                if (jsonObject != null && jsonObject.has(lastFile)) {
                                                    try {
                                                        fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                                    } catch (JSONException e) {
                                                        LogHelper.Log(LogConst.ELOG, e.toString());
                                                    }
                                                }
                                                LogHelper.Log(LogConst.WLOG, "记录基座文件：" + patchFile);
                                                // Counts how many entries use this resolved base
                                                // path. Two target files patched from the same base
                                                // give it count 2, and the white-list pass copies
                                                // that count into hgDownloadBaseFileCount when the
                                                // base lies in a scanned directory without being
                                                // whitelisted.
                                                synchronized (baseFileCache) {
                                                    Integer count = baseFileCache.get(patchFile);
                                                    baseFileCache.put(patchFile, count == null ? 1 : count + 1);
                                                }
                                                HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(
                                                        lastFile,
                                                        hgUpdatePatch.patch_size,
                                                        hgUpdateFile.name,
                                                        hgUpdateFile.fileId,
                                                        true,
                                                        fileName,
                                                        patchFile,
                                                        true,
                                                        hgUpdateFile.md5
                                                );
                                                // Runs on every rebuild. A file already correct in
                                                // decompressPath stays in the list and in the total
                                                // but is marked skip.
                                                if (shouldSkipExistingFile(decompressPath, queryStripName, hgUpdateFile.size, hgUpdateFile.md5, useCheckType)) {
                                                    hgDownloadUpdate.setIsSkip(true);
                                                }
                                                hgDownloadFileList.add(hgDownloadUpdate);
                                                isNeedUpdate = true;
                                                break;
                                            } else {
                                                LogHelper.Log(LogConst.WLOG, "basePath not exist:" + patchFile);
                                            }
                                        }
                                        if (isNeedUpdate) {
                                            break;
                                        }

                                    }
                                }
                                // No base matched: full-file fallback from fileUrl.
                                if (!isNeedUpdate) {
                                    totalDownloadSize += hgUpdateFile.size;
                                    String lastFile = hgUpdateFile.name;
                                    if (lastFile.startsWith("/")) {
                                        lastFile = lastFile.substring(1);
                                    }
                                    if (fileUrl.endsWith("/")) {
                                        lastFile = fileUrl + lastFile;
                                    } else {
                                        lastFile = fileUrl + "/" + lastFile;
                                    }
                                    String fileName = UUID.randomUUID().toString();
                                    if (jsonObject != null && jsonObject.has(lastFile)) {
                                        try {
                                            fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                        } catch (JSONException e) {
                                            LogHelper.Log(LogConst.ELOG, e.toString());
                                        }
                                    }
                                    HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(lastFile, hgUpdateFile.size,
                                            hgUpdateFile.name, hgUpdateFile.fileId, false, fileName, "", hgUpdateFile.md5
                                    );
                                    // onlyPatch marks the full-file entry skip whatever the
                                    // existing-file check says; both checks may set the same flag.
                                    if (onlyPatch) {
                                        LogHelper.Log(LogConst.DLOG, "not find base file, skip " + hgDownloadUpdate.fileName);
                                        hgDownloadUpdate.setIsSkip(true);
                                    }
                                    if (shouldSkipExistingFile(decompressPath, queryStripName, hgUpdateFile.size, hgUpdateFile.md5, useCheckType)) {
                                        LogHelper.Log(LogConst.DLOG, "not find base file but exist, skip " + hgDownloadUpdate.fileName);
                                        hgDownloadUpdate.setIsSkip(true);
                                    }
                                    hgDownloadFileList.add(hgDownloadUpdate);
                                }
                            } else {
                                // File with no patch-table entry: full-file entry, subject to
                                // onlyPatch and the existing-file check.
                                totalDownloadSize += hgUpdateFile.size;
                                String lastFile = hgUpdateFile.name;
                                if (lastFile.startsWith("/")) {
                                    lastFile = lastFile.substring(1);
                                }
                                if (fileUrl.endsWith("/")) {
                                    lastFile = fileUrl + lastFile;
                                } else {
                                    lastFile = fileUrl + "/" + lastFile;
                                }
                                String fileName = UUID.randomUUID().toString();
                                if (jsonObject != null && jsonObject.has(lastFile)) {
                                    try {
                                        fileName = jsonObject.getJSONObject(lastFile).optString("fileName");
                                    } catch (JSONException e) {
                                        LogHelper.Log(LogConst.ELOG, e.toString());
                                    }
                                }
                                HGDownloadUpdate hgDownloadUpdate = new HGDownloadUpdate(lastFile, hgUpdateFile.size,
                                        hgUpdateFile.name, hgUpdateFile.fileId, false, fileName, "", hgUpdateFile.md5);
                                if (onlyPatch) {
                                    LogHelper.Log(LogConst.DLOG, "not in patch info, skip " + hgDownloadUpdate.fileName);
                                    hgDownloadUpdate.setIsSkip(true);
                                }
                                if (shouldSkipExistingFile(decompressPath, queryStripName,  hgUpdateFile.size, hgUpdateFile.md5, useCheckType)) {
                                    LogHelper.Log(LogConst.DLOG, "not in patch info but exist, skip " + hgDownloadUpdate.fileName);
                                    hgDownloadUpdate.setIsSkip(true);
                                }
                                hgDownloadFileList.add(hgDownloadUpdate);
                            }
                            // Grows by the full manifest size of every file, whichever branch ran,
                            // so after the loop checkedSize equals checkTotalSize when
                            // resetCheckProgress used the same manifest. With sizes 100, 300 and
                            // 600 the total is 1000; after the first two files getCheckProgress
                            // returns 4000.
                            checkedSize.addAndGet(hgUpdateFile.size);
                        }
                    }
                }

                //白名单机制
                if (hgGameFiles != null && !hgGameFiles.isEmpty()) {
                    // The snapshot is taken once the list is complete, so deletion decisions see
                    // every base path, and a later rebuild clearing the cache does not change
                    // them.
                    Map<String, Integer> baseFileCacheSnapshot;
                    synchronized (baseFileCache) {
                        baseFileCacheSnapshot = new HashMap<>(baseFileCache);
                    }

                    // Runs on the task's own one-thread executor, not on workThread, so deletion
                    // can overlap the queued download start; the base files of patch entries are
                    // the files it holds back.
                    fileDeleteThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each key is normalizedRootPath, then the entry path ending in one
                            // slash, then the file name without a leading slash. For example,
                            // "/r", "/res" and "a.png" give "/r/res/a.png". A scanned path is kept
                            // only if it matches a key exactly.
                            String normalizedRootPath = rootPath.endsWith("/") ? rootPath : rootPath + "/";
                            Map<String, String> whiteList = new HashMap<>();
                            StringBuilder tempPath;
                            String cleanPath;
                            List<String> files;

                            // The whole white list is collected before any directory is scanned.
                            for (HGGameFile entry : hgGameFiles) {
                                String entryPath = entry.getPath().startsWith("/") ? entry.getPath().substring(1) : entry.getPath();
                                if (!entryPath.endsWith("/")) {
                                    entryPath = entryPath + "/";
                                }
                                // An entry with a null file list adds no keys, and the loop below
                                // does not scan its directory.
                                if (entry.getFiles() != null) {
                                    for (String file : entry.getFiles()) {
                                        whiteList.put(normalizedRootPath + entryPath + (file.startsWith("/") ? file.substring(1) : file), file);
                                    }
                                }
                            }

                            // Second pass: it adds each entry's keys again with the same values,
                            // then scans that entry's directory.
                            for (HGGameFile gameFile : hgGameFiles) {
                                if (gameFile.getPath().startsWith("/")) {
                                    tempPath = new StringBuilder(gameFile.getPath().substring(1));
                                    cleanPath = gameFile.getPath().substring(1);
                                } else {
                                    tempPath = new StringBuilder(gameFile.getPath());
                                    cleanPath = gameFile.getPath();
                                }

                                if (!tempPath.toString().endsWith("/")) {
                                    tempPath.append("/");
                                }

                                files = gameFile.getFiles();
                                if (files != null) {
                                    for (String file : files) {
                                        StringBuilder filePathBuilder = new StringBuilder(tempPath);
                                        if (file.startsWith("/")) {
                                            filePathBuilder.append(file.substring(1));
                                        } else {
                                            filePathBuilder.append(file);
                                        }
                                        String fullPath = normalizedRootPath + filePathBuilder;
                                        whiteList.put(fullPath, file);
                                    }

                                    // Lists files under rootPath plus the entry path, without a
                                    // trailing slash. getAllFiles must return paths in the same
                                    // form as the white-list keys, or whitelisted files would be
                                    // treated as extra.
                                    List<String> files2 = HGDownloadKt.getAllFiles(normalizedRootPath + cleanPath);
                                    for (String file2 : files2) {
                                        // A file outside the white list is either recorded as a
                                        // base file or deleted.
                                        if (!whiteList.containsKey(file2)) {
                                            LogHelper.Log(LogConst.WLOG, "文件不在白名单内：" + file2);

                                            // 首先检查是否为基座文件（基于缓存）
                                            if (baseFileCacheSnapshot.containsKey(file2)) {
                                                // A base path from the snapshot is kept, and its use
                                                // count is passed to hgDownloadBaseFileCount instead
                                                // of deleting it.
                                                Integer count = baseFileCacheSnapshot.get(file2);
                                                hgDownloadBaseFileCount.add(file2, count == null ? 1 : count);
                                            } else {
                                                LogHelper.Log(LogConst.WLOG, "delete file:" + file2);
                                                File file1 = new File(file2);
                                                // Only regular files are deleted; directories stay,
                                                // and a file for which
                                                // hgDownloadBaseFileCount.baseExist returns true is
                                                // kept.
                                                if (file1.isFile()) {
                                                    // 在删除前再次检查hgDownloadBaseFileCount，提高安全性
                                                    if (hgDownloadBaseFileCount != null && hgDownloadBaseFileCount.baseExist(file2)) {
                                                        LogHelper.Log(LogConst.WLOG, "file is baseFile");
                                                    } else {
                                                        // The delete result is only logged; a failed delete
                                                        // is not retried.
                                                        LogHelper.Log(LogConst.WLOG, "delete file:" + file2 + " result" + file1.delete());
                                                    }
                                                }
                                            }
                                        } else {
                                            LogHelper.Log(LogConst.WLOG, "whitList file:" + file2);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the service callbacks for this task. Each callback changes hgDownloadTaskInfo under
     * a lock on that object and sends EventLogManager events; failed, onCanceled and onInterrupted
     * are also synchronized on the listener itself.
     */
    private final HGDownloadTaskListener hgDownloadTaskListener = new HGDownloadTaskListener() {

        @Override
        public void createDownloadComplete() {
            // Moves to 101 when mobile data is allowed and 112 when it is not; enableMobileData
            // and disableMobileData switch between the same pair.
            if (isUseMobileData)
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(101);
                }
            else
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(112);
                }
        }

        @Override
        public void setDownloadTotalSize(long size) {
            // Replaces the total summed by the list builders with the figure the service reports.
            totalDownloadSize = size;
        }

        @Override
        public void downloadFinish(long taskId) {
            // Marks the download part done, so later failure, pause, cancel or interrupt callbacks
            // skip leave_download.
            downloadFinish = true;
            HashMap<String, Object> download_speed_metric_param = new HashMap<>();
            download_speed_metric_param.put("downloaded_size", downloadSize);
            download_speed_metric_param.put("download_speed", downloadSpeed);
            HashMap<String, Object> leave_download_param = new HashMap<>();
            leave_download_param.put("state", 103);
            leave_download_param.put("msg", "");
            leave_download_param.put("code", 0);
            leave_download_param.put("task_info", hgDownloadTaskInfo.toString());
            leave_download_param.put("downloaded_size", downloadSize);
            // patch_mode is 0 or 1 by usePatch for plain tasks; folder tasks use 2 with version 1
            // and 3 with version 2.
            if (!isFolder) {
                if (usePatch) {
                    leave_download_param.put("patch_mode", 1);
                    leave_download_param.put("version", 0);
                } else {
                    leave_download_param.put("patch_mode", 0);
                    leave_download_param.put("version", 0);
                }
            } else {
                if (hgUpdateFiles == null && hgTotalFiles == null) {
                    leave_download_param.put("version", 1);
                    leave_download_param.put("patch_mode", 2);
                } else {
                    leave_download_param.put("version", 2);
                    leave_download_param.put("patch_mode", 3);
                }
            }
            EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
            EventLogManager.getInstance().track("leave_download", leave_download_param);

            // A state already at 105 is left alone. A non-empty list passes through 103 and ends
            // at 104; an empty list goes straight to 105.
            synchronized (hgDownloadTaskInfo) {
                if (hgDownloadTaskInfo.getState() != 105) {
                    if (!hgDownloadFileList.isEmpty()) {
                        hgDownloadTaskInfo.setState(103);
                        hgDownloadTaskInfo.setState(104);
                    } else
                        hgDownloadTaskInfo.setState(105);
                }

            }

        }

        @Override
        public void success(long taskId) {
            // Clears startDecompress, so a later failure or pause sends no second
            // leave_decompress.
            startDecompress = false;
            synchronized (hgDownloadTaskInfo) {
                hgDownloadTaskInfo.setState(105);
            }
            HashMap<String, Object> leave_decompress_param = new HashMap<>();
            leave_decompress_param.put("state", 105);
            leave_decompress_param.put("msg", "");
            leave_decompress_param.put("code", 0);
            leave_decompress_param.put("task_info", hgDownloadTaskInfo.toString());
            if (needCompress) {
                leave_decompress_param.put("compressed", 1);
            } else {
                leave_decompress_param.put("compressed", 0);
            }
            if (isFolder) {
                if (hgUpdateFiles == null && hgTotalFiles == null) {
                    leave_decompress_param.put("version", 1);
                } else {
                    leave_decompress_param.put("version", 2);
                    // When patch failures were recorded, the event reports state 308 with the
                    // first failed file id instead of 105; hgDownloadTaskInfo itself stays at 105.
                    if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                        leave_decompress_param.put("state", 308);
                        HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
                        taskInfo.setState(308);
                        taskInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                        leave_decompress_param.put("task_info", taskInfo.toStringWithOutFolderId());
                    }
                }
            } else {
                leave_decompress_param.put("version", 0);
            }
            EventLogManager.getInstance().track("leave_decompress", leave_decompress_param);
        }

        @Override
        public synchronized void failed(long taskId, HGDownloadTaskInfo taskInfo) {
            // State 210 is reported as 113 whatever isUseMobileData says, the service is unbound,
            // and leave_download is sent even after downloadFinish.
            if (taskInfo.getState() == 210) {
                HashMap<String, Object> download_speed_metric_param = new HashMap<>();
                download_speed_metric_param.put("downloaded_size", downloadSize);
                download_speed_metric_param.put("download_speed", downloadSpeed);
                HashMap<String, Object> leave_download_param = new HashMap<>();
                leave_download_param.put("state", 113);
                leave_download_param.put("msg", "");
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(113);
                }
                leave_download_param.put("code", 0);
                leave_download_param.put("task_info", hgDownloadTaskInfo.toString());
                leave_download_param.put("downloaded_size", downloadSize);
                if (!isFolder) {
                    if (usePatch) {
                        leave_download_param.put("patch_mode", 1);
                        leave_download_param.put("version", 0);
                    } else {
                        leave_download_param.put("patch_mode", 0);
                        leave_download_param.put("version", 0);
                    }
                } else {
                    if (hgUpdateFiles == null && hgTotalFiles == null) {
                        leave_download_param.put("version", 1);
                        leave_download_param.put("patch_mode", 2);
                    } else {
                        leave_download_param.put("version", 2);
                        leave_download_param.put("patch_mode", 3);
                    }
                }

                EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
                EventLogManager.getInstance().track("leave_download", leave_download_param);
                hgDownloadServiceKt.unBindService();
            } else {

                // The incoming info is copied rather than kept by reference.
                HGDownloadTaskInfo copyTaskInfo = new HGDownloadTaskInfo();
                copyTaskInfo.set(taskInfo);
                synchronized (hgDownloadTaskInfo) {
                    // Only a task still below 200 and not at 102, 106, 108 or 113 reports and
                    // adopts the failure. For example, 101 with an incoming 203 becomes 203, while
                    // a second failure arriving at 203 sends nothing.
                    if (hgDownloadTaskInfo.getState() < 200 &&
                            hgDownloadTaskInfo.getState() != 108 &&
                            hgDownloadTaskInfo.getState() != 102 &&
                            hgDownloadTaskInfo.getState() != 113 &&
                            hgDownloadTaskInfo.getState() != 106) {
                        String msg = "";
                        // The exception track is added to msg with a "|" separator unless it is
                        // empty or "-1".
                        if (!(HGDownloadConst.ExceptionSaver.getExceptionTrack().isEmpty() || HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("-1"))) {
                            msg = HGDownloadConst.ExceptionSaver.getExceptionTrack() + "|";
                        }
                        // The recorded IP address is attached to the copy only when it is
                        // non-empty.
                        if (!HGDownloadConst.ExceptionSaver.getIpAddress().isEmpty()) {
                            copyTaskInfo.setIp_address(HGDownloadConst.ExceptionSaver.getIpAddress());
                        }
                        HashMap<String, Object> download_speed_metric_param = new HashMap<>();
                        download_speed_metric_param.put("downloaded_size", downloadSize);
                        download_speed_metric_param.put("download_speed", downloadSpeed);
                        HashMap<String, Object> leave_download_param = new HashMap<>();
                        leave_download_param.put("state", copyTaskInfo.getState());
                        leave_download_param.put("msg", msg);
                        leave_download_param.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                        leave_download_param.put("task_info", copyTaskInfo.toString());
                        leave_download_param.put("downloaded_size", downloadSize);
                        if (!isFolder) {
                            if (usePatch) {
                                leave_download_param.put("patch_mode", 1);
                                leave_download_param.put("version", 0);
                            } else {
                                leave_download_param.put("patch_mode", 0);
                                leave_download_param.put("version", 0);
                            }
                        } else {
                            if (hgUpdateFiles == null && hgTotalFiles == null) {
                                leave_download_param.put("version", 1);
                                leave_download_param.put("patch_mode", 2);
                            } else {
                                leave_download_param.put("version", 2);
                                leave_download_param.put("patch_mode", 3);
                            }
                        }
                        if (!downloadFinish) {
                            EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
                            EventLogManager.getInstance().track("leave_download", leave_download_param);
                        }

                        // If decompression had begun, leave_decompress is sent with the failure
                        // state, or with 308 when patch failures were recorded.
                        if (startDecompress) {
                            startDecompress = false;
                            HashMap<String, Object> leave_decompress_param = new HashMap<>();

                            leave_decompress_param.put("state", copyTaskInfo.getState());
                            leave_decompress_param.put("msg", msg);
                            leave_decompress_param.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                            leave_decompress_param.put("task_info", copyTaskInfo.toString());
                            if (needCompress) {
                                leave_decompress_param.put("compressed", 1);
                            } else {
                                leave_decompress_param.put("compressed", 0);
                            }
                            if (isFolder) {
                                if (hgUpdateFiles == null && hgTotalFiles == null) {
                                    leave_decompress_param.put("version", 1);
                                } else {
                                    leave_decompress_param.put("version", 2);
                                    if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                        leave_decompress_param.put("state", 308);
                                        HGDownloadTaskInfo taskInfo1 = new HGDownloadTaskInfo();
                                        taskInfo1.setState(308);
                                        taskInfo1.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                        leave_decompress_param.put("task_info", taskInfo1.toStringWithOutFolderId());
                                    }
                                }
                            } else {
                                leave_decompress_param.put("version", 0);
                            }

                            EventLogManager.getInstance().track("leave_decompress", leave_decompress_param);
                        }
                        // The task takes on the failure state only after both events are sent.
                        hgDownloadTaskInfo.set(copyTaskInfo);
                    }

                    // Runs whatever the check above decided: the service is unbound unless the
                    // state is 108, 102 or 113.
                    if (hgDownloadTaskInfo.getState() != 108
                            && hgDownloadTaskInfo.getState() != 102
                            && hgDownloadTaskInfo.getState() != 113)
                        hgDownloadServiceKt.unBindService();
                }

            }
        }

        @Override
        public void onPaused(long taskId) {//网络下载停止（非暂停）
            synchronized (hgDownloadTaskInfo) {
                // Ignored when already at 102 or 113, so repeated stops send one leave_download.
                // Otherwise the state follows isUseMobileData, which also moves a task paused by
                // pauseDownload from 108 to 102 or 113.
                if (hgDownloadTaskInfo.getState() != 102 && hgDownloadTaskInfo.getState() != 113) {
                    if (isUseMobileData)
                        hgDownloadTaskInfo.setState(102);
                    else
                        hgDownloadTaskInfo.setState(113);
                    HashMap<String, Object> download_speed_metric_param = new HashMap<>();
                    download_speed_metric_param.put("downloaded_size", downloadSize);
                    download_speed_metric_param.put("download_speed", downloadSpeed);
                    HashMap<String, Object> leave_download_param = new HashMap<>();
                    if (isUseMobileData) {
                        leave_download_param.put("state", 102);
                    } else {
                        leave_download_param.put("state", 113);
                    }
                    leave_download_param.put("msg", "");
                    leave_download_param.put("code", 0);
                    leave_download_param.put("task_info", hgDownloadTaskInfo.toString());
                    leave_download_param.put("downloaded_size", downloadSize);
                    if (!isFolder) {
                        if (usePatch) {
                            leave_download_param.put("patch_mode", 1);
                            leave_download_param.put("version", 0);
                        } else {
                            leave_download_param.put("patch_mode", 0);
                            leave_download_param.put("version", 0);
                        }
                    } else {
                        if (hgUpdateFiles == null && hgTotalFiles == null) {
                            leave_download_param.put("version", 1);
                            leave_download_param.put("patch_mode", 2);
                        } else {
                            leave_download_param.put("version", 2);
                            leave_download_param.put("patch_mode", 3);
                        }
                    }
                    if (!downloadFinish) {
                        EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
                        EventLogManager.getInstance().track("leave_download", leave_download_param);
                    }
                    if (startDecompress) {
                        startDecompress = false;
                        HashMap<String, Object> leave_decompress_param = new HashMap<>();
                        if (isUseMobileData) {
                            leave_decompress_param.put("state", 102);
                        } else {
                            leave_decompress_param.put("state", 113);
                        }
                        leave_decompress_param.put("msg", "");
                        leave_decompress_param.put("code", 0);
                        leave_decompress_param.put("task_info", hgDownloadTaskInfo.toString());
                        if (needCompress) {
                            leave_decompress_param.put("compressed", 1);
                        } else {
                            leave_decompress_param.put("compressed", 0);
                        }
                        if (isFolder) {
                            if (hgUpdateFiles == null && hgTotalFiles == null) {
                                leave_decompress_param.put("version", 1);
                            } else {
                                leave_decompress_param.put("version", 2);
                                if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                    leave_decompress_param.put("state", 308);
                                    HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
                                    taskInfo.setState(308);
                                    taskInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                    leave_decompress_param.put("task_info", taskInfo.toStringWithOutFolderId());
                                }
                            }
                        } else {
                            leave_decompress_param.put("version", 0);
                        }
                        EventLogManager.getInstance().track("leave_decompress", leave_decompress_param);
                    }

                }
            }

        }

        // Always returns to 101 or 112 by the mobile-data flag, whatever the current state.
        @Override
        public void onResume(long taskId) {
            synchronized (hgDownloadTaskInfo) {
                if (isUseMobileData)
                    hgDownloadTaskInfo.setState(101);
                else
                    hgDownloadTaskInfo.setState(112);
            }
        }

        @Override
        public synchronized void onCanceled(long taskId, int errorCode, boolean isClear, boolean isNotify) {
            synchronized (hgDownloadTaskInfo) {
                // Runs once: a task already at 106 ignores repeated cancel callbacks, so the
                // permit release and task removal below happen at most once until a restart leaves
                // 106.
                if (hgDownloadTaskInfo.getState() != 106) {
                    totalDownloadSize = 0;
                    hgDownloadTaskInfo.setState(106);
                    if (startDecompress) {
                        startDecompress = false;
                        HashMap<String, Object> leave_decompress_param = new HashMap<>();
                        leave_decompress_param.put("state", 106);
                        leave_decompress_param.put("msg", "");
                        leave_decompress_param.put("code", 0);
                        leave_decompress_param.put("task_info", hgDownloadTaskInfo.toString());
                        if (needCompress) {
                            leave_decompress_param.put("compressed", 1);
                        } else {
                            leave_decompress_param.put("compressed", 0);
                        }
                        if (isFolder) {
                            if (hgUpdateFiles == null && hgTotalFiles == null) {
                                leave_decompress_param.put("version", 1);
                            } else {
                                leave_decompress_param.put("version", 2);
                                if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                    leave_decompress_param.put("state", 308);
                                    HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
                                    taskInfo.setState(308);
                                    taskInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                    leave_decompress_param.put("task_info", taskInfo.toStringWithOutFolderId());
                                }
                            }
                        } else {
                            leave_decompress_param.put("version", 0);
                        }
                        EventLogManager.getInstance().track("leave_decompress", leave_decompress_param);
                    }
                    HashMap<String, Object> download_speed_metric_param = new HashMap<>();
                    download_speed_metric_param.put("downloaded_size", downloadSize);
                    download_speed_metric_param.put("download_speed", downloadSpeed);
                    HashMap<String, Object> leave_download_param = new HashMap<>();
                    leave_download_param.put("state", 106);
                    leave_download_param.put("msg", "");
                    leave_download_param.put("code", 0);
                    leave_download_param.put("task_info", hgDownloadTaskInfo.toString());
                    leave_download_param.put("downloaded_size", downloadSize);
                    if (!isFolder) {
                        if (usePatch) {
                            leave_download_param.put("patch_mode", 1);
                            leave_download_param.put("version", 0);
                        } else {
                            leave_download_param.put("patch_mode", 0);
                            leave_download_param.put("version", 0);
                        }
                    } else {
                        if (hgUpdateFiles == null && hgTotalFiles == null) {
                            leave_download_param.put("version", 1);
                            leave_download_param.put("patch_mode", 2);
                        } else {
                            leave_download_param.put("version", 2);
                            leave_download_param.put("patch_mode", 3);
                        }
                    }
                    if (!downloadFinish) {
                        EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
                        EventLogManager.getInstance().track("leave_download", leave_download_param);
                    }
                    // isClear deletes downloadPath/versionId on workThread and removes the task by
                    // versionId; without it, the files stay and removeTask is not called.
                    if (isClear) {
                        final File needRemoveFile = new File(downloadPath + "/" + versionId);
                        if (needRemoveFile.exists() && needRemoveFile.isDirectory()) {
                            workThread.execute(new Runnable() {
                                @Override
                                public void run() {
                                    HGDownloadKt.deleteDirectory(downloadPath + "/" + versionId);
                                }
                            });
                        }
                        hgDownloadTaskManagement.removeTask(versionId);
                    }
                    if (isNotify)
                        hgDownloadServiceKt.unBindService();
                    // One permit goes back to the shared semaphore before the management is told
                    // through taskRemove.
                    semaphore.release();
                    hgDownloadTaskManagement.taskRemove();
                }
            }

        }

        @Override
        public synchronized void onInterrupted(int errorCode, boolean isNotify) {
            synchronized (hgDownloadTaskInfo) {
                if (hgDownloadTaskInfo.getState() != 102 && hgDownloadTaskInfo.getState() != 113) {
                    // A state of 200 or more is kept, but the events below still report 102 or
                    // 113.
                    if (hgDownloadTaskInfo.getState() < 200) {
                        if (isUseMobileData)
                            hgDownloadTaskInfo.setState(102);
                        else
                            hgDownloadTaskInfo.setState(113);
                    }
                    if (startDecompress) {
                        startDecompress = false;
                        HashMap<String, Object> leave_decompress_param = new HashMap<>();
                        if (isUseMobileData) {
                            leave_decompress_param.put("state", 102);
                        } else {
                            leave_decompress_param.put("state", 113);
                        }
                        leave_decompress_param.put("msg", "");
                        leave_decompress_param.put("code", 0);
                        leave_decompress_param.put("task_info", hgDownloadTaskInfo.toString());
                        if (needCompress) {
                            leave_decompress_param.put("compressed", 1);
                        } else {
                            leave_decompress_param.put("compressed", 0);
                        }
                        if (isFolder) {
                            if (hgUpdateFiles == null && hgTotalFiles == null) {
                                leave_decompress_param.put("version", 1);
                            } else {
                                leave_decompress_param.put("version", 2);
                                if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                    leave_decompress_param.put("state", 308);
                                    HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
                                    taskInfo.setState(308);
                                    taskInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                    leave_decompress_param.put("task_info", taskInfo.toStringWithOutFolderId());
                                }
                            }
                        } else {
                            leave_decompress_param.put("version", 0);
                        }
                        EventLogManager.getInstance().track("leave_decompress", leave_decompress_param);
                    }
                    HashMap<String, Object> download_speed_metric_param = new HashMap<>();
                    download_speed_metric_param.put("downloaded_size", downloadSize);
                    download_speed_metric_param.put("download_speed", downloadSpeed);
                    HashMap<String, Object> leave_download_param = new HashMap<>();
                    if (isUseMobileData) {
                        leave_download_param.put("state", 102);
                    } else {
                        leave_download_param.put("state", 113);
                    }
                    leave_download_param.put("msg", "");
                    leave_download_param.put("code", 0);
                    leave_download_param.put("task_info", hgDownloadTaskInfo.toString());
                    leave_download_param.put("downloaded_size", downloadSize);
                    if (!isFolder) {
                        if (usePatch) {
                            leave_download_param.put("patch_mode", 1);
                            leave_download_param.put("version", 0);
                        } else {
                            leave_download_param.put("patch_mode", 0);
                            leave_download_param.put("version", 0);
                        }
                    } else {
                        if (hgUpdateFiles == null && hgTotalFiles == null) {
                            leave_download_param.put("version", 1);
                            leave_download_param.put("patch_mode", 2);
                        } else {
                            leave_download_param.put("version", 2);
                            leave_download_param.put("patch_mode", 3);
                        }
                    }
                    if (!downloadFinish) {
                        EventLogManager.getInstance().track("download_speed_metric", download_speed_metric_param);
                        EventLogManager.getInstance().track("leave_download", leave_download_param);
                    }
                    // unBindService runs only when isNotify is set; one permit is released in
                    // either case.
                    if (isNotify) hgDownloadServiceKt.unBindService();
                    semaphore.release();
                }
            }


        }

        @Override
        public void onFinished(long taskId) {
            synchronized (hgDownloadTaskInfo) {
                totalDownloadSize = 0;
                hgDownloadTaskInfo.setState(106);
                hgDownloadServiceKt.unBindService();
                hgDownloadTaskManagement.removeTask(versionId);
                hgDownloadTaskManagement.taskRemove();
            }
        }

        @Override
        public void startDecompress() {
            // begin_decompress goes out only on the first call of a run; the flag stays set until
            // success, failure, pause, cancel, interrupt or a restart clears it.
            if (!startDecompress) {
                HashMap<String, Object> begin_decompress_param = new HashMap<>();
                if (isFolder) {
                    if (hgUpdateFiles == null && hgTotalFiles == null) {
                        begin_decompress_param.put("version", 1);
                    } else {
                        begin_decompress_param.put("version", 2);
                    }
                } else {
                    begin_decompress_param.put("version", 0);
                }
                EventLogManager.getInstance().track("begin_decompress", begin_decompress_param);
            }
            startDecompress = true;
        }
    };

    /**
     * Keeps the latest speed and downloaded size for the metric events; both stay -1 until the
     * first update arrives.
     */
    private final HGDownloadUpdateListener hgDownloadUpdateListener = new HGDownloadUpdateListener() {
        @Override
        public void onUpdate(long currSpeed, long downloaded) {
            downloadSpeed = currSpeed;
            downloadSize = downloaded;
        }
    };

    /**
     * Pauses from 101, 112 or 104 by moving to 108. From 105 the service is also paused, but the
     * state becomes 102 or 113 by the mobile flag. It returns -100 at 106 and -200 in any other
     * state.
     */
    int pauseDownload() {
        if (hgDownloadTaskInfo.getState() == 106)
            return -100;
        //下载中的状态允许下载暂停
        if (hgDownloadTaskInfo.getState() == 101 ||
                hgDownloadTaskInfo.getState() == 112 ||
                hgDownloadTaskInfo.getState() == 104) {
            hgDownloadTaskInfo.setState(108);
            hgDownloadServiceKt.pause();
            return 0;
        }
        //处于105状态时同样暂停服务，并根据网络设置回到暂停状态
        if (hgDownloadTaskInfo.getState() == 105) {
            hgDownloadServiceKt.pause();
            if (isUseMobileData)
                hgDownloadTaskInfo.setState(102);
            else
                hgDownloadTaskInfo.setState(113);
            return 0;
        }
        return -200;
    }

    /**
     * Resumes from 102, 113 or any state of 200 and above. 209 is tested first because it would
     * otherwise pass the 200-and-above test, and a mobile network without permission returns -208.
     */
    int resumeDownload() {
        if (hgDownloadTaskInfo.getState() == 106)
            return -100;
        if (hgDownloadTaskInfo.getState() == 209)
            return -201;
        String networkType = HGDownloadKt.isWifiConnected(context);
        if (!isUseMobileData && networkType != null && networkType.equals("Mobile data"))
            return -208;
        if (!(hgDownloadTaskInfo.getState() == 102 ||
                hgDownloadTaskInfo.getState() >= 200 ||
                hgDownloadTaskInfo.getState() == 113))
            return -201;
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        startDecompress = false;
        downloadFinish = false;
        // When the service can resume, the task moves to 109 and begin_download is sent; otherwise
        // the task is rebuilt through its downloadType path.
        if (hgDownloadServiceKt.resume()) {
            hgDownloadTaskInfo.clear();
            hgDownloadTaskInfo.setState(109);
            lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            HashMap<String, Object> begin_download_param = new HashMap<>();
            if (isFolder) {
                if (hgUpdateFiles == null && hgTotalFiles == null) {
                    begin_download_param.put("version", 1);
                } else {
                    begin_download_param.put("version", 2);
                }
            } else {
                begin_download_param.put("version", 0);
            }
            EventLogManager.getInstance().track("begin_download", begin_download_param);
        } else {
            // 文件失效，重新开始下载该版本
            if (hgDownloadTaskManagement.getOnPause()) {
                // While the management reports a pause, no rebuild is tried and -201 is returned.
                return -201;
            }
            // The restart methods accept the current state (102, 113 or 200 and above) at their
            // gate. Their results are discarded, and this method still returns 0. An empty list
            // skips the restart and calls downloadFinish instead.
            if (!hgDownloadFileList.isEmpty())
                switch (downloadType) {
                    case 3:
                        updateV3(context, fileUrl, patchUrl, hgTotalFiles, hgPatchInfo, isUseMobileData, checkType);
                        break;
                    case 4:
                        updateV5(context, fileUrl, patchUrl, hgTotalFiles, hgPatchInfo, isUseMobileData, checkType, hgGameFiles, preCheckType, onlyPatch);
                        break;
                    case 2:
                        updateV2(context, fileUrl, patchUrl, hgTotalFiles, hgPatchInfo, isUseMobileData);
                        break;
                    case 1:
                        update(context, updateUrl, hgUpdateFiles, isUseMobileData);
                        break;
                    default:
                        startDownload(context, hgDownloadFileList, isUseMobileData, needCompress, isFolder);
                        break;
                }
            else
                hgDownloadTaskListener.downloadFinish(taskId);
        }
        return 0;
    }


    /**
     * Works only from 105: it moves to 111 and tells the service. It returns -100 at 106 and -203
     * otherwise.
     */
    int finishTask() {
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (hgDownloadTaskInfo.getState() == 105) {
            hgDownloadTaskInfo.setState(111);
            hgDownloadServiceKt.finishTask();
            return 0;
        } else
            return -203;
    }

    /**
     * At 106 it returns a new info with state -100, without folder id. A folder task at 105 with
     * recorded patch failures reports 306 (neither manifest) or 308 instead of its own info.
     */
    String getTaskInfo() {
        if (hgDownloadTaskInfo.getState() == 106) {
            HGDownloadTaskInfo hgDownloadTaskInfo1 = new HGDownloadTaskInfo();
            hgDownloadTaskInfo1.setState(-100);
            return hgDownloadTaskInfo1.toStringWithOutFolderId();
        } else {
            if (isFolder && hgDownloadTaskInfo.getState() == 105) {
                if (HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                    HGDownloadTaskInfo hgDownloadTaskInfo1 = new HGDownloadTaskInfo();
                    if (hgUpdateFiles == null && hgTotalFiles == null) {
                        hgDownloadTaskInfo1.setState(306);
                    } else {
                        hgDownloadTaskInfo1.setState(308);
                    }
                    return hgDownloadTaskInfo1.toString();
                }

            }
            return hgDownloadTaskInfo.toString();
        }

    }

    //请求快速取消
    int cancelDownload() {
        // Soft cancel: 110 is set and the service cancels using this task's listener, so
        // completion arrives as onCanceled. A second call while at 110 returns -207.
        if (hgDownloadTaskInfo.getState() == 106)
            return -100;
        if (hgDownloadTaskInfo.getState() == 110 ||
                hgDownloadTaskInfo.getState() == 106)
            return -207;
        hgDownloadTaskInfo.setState(110);
        hgDownloadServiceKt.cancel(versionId, hgDownloadTaskListener);
        return 0;
    }


    //请求暴力取消（源码取消）
    synchronized void tryCancel() {
        // Hard cancel: sets 110, then takes every available permit when more than two are free,
        // otherwise one, waiting if none is free, before asking the service to interrupt. With 5
        // free permits all 5 are taken; with 2, one is taken. An interrupt while waiting skips the
        // service call.
        this.hgDownloadTaskInfo.setState(110);
        try {
            if (semaphore.availablePermits() > 2) {
                semaphore.acquire(semaphore.availablePermits());
            } else {
                semaphore.acquire();
            }
            hgDownloadServiceKt.interrupt(versionId, hgDownloadTaskListener);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * States in which canBeInterrupted returns false; the membership test is
     * HGDownloadKt.checkState.
     */
    private final int[] notInterruptedState = {107, 108, 109, 110, 111};

    boolean canBeInterrupted() {
        return !HGDownloadKt.checkState(notInterruptedState, hgDownloadTaskInfo.getState());
    }

    /**
     * States in which canBeResume returns true, although resumeDownload itself rejects 106 and
     * 209.
     */
    private final int[] canResumeState = {102, 113, 106, 209};

    boolean canBeResume() {
        return HGDownloadKt.checkState(canResumeState, hgDownloadTaskInfo.getState());
    }

    String getVersionId() {
        return versionId;
    }

    //请求暴力取消，并删除文件
    int cancelAndClearDownload() {
        // Same guards as cancelDownload, but it first takes one semaphore permit, waiting if none
        // is free, then asks the service to cancel and clear; onCanceled returns a permit. An
        // interrupt while waiting is only printed, and the cancel still runs.
        if (hgDownloadTaskInfo.getState() == 106)
            return -100;
        if (hgDownloadTaskInfo.getState() == 110 ||
                hgDownloadTaskInfo.getState() == 106)
            return -207;
        hgDownloadTaskInfo.setState(110);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        hgDownloadServiceKt.cancelAndClear(versionId, hgDownloadTaskListener);
        return 0;
    }


    //获取当前下载状态
    synchronized int getTaskStatus() {
        // Same 306/308 override as getTaskInfo for folder tasks at 105 with recorded patch
        // failures.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (isFolder && hgDownloadTaskInfo.getState() == 105) {
            if (HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                if (hgUpdateFiles == null && hgTotalFiles == null) {
                    return 306;
                } else {
                    return 308;
                }
            }
        }
        return hgDownloadTaskInfo.getState();
    }

    //获取当前下载速度
    synchronized long getDownloadSpeed() {
        // Live speed only in 101 or 112; 103, 104 and 105 report 0, and any other state returns
        // -204.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (hgDownloadTaskInfo.getState() == 101 ||
                hgDownloadTaskInfo.getState() == 112)
            return hgDownloadServiceKt.getDownloadSpeed();
        if (hgDownloadTaskInfo.getState() == 103 ||
                hgDownloadTaskInfo.getState() == 104 ||
                hgDownloadTaskInfo.getState() == 105)
            return 0;
        return -204;
    }


    //获取当前下载总进度
    synchronized long getDownloadSize() {
        // Downloaded bytes from the service in 101, 103, 104, 105 or 112, 0 for an empty list, and
        // -205 in other states.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (!(hgDownloadTaskInfo.getState() == 101 ||
                hgDownloadTaskInfo.getState() == 103 ||
                hgDownloadTaskInfo.getState() == 112 ||
                hgDownloadTaskInfo.getState() == 104 ||
                hgDownloadTaskInfo.getState() == 105))
            return -205;
        if (!hgDownloadFileList.isEmpty())
            return hgDownloadServiceKt.getDownloadSize();
        else
            return 0;
    }

    //获取总下载大小
    synchronized long getTotalDownloadSize() {
        // Returns the builder's or the service's total; an empty list reports 0 even if a total
        // was summed.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (!hgDownloadFileList.isEmpty())
            return totalDownloadSize;
        else
            return 0;
    }

    //获取当前解压进度
    synchronized int getDecompressProgress() {
        // In 101, 104, 105 or 112 it returns the service value, or 10000 for an empty list, the
        // same full scale getCheckProgress uses; other states return -206.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (hgDownloadTaskInfo.getState() == 101 ||
                hgDownloadTaskInfo.getState() == 112 ||
                hgDownloadTaskInfo.getState() == 104 ||
                hgDownloadTaskInfo.getState() == 105) {
            if (!hgDownloadFileList.isEmpty())
                return hgDownloadServiceKt.getDecompressProgress();
            else
                return 10000;
        }
        return -206;
    }

    //获取当前校验进度
    synchronized int getCheckProgress() {
        // Answers only while the state is 107; other states return -212, and a zero total reports
        // 10000.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (hgDownloadTaskInfo.getState() != 107)
            return -212;
        long total = checkTotalSize.get();
        if (total <= 0) {
            return 10000;
        }
        // Scales to 0..10000; for example, 400 of 1000 bytes gives 4000. The product stays within
        // long while checkedSize is below about 9.2×10^14.
        return (int)(checkedSize.get() * 10000 / total);
    }

    /**
     * Recomputes the denominator from hgTotalFiles. A null manifest or file list leaves it 0,
     * which getCheckProgress reports as 10000.
     */
    private void resetCheckProgress(){
        checkedSize.set(0);
        checkTotalSize.set(0);
        if (hgTotalFiles == null || hgTotalFiles.hgTotalFiles == null) {
            return;
        }
        for (HGTotalFile totalFile : hgTotalFiles.hgTotalFiles) {
            checkTotalSize.addAndGet(totalFile.size);
        }
    }

    //开启移动网络下载
    int enableMobileData() {
        // Turns mobile data on once: the service is told, 112 becomes 101 and 113 becomes 102, and
        // other states are kept. A second call returns -209.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (!isUseMobileData) {
            isUseMobileData = true;
            hgDownloadServiceKt.enableMobileData();
            if (hgDownloadTaskInfo.getState() == 112)
                hgDownloadTaskInfo.setState(101);
            else if (hgDownloadTaskInfo.getState() == 113)
                hgDownloadTaskInfo.setState(102);
            return 0;
        }
        return -209;
    }

    //关闭移动网络下载
    int disableMobileData() {
        // Mirror of enableMobileData, mapping 101 to 112 and 102 to 113, but it returns 0 even
        // when mobile data is already off.
        if (hgDownloadTaskInfo.getState() == 106) return -100;
        if (isUseMobileData) {
            isUseMobileData = false;
            hgDownloadServiceKt.disableMobileData();
            if (hgDownloadTaskInfo.getState() == 101)
                hgDownloadTaskInfo.setState(112);
            else if (hgDownloadTaskInfo.getState() == 102)
                hgDownloadTaskInfo.setState(113);
        }
        return 0;
    }

    //网络变化对下载的影响
    void netWorkChange() {
        // Acts only on the helper's exact strings: "Mobile data" pauses a task at 112, and "Wi-Fi"
        // resumes one at 113; null or empty results do nothing.
        if (this.context != null) {
            String networkType = HGDownloadKt.isWifiConnected(this.context);
            if (!TextUtils.isEmpty(networkType)) {
                if (networkType.equals("Mobile data")) {
                    // pauseDownload moves 112 to 108, while the Wi-Fi branch below acts only on
                    // 113, the state onPaused and onInterrupted set.
                    if (hgDownloadTaskInfo.getState() == 112) {
                        pauseDownload();
                    }
                } else if (networkType.equals("Wi-Fi")) {
                    if (hgDownloadTaskInfo.getState() == 113) {
                        resumeDownload();
                    }
                }
            }
        }
    }
}
