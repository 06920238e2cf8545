/*
 * Fetches the latest update info for a set of games from a remote endpoint, caches the parsed
 * result for each app, and works out how many bytes each update still needs to download.
 * updateUpdateInfo reads each package's local state on the caller's thread and builds the request
 * body. It then posts the request on an IO coroutine and passes the response through
 * transGameUpdateInfoFromJson once per app. Each parsed result goes through
 * calEstimatedDownloadLength and is stored in updateInfoMap, which getUpdateInfo reads later. Both
 * maps are plain process-wide HashMaps shared by the caller's thread and the IO coroutine.
 */
package com.quadavio.gameupdate.core

import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.model.GameBasicConfig
import com.quadavio.gameupdate.model.GameLocalInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.OkHttpUtils
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.getValidString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Kotlin object, so the maps and the scope below exist once for the whole process.
 */
object CacheUpdateInfoManager {

    /**
     * The SupervisorJob means one failing launched request does not cancel the other requests
     * launched from this scope.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Keyed by appCode and filled only when the server data for that app parses. A later request
     * that fails partway leaves the entries written by earlier requests, and by earlier apps in
     * the same request, in place.
     */
    internal val updateInfoMap = HashMap<String, GameUpdateInfo>()

    /**
     * Maps appCode to packageName. It is written for each config before that config's fields are
     * checked for emptiness.
     */
    val appConfigMap = HashMap<String, String>()

    /**
     * Action codes accepted from the server. Any other value is replaced with 3 in
     * transGameUpdateInfoFromJson.
     */
    private val validActionList = arrayOf(
        0,
        1,
        2,
        3,
        100,
        200,
    ).toList()

