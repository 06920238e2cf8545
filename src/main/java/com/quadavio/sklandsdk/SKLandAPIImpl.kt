/*
 * Shares a post to another app through a deep link. check validates the input and preprocess trims
 * the tags. The result is then serialized to JSON, Base64-encoded, URL-encoded and sent as the
 * data query parameter of an ACTION_VIEW intent. Failures log and return false instead of
 * throwing.
 */
package com.quadavio.sklandsdk

import android.content.Context
import android.content.Intent
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import androidx.core.net.toUri
import java.net.URLEncoder
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class SKLandAPIImpl(private val context: Context): ISKLandAPI {
    override fun isSKLandInstalled(): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, so the catch is what turns a
            // missing app into false.
            context.packageManager.getPackageInfo("com.quadavio.skland", 0) != null
        } catch (e: Exception) {
            false
        }
    }

    override fun redirectToSKLandDownloadPage() {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, "https://m.share.example".toUri())
        )
    }

    override fun sharePostToSKLand(data: ShareData, launchSource: String): Boolean {
        if (!check(data)) return false
        return try {
            val processedData = preprocess(data)
            val jsonString = Json.encodeToString(processedData)
            // NO_WRAP keeps the Base64 text on one line. URL encoding then escapes plus, slash and
            // equals signs, which would otherwise alter the query string.
            val encodedData = Base64.encodeToString(jsonString.toByteArray(), Base64.NO_WRAP)
            val encodedDataUrlEncoded = URLEncoder.encode(encodedData, "utf-8")
            val shareUrl = "skland://edit/publish?data=$encodedDataUrlEncoded&launch_source=$launchSource"
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_VIEW
            sendIntent.data = shareUrl.toUri()
            context.startActivity(sendIntent)
            true
        } catch (e: Exception) {
            // Errors from serialization, from encoding and from startActivity, such as no activity
            // handling the deep link, all end here.
            Log.d(LOG_TAG, e.toString())
            false
        }
    }

    private fun check(data: ShareData): Boolean {
        if (!isSKLandInstalled()) {
            Log.d(LOG_TAG, "skland is not installed")
            return false
        }
        // Null title or content is allowed; only a present string longer than 40 or 500 characters
        // fails.
        data.title?.let {
            if (it.length > 40) {
                Log.d(LOG_TAG, "title character limit: 40")
                return false
            }
        }
        data.content?.let {
            if (it.length > 500) {
                Log.d(LOG_TAG, "content character limit: 500")
                return false
            }
        }
        if (data.gameId == null) {
            Log.d(LOG_TAG, "gameId cannot be null")
            return false
        }
        if (data.cateId == null) {
            Log.d(LOG_TAG, "cateId cannot be null")
            return false
        }
        if (data.viewKind == null) {
            Log.d(LOG_TAG, "viewKind cannot be null")
            return false
        }
        // Only the first image URI is opened, and this block's result becomes check's result. A
        // null or empty image list falls through to true.
        data.images?.firstOrNull()?.let {
            var fileDescriptor: ParcelFileDescriptor? = null
            return try {
                fileDescriptor = context.contentResolver.openFileDescriptor(it.toUri(), "r")
                Log.d(LOG_TAG, "$LOG_TAG --> file size: ${fileDescriptor?.statSize ?: -1}")
                // The limit is 20 * 1024 * 1000 = 20,480,000 bytes; an unknown size of -1 passes.
                if ((fileDescriptor?.statSize ?: -1) > 20 * 1024 * 1000) {
                    Log.d(LOG_TAG, "$LOG_TAG --> file size too large")
                    false
                } else {
                    true
                }
            } catch (e: Exception) {
                Log.d(LOG_TAG, e.toString())
                false
            } finally {
                fileDescriptor?.close()
            }
        }
        return true
    }

    private fun preprocess(data: ShareData): ShareData {
        // Tags beyond five are dropped through a data class copy, so seven tags keep the first
        // five.
        val tags = data.tagList
        if (tags != null && tags.size > 5) {
            return data.copy(tagList = tags.subList(0, 5))
        }
        return data
    }

    companion object {
        private const val LOG_TAG = "skland sharesdk"
    }

}
