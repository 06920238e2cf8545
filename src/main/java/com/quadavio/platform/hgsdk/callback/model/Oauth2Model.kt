/*
 * Immutable result holding code, message and status, along with an OAuth2 code and token.
 */
package com.quadavio.platform.hgsdk.callback.model

data class Oauth2Model(
    val code: Int,
    val msg: String,
    val status: Int,
    val oauth2Code: String,
    val oauth2Token: String,
)
