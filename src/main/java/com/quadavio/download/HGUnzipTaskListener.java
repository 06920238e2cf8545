/*
 * Per-file callbacks name the file by its url and report the unpacked size with a message;
 * onFinishButFailed covers a file that finished but did not succeed.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGDownloadTaskInfo;

/**
 * Unpack events of a batch (HGUnzipUtil) for the task runner.
 */
interface HGUnzipTaskListener {
    void onProgress(String url, long progress);

    void onSuccess(String url, long decompressSize, String msg);

    void onFinishButFailed(String url, long decompressSize, String msg);

    void onFailed(HGDownloadTaskInfo info);

    void onAllFailed(int code, int fileId);

    void onAllSuccess();
}
