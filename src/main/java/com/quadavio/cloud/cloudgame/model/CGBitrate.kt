/*
 * Holds an upper and lower bitrate limit as a pair of ints.
 */
package com.quadavio.cloud.cloudgame.model

data class CGBitrate(val bitrateMax: Int, val bitrateMin: Int)
