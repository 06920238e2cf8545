/*
 * Holds the notification title texts shown while downloading and while paused.
 */
package com.quadavio.gameupdate.model

data class NotificationTitleConfig
(
    val downloading: String = "",
    val pause: String = ""
)
