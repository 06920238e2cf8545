package com.quadavio.cloud.endfield.score

/**
 * 评分规则
 *
 * @param regexPattern 正则表达式规则
 * @param targetScore 目标分数
 */
data class ScoreRule(
    val regexPattern: String = "",
    val targetScore: Int = 0,
)
