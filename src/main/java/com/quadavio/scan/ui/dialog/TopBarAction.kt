/*
 * Two actions a dialog's top bar can report: back or close.
 */
package com.quadavio.scan.ui.dialog

enum class TopBarAction {
    BACK, CLOSE
}
