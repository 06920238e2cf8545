package com.quadavio.platform.hgsdk.base

import android.app.Dialog

/**
 * Declares what a dialog page exposes: its host dialog, its name and its resume and pause hooks.
 */
interface PageRouter {

    fun getHostDialog(): Dialog?

    fun onDialogPageName(): String

    fun onDialogPageResume()

    fun onDialogPagePause()
}
