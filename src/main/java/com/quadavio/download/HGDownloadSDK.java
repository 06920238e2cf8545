/*
 * Public entry point of a download SDK: one eagerly built instance checks caller arguments and
 * hands every task to a single HGDownloadTaskManagement, which runs the work and supplies the
 * return values. init must succeed first. Until then the task-starting, estimate, language, title
 * and clearAllTasks calls return -300, while pause, resume, cancel and the query methods go
 * straight to the task manager. Each task-starting method sends a begin_task event on entry and,
 * on most exits, a leave_task event with the outcome code. Each one checks its arguments in a
 * fixed order and returns the negative code of the first failing check. The update variants parse
 * caller JSON text into HGUpdateFiles, HGTotalFiles or HGPatchInfo before delegating.
 */
package com.quadavio.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGLanguageConfig;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGRemoteConfig;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no task state of its own beyond the init flag; all per-task data lives in the task manager
 * field.
 */
public class HGDownloadSDK {
    // static instance var
    private static final HGDownloadSDK s_Instance = new HGDownloadSDK();
    /**
     * Set to true by the first init call that passes its argument checks, and never reset in this
     * class, so any later init call returns -301.
     */
    private boolean s_init = false;

    /**
     * The one manager all task calls go through; it exists from construction but only receives its
     * context and config in init.
     */
    private final HGDownloadTaskManagement hgDownloadTaskManagement = new HGDownloadTaskManagement();

    // public method
    synchronized public static HGDownloadSDK getInstance() {
        return s_Instance;
    }

