/*
 * Mutable settings for building a dialog's layout: its size, title, top bar style, corner
 * controls, button labels and optional button-text limits.
 */
package com.quadavio.scan.ui.dialog

data class BaseUIParams(
    var dialogWidth: Int,
    var dialogHeight: Int,
    var title: String,
    var topBarBgType: TopBarBgType,
    var showLeftBack: Boolean,
    var showRightClose: Boolean,
    var buttons: List<String>,
    var singleBtnMinWidth:Int? = null,//单按钮最小宽度
    var forceBtnSingleLine:Boolean? = false//强制按钮文案单行
)
