/*
 * Command envelope pairing an event id and string key with a payload of any type.
 */
package com.quadavio.cloud.core.model

data class AppCommandModel<T>(
    val eventId: Int = 0,
    val key: String = "",
    val data: T,
)
