/*
 * Manages download, folder and update tasks kept on the device. On its first run, init loads tasks
 * recorded in index.json under downloadPath on a background thread. After that, the start methods
 * create or resume HGDownloadTask objects stored under a prefixed versionId. Only one task is held
 * as the current one; starting or resuming another first cancels it and waits on a single-permit
 * semaphore shared with the tasks. Changes to the task map are saved by rebuilding and rewriting
 * the index. The remaining methods look tasks up by taskId, estimate the bytes still to fetch,
 * prune files under a game root and forward connectivity broadcasts.
 */
package com.quadavio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGPatchFile;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGRemoteConfig;
import com.quadavio.download.contacts.HGTotalFile;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFile;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.contacts.HGUpdatePatch;
import com.quadavio.download.contacts.LogConst;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadTaskManagement {

    /**
     * Lifecycle marker compared by value. It starts at 114, init moves it to 115 while its
     * background load runs, and to 100 once loading finishes. The start, control and query methods
     * return -300, or an info with state -300, until it is 100.
     */
    private int  sdkState = 114;

    /**
     * Download root, set by init to the configured path plus "/HGDownload". Each task keeps its
     * records in a subfolder named after its map key, and index.json sits directly inside.
     */
    private String downloadPath = "";

    /**
     * Chosen once by loadLocalConfig from the asset config. It is handed to each task built here,
     * including the tasks restored in init, which is why the config is loaded before the restore.
     */
    private HGDownloadKtBase  hgDownloadServiceKt;

    /**
     * Points at index.json inside downloadPath once init's background run has set it. updateIndex
     * writes to this file, so it has to be set before any write.
     */
    private File indexFile;

    /**
     * In-memory copy of the index, one JSON entry per task. Restore needs versionId, taskId,
     * decompressPath, lastUpdateTime and needCompress in each entry; rootPath, usePatch and
     * downloadUrl are optional. updateTaskMap rebuilds it from the map, and clearAllTasks empties
     * it.
     */
    private JSONArray indexFileJson;

    /**
     * Fair semaphore with one permit, passed to every task built here. To switch tasks the code
     * acquires it and releases it at once, which blocks until the permit is free. clearAllTasks
     * holds it while it wipes state.
     */
    private Semaphore semaphore = new Semaphore(1,true);

    /**
     * Configuration from init. Its download path is the text that save roots and patch paths are
     * tested against for the -112 and -119 refusals.
     */
    private HGDownloadConfig hgDownloadConfig;

    /**
     * Keyed by versionId, which is "file_", "folder_" or "update_" followed by the given id. It is
     * filled from the init thread and read from synchronized methods. ConcurrentHashMap iteration
     * does not throw on concurrent changes.
     */
    private final Map<String,HGDownloadTask> hgDownloadTaskHashMap = new ConcurrentHashMap<>();

    /**
     * Static single-thread executors shared by all instances. This one runs the init load, cache
     * clearing after map changes and clearUselessFiles one at a time in submission order, so those
     * runnables never overlap each other.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    /**
     * Passed to each task; this class submits no work to it itself.
     */
    private static final ScheduledThreadPoolExecutor workThreadPool = new ScheduledThreadPoolExecutor(1);

    /**
     * Capacity of the task map; checkHashMapSize evicts the entry with the oldest update time when
     * it is reached. It is 1 unless the asset config sets maxTaskSize.
     */
    private int MAX_TASK_SIZE = 1;

    /**
     * The single current task. Start and resume calls compare its versionId or taskId to choose
     * between a fresh start, a resume, or cancelling it to switch. Null means no task is current;
     * pause, resume and finishTask then adopt the matching mapped task.
     */
    private HGDownloadTask hgDownloadTaskOnWork;

    /**
     * Records whether netWorkStateReceiver is registered, so onCreate and onDestroy each act at
     * most once in turn.
     */
    private boolean netWorkListener = false;

    /**
     * Action string of the connectivity broadcast that the receiver is registered for and filters
     * on.
     */
    private final String NET_WORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Context from the latest init call. The V2 estimate uses it to check jar: URIs against the
     * assets.
     */
    private Context cachedContext;

    /**
     * Set by onPause and cleared by onResume. This class only stores it and exposes it through
     * getOnPause.
     */
    private boolean onPause = false;

    /**
     * Stores the context, config and download root on every call. Only the first call, while the
     * state is 114, schedules the restore, so later calls change downloadPath and the config
     * without reloading. The work runs on mainRunThreadPool, so init returns before any task is
     * available, and callers get -300 until the state reaches 100.
     */
    void init(final Context context, HGDownloadConfig config){

        cachedContext = context;

        // Event logging is set up before the restore so that the finish_sdk_init event at the end
        // of the load can be tracked.
        EventLogManager.getInstance().init(context);

        hgDownloadConfig = config;

        downloadPath = hgDownloadConfig.getDownloadPath() + "/HGDownload";

        if(sdkState == 114){
            // Setting 115 before scheduling makes a second init that arrives while the load runs
            // skip scheduling another one.
            sdkState = 115;

            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    // Runs first so that maxTaskSize and the service implementation are known
                    // before any task is built.
                    loadLocalConfig(context);

                    File saveRootFolder = new File(downloadPath);

                    // An existing root may hold tasks from earlier runs; a missing root starts
                    // with an empty index.
                    if(saveRootFolder.exists()){

                        indexFile = new File(downloadPath + "/index.json");

                        if(indexFile.exists()){

                            // Cleared first, so a read or parse failure below leaves null, which
                            // then falls through to an empty array.
                            indexFileJson = null;

                            StringBuilder indexStringBuilder = new StringBuilder();

                            try {
                                // Lines are joined without separators, which the JSON parser does
                                // not need.
                                BufferedReader indexBufferedReader = new BufferedReader(new FileReader(indexFile));
                                String line;
                                while ((line = indexBufferedReader.readLine()) != null) {
                                    indexStringBuilder.append(line);
                                }

                                indexFileJson = new JSONArray(indexStringBuilder.toString());

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A missing, unreadable or malformed index becomes an empty array, so
                            // no task is restored from it.
                            if(indexFileJson == null){
                                indexFileJson = new JSONArray();
                            }

                            // Each index entry becomes one map entry keyed by its versionId. An
                            // entry missing a required field throws, and the catch at the end of
                            // the loop body skips it, so the remaining entries still load.
                            for(int i = 0;i<indexFileJson.length();i++){
                                try {
                                    // getString returns the element as JSON text, which is parsed
                                    // again into an object.
                                    JSONObject taskInfoJsonObject = new JSONObject(indexFileJson.getString(i));
                                    // Per-task record path is downloadPath/key/key.json. Example:
                                    // key "file_42" gives downloadPath + "/file_42/file_42.json".
                                    File taskInfoFile = new File(downloadPath + "/" + taskInfoJsonObject.getString("versionId") + "/" + taskInfoJsonObject.getString("versionId") +".json");

                                    BufferedReader tBufferedReader;
                                    if(taskInfoFile.exists()){
                                        StringBuilder readStringBuilder = new StringBuilder();
                                        JSONObject readJsonObject = null;
                                        try {
                                            tBufferedReader = new BufferedReader(new FileReader(taskInfoFile));
                                            String line;
                                            while ((line = tBufferedReader.readLine()) != null) {
                                                readStringBuilder.append(line);
                                            }

                                            // A malformed task record leaves readJsonObject null,
                                            // so the task is restored without an item list.
                                            readJsonObject = new JSONObject(readStringBuilder.toString());

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        List<HGDownloadBase> hgDownloadBaseList = new LinkedList<>();

                                        if(readJsonObject != null && readJsonObject.length() > 0){
                                            // downloadType picks the item class. When it is absent
                                            // or not numeric the value is -1, which falls to the
                                            // file default.
                                            boolean hasFolder = readJsonObject.has("downloadType");
                                            int downloadType = -1;
                                            if(hasFolder){
                                                downloadType = readJsonObject.optInt("downloadType",-1);
                                            }

                                            if(readJsonObject.has("downloadData")){
                                                JSONObject downLoadData = readJsonObject.getJSONObject("downloadData");

                                                // Each value under downloadData is one item record;
                                                // the keys themselves are not kept.
                                                Iterator<String> keys = downLoadData.keys();
                                                while (keys.hasNext()) {
                                                    try {
                                                        JSONObject tJsonObject = downLoadData.getJSONObject(keys.next());

                                                        Object tObject = null;

                                                        // Type 1 restores folder items, type 2 update items,
                                                        // and anything else plain file items. An item that
                                                        // fails to parse is dropped on its own, and the rest
                                                        // of the record still loads.
                                                        switch (downloadType){
                                                            case 1 :
                                                                tObject = new HGDownloadFolders().byJson(tJsonObject);
                                                                break;
                                                            case 2 :
                                                                tObject = new HGDownloadUpdate().byJson(tJsonObject);
                                                                break;
                                                            default :
                                                                tObject = new HGDownloadFile().byJson(tJsonObject);
                                                                break;
                                                        }
                                                        // A null result from byJson is left out of the list.
                                                        if(tObject != null){
                                                            hgDownloadBaseList.add((HGDownloadBase) tObject);
                                                        }
                                                    }catch (JSONException e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        // The task is built with its items when at least one
                                        // loaded; otherwise null is passed, the same as when the
                                        // record file is absent.
                                        if(hgDownloadBaseList.size() > 0){
                                            // Restored tasks get their saved taskId and
                                            // lastUpdateTime, so taskId lookups and eviction order
                                            // carry on from the previous run. rootPath, usePatch
                                            // and downloadUrl fall back to empty, false and empty
                                            // when they are missing.
                                            hgDownloadTaskHashMap.put(taskInfoJsonObject.getString("versionId"),new HGDownloadTask(context,HGDownloadTaskManagement.this,taskInfoJsonObject.getString("versionId"),taskInfoJsonObject.getLong("taskId"),downloadPath,taskInfoJsonObject.getString("decompressPath"),taskInfoJsonObject.optString("rootPath"),taskInfoJsonObject.optBoolean("usePatch",false),taskInfoJsonObject.getLong("lastUpdateTime"),hgDownloadBaseList,semaphore,hgDownloadServiceKt,workThreadPool,taskInfoJsonObject.getBoolean("needCompress"),taskInfoJsonObject.optString("downloadUrl","")));
                                        }else {
                                            hgDownloadTaskHashMap.put(taskInfoJsonObject.getString("versionId"),new HGDownloadTask(context,HGDownloadTaskManagement.this,taskInfoJsonObject.getString("versionId"),taskInfoJsonObject.getLong("taskId"),downloadPath,taskInfoJsonObject.getString("decompressPath"),taskInfoJsonObject.optString("rootPath"),taskInfoJsonObject.optBoolean("usePatch",false),taskInfoJsonObject.getLong("lastUpdateTime"),null,semaphore,hgDownloadServiceKt,workThreadPool,taskInfoJsonObject.getBoolean("needCompress"),taskInfoJsonObject.optString("downloadUrl","")));
                                        }
                                    }else {
                                        // Without a record file, the task is still restored from
                                        // the index fields alone, with a null item list.
                                        hgDownloadTaskHashMap.put(taskInfoJsonObject.getString("versionId"),new HGDownloadTask(context,HGDownloadTaskManagement.this,taskInfoJsonObject.getString("versionId"),taskInfoJsonObject.getLong("taskId"),downloadPath,taskInfoJsonObject.getString("decompressPath"),taskInfoJsonObject.optString("rootPath"),taskInfoJsonObject.optBoolean("usePatch",false),taskInfoJsonObject.getLong("lastUpdateTime"),null,semaphore,hgDownloadServiceKt,workThreadPool,taskInfoJsonObject.getBoolean("needCompress"),taskInfoJsonObject.optString("downloadUrl","")));
                                    }
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }
                        }else {
                            // The root exists but has no index, so the load starts empty; the
                            // write below creates the file.
                            indexFileJson = new JSONArray();
                        }
                    }else {

                        // mkdir creates only the last folder, so the configured download path
                        // itself has to exist already.
                        saveRootFolder.mkdir();

                        indexFile = new File(hgDownloadConfig.getDownloadPath() + "/HGDownload/index.json");
                        indexFileJson = new JSONArray();

                    }

                    // Writes the index back as it was read, and creates the file when it was
                    // absent. Entries skipped above stay in the file until the next rebuild
                    // replaces the array.
                    updateIndex();

                    // Snapshot of every restored key, passed together with the root to
                    // HGDownloadKt.clearCache.
                    String[] allMapKeys = hgDownloadTaskHashMap.keySet().toArray(new String[0]);

                    HGDownloadKt.clearCache(downloadPath,allMapKeys);

                    // The state reaches 100 only after the restore, the index write and the cache
                    // clearing, and only then do the public methods accept calls.
                    sdkState = 100;

                    // time_cost is the milliseconds since HGDownloadConst.InitTimeSaver's start
                    // time; code 0 and an empty msg are sent with it.
                    long curTimeStamp = System.currentTimeMillis();
                    HashMap<String,Object> trackData = new HashMap<>();
                    trackData.put("time_cost",(curTimeStamp - HGDownloadConst.InitTimeSaver.getInitStartTime()));
                    trackData.put("code",0);
                    trackData.put("msg","");
                    EventLogManager.getInstance().track("finish_sdk_init",trackData);
                }
            });
        }
    }

    /**
     * Starts or resumes a file task under "file_" + versionId and returns its taskId or a negative
     * code. The codes are -300 before init finishes, -112 for a refused save root, and -101 when
     * the current task can neither resume nor be interrupted. Three cases follow: no current task,
     * the same key already current, or another key current that must be cancelled first. Being
     * synchronized, it runs one at a time with the other synchronized start, control and query
     * methods.
     */
    synchronized long startDownload(final Context context , final String versionId, final String folderSavePath , final String saveRootPath , boolean usePatch, List<HGDownloadBase> downloadList, final boolean isUseMobileData, boolean needCompress){
        // Until init's background load sets the state to 100, nothing is created or written.
        if(sdkState != 100){
            return -300;
        }

        // A null or empty saveRootPath skips this test. Otherwise any save root that contains the
        // configured download path as text is refused. Example: config path "/x/dl" and save root
        // "/x/dl/game" give -112.
        if(hgDownloadConfig != null && !TextUtils.isEmpty(saveRootPath) && saveRootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        // clearAllTasks can delete the root, so it is recreated before a task writes into it.
        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        // The prefix keeps a file, folder and update request for the same id under separate keys.
        String tempVersionId = "file_" + versionId;

        // Writes the in-memory index before any change, which also recreates index.json when the
        // root was just recreated.
        updateIndex();

        // With no current task, a new task is always built, and it replaces any restored task
        // stored under the same key.
        if(hgDownloadTaskOnWork == null){
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,folderSavePath,saveRootPath,usePatch,downloadList,semaphore,hgDownloadServiceKt,workThreadPool,"");

            // Has to run after hgDownloadTaskOnWork is assigned. It stores that field under the
            // new key, evicts the oldest entry when the map is full, and writes the index.
            checkHashMapSize(tempVersionId);

            // The last argument is false for plain file downloads; startDownloadFolder passes
            // true.
            long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,needCompress,false);

            // Repeats the entry made by checkHashMapSize. The index is rebuilt only for a positive
            // taskId, so after a failed start the index stays as checkHashMapSize wrote it.
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,needCompress,false);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }
                return taskId;
            }else {
                return -101;
            }
        }else {
            // When another key is current, switching is allowed only if that task reports
            // canBeInterrupted. Otherwise the result is -101 and the current task keeps running.
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                // After tryCancel, the acquire and release pair blocks until the shared permit is
                // free, then hands the permit straight back. This object's lock stays held during
                // the wait, and an interrupt during it ends in -101.
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    // A task already mapped under this key is reused. This call's folderSavePath,
                    // saveRootPath and usePatch therefore reach only a newly built task, while the
                    // list and flags reach either one through startDownload.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){
                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,folderSavePath,saveRootPath,usePatch,downloadList,semaphore,hgDownloadServiceKt,workThreadPool,"");
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,needCompress,false);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * Same flow as startDownload under the "folder_" key. saveRootPath serves as both the save
     * folder and the root, patching is off, needCompress is false, and the last start flag is
     * true.
     */
    synchronized long startDownloadFolder(final Context context ,final String versionId,final String saveRootPath,List<HGDownloadBase> downloadList, final boolean isUseMobileData){
        if(sdkState != 100){
            return -300;
        }

        // Unlike startDownload there is no empty test here, so saveRootPath must not be null. A
        // root containing the configured download path gives -112.
        if(hgDownloadConfig != null && saveRootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        String tempVersionId = "folder_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){
            // Folder tasks get patching off and an empty trailing string, with saveRootPath used
            // for both path parameters.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,saveRootPath,saveRootPath,false,downloadList,semaphore,hgDownloadServiceKt,workThreadPool,"");

            checkHashMapSize(tempVersionId);

            long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,false,true);

            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,false,true);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }
                return taskId;
            }else {
                return -101;
            }
        }else {
            // Switching away from another current task follows the same cancel-and-wait path as
            // startDownload, using the folder key.
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    // A task already mapped under the folder key is restarted through
                    // startDownload with the new list, keeping the paths it was built with.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){
                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,saveRootPath,saveRootPath,false,downloadList,semaphore,hgDownloadServiceKt,workThreadPool,"");
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.startDownload(context,downloadList,isUseMobileData,false,true);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * Same flow under the "update_" key, driven by update(). rootPath is used as both path
     * arguments and must be non-null.
     */
    synchronized long startUpdate(final Context context,final String versionId,final String rootPath ,final String downloadUrl, final HGUpdateFiles updateList, final boolean isUseMobileData){

        if(sdkState != 100){
            return -300;
        }

        // A rootPath that contains the configured download path as text gives -112 before any
        // folder is created.
        if(hgDownloadConfig != null && rootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        // startUpdate and V2 to V5 share the "update_" prefix. A task begun by one of them is
        // found by the same-key branch of the others for the same id.
        String tempVersionId = "update_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){

            // Update tasks are built from downloadUrl and the HGUpdateFiles list instead of an
            // item list.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,rootPath,rootPath,false,downloadUrl,updateList,semaphore,hgDownloadServiceKt,workThreadPool);

            checkHashMapSize(tempVersionId);

            // update receives downloadUrl, the list and the mobile-data flag. Its taskId decides
            // whether the index is rebuilt, while the task stays mapped either way.
            long taskId = hgDownloadTaskOnWork.update(context,downloadUrl,updateList,isUseMobileData);
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.update(context,downloadUrl,updateList,isUseMobileData);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }

                return taskId;
            }else {
                return -101;
            }
        }else {
            // Same cancel-and-wait switch as the file start, keyed by the update key.
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    // A mapped update task is reused with its original constructor arguments; this
                    // call's downloadUrl and list reach it only through update.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){

                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,tempVersionId,downloadPath,rootPath,rootPath,false,downloadUrl,updateList,semaphore,hgDownloadServiceKt,workThreadPool);

                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.update(context,downloadUrl,updateList,isUseMobileData);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * Starts or resumes an update task that takes full files from fileUrl and patches from
     * patchUrl, with base files searched under the patchPaths entries. Validation adds -119 for
     * any patch path containing the configured download path. The task is built with patchPaths,
     * both URLs, the total file list and hgPatchInfo, and updateV2 starts it. The same three cases
     * as startDownload decide between a fresh start, a resume and a switch.
     */
    synchronized long startUpdateV2(final Context context,final String versionId,final JSONArray patchPaths,final String rootPath ,
                                    final String fileUrl, String patchUrl , final HGTotalFiles updateList, HGPatchInfo hgPatchInfo, final boolean isUseMobileData){

        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadConfig != null && rootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        // Each patch path is tested. hgDownloadConfig is read here without the null test used just
        // above, so init must have run. Example: config path "/x/dl" and entry "/x/dl/base" return
        // -119.
        for(int i = 0 ; i < patchPaths.length() ; i++){
            try {
                String pathString = patchPaths.getString(i);
                if(pathString != null && pathString.contains(hgDownloadConfig.getDownloadPath())){
                    return -119;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An entry that cannot be read as a string ends the test at that index, and later
                // entries are not examined.
                break;
            }
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        String tempVersionId = "update_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){

            // The V2 constructor also receives patchPaths, both URLs and hgPatchInfo, with
            // rootPath used for both path parameters and patching off.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,rootPath,rootPath,false,fileUrl,patchUrl,updateList,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool);

            checkHashMapSize(tempVersionId);

            // updateV2 receives both URLs, the total list and hgPatchInfo; the index is rebuilt
            // only for a positive taskId.
            long taskId = hgDownloadTaskOnWork.updateV2(context,fileUrl,patchUrl,updateList,hgPatchInfo,isUseMobileData);
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.updateV2(context,fileUrl,patchUrl,updateList,hgPatchInfo,isUseMobileData);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }

                return taskId;
            }else {
                return -101;
            }
        }else {
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    // The switch reuses a task already mapped for this key with its stored
                    // constructor arguments; only the updateV2 arguments come from this call.
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){

                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,rootPath,rootPath,false,fileUrl,patchUrl,updateList,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool);
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.updateV2(context,fileUrl,patchUrl,updateList,hgPatchInfo,isUseMobileData);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * As startUpdateV2, with patchRootPath as both path arguments and checkType passed
     * through to updateV3.
     */
    synchronized long startUpdateV3(final Context context, final String versionId, final JSONArray patchPaths, final String patchRootPath,
                                    final String fileUrl, String patchUrl, final HGTotalFiles totalFiles, HGPatchInfo hgPatchInfo,
                                    final boolean isUseMobileData, int checkType){

        if(sdkState != 100){
            return -300;
        }

        // patchRootPath must not be null. A value containing the configured download path returns
        // -112 before the patch paths are tested.
        if(hgDownloadConfig != null && patchRootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        // Same patch-path test as startUpdateV2: -119 for an entry containing the configured
        // download path, stopping at the first unreadable entry.
        for(int i = 0 ; i < patchPaths.length() ; i++){
            try {
                String pathString = patchPaths.getString(i);
                if(pathString != null && pathString.contains(hgDownloadConfig.getDownloadPath())){
                    return -119;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        String tempVersionId = "update_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){

            // The constructor is the same one the V2 start uses, so checkType is not stored in a
            // new task.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool);

            checkHashMapSize(tempVersionId);

            // checkType reaches the task through updateV3 on each of the three paths: fresh start,
            // resume and switch.
            long taskId = hgDownloadTaskOnWork.updateV3(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType);
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.updateV3(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }

                return taskId;
            }else {
                return -101;
            }
        }else {
            // canBeInterrupted decides whether to switch; the result is -101 when it refuses or
            // when the wait is interrupted.
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){

                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool);
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.updateV3(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * Adds gameFiles to the V3 flow: they go to both the constructor and updateV4, along with
     * checkType. The validation, the three cases and the return codes match startUpdateV2.
     */
    synchronized long startUpdateV4(final Context context, final String versionId, final JSONArray patchPaths, final String patchRootPath,
                                    final String fileUrl, String patchUrl, final HGTotalFiles totalFiles, HGPatchInfo hgPatchInfo,
                                    final boolean isUseMobileData, int checkType, List<HGGameFile> gameFiles){

        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadConfig != null && patchRootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        // Patch paths are tested before the root folder is created, so a refused call leaves no
        // new folder behind.
        for(int i = 0 ; i < patchPaths.length() ; i++){
            try {
                String pathString = patchPaths.getString(i);
                if(pathString != null && pathString.contains(hgDownloadConfig.getDownloadPath())){
                    return -119;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        String tempVersionId = "update_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){

            // A new V4 task receives gameFiles when it is built. A task reused in the switch path
            // keeps the list it was built with and gets this call's list only through updateV4.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool,gameFiles);

            checkHashMapSize(tempVersionId);

            // updateV4 gets checkType and gameFiles in addition to the V3 arguments.
            long taskId = hgDownloadTaskOnWork.updateV4(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles);
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                long taskId = hgDownloadTaskOnWork.updateV4(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }

                return taskId;
            }else {
                return -101;
            }
        }else {
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){

                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool,gameFiles);
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.updateV4(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * As startUpdateV4. preCheckType and onlyPatch go only to updateV5, not to the
     * constructor.
     */
    synchronized long startUpdateV5(final Context context, final String versionId, final JSONArray patchPaths, final String patchRootPath,
                                    final String fileUrl, String patchUrl, final HGTotalFiles totalFiles, HGPatchInfo hgPatchInfo,
                                    final boolean isUseMobileData, int checkType, List<HGGameFile> gameFiles, int preCheckType, boolean onlyPatch){

        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadConfig != null && patchRootPath.contains(hgDownloadConfig.getDownloadPath())){
            return -112;
        }

        // -112 is tested before any patch path, so a call that would fail both tests reports -112.
        for(int i = 0 ; i < patchPaths.length() ; i++){
            try {
                String pathString = patchPaths.getString(i);
                if(pathString != null && pathString.contains(hgDownloadConfig.getDownloadPath())){
                    return -119;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        File saveRootFolder = new File(downloadPath);

        if(!saveRootFolder.exists()){
            saveRootFolder.mkdir();

        }

        String tempVersionId = "update_" + versionId;

        updateIndex();

        if(hgDownloadTaskOnWork == null){

            hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool,gameFiles);

            checkHashMapSize(tempVersionId);

            // The task is mapped whatever updateV5 returns; zero or negative results only skip the
            // index rebuild.
            long taskId = hgDownloadTaskOnWork.updateV5(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles,preCheckType,onlyPatch);
            hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

            if(taskId > 0){
                updateTaskMap();
            }
            return taskId;

        }else if(hgDownloadTaskOnWork.getVersionId().equals(tempVersionId)){
            if(hgDownloadTaskOnWork.canBeResume()){
                // Resume keeps the same task object. If canBeResume is false, the result is -101
                // and the task is not touched.
                long taskId = hgDownloadTaskOnWork.updateV5(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles,preCheckType,onlyPatch);
                hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                if(taskId > 0){
                    updateTaskMap();
                }

                return taskId;
            }else {
                return -101;
            }
        }else {
            if(hgDownloadTaskOnWork.canBeInterrupted()){
                hgDownloadTaskOnWork.tryCancel();
                try {
                    semaphore.acquire();
                    semaphore.release();
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(tempVersionId);
                    if(hgDownloadTaskOnWork == null){

                        hgDownloadTaskOnWork = new HGDownloadTask(context,this,patchPaths,tempVersionId,downloadPath,patchRootPath,patchRootPath,false,fileUrl,patchUrl,totalFiles,hgPatchInfo,semaphore,hgDownloadServiceKt,workThreadPool,gameFiles);
                        checkHashMapSize(tempVersionId);
                    }
                    long taskId = hgDownloadTaskOnWork.updateV5(context,fileUrl,patchUrl,totalFiles,hgPatchInfo,isUseMobileData,checkType,gameFiles,preCheckType,onlyPatch);
                    hgDownloadTaskHashMap.put(tempVersionId,hgDownloadTaskOnWork);

                    if(taskId > 0){
                        updateTaskMap();
                    }
                    return taskId;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return -101;
        }
    }

    /**
     * Pauses the task with this taskId and returns the task's result, -300 before init finishes,
     * or -100 when nothing matches or a different task is current. With no current task, the match
     * is made current first, so a later start for another key goes through the switch path.
     */
    synchronized int pauseDownload(long taskId){
        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadTaskOnWork == null){
            // The scan does not stop at the first match; if several mapped tasks share a taskId,
            // the last one in iteration order is used.
            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }

            if(hgDownloadTaskOnWork != null){
                return hgDownloadTaskOnWork.pauseDownload();
            }
            return -100;
        }else if(hgDownloadTaskOnWork.getTaskId() != taskId){
            return -100;
        }else {
            return hgDownloadTaskOnWork.pauseDownload();
        }
    }

    /**
     * Resumes by taskId. Unlike pause, it can switch: if another task is current and can be
     * interrupted, that task is cancelled and the target becomes current. Returns the task's
     * state, -300, -100 when no task has the id, or -201 when the switch is refused or
     * interrupted.
     */
    synchronized int resumeDownload(long taskId){
        if(sdkState != 100){
            return -300;
        }

        // With no current task, the match is adopted and resumed, but this branch does not rebuild
        // the index, even on state 0.
        if(hgDownloadTaskOnWork == null){
            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }

            if(hgDownloadTaskOnWork != null){
                return hgDownloadTaskOnWork.resumeDownload();
            }
            return -100;
        }else if(hgDownloadTaskOnWork.getTaskId() != taskId){

            // The target is looked up among all mapped tasks before the current task is disturbed,
            // so an unknown id returns -100 and leaves the current task running.
            HGDownloadTask tempHgDownloadTask = null;
            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    tempHgDownloadTask = hgDownloadTaskHashMap.get(key);
                }
            }

            if(tempHgDownloadTask != null){
                if(hgDownloadTaskOnWork.canBeInterrupted()){
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        semaphore.acquire();
                        semaphore.release();
                        // The target becomes current before resumeDownload, so the field already
                        // names it while the task starts.
                        hgDownloadTaskOnWork = tempHgDownloadTask;
                        int state = tempHgDownloadTask.resumeDownload();

                        // Put again under the task's own versionId; the index is rebuilt only when
                        // the resume returned 0.
                        hgDownloadTaskHashMap.put(hgDownloadTaskOnWork.getVersionId(),hgDownloadTaskOnWork);

                        if(state == 0){
                            updateTaskMap();
                        }
                        return state;
                    } catch (InterruptedException e) {
                    }
                }
                // -201 also covers an interrupted wait, whose exception is swallowed without a
                // log.
                return -201;
            }
            return -100;

        }else {
            // Resuming the current task rebuilds the index when the task reports 0.
            int state = hgDownloadTaskOnWork.resumeDownload();
            if(state == 0){
                updateTaskMap();
            }
            return state;
        }
    }

    /**
     * Calls finishTask on the task with this id, under the same rules as pauseDownload: a match is
     * adopted when nothing is current, and -100 is returned when a different task is current or
     * nothing matches.
     */
    int finishTask(long taskId){
        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadTaskOnWork == null){

            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(key);
                }
            }
            if(hgDownloadTaskOnWork != null){
                return hgDownloadTaskOnWork.finishTask();
            }
            return -100;

        }else if(hgDownloadTaskOnWork.getTaskId() != taskId){
            return -100;
        }else {
            return hgDownloadTaskOnWork.finishTask();
        }
    }

    /**
     * Returns the matching task's own info string, or a fresh HGDownloadTaskInfo rendered by
     * toStringWithOutFolderId with state -300 before init and -100 when nothing matches. The scan
     * covers every mapped task, current or not, and changes nothing.
     */
    String getTaskInfo(long taskId){
        if(sdkState != 100){
            HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
            taskInfo.setState(-300);
            return taskInfo.toStringWithOutFolderId();
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }

        if(hgDownloadTask != null){
            return hgDownloadTask.getTaskInfo();
        }
        HGDownloadTaskInfo taskInfo = new HGDownloadTaskInfo();
        taskInfo.setState(-100);
        return taskInfo.toStringWithOutFolderId();
    }

    /**
     * Cancels by taskId, trying the current task first and then any mapped task, so tasks that are
     * not current can be cancelled too. hgDownloadTaskOnWork is left unchanged; -100 when nothing
     * matches.
     */
    synchronized int cancelDownload(long taskId){
        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadTaskOnWork != null && hgDownloadTaskOnWork.getTaskId() == taskId){
            return hgDownloadTaskOnWork.cancelDownload();
        }else {
            HGDownloadTask tempHgDownloadTask = null;
            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    tempHgDownloadTask = hgDownloadTaskHashMap.get(key);
                }
            }
            if(tempHgDownloadTask != null){
                return tempHgDownloadTask.cancelDownload();
            }else {
                return -100;
            }
        }
    }

    /**
     * Same lookup as cancelDownload, calling cancelAndClearDownload on the match instead.
     */
    synchronized int cancelAndClearDownload(long taskId){
        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadTaskOnWork != null && hgDownloadTaskOnWork.getTaskId() == taskId){
            return hgDownloadTaskOnWork.cancelAndClearDownload();
        }else {
            HGDownloadTask tempHgDownloadTask = null;
            for ( String key : hgDownloadTaskHashMap.keySet() ) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                    tempHgDownloadTask = hgDownloadTaskHashMap.get(key);
                }
            }
            if(tempHgDownloadTask != null){
                return tempHgDownloadTask.cancelAndClearDownload();
            }else {
                return -100;
            }
        }
    }

    /**
     * The query methods below share one pattern: -300 before init, a scan of all mapped tasks by
     * taskId, the matching task's value, and otherwise -100.
     */
    synchronized int getTaskStatus(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getTaskStatus();
        }
        return -100;
    }

    /**
     * Speed as the task reports it. -300 and -100 come back through the same long as a measured
     * value.
     */
    synchronized long getDownloadSpeed(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getDownloadSpeed();
        }
        return -100;
    }

    /**
     * Bytes downloaded so far as the task reports them, with the same lookup and codes.
     */
    synchronized long getDownloadSize(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getDownloadSize();
        }
        return -100;
    }

    /**
     * Total size as the task reports it, with the same lookup and codes.
     */
    synchronized long getTotalDownloadSize(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getTotalDownloadSize();
        }
        return -100;
    }

    /**
     * Decompress progress on the task's own scale; -300 and -100 share the int with it.
     */
    synchronized int getDecompressProgress(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getDecompressProgress();
        }
        return -100;
    }

    /**
     * Check progress on the task's own scale, looked up the same way.
     */
    synchronized int getCheckProgress(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getCheckProgress();
        }
        return -100;
    }

    /**
     * Enables mobile data for any mapped task with this id, current or not, and returns the task's
     * result or -100.
     */
    synchronized int enableMobileData(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.enableMobileData();
        }else {
            return -100;
        }
    }

    /**
     * Counterpart of enableMobileData with the same lookup; the match need not be the current
     * task.
     */
    synchronized int disableMobileData(long taskId){
        if(sdkState != 100){
            return -300;
        }

        HGDownloadTask hgDownloadTask = null;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getTaskId() == taskId){
                hgDownloadTask = hgDownloadTaskHashMap.get(key);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.disableMobileData();
        }

        return -100;
    }

    /**
     * Makes room for the current task and stores it under newTaskKey. When the map holds
     * MAX_TASK_SIZE or more entries, the entry with the smallest lastUpdateTime is removed. Then
     * hgDownloadTaskOnWork is stored, the index rebuilt and cache clearing queued. Callers assign
     * hgDownloadTaskOnWork before calling.
     */
    void checkHashMapSize(String newTaskKey){
        // Example with the default capacity 1: map {"file_a"} and new key "update_b" first remove
        // "file_a", leaving only the new task.
        if(hgDownloadTaskHashMap.size() >= MAX_TASK_SIZE){
            // evict the task with the oldest update time
            long tempMinTime = 0;
            String deleteKey = "";
            for ( String key : hgDownloadTaskHashMap.keySet() ) {

                // The first key sets the starting minimum, and later keys replace it only with a
                // strictly smaller time. Example: times 300, 100 and 200 in iteration order select
                // the key with 100.
                if(tempMinTime == 0){
                    tempMinTime = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime();
                    deleteKey = key;
                    continue;
                }

                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime() < tempMinTime){
                    tempMinTime = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime();
                    deleteKey = key;
                }
            }

            // Only the map entry is removed here; no cancel call is made on the evicted task.
            hgDownloadTaskHashMap.remove(deleteKey);
        }

        // Stored before the index rebuild, so the rewritten index already lists the new task.
        hgDownloadTaskHashMap.put(newTaskKey,hgDownloadTaskOnWork);

        updateTaskMap();

        // The keys are copied before queuing, so the background run sees the map as it stood at
        // this point.
        String[] allMapKeys = hgDownloadTaskHashMap.keySet().toArray(new String[0]);

        // Queued behind any earlier work on the single main thread; the caller does not wait for
        // it.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HGDownloadKt.clearCache(downloadPath,allMapKeys);
            }
        });
    }

    /**
     * Rebuilds the index array from getDataJson of every mapped task and writes it to index.json,
     * replacing the old contents. The array follows map iteration order, which need not match
     * insertion order.
     */
    void updateTaskMap(){

        indexFileJson = new JSONArray();

        int i = 0;
        for ( String key : hgDownloadTaskHashMap.keySet() ) {
            try {
                JSONObject jsonObject = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getDataJson();
                // A task with no data JSON is left out, but i still advances and leaves an empty
                // slot; init's restore skips such a slot when parsing it fails.
                if(jsonObject != null){
                    indexFileJson.put(i,jsonObject);
                }
                i++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateIndex();
    }

    /**
     * Serialises indexFileJson to indexFile and truncates the old contents. Write failures are
     * only printed, so the file can lag behind the in-memory state.
     */
    private void updateIndex(){
        try {
            Writer writer = new BufferedWriter(new FileWriter(indexFile));
            writer.write(indexFileJson.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the task under this map key, which is a prefixed versionId and not a taskId, then
     * rewrites the index. An absent key still causes the rewrite, and the current-task field is
     * not touched.
     */
    void removeTask(String versionId){
        if(hgDownloadTaskHashMap.get(versionId) != null){
            hgDownloadTaskHashMap.remove(versionId);
        }
        updateTaskMap();
    }

    /**
     * Cancels and clears the current task, then, holding the permit, empties the index array and
     * the map and deletes the whole download root. Afterwards it forgets the current task. Returns
     * -300 before init and 0 otherwise, including after an interrupted wait, in which case nothing
     * has been cleared.
     */
    int clearAllTasks(){
        if(sdkState != 100){
            return -300;
        }

        if(hgDownloadTaskOnWork != null){
            hgDownloadTaskOnWork.cancelAndClearDownload();
        }

        try {
            // Acquiring here waits for the permit, so the deletion starts only once the permit is
            // free after the cancel.
            semaphore.acquire();
            indexFileJson = new JSONArray();
            hgDownloadTaskHashMap.clear();
            // index.json lives inside this root. The start methods recreate the root folder and
            // call updateIndex before they build a task.
            HGDownloadKt.deleteDirectory(downloadPath);
            semaphore.release();
            // Cleared after the release, so the next start takes the no-current-task branch.
            hgDownloadTaskOnWork = null;
        } catch (InterruptedException e) {
        }
        return 0;
    }

    /**
     * Raw lifecycle value: 114 before init, 115 while loading, 100 when ready.
     */
    int getSdkState(){
        return sdkState;
    }

    /**
     * Remaining bytes for a file task stored under "file_" + versionId, so versionId must be the
     * id given to startDownload. Result = sum of listed sizes minus (bytes of finished or partial
     * downloads + values in the decompress record). Example: sizes 100 and 200, the first finished
     * at 100 bytes, the second partial at 50, gives 300 − 150 = 150. The result is not clamped and
     * goes negative when the recorded bytes exceed the listed sizes.
     */
    long getEstimatedDownloadSize(String versionId, List<HGDownloadFile> hgDownloads){

        // Sum of the listed sizes; an empty list gives a total of 0.
        long totalSize = 0;
        for(HGDownloadFile hgDownloadFile : hgDownloads){
            totalSize += hgDownloadFile.getSize();
        }

        String versionTaskId = "file_" + versionId;

        File taskInfoFile = new File(downloadPath + "/" + versionTaskId + "/" + versionTaskId +".json");

        BufferedReader tBufferedReader;

        long alreadyDownloadSize = 0;

        if(taskInfoFile.exists()){
            StringBuilder readStringBuilder = new StringBuilder();
            JSONObject readJsonObject = null;
            try {
                tBufferedReader = new BufferedReader(new FileReader(taskInfoFile));
                String line;
                while ((line = tBufferedReader.readLine()) != null) {
                    readStringBuilder.append(line);
                }

                // Only downloadData is read. A record without it throws and adds nothing from the
                // download part, as does a missing or malformed record; the decompress part below
                // still runs.
                readJsonObject =new JSONObject(readStringBuilder.toString()).getJSONObject("downloadData");

                HashMap<String, JSONObject> existDownloadFiles = new HashMap<String, JSONObject>();

                if (readJsonObject != null) {
                    Iterator<String> keys = readJsonObject.keys();
                    while (keys.hasNext()){

                        String key = keys.next();

                        JSONObject value = readJsonObject.optJSONObject(key);
                        if (value != null) {
                            // Keys are stored with the query string removed, so a url recorded
                            // with a different query still matches.
                            existDownloadFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                        }
                    }
                }

                for (HGDownloadFile hgDownloadFile: hgDownloads) {
                    // Each listed url is looked up the same way; a missing record or an empty
                    // fileName adds nothing.
                    JSONObject json = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.url));

                    String downloadFileSavePath = "";

                    if(json != null){
                        downloadFileSavePath = json.optString("fileName", "");
                    }

                    if(!Objects.equals(downloadFileSavePath, "")){
                        File downloadFile = new File(downloadPath + "/" + versionTaskId + "/download/" + downloadFileSavePath);
                        // The finished file is preferred, and the ".downloading" partial is
                        // measured only when it is missing, so one url is counted at most once
                        // here.
                        if(downloadFile.exists()){
                            alreadyDownloadSize += downloadFile.length();
                        }else {
                            File downloadFlagFile = new File(downloadPath + "/" + versionTaskId + "/download/" + downloadFileSavePath + ".downloading");
                            if(downloadFlagFile.exists()){
                                alreadyDownloadSize += downloadFlagFile.length();
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Decompress record: a flat object mapping url to a byte count, read with optLong so that
        // a non-numeric value counts as 0.
        File decompressInfoFile = new File(downloadPath + "/" + versionTaskId + "/" + versionTaskId +"-decompress.json");

        if(decompressInfoFile.exists()){

            StringBuilder readStringBuilder = new StringBuilder();
            JSONObject readJsonObject = null;
            try {
                tBufferedReader = new BufferedReader(new FileReader(decompressInfoFile));
                String line;
                while ((line = tBufferedReader.readLine()) != null) {
                    readStringBuilder.append(line);
                }

                readJsonObject =new JSONObject(readStringBuilder.toString());

                HashMap<String, Long> existDecompressFiles = new HashMap<String, Long>();

                if (readJsonObject != null) {
                    Iterator<String> keys = readJsonObject.keys();
                    while (keys.hasNext()){

                        String key = keys.next();

                        long value = readJsonObject.optLong(key,0);
                        // The keys are normalised the same way as in the download map above.
                        existDecompressFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                    }
                }

                for (HGDownloadFile hgDownloadFile: hgDownloads) {
                    Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.url));

                    if(decompressedSize != null){
                        alreadyDownloadSize += decompressedSize;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            LogHelper.Log(LogConst.WLOG,"notExist");
        }

        LogHelper.Log(LogConst.WLOG,"+++++++++++++++alreadyDownloadSize2:" + alreadyDownloadSize);

        return totalSize-alreadyDownloadSize;
    }

    /**
     * Folder counterpart of getEstimatedDownloadSize. It totals patchSize over the
     * HGDownloadFolders entries and subtracts the bytes found under the "folder_" key for each
     * patchUrl. Example: patch sizes 400 and 600, one finished at 400, with no partials or
     * decompress records, give 1000 − 400 = 600. Missing records leave the full total, and the
     * result is not clamped at 0.
     */
    long GetEstimatedDownloadFolderSize(String versionId, List<HGDownloadFolders> hgFolderDownloads){
        long totalSize = 0;
        for(HGDownloadFolders hgDownloadFile : hgFolderDownloads){
            totalSize += hgDownloadFile.getPatchSize();
        }

        String versionTaskId = "folder_" + versionId;

        File taskInfoFile = new File(downloadPath + "/" + versionTaskId + "/" + versionTaskId +".json");

        BufferedReader tBufferedReader;

        long alreadyDownloadSize = 0;

        if(taskInfoFile.exists()){
            StringBuilder readStringBuilder = new StringBuilder();
            JSONObject readJsonObject = null;
            try {
                tBufferedReader = new BufferedReader(new FileReader(taskInfoFile));
                String line;
                while ((line = tBufferedReader.readLine()) != null) {
                    readStringBuilder.append(line);
                }

                // A missing downloadData key throws, which skips the download part but not the
                // decompress part below.
                readJsonObject =new JSONObject(readStringBuilder.toString()).getJSONObject("downloadData");

                HashMap<String, JSONObject> existDownloadFiles = new HashMap<String, JSONObject>();

                if (readJsonObject != null) {
                    Iterator<String> keys = readJsonObject.keys();
                    while (keys.hasNext()){

                        String key = keys.next();

                        JSONObject value = readJsonObject.optJSONObject(key);
                        if (value != null) {
                            existDownloadFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                        }
                    }
                }

                for (HGDownloadFolders hgDownloadFile: hgFolderDownloads) {
                    // Records are matched by patchUrl with its query removed.
                    JSONObject json = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.patchUrl));

                    String downloadFileSavePath = "";

                    if(json != null){
                        downloadFileSavePath = json.optString("fileName", "");
                    }

                    if(!Objects.equals(downloadFileSavePath, "")){
                        File downloadFile = new File(downloadPath + "/" + versionTaskId + "/download/" + downloadFileSavePath);
                        if(downloadFile.exists()){
                            alreadyDownloadSize += downloadFile.length();
                        }else {
                            File downloadFlagFile = new File(downloadPath + "/" + versionTaskId + "/download/" + downloadFileSavePath + ".downloading");
                            if(downloadFlagFile.exists()){
                                alreadyDownloadSize += downloadFlagFile.length();
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // java.io.File collapses the doubled separator, so this names the same file as in
        // getEstimatedDownloadSize.
        File decompressInfoFile = new File(downloadPath + "/" + versionTaskId + "//" + versionTaskId +"-decompress.json");

        if(decompressInfoFile.exists()){

            StringBuilder readStringBuilder = new StringBuilder();
            JSONObject readJsonObject = null;
            try {
                tBufferedReader  = new BufferedReader(new FileReader(decompressInfoFile));
                String line;
                while ((line = tBufferedReader.readLine()) != null) {
                    readStringBuilder.append(line);
                }

                readJsonObject =new JSONObject(readStringBuilder.toString());

                HashMap<String, Long> existDecompressFiles = new HashMap<String, Long>();

                if (readJsonObject != null) {
                    Iterator<String> keys = readJsonObject.keys();
                    while (keys.hasNext()){

                        String key = keys.next();

                        long value = readJsonObject.optLong(key,0);
                        existDecompressFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                    }
                }

                for (HGDownloadFolders hgDownloadFolders: hgFolderDownloads) {
                    Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(hgDownloadFolders.patchUrl));

                    if(decompressedSize != null){
                        alreadyDownloadSize += decompressedSize;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            LogHelper.Log(LogConst.WLOG,"notExist");
        }

        LogHelper.Log(LogConst.WLOG,"+++++++++++++++alreadyDownloadSize2:" + alreadyDownloadSize);

        return totalSize-alreadyDownloadSize;
    }

    /**
     * Remaining bytes for an update stored under "update_" + versionId, so versionId must be
     * the id the update was started with. For each listed file, the target is patchRootPath/name.
     * A target that already matches (by size when diffType is 1, else by md5) adds its size to
     * both sums and so costs 0. Otherwise the first patch whose base file matches adds patch_size;
     * if none matches, the full size is added. Downloaded, partial and decompressed bytes found
     * for that url are subtracted. A null updateList returns 0.
     */
    long getEstimatedUpdateSize(String versionId ,String patchRootPath , String downloadUrl , HGUpdateFiles updateList ){

        String versionTaskId = "update_" + versionId;

        long totalSize = 0;
        long alreadyCompressSize = 0;

        if(updateList!= null){

            // The task record supplies downloadData. Any read or parse failure leaves it null, so
            // no download bytes are subtracted.
            File taskInfoFile = new File(downloadPath + "/" + versionTaskId + "/" + versionTaskId +".json");

            JSONObject readJsonObject = null;

            if(taskInfoFile.exists()){
                StringBuilder readStringBuilder = new StringBuilder();

                try {
                    BufferedReader tBufferedReader = new BufferedReader(new FileReader(taskInfoFile));
                    String line;
                    while ((line = tBufferedReader.readLine()) != null) {
                        readStringBuilder.append(line);
                    }

                    readJsonObject =new JSONObject(readStringBuilder.toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            HashMap<String, JSONObject> existDownloadFiles = new HashMap<String, JSONObject>();
            // Download records are keyed by url without its query, as in the file estimate.
            if(readJsonObject != null && readJsonObject.has("downloadData")){
                JSONObject downLoadData = null;
                try {
                    downLoadData = readJsonObject.getJSONObject("downloadData");
                } catch (JSONException e) {
                    LogHelper.Log(LogConst.ELOG,e.toString());
                }
                if(downLoadData != null) {
                    Iterator<String> keys = downLoadData.keys();
                    while (keys.hasNext()) {

                        String key = keys.next();

                        JSONObject value = downLoadData.optJSONObject(key);
                        if (value != null) {
                            existDownloadFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                        }
                    }
                }
            }

            File decompressInfoFile = new File(downloadPath + "/" + versionTaskId + "//" + versionTaskId + "-decompress.json");

            // Starts as an empty object, so a missing or unreadable decompress record just yields
            // no entries.
            JSONObject decompressObject = new JSONObject();

            if(decompressInfoFile.exists()){
                StringBuilder readStringBuilder = new StringBuilder();

                try {
                    BufferedReader tBufferedReader = new BufferedReader(new FileReader(decompressInfoFile));
                    String line;
                    while ((line = tBufferedReader.readLine()) != null) {
                        readStringBuilder.append(line);
                    }

                    decompressObject = new JSONObject(readStringBuilder.toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.Log(LogConst.WLOG,"notExist");
            }

            HashMap<String, Long> existDecompressFiles = new HashMap<String, Long>();

            Iterator<String> keys = decompressObject.keys();
            while (keys.hasNext()){

                String key = keys.next();

                long value = decompressObject.optLong(key,0);
                existDecompressFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
            }

            // Each listed file falls into one of four cases: target present and matching; target
            // present but not matching, where patches are tried and the full file is the fallback;
            // target absent with patches, where patches are tried; target absent without patches,
            // where the full file is counted.
            for (HGUpdateFile hgUpdateFile: updateList.hgUpdateFiles) {

                String tempPath;
                String tempPatch;

                // Example: root "/sd/game" and name "a.bin" give "/sd/game/a.bin"; a root ending
                // in a slash does not get a second one.
                if(patchRootPath.endsWith("/")){
                    tempPath = patchRootPath + hgUpdateFile.name;
                }else {
                    tempPath = patchRootPath + "/" + hgUpdateFile.name;
                }

                File updateFileTargetFile = new File(tempPath);

                if(updateFileTargetFile.exists()){
                    // diffType 1 compares byte lengths only; other values compare MD5 digests,
                    // which reads the whole file.
                    if(hgUpdateFile.diffType == 1){
                        if(updateFileTargetFile.length() == hgUpdateFile.size){
                            totalSize += hgUpdateFile.size;
                            alreadyCompressSize += updateFileTargetFile.length();
                        }else if(hgUpdateFile.patches.size() > 0){
                            boolean hasPatches = false;
                            for(HGUpdatePatch hgUpdatePatch : hgUpdateFile.patches){
                                // Each patch base is resolved under patchRootPath with one leading
                                // slash dropped. tempPath is reused, so after this point it no
                                // longer names the target.
                                tempPath = hgUpdatePatch.base;
                                if(tempPath.startsWith("/")){
                                    tempPath = tempPath.substring(1);
                                }
                                if(patchRootPath.endsWith("/")){
                                    tempPath = patchRootPath + tempPath;
                                }else {
                                    tempPath = patchRootPath + "/" + tempPath;
                                }
                                updateFileTargetFile = new File(tempPath);
                                if(updateFileTargetFile.exists()){
                                    if(hgUpdateFile.diffType == 1){
                                        // A base whose length equals base_size selects this patch:
                                        // its patch_size is counted, and its url is downloadUrl
                                        // joined to the patch path.
                                        if(updateFileTargetFile.length() == hgUpdatePatch.base_size){
                                            totalSize += hgUpdatePatch.patch_size;
                                            tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            // Example: downloadUrl "u" and patch "/p/x.diff" give
                                            // "u/p/x.diff".
                                            if(downloadUrl.endsWith("/")){
                                                tempPatch = downloadUrl + tempPatch;
                                            }else {
                                                tempPatch = downloadUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            // The bytes of the finished or partial patch file
                                            // recorded for that url are subtracted first, then any
                                            // decompressed bytes.
                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.isEmpty()){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                            }
                                                        }

                                                    }

                                                }
                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                }
                                            }

                                            // The first matching patch ends the search, so list
                                            // order decides which patch is counted.
                                            hasPatches = true;
                                            break;
                                        }
                                    }else {
                                        // For other diff types, the base is matched by computing
                                        // its MD5 and comparing it with base_md5, once per
                                        // candidate base.
                                        String baseFileMD5 = HGDownloadKt.getFileMD5(tempPath);
                                        if(baseFileMD5 != null && baseFileMD5.equals(hgUpdatePatch.base_md5)){
                                            totalSize += hgUpdatePatch.patch_size;
                                            tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            if(downloadUrl.endsWith("/")){
                                                tempPatch = downloadUrl + tempPatch;
                                            }else {
                                                tempPatch = downloadUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.isEmpty()){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                            }
                                                        }

                                                    }

                                                }

                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                }
                                            }

                                            hasPatches = true;
                                            break;
                                        }
                                    }

                                }
                            }
                            // With no usable base, the whole file is counted, under
                            // downloadUrl/name.
                            if(!hasPatches){
                                totalSize += hgUpdateFile.size;

                                tempPatch = hgUpdateFile.name;
                                if(tempPatch.startsWith("/")){
                                    tempPatch = tempPatch.substring(1);
                                }
                                if(downloadUrl.endsWith("/")){
                                    tempPatch = downloadUrl + tempPatch;
                                }else {
                                    tempPatch = downloadUrl + "/" + tempPatch;
                                }

                                String randomString = UUID.randomUUID().toString();

                                if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                    JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                    if(tempJsonObject != null){
                                        String filePath = tempJsonObject.optString("fileName");

                                        if(!filePath.isEmpty()){
                                            File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                            if(updateFile.exists()){
                                                alreadyCompressSize += updateFile.length();
                                            }else {
                                                updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                if(updateFile.exists()){
                                                    alreadyCompressSize += updateFile.length();
                                                }
                                            }

                                        }

                                    }

                                }

                                if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                    Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                    if(decompressedSize != null){
                                        alreadyCompressSize += decompressedSize;
                                    }
                                }
                            }

                        }else {
                            // Target present and not matching, with no patches listed: the full
                            // file is counted under downloadUrl/name.
                            totalSize += hgUpdateFile.size;
                            tempPatch = hgUpdateFile.name;
                            if(tempPatch.startsWith("/")){
                                tempPatch = tempPatch.substring(1);
                            }
                            if(downloadUrl.endsWith("/")){
                                tempPatch = downloadUrl + tempPatch;
                            }else {
                                tempPatch = downloadUrl + "/" + tempPatch;
                            }

                            String randomString = UUID.randomUUID().toString();

                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                if(tempJsonObject != null){
                                    String filePath = tempJsonObject.optString("fileName");

                                    if(!filePath.equals("")){
                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                        if(updateFile.exists()){
                                            alreadyCompressSize += updateFile.length();
                                        }else {
                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                            if(updateFile.exists()){
                                                alreadyCompressSize += updateFile.length();
                                            }
                                        }

                                    }

                                }

                            }

                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                if(decompressedSize != null){
                                    alreadyCompressSize += decompressedSize;
                                }
                            }
                        }
                    }else {
                        // MD5 case: the target's digest is compared with the listed md5 before any
                        // patch is tried; a null digest counts as no match.
                        String targetFileMD5 = HGDownloadKt.getFileMD5(tempPath);
                        if(targetFileMD5 != null && targetFileMD5.equals(hgUpdateFile.md5)){
                            totalSize += hgUpdateFile.size;
                            alreadyCompressSize += updateFileTargetFile.length();
                        }else if(hgUpdateFile.patches.size() > 0){

                            boolean hasPatches = false;

                            for(HGUpdatePatch hgUpdatePatch : hgUpdateFile.patches){

                                tempPath = hgUpdatePatch.base;
                                if(tempPath.startsWith("/")){
                                    tempPath = tempPath.substring(1);
                                }
                                if(patchRootPath.endsWith("/")){
                                    tempPath = patchRootPath + tempPath;
                                }else {
                                    tempPath = patchRootPath + "/" + tempPath;
                                }
                                updateFileTargetFile = new File(tempPath);
                                if(updateFileTargetFile.exists()){
                                    if(hgUpdateFile.diffType == 1){
                                        if(updateFileTargetFile.length() == hgUpdatePatch.base_size){
                                            totalSize += hgUpdatePatch.patch_size;
                                            tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            if(downloadUrl.endsWith("/")){
                                                tempPatch = downloadUrl + tempPatch;
                                            }else {
                                                tempPatch = downloadUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.isEmpty()){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                            }
                                                        }

                                                    }

                                                }

                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                }
                                            }

                                            hasPatches = true;
                                            break;
                                        }
                                    }else {
                                        String baseFileMD5 = HGDownloadKt.getFileMD5(tempPath);
                                        if(baseFileMD5 != null && baseFileMD5.equals(hgUpdatePatch.base_md5)){
                                            totalSize += hgUpdatePatch.patch_size;
                                            tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            if(downloadUrl.endsWith("/")){
                                                tempPatch = downloadUrl + tempPatch;
                                            }else {
                                                tempPatch = downloadUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.isEmpty()){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                            }
                                                        }

                                                    }

                                                }

                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                }
                                            }

                                            hasPatches = true;
                                            break;
                                        }
                                    }

                                }
                            }

                            if(!hasPatches) {
                                totalSize += hgUpdateFile.size;

                                tempPatch = hgUpdateFile.name;
                                if(tempPatch.startsWith("/")){
                                    tempPatch = tempPatch.substring(1);
                                }
                                if(downloadUrl.endsWith("/")){
                                    tempPatch = downloadUrl + tempPatch;
                                }else {
                                    tempPatch = downloadUrl + "/" + tempPatch;
                                }

                                String randomString = UUID.randomUUID().toString();

                                if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                    JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                    if(tempJsonObject != null){
                                        String filePath = tempJsonObject.optString("fileName");

                                        if(!filePath.isEmpty()){
                                            File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                            if(updateFile.exists()){
                                                alreadyCompressSize += updateFile.length();
                                            }else {
                                                updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                if(updateFile.exists()){
                                                    alreadyCompressSize += updateFile.length();
                                                }
                                            }

                                        }

                                    }

                                }

                                if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                    Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                    if(decompressedSize != null){
                                        alreadyCompressSize += decompressedSize;
                                    }
                                }
                            }


                        }else {
                            // MD5 mismatch with no patches listed: the full size is counted, minus
                            // the bytes recorded under downloadUrl/name.
                            totalSize += hgUpdateFile.size;

                            tempPatch = hgUpdateFile.name;
                            if(tempPatch.startsWith("/")){
                                tempPatch = tempPatch.substring(1);
                            }
                            if(downloadUrl.endsWith("/")){
                                tempPatch = downloadUrl + tempPatch;
                            }else {
                                tempPatch = downloadUrl + "/" + tempPatch;
                            }

                            String randomString = UUID.randomUUID().toString();

                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                if(tempJsonObject != null){
                                    String filePath = tempJsonObject.optString("fileName");

                                    if(!filePath.isEmpty()){
                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                        if(updateFile.exists()){
                                            alreadyCompressSize += updateFile.length();
                                        }else {
                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                            if(updateFile.exists()){
                                                alreadyCompressSize += updateFile.length();
                                            }
                                        }

                                    }

                                }

                            }

                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                if(decompressedSize != null){
                                    alreadyCompressSize += decompressedSize;
                                }
                            }
                        }
                    }
                }else if(hgUpdateFile.patches.size() > 0){
                    boolean hasPatches = false;
                    for(HGUpdatePatch hgUpdatePatch : hgUpdateFile.patches){
                        // tempPatch first holds the base path, then is reused for the patch url
                        // once a base matches.
                        tempPatch = hgUpdatePatch.base;
                        if(tempPatch.startsWith("/")){
                            tempPatch = tempPatch.substring(1);
                        }
                        if(patchRootPath.endsWith("/")){
                            tempPatch = patchRootPath + tempPatch;
                        }else {
                            tempPatch = patchRootPath + "/" + tempPatch;
                        }
                        updateFileTargetFile = new File(tempPatch);
                        if(updateFileTargetFile.exists()){
                            if(hgUpdateFile.diffType == 1){
                                if(updateFileTargetFile.length() == hgUpdatePatch.base_size){
                                    totalSize += hgUpdatePatch.patch_size;
                                    tempPatch = hgUpdatePatch.patch;
                                    if(tempPatch.startsWith("/")){
                                        tempPatch = tempPatch.substring(1);
                                    }
                                    if(downloadUrl.endsWith("/")){
                                        tempPatch = downloadUrl + tempPatch;
                                    }else {
                                        tempPatch = downloadUrl + "/" + tempPatch;
                                    }

                                    String randomString = UUID.randomUUID().toString();

                                    if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                        JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                        if(tempJsonObject != null){
                                            String filePath = tempJsonObject.optString("fileName");

                                            if(!filePath.isEmpty()){
                                                File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                if(updateFile.exists()){
                                                    alreadyCompressSize += updateFile.length();
                                                }else {
                                                    updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                    if(updateFile.exists()){
                                                        alreadyCompressSize += updateFile.length();
                                                    }
                                                }

                                            }

                                        }

                                    }

                                    if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                        Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                        if(decompressedSize != null){
                                            alreadyCompressSize += decompressedSize;
                                        }
                                    }

                                    hasPatches = true;
                                    break;
                                }
                            }else {
                                String baseFileMD5 = HGDownloadKt.getFileMD5(tempPatch);
                                if(baseFileMD5 != null && baseFileMD5.equals(hgUpdatePatch.base_md5)){
                                    totalSize += hgUpdatePatch.patch_size;
                                    tempPatch = hgUpdatePatch.patch;
                                    if(tempPatch.startsWith("/")){
                                        tempPatch = tempPatch.substring(1);
                                    }
                                    if(downloadUrl.endsWith("/")){
                                        tempPatch = downloadUrl + tempPatch;
                                    }else {
                                        tempPatch = downloadUrl + "/" + tempPatch;
                                    }

                                    String randomString = UUID.randomUUID().toString();

                                    if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                        JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                        if(tempJsonObject != null){
                                            String filePath = tempJsonObject.optString("fileName");

                                            if(!filePath.isEmpty()){
                                                File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                if(updateFile.exists()){
                                                    alreadyCompressSize += updateFile.length();
                                                }else {
                                                    updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                    if(updateFile.exists()){
                                                        alreadyCompressSize += updateFile.length();
                                                    }
                                                }

                                            }

                                        }

                                    }

                                    if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                        Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                        if(decompressedSize != null){
                                            alreadyCompressSize += decompressedSize;
                                        }
                                    }

                                    hasPatches = true;
                                    break;
                                }
                            }

                        }
                    }
                    if(!hasPatches){
                        totalSize += hgUpdateFile.size;
                        tempPatch = hgUpdateFile.name;
                        if(tempPatch.startsWith("/")){
                            tempPatch = tempPatch.substring(1);
                        }
                        if(downloadUrl.endsWith("/")){
                            tempPatch = downloadUrl + tempPatch;
                        }else {
                            tempPatch = downloadUrl + "/" + tempPatch;
                        }

                        String randomString = UUID.randomUUID().toString();

                        if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                            JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                            if(tempJsonObject != null){
                                String filePath = tempJsonObject.optString("fileName");

                                if(!filePath.isEmpty()){
                                    File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                    if(updateFile.exists()){
                                        alreadyCompressSize += updateFile.length();
                                    }else {
                                        updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                        if(updateFile.exists()){
                                            alreadyCompressSize += updateFile.length();
                                        }
                                    }

                                }

                            }

                        }

                        if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                            Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                            if(decompressedSize != null){
                                alreadyCompressSize += decompressedSize;
                            }
                        }
                    }


                }else {
                    // Target absent and no patches listed: the full file is counted, minus any
                    // bytes already recorded for downloadUrl/name.
                    totalSize += hgUpdateFile.size;
                    tempPatch = hgUpdateFile.name;
                    if(tempPatch.startsWith("/")){
                        tempPatch = tempPatch.substring(1);
                    }
                    if(downloadUrl.endsWith("/")){
                        tempPatch = downloadUrl + tempPatch;
                    }else {
                        tempPatch = downloadUrl + "/" + tempPatch;
                    }

                    String randomString = UUID.randomUUID().toString();

                    if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                        JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                        if(tempJsonObject != null){
                            String filePath = tempJsonObject.optString("fileName");

                            if(!filePath.equals("")){
                                File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                if(updateFile.exists()){
                                    alreadyCompressSize += updateFile.length();
                                }else {
                                    updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                    if(updateFile.exists()){
                                        alreadyCompressSize += updateFile.length();
                                    }
                                }

                            }

                        }

                    }

                    if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                        Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                        if(decompressedSize != null){
                            alreadyCompressSize += decompressedSize;
                        }
                    }
                }
            }
        }

        LogHelper.Log(LogConst.WLOG,"totalSize" + totalSize);
        LogHelper.Log(LogConst.WLOG,"downloadSize" + alreadyCompressSize);

        return totalSize - alreadyCompressSize;
    }

    /**
     * V2 of the update estimate. Full files are looked up under fileUrl and patches under
     * patchUrl, and patch bases are searched under every entry of patchPaths. The
     * validation failures -112 and -119 come back through the same long as a size, so callers must
     * test for them first. hgPatchInfo must be non-null whenever hgTotalFiles is non-empty.
     */
    long getEstimatedUpdateSizeV2(String versionId, JSONArray patchPaths, String rootPath, String fileUrl, String patchUrl, HGTotalFiles hgTotalFiles, HGPatchInfo hgPatchInfo, boolean checkFiles){

        String versionTaskId = "update_" + versionId;

        long totalSize = 0;
        long alreadyCompressSize = 0;

        // tConfig can be null here, which skips the -112 test.
        HGDownloadConfig tConfig = HGDownloadTaskManagement.this.hgDownloadConfig ;
        if(null != tConfig && rootPath.contains( tConfig.getDownloadPath())){
            return -112;
        }

        for(int i = 0 ; i < patchPaths.length(); i++){
            try {
                String pathString = patchPaths.getString(i);
                // hgDownloadConfig is dereferenced directly, so with a non-empty patchPaths it
                // must be set.
                if(pathString != null && pathString.contains(HGDownloadTaskManagement.this.hgDownloadConfig.getDownloadPath())){
                    return -119;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        // Nothing is read from disk unless at least one total file is listed; a null or empty list
        // returns 0 after the path tests.
        if(hgTotalFiles != null && hgTotalFiles.hgTotalFiles != null && hgTotalFiles.hgTotalFiles.size() > 0) {

            File taskInfoFile = new File(downloadPath + "/" + versionTaskId + "/" + versionTaskId +".json");

            JSONObject readJsonObject = null;

            if(taskInfoFile.exists()){
                StringBuilder readStringBuilder = new StringBuilder();

                try {
                    BufferedReader tBufferedReader = new BufferedReader(new FileReader(taskInfoFile));
                    String line;
                    while ((line = tBufferedReader.readLine()) != null) {
                        readStringBuilder.append(line);
                    }

                    readJsonObject =new JSONObject(readStringBuilder.toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            HashMap<String, JSONObject> existDownloadFiles = new HashMap<>();
            if(readJsonObject != null && readJsonObject.has("downloadData")){
                JSONObject downLoadData = null;
                try {
                    downLoadData = readJsonObject.getJSONObject("downloadData");
                } catch (JSONException e) {
                    LogHelper.Log(LogConst.ELOG,e.toString());
                }
                if(downLoadData != null) {
                    Iterator<String> keys = downLoadData.keys();
                    while (keys.hasNext()) {

                        String key = keys.next();

                        JSONObject value = downLoadData.optJSONObject(key);
                        if (value != null) {
                            existDownloadFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
                        }
                    }
                }
            }

            File decompressInfoFile = new File(downloadPath + "/" + versionTaskId + "//" + versionTaskId + "-decompress.json");

            JSONObject decompressObject = new JSONObject();

            if(decompressInfoFile.exists()){
                StringBuilder readStringBuilder = new StringBuilder();

                try {
                    BufferedReader tBufferedReader = new BufferedReader(new FileReader(decompressInfoFile));
                    String line;
                    while ((line = tBufferedReader.readLine()) != null) {
                        readStringBuilder.append(line);
                    }

                    decompressObject = new JSONObject(readStringBuilder.toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.Log(LogConst.WLOG,"notExist");
            }

            HashMap<String, Long> existDecompressFiles = new HashMap<>();

            Iterator<String> keys = decompressObject.keys();
            while (keys.hasNext()){

                String key = keys.next();

                long value = decompressObject.optLong(key,0);
                existDecompressFiles.put(HGDownloadKt.urlWithOutQuery(key), value);
            }

            // For each file: an optional presence check, then a patch search when hgPatchInfo
            // lists the name, and otherwise the full file from fileUrl.
            for (HGTotalFile hgTotalFile: hgTotalFiles.hgTotalFiles ) {

                if(checkFiles){

                    // removeQueryString strips the query from the listed name before the presence
                    // test under rootPath.
                    String fileName = HGDownloadKt.removeQueryString(hgTotalFile.name);

                    // With checkFiles on, a file already present under rootPath (pre-check
                    // type 1) costs 0, and the patch search is skipped for it. The name is checked
                    // with its query string removed.
                    if (HGDownloadKt.checkFileIfExistByPreCheckType(rootPath, fileName,hgTotalFile.size,hgTotalFile.md5,1)) {

                        totalSize += hgTotalFile.size;
                        alreadyCompressSize += hgTotalFile.size;
                        LogHelper.Log(LogConst.WLOG,"target file " + fileName + " exists, skip estimated download");
                        continue;
                    }
                }

                // The lookup key is the name as listed, query string included, while the presence
                // check above used the name without it.
                if(hgPatchInfo.hgPatchFileMap.containsKey(hgTotalFile.name)){

                    // patchPaths is copied into a list for each file; an unreadable entry is
                    // skipped here instead of ending the copy.
                    List<String> tempPaths = new ArrayList<>();
                    if(patchPaths != null && patchPaths.length() > 0){
                        for(int i = 0 ; i < patchPaths.length(); i++){
                            try {
                                tempPaths.add(patchPaths.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    boolean checkState = false;

                    // tTarget is null when the map holds a null value for the name; then no patch
                    // is tried and the full file is counted.
                    HGPatchFile tTarget = hgPatchInfo.hgPatchFileMap.get(hgTotalFile.name);

                    if(tTarget != null && tTarget.patches.size() > 0){

                        // Patches form the outer loop and path prefixes the inner one. Example:
                        // patches p1, p2 and prefixes A, B are tried as p1 under A, p1 under B, p2
                        // under A, p2 under B, stopping at the first match.
                        for(HGUpdatePatch hgUpdatePatch : tTarget.patches){

                            for(String pathPrefix : tempPaths){

                                String tempPath = hgUpdatePatch.base;
                                if(tempPath.startsWith("/")){
                                    tempPath = tempPath.substring(1);
                                }
                                if(pathPrefix.endsWith("/")){
                                    tempPath = pathPrefix + tempPath;
                                }else {
                                    tempPath = pathPrefix + "/" + tempPath;
                                }

                                boolean checkResult = false;
                                long fileCheckSize = 0;
                                String fileCheckMD5 = null;

                                // A jar: base is checked through the assets only when
                                // HGRemoteConfig enables them; with that flag off it goes to the
                                // File branch like any other path.
                                if (tempPath.startsWith("jar:") && HGRemoteConfig.getInstance().getUseAssets()) {

                                    // Without a context from init, a jar: base counts as absent,
                                    // and the next candidate is tried.
                                    if (null == cachedContext) {
                                        LogHelper.Log(LogConst.WLOG, "cachedContext is null, treat jar uri as not exist:" + tempPath);
                                        checkResult = false;
                                    } else {

                                        checkResult = HGDownloadKt.isUriExists(cachedContext, tempPath);

                                        if (checkResult) {

                                            // The size is read for every found base, and the
                                            // digest only when diffType is not 1, because the
                                            // size-only comparison does not need it.
                                            fileCheckSize = HGDownloadKt.getJarFileSize(tempPath);

                                            if (tTarget.diffType != 1) {
                                                fileCheckMD5 = HGDownloadKt.getJarFileMD5(tempPath);
                                            }
                                        }
                                    }
                                } else {

                                    // Plain paths are checked with java.io.File; the digest is
                                    // computed only for diff types other than 1.
                                    File tempFile = new File(tempPath);
                                    checkResult = tempFile.exists();

                                    if(checkResult){

                                        fileCheckSize = tempFile.length();

                                        if(tTarget.diffType != 1){
                                            fileCheckMD5 = HGDownloadKt.getFileMD5(tempPath);
                                        }
                                    }
                                }

                                if(checkResult){

                                    if(tTarget.diffType == 1){

                                        // diffType 1: a base whose length equals base_size selects
                                        // the patch, its patch_size is counted, and its records
                                        // are looked up under patchUrl joined to the patch path.
                                        if(fileCheckSize == hgUpdatePatch.base_size){

                                            totalSize += hgUpdatePatch.patch_size;
                                            String tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            // Example: patchUrl "p" and patch "/a.diff" give
                                            // "p/a.diff".
                                            if(patchUrl.endsWith("/")){
                                                tempPatch = patchUrl + tempPatch;
                                            }else {
                                                tempPatch = patchUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.equals("")){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                            // A difference between the recorded bytes and
                                                            // patch_size is only logged; the recorded bytes are
                                                            // still subtracted.
                                                            if(updateFile.length() != hgUpdatePatch.patch_size){
                                                                LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(download)：" + tempPatch);
                                                            }

                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                                if(updateFile.length() != hgUpdatePatch.patch_size){
                                                                    LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(downloading)：" + tempPatch);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }

                                            }else {
                                                // A missing download record is logged and subtracts
                                                // nothing.
                                                LogHelper.Log(LogConst.WLOG,"(patch)没有找到该URL下载记录:" + tempPatch);
                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                    if(decompressedSize != hgUpdatePatch.patch_size){
                                                        LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(compress)：" + tempPatch);
                                                    }
                                                }

                                            }else {
                                                LogHelper.Log(LogConst.WLOG,"(patch)没有找到该URL解压记录" + tempPatch);
                                            }

                                            // Setting checkState ends the prefix loop here and the
                                            // patch loop below.
                                            checkState = true;
                                            break;

                                        }

                                    }else {

                                        // The computed digest is compared with base_md5
                                        // lowercased, and a null digest never matches.
                                        if(fileCheckMD5 != null && fileCheckMD5.equals(hgUpdatePatch.base_md5.toLowerCase())){

                                            totalSize += hgUpdatePatch.patch_size;
                                            String tempPatch = hgUpdatePatch.patch;
                                            if(tempPatch.startsWith("/")){
                                                tempPatch = tempPatch.substring(1);
                                            }
                                            if(patchUrl.endsWith("/")){
                                                tempPatch = patchUrl + tempPatch;
                                            }else {
                                                tempPatch = patchUrl + "/" + tempPatch;
                                            }

                                            String randomString = UUID.randomUUID().toString();

                                            if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(tempJsonObject != null){
                                                    String filePath = tempJsonObject.optString("fileName");

                                                    if(!filePath.equals("")){
                                                        File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                                        if(updateFile.exists()){
                                                            alreadyCompressSize += updateFile.length();
                                                            if(updateFile.length() != hgUpdatePatch.patch_size){
                                                                LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(download)：" + tempPatch);
                                                            }

                                                        }else {
                                                            updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                                            if(updateFile.exists()){
                                                                alreadyCompressSize += updateFile.length();
                                                                if(updateFile.length() != hgUpdatePatch.patch_size){
                                                                    LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(downloading)：" + tempPatch);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }

                                            }else {
                                                LogHelper.Log(LogConst.WLOG,"(patch)没有找到该URL下载记录:" + tempPatch);
                                            }

                                            if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                                                Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                                                if(decompressedSize != null){
                                                    alreadyCompressSize += decompressedSize;
                                                    if(decompressedSize != hgUpdatePatch.patch_size){
                                                        LogHelper.Log(LogConst.WLOG,"(patch)记录大小和预期不一致(compress)：" + tempPatch);
                                                    }
                                                }

                                            }else {
                                                LogHelper.Log(LogConst.WLOG,"(patch)没有找到该URL解压记录" + tempPatch);
                                            }

                                            checkState = true;
                                            break;
                                        }
                                    }
                                }else {
                                    // A missing base is logged, and the next prefix is tried.
                                    LogHelper.Log(LogConst.WLOG,"文件不存在" + tempPath);
                                }
                            }

                            if(checkState){
                                break;
                            }
                        }
                    }

                    // No patch base matched, so the full file size is added and its records are
                    // looked up under fileUrl.
                    if(!checkState ){

                        // The full-file url is fileUrl joined to the name, and both the download
                        // and decompress records are looked up under it.
                        totalSize += hgTotalFile.size;

                        String tempPatch = hgTotalFile.name;
                        if(tempPatch.startsWith("/")){
                            tempPatch = tempPatch.substring(1);
                        }
                        if(fileUrl.endsWith("/")){
                            tempPatch = fileUrl + tempPatch;
                        }else {
                            tempPatch = fileUrl + "/" + tempPatch;
                        }

                        String randomString = UUID.randomUUID().toString();

                        if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                            JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                            if(tempJsonObject != null){
                                String filePath = tempJsonObject.optString("fileName");

                                if(!filePath.equals("")){
                                    File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                    if(updateFile.exists()){
                                        alreadyCompressSize += updateFile.length();
                                        // A difference from the listed size is logged without
                                        // changing either sum.
                                        if(updateFile.length() != hgTotalFile.size){
                                            LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(download)：" + tempPatch);
                                        }

                                    }else {
                                        updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                        if(updateFile.exists()){
                                            alreadyCompressSize += updateFile.length();
                                            if(updateFile.length() != hgTotalFile.size){
                                                LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(downloading)：" + tempPatch);
                                            }
                                        }
                                    }

                                }

                            }

                        }

                        if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                            Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                            if(decompressedSize != null){
                                alreadyCompressSize += decompressedSize;
                                if(decompressedSize != hgTotalFile.size){
                                    LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(compress)：" + tempPatch);
                                }
                            }

                        }

                    }

                }else {

                    // Files with no entry in hgPatchFileMap are counted in full under fileUrl.
                    totalSize += hgTotalFile.size;

                    String tempPatch = hgTotalFile.name;
                    if(tempPatch.startsWith("/")){
                        tempPatch = tempPatch.substring(1);
                    }
                    if(fileUrl.endsWith("/")){
                        tempPatch = fileUrl + tempPatch;
                    }else {
                        tempPatch = fileUrl + "/" + tempPatch;
                    }

                    String randomString = UUID.randomUUID().toString();

                    if(existDownloadFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                        JSONObject tempJsonObject = existDownloadFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                        if(tempJsonObject != null){
                            String filePath = tempJsonObject.optString("fileName");

                            if(!filePath.equals("")){
                                File updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath );
                                if(updateFile.exists()){
                                    alreadyCompressSize += updateFile.length();
                                    if(updateFile.length() != hgTotalFile.size){
                                        LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(download)：" + tempPatch);
                                    }

                                }else {
                                    updateFile = new File(downloadPath + "/" + versionTaskId + "/download/" + filePath + ".downloading");
                                    if(updateFile.exists()){
                                        alreadyCompressSize += updateFile.length();
                                        if(updateFile.length() != hgTotalFile.size){
                                            LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(downloading)：" + tempPatch);
                                        }
                                    }
                                }

                            }

                        }

                    }

                    if(existDecompressFiles.containsKey(HGDownloadKt.urlWithOutQuery(tempPatch))){

                        Long decompressedSize = existDecompressFiles.get(HGDownloadKt.urlWithOutQuery(tempPatch));

                        if(decompressedSize != null){
                            alreadyCompressSize += decompressedSize;
                            if(decompressedSize != hgTotalFile.size){
                                LogHelper.Log(LogConst.WLOG,"(file)记录大小和预期不一致(compress)：" + tempPatch);
                            }
                        }

                    }

                }

            }
        }

        LogHelper.Log(LogConst.WLOG,"totalSize " + totalSize);
        LogHelper.Log(LogConst.WLOG,"downloadSize " + alreadyCompressSize);

        // Can be negative when the recorded bytes exceed the listed sizes, for example when a
        // partial file is larger than its listed size.
        return totalSize - alreadyCompressSize;
    }

    /**
     * Forgets the current task without removing it from the map or touching its files; the next
     * start then takes the no-current-task branch.
     */
    void taskRemove(){
        if(hgDownloadTaskOnWork != null){
            hgDownloadTaskOnWork = null;
        }
    }

    /**
     * Registers the connectivity receiver; repeated calls do nothing until onDestroy clears the
     * flag. A registration exception is only printed.
     */
    void onCreate(Context context){
        if(!netWorkListener){
            netWorkListener = true;
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(NET_WORK_CHANGE);
                context.registerReceiver(netWorkStateReceiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unregisters with the given context. An exception, such as the one for a receiver that
     * context never registered, is printed and ignored.
     */
    void onDestroy(Context context){
        if(netWorkListener){
            netWorkListener = false;
            try {
                context.unregisterReceiver(netWorkStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores intents that are null, have no action or have another action. A connectivity change
     * is passed only to the current task, so mapped tasks that are not current are not notified.
     */
    private final BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction()) || !intent.getAction().equals(NET_WORK_CHANGE)) {
                return;
            }

            if(hgDownloadTaskOnWork != null){
                hgDownloadTaskOnWork.netWorkChange();
            }
        }
    };

    /**
     * Only records the flag; no task is paused here.
     */
    void onPause(){
        onPause = true;
    }

    void onResume(){
        onPause = false;
    }

    /**
     * Nothing in this class branches on the flag; it is only exposed here.
     */
    boolean getOnPause(){
        return onPause;
    }

    /**
     * Deletes files under rootPath that are not in the game file list, asynchronously on
     * mainRunThreadPool. Returns -112 for a root containing the download path, -210 when the
     * current task's status blocks it, and otherwise 0 at once, before any deletion has happened.
     */
    int clearUselessFiles(final String rootPath,final List<HGGameFile> files){

        HGDownloadConfig tConfig = HGDownloadTaskManagement.this.hgDownloadConfig ;
        if(null != tConfig && rootPath.contains( tConfig.getDownloadPath())){
            return -112;
        }

        if(hgDownloadTaskOnWork != null){
            // The prune is refused when the current task's status is positive and neither 105 nor
            // 106; a status of 0 or below, or no current task, lets it go ahead.
            if(hgDownloadTaskOnWork.getTaskStatus() > 0 && hgDownloadTaskOnWork.getTaskStatus() != 106 && hgDownloadTaskOnWork.getTaskStatus() != 105){
                return -210;
            }
        }

        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Normalised to end in one slash so that joined paths compare as exact strings.
                String realPath = rootPath.endsWith("/") ? rootPath : rootPath + "/";

                // Whitelist of absolute file paths shared across all game folders, so a file
                // listed under one folder is also kept when another folder's scan reaches it.
                Map<String, String> files2 = new HashMap<String, String>();

                for (HGGameFile gameFile: files) {

                    StringBuilder tempString2;
                    String tempString;
                    // Folder path with one leading slash removed; tempString2 also gets a trailing
                    // slash for joining names.
                    if(gameFile.getPath().startsWith("/")){
                        tempString2 = new StringBuilder(gameFile.getPath().substring(1));
                        tempString = gameFile.getPath().substring( 1);
                    }else {
                        tempString2 = new StringBuilder(gameFile.getPath());
                        tempString = gameFile.getPath();
                    }

                    if(!tempString2.toString().endsWith("/")){
                        tempString2.append("/");
                    }

                    List<String> fs = gameFile.getFiles();
                    // A folder with a null file list is neither whitelisted nor scanned.
                    if(fs != null){
                        for(String name : fs){
                            StringBuilder fullFileName = new StringBuilder();
                            fullFileName.append(tempString2);
                            if(name.startsWith("/")){
                                fullFileName.append(name.substring(1));
                            }else {
                                fullFileName.append(name);
                            }
                            // Example: root "/sd/game", folder "/res" and names "a.png" and
                            // "/b/c.png" whitelist "/sd/game/res/a.png" and
                            // "/sd/game/res/b/c.png". Only the keys are used.
                            files2.put(realPath + fullFileName,name);
                        }


                        // Each path HGDownloadKt.getAllFiles reports under the folder is tested
                        // against the whitelist by exact string, so those paths have to take the
                        // same form as the whitelist keys.
                        List<String> targetFilePaths = HGDownloadKt.getAllFiles(realPath + tempString);

                        for(String filePath : targetFilePaths){
                            if(!files2.containsKey(filePath)) {
                                LogHelper.Log(LogConst.WLOG,"delete file:" + filePath);
                                File targetFile = new File(filePath);
                                // Only regular files are deleted; a failed delete is logged, and
                                // the scan continues.
                                if(targetFile.isFile()){
                                    boolean result = targetFile.delete();
                                    LogHelper.Log(LogConst.WLOG,"delete file:" + filePath + " result" + result);
                                }
                            }else {
                                LogHelper.Log(LogConst.WLOG,"whitList file:" + filePath);
                            }
                        }

                    }
                }

            }
        });

        return 0;
    }

    /**
     * Reads HGDownloadConfig.json from the app assets and applies disableService and maxTaskSize.
     * A missing asset or bad JSON is logged and leaves the defaults: the service implementation
     * and capacity 1.
     */
    private void loadLocalConfig(Context context){
        StringBuilder stringBuilder = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();

            InputStream inputStream = assetManager.open("HGDownloadConfig.json");
            BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            LogHelper.Log(LogConst.WLOG, e.toString());
        }

        boolean disableService = false;

        try {

            // When the asset could not be opened, the builder is empty, and parsing it lands in
            // the JSONException catch.
            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
            disableService = jsonObject.optBoolean("disableService",false);

            // maxTaskSize replaces the capacity only when the key is present; a non-numeric value
            // yields 1.
            if(jsonObject.has("maxTaskSize")){
                MAX_TASK_SIZE = jsonObject.optInt("maxTaskSize",1);
            }
        } catch (JSONException e) {
            LogHelper.Log(LogConst.WLOG, e.toString());
        }
        // The implementation is set only once per instance: HGDownloadActivityKt when
        // disableService is true, otherwise HGDownloadServiceKt.
        if(hgDownloadServiceKt == null){
            if(disableService){
                hgDownloadServiceKt = new HGDownloadActivityKt();
            }else {
                hgDownloadServiceKt = new HGDownloadServiceKt();
            }
        }
    }

}
