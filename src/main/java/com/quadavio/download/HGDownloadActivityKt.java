package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadBaseFileCount;
import com.quadavio.download.utils.LogHelper;

import java.util.List;

/**
 * The no-service twin of HGDownloadServiceKt (HGDownloadConfig.json "disableService": true): it
 * runs the task in an HGDownloadActivity in this process, with no bound service.
 */
class HGDownloadActivityKt implements HGDownloadKtBase {

    private HGDownloadActivity mActivity;
    private String versionId = "";
    private long taskId;
    private HGDownloadTaskListener downloadTaskManagementListener;

    HGDownloadActivityKt() {
    }

    @Override
    public void startDownload(Context mContext, String versionId, String downloadPath, String unzipPath, String rootPath, boolean usePatch, List<HGDownloadBase> downloadFiles, long taskId, boolean isUseMobileData, boolean needCompress, boolean isFolder, boolean isUpdate, int checkType,
                              HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener, HGDownloadBaseFileCount hgDownloadBaseFileCount) {
        this.versionId = versionId;
        this.taskId = taskId;
        this.downloadTaskManagementListener = downloadTaskManagementListener;
        if (mActivity == null) {
            mActivity = new HGDownloadActivity();
        }
        mActivity.startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch, downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener, false, mContext, isUseMobileData, needCompress, isFolder, isUpdate, checkType, hgDownloadBaseFileCount);
    }

    @Override
    public void pause() {
        if (mActivity != null) {
            mActivity.pauseDownload();
        }
    }

    @Override
    public boolean resume() {
        if (mActivity != null) {
            mActivity.resumeDownload();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void unBindService() {
        LogHelper.Log(LogConst.WLOG, "++++++++++++++++unBindServices");
        if (mActivity != null) {
            versionId = "";
            mActivity.removeNotification();
            mActivity = null;
        }
    }

    @Override
    public synchronized void cancel(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        if (mActivity != null && this.versionId.equals(versionId)) {
            mActivity.cancelDownload();
        } else if (this.versionId.equals(versionId) && downloadTaskManagementListener != null) {
            downloadTaskManagementListener.onCanceled(taskId, 0, false, true);
        } else {
            hgDownloadTaskListener.onCanceled(taskId, 0, false, false);
        }
    }

    @Override
    public synchronized void interrupt(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        if (mActivity != null && this.versionId.equals(versionId)) {
            mActivity.interrupt();
        } else {
            hgDownloadTaskListener.onInterrupted(0, false);
        }
    }

    @Override
    public synchronized void cancelAndClear(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        if (mActivity != null && this.versionId.equals(versionId)) {
            mActivity.cancelAndClearDownload();
        } else if (this.versionId.equals(versionId) && downloadTaskManagementListener != null) {
            downloadTaskManagementListener.onCanceled(taskId, 0, true, true);
        } else {
            hgDownloadTaskListener.onCanceled(taskId, 0, true, false);
        }
    }

    @Override
    public void finishTask() {
        if (mActivity != null) {
            mActivity.finishTask();
        }
    }

    @Override
    public long getDownloadSpeed() {
        return mActivity != null ? mActivity.getDownloadSpeed() : -1;
    }

    @Override
    public long getDownloadSize() {
        return mActivity != null ? mActivity.getDownloadSize() : -1;
    }

    @Override
    public long getTotalDownloadSize() {
        return mActivity != null ? mActivity.getTotalDownloadSize() : -1;
    }

    @Override
    public int getDecompressProgress() {
        return mActivity != null ? mActivity.getDecompressProgress() : -1;
    }

    @Override
    public void enableMobileData() {
        if (mActivity != null) {
            mActivity.enableMobileData();
        }
    }

    @Override
    public void disableMobileData() {
        if (mActivity != null) {
            mActivity.disableMobileData();
        }
    }
}
