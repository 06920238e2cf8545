package com.quadavio.cloud.endfield.score

/**
 * 端侧设备评分规则配置（与 assets/SettingRules*.json 一一对应）。
 *
 * 规则以"正则匹配后命中即返回对应分数"为核心；首个命中的规则
 * 决定该设备的预测评分。
 */
data class DeviceScoreRules(
    /** 兜底分数（任何规则均未命中时使用） */
    val DefaultAndroidScore: Int = FALLBACK_ANDROID_SCORE,
    /** Android SoC 白名单（字段 `androidWhiteList`） */
    val androidWhiteList: List<ScoreRule>? = null,
    /** Android GPU 规则 */
    val androidGPUWhiteList: List<ScoreRule>? = null,
    /** Android CPU 规则 */
    val androidCPUWhiteList: List<ScoreRule>? = null,
    /** 附加高通 Adreno GPU 规则（同样按 GPU 渲染器名匹配） */
    val adrenoRulesList: List<ScoreRule>? = null,
    /** 附加 Mali GPU 规则 */
    val maliRulesList: List<ScoreRule>? = null,
    /** 附加 PowerVR GPU 规则 */
    val powerVRRulesList: List<ScoreRule>? = null,
) {
    /**
     * 把多个 GPU 相关规则列表合并为一个顺序列表：
     * `androidGPUWhiteList` → `adrenoRulesList` → `maliRulesList` → `powerVRRulesList`，
     * 命中即返回，不合并分数。
     */
    fun androidGpuRules(): List<ScoreRule> {
        // Lists are concatenated in this order, so on overlap an earlier list wins. Null lists are
        // skipped; an empty result matches nothing.
        return buildList {
            androidGPUWhiteList?.let { addAll(it) }
            adrenoRulesList?.let { addAll(it) }
            maliRulesList?.let { addAll(it) }
            powerVRRulesList?.let { addAll(it) }
        }
    }

    /**
     * Used both when the field is absent and when the rules fail to load.
     */
    companion object {
        /** 规则加载失败时的兜底分数 */
        const val FALLBACK_ANDROID_SCORE = 300
    }
}
