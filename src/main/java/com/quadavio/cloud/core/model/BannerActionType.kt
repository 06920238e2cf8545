/*
 * Decodes banner click-action codes; opensInAppPage is true for the in-app browser, store,
 * announcement and web portal actions, and false for no action, system browser and unspecified.
 */
package com.quadavio.cloud.core.model

enum class BannerActionType(val value: Int) {
    UNSPECIFIED(0),
    NO_ACTION(1),
    OPEN_IN_APP_BROWSER(2),
    OPEN_SYSTEM_BROWSER(3),
    OPEN_CLOUD_GAME_STORE(4),
    OPEN_CLOUD_ANNOUNCEMENT(5),
    OPEN_WEB_PORTAL(6);

    /** 是否需要打开应用内页面 */
    val opensInAppPage: Boolean
        get() = this == OPEN_IN_APP_BROWSER ||
                this == OPEN_CLOUD_GAME_STORE ||
                this == OPEN_CLOUD_ANNOUNCEMENT ||
                this == OPEN_WEB_PORTAL

    companion object {
        /**
         * Unknown codes map to UNSPECIFIED, never null.
         */
        fun from(value: Int): BannerActionType =
            entries.find { it.value == value } ?: UNSPECIFIED
    }
}
