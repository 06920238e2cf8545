/*
 * Moves files and deletes them with retries. moveFile creates the target's parent directories and
 * then does a single rename, so it returns false instead of copying when the rename fails.
 * deleteRecursivelySafely is a suspend function that tries up to maxAttempts times, waits 100 ms
 * by coroutine delay between tries, and treats a file that is already absent as success.
 */
package com.quadavio.gameupdate.utils

import java.io.File
import kotlinx.coroutines.delay

object FileUtils {
    /**
     * Move file to targetPath, creating missing parent directories
     */
    fun moveFile(originPath: String, targetPath: String): Boolean {

        val parentFile = File(targetPath).parentFile
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs()
        }

        val originFile = File(originPath)
        return originFile.renameTo(File(targetPath))
    }

    suspend fun deleteRecursivelySafely(file: File, maxAttempts: Int = 3): Boolean {
        for (i in 0 until maxAttempts) {
            if (!file.exists()) {
                return true
            }
            try {
                val result = if (file.isDirectory) {
                    file.deleteRecursively()
                } else {
                    file.delete()
                }
                // A false result is still accepted when the file is gone, so a retry happens only
                // while the file exists.
                if (result || !file.exists()) {
                    return true
                } else {
                    LogHelper.e("delete file failed, retry: $i, path: ${file.absolutePath}")
                }
            } catch (e: AssertionError) {
                LogHelper.e("delete file assertion error, retry: $i, path: ${file.absolutePath}, ${e.stackTraceToString()}")
            } catch (e: Exception) {
                LogHelper.e("delete file exception, retry: $i, path: ${file.absolutePath}, ${e.stackTraceToString()}")
            }
            // There is no wait after the last attempt, so the default of 3 attempts waits at most
            // twice for 100 ms.
            if (i < maxAttempts - 1) {
                delay(100)
            }
        }
        if (file.exists()) {
            LogHelper.e("delete file finally failed: ${file.absolutePath}")
            return false
        }
        return true
    }
}