    /**
     * Returns -301 for a null config or a repeated call, and -106 when the configured download
     * path is empty or does not exist on disk; init does not create that directory. Otherwise it
     * records the start time, initialises language config, remote config and the task manager in
     * that order, sets log printing, and returns 0.
     */
    public int init(Context context, HGDownloadConfig config) {
        if (config == null || s_init) {
            return -301;
        }
        if (TextUtils.isEmpty(config.getDownloadPath()) || !new File(config.getDownloadPath()).exists()) {
            return -106;
        }
        // The flag is raised before the sub-initialisers run, so the -301 guard applies from here
        // on whatever those calls do.
        s_init = true;
        HGDownloadConst.InitTimeSaver.setInitStartTime(System.currentTimeMillis());
        HGLanguageConfig.getInstance().init(context);
        HGRemoteConfig.getInstance().init();
        hgDownloadTaskManagement.init(context, config);
        if (context != null) {
            // Log printing is switched on only when the host app is debuggable; with a null
            // context this step is skipped and LogHelper keeps its previous setting.
            LogHelper.setIsPrint((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Logs the identity hash of the context's AssetManager, or 0 when the context is null,
        // since System.identityHashCode(null) is 0.
        LogHelper.Log(LogConst.DLOG, "[AssetDebug] sdk init: " + System.identityHashCode(context != null ? context.getAssets() : null));
        return 0;
    }

    /**
     * Starts a download of individual files. Checks run in a fixed order and the first failure
     * decides the code: -300 not initialised, -105 bad id, -103 empty list, -107 bad decompressPath,
     * -112 usePatch without a rootPath, then per element -104, -102 or -111.
     */
    public long download(Context context, String id, List<HGDownloadBase> fileInfoList, String rootPath, String decompressPath, boolean isUseMobileData, boolean needCompress, boolean usePatch) {
        // begin_task is sent before any check, even the init check, so a rejected call still
        // produces a begin_task followed by a leave_task with the failure code.
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        // One map serves whichever exit is taken; each exit fills code and msg and then tracks
        // leave_task.
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }
        // The id must be non-empty and must pass hasNoASCII. The same rule is applied to
        // decompressPath below.
        if (TextUtils.isEmpty(id) || id.equals("") || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }
        if (fileInfoList == null || fileInfoList.size() == 0) {
            map_leave.put("code", -103);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -103;
        }
        if (TextUtils.isEmpty(decompressPath) || decompressPath.equals("") || HGDownloadKt.hasNoASCII(decompressPath)) {
            map_leave.put("code", -107);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -107;
        }
        // A root path is only mandatory when usePatch is requested.
        if (usePatch && TextUtils.isEmpty(rootPath)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        // Collects the URLs seen so far so that a repeated URL is caught within the single pass
        // below.
        Set<String> set = new HashSet<>();
        // Elements are checked in list order and the first bad one decides the code; later
        // elements are not examined. Each element is cast to HGDownloadFile before its fields are
        // read.
        for (HGDownloadBase fileInfo : fileInfoList) {
            // A null entry, an empty url, a size of zero or less and a negative fileId all give
            // the same -104; a fileId of 0 is accepted.
            if (fileInfo == null) {
                map_leave.put("code", -104);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -104;
            }
            if (TextUtils.isEmpty(((HGDownloadFile) fileInfo).url)) {
                map_leave.put("code", -104);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -104;
            }
            if (((HGDownloadFile) fileInfo).size <= 0) {
                map_leave.put("code", -104);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -104;
            }
            if (((HGDownloadFile) fileInfo).fileId < 0) {
                map_leave.put("code", -104);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -104;
            }
            // set.add returns false on the second sighting of a URL. For URLs a, b, a the third
            // element gives -102, after its own -104 checks have passed.
            if (!set.add(((HGDownloadFile) fileInfo).url)) {
                map_leave.put("code", -102);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -102;
            }
            // When needCompress is false, each file must carry its own relative path, giving -111
            // if it is absent.
            if (!needCompress && TextUtils.isEmpty(((HGDownloadFile) fileInfo).path)) {
                map_leave.put("code", -111);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -111;
            }
        }
        // decompressPath is passed before rootPath here, the reverse of this method's parameter
        // order.
        long result = hgDownloadTaskManagement.startDownload(context, id, decompressPath, rootPath, usePatch, fileInfoList, isUseMobileData,
                needCompress);
        // A positive result is logged as code 0 but returned unchanged to the caller; zero or a
        // negative result is logged as is. For example, 7 is logged as 0 and returned as 7, while
        // -1 is logged and returned as -1.
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * Checks in order: -300 not initialised, -105 bad id, -114 null or empty list, -112 empty
     * path, then per element -115, -104 or -113. Return values and event logging follow the same
     * pattern as download.
     */
    public long downloadFolder(Context context, String id, String path, List<HGDownloadBase> folderInfoList, boolean isUseMobileData) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }
        if (TextUtils.isEmpty(id) || id.equals("") || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }
        if (folderInfoList == null || folderInfoList.size() == 0) {
            map_leave.put("code", -114);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -114;
        }
        // Unlike download's rootPath, this path is required on every call.
        if (TextUtils.isEmpty(path)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        Set<String> patchUrlSet = new HashSet<>();
        for (HGDownloadBase folderInfo : folderInfoList) {
            // Element faults mostly share -115; only an empty patchUrl gives -104 instead.
            if (folderInfo == null) {
                map_leave.put("code", -115);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -115;
            }
            if (TextUtils.isEmpty(((HGDownloadFolders) folderInfo).patchUrl)) {
                map_leave.put("code", -104);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -104;
            }
            if (((HGDownloadFolders) folderInfo).patchSize <= 0) {
                map_leave.put("code", -115);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -115;
            }
            if (((HGDownloadFolders) folderInfo).folderId < 0) {
                map_leave.put("code", -115);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -115;
            }
            // Each folder entry must carry its own non-empty path, in addition to the method-level
            // path checked above.
            if (TextUtils.isEmpty(((HGDownloadFolders) folderInfo).path)) {
                map_leave.put("code", -115);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -115;
            }
            // Two entries with different paths but the same patchUrl still fail with -113.
            if (!patchUrlSet.add(((HGDownloadFolders) folderInfo).patchUrl)) {
                map_leave.put("code", -113);
                map_leave.put("msg", "");
                EventLogManager.getInstance().track("leave_task", map_leave);
                return -113;
            }
        }
        // The validated list is passed as given, still typed as HGDownloadBase.
        long result = hgDownloadTaskManagement.startDownloadFolder(context, id, path, folderInfoList, isUseMobileData);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * Checks in order: -300, -105 id, -112 path, -117 url, -118 filesJson. An empty filesJson and
     * one that byJson cannot turn into an HGUpdateFiles both give -118.
     */
    public long update(Context context, String id, String path, String url, String filesJson, boolean isUseMobileData) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }
        // TextUtils.isEmpty already covers both null and "", so this id rule matches the one in
        // download.
        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }
        if (TextUtils.isEmpty(path)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        if (TextUtils.isEmpty(url)) {
            map_leave.put("code", -117);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -117;
        }
        if (TextUtils.isEmpty(filesJson)) {
            map_leave.put("code", -118);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -118;
        }
        // A null from byJson is the only parse failure signal used here; anything non-null is
        // accepted and passed on.
        HGUpdateFiles updateFiles = HGUpdateFiles.byJson(filesJson);
        if (updateFiles == null) {
            map_leave.put("code", -118);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -118;
        }

        // Result and event handling are the same as in download: a positive value is logged as
        // code 0.
        long result = hgDownloadTaskManagement.startUpdate(context, id, path, url, updateFiles, isUseMobileData);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }


    /**
     * Update against a version list. Codes: -119 base path, -112 path, -120 url, -121 patch url,
     * -122 remote info, -123 patch info, and -102 when either parsed document reports a repeated
     * name.
     */
    public long updateV2(Context context, String id, String basePath, String path, String url, String patchUrl, String remoteInfoJson, String updatePatchInfo, boolean isUseMobileData) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }

        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }

