package com.quadavio.gameupdate.model

/**
 * @param downloadPath 下载路径
 */
data class GameUpdateConfig(
    val downloadPath: String = ""
) {
}
