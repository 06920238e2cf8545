package com.quadavio.download;

/**
 * Callbacks an unzip thread uses to report progress, completion and failure.
 */
public interface HGOnUnZipThreadResultListener {
    void onFinish(String fileName, long time, String zipPath);

    void removeBaseFile(String zipPath);

    void onProgressChange(String strPath, long dwPos);

    void Failed(String fileName, int zipNum, int errorReason);

    void onFinishButFailed(String fileName, long time, String zipPath);

}
