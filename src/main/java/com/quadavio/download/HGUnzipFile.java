/*
 * Places one downloaded resource under decompressPath by one of three routes: extracting it as a
 * zip archive, applying a binary patch through HPatch, or moving it into place. After every step
 * it reports to a listener. run calls unZipFile unless isSkip is set. unZipFile picks the route
 * from the flags on hgUnzipParams and stores an error code in errorCode before it returns
 * TYPE_FAILED. run then turns the result into one listener callback and counts down the shared
 * latch. moveFile and moveFileCompat do the file relocation, and checkMd5IfFileExist checks the
 * placed file against the expected MD5.
 */
package com.quadavio.download;

import android.content.res.AssetManager;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.sisong.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGRemoteConfig;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import org.json.JSONObject;

/**
 * 针对单个文件的解压缩、打补丁线程。
 */
public class HGUnzipFile implements Runnable {

    /**
     * Gets progress, finish, failure and base-removal callbacks. Each wrapper method at the end of
     * the class checks it for null, so a null listener drops every report without error.
     */
    private HGOnUnZipThreadResultListener listener;
    /**
     * Shared with the caller, which can wait on it. run counts it down once, after the result has
     * been reported.
     */
    private CountDownLatch countDownLatch;
    private String url;
    private int fileId;
    private String filePath;
    private long size = 0;
    /**
     * unZipFile writes this just before returning TYPE_FAILED, and run passes it to Failed. The
     * codes set here are 300 (failed the archive check), 302 (I/O failure), 303 (ENOSPC), 305
     * (move failed and the MD5 fallback failed), 208 (MD5 mismatch after placing) and 308 (patch
     * merge failed).
     */
    private int errorCode = 0;
    private final String decompressPath;
    /**
     * unZipFile compares its keys with this thread's url after removing the query part of each. A
     * match means the work is skipped and success is reported.
     */
    private JSONObject decompressedFileList;
    /**
     * When true, the downloaded file is extracted as a zip archive. unZipFile checks this before
     * the folder and patch branches, so it takes priority over them.
     */
    private boolean needCompress;
    private String versionId;
    private int state = 0;

    /**
     * isZipFile reads the endOfDirLength bytes that start this many bytes before the end of the
     * file and compares them with endOfDir.
     */
    private static final int RawEndOffset = 22;
    private static final int endOfDirLength = 4;
    private static final byte[] endOfDir = new byte[] {0x50,0x4b,(byte)0x5, (byte)0x6};
    /**
     * Results that unZipFile hands back to run, which maps them to onFinish, Failed or
     * onFinishButFailed.
     */
    private static  final int TYPE_SUCCESS = 0;
    private static  final int TYPE_FAILED = 1;
    private static  final int TYPE_NOT_EXIT = 2;
    /**
     * Destination relative to decompressPath. run removes any query part first, so "a/b.png?v=3"
     * becomes "a/b.png" before it is used as a move or patch target.
     */
    private String subPath;
    /**
     * Base file for single-file patching. It is an absolute path when hgUnzipParams.isFullPath is
     * set and is resolved under decompressPath otherwise.
     */
    private String base;
    private boolean isFolder;
    private final String downloadPath;
    private HGUnzipParams hgUnzipParams;
    private final AssetManager assetManager;


    /**
     * Copies the per-file values out of hgUnzipParams. It also keeps the params object itself,
     * because run and unZipFile later read its flags isSkip, isUpdate, isUsePatch, isFullPath,
     * checkType, md5 and ipHost.
     */
    public HGUnzipFile(String versionId, String downloadPath, CountDownLatch countDownLatch,
                       HGUnzipParams hgUnzipParams, HGOnUnZipThreadResultListener listener,
                       String decompressPath, JSONObject decompressedFileList,
                       boolean needCompress, boolean isFolder, AssetManager assetManager) {
        this.listener = listener;
        this.countDownLatch = countDownLatch;
        this.decompressPath = decompressPath;
        this.decompressedFileList = decompressedFileList;
        this.needCompress = needCompress;
        this.url = hgUnzipParams.downloadUrl;
        this.fileId = hgUnzipParams.fileId;
        this.filePath = hgUnzipParams.filePath;
        this.size = hgUnzipParams.fileSize;
        this.versionId = versionId;
        this.subPath = hgUnzipParams.subPath;
        this.isFolder = isFolder;
        this.assetManager = assetManager;
        this.downloadPath = downloadPath;
        this.hgUnzipParams = hgUnzipParams;
        this.base = hgUnzipParams.base;
    }

