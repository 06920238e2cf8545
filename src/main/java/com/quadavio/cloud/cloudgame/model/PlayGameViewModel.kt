package com.quadavio.cloud.cloudgame.model

/**
 * False when not streaming, or when activePageCount is zero or negative.
 */
internal fun shouldNotifyWebKeepAlive(streaming: Boolean, activePageCount: Int): Boolean {
    return streaming && activePageCount > 0
}
