/*
 * Drives one download task through a bound HGDownloadService. startDownload stores every task
 * parameter in fields, then either calls the existing binder directly or binds the service, in
 * which case the connection callback starts the download from those stored fields. Cancel,
 * cancelAndClear and interrupt use the binder only when it exists and the given versionId matches
 * the stored one; otherwise they report straight to a listener. The isCanceled flag makes a task
 * cancelled before the service connects get unbound instead of started.
 */
package com.quadavio.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadBaseFileCount;
import com.quadavio.download.utils.LogHelper;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

class HGDownloadServiceKt implements HGDownloadKtBase {

    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

    private HGDownloadService.DownloadBinder mBinder;
    private Context context;
    /**
     * Starts as "" rather than null, so the equals calls in cancel, interrupt and cancelAndClear
     * work before any task has started.
     */
    private String versionId = "";
    private String downloadPath; //下载路径
    private String unzipPath; //解压路径
    private String rootPath; //根路径
    private List<HGDownloadBase> downloadFiles;

    private HGDownloadTaskListener downloadTaskManagementListener;
    private HGDownloadUpdateListener hgDownloadUpdateListener;
    /**
     * Set only in onServiceConnected and cleared by unBindService or onServiceDisconnected. It
     * stops unBindService from unbinding a connection twice.
     */
    private boolean isBind = false;
    private long taskId; //下载任务id

    private boolean isResuming = false; //是否恢复中
    /**
     * Read when the service connects, so a cancel that arrives while binding is still pending
     * makes the connection unbind instead of starting the task.
     */
    private boolean isCanceled = false; //是否已经取消
    private boolean isUseMobileData = false; //是否使用移动数据
    private boolean needCompress = true; // 是否需要解压缩
    private boolean isFolder = false; // 下载文件目录

    private boolean isUpdate = false; //是否是更新任务
    private int checkType; //校验类型
    private HGDownloadBaseFileCount hgDownloadBaseFileCount;
    private boolean isTimeOut = true;

   HGDownloadServiceKt() {
    }

