package com.quadavio.cloud.cloudgame.base

/**
 * 启动游戏需要设置的参数
 */
open class HGStartGameEntity(
    val sdkMsg: String, //透传字段
    val userId: String, //用户Id
    val isControlClient: Boolean = false,
    val openChannelEncrypt: Boolean = true, //默认开启加密上传
    val openVerification: Boolean = false,
)
