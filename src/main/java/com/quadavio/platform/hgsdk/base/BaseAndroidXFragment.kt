/*
 * Serves as the base for the SDK's full-screen dialog fragments. Their dialogs cannot be
 * cancelled, and Back and Escape are swallowed. While a fragment is resumed, it listens for an
 * app-private "ExitFragment_<package>" broadcast, so a single close() dismisses every such
 * fragment currently resumed. The receiver is registered in onResume and removed in onStop, and
 * any leftover receiver is cleared before a new one is registered. Resume, pause and destroy are
 * reported to a stack shared by all subclasses, and dismissal pops the page tracker. A fragment
 * restored from saved state removes itself at once and calls an overridable hook.
 */
package com.quadavio.platform.hgsdk.base

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.statistic.EventPageTracker
import com.quadavio.platform.hgsdk.utils.DialogWindowTool
import com.quadavio.platform.hgsdk.utils.log.ULog
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog

abstract class BaseAndroidXFragment() : DialogFragment(), DialogInterface.OnKeyListener, PageRouter {

    companion object {
        /**
         * Lives in the companion, so every subclass instance in the process reports to this one
         * stack.
         */
        private val mFragmentStack = DialogFragmentStack()
        const val TAG = "BaseFragment"
    }

    /**
     * Created on the first showLoading and then reused for the fragment's lifetime.
     */
    private var loadingDialog: LoadingDialog? = null
    private var broadcastReceiver: BroadcastReceiver? = null

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        loadingDialog?.show()
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun log(msg: String) {
        ULog.i("[XDialog]", "${javaClass.simpleName}=${msg}")
    }

    fun error(msg: String, throwable: Throwable?) {
        ULog.e("[XDialog]", "${javaClass.simpleName}=${msg}", throwable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dismissAllowingStateLossIfSavedInstanceState(savedInstanceState) // 要在super.onCreate后执行
    }

    /**
     * When the system recreates the fragment from saved state, it removes itself instead of
     * redrawing. commitAllowingStateLoss avoids a throw if state is already saved. Errors such as
     * a missing fragment manager are only logged.
     */
    private fun dismissAllowingStateLossIfSavedInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            try {
                log("dismissAllowingStateLossIfSavedInstanceState savedInstanceState != null")
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss()
                notifyGameCallBackIfUnexpectedFinish()
            } catch (e: Exception) {
                error("dismissAllowingStateLossIfSavedInstanceState", e)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when a dialog exists. If the fragment is not shown as a dialog, no window
        // flags change.
        dialog?.window?.let { window ->
            DialogWindowTool.initSetting(window)
            DialogWindowTool.setNavigationBarColor(window, Color.BLACK)
            DialogWindowTool.setFullScreenFlags(window, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log("onCreateView")
        // setCancelable here is the Dialog's own. requestWindowFeature has to come before the
        // dialog's content is set, which happens after this view is returned.
        dialog?.apply {
            setOnKeyListener(this@BaseAndroidXFragment)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            setCancelable(false)

            // Dialog has no retainInstance, so this resolves to the fragment's property even
            // inside the dialog's apply block.
            retainInstance = true
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        log("onResume")
        try {
            // Removes any receiver still held from an earlier resume, so only one is ever
            // registered per fragment. Unregister failures are ignored.
            broadcastReceiver?.let { requireContext().unregisterReceiver(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                // Reacts only to this app's exit action, and only while the fragment is still
                // added, so a detached fragment ignores it.
                if (!TextUtils.isEmpty(action) && action == "ExitFragment_" + context.packageName && this@BaseAndroidXFragment.isAdded) {
                    try {
                        this@BaseAndroidXFragment.dismissAllowingStateLoss()
                    } catch (th: Throwable) {
                        this@BaseAndroidXFragment.error("onResume onReceive dismissAllowingStateLoss", th)
                    }
                }
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("ExitFragment_" + requireContext().packageName)
        // From API 33, RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by
        // other apps. Older versions register without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(broadcastReceiver, intentFilter)
        }
        dialog?.window?.let { window ->
            DialogWindowTool.setFullScreenFlags(window, false)
        }

        mFragmentStack.onFragmentResume(this)
    }

    /**
     * Sends a broadcast instead of dismissing directly, so every resumed fragment of this type in
     * the app, this one included, dismisses itself. setPackage keeps delivery inside the app.
     * Nothing is sent when the fragment has no activity.
     */
    fun close() {
        val closeIntent = Intent()
        val parentActivity: Activity? = activity
        if (parentActivity != null) {
            closeIntent.setPackage(parentActivity.packageName)
            closeIntent.action = "ExitFragment_" + parentActivity.packageName
            parentActivity.sendBroadcast(closeIntent)
        }
    }

    override fun getHostDialog(): Dialog? {
        return dialog
    }

    /**
     * Empty by default. Subclasses override it to give the name recorded by the page tracker.
     */
    override fun onDialogPageName(): String {
        return ""
    }

    override fun onDialogPageResume() {
        log("onDialogPageResume")
        EventPageTracker.pushPage(onDialogPageName(), javaClass.simpleName)
    }

    override fun onDialogPagePause() {
        log("onDialogPagePause")
    }

    override fun onPause() {
        super.onPause()
        log("onPause")
        mFragmentStack.onFragmentPause(this)
    }

    override fun onStop() {
        super.onStop()
        log("onStop")
        try {
            // Clearing the field after unregistering lets the next onResume register a fresh
            // receiver. The receiver is therefore active only between resume and stop.
            broadcastReceiver?.apply {
                requireActivity().unregisterReceiver(this)
                broadcastReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        log("onDestroy")
        mFragmentStack.onFragmentDestroy(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        log("onDismiss")
        EventPageTracker.popPage(this)
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back and Escape, so neither key closes the dialog. All other
        // keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE
    }

    /**
     * Converts a dp size to pixels. This helper and the resource helpers below throw unless the
     * fragment is attached, since they call requireContext.
     */
    fun dp(dp: Float): Int {
        return HGResource.getDisplaySize(requireContext(), dp)
    }

    fun getDrawableId(res: String): Int {
        return HGResource.getDrawableId(requireContext(), res)
    }

    fun getString(res: String): String {
        return HGResource.getString(requireContext(), res)
    }

    fun getDrawable(res: String): Drawable {
        return HGResource.getDrawable(requireContext(), res)
    }

    fun getColor(res: String): Int {
        return HGResource.getColor(requireContext(), res)
    }

    /**
     * Called after a restored fragment has removed itself. The default does nothing.
     */
    protected open fun notifyGameCallBackIfUnexpectedFinish() {}
}
