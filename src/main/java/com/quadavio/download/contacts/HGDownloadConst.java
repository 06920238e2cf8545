/*
 * Collects the shared constants and small static holders of the download module. These are result
 * and error codes, analytics event names and property keys, and JSON keys for tasks and update
 * data. Process-wide state for init time, the last exception and failed patch ids sits here too.
 * The codes fall into numbered bands whose sign or hundreds digit marks the kind of result. The
 * holder classes keep their state in static fields, so every caller in the process sees the same
 * values until they are set again or cleared.
 */
package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;

public class HGDownloadConst {
    /**
     * errorCode常量
     */
    public static final class errorCode {
        public static final int DOWNLOAD_INTERRUPT = 100;
        public static final int DOWNLOAD_CANCELED_CLEAR = 101;
        public static final int DOWNLOAD_CANCELED = 102;
        /**
         * Differs from statusCode.DOWNLOAD_ON_PAUSED (102), and DOWNLOAD_TIME_OUT below differs
         * from statusCode.DOWNLOAD_TIME_OUT (207), so these names must be qualified with their
         * class.
         */
        public static final int DOWNLOAD_ON_PAUSED = 103;
        public static final int DOWNLOAD_TIME_OUT = 104;
        public static final int DOWNLOAD_DECOMPRESS = 105;
        public static final int DOWNLOAD_DECOMPRESS_FINISH = 106;
        public static final int DOWNLOAD_SUCCESS = 0;
        public static final int ERROR_TASK_ID = -100;
        public static final int ALREADY_DOWNLOADING = -101;
        public static final int DOWNLOAD_URL_REPEAT = -102;
        public static final int DOWNLOAD_LIST_IS_NULL = -103;
        public static final int DOWNLOAD_FILE_ILLEGAL = -104;
        public static final int DOWNLOAD_VERSION_ILLEGAL = -105;
        public static final int DOWNLOAD_PATH_ILLEGAL = -106;
        public static final int DECOMPRESS_PATH_ILLEGAL = -107;
        public static final int SERIALIZE_DATA_FAIL = -108;
        public static final int NOTICE_TEXT_OVER_LENGTH = -109;
        public static final int FILE_PATH_ILLEGAL = -111;
        public static final int ROOT_PATH_ILLEGAL = -112;
        public static final int FOLDER_URL_REPEAT = -113;
        public static final int GAME_FILE_ILLEGAL = -114;
        public static final int DOWNLOAD_FOLDER_ILLEGAL = -115;
        public static final int ALL_FILE_ILLEGAL = -116;
        public static final int DOWNLOAD_URL_ILLEGAL = -117;
        public static final int TARGET_FILES_ILLEGAL = -118;
        public static final int BASE_PATH_ILLEGAL = -119;
        public static final int FILE_URL_ILLEGAL = -120;
        public static final int PATCH_URL_ILLEGAL = -121;
        public static final int TOTAL_FILES_ILLEGAL = -122;
        public static final int PATCH_INFO_ILLEGAL = -123;

        public static final int ERROR_PAUSE_STATUS = -200;
        public static final int ERROR_RESUME_STATUS = -201;
        public static final int ERROR_DECOMPRESS_STATUS = -202;
        public static final int ERROR_FINISH_TASK = -203;
        public static final int ERROR_GET_DOWNLOAD_SPEED = -204;
        public static final int ERROR_GET_DOWNLOAD_SIZE = -205;
        public static final int ERROR_GET_TOTAL_DOWNLOAD_SIZE = -206;
        public static final int ERROR_GET_DECOMPRESS_STATUS = -206;
        public static final int ERROR_CANCEL_STATUS = -207;
        public static final int ERROR_NET_TYPE_SET = -208;
        public static final int ERROR_SET_SUPPORT_NET = -209;
        public static final int ERROR_CLEAR_USELESS_FILE = -210;
        public static final int ERROR_GET_CHECK_PROGRESS = -212;

        public static final int NOT_INIT = -300;
        public static final int ALREADY_INIT = -301;
        public static final int INVALID_LANGUAGE_CODE = -302;
    }

    /**
     * OLAP上报常量
     */
    public static final class OLAPTrackKey {
        /**
         * The first group holds event names and the rest hold property keys, passed to
         * EventLogManager.track; changing a value changes the name that gets reported.
         */
        public static final String FINISH_SDK_INIT = "finish_sdk_init";
        public static final String BEGIN_TASK = "begin_task";
        public static final String BEGIN_DOWNLOAD = "begin_download";
        public static final String LEAVE_DOWNLOAD = "leave_download";
        public static final String BEGIN_DECOMPRESS = "begin_decompress";
        public static final String LEAVE_DECOMPRESS = "leave_decompress";
        public static final String LEAVE_TASK = "leave_task";

