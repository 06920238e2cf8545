/*
 * In each run, isReady comes first, followed by exactly one of onSuccess or onFailed.
 */
package com.quadavio.download;

/**
 * Outcome of a whole batch, reported by HGDownloadFileListener.
 */
interface HGOnAllThreadResultListener {
    void onSuccess();

    void onFailed();

    void isReady();
}
