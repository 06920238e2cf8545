/*
 * Runs one file's download as a background worker task. It first tries to fetch a binary patch and
 * apply it with HPatch to a local base file; if that is not possible or fails, it downloads the
 * full file over HTTP, using a Range header so a partial ".downloading" file resumes. Bytes go to
 * a temporary file under downloadPath, which becomes the final file and is checked against
 * hgDownloadParams.totalSize. Each chunk is written while holding a shared Semaphore permit, and
 * progress goes to the listener. run() turns the integer result into either Finish (with
 * HGUnzipParams for the later unzip step) or Failed, then counts down the shared latch; errorMsg,
 * ipHost and hasInterrupted are written by the request methods and read by run().
 */
package com.quadavio.download;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.sisong.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

/**sdk 下载实现类*/
public class HGDownloadFile implements Runnable{

    /**
     * Counted down once, as the last step of run(), so a coordinator waiting on it learns this
     * task ended whatever the outcome.
     */
    private final CountDownLatch countDownLatch;
    private final HGDownloadParams hgDownloadParams;
    private final String downloadPath;
    private final String unzipPath;
    private String rootPath;
    private final OkHttpClient okHttpClient;
    private final HGOnThreadResultListener listener;
    /**
     * Held in a field, so request() and requestPatch() share it; each closes it in its finally
     * block.
     */
    private Response response;
    /**
     * Shared across tasks; a permit is held only while one buffer is written, synced and reported,
     * which caps how many tasks write at the same moment.
     */
    private final Semaphore semaphore;
    private final HGDownloadUtil hgDownloadUtil;
    /**
     * Keyed by download URL without its query string. A present entry with a non-null size makes
     * the file count as already done, and the recorded size is used for progress.
     */
    private final HashMap<String,Long> decompressedFileList;
    /**
     * Set whenever an interrupt is seen; it stops both retry loops and keeps run() from falling
     * back to the full download.
     */
    private boolean hasInterrupted=false;
    /**
     * Text of the last caught I/O exception. It goes into the patch_fail event and, if nothing was
     * recorded earlier, into ExceptionSaver.
     */
    private String errorMsg ="";
    /**
     * Resolved address of the download host. It is stored with error tracks, and stays empty if
     * the lookup fails.
     */
    private String ipHost = "";
    private long startTime;
    private long endTime;
    private final Context context;
    private final boolean usePatch;

