/*
 * Holds min/max bitrate ranges for each bitrate level and looks one up by the active bitrate mode.
 * applyBitrateRange swaps in a whole new map built from config. bitrateOf reads that map once,
 * falls back to the 1080 level, and then falls back to built-in defaults.
 */
package com.quadavio.cloud.cloudgame

import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.enums.BitrateLevelEnum
import com.quadavio.cloud.cloudgame.model.CGBitrate
import com.quadavio.cloud.config.model.BitrateLevelConfig
import com.quadavio.cloud.config.model.BitrateRangeConfig

object BitrateHelper {

    @Volatile
    var bitrateList: Map<BitrateLevelEnum, List<CGBitrate>> = mapOf(
        BitrateLevelEnum.LEVEL_1080 to BitrateLevelConfig().toBitrateList(),
        BitrateLevelEnum.LEVEL_1080_PLUS to BitrateLevelConfig().toBitrateList()
    )
        private set

    @Volatile
    var currentBitrateLevel: BitrateLevelEnum = BitrateLevelEnum.LEVEL_1080

    fun bitrateOf(modeValue: Int): CGBitrate {
        // An unknown mode value is treated as UHD.
        val mode = BitrateActiveEnum.entries.firstOrNull { it.value == modeValue } ?: BitrateActiveEnum.UHD
        val level = currentBitrateLevel
        // Reading the volatile map once keeps the lookup consistent even if applyBitrateRange
        // replaces it meanwhile.
        val snapshot = bitrateList
        // The mode's value is the index into the three-entry list, which is ordered low, standard,
        // high.
        return snapshot[level]?.getOrNull(mode.value) ?: defaultBitrate(snapshot, mode)
    }

    private fun defaultBitrate(snapshot: Map<BitrateLevelEnum, List<CGBitrate>>, mode: BitrateActiveEnum): CGBitrate {
        val defaultBitrateLevel = BitrateLevelEnum.LEVEL_1080
        // The last fallback indexes directly, without getOrNull.
        return snapshot[defaultBitrateLevel]?.getOrNull(mode.value) ?: BitrateLevelConfig().toBitrateList()[mode.value]
    }

    fun applyBitrateRange(rangeConfig: BitrateRangeConfig) {
        bitrateList = mapOf(
            BitrateLevelEnum.LEVEL_1080 to rangeConfig.levelNormal.toBitrateList(),
            BitrateLevelEnum.LEVEL_1080_PLUS to rangeConfig.levelPlus.toBitrateList()
        )
    }

    private fun BitrateLevelConfig.toBitrateList(): List<CGBitrate> {
        return listOf(
            CGBitrate(low.max, low.min),
            CGBitrate(standard.max, standard.min),
            CGBitrate(high.max, high.min)
        )
    }

}
