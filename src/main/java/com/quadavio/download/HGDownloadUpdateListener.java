package com.quadavio.download;

/**
 * Reports progress as the current download speed and the size downloaded so far.
 */
public interface HGDownloadUpdateListener {
    void onUpdate(long downloadSpeed, long downloadedSize);
}
