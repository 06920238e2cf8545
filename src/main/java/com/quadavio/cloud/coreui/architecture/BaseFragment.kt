/*
 * Provides an abstract DialogFragment that inflates a data-binding layout from layoutId and keeps
 * the system bars immersive. onCreate turns off dialog display when embeddedAsFullScreenContent is
 * true. show adds the fragment once, using a commit that tolerates state loss and is guarded by
 * showPending. onCreateView and a posted step in onStart apply the immersive style to the dialog
 * window, and onStart and onDismiss ask a BaseActivity host to reapply its own bars.
 */
package com.quadavio.cloud.coreui.architecture

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 基础 Fragment：基于 [DialogFragment]，统一 DataBinding 的创建与沉浸式系统栏处理。
 *
 * 注意：override [show] 时使用 `commitAllowingStateLoss()` 提交事务。
 *
 * @see DialogFragment
 */
abstract class BaseFragment<VDB : ViewDataBinding> : DialogFragment() {

    protected lateinit var mViewBinding: VDB

    protected abstract val layoutId: Int

    /**
     * 是否以“全屏内容 fragment”的方式展示：
     * - true：关闭 Dialog 逻辑（`showsDialog=false`），作为普通 Fragment 内容展示
     * - false：保持 `DialogFragment` 的对话框行为
     */
    protected open val embeddedAsFullScreenContent: Boolean = false

    private var showPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        showPending = false
        if (embeddedAsFullScreenContent) {
            showsDialog = false
        }
        super.onCreate(savedInstanceState)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // showPending blocks a second show between commit and attachment, because isAdded stays
        // false until the transaction runs; onCreate clears the flag again.
        if (isAdded || showPending) return
        if (manager.isDestroyed) return
        showPending = true
        manager.beginTransaction()
            .add(this, tag)
            .commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // 对话框形态下隐藏系统栏
        dialog?.window?.let { BaseActivity.applyImmersiveToWindow(it) }
        mViewBinding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        mViewBinding.apply { lifecycleOwner = this@BaseFragment }
        return mViewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Posting to the decor view reapplies the style after the window is laid out. The dialog
        // is looked up again inside the post because it may be gone by the time the post runs.
        dialog?.window?.let { w ->
            w.decorView?.post {
                dialog?.window?.let { BaseActivity.applyImmersiveToWindow(it) }
            }
        }
        (activity as? BaseActivity<*>)?.reapplyImmersiveSystemBars()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // dismiss 时恢复宿主 Activity 的沉浸式系统栏
        (activity as? BaseActivity<*>)?.reapplyImmersiveSystemBars()
        super.onDismiss(dialog)
    }
}
