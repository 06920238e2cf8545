/*
 * Loads a local client configuration once and exposes the package name it declares. initLocal is a
 * suspend entry point that returns at once after a load has finished and lets concurrent callers
 * await a load already in flight. It prefers a config supplied by HGSDKSetupConfigV2; otherwise it
 * reads on the IO dispatcher from a Base64 string in BuildConfig and falls back to an assets JSON
 * file. parseConfig copies packageName from the common object, and isTapTapPackage compares it to
 * a fixed value.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.quadavio.platform.hgsdk.BuildConfig
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

object HGSDKClientConfigV2 {

    private const val TAG = "SDKLocalConfigV2"

    private const val ASSETS_FILE_NAME = "hgsdk_client_config.json"

    private const val KEY_PACKAGE_NAME = "packageName"
    private const val KEY_PUBLIC_COMMON = "common"

    private const val PACKAGE_TAP = "android.tap"

    /**
     * Non-null only while the IO load runs, so a second caller awaits it instead of starting
     * another load.
     */
    private var loadJob: Deferred<Boolean>? = null
    private var isLoaded = false

    //游戏包名
    var packageName: String? = null
        private set

    suspend fun initLocal(context: Context,from:String) : Boolean {
        if (isLoaded) {
            log("$from:LocalConfig already loaded")
            return true
        }
        val job = loadJob
        if (job != null) {
            log("$from:LocalConfig waiting for existing load")
            return job.await()
        }
        //如果通过SDKSetup接进来的话，客户端走这种方式
        HGSDKSetupConfigV2.getLocalConfig(ASSETS_FILE_NAME)?.let {
            log("$from:LocalConfig load from setup config")
            parseConfig(it,from)
            isLoaded = true
            return true
        }
        log("$from:LocalConfig start a new job")
        return CoroutineScope(Dispatchers.IO).async {
            //先从字符串找
            val localConfig = loadFromGradle(from) ?: loadFromAssets(context,from)
            parseConfig(localConfig,from)
            return@async true
        }.also {
            loadJob = it
        }.await().also {
            isLoaded = it
            loadJob = null
            log("$from:LocalConfig end:$isLoaded")
        }
    }

    //通过字符串获取
    internal fun loadFromGradle(from: String): JSONObject? {
        try {
            return if (!TextUtils.isEmpty(BuildConfig.SDK_CLIENT_CONFIG)) {
                String(Base64.decode(
                    BuildConfig.SDK_CLIENT_CONFIG,
                    Base64.DEFAULT
                )).also {
                    log("$from:loadFromGradle $it")
                }.let {
                    JSONObject(it)
                }
            } else {
                log("$from:loadFromGradle null")
                null
            }
        } catch (throwable: Throwable) {
            error("$from:loadFromGradle exception",throwable)
        }
        return null
    }

    //通过assets文件夹获取
    internal fun loadFromAssets(context: Context,from: String): JSONObject? {
        val stringBuilder = StringBuilder()
        try {
            BufferedReader(InputStreamReader(context.assets.open(ASSETS_FILE_NAME))).run {
                var line = readLine()
                // Lines are appended without separators, which JSON tolerates because line breaks
                // only separate tokens.
                while (line != null) {
                    stringBuilder.append(line)
                    line = readLine()
                }
            }.also {
                return stringBuilder.toString().also {
                    log("$from:loadFromAssets $it")
                }.let {
                    JSONObject(it)
                }
            }
        } catch (notFound: FileNotFoundException) {
            // A missing assets file is logged at debug level as an expected case rather than as an
            // error.
            log("$from:loadFromAssets failed by FileNotFoundException")

        } catch (throwable: Throwable) {
            error("$from:loadFromAssets throwable",throwable)
        }
        return null
    }

    internal fun parseConfig(jsonObject: JSONObject?,from:String) {
        // A null input or a missing common object sets packageName to null, while a common object
        // without packageName sets it to an empty string.
        val jsonObject = jsonObject?.optJSONObject(KEY_PUBLIC_COMMON)
        packageName = jsonObject?.optString(KEY_PACKAGE_NAME)
    }

    fun isTapTapPackage(): Boolean {
        // With the constant on the left, a null packageName gives false.
        return PACKAGE_TAP == packageName
    }

    private fun log(msg: String) {
        ULog.d(TAG, msg)
    }

    private fun error(msg: String, tr: Throwable) {
        ULog.e(TAG, msg, tr)
    }
}
