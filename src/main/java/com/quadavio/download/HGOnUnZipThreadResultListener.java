/*
 * Callbacks for per-URL results: finish, progress, failure with an error code and file id, and
 * removal of base files.
 */
package com.quadavio.download;

public interface HGOnUnZipThreadResultListener {
    void onFinish(String url, long size, String zipPath);

    void removeBaseFile(String baseFile);

    void onProgressChange(String url, long progress);

    void Failed(String url, int errorCode, int fileId);

    void onFinishButFailed(String url, long size, String zipPath);

}
