package com.quadavio.cloud.core.model

/**
 * Version update action enum
 */
enum class VersionUpdateAction {
    /** current version is latest */
    IS_LATEST_VERSION,

    /** force update */
    FORCE_UPDATE,

    /** not force update (optional update) */
    NOT_FORCE_UPDATE,

    /** version check failed */
    ERROR
}
