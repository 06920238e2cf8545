/*
 * The single notice type carries an error code, a message and extra text.
 */
package com.quadavio.cloud.cloudgame.event

sealed class CloudNotice : CloudEvent.Notice {
    data class GameError(
        val code: Int,
        val message: String,
        val other: String,
    ) : CloudNotice()
}