    @Override
    public void run() {
        try {
            // The query is stripped before any branch builds a path from subPath, so every move,
            // patch and MD5 check uses the clean relative path.
            subPath = urlWithOutQueryPrivate(subPath);
            int type = TYPE_SUCCESS;
            // With isSkip set, no file work is done and the full size is reported as progress. For
            // a patched update, the base path is still passed to removeBaseFile, resolved the same
            // way unZipFile resolves it.
            if(!hgUnzipParams.isSkip) {
                type = unZipFile(filePath, decompressPath, size);
            }else{
                this.UpdateProgress(this.url, size);
                if(hgUnzipParams.isUpdate) {
                    if(hgUnzipParams.isUsePatch) {
                        this.removeBaseFile(hgUnzipParams.isFullPath ? base : decompressPath + "/" + base);
                    }
                }
            }

            // TYPE_SUCCESS reports the file path with the full size, TYPE_FAILED reports the
            // errorCode set by unZipFile, and TYPE_NOT_EXIT reports through onFinishButFailed.
            switch (type){
                case TYPE_SUCCESS:
                    this.onFinish(this.url, size, this.filePath);
                    break;

                case TYPE_FAILED:
                    this.Failed(this.url, this.errorCode, fileId);
                    break;
                case TYPE_NOT_EXIT:
                    this.onFinishButFailed(this.url, size, this.filePath);
                    break;
            }

        } catch (IOException e) {
            // Any IOException that escapes unZipFile is reported with code 302, which is also
            // stored in errorCode.
            this.errorCode = 302;
            this.Failed(this.url, 302, fileId);
        }

        // This line is reached after both the normal result and the caught IOException, so the
        // waiting caller is released whether the file succeeded or failed.
        countDownLatch.countDown();

    }

