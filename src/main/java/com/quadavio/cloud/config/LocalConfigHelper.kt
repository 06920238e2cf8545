/*
 * Builds the app's LocalAppConfig from a JSON asset and derives values from the loaded config.
 * readAssetFile returns the asset text, and buildAppConfig parses its sections with Gson, falling
 * back to the DEV config on any error. RuntimeConfigManager supplies the current environment and
 * the loaded config that later calls read. getOneChannelGlobalConfig caches a small JSON of
 * appInfo fields on first use, and getSplashProtocol resolves a protocol URL from the loaded
 * splash section or from a templated default.
 */
package com.quadavio.cloud.config

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.quadavio.cloud.config.model.AppConfigInfo
import com.quadavio.cloud.config.model.CrashSightConfig
import com.quadavio.cloud.config.model.EventLogSdkConfig
import com.quadavio.cloud.config.model.GameConfigServer
import com.quadavio.cloud.config.model.LocalAppConfig
import com.quadavio.cloud.config.model.PageEntranceConfig
import com.quadavio.cloud.config.model.SdkInfo
import com.quadavio.cloud.config.model.SplashProtocol
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

object LocalConfigHelper {

    private const val TAG = "LocalAppConfigHelper"
    private const val KEY_REGION = "region"
    private const val KEY_GAME = "game"
    private const val KEY_CHANNEL = "channel"
    private const val KEY_SUBCHANNEL = "subChannel"
    private const val KEY_APP_INFO = "appInfo"
    private const val KEY_GAME_CONFIG = "gameConfig"
    private const val KEY_SPLASH_PROTOCOL = "splashProtocol"
    private const val KEY_ENTRANCE = "entrance"
    private const val KEY_SDK_CONFIG = "sdkConfig"
    private const val SPLASH_POLICY_URL =
        "https://user.cloudgame.example/protocol/plain/endfield_cloud/{protocol_type}"

    /**
     * Every line, the last one included, gets a trailing newline; any failure, such as a missing
     * asset, is printed and returns null.
     */
    fun readAssetFile(context: Context, fileName: String): String? {
        val stringBuilder = StringBuilder()
        try {
            val inputStream = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line).append("\n")
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return stringBuilder.toString()
    }

    /**
     * This is the fallback config. Its splash type names match no branch in getSplashProtocol, so
     * each becomes the template URL without reading RuntimeConfigManager; for example, "privacy"
     * gives .../endfield_cloud/privacy.
     */
    val DEV: LocalAppConfig = LocalAppConfig(
        AppConfigInfo("endfield", "cn", 1, "1"),
        GameConfigServer(),
        SplashProtocol(
            getSplashProtocol("children_privacy"),
            getSplashProtocol("thirdPartySharedInfo"),
            getSplashProtocol("service"),
            getSplashProtocol("privacy"),
            getSplashProtocol("personal_info_collection")
        ),
        PageEntranceConfig.default(),
        SdkInfo(
            EventLogSdkConfig(""),
            CrashSightConfig("YOUR_CRASHSIGHT_APP_ID", "YOUR_CRASHSIGHT_APP_KEY")
        )
    )

    /**
     * All five top-level keys are required. getJSONObject throws on a missing or non-object key,
     * and any such error returns DEV instead of a partial config.
     */
    fun buildAppConfig(configStr: String): LocalAppConfig {
        try {
            val jsonObject = JSONObject(configStr)
            val gson = Gson()
            val appInfo =
                gson.fromJson(jsonObject.getJSONObject(KEY_APP_INFO).toString(), AppConfigInfo::class.java)
            val gameConfig =
                gson.fromJson(jsonObject.getJSONObject(KEY_GAME_CONFIG).toString(), GameConfigServer::class.java)
            val splashProtocol =
                gson.fromJson(jsonObject.getJSONObject(KEY_SPLASH_PROTOCOL).toString(), SplashProtocol::class.java)
            val entrance =
                gson.fromJson(jsonObject.getJSONObject(KEY_ENTRANCE).toString(), PageEntranceConfig::class.java)
            val sdkConfigObj = jsonObject.getJSONObject(KEY_SDK_CONFIG)
            // Picks sdkConfig.prod only for PROD and sdkConfig.stable otherwise; for example,
            // STAGING reads "stable". A missing block also falls back to DEV.
            val sdkInfo = gson.fromJson(
                sdkConfigObj.getJSONObject(EnvironmentManager.getAppConfigEnvName(RuntimeConfigManager.environment)).toString(),
                SdkInfo::class.java
            )
            return LocalAppConfig(appInfo, gameConfig, splashProtocol, entrance, sdkInfo)
        } catch (e: Exception) {
            Log.e("ConfigModule", "buildAppConfig() ex=$e")
            return DEV
        }
    }

    /**
     * Set once by getOneChannelGlobalConfig and never cleared, so later changes to
     * localAppConfig.appInfo are not reflected.
     */
    @Volatile
    private var oneChannelGlobalConfig: JSONObject? = null

    fun getOneChannelGlobalConfig(): JSONObject {
        oneChannelGlobalConfig?.let { return it }
        val appInfo = RuntimeConfigManager.localAppConfig.appInfo
        val jsonObject = JSONObject().apply {
            put(KEY_REGION, appInfo.region)
            put(KEY_GAME, appInfo.game)
            put(KEY_CHANNEL, appInfo.channel)
            put(KEY_SUBCHANNEL, appInfo.subChannel)
        }
        oneChannelGlobalConfig = jsonObject
        return jsonObject
    }

    /**
     * Only the five camelCase keys consult the loaded splash URLs. An empty or null URL, or any
     * other type, yields the template with the type inserted; for example, "gameLicenseUrl" with
     * no URL gives .../endfield_cloud/gameLicenseUrl.
     */
    fun getSplashProtocol(type: String): String {
        val url = when (type) {
            "thirdPartyInfoUrl" -> RuntimeConfigManager.localAppConfig.splash.thirdPartyInfoUrl
            "privacyPolicyUrl" -> RuntimeConfigManager.localAppConfig.splash.privacyPolicyUrl
            "childrenPrivacyUrl" -> RuntimeConfigManager.localAppConfig.splash.childrenPrivacyUrl
            "personalInfoCollectionUrl" -> RuntimeConfigManager.localAppConfig.splash.personalInfoCollectionUrl
            "gameLicenseUrl" -> RuntimeConfigManager.localAppConfig.splash.gameLicenseUrl
            else -> ""
        }
        return if (!TextUtils.isEmpty(url)) url else SPLASH_POLICY_URL.replace("{protocol_type}", type)
    }
}
