/*
 * Schedules background downloads of the font files configured for the current language and tracks
 * how many downloads are still running for each language. init must run first: it picks the
 * external cache directory, falling back to the internal one, and empties the temp subfolder.
 * startDownloadFont reads the language from LocaleManager and does nothing while a count exists
 * for that language. Otherwise it hands one FontDownloadTask per non-empty URL to a three-thread
 * pool. Each task's callback lowers the count and removes the entry at zero, so a later call can
 * start that language again.
 */
package com.quadavio.webviewcore.locale

import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.log.ULog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object FontDownloadManager {

    const val FONT_CACHE_DIR = "web-font"
    const val FONT_TEMP_DIR = "temp"

    // 字体下载任务 执行标记
    private val fontDownloadFlagMap = ConcurrentHashMap<String, Int>()

    private val workThreadPool = Executors.newFixedThreadPool(3)

    var fontCachePath = ""
    var fontTempCachePath = ""

    @JvmStatic
    fun init() {
        val application = WebViewSdk.getApplication()
        val cacheRoot = application.externalCacheDir ?: application.cacheDir
        fontCachePath = cacheRoot.absolutePath + "/$FONT_CACHE_DIR"
        fontTempCachePath = "$fontCachePath/$FONT_TEMP_DIR"

        val tempCacheDir = File(fontTempCachePath)
        if (tempCacheDir.exists()) {
            // Partial files left in temp by an earlier run are discarded, while finished fonts in
            // the parent cache directory are kept.
            tempCacheDir.deleteRecursively()
        }
        tempCacheDir.mkdirs()
    }

    @JvmStatic
    fun startDownloadFont() {
        val curLanguage = LocaleManager.getInstance().getCurLanguage()
        ULog.d("startDownloadFont: $curLanguage")
        if (fontDownloadFlagMap.containsKey(curLanguage)) {
            ULog.i("$curLanguage font download task is running")
            return
        }
        val fontList = WebViewConfig.getCoreConfig().fontDownloadMap[curLanguage] ?: return

        fontList.forEach { eachFont ->
            if (eachFont.isEmpty()) return@forEach
            synchronized(fontDownloadFlagMap) {
                fontDownloadFlagMap[curLanguage] = (fontDownloadFlagMap[curLanguage] ?: 0) + 1
            }
            val task = FontDownloadTask(eachFont) {
                synchronized(fontDownloadFlagMap) {
                    fontDownloadFlagMap[curLanguage] = fontDownloadFlagMap[curLanguage]!! - 1
                    val execTaskCount = fontDownloadFlagMap[curLanguage]
                    if (execTaskCount != null && execTaskCount == 0) {
                        fontDownloadFlagMap.remove(curLanguage)
                    }
                }
            }
            workThreadPool.execute(task)
        }
    }
}
