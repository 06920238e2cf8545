/*
 * Declares eight named trigger values with no fields or behavior.
 */
package com.quadavio.cloud.cloudgame.message

enum class ServerMessagePollTrigger {
    DEFAULT,
    PERIODIC,
    AFTER_CDKEY_EXCHANGE,
    ON_RESUME_HOME,
    ON_RESUME_PLAY_GAME,
    ON_START_GAME,
    ON_OPEN_GAME_SETTING,
    AFTER_CLOUD_PAY
}
