/*
 * Computes a device score once per process and caches it. Rules are lazily parsed with Gson from
 * an asset; if they are missing, the score is FALLBACK_ANDROID_SCORE (300). Otherwise the
 * normalized SoC name, the GPU renderer and the CPU info are tried in that order, and the first
 * rule that matches returns its targetScore. If nothing matches, or an exception is thrown,
 * DefaultAndroidScore is returned.
 */
package com.quadavio.cloud.endfield.score

import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.endfield.appLogger

/**
 * 端侧统一的设备评分辅助工具。
 *
 * 规则从 assets 中的 SettingRules JSON 读取，本地用其中的
 * Android SoC/GPU/CPU 白名单规则来计算设备档位。
 */
object DeviceScoreHelper {

    private const val TAG = "DeviceScoreHelper"

    private const val RULES_ASSET_NAME = "SettingRules20260518.json"

    /**
     * The cache check is unlocked, so concurrent first calls may each compute and write a score.
     */
    @Volatile
    private var cachedScore: Int? = null

    /**
     * Matches "(tm)" or "(r)" in any letter case, or the ™ and ® symbols.
     */
    private val TRADEMARK_REGEX = Regex("\\((?:tm|r)\\)|[™®]", RegexOption.IGNORE_CASE)
    private val MULTI_SPACE_REGEX = Regex("\\s+")

    fun computeDeviceScore(): Int {
        cachedScore?.let { return it }
        val score = doComputeDeviceScore()
        cachedScore = score
        return score
    }

    // ==================== 规则缓存 ====================
    private val rules: DeviceScoreRules? by lazy { loadRules() }

    // ==================== 评分算法 ====================

    private fun doComputeDeviceScore(): Int {
        // rules is null when loadRules failed.
        val r = rules ?: return DeviceScoreRules.FALLBACK_ANDROID_SCORE
        return try {
            // 优先级：SOC 白名单 > GPU 规则 > CPU 规则 > 默认分
            val soc = DeviceUtils.getSocName()
            matchScore(soc, r.androidWhiteList)?.let {
                appLogger.i(TAG, "matched by soc=$soc, score=$it")
                return it
            }

            val gpu = DeviceUtils.getGpuRenderer()
            matchScore(gpu, r.androidGpuRules())?.let {
                appLogger.i(TAG, "matched by gpu=$gpu, score=$it")
                return it
            }

            val cpu = DeviceUtils.getCpuInfo()
            matchScore(cpu, r.androidCPUWhiteList)?.let {
                appLogger.i(TAG, "matched by cpu=$cpu, score=$it")
                return it
            }

            appLogger.i(
                TAG,
                "no rule matched, use default. soc=$soc, gpu=$gpu, cpu=$cpu, score=${r.DefaultAndroidScore}"
            )
            r.DefaultAndroidScore
        } catch (e: Exception) {
            appLogger.d(TAG, "doComputeDeviceScore() exception=$e")
            r.DefaultAndroidScore
        }
    }

    /**
     * 在给定规则列表中顺序匹配，返回首个命中规则的 targetScore；未命中返回 null。
     */
    private fun matchScore(value: String, ruleList: List<ScoreRule>?): Int? {
        // For example, "Mali-G78(TM)  MP20" becomes "Mali-G78  MP20" and then "Mali-G78 MP20".
        val text = normalize(value)
        // Returning null lets the caller fall through to the next source or to the default score.
        if (text.isBlank() || ruleList.isNullOrEmpty()) return null
        for (rule in ruleList) {
            // Blank patterns are skipped because an empty regex would match any text.
            if (rule.regexPattern.isBlank()) continue
            val matched = try {
                // contains matches anywhere in the text, not the whole string; each pattern is
                // compiled anew on every call, and an invalid pattern counts as no match.
                text.contains(Regex(rule.regexPattern))
            } catch (e: Exception) {
                appLogger.e(TAG, "invalid regex=${rule.regexPattern}, ${e.message}")
                false
            }
            // List order decides: the first hit wins even if a later rule has a higher score.
            if (matched) return rule.targetScore
        }
        return null
    }

    /**
     * 把设备信息字符串标准化：
     * - 去掉 ™ / ® / (tm) / (r) 等商标符号，避免类似 "Adreno™ 650" 导致正则不命中；
     * - 合并多余空格 & 去首尾空白。
     */
    private fun normalize(value: String): String =
        value.replace(TRADEMARK_REGEX, " ")
            .replace(MULTI_SPACE_REGEX, " ")
            .trim()

    /**
     * 从 assets 读取规则 JSON，解析失败返回 null（外层会直接走兜底分支）。
     */
    private fun loadRules(): DeviceScoreRules? {
        return try {
            // use closes the reader whether or not reading succeeds.
            val json = ContextHolder.getApplication().assets
                .open(RULES_ASSET_NAME)
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText() }
            GsonFactory.gson.fromJson(json, DeviceScoreRules::class.java)
        } catch (e: Exception) {
            appLogger.e(TAG, "loadRules failed: ${e.message}")
            null
        }
    }
}
