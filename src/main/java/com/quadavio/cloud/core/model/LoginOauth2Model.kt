/*
 * Holds an OAuth2 code and token pair, both defaulting to empty.
 */
package com.quadavio.cloud.core.model

data class LoginOauth2Model(
    val code: String = "",
    val token: String = ""
)
