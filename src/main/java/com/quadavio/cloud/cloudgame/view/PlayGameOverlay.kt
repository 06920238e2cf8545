/*
 * Creates the full-screen overlay dialog above PlayGameActivity and gives access to its child
 * views. attach inflates the overlay layout, binds the root to a PlayGameOverlayFragment (reusing
 * one already registered under FRAGMENT_TAG), and shows it synchronously. setCloudInputBarVisible
 * changes the input bar's visibility and the fragment's window focus flags together. bringToFront
 * posts a re-show on the main thread and collapses repeated calls into one, and detach cancels any
 * pending re-show before dismissing.
 */
package com.quadavio.cloud.cloudgame.view

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.message.ServerReminderView
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.coreui.widget.HGCloudButton

/**
 * 全局悬浮层 attach 助手。
 *
 * 以 **全屏 DialogFragment** 挂载 play_game_overlay（提醒、服务器公告、输入框）。
 * Dialog 为独立 Window，置于游戏上方。
 *
 * 使用方式：
 * ```
 * val playGameOverlay = PlayGameOverlay.attach(this)
 * ```
 */
class PlayGameOverlay private constructor(
    private val activity: PlayGameActivity,
    private val fragment: PlayGameOverlayFragment,
    /** overlay 根视图 */
    private val overlayRoot: View,
) {
    // ===== 子视图引用 =====

    val reminderView: ReminderView = overlayRoot.findViewById(R.id.mobile_network_reminder)
    /**
     * All child views are looked up once, at construction, from the root inflated in attach.
     */
    val serverReminderView: ServerReminderView =
        overlayRoot.findViewById(R.id.activity_server_reminder)
    val cloudInputBar: ConstraintLayout =
        overlayRoot.findViewById(R.id.cloud_input_bar)
    val cloudInput: EditText = overlayRoot.findViewById(R.id.cloud_input)
    val cloudInputCompleteBtn: HGCloudButton =
        overlayRoot.findViewById(R.id.cloud_input_complete_btn)
    val cloudInputCancelBtn: HGCloudButton =
        overlayRoot.findViewById(R.id.cloud_input_cancel_btn)

    /**
     * Posting through the main looper makes performBringToFront run on the UI thread whichever
     * thread calls bringToFront.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance is needed so that removeCallbacks can find and drop an earlier
     * pending post.
     */
    private val bringToFrontRunnable = Runnable {
        performBringToFront()
    }

    /**
     * 控制云端输入栏显示与聚焦：
     * - true：展示输入栏并允许 Window 获取焦点（弹出软键盘）
     * - false：隐藏输入栏并让 Window 不可聚焦
     *
     * 注意：
     * 这里不能只靠 `View.visibility`，否则 Dialog 的 Window 仍处于 not-focusable。
     */
    fun setCloudInputBarVisible(visible: Boolean) {
        // If the dialog window does not exist yet, applyInputBarFocusable does nothing. The
        // fragment's onStart then makes the window focusable when it finds the bar visible.
        if (visible) {
            cloudInputBar.visibility = View.VISIBLE
            fragment.applyInputBarFocusable(true)
        } else {
            cloudInputBar.visibility = View.GONE
            fragment.applyInputBarFocusable(false)
        }
    }

    /**
     * 确保 Overlay DialogFragment 窗口在 z-order 顶部：将 Overlay 重新 show，
     * 使其 Window 置于最上层。
     *
     * 通过 post 延迟执行，重复调用时只保留最后一次。
     */
    fun bringToFront() {
        mainHandler.removeCallbacks(bringToFrontRunnable)
        mainHandler.post(bringToFrontRunnable)
    }

    private fun performBringToFront() {
        // Stops without doing anything when the activity or its FragmentManager is finishing or
        // destroyed, because fragment transactions cannot run there.
        if (activity.isFinishing || activity.isDestroyed) return
        val fm = activity.supportFragmentManager
        if (fm.isDestroyed) return
        if (!fragment.isAdded) {
            // Overlay 还没 add，直接 show（会添加并置于顶层）
            fragment.show(fm, FRAGMENT_TAG)
            fm.executePendingTransactions()
            return
        }
        cloudGameLogger.d(TAG, "performBringToFront() re-show overlay above dialog fragments")
        // The remove is committed synchronously so it completes before show queues the new
        // transaction. Showing again creates a new dialog window, which is stacked above the
        // existing dialog windows. executePendingTransactions applies the show before the method
        // returns.
        fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        fragment.show(fm, FRAGMENT_TAG)
        fm.executePendingTransactions()
    }

    /**
     * 清理悬浮层（Dialog 可能已不在前台，dismiss 需 stateLoss）。
     */
    fun detach() {
        // Cancels a pending re-show so it cannot add the fragment back after it is dismissed.
        mainHandler.removeCallbacks(bringToFrontRunnable)
        if (fragment.isAdded) {
            fragment.dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "PlayGameOverlay"

        const val FRAGMENT_TAG = "PlayGameOverlay"

        /**
         * 将 overlay 显示为 [PlayGameActivity] 之上的全屏 Dialog。
         */
        fun attach(activity: PlayGameActivity): PlayGameOverlay {
            val fm = activity.supportFragmentManager
            // Reuses a fragment already registered under the tag so a second overlay is not
            // created. A freshly inflated root is bound to it every time.
            val fragment =
                (fm.findFragmentByTag(FRAGMENT_TAG) as? PlayGameOverlayFragment)
                    ?: PlayGameOverlayFragment()

            // The layout is inflated with no parent so onCreateView can return this root directly.
            val root = LayoutInflater.from(activity).inflate(
                R.layout.play_game_overlay,
                null,
                false,
            )
            // Dialog 全屏承载 overlay；root 自身不应截获触摸（子视图消费）
            root.isClickable = false
            root.isFocusable = false
            fragment.bindContentView(root)
            // Shows the dialog only if the fragment is not already added.
            // executePendingTransactions makes the dialog exist before the wrapper is returned.
            if (!fragment.isAdded) {
                fragment.show(fm, FRAGMENT_TAG)
                fm.executePendingTransactions()
            }

            return PlayGameOverlay(activity, fragment, root)
        }
    }
}
