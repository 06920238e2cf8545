/*
 * Holds one poll result: the running period number and the per-key Float averages.
 */
package com.quadavio.cloud.cloudgame.bridge

import org.json.JSONObject

data class MinuteStatistics(
    val minuteCount: Int,
    val avgData: JSONObject
)
