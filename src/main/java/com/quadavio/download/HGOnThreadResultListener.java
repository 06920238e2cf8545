/*
 * Every callback names its thread by the key string; Failed adds an error type and a file id, and
 * onFinish passes HGUnzipParams on.
 */
package com.quadavio.download;

import com.quadavio.download.contacts.HGUnzipParams;

/**
 * Callbacks a download thread (HGDownloadFile) uses to report progress, completion and failure.
 */
interface HGOnThreadResultListener {
    void onProgressChange(String key, long progress);

    void Failed(String key, int errorType, int fileId);

    void onFinish(String key, HGUnzipParams unzipParams);

    void onInterrupted(String key);
}
