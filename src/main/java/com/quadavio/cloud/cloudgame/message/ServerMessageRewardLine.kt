/*
 * Immutable holder for one reward line; the icon type defaults to UNKNOWN and the limit flag to
 * false.
 */
package com.quadavio.cloud.cloudgame.message

data class ServerMessageRewardLine(
    val label: String,
    val quantityText: String,
    val unit: String,
    val iconType: ServerMessageDurationIconType = ServerMessageDurationIconType.UNKNOWN,
    val freeTimeReachedLimit: Boolean = false,
)
