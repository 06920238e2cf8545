/*
 * Stores the banner group list as one JSON file in the app's files directory, wrapped in a
 * BannerData payload for Gson. readAsync and writeAsync pass the private read and write to
 * ThreadUtil under the same queue name. readAsync then posts the result to the UI thread. Both
 * sides log their exceptions and swallow them. A missing, unreadable or unparsable file gives an
 * empty list, and a failed write is only logged.
 */
package com.quadavio.cloud.home.banner

import android.content.Context
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.core.retrofit.response.BannerData
import com.quadavio.cloud.core.retrofit.response.BannerGroup
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.home.utils.homeLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Banner payload 落 [Context.getFilesDir] 下的 JSON 缓存。读写均切到 [ThreadUtil] 串行队列,
 * 避免阻塞主线程。
 */
@Singleton
class BannerCacheStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * The path is built lazily, on first use inside read or write, and those two run only inside
     * queued work.
     */
    private val cacheFile: File by lazy {
        File(context.filesDir, FILE_NAME)
    }

    /** 异步读取完整的 [BannerGroup] 列表(含版本号),回调在 UI 线程。读取失败回空集合。 */
    fun readAsync(onLoaded: (List<BannerGroup>) -> Unit) {
        ThreadUtil.executeSerial(SERIAL_QUEUE) {
            val groups = read()
            ThreadUtil.postToUiThread { onLoaded(groups) }
        }
    }

    /** 异步写入完整的 [BannerGroup] 列表(含版本号),序列化 / IO 切到子线程。 */
    fun writeAsync(groups: List<BannerGroup>) {
        ThreadUtil.executeSerial(SERIAL_QUEUE) {
            write(groups)
        }
    }

    private fun read(): List<BannerGroup> {
        return try {
            // A file that doesn't exist yet returns an empty list directly and logs no error. This
            // return leaves read from inside the try.
            if (!cacheFile.exists()) return emptyList()
            val json = cacheFile.readText()
            // Gson returns null for empty content, and groups may also be null. Both cases become
            // an empty list.
            val payload = GsonFactory.gson.fromJson(json, BannerData::class.java)
            (payload?.groups ?: emptyList()).also {
                homeLogger.d(TAG, "read() groups=${it.size}")
            }
        } catch (e: Exception) {
            homeLogger.e(TAG, "read() error=$e")
            emptyList()
        }
    }

    private fun write(groups: List<BannerGroup>) {
        try {
            val payload = BannerData(groups = groups)
            val json = GsonFactory.gson.toJson(payload)
            // writeText replaces the whole file, so each write stores exactly the list passed in,
            // not a delta.
            cacheFile.writeText(json)
            homeLogger.d(TAG, "write() groups=${groups.size}")
        } catch (e: Exception) {
            homeLogger.e(TAG, "write() error=$e")
        }
    }

    companion object {
        private const val TAG = "BannerCacheStore"

        /** 串行队列名。 */
        private const val SERIAL_QUEUE = "BannerCache"

        private const val FILE_NAME = "banner.json"
    }
}
