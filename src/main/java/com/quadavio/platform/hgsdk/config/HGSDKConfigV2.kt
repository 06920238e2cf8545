/*
 * Loads a customer service URL and a scan-login URL once per process and exposes them as non-null
 * strings. initLocal returns early once a load has finished, and a caller arriving during an asset
 * read awaits that same Deferred. Otherwise it prefers a JSON section held by HGSDKSetupConfigV2
 * under the asset file name, and reads the bundled asset on the IO dispatcher only when no such
 * section exists. Both paths end in parse, which writes the backing fields only for non-empty
 * values.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * Local layered config v2.
 */
object HGSDKConfigV2 {
    private const val TAG = "SDKConfigV2"
    private const val KEY_PUBLIC_APP = "app"
    private const val KEY_PUBLIC_SCAN_URL = "scanUrl"
    private const val KEY_CUSTOMER_SERVICE_URL = "customerServiceUrl"
    private const val KEY_LOGIN = "login"
    private const val ASSETS_FILE_NAME = "hgsdk_config.json"

    /**
     * Null until parse sees a non-empty value; the getters below turn null into an empty string.
     */
    private var customerServiceUrlValue: String? = null
    private var scanUrlLoginValue: String? = null
    /**
     * Holds the asset read only while it runs and is cleared once that read completes.
     */
    private var loadJob: Deferred<Boolean>? = null
    private var isLoaded = false

    val customerServiceUrl: String
        get() = customerServiceUrlValue ?: ""

    val scanUrlLogin: String
        get() = scanUrlLoginValue ?: ""

    /**
     * Merge local layered config v2:
     * source 1: app.customerServiceUrl
     * source 2: scanUrl.login
     */
    suspend fun initLocal(context: Context, from: String): Boolean {
        if (isLoaded) {
            log("${from}:LocalConfig already loaded")
            return true
        }

        val startedJob = loadJob
        if (startedJob != null) {
            log("${from}:LocalConfig waiting for existing load")
            return startedJob.await()
        }

        val localConfigFromSetup = HGSDKSetupConfigV2.getLocalConfig(ASSETS_FILE_NAME)
        if (localConfigFromSetup != null) {
            log("${from}:LocalConfig load from setup config")
            parse(localConfigFromSetup, from)
            // The setup section replaces the asset entirely, and isLoaded is set without any
            // background work.
            return true.also { isLoaded = it }
        }

        log("${from}:LocalConfig start a new job")
        // The job always yields true, because loadFromAssets turns every failure into null and
        // parse ignores null, so a missing asset still marks the config loaded and later calls do
        // not read it again.
        val newJob = CoroutineScope(Dispatchers.IO).async {
            parse(loadFromAssets(context, from), from)
            true
        }
        loadJob = newJob
        val result = newJob.await()
        isLoaded = result
        loadJob = null

        log("${from}:LocalConfig end:$result")
        return isLoaded
    }

    private fun loadFromAssets(context: Context, from: String): JSONObject? {
        val stringBuilder = StringBuilder()
        return try {
            val reader = BufferedReader(InputStreamReader(context.assets.open(ASSETS_FILE_NAME)))
            var line: String? = ""
            // Lines are joined without their breaks, which JSON tolerates because a line break can
            // only appear as whitespace between tokens.
            while (reader.readLine().apply { line = this } != null) {
                stringBuilder.append(line)
            }
            val content = stringBuilder.toString()
            log("${from}:loadFromAssets $content")
            JSONObject(content)
        } catch (e: FileNotFoundException) {
            log("${from}:loadFromAssets failed by FileNotFoundException")
            null
        } catch (t: Throwable) {
            error("${from}:loadFromAssets throwable", t)
            null
        }
    }

    /**
     * Each key is read on its own, and optString yields an empty string when the key is absent, so
     * a missing or empty value keeps the previous one; for example
     * {"app":{"customerServiceUrl":"u"}} sets only the customer URL and leaves scanUrlLogin as it
     * was.
     */
    fun parse(jsonObject: JSONObject?, from: String) {
        val customerValue = jsonObject
            ?.optJSONObject(KEY_PUBLIC_APP)
            ?.optString(KEY_CUSTOMER_SERVICE_URL)
        if (!customerValue.isNullOrEmpty()) {
            log("$from parse url from data.app.$KEY_CUSTOMER_SERVICE_URL")
            customerServiceUrlValue = customerValue
        }

        val loginValue = jsonObject
            ?.optJSONObject(KEY_PUBLIC_SCAN_URL)
            ?.optString(KEY_LOGIN)
        if (!loginValue.isNullOrEmpty()) {
            scanUrlLoginValue = loginValue
        }
    }

    private fun log(msg: String) {
        ULog.d(TAG, msg)
    }

    private fun error(msg: String, t: Throwable) {
        ULog.e(TAG, msg, t)
    }
}
