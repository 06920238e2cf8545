package com.quadavio.platform.hgsdk.module.usercenter.bean

/**
 * @description: 账号中心item的model类
 * @classType: UserCenterItemModel
 */
data class UserCenterItemModel (
    val layoutId: Int,
    val leftIconResKey: String,
    val titleResKey: String,
    val subTitleResKey: String,
    val rightIconResKey: String
)
