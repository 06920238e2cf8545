/*
 * Per-file callbacks name the file by its url; onAllFailed and onAllSuccess carry no url and speak
 * for the whole batch.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * Download events of a batch (HGDownloadUtil) for the task runner.
 */
interface HGDownloadListener {
    void onThreadProgressChange(String url, long progress);

    void onFailed(String url, int code, int fileId);

    void onAllFailed(int code, int fileId);

    void onThreadInterrupted(String url);

    void onThreadFinish(String url, HGUnzipParams hgUnzipParams);

    void onAllSuccess();
}
