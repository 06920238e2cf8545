/*
 * Passes calls from a Unity caller on to the shared HGDownloadSDK instance. Int flags become
 * booleans, and for several calls a JSON array string becomes a typed list of entries first. Each
 * public method reads HGDownloadSDK.getInstance() at call time and returns that SDK's result
 * unchanged. The exception is when its own parsing fails: it then returns a negative code and the
 * SDK is never called. This class keeps no state besides its single instance, so repeated or
 * concurrent calls only meet inside the SDK.
 */
package com.quadavio.download;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadSDKForUnity {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * lazy-init locking.
     */
    private static HGDownloadSDKForUnity s_Instance = new HGDownloadSDKForUnity();

    public static HGDownloadSDKForUnity getInstance() {
        return s_Instance;
    }

    /**
     * If config is not valid JSON object text, this returns -108 and the SDK's init is not called.
     * Otherwise whatever the SDK's init returns is passed back as is.
     */
    public int init(Context activity, String config){
        try {
            JSONObject jsonObject = new JSONObject(config);
            HGDownloadConfig hgDownloadConfig =  new HGDownloadConfig().byJson(jsonObject);
            return HGDownloadSDK.getInstance().init(activity,hgDownloadConfig);
        }catch (JSONException e){
            return -108;
        }
    }

    /**
     * Each array element becomes one HGDownloadFile. The first element that byJson rejects with
     * null returns -108, and so does a JSON error. Entries parsed before it are discarded, so the
     * SDK gets either the whole list or nothing. An empty array forwards an empty list.
     */
    public long download(Context activity, String versionId, String downloadFilesString, String decompressPath, int isUseMobileData, int needCompress){
        List<HGDownloadBase> downloadFiles = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(downloadFilesString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString turns the element into text whether it is a nested object or a string,
                // and that text is parsed again, so both forms are accepted.
                JSONObject downloadFilesJsonObject = new JSONObject(jsonArray.getString(i));
                HGDownloadFile downloadFile = new HGDownloadFile().byJson(downloadFilesJsonObject);
                if(downloadFile == null){
                    return -108L; //参数有些不对
                }else{
                    downloadFiles.add(downloadFile);
                }
            }
            // Only exactly 1 maps to true. Values such as 0, 2 or -1 all give false, so any other
            // non-zero int from the caller turns the flag off.
            boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
            boolean needCompressBool = needCompress == 1 ? true : false;

            // This overload has no root path, so it passes "" and never patches.
            return HGDownloadSDK.getInstance().download(activity, versionId, downloadFiles, "", decompressPath, isUseMobileDataBool, needCompressBool, false);
        }catch (JSONException e){
            // Only JSONException is caught. An exception of another type thrown while building
            // entries is not turned into -108 and leaves this method.
            return -108L;
        }
    }

    /**
     * Parses and fails with -108 just like the shorter overload, but rootPath and usePatch reach
     * the SDK.
     */
    public long download(Context context, String versionId, String downloadFilesString, String rootPath, String decompressPath, int isUseMobileData, int needCompress, int usePatch){
        List<HGDownloadBase> downloadFiles = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(downloadFilesString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject downloadFilesJsonObject = new JSONObject(jsonArray.getString(i));
                HGDownloadFile downloadFile = new HGDownloadFile().byJson(downloadFilesJsonObject);
                if(downloadFile == null){
                    return -108L; //参数有些不对
                }else{
                    downloadFiles.add(downloadFile);
                }
            }
            boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
            boolean needCompressBool = needCompress == 1 ? true : false;
            // usePatch follows the same exactly-1 rule as the two flags above it.
            boolean usePatchBool = usePatch == 1 ? true : false;
            return HGDownloadSDK.getInstance().download(context, versionId, downloadFiles, rootPath, decompressPath, isUseMobileDataBool, needCompressBool, usePatchBool);
        }catch (JSONException e){
            return -108L;
        }
    }

    /**
     * Folder version of download. It has the same all-or-nothing parsing and -108 code, but builds
     * HGDownloadFolders entries and converts only the mobile-data flag.
     */
    public long downloadFolder(Context context, String versionId, String rootPath, String folders, int isUseMobileData){
        List<HGDownloadBase> hgDownloadFolders = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(folders);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject folderJsonObject = new JSONObject(jsonArray.getString(i));
                HGDownloadFolders downloadFolders = new HGDownloadFolders().byJson(folderJsonObject);
                if(downloadFolders == null){
                    return -108L; //参数有些不对
                }else{
                    hgDownloadFolders.add(downloadFolders);
                }
            }
            boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
            return HGDownloadSDK.getInstance().downloadFolder(context, versionId, rootPath, hgDownloadFolders, isUseMobileDataBool);
        }catch (JSONException e){
            return -108L;
        }
    }


    /**
     * Unlike download, filesJson is forwarded as raw text. This method therefore returns no code
     * of its own, and any checking of that text happens in the SDK.
     */
    public long update(Context context, String versionId, String rootPath, String downloadUrl, String filesJson, int isUseMobileData){
        boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
        return HGDownloadSDK.getInstance().update(context, versionId, rootPath, downloadUrl, filesJson, isUseMobileDataBool);
    }

    /**
     * Same as update: both JSON strings go through unparsed and only isUseMobileData is converted.
     */
    public long updateV2(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson, int isUseMobileData){
        boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
        return HGDownloadSDK.getInstance().updateV2(context, versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson, isUseMobileDataBool);
    }

    /**
     * checkType is forwarded as the raw int; it does not get the exactly-1 conversion used for the
     * flags.
     */
    public long updateV3(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson, int isUseMobileData, int checkType){
        boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
        return HGDownloadSDK.getInstance().updateV3(context, versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson, isUseMobileDataBool, checkType);
    }

    /**
     * gameFile is parsed into HGGameFile entries before forwarding. A failure returns -116 rather
     * than the -108 used by the download methods.
     */
    public long updateV4(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson, int isUseMobileData, int checkType, String gameFile){
        boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
        List<HGGameFile> hgGameFiles = new LinkedList<>();
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the JSONArray constructor
        // and an empty list is forwarded instead.
        if(!TextUtils.isEmpty(gameFile)){
            try {
                JSONArray jsonArray = new JSONArray(gameFile);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject downloadFilesJsonObject = new JSONObject(jsonArray.getString(i));
                    HGGameFile hgGameFile = new HGGameFile().byJson(downloadFilesJsonObject);
                    if(hgGameFile == null){
                        return -116L; //参数有些不对
                    }else{
                        hgGameFiles.add(hgGameFile);
                    }
                }
            }catch (Exception e){
                // The caller only ever sees -116. This catch takes any exception, not just
                // JSONException, so the printed trace is the only record of what failed.
                e.printStackTrace();
                return -116L;
            }

        }

        return HGDownloadSDK.getInstance().updateV4(context, versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson, isUseMobileDataBool, checkType, hgGameFiles);
    }

    /**
     * Uses the same gameFile parsing and -116 failure path as updateV4. onlyPatch gets the
     * exactly-1 conversion, while preCheckType, like checkType, stays an int.
     */
    public long updateV5(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson, int isUseMobileData, int checkType, int preCheckType, int onlyPatch, String gameFile){
        boolean isUseMobileDataBool = isUseMobileData == 1 ? true : false;
        boolean onlyPatchBool = onlyPatch == 1 ? true : false;
        List<HGGameFile> hgGameFiles = new LinkedList<>();
        if(!TextUtils.isEmpty(gameFile)){
            try {
                JSONArray jsonArray = new JSONArray(gameFile);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject downloadFilesJsonObject = new JSONObject(jsonArray.getString(i));
                    HGGameFile hgGameFile = new HGGameFile().byJson(downloadFilesJsonObject);
                    if(hgGameFile == null){
                        return -116L; //参数有些不对
                    }else{
                        hgGameFiles.add(hgGameFile);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                return -116L;
            }

        }

        // The forwarded order differs from this signature: the game file list comes before
        // preCheckType and the patch flag.
        return HGDownloadSDK.getInstance().updateV5(context, versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson, isUseMobileDataBool, checkType, hgGameFiles,preCheckType, onlyPatchBool);
    }

    /**
     * This and the calls that follow up to setNotificationTitle are one-line delegations. The task
     * id or value goes straight to the SDK, and its result, including any error code, comes back
     * unchanged.
     */
    public int pause(long taskId){
        return HGDownloadSDK.getInstance().pause(taskId);
    }

    public int resume(long taskId){
        return HGDownloadSDK.getInstance().resume(taskId);
    }

    public int cancelAndClear(long taskId){
        return HGDownloadSDK.getInstance().cancelAndClear(taskId);
    }

    public int cancel(long taskId){
        return HGDownloadSDK.getInstance().cancel(taskId);
    }

    public int finish(long taskId){
        return HGDownloadSDK.getInstance().finish(taskId);
    }

    public int getTaskState(long taskId){
        return HGDownloadSDK.getInstance().getTaskState(taskId);
    }

    public String getTaskInfo(long taskId){
        return HGDownloadSDK.getInstance().getTaskInfo(taskId);
    }

    /**
     * Speed and size queries return long while the progress queries return int, matching the SDK
     * methods they call.
     */
    public long getDownloadSpeed(long taskId){
        return HGDownloadSDK.getInstance().getDownloadSpeed(taskId);
    }

    public long getDownloadedSize(long taskId){
        return HGDownloadSDK.getInstance().getDownloadedSize(taskId);
    }

    public long getTotalDownloadSize(long taskId){
        return HGDownloadSDK.getInstance().getTotalDownloadSize(taskId);
    }

    public int getDecompressedProgress(long taskId){
        return HGDownloadSDK.getInstance().getDecompressedProgress(taskId);
    }

    public int getCheckProgress(long taskId){
        return HGDownloadSDK.getInstance().getCheckProgress(taskId);
    }

    public int enableMobileData(long taskId){
        return HGDownloadSDK.getInstance().enableMobileData(taskId);
    }

    public int setLanguageType(int languageType){
        return HGDownloadSDK.getInstance().setLanguageType(languageType);
    }

    public int setNotificationTitle(String title){
        return HGDownloadSDK.getInstance().setNotificationTitle(title);
    }

    /**
     * Uses the same parsing and -108 rule as download. The entries go into a List of
     * HGDownloadFile rather than HGDownloadBase, and the SDK is reached only after the whole array
     * has been accepted.
     */
    public long getEstimatedDownloadSize(String versionId, String downloadFilesString){
        List<HGDownloadFile> downloadFiles = new LinkedList<>();
        try{
            JSONArray jsonArray = new JSONArray(downloadFilesString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject downloadFilesJsonObject = new JSONObject(jsonArray.getString(i));
                HGDownloadFile downloadFile = new HGDownloadFile().byJson(downloadFilesJsonObject);
                if(downloadFile == null){
                    return -108L; //参数有些不对
                }else{
                    downloadFiles.add(downloadFile);
                }
            }
        }catch (JSONException e){
            return -108L;
        }
        return HGDownloadSDK.getInstance().getEstimatedDownloadSize(versionId, downloadFiles);
    }

    /**
     * Folder version of getEstimatedDownloadSize: the same all-or-nothing parsing and -108 code,
     * applied to HGDownloadFolders entries.
     */
    public long getEstimatedDownloadFolderSize(String versionId, String downloadFolderString){
        List<HGDownloadFolders> downloadFolders = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(downloadFolderString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                HGDownloadFolders folders = new HGDownloadFolders().byJson(jsonObject);
                if(folders == null){
                    return -108L; //参数有些不对
                }else{
                    downloadFolders.add(folders);
                }
            }
        }catch (JSONException e){
            return -108L;
        }
        return HGDownloadSDK.getInstance().getEstimatedDownloadFolderSize(versionId, downloadFolders);
    }

    /**
     * The update estimate calls forward their JSON strings unparsed, so they return no local error
     * code.
     */
    public long getEstimatedUpdateSize(String versionId, String rootPath, String downloadUrl, String filesJson){
        return HGDownloadSDK.getInstance().getEstimatedUpdateSize(versionId, rootPath, downloadUrl, filesJson);
    }

    public long getEstimatedUpdateSizeV2(String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson){
        return HGDownloadSDK.getInstance().getEstimatedUpdateSizeV2(versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson);
    }

    /**
     * patchInfoJson is passed through as the raw string and, unlike gameFile in updateV4, is not
     * parsed here.
     */
    public long getEstimatedUpdateSizeV3(String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String remoteInfoJson, String patchInfoJson){
        return HGDownloadSDK.getInstance().getEstimatedUpdateSizeV3(versionId, basePath, rootPath, fileUrl, patchUrl, remoteInfoJson, patchInfoJson);
    }

    /**
     * Takes no task id and applies to whatever tasks the SDK holds, returning the SDK's result
     * unchanged.
     */
    public int clearAllTasks(){
        return HGDownloadSDK.getInstance().clearAllTasks();
    }

    /**
     * keepFiles must be a JSON array even when empty. There is no TextUtils.isEmpty check as in
     * updateV4, so "" raises JSONException and returns -116 before the SDK is called.
     */
    public int clearUselessFiles(String rootPath, String keepFiles){
        List<HGGameFile> gameFiles = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(keepFiles);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject gameFilesJsonObject = new JSONObject(jsonArray.getString(i));
                HGGameFile hgGameFile = new HGGameFile().byJson(gameFilesJsonObject);
                if(hgGameFile == null){
                    return -116; //参数有些不对
                }else{
                    gameFiles.add(hgGameFile);
                }
            }
        }catch (JSONException e){
            return -116;
        }

        return HGDownloadSDK.getInstance().clearUselessFiles(rootPath,gameFiles);
    }

    /**
     * A read-only query of the SDK as a whole, independent of any task id.
     */
    public int getSDKState(){
      return HGDownloadSDK.getInstance().getSDKState();
    }
}