        // Null is rejected, but an empty string is allowed. It stands for an empty JSON array,
        // meaning no base paths.
        if (basePath == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        // A non-empty basePath must be a JSON array text. On a parse error the exception is
        // printed, jsonArray stays null, and the check below turns that into -119.
        JSONArray jsonArray = null;
        if (basePath.isEmpty()) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(basePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        // path, url and patchUrl must each be non-empty; null and "" both fail.
        if (TextUtils.isEmpty(path)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        if (TextUtils.isEmpty(url)) {
            map_leave.put("code", -120);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -120;
        }

        if (TextUtils.isEmpty(patchUrl)) {
            map_leave.put("code", -121);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -121;
        }

        // Only null is rejected before parsing; an empty string is handed to HGTotalFiles.byJson,
        // and its null return then gives -122.
        if (remoteInfoJson == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        HGTotalFiles totalFilesInfo = HGTotalFiles.byJson(remoteInfoJson);
        if (totalFilesInfo == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        // The repeated-name check on the remote info runs before the patch info is looked at, so
        // -102 can be returned even when updatePatchInfo is null.
        if (totalFilesInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        // As with the remote info, null is rejected outright while any other text, including "",
        // is left to HGPatchInfo.byJson.
        if (updatePatchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }
        HGPatchInfo patchInfo = HGPatchInfo.byJson(updatePatchInfo);
        if (patchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        if (patchInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        // The parsed array is passed rather than the basePath text; an empty basePath arrives here
        // as an empty JSONArray.
        long result = hgDownloadTaskManagement.startUpdateV2(context, id, jsonArray, path, url, patchUrl, totalFilesInfo, patchInfo, isUseMobileData);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * Same checks and codes as updateV2, except the remote info is parsed with byJsonV2 and
     * checkType is passed through unchanged.
     */
    public long updateV3(Context context, String id, String basePath, String path, String url, String patchUrl, String remoteInfoJson, String updatePatchInfo, boolean isUseMobileData, int checkType) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }

        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }

        // basePath follows the updateV2 rules: null gives -119, "" becomes an empty array, and
        // unparsable text gives -119 after the stack trace is printed.
        if (basePath == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        JSONArray jsonArray = null;
        if (basePath.isEmpty()) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(basePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        if (TextUtils.isEmpty(path)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        if (TextUtils.isEmpty(url)) {
            map_leave.put("code", -120);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -120;
        }

        if (TextUtils.isEmpty(patchUrl)) {
            map_leave.put("code", -121);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -121;
        }

        if (remoteInfoJson == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        // byJsonV2 replaces updateV2's byJson; the patch info below is still parsed with
        // HGPatchInfo.byJson.
        HGTotalFiles totalFilesInfo = HGTotalFiles.byJsonV2(remoteInfoJson);
        if (totalFilesInfo == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        if (totalFilesInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        if (updatePatchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }
        HGPatchInfo patchInfo = HGPatchInfo.byJson(updatePatchInfo);
        if (patchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        if (patchInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        // checkType is forwarded to startUpdateV3 without any range check here.
        long result = hgDownloadTaskManagement.startUpdateV3(context, id, jsonArray, path, url, patchUrl, totalFilesInfo, patchInfo, isUseMobileData, checkType);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * Follows updateV3's checks and codes, with savePath in the role of path, fileUrl in the role
     * of url, of_files parsed with byJsonV2 and of_patch parsed with byJson. After those checks it
     * validates handleFiles, returns -116 on a fault there, and then starts the task.
     */
    public long updateV4(Context context, String id, String basePath, String savePath, String fileUrl, String patchUrl, String of_files, String of_patch, boolean isUseMobileData, int checkType, List<HGGameFile> handleFiles) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }

        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }

        if (basePath == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        JSONArray jsonArray = null;
        if (basePath.isEmpty()) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(basePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        // savePath, fileUrl and patchUrl give -112, -120 and -121 respectively, matching the path,
        // url and patchUrl codes of updateV2 and updateV3.
        if (TextUtils.isEmpty(savePath)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            map_leave.put("code", -120);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -120;
        }

        if (TextUtils.isEmpty(patchUrl)) {
            map_leave.put("code", -121);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -121;
        }

        // A null of_files gives -122 before parsing; a non-null text is judged by byJsonV2 alone.
        if (of_files == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        HGTotalFiles totalFilesInfo = HGTotalFiles.byJsonV2(of_files);
        if (totalFilesInfo == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        if (totalFilesInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        if (of_patch == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        HGPatchInfo patchInfo = HGPatchInfo.byJson(of_patch);
        if (patchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        if (patchInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        // Every handleFiles entry needs a non-empty path that no earlier entry used, and every
        // name in its file list must be non-empty; any failure gives -116. An empty list passes.
        // Unlike the checks above, these -116 returns send no leave_task event.
        Set<String> set = new HashSet<>();
        for (HGGameFile handleFile : handleFiles) {
            if (TextUtils.isEmpty(handleFile.getPath())) {
                return -116;
            }
            if (!set.add(handleFile.getPath())) {
                return -116;
            }
            // Names are only checked for emptiness; the same name may appear in the lists of
            // several entries.
            for(String name : handleFile.getFiles()) {
                if (TextUtils.isEmpty(name)) {
                    return -116;
                }
            }
        }

        // handleFiles goes to the task manager exactly as validated, together with the parsed base
        // paths, remote info and patch info.
        long result = hgDownloadTaskManagement.startUpdateV4(context, id, jsonArray, savePath, fileUrl, patchUrl, totalFilesInfo, patchInfo, isUseMobileData, checkType, handleFiles);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * Same checks as updateV4. preCheckType and onlyPatch are passed to the task manager without
     * being validated.
     */
    public long updateV5(Context context, String id, String basePath, String savePath, String fileUrl, String patchUrl, String of_files, String of_patch, boolean isUseMobileData, int checkType, List<HGGameFile> handleFiles, int preCheckType, boolean onlyPatch) {
        HashMap<String, Object> map_start = new HashMap<>();
        map_start.put("code", 0);
        map_start.put("msg", "");
        EventLogManager.getInstance().track("begin_task", map_start);
        HashMap<String, Object> map_leave = new HashMap<>();
        if (!s_init) {
            map_leave.put("code", -300);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -300;
        }

        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            map_leave.put("code", -105);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -105;
        }

        if (basePath == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        JSONArray jsonArray = null;
        if (basePath.isEmpty()) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(basePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            map_leave.put("code", -119);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -119;
        }

        // The savePath, fileUrl, patchUrl, of_files and of_patch checks repeat updateV4's codes
        // -112, -120, -121, -122 and -123 in the same order.
        if (TextUtils.isEmpty(savePath)) {
            map_leave.put("code", -112);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -112;
        }
        if (TextUtils.isEmpty(fileUrl)) {
            map_leave.put("code", -120);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -120;
        }

        if (TextUtils.isEmpty(patchUrl)) {
            map_leave.put("code", -121);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -121;
        }

        if (of_files == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        // Parsed with byJsonV2, as in updateV3 and updateV4.
        HGTotalFiles totalFilesInfo = HGTotalFiles.byJsonV2(of_files);
        if (totalFilesInfo == null) {
            map_leave.put("code", -122);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -122;
        }

        if (totalFilesInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        if (of_patch == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        HGPatchInfo patchInfo = HGPatchInfo.byJson(of_patch);
        if (patchInfo == null) {
            map_leave.put("code", -123);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -123;
        }

        if (patchInfo.hasRepeatName) {
            map_leave.put("code", -102);
            map_leave.put("msg", "");
            EventLogManager.getInstance().track("leave_task", map_leave);
            return -102;
        }

        // Same handleFiles rule as updateV4: unique non-empty paths, non-empty names, -116 on the
        // first fault, an empty list allowed, and no leave_task event for these exits.
        Set<String> set = new HashSet<>();
        for (HGGameFile handleFile : handleFiles) {
            if (TextUtils.isEmpty(handleFile.getPath())) {
                return -116;
            }
            if (!set.add(handleFile.getPath())) {
                return -116;
            }
            for (String name : handleFile.getFiles()) {
                if (TextUtils.isEmpty(name)) {
                    return -116;
                }
            }
        }

        // checkType, preCheckType and onlyPatch are all forwarded without checks here.
        long result = hgDownloadTaskManagement.startUpdateV5(context, id, jsonArray, savePath, fileUrl, patchUrl, totalFilesInfo, patchInfo, isUseMobileData, checkType, handleFiles, preCheckType, onlyPatch);
        if (result > 0) {
            map_leave.put("code", 0);
        } else {
            map_leave.put("code", result);
        }
        map_leave.put("msg", "");
        EventLogManager.getInstance().track("leave_task", map_leave);
        return result;
    }

    /**
     * No s_init check; the task manager alone decides the result for any id, including one it
     * never issued.
     */
    public int pause(long id) {
        return hgDownloadTaskManagement.pauseDownload(id);
    }

    public int resume(long id) {
        return hgDownloadTaskManagement.resumeDownload(id);
    }

    /**
     * Also forwarded directly. The difference from cancel, further down, lies in which
     * task-manager method is called.
     */
    public int cancelAndClear(long id) {
        return hgDownloadTaskManagement.cancelAndClearDownload(id);
    }

    /**
     * Needs no init. It returns -112 for an empty basePath, then -116 for a null or empty list, an
     * entry with an empty or repeated path, an empty file name, or a basePath that is not an
     * existing directory.
     */
    public int clearUselessFiles(String basePath, List<HGGameFile> files) {
        if (TextUtils.isEmpty(basePath)) {
            return -112;
        }

        // Unlike updateV4 and updateV5, an empty list is rejected here.
        if (files == null || files.size() == 0) {
            return -116;
        }

        Set<String> set = new HashSet<>();
        for (HGGameFile file : files) {
            if (TextUtils.isEmpty(file.getPath())) {
                return -116;
            }
            if (!set.add(file.getPath())) {
                return -116;
            }
            for(String name : file.getFiles()) {
                if (TextUtils.isEmpty(name)) {
                    return -116;
                }
            }
        }

        // The directory check runs only after the whole list is valid. For example, a missing
        // directory with a valid list gives -116, while an empty basePath gives -112 before the
        // list is examined.
        File baseFile = new File(basePath);
        if (!baseFile.exists() || !baseFile.isDirectory()) {
            return -116;
        }

        // The task manager's own return code is passed back unchanged.
        return hgDownloadTaskManagement.clearUselessFiles(basePath, files);
    }

    /**
     * finish and the status, size and progress getters below forward the id without an s_init
     * check and return whatever the task manager reports.
     */
    public int finish(long id) {
        return hgDownloadTaskManagement.finishTask(id);
    }

    public int getTaskState(long id) {
        return hgDownloadTaskManagement.getTaskStatus(id);
    }

    public String getTaskInfo(long id) {
        return hgDownloadTaskManagement.getTaskInfo(id);
    }

    public long getDownloadSpeed(long id) {
        return hgDownloadTaskManagement.getDownloadSpeed(id);
    }

    public long getDownloadedSize(long id) {
        return hgDownloadTaskManagement.getDownloadSize(id);
    }

    public long getTotalDownloadSize(long id) {
        return hgDownloadTaskManagement.getTotalDownloadSize(id);
    }

    public int getDecompressedProgress(long id) {
        return hgDownloadTaskManagement.getDecompressProgress(id);
    }

    public int getCheckProgress(long id) {
        return hgDownloadTaskManagement.getCheckProgress(id);
    }

    public int cancel(long id) {
        return hgDownloadTaskManagement.cancelDownload(id);
    }

    /**
     * Requires init because HGLanguageConfig is only initialised there; otherwise it returns -300
     * without touching it.
     */
    public int setLanguageType(int languageType) {
        if (!s_init) {
            return -300;
        }

        return HGLanguageConfig.getInstance().setLanguageType(languageType);
    }

    /**
     * Toggles mobile-data use for one existing task, separate from the isUseMobileData flag given
     * when the task started.
     */
    public int enableMobileData(long id) {
        return hgDownloadTaskManagement.enableMobileData(id);
    }

    public int disableMobileData(long id) {
        return hgDownloadTaskManagement.disableMobileData(id);
    }

    /**
     * Same init guard as setLanguageType; the title is stored by HGLanguageConfig, not by the task
     * manager.
     */
    public int setNotificationTitle(String title) {
        if (!s_init) {
            return -300;
        }

        return HGLanguageConfig.getInstance().setNotificationTitle(title);
    }

    /**
     * Estimate only. It sends no events and applies download's -300, -105, -103 and -104 checks,
     * but not the decompressPath, duplicate-URL or per-file path checks. The list is already typed
     * as HGDownloadFile, so no cast is needed.
     */
    public long getEstimatedDownloadSize(String id, List<HGDownloadFile> fileInfoList) {
        if (!s_init) {
            return -300;
        }
        // id is checked with null and "" comparisons instead of TextUtils.isEmpty, which gives the
        // same result.
        if (id == null || id.equals("") || HGDownloadKt.hasNoASCII(id)) {
            return -105;
        }
        if (fileInfoList == null || fileInfoList.size() == 0) {
            return -103;
        }
        for (HGDownloadFile fileInfo : fileInfoList) {
            if (fileInfo == null) {
                return -104;
            }
            if (fileInfo.url == null || fileInfo.url.equals("")) {
                return -104;
            }
            if (fileInfo.size <= 0) {
                return -104;
            }
            if (fileInfo.fileId < 0) {
                return -104;
            }
        }
        return hgDownloadTaskManagement.getEstimatedDownloadSize(id, fileInfoList);
    }

    /**
     * Unlike downloadFolder, an empty list gives -103 and every element fault gives -104. There is
     * no path argument, and there are no per-entry path or duplicate patchUrl checks.
     */
    public long getEstimatedDownloadFolderSize(String id, List<HGDownloadFolders> folderInfoList) {
        if (!s_init) {
            return -300;
        }
        if (id == null || id.equals("") || HGDownloadKt.hasNoASCII(id)) {
            return -105;
        }
        if (folderInfoList == null || folderInfoList.size() == 0) {
            return -103;
        }
        for (HGDownloadFolders folderInfo : folderInfoList) {
            if (folderInfo == null) {
                return -104;
            }
            if (TextUtils.isEmpty(folderInfo.patchUrl)) {
                return -104;
            }
            if (folderInfo.patchSize <= 0) {
                return -104;
            }
            if (folderInfo.folderId < 0) {
                return -104;
            }
        }
        // The task-manager method name starts with an upper-case G, unlike the other getters
        // called here.
        return hgDownloadTaskManagement.GetEstimatedDownloadFolderSize(id, folderInfoList);
    }

    /**
     * Applies update's checks and codes (-300, -105, -112, -117, -118) without sending begin_task
     * or leave_task events.
     */
    public long getEstimatedUpdateSize(String id, String path, String url, String filesJson) {
        if (!s_init) {
            return -300;
        }
        if (id == null || id.equals("") || HGDownloadKt.hasNoASCII(id)) {
            return -105;
        }

        if (TextUtils.isEmpty(path)) {
            return -112;
        }
        if (TextUtils.isEmpty(url)) {
            return -117;
        }
        if (TextUtils.isEmpty(filesJson)) {
            return -118;
        }
        HGUpdateFiles updateFiles = HGUpdateFiles.byJson(filesJson);
        if (updateFiles == null) {
            return -118;
        }

        return hgDownloadTaskManagement.getEstimatedUpdateSize(id, path, url, updateFiles);
    }

    /**
     * Overload that estimates without the file-sum check by passing doCheckFileSum as false.
     */
    public long getEstimatedUpdateSizeV2(String id, String basePath, String path, String url, String patchUrl, String remoteInfoJson, String patchInfoJson) {
        return getEstimatedUpdateSizeV2(id, basePath, path, url, patchUrl, remoteInfoJson, patchInfoJson, false);
    }

    /**
     * Same arguments and parsing as getEstimatedUpdateSizeV2, but passes doCheckFileSum as true.
     * The remote info is still parsed with byJson, not the byJsonV2 used by updateV3.
     */
    public long getEstimatedUpdateSizeV3(String id, String basePath, String path, String url, String patchUrl, String remoteInfoJson, String patchInfoJson) {
        return getEstimatedUpdateSizeV2(id, basePath, path, url, patchUrl, remoteInfoJson, patchInfoJson, true);
    }

    /**
     * Applies updateV2's validation order and codes, from -300 through -123 and -102, with no
     * event logging, then asks the task manager for the size using the parsed objects.
     */
    public long getEstimatedUpdateSizeV2(String id, String basePath, String path, String url, String patchUrl, String remoteInfoJson, String patchInfoJson, boolean doCheckFileSum) {
        if (!s_init) {
            return -300;
        }

        if (TextUtils.isEmpty(id) || HGDownloadKt.hasNoASCII(id)) {
            return -105;
        }

        if (basePath == null) {
            return -119;
        }

        // Empty basePath means an empty array, as in updateV2. A parse failure leaves null and
        // returns -119.
        JSONArray jsonArray = null;
        if (basePath.isEmpty()) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(basePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return -119;
        }

        if (TextUtils.isEmpty(path)) {
            return -112;
        }
        if (TextUtils.isEmpty(url)) {
            return -120;
        }

        if (TextUtils.isEmpty(patchUrl)) {
            return -121;
        }

        if (remoteInfoJson == null) {
            return -122;
        }

        // The remote info is parsed with byJson in both the V2 and V3 estimate paths.
        HGTotalFiles totalFilesInfo = HGTotalFiles.byJson(remoteInfoJson);
        if (totalFilesInfo == null) {
            return -122;
        }

        // As in updateV2, a repeated name in the remote info returns -102 before the patch info is
        // examined.
        if (totalFilesInfo.hasRepeatName) {
            return -102;
        }

        if (patchInfoJson == null) {
            return -123;
        }
        HGPatchInfo patchInfo = HGPatchInfo.byJson(patchInfoJson);
        if (patchInfo == null) {
            return -123;
        }

        if (patchInfo.hasRepeatName) {
            return -102;
        }

        // doCheckFileSum is the only value that differs between the two public estimate overloads.
        return hgDownloadTaskManagement.getEstimatedUpdateSizeV2(id, jsonArray, path, url, patchUrl, totalFilesInfo, patchInfo, doCheckFileSum);
    }

    /**
     * Needs init, unlike the per-task methods; otherwise the task manager's result is returned.
     */
    public int clearAllTasks() {
        if (!s_init) {
            return -300;
        }

        return hgDownloadTaskManagement.clearAllTasks();
    }

    /**
     * No init check, so this can be called before init; the value comes from the task manager.
     */
    public int getSDKState() {
        return hgDownloadTaskManagement.getSdkState();
    }

    /**
     * Forwards the context to the task manager. Nothing here requires init to have run first.
     */
    public void onCreate(Context context) {
        hgDownloadTaskManagement.onCreate(context);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Forwards the context to the task manager, which handles any teardown; the s_init flag is
     * left set.
     */
    public void onDestroy(Context context) {
        hgDownloadTaskManagement.onDestroy(context);
    }
}
