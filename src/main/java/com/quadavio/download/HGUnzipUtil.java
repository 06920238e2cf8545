/*
 * Runs decompression jobs for a batch of downloads on a two-thread pool and turns their results
 * into calls on one HGUnzipTaskListener. The constructor sizes a CountDownLatch to the download
 * count and submits an HGDownloadFileListener holding it. Every later submit hands that same latch
 * to an HGUnzipFile. Per-file progress, finish and failure arrive through
 * hgOnUnZipThreadResultListener, and whole-batch success or failure comes from the batch
 * listener's callbacks. A per-file failure or a batch failure sets sHgUnzipTaskListener to null,
 * which silences every later task callback, and hasCallBack guards onAllFailed against a second
 * call.
 */
package com.quadavio.download;

import android.content.res.AssetManager;

import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadBaseFileCount;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HGUnzipUtil {
    /**
     * Sized to downloadCount and shared by the batch listener and every HGUnzipFile task.
     */
    private CountDownLatch countDownLatch;
    private ExecutorService executor;
    private HGUnzipTaskListener sHgUnzipTaskListener;
    private HGDownloadBaseFileCount s_HgDownloadBaseFileCount;
    /**
     * Set true by the batch listener's isReady callback and back to false on batch success or
     * failure; shutDownNow(int) reports onAllFailed itself only while this is false.
     */
    private boolean isReady = false;
    private boolean hasCallBack = false;
    /**
     * Code recorded by shutDownNow(int) and reported by the batch onFailed callback, so that
     * callback reports 0 unless a shutdown set it first.
     */
    private int shutDownCode;

    HGUnzipUtil(int downloadCount, HGUnzipTaskListener hgUnzipTaskListener, HGDownloadBaseFileCount fileCount) {
        countDownLatch = new CountDownLatch(downloadCount);
        // Empties the static failed-patch list so ids from an earlier batch are not carried into
        // this one.
        HGDownloadConst.PatchFailedSaver.clear();
        executor = Executors.newFixedThreadPool(2);
        sHgUnzipTaskListener = hgUnzipTaskListener;
        s_HgDownloadBaseFileCount = fileCount;
        // Submitted before any HGUnzipFile, so the batch listener takes one of the two pool
        // threads first.
        executor.submit(new HGDownloadFileListener(countDownLatch, new HGOnAllThreadResultListener() {
            @Override
            public void onSuccess() {
                isReady = false;
                if (sHgUnzipTaskListener != null) {
                    sHgUnzipTaskListener.onAllSuccess();
                }
            }

            @Override
            public synchronized void onFailed() {
                isReady = false;
                // The null check and hasCallBack stop a shutdown and a batch failure from both
                // reporting; nulling the listener afterward blocks any further callback.
                if (sHgUnzipTaskListener != null && !hasCallBack) {
                    hasCallBack = true;
                    //所有下载任务完成失败回调
                    sHgUnzipTaskListener.onAllFailed(shutDownCode, 0);
                    sHgUnzipTaskListener = null;
                }

            }

            @Override
            public void isReady() {
                isReady = true;
            }
        }));
    }

    /**
     * 线程监听
     */
    private final HGOnUnZipThreadResultListener hgOnUnZipThreadResultListener = new HGOnUnZipThreadResultListener() {

        @Override
        public void onProgressChange(String url, long progress) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onProgress(url, progress);
            }
        }

        @Override
        public void Failed(String url, int state, int fileId) {
            // The first per-file failure is forwarded and then the listener is dropped, so later
            // progress, finishes and the batch onAllFailed no longer reach the caller.
            if (sHgUnzipTaskListener != null) {
                HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
                hgDownloadTaskInfo.setState(state);
                hgDownloadTaskInfo.setFileId(fileId);
                sHgUnzipTaskListener.onFailed(hgDownloadTaskInfo);
                sHgUnzipTaskListener = null;
            }
        }

        @Override
        public void onFinish(String url, long finishedSize, String zipPath) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onSuccess(url, finishedSize, zipPath);
            }
        }

        @Override
        public void onFinishButFailed(String url, long finishedSize, String zipPath) {
            if (sHgUnzipTaskListener != null) {
                sHgUnzipTaskListener.onFinishButFailed(url, finishedSize, zipPath);
            }
        }

        @Override
        public void removeBaseFile(String baseFile) {
            // Only touches the shared HGDownloadBaseFileCount, so it still runs after the task
            // listener has been dropped.
            if (s_HgDownloadBaseFileCount != null) {
                s_HgDownloadBaseFileCount.remove(baseFile);
            }
        }
    };

    void submit(String versionId, String downloadPath, HGUnzipParams info, String decompressPath, JSONObject decompressedFileList, boolean needCompress, boolean isFolder, AssetManager assetManager) {
        // Submissions after a shutdown are dropped without any callback.
        if (executor != null && !executor.isShutdown()) {
            executor.submit(new HGUnzipFile(versionId, downloadPath, countDownLatch, info, hgOnUnZipThreadResultListener, decompressPath, decompressedFileList, needCompress, isFolder, assetManager));
        }
    }

    boolean isShutDown() {
        // A missing executor counts as shut down.
        if (executor == null) {
            return true;
        } else {
            return executor.isShutdown();
        }
    }

    void shutDownNow(int code) {
        shutDownCode = code;
        if (executor != null) {
            executor.shutdownNow();
        }
        // Once the batch listener has reported ready, failure reporting is left to its onFailed,
        // which reads the shutDownCode set above; before that, onAllFailed is sent from here with
        // the given code.
        if (!isReady) {
            if (sHgUnzipTaskListener != null && !hasCallBack) {
                hasCallBack = true;
                sHgUnzipTaskListener.onAllFailed(shutDownCode, 0);
                sHgUnzipTaskListener = null;
            }
        }
    }

    /**
     * Stops the pool without recording a code or calling the listener.
     */
    void shutDownNow() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }
}