    @Override
    public void startDownload(Context mContext,String versionId,String downloadPath, String unzipPath, String rootPath, boolean usePatch, List<HGDownloadBase> downloadFiles, long taskId, boolean isUseMobileData, boolean needCompress, boolean isFolder, boolean isUpdate, int checkType,
                                   HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener,HGDownloadBaseFileCount hgDownloadBaseFileCount) {
        isTimeOut = true;
        localIntent = new Intent(mContext, HGDownloadService.class);
        // All fields are assigned before any binding, because onServiceConnected starts the
        // download from these fields rather than from the parameters.
        this.context = mContext;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.downloadFiles = downloadFiles;
        this.taskId = taskId;
        this.downloadTaskManagementListener = downloadTaskManagementListener;
        isResuming = false;
        isCanceled = false;
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.isFolder = isFolder;
        this.isUpdate = isUpdate;
        this.checkType = checkType;
        this.hgDownloadUpdateListener = hgDownloadUpdateListener;
        this.hgDownloadBaseFileCount = hgDownloadBaseFileCount;

        // An already-bound binder starts the task at once with false as the resuming flag.
        // Otherwise bindService with BIND_AUTO_CREATE creates the service if needed, and the work
        // continues in mConnection.
        if (mBinder != null) {
            mBinder.startDownload(versionId,downloadPath, unzipPath,rootPath,usePatch, downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener,false, context, isUseMobileData, needCompress,isFolder,isUpdate,checkType,hgDownloadBaseFileCount);
        }else{
            mContext.bindService(localIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void pause() {
        if (mBinder != null) {
            mBinder.pauseDownload();
        }
    }

    @Override
    public boolean resume() {
        if (mBinder != null) {
            mBinder.resumeDownload();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void unBindService() {
        LogHelper.Log(LogConst.WLOG, "++++++++++++++++unBindServices");

        if (isBind) {
            // Clearing versionId sends later cancel, interrupt or cancelAndClear calls for this
            // task to the listener branch instead of the binder.
            versionId = "";
            isBind = false;
            // The notification is removed through the binder before unbinding, because mBinder is
            // set to null at the end of this block.
            mBinder.removeNotification();
            context.unbindService(mConnection);
            if(localIntent != null){
                context.stopService(localIntent);
            }
            mBinder = null;
        }
    }

    @Override
    public synchronized void cancel(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        // Set first, even when no binder exists, so a bind still in progress will unbind on
        // connect instead of starting.
        isCanceled = true;
        if(mBinder != null && this.versionId.equals(versionId)){
            mBinder.cancelDownload();
        }else{
            // With no matching binder, the stored listener is told if versionId matches this task,
            // and the caller's listener otherwise. The last argument records which case applied,
            // and the third is false because nothing is cleared.
            if(this.versionId.equals(versionId) && downloadTaskManagementListener != null){
                downloadTaskManagementListener.onCanceled(taskId, 0,false,true);
            }else{
                hgDownloadTaskListener.onCanceled(taskId, 0,false,false);
            }
        }
    }

    @Override
    public synchronized void interrupt(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        // Unlike cancel, isCanceled is set only when a matching binder exists. An interrupt during
        // a pending bind therefore does not stop the connection from starting the task.
        if(mBinder != null && this.versionId.equals(versionId)){
            isCanceled = true;
            mBinder.interrupt();
        }else{
            hgDownloadTaskListener.onInterrupted(0,false);
        }
    }

    @Override
    public synchronized void cancelAndClear(String versionId, HGDownloadTaskListener hgDownloadTaskListener) {
        isCanceled = true;
        if(mBinder != null && this.versionId.equals(versionId)){
            mBinder.cancelAndClearDownload();
        }else{
            if(this.versionId.equals(versionId) && downloadTaskManagementListener != null){
                // Same fallback as cancel, but the third argument is true to report a cancel that
                // also clears.
                downloadTaskManagementListener.onCanceled(taskId, 0,true,true);
            }else{
                hgDownloadTaskListener.onCanceled(taskId, 0,true,false);
            }
        }
    }

    @Override
    public void finishTask() {
        if(mBinder != null){
            mBinder.finishTask();
        }
    }

    @Override
    public long getDownloadSpeed() {
        if(mBinder != null){
            return mBinder.getDownloadSpeed();
        }

        // The size and progress getters return -1 while no binder is bound, so callers can tell
        // that apart from a real zero.
        return -1;
    }

    @Override
    public long getDownloadSize() {
        if(mBinder != null){
            return mBinder.getDownloadSize();
        }

        return -1;
    }

    @Override
    public long getTotalDownloadSize() {
        if(mBinder != null){
            return mBinder.getTotalDownloadSize();
        }

        return -1;
    }

    @Override
    public int getDecompressProgress() {
        if(mBinder != null){
            return mBinder.getDecompressProgress();
        }

        return -1;
    }

    @Override
    public void enableMobileData() {
        if(mBinder != null){
            mBinder.enableMobileData();
        }
    }

    @Override
    public void disableMobileData() {
        if(mBinder != null){
            mBinder.disableMobileData();
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // isBind is set before anything else so that unBindService, called from the cancelled
            // branch below, actually unbinds.
            isBind = true;
            isTimeOut = false;
            mBinder = (HGDownloadService.DownloadBinder) service;
            // 若绑定期间任务已被取消，则直接解绑
            if(!isCanceled){
                // isResuming is passed here, whereas the direct path in startDownload passes the
                // literal false.
                mBinder.startDownload(versionId,downloadPath, unzipPath,rootPath,usePatch, downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener,isResuming, context, isUseMobileData, needCompress,isFolder,isUpdate,checkType,hgDownloadBaseFileCount);
            }else{
                unBindService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the binder when the service is lost makes the getters fall back to -1 and
            // the control calls do nothing until startDownload binds again.
            isBind = false;
            mBinder = null;
        }
    };

    private boolean usePatch;
    private Intent localIntent;
}
