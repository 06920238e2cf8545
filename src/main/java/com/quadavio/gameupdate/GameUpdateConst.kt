/*
 * Collects the numeric and string codes that the game update module shares with its callers: API
 * return codes, task statuses, update types and actions, init and callback results, SDK lifecycle
 * states, patch-merge results, a request path, metadata keys and known package names. Each group
 * is a nested object of compile-time constants, so callers compare raw Int or String values.
 * Nothing ties a value to its group at runtime, so a code only has meaning together with the call
 * or callback that produced it.
 */
package com.quadavio.gameupdate

object GameUpdateConst {
    /**
     * API return codes are zero or negative. The values are not in numeric order (-1107 comes
     * after -1117), so check a new code against every existing one to avoid a clash.
     */
    object ApiCode {
        const val SUCCESS = 0
        const val SDK_NO_INIT = -1100
        const val TASK_NOT_EXIST = -1101
        const val HAS_TASK_RUNNING = -1102
        const val INVALID_DOWNLOAD_PATH = -1103
        const val INVALID_UPDATE_TYPE = -1104
        const val PAUSE_STATUS_INVALID = -1111
        const val RESUME_STATUS_INVALID = -1112
        const val INSTALL_STATUS_INVALID = -1113
        const val READ_FILE_ERROR = -1114
        const val QUERY_DOWNLOAD_SPEED_STATUS_INVALID = -1115
        const val QUERY_DOWNLOAD_SIZE_STATUS_INVALID = -1116
        const val FINISH_TASK_STATUS_INVALID = -1117
        const val DATA_PROCESS_ERROR = -1107
        const val NO_UPDATE_INFO_EXIST = -1108
        const val SET_ENABLE_MOBILE_DATA_STATUS_INVALID = -1109
        const val SET_TASK_WAIT_WIFI_STATUS_INVALID = -1120
        const val NET_REQUEST_INTERNAL_ERROR = -1118
        const val TASK_POOL_MAX = -1119
    }

    /**
     * Statuses in the 2100s name normal stages. Every failure below is in the 2200s, from
     * INTERNAL_ERROR 2200 up to RESUME_INVALID_WITH_MOBILE_DATA 2211.
     */
    object TaskStatus {
        //-------------------------------------------下载阶段-----------------------------------------------------------------
        //任务创建中
        const val TASK_CREATING = 2109

        //任务创建失败
        const val CREATE_ERROR = 2201

        //任务待执行
        const val TASK_PENDING = 2114

        //下载中(允许使用流量)
        const val DOWNLOADING_WITH_MOBILE = 2100

        //下载暂停(允许使用流量)
        const val DOWNLOAD_PAUSE_WITH_MOBILE = 2101

        //下载中(不允许使用流量)
        const val DOWNLOADING_NO_MOBILE = 2102

        //下载暂停(不允许使用流量)
        const val DOWNLOAD_PAUSE_NO_MOBILE = 2103

        //下载暂停(等待WIFI连接)
        const val DOWNLOAD_PAUSE_WAIT_WIFI = 2115

        //恢复无效(使用流量)
        const val RESUME_INVALID_WITH_MOBILE_DATA = 2211

        //暂停中
        const val TASK_PAUSING = 2110

        //恢复中
        const val TASK_RESUMING = 2111

        //取消中
        const val TASK_CANCELING = 2112

        //任务结束
        const val TASK_FINISH = 2108

        //下载完成 ：文件数量/大小校验，还未合包
        const val DOWNLOAD_COMPLETE = 2105

        //合包中
        const val MERGING = 2104

        //安装中
        const val INSTALLING = 2106

        //安装完成
        const val INSTALL_COMPLETE = 2107

        // 文件写入失败
        const val FILE_WRITE_ERROR = 2202

