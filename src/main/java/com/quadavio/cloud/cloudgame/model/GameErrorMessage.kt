/*
 * Carries a game error code and message, plus an optional extra payload.
 */
package com.quadavio.cloud.cloudgame.model

data class GameErrorMessage(val code: Int, val message: String, val other: Any? = null)
