/*
 * Holds shared string keys, mostly short field names such as width, eventId or safeArea, plus one
 * fixed error text.
 */
package com.quadavio.cloud.cloudgame.enums

object CloudGameConstant {
    const val WIDTH = "width"
    const val HEIGHT = "height"
    const val TOP = "top"
    const val BOTTOM = "bottom"
    const val LEFT = "left"
    const val RIGHT = "right"
    const val IS_WEB = "isWeb"
    const val PLATFORM = "platform"
    const val CONTENT = "content"
    const val SUCCESS = "success"
    const val STATE = "state"
    const val EVENT_ID = "eventId"
    const val DATA = "data"
    const val MESSAGE = "message"
    /**
     * Unlike the other entries, this is a full sentence of text rather than a short
     * lower-camel-case key.
     */
    const val COMMAND_NOT_SUPPORT = "CloudCommand is not support by client"
    const val DISPLAY_RESOLUTION = "displayResolution"
    const val SAFE_AREA = "safeArea"
    const val IS_GLOBAL_EVENT = "isGlobalEvent"
    const val CODE = "code"
    const val DPI = "dpi"
    const val DEVICE_PROPERTIES = "deviceProperties"
    const val LOGIN_INFO = "loginInfo"
    const val KEY = "key"
    const val VALUE = "value"
}