        public static final String TASK_INFO = "task_info";
        public static final String FOLDER_ID = "folder_id";
        public static final String FILE_ID = "file_id";
        public static final String STATE = "state";
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String PATCH_FAIL = "patch_fail";
        public static final String FOLDER_PATCH_FAIL = "folder_patch_fail";
        public static final String USE_PATCH = "patch_mode";
        public static final String DOWNLOAD_SPEED = "download_speed";
        public static final String DOWNLOAD_SPEED_METRIC = "download_speed_metric";
        public static final String DOWNLOAD_SIZE = "downloaded_size";
        public static final String VERSION = "version";
        /**
         * Same key that EventLogManager.init sets as a global property.
         */
        public static final String SDK_VERSION = "sdk_version";
        public static final String TIME_COST = "time_cost";
        public static final String DECOMPRESS = "compressed";
    }


    /**
     * 下载相关常量
     */
    public static final class DownloadTaskKey {

        /**
         * Begins with a slash so it can be appended directly to a base directory path;
         * INDEX_FILE_NAME below follows the same rule.
         */
        public static final String HG_DOWNLOAD_PATH = "/HGDownload";
        public static final String WIFI = "Wi-Fi";
        public static final String MOBILE_DATA = "Mobile data";
        public static final String NO_NETWORK = "No network";

        public static final String VERSION_ID = "versionId";
        /**
         * These three end in an underscore and are prefixes, not complete keys.
         */
        public static final String VERSION_FILE_KEY = "file_";
        public static final String VERSION_FOLDER_KEY = "folder_";
        public static final String VERSION_UPDATE_KEY = "update_";
        public static final String TASK_ID = "taskId";
        public static final String DOWNLOAD_DATA = "downloadData";
        public static final String DOWNLOAD_TYPE = "downloadType";
        public static final String DOWNLOAD_URL = "downloadUrl";
        /**
         * Same key that HGDownloadConfig.byJson requires.
         */
        public static final String DOWNLOAD_PATH = "downloadPath";
        public static final String DOWNLOAD_MD5 = "md5";
        public static final String DECOMPRESS_PATH = "decompressPath";

        /**
         * Match the keys that HGDownloadFile and HGDownloadFolders write as literal strings in
         * byJson and toJson.
         */
        public static final String URL = "url";
        public static final String SIZE = "size";
        public static final String PATCH_SIZE = "patchSize";
        public static final String PATCH_URL = "patchUrl";
        public static final String USE_PATCH = "usePatch";
        public static final String FILE_NAME = "fileName";
        public static final String BASE_FILE = "baseFile";
        public static final String NEED_COMPRESS = "needCompress";
        public static final String FOLDER_ID = "folderId";
        public static final String FILE_ID = "fileId";
        public static final String PATH = "path";
        public static final String ROOT_PATH = "rootPath";

        public static final String FILES = "files";
        public static final String BASE = "base";
        public static final String LAST_UPDATE_TIME = "lastUpdateTime";
        public static final String INDEX_FILE_NAME = "/index.json";

        /**
         * Values returned by getType: HGDownloadFile gives TYPE_FILE and HGDownloadFolders gives
         * TYPE_FOLDER.
         */
        public static final int TYPE_FILE = 0;
        public static final int TYPE_FOLDER = 1;
        public static final int TYPE_UPDATE = 2;
    }

    /**
     * 断点续传相关常量
     */
    public static final class statusCode {
        /**
         * Per-task state codes, separate from errorCode: 0 and the 1xx values describe progress,
         * 2xx values are download failures and 3xx values are decompression, move or patch
         * failures. The 1xx set is split: this first group marks points a task reaches, and the
         * group further down lists states set after initialization.
         */
        public static final int INIT_FINISH = 100;                   //单点下载监听完成
        public static final int DOWNLOAD_ON_PAUSED = 102;           //单点下载暂停
        public static final int DOWNLOAD_COMPLETE = 103;            //单点下载完成
        public static final int DECOMPRESSING = 104;                //解压中
        public static final int TASK_FINISH = 106;                  //下载完成
        public static final int DOWNLOADING_DATA_FALSE = 112;       //初始化成功，但下载目录下的文件数据异常
        public static final int DOWNLOAD_ON_PAUSED_DATA_FALSE = 113;//暂停中初始化失败
        public static final int SUCCESS = 0;

        //2xx
        public static final int DOWNLOAD_ERROR = 200;
        public static final int DOWNLOAD_PATH_NOT_EXIST = 201;
        public static final int DOWNLOAD_IO_ERROR = 202;
        public static final int DOWNLOAD_DB_ERROR = 203;
        public static final int DOWNLOAD_SPACE_NOT_ENOUGH = 204;
        public static final int DOWNLOAD_INVALID_URL = 205;
        public static final int DOWNLOAD_NETWORK_ERROR = 206;
        public static final int DOWNLOAD_TIME_OUT = 207;
        public static final int INTEGRITY_VERIFICATION_FAILED = 208;
        public static final int DOWNLOAD_RECOVER_FAILED = 209;
        public static final int DOWNLOAD_NET_WORK_CHANGE = 210;

