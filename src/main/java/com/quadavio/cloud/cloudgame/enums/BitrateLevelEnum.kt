/*
 * Names two bitrate levels as plain constants with no attached value.
 */
package com.quadavio.cloud.cloudgame.enums

enum class BitrateLevelEnum {
    LEVEL_1080,
    LEVEL_1080_PLUS
}
