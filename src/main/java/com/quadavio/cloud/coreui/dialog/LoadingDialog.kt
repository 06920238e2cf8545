/*
 * Shows a loading animation with an optional message line. newInstance stores the first message in
 * the arguments bundle. updateMessage can replace it at any time, and initData prefers that newer
 * text when the view is built. The animation runs between onResume and onPause, and onCreate
 * clears the base flags canOutSideBackDismiss and enableShowDismissAnimation.
 */
package com.quadavio.cloud.coreui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.widget.LoadingView

class LoadingDialog : BaseDialogFragment<String>() {
    private var loadingView: LoadingView? = null
    private var tvMessage: TextView? = null
    /**
     * Last text passed to updateMessage, kept so that initData can apply it if the view did not
     * exist yet when it was set.
     */
    private var pendingMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = false
        enableShowDismissAnimation = false
    }

    override fun getStyleId(): Int {
        return R.style.CommonDialog_Style
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView() {
        loadingView = mRootView.findViewById(R.id.loading_view)
        tvMessage = mRootView.findViewById(R.id.loading_message)
    }

    override fun initData() {
        val args = arguments
        if (args != null) {
            // A message from updateMessage wins over the argument, e.g. newInstance("Loading")
            // then updateMessage("Saving") shows "Saving"; a null or empty result hides the text
            // view.
            val message = pendingMessage ?: args.getString(KEY_LOADING_MSG)
            if (!TextUtils.isEmpty(message)) {
                tvMessage?.text = message
                tvMessage?.visibility = View.VISIBLE
            } else {
                tvMessage?.visibility = View.GONE
            }
        } else {
            tvMessage?.visibility = View.GONE
        }
        initGravity(Gravity.CENTER)
    }

    fun updateMessage(message: String?) {
        pendingMessage = message
        // Before initView the text view is null, so only pendingMessage is stored here and
        // initData shows it later.
        tvMessage?.let {
            if (!TextUtils.isEmpty(message)) {
                it.text = message
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    override fun onRootViewClick() {

    }

    override fun initListener() {

    }

    override fun onResume() {
        super.onResume()
        // The animation runs only while the dialog is resumed, and onPause stops it again.
        loadingView?.startAnimation()
    }

    override fun onPause() {
        super.onPause()
        loadingView?.stopAnimation()
    }

    companion object {
        private const val KEY_LOADING_MSG = "loading_msg"

        @JvmStatic
        fun newInstance(loadingMsg: String?): LoadingDialog {
            val dialog = LoadingDialog()
            val bundle = Bundle()
            bundle.putString(KEY_LOADING_MSG, loadingMsg)
            dialog.arguments = bundle
            return dialog
        }
    }
}
