package com.quadavio.download;

/**
 * Reports progress as the total size to download and the size downloaded so far.
 */
public interface HGDownloadUpdateListener {
    void onUpdate(long totalDownloadSize, long downloadedSize);
}
