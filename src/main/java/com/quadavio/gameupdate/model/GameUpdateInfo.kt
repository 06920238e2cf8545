/*
 * Mutable record of one game update: target versions, action, state and type codes, path, channel,
 * and URL, id, length, MD5 and estimated length for both the full file and the patch.
 */
package com.quadavio.gameupdate.model

/**
 * Every parameter has a default, so a no-argument constructor exists; localInfo's field is
 * transient, so serializers that honor that modifier skip it.
 */
data class GameUpdateInfo(
        /**
         * 本地安装信息
         */
        @Transient
        var localInfo: GameLocalInfo = GameLocalInfo(),

        var targetVersion: String = "",
        var targetClientVersion: String = "",

        var action: Int = 0,

        var state: Int = 0,

        var updateType: Int = 0,

        var targetPath: String = "",
        var targetChannel:String = "",

        var downloadUrl: String = "",
        var downloadFileId: Int = 0,
        var downloadFileLength: Long = 0L,
        var downloadFileMd5: String = "",
        var estimatedDownloadFileLength: Long = 0L,

        var downloadPatchUrl: String = "",
        var downloadPatchFileId: Int = 0,
        var downloadPatchLength: Long = 0L,
        var downloadPatchMd5: String = "",
        var estimatedDownloadPatchLength: Long = 0L,

        var customInfo: String = ""
)
