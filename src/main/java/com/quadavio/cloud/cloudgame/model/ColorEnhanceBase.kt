/*
 * Describes one picture-quality mode by its level, display label and default flag. When no level
 * is given, the level is -1.
 */
package com.quadavio.cloud.cloudgame.model

/**
 * 画质模式数据
 */
data class ColorEnhanceBase(
    val level: Int = -1,
    val desc: String,
    val isDefault: Boolean = false,
) {
    // 仅按 level 判断相等
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ColorEnhanceBase
        return level == other.level
    }

    /**
     * hashCode uses only level, to match equals, so modes that differ only in desc or isDefault
     * count as one entry in hash sets and map keys.
     */
    override fun hashCode(): Int {
        return level.hashCode()
    }
}
