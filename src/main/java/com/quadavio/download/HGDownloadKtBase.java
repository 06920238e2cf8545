/*
 * Both runners implement the same calls, so the caller drives a task without knowing which one
 * runs it. startDownload begins the work, the control calls take the version id and report back
 * through the given HGDownloadTaskListener, and the getters expose speed, sizes and unpack
 * progress.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.utils.HGDownloadBaseFileCount;

import java.util.List;

/**
 * Runs one download task: HGDownloadServiceKt in a bound HGDownloadService, HGDownloadActivityKt
 * without a service.
 */
interface HGDownloadKtBase {
    /**
     * All task settings arrive in this one call, and the task's events go to the
     * HGDownloadTaskListener argument.
     */
    void startDownload(Context mContext, String versionId, String downloadPath, String unzipPath, String rootPath, boolean usePatch, List<HGDownloadBase> downloadFiles, long taskId, boolean isUseMobileData, boolean needCompress, boolean isFolder, boolean isUpdate, int checkType,
                       HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener, HGDownloadBaseFileCount hgDownloadBaseFileCount);

    void pause();

    boolean resume();

    void unBindService();

    void cancel(String versionId, HGDownloadTaskListener hgDownloadTaskListener);

    void interrupt(String versionId, HGDownloadTaskListener hgDownloadTaskListener);

    void cancelAndClear(String versionId, HGDownloadTaskListener hgDownloadTaskListener);

    void finishTask();

    long getDownloadSpeed();

    long getDownloadSize();

    long getTotalDownloadSize();

    int getDecompressProgress();

    void enableMobileData();

    void disableMobileData();
}
