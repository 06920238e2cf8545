package com.quadavio.cloud.cloudgame.model

/**
 * 分辨率切换的返回信息
 */
data class GameResolutionMessage(val state: Int, val message: String)
