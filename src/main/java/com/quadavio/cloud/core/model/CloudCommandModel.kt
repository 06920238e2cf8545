/*
 * Command with a string payload and a cloud launch id; every field has a default.
 */
package com.quadavio.cloud.core.model

data class CloudCommandModel(
    val eventId: Int = 0,
    val key: String = "",
    val data: String = "",
    val cloudLaunchId: String = ""
)
