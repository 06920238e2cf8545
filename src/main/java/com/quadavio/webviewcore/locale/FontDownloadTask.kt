/*
 * Downloads one font URL into the shared cache folder and skips the work when the cached file
 * already matches the server's size. A HEAD request supplies the expected Content-Length, and
 * without it the task gives up. Otherwise up to three GET attempts stream the body into the temp
 * folder, and the file moves into the cache only if its length matches. finishCallback is called
 * before each normal return so FontDownloadManager can lower its per-language count.
 */
package com.quadavio.webviewcore.locale

import com.quadavio.webviewcore.log.ULog
import com.quadavio.webviewcore.utils.FormatUtils
import com.quadavio.webviewcore.utils.ThrowableExt
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FontDownloadTask(
    private val fontUrl: String,
    private val finishCallback: () -> Unit
) : Runnable {

    private val okHttpClient = OkHttpClient()

    private val fileName = FormatUtils.getFileName(fontUrl)

    override fun run() {
        val cacheFontPath = "${FontDownloadManager.fontCachePath}/${fileName}"
        val tempCacheFontPath = "${FontDownloadManager.fontTempCachePath}/${fileName}"
        val lengthRequest = Request.Builder().url(fontUrl).head().build()
        val expectedLength = executeRequestWithRetry(lengthRequest)?.use { response ->
            if (response.isSuccessful) {
                // A missing header maps to -1, the same value used for a failed request, so both
                // end the task below; a header of 48210 gives 48210L.
                val result = response.header("Content-Length")?.toLong() ?: -1L
                ULog.d("$fileName expect length $result")
                result
            } else -1L
        } ?: -1L

        if (expectedLength == -1L) {
            ULog.e("$fileName expect length request fail")
            finishCallback()
            return
        }

        val currentFontFile = File(cacheFontPath)
        // A cached file counts as complete by byte length alone, so a file of any other size is
        // replaced by the download below.
        if (currentFontFile.exists() && currentFontFile.length() == expectedLength) {
            ULog.i("$fileName has downloaded")
            finishCallback()
            return
        } else {
            ULog.i("$fileName local length: ${currentFontFile.length()}")
        }

        // return@next below abandons only the current attempt, while the plain return leaves run
        // entirely, since use is inline.
        for (i in 0..2) {
            val request = Request.Builder().url(fontUrl).get().build()
            ULog.d("start download file $fileName")
            executeRequestWithRetry(request)?.use next@{ response ->
                try {
                    val body = response.body ?: run {
                        ULog.e("$fileName request body is empty")
                        return@next
                    }
                    File(tempCacheFontPath).createNewFile()
                    body.byteStream().use { inputStream ->
                        FileOutputStream(tempCacheFontPath).use { outputStream ->
                            val buffer = ByteArray(8192)
                            var bytesRead: Int
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                            outputStream.flush()
                        }
                    }

                    val tempFontFile = File(tempCacheFontPath)
                    // A short or oversized body is deleted here, so it never reaches the cache
                    // path.
                    if (!tempFontFile.exists() || tempFontFile.length() != expectedLength) {
                        ULog.e("$fileName download finish but length ${tempFontFile.length()}")
                        // delete wrong file
                        tempFontFile.delete()
                        return@next
                    }

                    ULog.i("$fileName download finish")
                    // Writing to temp and then renaming means the cache path is reached only after
                    // the length check passes.
                    tempFontFile.renameTo(File(cacheFontPath))
                    finishCallback()
                    return
                } catch (e: Exception) {
                    ULog.e("$fileName read exception: ${ThrowableExt.stackTraceToString(e)}")
                    // delete wrong file
                    File(tempCacheFontPath).apply {
                        if (exists()) {
                            delete()
                        }
                    }
                }
            }
        }
        // all attempts failed, release the running flag
        finishCallback()
    }

    /**
     * Sends the request up to three times and returns the first successful response; error status
     * codes and exceptions are logged, and null means all three tries failed.
     */
    private fun executeRequestWithRetry(request: Request) : Response? {
        for (i in 0..2) {
            try {
                val response = okHttpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    return response
                } else {
                    ULog.e("execute request: ${request.url} failed: ${response.code}")
                }
            } catch (e: Exception) {
                ULog.e("execute request: ${request.url} exception: ${ThrowableExt.stackTraceToString(e)}")
            }
        }
        return null
    }

}
