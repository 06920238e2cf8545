/*
 * Groups five URL strings; each defaults to an empty string when no value is given.
 */
package com.quadavio.cloud.config.model

data class SplashProtocol(
    val childrenPrivacyUrl: String = "",
    val thirdPartyInfoUrl: String = "",
    val gameLicenseUrl: String = "",
    val privacyPolicyUrl: String = "",
    val personalInfoCollectionUrl: String = "",
)
