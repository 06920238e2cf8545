/*
 * Most callbacks carry the task id, so one listener can serve several tasks; onCanceled and
 * onInterrupted add an error code and flags, and failed adds an HGDownloadTaskInfo.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * Events of one download task, from the runner (service or not) back to HGDownloadTask.
 */
interface HGDownloadTaskListener {
    void createDownloadComplete();

    void setDownloadTotalSize(long size);

    void downloadFinish(long taskId);

    void success(long taskId);

    void failed(long taskId, HGDownloadTaskInfo taskInfo);

    void onPaused(long taskId);

    void onResume(long taskId);

    void onCanceled(long taskId, int errorCode, boolean isClear, boolean isNotify);

    void onInterrupted(int errorCode, boolean isNotify);

    void onFinished(long taskId);

    void startDecompress();
}