        //3xx
        public static final int DECOMPRESS_ERROR = 300;
        public static final int DECOMPRESS_PATH_NOT_EXIST = 301;
        public static final int DECOMPRESS_IO_ERROR = 302;
        public static final int DECOMPRESS_SPACE_NOT_ENOUGH = 303;
        public static final int DECOMPRESS_FAILED = 304;
        public static final int MOVE_FILE_FAILED = 305;
        public static final int PATCH_PART_FAILED = 306;
        public static final int UPDATE_PATCH_FAILED = 308;
        public static final int UPDATE_PART_FAILED = 308;


        //状态枚举，已完成初始化后通过此枚举设置当前状态
        public static final int DOWNLOADING = 101;              //单文件下载中
        public static final int DECOMPRESS_COMPLETE = 105;      //单文件下载完成并解压完成
        public static final int DOWNLOAD_CREATING = 107;        //下载初始化中
        public static final int DOWNLOAD_PAUSING = 108;         //暂停中
        public static final int DOWNLOAD_RESUMING = 109;        //重启中
        public static final int DOWNLOAD_CANCELING = 110;       //取消中
        public static final int DOWNLOAD_COMPLETING = 111;      //下载中等待初始化完成
        public static final int NEED_INIT = 114;                //需要初始化
        public static final int INIT_ING = 115;                 //正在初始化
    }

    /**
     * Stores one start time for the whole process; the synchronized static accessors make a value
     * written on one thread visible on others, and it reads 0 until first set.
     */
    public static final class InitTimeSaver {
        private static long initStartTime;

        public synchronized static void setInitStartTime(long time) {
            initStartTime = time;
        }

        public synchronized static long getInitStartTime() {
            return initStartTime;
        }
    }

    /**
     * Keeps the latest exception text and address plus a separate error code. setExceptionTrack
     * writes the text and address together under the class lock, so one set never leaves one of
     * them from an older call. Both strings start empty and the code starts at 0.
     */
    public static final class ExceptionSaver {
        private static String exceptionTrack = "";
        private static String ipAddress = "";
        private static int errorCode;

        public synchronized static String getIpAddress() {
            return ipAddress;
        }

        public synchronized static String getExceptionTrack() {
            return exceptionTrack;
        }

        public synchronized static void setExceptionTrack(String exceptionTrack, String ip) {
            ExceptionSaver.exceptionTrack = exceptionTrack;
            ExceptionSaver.ipAddress = ip;
        }

        public synchronized static int getErrorCode() {
            return errorCode;
        }

        public synchronized static void setErrorCode(int errorCode) {
            ExceptionSaver.errorCode = errorCode;
        }
    }

    /**
     * File name and key names for the module's JSON configuration.
     */
    public static final class ConfigKey {
        public static final String HG_DOWNLOAD_CONFIG = "HGDownloadConfig.json";
        public static final String HG_DISABLE_SERVICE = "disableService";
        public static final String HG_MAX_TASK_SIZE = "maxTaskSize";

    }

    /**
     * Collects ids of files whose patch failed, shared across the process; HGUnzipUtil's
     * constructor clears it at the start of each batch. None of its methods are synchronized.
     */
    public static final class PatchFailedSaver {
        private static JSONArray failedList = new JSONArray();

        public static JSONArray getFailedList() {
            return failedList;
        }

        public static void addId(int id) {
            failedList.put(id);
        }

        public static void clear() {
            // Replaces the array instead of emptying it, so a list obtained earlier from
            // getFailedList keeps its old ids.
            failedList = new JSONArray();
        }

        public static int getFirst() {
            // Returns the first id added, or 0 when the list is empty: addId(7) then addId(3)
            // gives 7, and after clear it gives 0, so an id of 0 reads the same as no failure.
            int id = 0;
            try {
                if (failedList != null && failedList.length() > 0) {
                    id = failedList.getInt(0);
                }
            } catch (JSONException e) {
                // Reached when the first element cannot be read as an int; the method then still
                // returns 0.
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 更新序列化相关常量
     */
    public static final class UpdateSerializeKey {
        /**
         * Keys for serialized update data; several are snake case (base_file, patch_size) where
         * DownloadTaskKey has camel-case keys of similar name, so the two sets cannot be swapped.
         */
        public static final String NAME = "name";
        public static final String BASE = "base_file";
        public static final String FILES = "files";
        public static final String FILE_ID = "fileId";
        public static final String SIZE = "size";
        public static final String MD5 = "md5";
        public static final String VERSION = "version";
        public static final String DIFF_TYPE = "diffType";
        public static final String PATCH = "patch";
        public static final String PATCH_SIZE = "patch_size";
        public static final String BASE_MD5 = "base_md5";
        public static final String BASE_SIZE = "base_size";
    }
}
