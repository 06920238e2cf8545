/*
 * Serializable record of share fields (text, numeric ids, flags, image strings, Tag list); null
 * defaults let decoding accept input missing any key.
 */
package com.quadavio.sklandsdk

import kotlinx.serialization.Serializable

@Serializable
public data class ShareData(
    val title: String? = null,
    val content: String? = null,
    val gameId: Int? = null,
    val cateId: Int? = null,
    val viewKind: Int? = null,
    val isOrigin: Boolean? = null,
    val images: List<String>? = null,
    val tagList: List<Tag>? = null
)
