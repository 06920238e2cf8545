package com.quadavio.cloud.core.model

/**
 * Result model for version check
 *
 * @param action The suggested action for update
 */
data class VersionCheckResult(
    val action: VersionUpdateAction,
    val errorCode: Int,
    val version: String = ""
)