    /**
     * Only stores references; no file or network work starts until run() is executed on a worker
     * thread.
     */
    public HGDownloadFile(HGDownloadUtil downloadUtil, Semaphore semaphore, CountDownLatch countDownLatch, HGDownloadParams hgDownloadParams, String downloadPath, String unzipPath, String rootPath,boolean usePatch, HGOnThreadResultListener listener, OkHttpClient client, Context context, HashMap<String, Long> decompressedFileList){
        this.countDownLatch=countDownLatch;
        this.hgDownloadParams=hgDownloadParams;
        this.downloadPath=downloadPath;
        this.unzipPath=unzipPath;
        this.listener=listener;
        this.okHttpClient=client;
        this.semaphore=semaphore;
        this.hgDownloadUtil=downloadUtil;
        this.context=context;
        this.decompressedFileList=decompressedFileList;
        this.rootPath = rootPath;
        this.usePatch =usePatch;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        int returnCode = -2;//请求结果返回码，-2表示正在请求中
        // Interrupted before any work: with hasInterrupted set, both the patch and full download
        // branches are skipped, and the task reports Failed with 202.
        if (Thread.interrupted()){
            hasInterrupted = true;
            returnCode =  202;
        }
        // With isSkip set, no network is used: progress is reported as totalSize and code 1 leads
        // to Finish with the skip flag.
        if (!hgDownloadParams.isSkip){
            // A patch is tried when no temp file exists, or when a temp file exists but the final
            // file does not. If both files exist, the partial full download is resumed instead.
            boolean isTmpFileExists = new File(downloadPath+"/"+hgDownloadParams.fileName+".downloading").exists();
            boolean canTryPatch;
            if (isTmpFileExists){
                canTryPatch = !new File(downloadPath+"/"+hgDownloadParams.fileName).exists();
            }else {
                canTryPatch = !isTmpFileExists;
            }

            if (usePatch && !hasInterrupted && canTryPatch){
                // At most two patch attempts. If usePatch is false, returnCode stays -2, which is
                // non-zero, so the full download below runs.
                int retryCycle = 2;
                while (retryCycle > 0) {
                    returnCode = requestPatch();
                    //如果下载成功或者本地存在文件校验没通过，或者任务被中断，则直接退出，否则重试。
                    if (returnCode == -1 || returnCode == 0 || returnCode == 205 || returnCode == 208) {
                        break;
                    }else {
                        LogHelper.Log(LogConst.WLOG,"++++hasRetry"+retryCycle);
                        LogHelper.Log(LogConst.WLOG,"+++++url:"+hgDownloadParams.patchUrl);
                    }
                    if (hasInterrupted){
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Between attempts, the task gives up with 210 if mobile-data downloads are
                    // flagged and the current connection reports "Mobile data".
                    String networkState = HGDownloadKt.isWifiConnected(context);
                    if ((hgDownloadUtil != null && hgDownloadUtil.getIsMobileDataState()) && !TextUtils.isEmpty(networkState) && networkState.equals("Mobile data")){
                        returnCode =  210;
                        break;
                    }
                    retryCycle--;
                }
            }

            // Checked again because an interrupt may arrive during the patch attempts;
            // Thread.interrupted() also clears the flag.
            if (Thread.interrupted()){//任务被中断
                hasInterrupted = true;
                returnCode =  202;
            }

            // Falls back to the full download whenever the patch path did not return 0, including
            // the untried -2 case.
            if (returnCode != 0 && !hasInterrupted) { //判断下载是否中断

                HashMap<String,Object> errorObject = new HashMap<String,Object>();
                // -1 is only reported as 1 in the patch_fail event; the loop below always
                // overwrites returnCode on its first pass.
                if (returnCode == -1){
                    returnCode  = 1;
                }

                if (usePatch){
                    errorObject.put("msg",errorMsg);
                    errorObject.put("code",returnCode);
                    errorObject.put("file_id",hgDownloadParams.fileId);
                    EventLogManager.getInstance().track("patch_fail",errorObject);
                }

                // Up to four full-download attempts, each preceded by the same mobile-data check,
                // so a switch to mobile data ends the loop with 210.
                int retryCycle = 4;
                while (retryCycle > 0) {
                    String networkState1 = HGDownloadKt.isWifiConnected(context);
                    if ((hgDownloadUtil != null && hgDownloadUtil.getIsMobileDataState()) && !TextUtils.isEmpty(networkState1) && networkState1.equals("Mobile data")){
                        returnCode =  210;
                        break;
                    }

                    // Cleared so an error text left from the patch attempts is not reported for a
                    // full download that fails without an exception.
                    errorMsg = "";
                    returnCode = request();
                    //如果下载成功或者本地存在文件校验没通过，或者任务被中断，则直接退出，否则重试。
                    if (returnCode == 0 || returnCode == 205 || returnCode == 208  || returnCode == 305) {
                        break;
                    }else {
                        LogHelper.Log(LogConst.WLOG,"++++hasRetry"+retryCycle);
                        LogHelper.Log(LogConst.WLOG,"+++++url:"+hgDownloadParams.downloadUrl);
                    }
                    if (hasInterrupted){
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String networkState = HGDownloadKt.isWifiConnected(context);
                    if ((hgDownloadUtil != null && hgDownloadUtil.getIsMobileDataState()) && !TextUtils.isEmpty(networkState) && networkState.equals("Mobile data")){
                        returnCode =  210;
                        break;
                    }
                    retryCycle--;
                }
            }
        }else {
            UpdateProgress(hgDownloadParams.downloadUrl,hgDownloadParams.totalSize);
            returnCode = 1;
        }

        LogHelper.Log(LogConst.WLOG,"returnCode" + returnCode);

        // 0 means a verified file is on disk and is handed on for unzip with the MD5 check
        // settings. 1 means skipped. Every other code is reported through Failed.
        if (returnCode == 0) {
            HGUnzipParams unzipParams = new HGUnzipParams(downloadPath + "/" + hgDownloadParams.fileName,
                    hgDownloadParams.totalSize,unzipPath,hgDownloadParams.downloadUrl,hgDownloadParams.fileId,hgDownloadParams.path);
            unzipParams.setUpdateType(hgDownloadParams.isUpdate,hgDownloadParams.isUsePatch,hgDownloadParams.baseFile,hgDownloadParams.isFullPath);
            if (hgDownloadUtil!=null){
                // The check type and MD5 are attached only when a download utility was supplied;
                // otherwise the unzip params keep their defaults.
                unzipParams.setMd5Check(hgDownloadUtil.getCheckType(), hgDownloadParams.md5,ipHost);
            }
            Finish(hgDownloadParams.downloadUrl,unzipParams);
        }else if (returnCode == 1){//跳过下载
            HGUnzipParams unzipParams = new HGUnzipParams(downloadPath + "/" + hgDownloadParams.fileName,
                    hgDownloadParams.totalSize,unzipPath,hgDownloadParams.downloadUrl,hgDownloadParams.fileId,hgDownloadParams.path);
            unzipParams.setUpdateType(hgDownloadParams.isUpdate,hgDownloadParams.isUsePatch,hgDownloadParams.baseFile,hgDownloadParams.isFullPath);
            unzipParams.setIsSkip(true);
            Finish(hgDownloadParams.downloadUrl,unzipParams);
        } else{

            // Only the first failure across tasks is kept in ExceptionSaver; later errors leave an
            // existing track in place.
            if (!errorMsg.equals("")) {
                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")){
                    HGDownloadConst.ExceptionSaver.setExceptionTrack(errorMsg,ipHost);
                }
            }
            Failed(hgDownloadParams.downloadUrl,returnCode,hgDownloadParams.fileId);
        }
        // Reached on every normal return path, so the latch count always drops by one per task.
        countDownLatch.countDown();
    }

    /**请求down还是不down*/
    private int request(){
        // Full download. Returns 0 when the final file has totalSize bytes, or when its URL is in
        // decompressedFileList. Returns 205 for an empty URL, a bad HTTP status or an unexpected
        // exception; 202 for interrupts and failed cleanup; 204, 206, 207 or 210 for mapped I/O
        // errors; and 208 when the final size is wrong.
        String name = hgDownloadParams.fileName;
        String url = hgDownloadParams.downloadUrl;
        File file;
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;
        String decompressFilePrefix = HGDownloadKt.urlWithOutQuery(url);
        File file_TargetName= new File(downloadPath+"/"+name);
        try {
            if (hgDownloadParams.downloadUrl==null || hgDownloadParams.downloadUrl.equals("")){
                return 205;
            }
            boolean justDone = false;
            // A complete final file needs no request. Example: totalSize 1000 and a file length of
            // 1000 set justDone and report progress 1000.
            if (file_TargetName.exists() && file_TargetName.length()==hgDownloadParams.totalSize){
                justDone = true;
                UpdateProgress(url,file_TargetName.length());//刷新进度条
            }
            //如果解压文件列表里存在这个文件，则按记录的文件大小刷新进度
            if (decompressedFileList!=null && decompressedFileList.containsKey(decompressFilePrefix)) {
                Long correctFileSize = decompressedFileList.get(decompressFilePrefix);
                if (correctFileSize!=null) {
                    justDone = true;
                    UpdateProgress(url,correctFileSize);
                }
            }
            file= file_TargetName;
            // An oversized final file, for example 1200 bytes against a totalSize of 1000, is
            // deleted; if deletion fails, the attempt ends with 202.
            if (file.exists() && file.length() > hgDownloadParams.totalSize){
                if (!file.delete()){
                    return 202;//对于旧的过大文件的文件清理失败
                }
            }
            if (!justDone){
                file = new File(downloadPath+"/"+name+".downloading");
                // Oversized temp data is discarded so the resume offset can never pass totalSize,
                // which would produce an invalid Range request.
                if (file.exists() && file.length() > hgDownloadParams.totalSize){
                    if (!file.delete()){
                        return 202;//对于旧的过大文件的文件清理失败
                    }
                }
                long currentProgress = 0;
                if (file.exists()){
                    currentProgress = file.length();
                    UpdateProgress(url,currentProgress);//刷新进度条
                }
                LogHelper.Log(LogConst.WLOG,"开始下载");
                // A temp file that already holds totalSize bytes is only renamed (in the else
                // branch below), with no network call.
                if (hgDownloadParams.totalSize != currentProgress){
                    try {
                        // The address lookup is only for error reports; if it fails, the failure
                        // is logged and the download goes on.
                        ipHost = InetAddress.getByName(new URL(url).getHost()).getHostAddress();
                    } catch (Exception e) {
                        LogHelper.Log(LogConst.WLOG,e.toString());
                    }
                    boolean permitHeld = false;
                    try {
                        // Resumes from the bytes already on disk. Example: a 400-byte temp file
                        // sends "bytes=400-", and an empty one sends "bytes=0-".
                        Request request = new Request.Builder().addHeader("RANGE", "bytes=" + currentProgress + "-").url(url).build();
                        startTime = System.currentTimeMillis();
                        LogHelper.Log(LogConst.WLOG,"startDownload" + url);
                        response = okHttpClient.newCall(request).execute();
                        LogHelper.Log(LogConst.WLOG,"responseCode is" + response.code());

                        recordFileRequest(currentProgress, response);

                        // Any status other than 200 or 206, or a missing body, ends the attempt
                        // with 205. Only the first such status code across tasks is saved.
                        if ((response.code() != 200 && response.code() != 206) || response.body() == null) {
                            if(HGDownloadConst.ExceptionSaver.getErrorCode() == 0) {
                                HGDownloadConst.ExceptionSaver.setErrorCode(response.code());
                            }
                            return 205;
                        }
                        inputStream = response.body().byteStream();
                        byte[]  b = new byte[8192];
                        randomAccessFile = new RandomAccessFile(file, "rw");
                        // A 200 carries the whole file even on resume, so the old partial bytes
                        // are truncated; otherwise the body would be appended after them.
                        if (response.code() == 200) {
                            randomAccessFile.setLength(0);
                        }
                        //从已下载部分的末尾继续写入
                        randomAccessFile.seek(randomAccessFile.length());
                        int len;
                        while (true){
                            len = inputStream.read(b);
                            // End of stream: the temp file is renamed to its final name. Whether
                            // that worked is judged by the size check after the finally block.
                            if (len == -1){
                                endTime=System.currentTimeMillis();
                                response.close();
                                file.renameTo(new File(downloadPath+"/"+name));
                                break;
                            }else if (len != 0){
                                // permitHeld tells the catch block whether the permit must be
                                // returned if write or sync throws mid-chunk.
                                semaphore.acquire();
                                permitHeld = true;
                                randomAccessFile.write(b, 0, len);
                                FileDescriptor fd = randomAccessFile.getFD();
                                if (fd != null) {
                                    // Syncing each chunk keeps the on-disk length, which later
                                    // resume offsets are read from, in step with the reported
                                    // progress.
                                    fd.sync();
                                }
                                // Progress is the file length, not the bytes in this response, so
                                // a resumed download reports the earlier prefix too.
                                UpdateProgress(hgDownloadParams.downloadUrl,randomAccessFile.length());
                                permitHeld = false;
                                semaphore.release();
                                continue;
                            }else {
                                LogHelper.Log(LogConst.WLOG,"当前读取字节数为零,当前时间为："+System.currentTimeMillis());
                            }
                            // Only zero-byte reads reach these checks, because data reads continue
                            // the loop. A retry request or an interrupt ends with 202; otherwise
                            // the loop reads again.
                            if (hgDownloadUtil.getRetryStatus()) {
                                return 202;
                            } else if (Thread.interrupted()) {
                                hasInterrupted = true;
                                return 202;
                            }
                        }
                    }catch (IOException | InterruptedException e){
                        endTime=System.currentTimeMillis();
                        LogHelper.Log(LogConst.WLOG,"任务开始时间" + startTime);
                        LogHelper.Log(LogConst.WLOG,"错误原因：");
                        LogHelper.Log(LogConst.WLOG,"Exception e:" + e);
                        LogHelper.Log(LogConst.WLOG,"任务结束时间" + endTime);

                        // Returns a permit taken for a chunk whose write failed, so other tasks
                        // waiting on the semaphore are not blocked.
                        if (permitHeld) {
                            semaphore.release();
                        }
                        errorMsg = e.toString();
                        // Order matters: SocketTimeoutException is an InterruptedIOException and
                        // ConnectException is a SocketException, so the specific cases must be
                        // tested first. Otherwise timeouts would count as interrupts and refused
                        // connections would map to 210.
                        if (e instanceof InterruptedException){
                            hasInterrupted = true;
                            return 202;
                        }else if (e instanceof SocketTimeoutException) {
                            return 207;
                        } else if (e instanceof ConnectException) {
                            return 206;
                        } else if (e instanceof InterruptedIOException) {
                            // Drops every pooled connection of the shared client, so later
                            // requests open fresh connections.
                            okHttpClient.connectionPool().evictAll();
                            hasInterrupted = true;
                            return 202;
                        } else if (e instanceof StreamResetException) {
                            return 206;
                        } else if (e instanceof UnknownHostException) {
                            return 206;
                        } else if (e instanceof SSLHandshakeException) {
                            return 206;
                        } else if (e instanceof SocketException) {
                            return 210;
                        } else if(e.getCause() instanceof ErrnoException){
                            ErrnoException errnoException = (ErrnoException)e.getCause();
                            if(errnoException.errno == OsConstants.ENOSPC){
                                return 204;
                            } else {
                                return 202;
                            }
                        }else {
                            return 202;
                        }
                    }catch (Exception e){
                        // Non-I/O failures, such as a runtime exception from building the request,
                        // end the attempt with 205, which run() does not retry.
                        return 205;
                    }
                } else {
                    file.renameTo(new File(downloadPath+"/"+name));
                }
            }
        }finally {
            // Runs on every exit, including the early returns above, so the stream, file handle
            // and response are released.
            try {
                if (inputStream!=null){
                    inputStream.close();
                }
                if (randomAccessFile!=null){
                    randomAccessFile.close();
                }
                if (response!=null){
                    response.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        try {
            // Files already unpacked skip the size check, because their final file may no longer
            // be on disk.
            boolean inList = false;
            if (decompressedFileList!=null) {
                inList = decompressedFileList.containsKey(decompressFilePrefix);
            }
            // getFileSize returns -1 for a missing file, so a failed rename also fails this check.
            if (getFileSize(file_TargetName) != hgDownloadParams.totalSize && !inList) { //判断是否真的下载完成
                LogHelper.Log(LogConst.WLOG,"------------------------下载文件异常---------------------------");
                LogHelper.Log(LogConst.WLOG,"下载出错，出错原因文件大小异常");
                LogHelper.Log(LogConst.WLOG,"下载URL"+hgDownloadParams.downloadUrl);
                LogHelper.Log(LogConst.WLOG,"下载文件名"+hgDownloadParams.fileName);
                LogHelper.Log(LogConst.WLOG,"实际文件路径"+file_TargetName.getAbsolutePath());
                LogHelper.Log(LogConst.WLOG,"下载文件大小:"+getFileSize(file_TargetName));
                LogHelper.Log(LogConst.WLOG,"目标文件大小："+hgDownloadParams.totalSize);
                LogHelper.Log(LogConst.WLOG,"------------------------下载文件异常---------------------------");
                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")){
                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1",ipHost);
                }

                // Diagnostic logging: the size is read through File, FileChannel (API 26 and up
                // only) and RandomAccessFile to compare what each reports.
                LogHelper.Log(LogConst.WLOG,"------------------------测试区块---------------------------");
                File file1 = new File(downloadPath+"/"+name);
                Long testLong = file1.length();
                LogHelper.Log(LogConst.WLOG,"测试：File对象文件大小："+testLong);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        FileChannel channel = FileChannel.open(file1.toPath());
                        testLong = channel.size();
                        LogHelper.Log(LogConst.WLOG,"测试：FileChannelSize对象文件大小:"+testLong);
                    }
                } catch (IOException e) {
                }

                // If the final file does not exist, opening it for reading throws, and the outer
                // catch returns 202 instead of 208.
                RandomAccessFile randomTestFile = new RandomAccessFile(downloadPath+"/"+name,"r");
                testLong = randomTestFile.length();
                LogHelper.Log(LogConst.WLOG,"测试:RandomAccessFile对象文件大小:"+testLong);

                LogHelper.Log(LogConst.WLOG,"------------------------测试区块---------------------------");
                //删除旧文件，下次重试时会重头下
                file_TargetName.delete();
                return 208;
            }
            // Either the size matches totalSize or the URL is listed as already unpacked.
            return 0;
        }catch (Exception e){
            return 202;
        }
    }

    /**
     * Checks the server's reply to the resume request against the local state and emits a
     * download_request_error event for a 200 on a resumed request, a 200 whose Content-Length
     * differs from totalSize, or a 206 whose Content-Range is unparsable or has a different total
     * or start. Example: currentProgress 400, totalSize 1000 and "bytes 400-999/1000" raise no
     * event. It never changes the download; any exception is only logged.
     */
    private void recordFileRequest(long currentProgress, Response response) {
        try {
            String contentRange = response.header("Content-Range");
            String contentLength = response.header("Content-Length");
            HashMap<String, Object> eventObject = new HashMap<>();
            eventObject.put("file_id", hgDownloadParams.fileId);
            eventObject.put("request_range", response.request().header("Range"));
            eventObject.put("response_range", contentRange);
            eventObject.put("download_size", currentProgress);
            eventObject.put("total_size", hgDownloadParams.totalSize);
            eventObject.put("response_code", response.code());
            // 200
            if (response.code() == 200) {
                if (currentProgress > 0) {
                    eventObject.put("msg", "range ignored, got 200 on resume");
                    EventLogManager.getInstance().track("download_request_error", eventObject);
                }else if (contentLength != null && !contentLength.equals(String.valueOf(hgDownloadParams.totalSize))) {
                    eventObject.put("msg", "200 content-length mismatch: " + contentLength);
                    EventLogManager.getInstance().track("download_request_error", eventObject);
                }
            }
            // 206
            if (currentProgress > 0 && response.code() == 206) {
                long serverTotal = -1;
                long rangeStart = -1;
                if (contentRange != null) {
                    try {
                        int slash = contentRange.lastIndexOf('/');
                        if (slash > 0) {
                            serverTotal = Long.parseLong(contentRange.substring(slash + 1).trim());
                            String rangePart = contentRange.substring(contentRange.indexOf(' ') + 1, slash).trim();
                            int dash = rangePart.indexOf('-');
                            if (dash > 0) {
                                rangeStart = Long.parseLong(rangePart.substring(0, dash).trim());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (serverTotal < 0) {
                    eventObject.put("msg", "206 without parsable Content-Range");
                    EventLogManager.getInstance().track("download_request_error", eventObject);
                } else if (serverTotal != hgDownloadParams.totalSize) {
                    eventObject.put("msg", "server total mismatch");
                    EventLogManager.getInstance().track("download_request_error", eventObject);
                } else if (rangeStart != currentProgress) {
                    eventObject.put("msg", "range start mismatch");
                    EventLogManager.getInstance().track("download_request_error", eventObject);
                }
            }
        } catch (Exception e) {
            LogHelper.Log(LogConst.ELOG, "recordFileRequest exception: " + e);
        }
    }

    /**
     * Downloads the patch to name.patch, resuming like request(), then has HPatch build the final
     * file from rootPath+baseFile. Returns -1 when patching cannot apply, 0 on success, 208 on a
     * size mismatch, 206 on a bad HTTP status, and request()'s codes for I/O errors.
     */
    private int requestPatch(){
        File patchFile;
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        boolean permitHeld = false;
        if (TextUtils.isEmpty(rootPath)  || TextUtils.isEmpty(hgDownloadParams.baseFile)  || TextUtils.isEmpty(hgDownloadParams.patchUrl)){
            return -1;
        }
        // Normalizes the join so exactly one slash separates the parts. Example: "/data/app" and
        // "/a.bin" give "/data/app/a.bin". The rootPath field keeps the trailing slash for later
        // calls.
        if (!rootPath.endsWith("/")){
            rootPath = rootPath+"/";
        }
        String baseFile = hgDownloadParams.baseFile;
        if (baseFile.startsWith("/")){
            baseFile = baseFile.substring(1);
        }

        File file = new File(rootPath+baseFile);
        if (!file.exists()){
            return -1;
        }
        String decompressFilePrefix = HGDownloadKt.urlWithOutQuery(hgDownloadParams.downloadUrl);
        // Already unpacked: -1 sends run() to request(), which counts the file as done without
        // downloading.
        if (decompressedFileList !=null && decompressedFileList.containsKey(decompressFilePrefix)) {
            Long correctFileSize = decompressedFileList.get(decompressFilePrefix);
            if (correctFileSize!=null) {
                return -1;
            }
        }

        try {
            String url = hgDownloadParams.patchUrl;
            String name = hgDownloadParams.fileName;
            patchFile = new File(downloadPath+"/"+name+".patch");
            long currentProgress = 0;
            // A partial patch resumes from its length. Progress reports patch bytes under the
            // download URL key and is capped at totalSize by UpdateProgress.
            if (patchFile.exists()){
                currentProgress = patchFile.length();
                UpdateProgress(hgDownloadParams.downloadUrl, patchFile.length());
            }
            Request request = new Request.Builder().addHeader("RANGE","bytes="+currentProgress+"-").url(url).build();
            try {
                ipHost = InetAddress.getByName(new URL(url).getHost()).getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTime = System.currentTimeMillis();
            response = okHttpClient.newCall(request).execute();
            LogHelper.Log(LogConst.WLOG,"responseCode is"+ response.code());
            if ((response.code() == 200 || response.code() == 206) && response.body()!=null) {
                inputStream = response.body().byteStream();
                byte[]  b = new byte[8192];
                randomAccessFile = new RandomAccessFile(patchFile,"rw");
                // A 200 carries the whole patch, so any partial patch bytes are dropped before
                // writing.
                if (response.code() == 200) {
                    randomAccessFile.setLength(0);
                }
                //从已下载部分的末尾继续写入
                randomAccessFile.seek(randomAccessFile.length());
                int len=0;
                while (true){
                    len = inputStream.read(b);
                    if (len == -1){
                        endTime=System.currentTimeMillis();
                        response.close();
                        break;
                    }else if (len != 0){
                        semaphore.acquire();
                        permitHeld = true;
                        randomAccessFile.write(b, 0, len);
                        FileDescriptor fd = randomAccessFile.getFD();
                        if (fd != null) {
                            fd.sync();
                        }
                        UpdateProgress(hgDownloadParams.downloadUrl,randomAccessFile.length());
                        permitHeld = false;
                        semaphore.release();
                        continue;
                    }else {
                        LogHelper.Log(LogConst.WLOG,"当前读取字节数为零,当前时间为："+System.currentTimeMillis());
                    }

                    // As in request(), only zero-byte reads reach this check; data reads continue
                    // the loop.
                    if (hgDownloadUtil.getRetryStatus()){
                        return 202;
                    }else if (Thread.interrupted()){
                        hasInterrupted = true;
                        return 202;
                    }
                }
            }else {
                // A bad status is returned as 206, which run() retries, unlike the 205 that
                // request() returns for the same case.
                if(HGDownloadConst.ExceptionSaver.getErrorCode() == 0) {
                    HGDownloadConst.ExceptionSaver.setErrorCode(response.code());
                }
                return 206;
            }
        }catch (IOException  | InterruptedException e){
            endTime=System.currentTimeMillis();
            LogHelper.Log(LogConst.WLOG,"任务开始时间" + startTime);
            LogHelper.Log(LogConst.WLOG,"错误原因：");
            e.printStackTrace();
            LogHelper.Log(LogConst.WLOG,"任务结束时间" + endTime);
            if (permitHeld) {
                semaphore.release();
            }
            errorMsg = e.toString();
            if (e instanceof InterruptedException){
                hasInterrupted = true;
                return 202;
            }else if (e instanceof SocketTimeoutException) {
                // Same mapping and ordering as in request(): the subclasses are tested before
                // InterruptedIOException and SocketException.
                return 207;
            } else if (e instanceof ConnectException) {
                return 206;
            } else if (e instanceof InterruptedIOException) {
                okHttpClient.connectionPool().evictAll();
                hasInterrupted = true;
                return 202;
            } else if (e instanceof StreamResetException) {
                return 206;
            } else if (e instanceof UnknownHostException) {
                return 206;
            } else if (e instanceof SSLHandshakeException) {
                return 206;
            } else if (e instanceof SocketException) {
                return 210;
            } else if(e.getCause() instanceof ErrnoException){
                ErrnoException errnoException = (ErrnoException)e.getCause();
                if(errnoException.errno == OsConstants.ENOSPC){
                    return 204;
                } else {
                    return 202;
                }
            }else {
                return 202;
            }
        } finally {
            try {
                if (inputStream!=null){
                    inputStream.close();
                }
                if (randomAccessFile!=null){
                    randomAccessFile.close();
                }
                if (response!=null){
                    response.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        // If HPatch.patch throws, the exception is printed and ret, still -1, is returned, so
        // run() stops the patch attempts.
        int ret = -1;
        try {
            // The code takes 0 as success. The patch file is then deleted whatever the result, so
            // the next attempt downloads a fresh patch from byte 0.
            ret = HPatch.patch(rootPath+baseFile,downloadPath+"/"+hgDownloadParams.fileName+".patch",downloadPath + "/"+hgDownloadParams.fileName);
            File tempFile = new File(downloadPath+"/"+hgDownloadParams.fileName+".patch");
            tempFile.delete();
            if (ret == 0){
                File file_TargetName= new File(downloadPath + "/" + hgDownloadParams.fileName);
                boolean inList = false;
                if (decompressedFileList!=null) {
                    inList = decompressedFileList.containsKey(decompressFilePrefix);
                }
                // The same size check as the full download, so a patched file with the wrong
                // length is deleted and reported as 208.
                if (getFileSize(file_TargetName) != hgDownloadParams.totalSize && !inList) { //判断是否真的下载完成
                    if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")){
                        HGDownloadConst.ExceptionSaver.setExceptionTrack("-1",ipHost);
                    }
                    LogHelper.Log(LogConst.WLOG,"------------------------下载文件异常---------------------------");
                    LogHelper.Log(LogConst.WLOG,"下载出错，出错原因文件大小异常");
                    LogHelper.Log(LogConst.WLOG,"下载URL"+hgDownloadParams.downloadUrl);
                    LogHelper.Log(LogConst.WLOG,"下载文件名"+hgDownloadParams.fileName);
                    LogHelper.Log(LogConst.WLOG,"实际文件路径"+file_TargetName.getAbsolutePath());
                    LogHelper.Log(LogConst.WLOG,"下载文件大小:"+getFileSize(file_TargetName));
                    LogHelper.Log(LogConst.WLOG,"目标文件大小："+hgDownloadParams.totalSize);
                    LogHelper.Log(LogConst.WLOG,"------------------------下载文件异常---------------------------");
                    //删除旧文件，下次重试时会重头下
                    file_TargetName.delete();
                    return 208;
                }
                // Progress so far counted patch bytes; totalSize is reported so the file shows as
                // complete.
                UpdateProgress(hgDownloadParams.downloadUrl,hgDownloadParams.totalSize);
                return 0;
            }else {
                return -1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Streams the file through MD5 in 1 KB reads and returns the digest as lowercase hex; any
     * error yields null. Single-digit bytes are zero-padded: 0x0A becomes "0a", so 16 bytes always
     * give 32 characters.
     */
    private String getFileMD5(String filePath) {
        try (InputStream fileInputStream = new FileInputStream(filePath)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                md5.update(buffer, 0, bytesRead);
            }
            byte[] md5Bytes = md5.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                String hex = Integer.toHexString(0xFF & md5Byte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取文件的真实大小
    public static long getFileSize(File file) {
        // Returns -1 for null, missing or non-regular files. The length is read through
        // RandomAccessFile, falling back to File.length() if opening fails.
        long size = -1;
        if (file != null && file.exists() && file.isFile()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                size = randomAccessFile.length();
            } catch (IOException e) {
                e.printStackTrace();
                size = file.length();
            } finally {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * The progress key is the URL without its query, matching the decompressedFileList keys.
     * Example: totalSize 1000 and a value of 1200 report 1000; with totalSize 0 or less, no cap is
     * applied.
     */
    private void UpdateProgress(String url,long currentProgress){
        if (listener!=null){
            if (hgDownloadParams.totalSize > 0 && currentProgress > hgDownloadParams.totalSize) {
                LogHelper.Log(LogConst.WLOG, "progress exceeds totalSize, clamp: size=" + currentProgress + ", totalSize=" + hgDownloadParams.totalSize + ", url=" + url);
                currentProgress = hgDownloadParams.totalSize;
            }
            listener.onProgressChange(HGDownloadKt.urlWithOutQuery(url),currentProgress);
        }
    }

    /**
     * Keyed the same way as progress, so the listener can match completion to earlier progress
     * updates.
     */
    private void Finish(String url, HGUnzipParams hgUnzipParams){
        if (listener!=null){
            listener.onFinish(HGDownloadKt.urlWithOutQuery(url),hgUnzipParams);
        }
    }

    /**
     * Called with any non-success code from run(), including 202 for interrupts and 210 for
     * mobile-data aborts.
     */
    private void Failed(String url,int errorcode, int fileId){
        if (listener!=null){
            listener.Failed(HGDownloadKt.urlWithOutQuery(url),errorcode,fileId);
        }
    }
}
