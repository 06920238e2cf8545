/*
 * Shared string constants for remote config: a default platform key and two app-config keys.
 */
package com.quadavio.cloud.config.model

object RemoteConfigProtocol {
    const val DEFAULT_PLATFORM = "default"
    const val U8DEMO_APP_CONFIG = "app_config_u8demo"
    const val ENDFIELD_APP_CONFIG = "app_config_endfield"
    /**
     * Format template that takes an integer, two strings and a boolean, in that order.
     */
    const val DEFAULT_CMD_LINE =
        "-cloud_platform=%d -cloud_display_resolution=%s -cloud_safe_area=%s -cloud_is_web=%b"
}