        // 内部错误，可能是文件数据转换或写入错误
        const val INTERNAL_ERROR = 2200
        // 存储空间不足
        const val DOWNLOAD_STORAGE_LESS = 2203
        // 下载地址不合法(收不到有效的响应头)
        const val DOWNLOAD_URL_INVALID = 2204
        // 下载过程遇到网络错误
        const val DOWNLOAD_NET_ERROR = 2205
        // 网络请求超时
        const val DOWNLOAD_NET_TIMEOUT = 2206
        // 合包过程遇到错误
        const val MERGE_ERROR = 2207
        // 合包过程存储空间不足
        const val MERGE_STORAGE_LESS = 2208
        // 完整性校验失败
        const val INTEGRITY_VERIFICATION_FAILED = 2209
        // 移动文件失败
        const val MOVE_FILE_ERROR = 2210
    }

    /**
     * This value becomes the last segment of the id built by DownloadManager.getVersionId, so
     * changing a number changes the id computed for the same inputs.
     */
    object UpdateType {
        //全量包更新
        const val FULL_PACKAGE_UPDATE = 0

        //补丁包更新
        const val PATCH_PACKAGE_UPDATE = 1

        //跳转taptap
        const val JUMP_TAPTAP_UPDATE = 2
    }

    /**
     * SERVER_LIMIT (200) and GAME_OFFLINE (100) lie outside the run from 0 to 4, so they must be
     * matched by exact value rather than by a range.
     */
    object UpdateAction {
        const val IS_LATEST_VERSION = 0
        const val FORCE_UPDATE = 1
        const val NOT_FORCE_UPDATE = 2
        const val GAME_UPDATE_ACTION = 3
        const val COMPLETE_INSTALL = 4
        const val SERVER_LIMIT = 200
        const val GAME_OFFLINE = 100
    }

    /**
     * This set shares 0, 1101 and 1102 with CallbackResult, but 1103 means SDK_INIT_NO_SPACE here
     * and NETWORK_ERROR there. A 1103 can only be read by knowing which set produced it.
     */
    object InitCallbackCode {
        const val SUCCESS = 0
        const val SDK_INIT_INTERNAL_ERROR = 1101
        const val INVALID_DOWNLOAD_PATH = 1102
        const val SDK_INIT_NO_SPACE = 1103
    }

    object SDKState {
        const val SDK_NEED_INIT = 0
        const val SDK_INITING = 1
        const val SDK_INIT_SUCCESS = 2
        const val SDK_INIT_ERROR = 3
    }

    object BeginDownloadCase {
        const val NEW_TASK_BEGIN = 0
        const val PAUSE_TASK_RESUME = 1
        const val PENDING_TASK_RESUME = 2
    }

    /**
     * The positive 1100 for SDK_NOT_INIT mirrors ApiCode.SDK_NO_INIT at -1100, so the sign tells
     * which set a value belongs to.
     */
    object CallbackResult {
        const val SUCCESS = 0
        const val SDK_NOT_INIT = 1100
        const val SDK_INIT_ERROR = 1101
        const val INVALID_DOWNLOAD_PATH = 1102
        const val NETWORK_ERROR = 1103
        const val SERVER_ERROR = 1104
        const val APPCODE_INVALID = 1105
    }

    enum class UpdateStage {
        DOWNLOAD_STAGE,
        MERGE_STAGE
    }

    /**
     * Only these two merge results are named here, and no other code is mapped.
     */
    object HPatchErrorCode {
        // 合包成功
        const val HPATCH_SUCCESS = 0
        // 合包文件写入失败（存储空间不足）
        const val HPATCH_FILEWRITE_NO_SPACE_ERROR = 24
    }

    object RequestPath {
        const val GET_LATEST_GAME_INFO = "/api/game/mget_latest_game_info"
    }

    object MetaDataKey {
        const val APP_CODE = "hgUpdateAppCode"
        const val CHANNEL = "hgUpdateChannel"
        const val SUB_CHANNEL = "hgUpdateSubChannel"
        const val UPDATE_VERSION = "hgUpdateVersion"
    }

    object PackageName {
        const val UPDATE_DEMO = "com.quadavio.gameupdate.demo"
        const val ARKNIGHTS = "com.quadavio.arknights"
        const val SKLAND = "com.quadavio.skland"
        const val EXASTRIS = "com.quadavio.exastris"
    }
}