    /**
     * Runs synchronously until the request is launched. On an invalid config the callback gets
     * code 1105 on the caller's thread. Otherwise the callback runs later on a workScope IO thread
     * with the request outcome.
     */
    fun updateUpdateInfo(
        gameConfigList: List<GameBasicConfig>,
        callback: (LatestGameUpdateResult) -> Unit
    ) {
        // Built once per call and read again inside the coroutine. If two configs share an
        // appCode, the last one wins here, but both are sent to the server.
        val localHashMap = HashMap<String, GameLocalInfo>()
        val localInfoArray = JSONArray()
        gameConfigList.forEach {
            val appCode = it.appCode
            val packageName = it.packageName
            appConfigMap[appCode] = packageName
            // The first config with an empty field ends the whole call. No request is sent, and
            // configs before it are already in appConfigMap.
            if (appCode.isEmpty() || packageName.isEmpty()) {
                LogHelper.i("unknown appCode $appCode")
                callback.invoke(LatestGameUpdateResult(1105))
                return
            }

            val localModel: GameLocalInfo
            // Only installed packages are inspected. For others, every field except the two codes
            // keeps GameLocalInfo's defaults.
            if (PackageUtils.isAppInstall(packageName)) {
                localModel = getGameLocalInfo(appCode, packageName)
                LogHelper.d("getLocalInfo: $localModel")
            } else {
                localModel = GameLocalInfo(appCode, packageName)
                LogHelper.i("$packageName local not install")
            }
            localHashMap[appCode] = localModel
            val localInfo = JSONObject()
            localInfo.put("appcode", localModel.appCode)
            // Falls back to the system version when the local one is empty. For example,
            // localVersion "" and clientVersion "1.2" sends "1.2".
            localInfo.put("version", localModel.localVersion.ifEmpty { localModel.clientVersion })
            localInfo.put("sign", localModel.localApkSign)
            localInfo.put("channel", localModel.channel)
            localInfo.put("sub_channel", localModel.subChannel)
            localInfo.put("client_version", localModel.clientVersion)
            localInfo.put("size", localModel.localApkLength)
            localInfoArray.put(localInfo)
        }


        // The caller returns at this point. Everything below runs on an IO thread, so blocking
        // network and database calls are acceptable here.
        workScope.launch {
            var updateResult = LatestGameUpdateResult(-1118)
            var errorMessage = ""
            try {
                // This is a blocking POST that sends the platform, the request source and one
                // local-info object per config.
                val response: Response? = OkHttpUtils.syncHttpPost(
                    EnvConfigManager.remoteUrl + "/api/game/mget_latest_game_info",
                    JSONObject().apply {
                        put("platform", "Android")
                        put("source", PackageUtils.getSdkRequestSource())
                        put("game_basic_infos", localInfoArray)
                    }
                )
                LogHelper.d("request last game info: $response")
                if (response == null) {
                    updateResult = LatestGameUpdateResult(1104)
                    errorMessage = "response is null"
                } else if (!response.isSuccessful || response.body == null) {
                    updateResult = LatestGameUpdateResult(1104)
                    errorMessage = response.toString()
                } else {
                    // The body is read once. The same string is then parsed separately for each
                    // app.
                    val responseStr = response.body!!.string()
                    val latestUpdateInfo = ArrayList<LatestGameUpdateInfo>(gameConfigList.size)
                    var transValid = true
                    // The first app whose data cannot be parsed stops the loop with code 1104.
                    // Apps processed before it have already been stored in updateInfoMap.
                    for (onceConfig in gameConfigList) {
                        val latestGameUpdateInfo = transGameUpdateInfoFromJson(
                            localHashMap[onceConfig.appCode]!!, responseStr
                        )
                        if (latestGameUpdateInfo == null) {
                            updateResult = LatestGameUpdateResult(1104)
                            errorMessage = "trans ${onceConfig.appCode} server data is invalid"
                            transValid = false
                            break
                        } else {
                            // This must run before the info is stored and reported, because it
                            // fills the estimated lengths by querying the database and the
                            // download SDK.
                            calEstimatedDownloadLength(latestGameUpdateInfo)
                            updateInfoMap[onceConfig.appCode] = latestGameUpdateInfo
                            // Only the reported copy is remapped. For example, a server action of
                            // 2 with an empty localApkPath is reported as 4, while updateInfoMap
                            // keeps 2.
                            latestUpdateInfo.add(LatestGameUpdateInfo(
                                onceConfig.appCode,
                                latestGameUpdateInfo.targetVersion,
                                latestGameUpdateInfo.targetClientVersion,
                                // full or patch update without a local apk is reported as action 4
                                if (arrayOf(
                                        1,
                                        2,
                                    ).contains(latestGameUpdateInfo.action)
                                    && localHashMap[onceConfig.appCode]!!.localApkPath.isEmpty()
                                ) 4 else latestGameUpdateInfo.action,
                                latestGameUpdateInfo.updateType,
                                latestGameUpdateInfo.state
                            ))
                        }
                    }
                    // Code 0 is returned with one entry per config, in config order. An empty
                    // config list also yields 0 with an empty list.
                    if (transValid) {
                        updateResult = LatestGameUpdateResult(
                            0,
                            latestUpdateInfo
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request, body reading or size estimation replaces the
                // result with 1103, discarding any partially built list.
                LogHelper.e("request latest game info exception: ${e.stackTraceToString()}")
                errorMessage = e.stackTraceToString()
                updateResult = LatestGameUpdateResult(1103)
            }

            // One event is sent per config whatever the outcome. target_sub_channel may come from
            // an earlier call's cached entry if this call did not store one.
            for (onceConfig in gameConfigList) {
                EventLogManager.track(
                    "get_latest_game",
                    hashMapOf(
                        "appcode" to onceConfig.appCode,
                        "local_version" to localHashMap[onceConfig.appCode]!!.localVersion,
                        "client_version" to localHashMap[onceConfig.appCode]!!.clientVersion,
                        "channel" to localHashMap[onceConfig.appCode]!!.channel,
                        "sub_channel" to localHashMap[onceConfig.appCode]!!.subChannel,
                        "target_sub_channel" to (updateInfoMap[onceConfig.appCode]?.targetChannel
                            ?: ""),
                        "source" to PackageUtils.getSdkRequestSource(),
                        "sign" to localHashMap[onceConfig.appCode]!!.localApkSign,
                        "code" to updateResult.code,
                        "msg" to errorMessage,
                    )
                )
            }
            LogHelper.i("getLatestInfo callback: $updateResult")
            // The callback is invoked on the IO thread, not on the caller's thread.
            return@launch callback.invoke(updateResult)
        }
    }

    /**
     * Each field is read from the installed package. The size is the length of the file at the apk
     * path, which java.io.File reports as 0 for a missing file.
     */
    fun getGameLocalInfo(appCode: String, packageName: String): GameLocalInfo {
        val localSigValue = PackageUtils.getSignatureString(packageName)
        val localApkPath = PackageUtils.getLocalApkPath(packageName)
        val localVersion = PackageUtils.getLocalVersion(packageName)
        val clientVersion = PackageUtils.getSystemLocalVersion(packageName)
        val channel = PackageUtils.getPackageMetadata(packageName, "hgUpdateChannel")
        val subChannel = PackageUtils.getPackageMetadata(packageName, "hgUpdateSubChannel")

        return GameLocalInfo(
            appCode,
            packageName,
            localVersion,
            clientVersion,
            channel,
            subChannel,
            localSigValue,
            localApkPath,
            File(localApkPath).length()
        )
    }

    /**
     * Expects game_latest_info_map.<appCode> to hold update_type, version, client_version, action
     * and state, plus update_info for actions 1 and 2. A missing key or a wrong type throws
     * JSONException, which is caught and turned into null.
     */
    internal fun transGameUpdateInfoFromJson(
        localInfo: GameLocalInfo,
        jsonString: String
    ): GameUpdateInfo? {
        try {
            val gameUpdateObj = JSONObject(jsonString)
                .getJSONObject("game_latest_info_map")
                .getJSONObject(localInfo.appCode)

            val onceInfo = GameUpdateInfo(localInfo)
            onceInfo.updateType = gameUpdateObj.getInt("update_type")
            onceInfo.targetVersion = gameUpdateObj.getString("version")
            onceInfo.targetClientVersion = gameUpdateObj.getString("client_version")
            onceInfo.action = gameUpdateObj.getInt("action")
            onceInfo.state = gameUpdateObj.getInt("state")

            // unknown actions fall back to action 3
            if (onceInfo.action == -1 || !validActionList.contains(onceInfo.action)) {
                // Returning here skips update_info, so every download field keeps its default.
                onceInfo.action = 3
                return onceInfo
            }

            onceInfo.updateType = gameUpdateObj.getInt("update_type")
            // For actions 0, 1 and 2, the version read above is read again through getValidString.
            if (
                listOf(
                    0,
                    1,
                    2,
                ).contains(onceInfo.action)
            ) {
                onceInfo.targetVersion = gameUpdateObj.getValidString("version")
            }

            // Only actions 1 and 2 carry update_info. Actions 0, 3, 100 and 200 return with just
            // the basic fields.
            if (!arrayOf(1, 2)
                    .contains(onceInfo.action)
            ) {
                return onceInfo
            }

            val updateInfo = gameUpdateObj.getJSONObject("update_info")
            // Update type 2 carries only custom_info, so the package fields stay at their defaults
            // when sizes are estimated later.
            if (onceInfo.updateType == 2) {
                onceInfo.customInfo = updateInfo.getValidString("custom_info")
            } else {
                val updatePackage = updateInfo.getJSONObject("package")
                onceInfo.downloadFileId = updatePackage.getInt("file_id")
                onceInfo.downloadUrl = updatePackage.getValidString("url")
                // package_size arrives as a string. A non-numeric value throws
                // NumberFormatException, which the catch turns into null.
                onceInfo.downloadFileLength =
                    updatePackage.getValidString("package_size").toLong()
                onceInfo.downloadFileMd5 = updatePackage.getValidString("md5")
                onceInfo.targetChannel = updatePackage.getValidString("sub_channel")

                if (onceInfo.updateType == 1) {
                    val updatePatchInfo = updateInfo.getJSONObject("patch")
                    onceInfo.downloadPatchFileId = updatePatchInfo.getInt("file_id")
                    onceInfo.downloadPatchUrl = updatePatchInfo.getValidString("url")
                    onceInfo.downloadPatchLength =
                        updatePatchInfo.getValidString("package_size").toLong()
                    onceInfo.downloadPatchMd5 = updatePatchInfo.getValidString("md5")
                }
            }
            return onceInfo
        } catch (e: Exception) {
            LogHelper.e("transGameUpdateInfoFromJson exception: ${e.stackTraceToString()}")
            return null
        }
    }


    /**
     * 计算预计下载包的大小
     */
    internal fun calEstimatedDownloadLength(gameUpdateInfo: GameUpdateInfo) {
        // Resume records are looked up by appCode, by a kind flag (0 here, 1 for the patch below),
        // by target version and by md5, so records for a different build are never matched.
        val dao = DatabaseManager.db.updateTaskDao()
        // Starts from the full size, and each record may overwrite it; the last record processed
        // decides the value. For example, with a 100 MB package and an SDK estimate of 40 MB for a
        // record, the result is 40 MB.
        gameUpdateInfo.estimatedDownloadFileLength = gameUpdateInfo.downloadFileLength
        dao.queryResumeTaskRecord(
            gameUpdateInfo.localInfo.appCode,
            0,
            gameUpdateInfo.targetVersion,
            gameUpdateInfo.downloadFileMd5
        ).forEach {
            // A record with status 2105 counts as done only if its file exists with exactly the
            // package length, which sets the estimate to 0. Otherwise the record is deleted and
            // skipped.
            if (it.status == 2105) {
                if (!File(it.apkPath).exists() || File(it.apkPath).length() != gameUpdateInfo.downloadFileLength) {
                    LogHelper.i("has complete history task but file is not expect")
                    dao.deleteTaskRecord(it.taskId)
                    return@forEach
                }
                gameUpdateInfo.estimatedDownloadFileLength = 0
                return@forEach
            }

            // The schedule names the file after the record's taskId. The SDK then estimates the
            // remaining bytes for the version id built from the app, the local version and the
            // target version.
            val downloadScheduleList = listOf(
                HGDownloadFile(
                    gameUpdateInfo.downloadUrl,
                    gameUpdateInfo.downloadFileLength,
                    gameUpdateInfo.downloadFileId,
                    "${it.taskId}_download.apk"
                )
            )
            val estimatedDownload = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                DownloadManager.getVersionId(
                    gameUpdateInfo.localInfo.appCode,
                    gameUpdateInfo.localInfo.selectNotEmptyLocalVersion(),
                    gameUpdateInfo.targetVersion,
                    0
                ),
                downloadScheduleList
            )
            // An estimate equal to the full length means no partial data can be reused, so the
            // value is left unchanged.
            if (estimatedDownload == gameUpdateInfo.downloadFileLength) {
                LogHelper.i("has history task but need download full apk")
                return@forEach
            }
            LogHelper.d("full update total ${gameUpdateInfo.downloadFileLength} estimated rest $estimatedDownload")
            gameUpdateInfo.estimatedDownloadFileLength = estimatedDownload
        }

        // Only update type 1 has patch fields to estimate.
        if (gameUpdateInfo.updateType != 1) {
            return
        }

        gameUpdateInfo.estimatedDownloadPatchLength = gameUpdateInfo.downloadPatchLength
        dao.queryResumeTaskRecord(
            gameUpdateInfo.localInfo.appCode,
            1,
            gameUpdateInfo.targetVersion,
            gameUpdateInfo.downloadPatchMd5,
        ).forEach {
            // Patch records fall into three cases: status 2105; any status other than 2104 or
            // 2208, which is estimated through the SDK; and statuses 2104 or 2208, whose file is
            // checked against the patch length.
            if (it.status == 2105) {
                if (!File(it.apkPath).exists() || File(it.apkPath).length() != gameUpdateInfo.downloadFileLength) {
                    LogHelper.i("has complete history task but file is not expect")
                    dao.deleteTaskRecord(it.taskId)
                    return@forEach
                }
                gameUpdateInfo.estimatedDownloadPatchLength = 0;
                return@forEach
            } else if (it.status != 2104 && it.status != 2208) {
                val downloadScheduleList = listOf(
                    HGDownloadFile(
                        gameUpdateInfo.downloadPatchUrl,
                        gameUpdateInfo.downloadPatchLength,
                        gameUpdateInfo.downloadPatchFileId,
                        "${it.taskId}_patch"
                    )
                )
                val estimatedDownload = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                    DownloadManager.getVersionId(
                        gameUpdateInfo.localInfo.appCode,
                        gameUpdateInfo.localInfo.selectNotEmptyLocalVersion(),
                        gameUpdateInfo.targetVersion,
                        1
                    ),
                    downloadScheduleList
                )
                if (estimatedDownload == gameUpdateInfo.downloadPatchLength) {
                    LogHelper.i("has history task but need download full patch")
                    return@forEach
                }
                LogHelper.d("patch update total ${gameUpdateInfo.downloadPatchLength} estimated rest $estimatedDownload")
                gameUpdateInfo.estimatedDownloadPatchLength = estimatedDownload
            } else {
                // A file of exactly the patch size means nothing is left to download. A missing or
                // mismatched file causes the record to be deleted.
                if (!File(it.apkPath).exists() || File(it.apkPath).length() != gameUpdateInfo.downloadPatchLength) {
                    LogHelper.i("has merging history task but file is not expect")
                    dao.deleteTaskRecord(it.taskId)
                    return@forEach
                }
                gameUpdateInfo.estimatedDownloadPatchLength = 0
            }
        }
    }

    /**
     * Returns null for an appCode that no earlier updateUpdateInfo call has stored.
     */
    fun getUpdateInfo(appCode: String): GameUpdateInfo? {
        return if (updateInfoMap.containsKey(appCode)) updateInfoMap[appCode]
        else null
    }
}
