package com.quadavio.cloud.home.settings

import androidx.annotation.DrawableRes

/**
 * 设置项数据类
 * @param id 唯一标识
 * @param title 标题文字
 * @param iconRes 信息图标资源 ID
 * @param tips 说明文本内容
 * @param showSwitch 是否显示开关按钮
 * @param isChecked 开关按钮初始状态
 * @param onItemClick 点击整个项目的回调, 参数为 当前 SettingItem
 * @param onCheckedChanged 开关状态改变的回调 (item, isChecked)
 * @param onTipsClick 点击信息图标的回调
 */
data class SettingItem(
    val id: Int,
    val title: String,
    @DrawableRes val iconRes: Int,
    val tips: String? = null,
    val showSwitch: Boolean,
    val isChecked: Boolean,
    val onItemClick: ((SettingItem) -> Unit)? = null,
    val onCheckedChanged: ((SettingItem, Boolean) -> Unit)? = null,
    val onTipsClick: ((SettingItem) -> Unit)? = null,
)
