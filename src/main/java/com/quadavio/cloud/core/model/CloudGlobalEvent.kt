/*
 * Lists global event keys; every key string equals its entry name, so key and name() give the same
 * text.
 */
package com.quadavio.cloud.core.model

enum class CloudGlobalEvent(val key: String) {
    ResolutionChange("ResolutionChange"),
    BulletinEvent("BulletinEvent"),
    BulletinOpenEvent("BulletinOpenEvent"),
    WebPortalSchemeJump("WebPortalSchemeJump"),
    WebPortalOpenEvent("WebPortalOpenEvent"),
    PipelineConnected("PipelineConnected"),
    GamepadChange("GamepadChange"),
    SensorEvent("SensorEvent"),
    BackKeyEvent("BackKeyEvent"),
}
