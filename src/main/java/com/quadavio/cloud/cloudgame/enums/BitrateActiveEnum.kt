/*
 * Assigns integer codes to three bitrate tiers, from UHD 2 to SD 0.
 */
package com.quadavio.cloud.cloudgame.enums

enum class BitrateActiveEnum(val value: Int) {
    UHD(2),
    HD(1),
    SD(0)
}
