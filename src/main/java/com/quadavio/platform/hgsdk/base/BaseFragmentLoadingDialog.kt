package com.quadavio.platform.hgsdk.base

import android.app.Activity
import android.os.Bundle

import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingFragment

import java.lang.ref.WeakReference

/**
 * Shows at most one LoadingFragment at a time through the activity's framework fragment manager.
 * It keeps only a weak reference, so dismiss can close the fragment without keeping it alive. The
 * isShow flag blocks repeat shows until dismiss is called.
 */
class BaseFragmentLoadingDialog {

    companion object {
        private const val TAG = "LoadingDialog"
    }

    private var mLoadingRef: WeakReference<LoadingFragment>? = null
    private var isShow = false

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    fun show(activity: Activity?, from: String) {
        if (activity == null) {
            return
        }
        if (isShow) {
            log("show(): LoadingDialog is already showing! ignore!")
            return
        }
        isShow = true
        // The fragment is added under the tag "loading_fragment" with the caller's "from" string
        // as an argument. commitAllowingStateLoss keeps a late show from throwing after state is
        // saved.
        activity.fragmentManager.beginTransaction().apply {
            LoadingFragment().apply {
                mLoadingRef = WeakReference(this)
                val args = Bundle().apply {
                    putString("from", from)
                }
                this.arguments = args
                add(this, "loading_fragment")
            }
        }.also {
            it.commitAllowingStateLoss()
        }
    }

    fun dismiss() {
        // The flag is reset even if the fragment was already collected, so a later show always
        // proceeds.
        isShow = false
        mLoadingRef?.get()?.dismissAllowingStateLoss()
        mLoadingRef?.clear()
    }
}