    /**
     * Returns TYPE_SUCCESS or TYPE_FAILED and reports progress through UpdateProgress on every
     * success path. Branch order: already listed as done, then extraction (needCompress), then
     * folder patch (isFolder and not isUpdate), then move or single-file patch (isFolder and
     * isUpdate), and finally a plain move.
     */
    private int unZipFile(String filePath, String decompressDir, long size) throws IOException {
        Iterator<String> it = decompressedFileList.keys();
        while (it.hasNext())
        {
            if (HGDownloadKt.urlWithOutQuery(it.next()).equals(HGDownloadKt.urlWithOutQuery(this.url)))
            {
                this.UpdateProgress(url, this.size);
                return TYPE_SUCCESS;
            }
        }

        LogHelper.Log(LogConst.WLOG, "FilePath is"+filePath);
        LogHelper.Log(LogConst.WLOG, "ecompressDir is"+decompressDir);

        if (this.needCompress) {
            try {
                // Checked before any stream is opened. A file that fails the signature check is
                // deleted and the result is code 300.
                if(!isZipFile(new File(filePath))){
                    new File(filePath).delete();
                    this.errorCode = 300;
                    return TYPE_FAILED;
                }
                FileInputStream in = new FileInputStream(filePath);
                ZipInputStream zipIn = new ZipInputStream(in);
                LocalFileHeader entry = null;
                long completeSize = 0;
                // A single 1 MiB buffer is reused for every entry in the archive.
                byte[] buffer = new byte[1024 * 1024];
                while ((entry = zipIn.getNextEntry()) != null) {
                    String entryName = entry.getFileName();
                    // Throws IOException for an entry name that resolves outside decompressDir.
                    // The catch below handles it, which gives code 302 and deletes the archive.
                    ensureInsideDir(decompressDir, entryName);
                    String[] split = entryName.split("/");
                    String fullPath = decompressDir;
                    // Creates the parent folders one level at a time and skips the last segment,
                    // which is the file itself. For example, "a/b/c.txt" creates decompressDir/a
                    // and then decompressDir/a/b.
                    for (int i = 0; i < split.length - 1; i++) {
                        fullPath = fullPath + "/" + split[i];
                        File fileCreate = new File(fullPath);
                        if (!fileCreate.exists()) {
                            fileCreate.mkdir();
                        }

                    }
                    // Progress counts compressed bytes, so it grows toward the archive's size. For
                    // example, entries of 100 and 300 compressed bytes report 100 and then 400,
                    // and size is reported once the loop ends.
                    completeSize += entry.getCompressedSize();

                    // Directory entries end with "/" and only need mkdirs. Their compressed size
                    // still adds to completeSize, but they send no progress report.
                    if (entryName.endsWith("/")) {
                        new File(decompressDir + "/" + entryName).mkdirs();
                        continue;
                    }
                    String needDecompressFile = decompressDir + "/" + entry.getFileName();
                    FileOutputStream out = new FileOutputStream(needDecompressFile);
                    int len;
                    while ((len = zipIn.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // Checked after each buffer is written. An interrupt ends extraction with
                        // TYPE_FAILED and does not set errorCode.
                        if (Thread.interrupted()) return TYPE_FAILED;
                    }

                    out.close();
                    this.UpdateProgress(this.url, completeSize);
                }

                in.close();
                zipIn.close();


            } catch (IOException e1) {
                LogHelper.Log(LogConst.WLOG, "File" +filePath);
                e1.printStackTrace();
                // Only the first exception is kept, because the track is written only while the
                // stored track is empty.
                if(HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")){
                    HGDownloadConst.ExceptionSaver.setExceptionTrack(e1.toString(), "");
                }
                File file = new File(filePath);
                // An ErrnoException cause means the system call itself failed. In that case the
                // archive is kept with code 302, or 303 when errno is ENOSPC. Any other failure
                // deletes the archive and sets 302.
                if (e1.getCause() instanceof ErrnoException) {
                    this.errorCode = 302;
                    if (((ErrnoException) e1.getCause()).errno == OsConstants.ENOSPC) {
                        this.errorCode = 303;
                    }
                }else{
                    file.delete();
                    this.errorCode = 302;
                }
                return TYPE_FAILED;
            }
            // After every entry is written, the full size is reported and the downloaded archive
            // is removed.
            this.UpdateProgress(this.url, size);
            File file = new File(filePath);
            if(file.exists()){
                file.delete();
            }
            return TYPE_SUCCESS;
        }

        if(isFolder) {
            if(!hgUnzipParams.isUpdate) {
                // Patch output folder, for example "/dl/v7/patch/42" for downloadPath "/dl",
                // versionId "v7" and fileId 42.
                File targetFile = new File(downloadPath + "/" + versionId +"/patch"+"/"+ fileId);
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                // Called with the current folder under decompressPath/subPath, the downloaded
                // patch file and the output folder. A return value of 0 is treated as success.
                int patchCode = HPatch.patchDir(decompressPath + "/" + subPath, filePath, downloadPath + "/" + versionId +"/patch" + "/" + fileId);
                if (patchCode == 0) {
                    File[] files = targetFile.listFiles();
                    boolean moveResult = true;
                    if (files != null) {
                        // Only regular files directly inside the output folder are moved, each to
                        // subPath/<name>. Subfolders are not entered. The first failed move stops
                        // the loop and gives code 305.
                        for (File file : files) {
                            if (file.isFile()) {
                                moveResult = moveFile(file, decompressPath, subPath + "/" + file.getName());
                            }
                            if (!moveResult) {
                                break;
                            }
                        }
                        if (moveResult) {
                            new File(filePath).delete();
                            this.UpdateProgress(this.url, size);
                            return TYPE_SUCCESS;
                        } else {
                            this.errorCode = 305;
                            return TYPE_FAILED;
                        }
                    }
                    // Reached when listFiles returns null. Nothing is moved and the patch file is
                    // not deleted, yet success is reported.
                    this.UpdateProgress(this.url,size);
                    return TYPE_SUCCESS;
                } else {
                    // A failed folder patch is tracked as a "folder_patch_fail" event and its id
                    // is added to PatchFailedSaver. The thread still returns TYPE_SUCCESS with
                    // full progress, so those records are the only trace of the failure.
                    HashMap<String, Object> logData = new HashMap<>();
                    logData.put("msg", "");
                    logData.put("code", patchCode);
                    logData.put("folder_id", fileId);
                    EventLogManager.getInstance().track("folder_patch_fail", logData);

                    HGDownloadConst.PatchFailedSaver.addId(fileId);
                    this.UpdateProgress(this.url, size);
                    return TYPE_SUCCESS;

                }
            }else{
                // An update without patching moves the downloaded file itself to
                // decompressPath/subPath.
                if(!hgUnzipParams.isUsePatch) {
                    final boolean copyFile = moveFile(new File(filePath), decompressPath, subPath);
                    if (copyFile) {
                        LogHelper.Log(LogConst.WLOG, "File " + subPath + "Move success");
                        // The MD5 is verified only when checkType is 2. On a mismatch the placed
                        // file is deleted and the result is code 208.
                        if (hgUnzipParams.checkType == 2){
                            if (!checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                                LogHelper.Log(LogConst.WLOG, "MD5 CHECK Field");
                                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", hgUnzipParams.ipHost);
                                }
                                this.getDecompressedFile(decompressPath, subPath).delete();
                                this.errorCode = 208;
                                return TYPE_FAILED;
                            }
                        }
                        LogHelper.Log(LogConst.WLOG, "File " + subPath + "md5 check suceess");
                        this.UpdateProgress(this.url, size);
                        return TYPE_SUCCESS;
                    }

                    LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
                    LogHelper.Log(LogConst.WLOG, "Move Failed sourceFile:" + filePath);
                    LogHelper.Log(LogConst.WLOG, "Move Failed targetFile:" + decompressPath + subPath);
                    LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
                    // When the move fails, a file already at the destination with the expected MD5
                    // counts as success. If md5 is empty, checkMd5IfFileExist returns false, so
                    // this path ends with code 305.
                    if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                        LogHelper.Log(LogConst.WLOG, "Check md5 success");
                        this.UpdateProgress(this.url, size);
                        return TYPE_SUCCESS;
                    } else {
                        LogHelper.Log(LogConst.WLOG, "Check md5 Failed");
                        this.errorCode = 305;
                        return TYPE_FAILED;
                    }
                }else{
                    // The patched output is first written to downloadPath/versionId/patch under
                    // the downloaded file's name, then moved to subPath.
                    File tempFile = new File(downloadPath + "/" + versionId + "/patch");
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    File sourceFile = new File(this.filePath);
                    String destinationName = sourceFile.getName();
                    LogHelper.Log(LogConst.WLOG, "getName"+sourceFile.getName());
                    String baseFilePath = "";
                    if(hgUnzipParams.isFullPath){
                        baseFilePath = this.base;
                    }else{
                        baseFilePath = decompressPath + "/" + this.base;
                    }



                    LogHelper.Log(LogConst.WLOG, "-------------Start Patch--------------");
                    LogHelper.Log(LogConst.WLOG, "Start Patch basePath:" + baseFilePath);
                    LogHelper.Log(LogConst.WLOG, "Start Patch archive:" + filePath);
                    LogHelper.Log(LogConst.WLOG, "Start Patch outName:" + downloadPath + "/" + versionId + "/patch/" + destinationName);
                    LogHelper.Log(LogConst.WLOG, "-------------Start Patch END--------------");
                    final int patchCode;
                    // A base path starting with "jar:" is patched through the AssetManager with
                    // patchAsset, but only when the remote config enables assets. Otherwise
                    // HPatch.patch reads baseFilePath as a plain file path.
                    if(baseFilePath.startsWith("jar:") && HGRemoteConfig.getInstance().getUseAssets()){
                        LogHelper.Log(LogConst.DLOG, "[AssetDebug] before patchAsset: " + System.identityHashCode(assetManager));

                        // 使用patchAsset直接从assets中patch
                        patchCode = HPatch.patchAsset(assetManager,baseFilePath, filePath,  downloadPath + "/" + versionId + "/patch/" + destinationName);
                        LogHelper.Log(LogConst.ELOG, "[AssetDebug] patchAsset " + destinationName + " result=" + patchCode);
                    }else{
                        // 使用传统的patch方法
                        patchCode = HPatch.patch(baseFilePath, filePath, downloadPath + "/" + versionId + "/patch/" + destinationName);
                    }
                    if (patchCode == 0) {
                        // The patched output, not the downloaded patch, is the file moved into
                        // decompressPath/subPath.
                        final boolean copyFile = moveFile(new File(downloadPath + "/" + versionId + "/patch/" + destinationName), decompressPath, subPath);
                        LogHelper.Log(LogConst.WLOG, "File " + subPath + "Move success");
                        if (copyFile) {
                            // Unlike the no-patch branch, this branch always checks the MD5,
                            // whatever checkType is. On a mismatch the placed file is deleted, the
                            // base is kept, and the result is code 208.
                            if (!checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                                LogHelper.Log(LogConst.WLOG, "MD5 CHECK Field");
                                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", hgUnzipParams.ipHost);
                                }
                                this.getDecompressedFile(decompressPath, subPath).delete();
                                this.errorCode = 208;
                                return TYPE_FAILED;
                            }
                            LogHelper.Log(LogConst.WLOG, "File " + subPath + "Md5 check success");
                            // Order: the downloaded patch is deleted and progress is reported
                            // before the listener is asked to remove the base file.
                            new File(filePath).delete();
                            this.UpdateProgress(this.url, size);
                            this.removeBaseFile(baseFilePath);
                            return TYPE_SUCCESS;
                        }
                        LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
                        LogHelper.Log(LogConst.WLOG, "Move Failed sourceFile:" + downloadPath + "/" + versionId + "/patch/" + destinationName);
                        LogHelper.Log(LogConst.WLOG, "Move Failed targetFile:" + decompressPath + "/" + subPath);
                        LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
                        // If the move fails but the destination already holds the expected
                        // content, this counts as success. The patch file is deleted, but
                        // removeBaseFile is not called on this path.
                        if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                            LogHelper.Log(LogConst.WLOG, "Check md5 success");
                            new File(filePath).delete();
                            this.UpdateProgress(this.url, size);
                            return TYPE_SUCCESS;
                        } else {
                            LogHelper.Log(LogConst.WLOG, "Check md5 Failed");
                            this.errorCode = 305;
                            return TYPE_FAILED;
                        }
                    } else {
                        LogHelper.Log(LogConst.WLOG, "------------补丁合并失败--------------");
                        LogHelper.Log(LogConst.WLOG, "补丁合并失败,ErrorCode" + patchCode);
                        LogHelper.Log(LogConst.WLOG, "补丁合并失败,补丁路径：" + filePath);
                        LogHelper.Log(LogConst.WLOG, "补丁合并失败,base文件路径：" + baseFilePath);
                        LogHelper.Log(LogConst.WLOG, "补丁合并失败,base文件是否存在：" + new File(baseFilePath).exists());
                        LogHelper.Log(LogConst.WLOG, "------------补丁合并失败--------------");
                        // A failed merge is tracked as a "patch_fail" event, its id is added to
                        // PatchFailedSaver, and the result is code 308. Unlike the folder branch,
                        // this is reported as a failure.
                        HashMap<String, Object> logData = new HashMap<>();
                        logData.put("msg", "");
                        logData.put("code", patchCode);
                        logData.put("file_id", fileId);
                        EventLogManager.getInstance().track("patch_fail", logData);
                        HGDownloadConst.PatchFailedSaver.addId(fileId);
                        this.errorCode = 308;
                        return TYPE_FAILED;
                    }
                }
            }
        }else{
            // Not a folder resource: a plain move to decompressPath/subPath, with the same MD5
            // fallback when the move fails.
            if (moveFile(new File(filePath), decompressPath, subPath)) {
                this.UpdateProgress(this.url,size);
                return TYPE_SUCCESS;
            }
            LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
            LogHelper.Log(LogConst.WLOG, "Move Failed sourceFile:" + filePath);
            LogHelper.Log(LogConst.WLOG, "Move Failed targetFile:" + decompressPath + subPath);
            LogHelper.Log(LogConst.WLOG, "-------------Move Failed--------------");
            if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                LogHelper.Log(LogConst.WLOG, "Check md5 success");
                this.UpdateProgress(this.url, size);
                return TYPE_SUCCESS;
            } else {
                LogHelper.Log(LogConst.WLOG, "Check md5 Failed");
                this.errorCode = 305;
                return TYPE_FAILED;
            }
        }
    }

    /**
     * getCanonicalPath resolves ".." and links. An entry "../x" under "/d" resolves to "/x", fails
     * the "/d/" prefix test and throws. Adding the separator to the prefix stops "/data2/f" from
     * passing for the base "/data".
     */
    private static void ensureInsideDir(String dir, String entryName) throws IOException {
        String basePath = new File(dir + "/").getCanonicalPath();
        String targetPath = new File(dir + "/" + entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Returns "" for null or empty input and cuts at the first "?". For example, "a/b.png?v=1"
     * becomes "a/b.png".
     */
    private static String urlWithOutQueryPrivate(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (!url.contains("?")) {
            return url;
        }
        return url.substring(0, url.indexOf("?"));
    }

    /**
     * Synchronized on the class, so moves from all worker threads run one at a time. Example: path
     * "/res/" and subPath "/a/b/c.png" give fileName "c.png" and parentName "/a/b". The source is
     * renamed to c.png in its own folder, /res/a/b is created, and the file is moved to
     * /res/a/b/c.png.
     */
    public static synchronized boolean moveFile(File file, String path, String subPath) {
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);

        StringBuilder builderSubPath = null;
        if (subPath.startsWith("/")) {
            builderSubPath = new StringBuilder(subPath.substring(1));
        } else {
            builderSubPath = new StringBuilder(subPath);
        }

        String[] subPathSplit = builderSubPath.toString().split("/");
        String fileName = "";
        StringBuilder parentName = new StringBuilder();
        if (subPathSplit.length > 1) {
            fileName = subPathSplit[subPathSplit.length - 1];
            for (int i = 0; i < subPathSplit.length - 1; i++) {
                parentName.append("/").append(subPathSplit[i]);
            }

        } else {
            fileName = builderSubPath.toString();
        }

        // The first step renames the source inside its current folder to the final file name. If
        // that fails, false is returned before any target folder is created.
        boolean renameResult = file.renameTo(new File(file.getParent() + "/" + fileName));
        if (!renameResult) return false;

        file = new File(file.getParent() + "/" + fileName);
        File targetFile = new File(path + "/" + parentName);
        if (!targetFile.exists()) {
            if (!targetFile.mkdirs()) return false;
        }
        // Only a null result counts as failure. The returned path or name is not used.
        String result = moveFileCompat(file, new File(path + "/" + parentName + "/" + fileName));
        if (result == null) return false;
        return true;
    }

    /**
     * Returns something non-null on success: the full target path from Files.move, or only the
     * file name from the fallback. Returns null on any failure.
     */
    private static String moveFileCompat(File from, File to) {
        if (to.exists()) {
            // The existing target is removed first because Files.move, called without
            // REPLACE_EXISTING, throws when the target already exists.
            to.delete();
        }
        // java.nio.file.Files is available from API level 26 (Build.VERSION_CODES.O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {

                Files.move(from.toPath(), to.toPath());
                return to.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            if (to.exists()) {
                boolean delete = to.delete();
                if (!delete) return null;
            }
            // Before API 26, renameTo is tried first. If it fails, for example across file
            // systems, the content is copied in 1 KiB chunks and the source is deleted. If that
            // delete fails, the method returns null even though the copy exists.
            boolean isOk = from.renameTo(to);
            if (isOk) {
                return to.getName();
            } else {
                FileInputStream ism;
                FileOutputStream osm;
                try {
                    ism = new FileInputStream(from);
                    osm = new FileOutputStream(to);
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = ism.read(buffer)) != -1) {
                        osm.write(buffer, 0, length);
                    }
                    ism.close();
                    osm.flush();
                    osm.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                boolean delete = from.delete();
                if (delete) {
                    return to.getName();
                } else {
                    return null;
                }
            }

        }
    }

    /**
     * True only for an array of exactly endOfDirLength bytes that matches the static endOfDir byte
     * for byte. The parameter hides the field, so the field is read through the class name.
     */
    private boolean isEndOfDir(byte[] endOfDir)
    {
        if(endOfDir.length != endOfDirLength) return false;
        for(int i = 0; i < endOfDir.length; i++)
        {
            if(endOfDir[i] != HGUnzipFile.endOfDir[i]) return false;
        }
        return true;
    }

    private boolean isZipFile(File file) throws IOException
    {
        if(!file.exists() || !file.isFile()) return false;
        // Files of 26 bytes or fewer (22 + 4) are rejected before anything is read, so the seek
        // never lands before the start. A 1000-byte file is checked at bytes 978 to 981.
        if(file.length() <= RawEndOffset + endOfDirLength) return false;
        long fileLength = file.length();
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        randomAccessFile.seek(fileLength - RawEndOffset);
        byte[] endOfDir = new byte[endOfDirLength];
        randomAccessFile.read(endOfDir);
        randomAccessFile.close();
        return isEndOfDir(endOfDir);
    }

    /**
     * Hashes the file in 1 KiB reads and returns lowercase hex, padding each byte to two digits
     * (0x0a becomes "0a"), for 32 characters in all. Any exception gives null.
     */
    private String getFileMD5(String filePath)  {
        String ret;
        try (InputStream is = new FileInputStream(filePath)){
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String bt = Integer.toHexString(b & 0xFF);
                if (bt.length() == 1) {
                    sb.append(0);
                }
                sb.append(bt);
            }
            ret = sb.toString();
        }catch (Exception e){
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Joins dir and subDir with exactly one slash. For example, ("/d/", "/a/b") gives "/d/a/b",
     * which is the same place moveFile puts the file, so MD5 checks and deletes hit the moved
     * file.
     */
    private File getDecompressedFile(String dir, String subDir){
        if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);

        StringBuilder builderSubPath = null;
        if (subDir.startsWith("/")) {
            builderSubPath = new StringBuilder(subDir.substring(1));
        } else {
            builderSubPath = new StringBuilder(subDir);
        }
        File targetFile = new File(dir + "/" + builderSubPath);
        return targetFile;
    }

    /**
     * Returns false when the expected hash is empty or the file is missing. Otherwise the expected
     * hash is lowercased and compared with the lowercase digest, and a null digest never matches.
     */
    private boolean checkMd5IfFileExist(String decompressPath, String subPath, String baseMd5){
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "decompressPath:"+decompressPath);
        LogHelper.Log(LogConst.WLOG, "subPath:"+subPath);
        LogHelper.Log(LogConst.WLOG, "baseMd5:"+baseMd5);
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        if(TextUtils.isEmpty(baseMd5))  return false;
        File targetFile = this.getDecompressedFile(decompressPath, subPath);
        LogHelper.Log(LogConst.WLOG, "TragetFile:"+targetFile.getAbsolutePath());
        if(!targetFile.exists()) {
            LogHelper.Log(LogConst.WLOG, "checkFileNotExist:" + targetFile.getAbsolutePath());
            return false;
        }
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        LogHelper.Log(LogConst.WLOG, "baseMd5 is " + baseMd5);
        String fileMd5 = getFileMD5(targetFile.getAbsolutePath());
        LogHelper.Log(LogConst.WLOG, "fileMd5 is "+fileMd5);
        LogHelper.Log(LogConst.WLOG, "---------------------------");
        return baseMd5.toLowerCase().equals(fileMd5);
    }


    /**
     * Each listener wrapper passes the url without its query, so reports for the same address with
     * different query strings carry the same identifier.
     */
    private void UpdateProgress(String url, long process){
        if(this.listener != null) this.listener.onProgressChange(HGDownloadKt.urlWithOutQuery(url), process);
    }

    private void onFinish(String url, long process, String filePath){
        if(this.listener != null) this.listener.onFinish(HGDownloadKt.urlWithOutQuery(url), process, filePath);
    }

    private void Failed(String url, int errorCode, int fileId){
        if(this.listener != null) this.listener.Failed(HGDownloadKt.urlWithOutQuery(url), errorCode, fileId);
    }

    private void onFinishButFailed(String url, long process, String filePath){
        if(this.listener != null) this.listener.onFinishButFailed(HGDownloadKt.urlWithOutQuery(url), process, filePath);
    }

    /**
     * The base path goes to the listener unchanged. Any deletion happens on the listener's side,
     * not here.
     */
    private void removeBaseFile(String baseFile){
        if(this.listener != null) this.listener.removeBaseFile(baseFile);
    }
}
