/*
 * Tracks at most one loading overlay, a LoadingFragment added through the Activity's framework
 * fragmentManager, behind one process-wide instance; show dismisses the tracked overlay before
 * adding a new one.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingFragment
import java.lang.ref.WeakReference

class LoadingUtils private constructor() {
    companion object {
        val instance = LoadingUtils()
    }

    /**
     * Held weakly so the tracker does not keep a finished fragment alive.
     */
    private var mLoadingRef: WeakReference<LoadingFragment>? = null

    private fun log(msg: String) {
        ULog.i("LoadingUtils", msg)
    }

    fun show(context: Context?, from: String) {
        log("$from:show")

        if (context is Activity) {
            dismiss("$from:show")
            val fragment = LoadingFragment()
            Bundle().apply {
                putString("from", from)
                fragment.arguments = this
            }
            mLoadingRef = WeakReference(fragment)
            // commitAllowingStateLoss avoids an exception when show runs after the Activity has
            // saved its state.
            context.fragmentManager.beginTransaction()
                .add(mLoadingRef!!.get(), "loading_fragment")
                .commitAllowingStateLoss()
        } else {
            log("show failed by context:$context")
        }
    }

    fun dismiss(from: String?) {
        // The reference can be non-null after its fragment was collected; this branch still logs
        // success and resets it.
        if (mLoadingRef != null) {
            log("$from:dismiss success")
            mLoadingRef?.get()?.dismissAllowingStateLoss()
            mLoadingRef?.clear()
            mLoadingRef = null
        } else {
            log("$from:dismiss failed")
        }
    }
}
