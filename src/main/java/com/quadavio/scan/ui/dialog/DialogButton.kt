package com.quadavio.scan.ui.dialog

/**
 * 对话框上的按钮选项
 * YES 确认，NO 取消
 */
enum class DialogButton {
    /**
     * Declaration order fixes the ordinals: NO is 0 and YES is 1.
     */
    NO, YES
}
