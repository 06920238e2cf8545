/*
 * Serializable id-name pair nested in ShareData; missing keys decode to defaults.
 */
package com.quadavio.sklandsdk

import kotlinx.serialization.Serializable

@Serializable
public data class Tag(
    val id: String = "",
    val name: String = ""
)
