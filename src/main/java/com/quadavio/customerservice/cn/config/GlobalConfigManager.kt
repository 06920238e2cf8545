/*
 * Holds process-wide SDK settings and the parsed LocalConfig that other code reads when opening
 * the customer service page. The config comes either from a JSON object the caller passes to
 * setupSDKConfig or from an assets file read by loadLocalConfig. Each successful call replaces
 * localConfig, and hasLocalConfigLoaded reports whether one has been stored. The language, token
 * and serverId fields are plain mutable state that is read later when the page URL is built.
 */
package com.quadavio.customerservice.cn.config

import android.content.Context
import com.quadavio.customerservice.cn.utils.ULog
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

object GlobalConfigManager {
    private const val TAG = "GlobalConfigManager"
    private const val CONFIG_FILE_NAME = "customerservice_config_cn.json"

    const val DEFAULT_LANGUAGE = "zh-cn"
    const val SDK_REGION_TAG_CN = "cn"
    const val SDK_REGION_TAG_SG = "sg"

    var region: String? = null
    var channel: Int = 0
    var env: String? = null

    var language: String = ""
    var u8Token: String = ""
    var hgToken: String = ""
    var serverId: String = ""    // 服务器id

    // 解析传入的业务配置
    fun setupSDKConfig(businessConfig: JSONObject) {

        try {
            // The JSONObject overload catches its own errors and still returns a LocalConfig, so
            // this stores a config even when the configs key is absent.
            localConfig = LocalConfig.parseConfig(businessConfig)
        } catch (e: Exception) {
            ULog.e(TAG, e)
        }
    }

    //判断本地配置文件是否加载完成
    fun hasLocalConfigLoaded(): Boolean {
        return localConfig != null
    }

    var localConfig: LocalConfig? = null

    /**
     * 加载本地assets目录下的json配置文件
     */
    fun loadLocalConfig(context: Context?) {
        if (context == null) {
            return
        }
        val stringBuilder: StringBuilder = StringBuilder()
        try {
            val bf = BufferedReader(
                InputStreamReader(
                    context.assets.open(CONFIG_FILE_NAME)
                )
            )
            var line: String?
            while ((bf.readLine().also { line = it }) != null) {
                // Lines are joined without separators, which JSON parsing tolerates.
                stringBuilder.append(line)
            }
            localConfig = LocalConfig.parseConfig(stringBuilder.toString())

        } catch (e: Exception) {
            // A missing asset or malformed JSON lands here, and localConfig keeps its previous
            // value.
            ULog.e(TAG, "loadLocalConfig(): exception: $e")
        }
    }
}
