/*
 * Hosts the root view from PlayGameOverlay in a frameless, non-cancelable, full-screen dialog
 * window. Nothing is inflated here: bindContentView must run before onCreateView, otherwise no
 * view is returned. onStart sizes the window and makes it pass touches and focus to the game
 * beneath, with transparent, immersive system bars. applyInputBarFocusable switches the window
 * between that pass-through state and a focusable, touchable one. The root is detached from any
 * old parent in onCreateView and onDestroyView, so the same view can be moved into each new dialog
 * after a re-show.
 */
package com.quadavio.cloud.cloudgame.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.databinding.ViewDataBinding
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.coreui.architecture.BaseActivity
import com.quadavio.cloud.coreui.architecture.BaseFragment

/**
 * play_game_overlay 的全屏 DialogFragment 宿主。
 *
 * 以 **独立 Window** 盖在游戏之上，承载 ReminderView / 服务器公告 / 输入条。
 */
class PlayGameOverlayFragment : BaseFragment<ViewDataBinding>() {

    /**
     * The layout id is supplied to the base class, but this class's onCreateView returns the bound
     * root instead of inflating it.
     */
    override val layoutId: Int
        get() = R.layout.play_game_overlay

    /** 由 PlayGameOverlay.attach 传入的 inflate 根视图 */
    private var contentView: View? = null

    fun bindContentView(root: View) {
        contentView = root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting isCancelable to false means back presses and outside touches do not dismiss the
        // overlay.
        setStyle(STYLE_NO_FRAME, com.quadavio.cloud.coreui.R.style.WeLink_UI_Full_DialogFragment_Style)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Returns no view if bindContentView has not run.
        val root = contentView ?: return null
        (root.parent as? ViewGroup)?.removeView(root)
        // The system bar and immersive settings are applied here and applied again in onStart.
        dialog?.window?.let {
            applyTransparentSystemBars(it)
            BaseActivity.applyImmersiveToWindow(it)
        }
        return root
    }

    /**
     * Detaches the shared root so that it can be added to the next dialog's window.
     */
    override fun onDestroyView() {
        contentView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // Dimming is removed. NOT_FOCUSABLE leaves input focus with the game window, and
            // NOT_TOUCHABLE passes touches to the windows underneath.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            )
            applyTransparentSystemBars(window)
            // 此处再写一遍沉浸标志
            BaseActivity.applyImmersiveToWindow(window)
        }
        // 云端输入栏可能已在 Dialog 创建前被置为 VISIBLE，此时补一次可聚焦设置
        contentView?.findViewById<View>(R.id.cloud_input_bar)?.let { inputBar ->
            if (inputBar.visibility == View.VISIBLE) {
                // onStart has just added NOT_FOCUSABLE and NOT_TOUCHABLE again, so a bar that is
                // already visible needs this call to become usable.
                applyInputBarFocusable(true)
            }
        }
    }

    /**
     * 云端输入条显示时，Window 需可聚焦、可触摸（清除 FLAG_NOT_FOCUSABLE / FLAG_NOT_TOUCHABLE）。
     *
     * @param focusable true=允许获取焦点并弹软键盘；false=恢复透传触摸、不抢焦点
     */
    fun applyInputBarFocusable(focusable: Boolean) {
        // The call is ignored when there is no dialog window yet.
        val window = dialog?.window ?: return
        if (focusable) {
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            )
            // Keeps the soft keyboard requested visible, and ADJUST_NOTHING keeps the layout from
            // resizing when the keyboard appears.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING,
            )
            applyTransparentSystemBars(window)
            BaseActivity.applyImmersiveToWindow(window)
        } else {
            // Restores pass-through touch and focus. The soft input mode is left as it was last
            // set.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            )
        }
    }

    private fun applyTransparentSystemBars(window: Window) {
        // Dialog Window 自行设置透明状态栏/导航栏
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
        )
        // Transparent colours are set after the translucent flags are cleared.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
    }

    // 作为全屏内容嵌入
    override val embeddedAsFullScreenContent: Boolean = true
}
