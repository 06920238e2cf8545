/*
 * Gathers the string keys for policy and license URLs, so every lookup shares one spelling.
 */
package com.quadavio.cloud.config.model

object ConfigConstants {
    const val PRIVACY_POLICY = "privacyPolicyUrl"
    const val CHILDREN_PRIVACY = "childrenPrivacyUrl"
    const val PERSONAL_INFO_COLLECTION = "personalInfoCollectionUrl"
    const val THIRD_PARTY_INFO = "thirdPartyInfoUrl"
    const val GAME_LICENSE = "gameLicenseUrl"
}
