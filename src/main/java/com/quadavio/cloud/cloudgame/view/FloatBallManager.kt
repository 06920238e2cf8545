/*
 * Shows a draggable floating button over the current activity through EasyFloat and moves it
 * between HIDDEN (half off screen, translucent), EDGE (fully shown, inset from an edge) and
 * DRAGGING. show() builds the window. Once the view is created, an entry animation slides it from
 * the hidden spot to the edge spot, and a main-thread timer later tucks it away. Clicks, drag ends
 * and onMenuClosed() change state through transitionTo, forceEdgeState or animateFromTo. These
 * share the lastX/lastY anchor, currentEdge and the metrics from initScreenMetrics. The anchor and
 * edge are saved with HawkWrapper on EDGE-to-HIDDEN and restored by the next show().
 */
package com.quadavio.cloud.cloudgame.view

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.coreui.utils.SafeAreaManager
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.utils.DisplayUtils
import kotlin.math.max
import kotlin.math.min

/**
 * onButtonClick runs for a tap in EDGE with no menu open, and the caller must later call
 * onMenuClosed() so the ball can hide again; onExpandFromHidden, if given, runs before the ball
 * expands from HIDDEN.
 */
class FloatBallManager(
    private val activity: Activity,
    private val floatTag: String,
    private val layoutResId: Int,
    private val buttonId: Int,
    private val onButtonClick: () -> Unit,
    private val onExpandFromHidden: (() -> Unit)? = null
) {
    companion object {
        private const val TAG = "FloatBallManager"
        /**
         * Sizes in dp, turned into pixels by initScreenMetrics; at a density of 3 the ball is 144
         * px and the inset 60 px, the numbers used in the examples below.
         */
        private const val FLOAT_BALL_SIZE_DP = 48
        private const val HIDDEN_ALPHA = 0.5f
        private const val VISIBLE_ALPHA = 1f
        /**
         * How long the ball stays fully shown in EDGE before the auto-hide task moves it to
         * HIDDEN.
         */
        private const val EDGE_VISIBLE_DURATION_MS = 2000L
        private const val EDGE_BOUNDARY_INSET_DP = 20
        private const val ANIM_DURATION_MS = 300L
    }

    /**
     * Starts HIDDEN because show() first places the window at the hidden spot; cleanup() resets it
     * to the same value.
     */
    private var currentState = FloatBallState.HIDDEN
    private var currentEdge = FloatBallEdge.LEFT

    /**
     * Set only in createdResult and cleared by cleanup(); while null, animateFromTo jumps straight
     * to its onEnd and alpha changes are dropped.
     */
    private var floatView: View? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the single pending auto-hide task so it can be removed; startAutoHideTimer cancels the
     * previous one before posting a new one.
     */
    private var autoHideRunnable: Runnable? = null

    // 拖动状态
    private var isDragging = false
    /**
     * The ball's remembered top-left screen position; hiddenPos and edgePos take the coordinate
     * along the current edge from it. Only loadSavedPos and dragEnd change these.
     */
    private var lastX = 0
    private var lastY = 0

    // 菜单是否正在显示
    private var isMenuShowing = false

    // 屏幕信息
    private var screenWidth = 0
    /**
     * safeLeft is the left inset width while safeRight is an x coordinate (width minus the right
     * inset); safeTop/safeBottom hold the y band computed in initScreenMetrics. All are 0 until
     * that method runs.
     */
    private var screenHeight = 0
    private var safeLeft = 0
    private var safeRight = 0
    private var safeTop = 0
    private var safeBottom = 0
    /**
     * Recomputed from the dp constants on each initScreenMetrics call; loadSavedPos treats 0 as
     * not yet measured.
     */
    private var ballSizePx = 0
    private var edgeInsetPx = 0

    // ===== 公开方法 =====

    fun show() {
        try {
            // Metrics must be read before loadSavedPos, whose clamping and ballSizePx check depend
            // on them, and before hiddenPos computes the first location.
            initScreenMetrics()
            loadSavedPos()
            val (hiddenX, hiddenY) = hiddenPos()
            EasyFloat.with(activity)
                .setLayout(layoutResId) { view ->
                    view.findViewById<View>(buttonId)?.setOnClickListener {
                        handleButtonClick()
                    }
                }
                .setTag(floatTag)
                .setAnimator(null)
                .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
                .setSidePattern(SidePattern.DEFAULT)
                .setLocation(hiddenX, hiddenY)
                .setDisplayHeight { context -> DisplayUtils.rejectedNavHeight(context) }
                .setImmersionStatusBar(true)
                .setBorder(
                    -ballSizePx,
                    0,
                    screenWidth + ballSizePx,
                    screenHeight
                )
                .setDragEnable(true)
                .registerCallbacks(object : OnFloatCallbacks {
                    override fun createdResult(isCreated: Boolean, msg: String?, view: View?) {
                        cloudGameLogger.d(TAG, "easy float createdResult: isCreated=$isCreated")
                        if (isCreated && view != null) {
                            floatView = view
                            // Metrics are read again because the decor view may only now report a
                            // real size; the ball is then put at the hidden spot at half alpha
                            // before the entry animation.
                            initScreenMetrics()
                            setFloatAlpha(HIDDEN_ALPHA)
                            val (posX, posY) = hiddenPos()
                            EasyFloat.updateFloat(floatTag, posX, posY)
                            currentState = FloatBallState.HIDDEN
                            // Posted rather than run inline, so the animation starts after this
                            // callback returns.
                            mainHandler.post { playEntryAnimation() }
                        }
                    }

                    override fun show(view: View) {
                        cloudGameLogger.d(TAG, "easy float show")
                    }

                    override fun hide(view: View) {
                        cloudGameLogger.d(TAG, "easy float hide")
                    }

                    override fun dismiss() {
                        cloudGameLogger.d(TAG, "easy float dismiss")
                        // A dismiss reported by EasyFloat resets the same state as hide(), so a
                        // later show() starts from HIDDEN.
                        cleanup()
                    }

                    override fun drag(view: View, motionEvent: MotionEvent) {
                        // Drags are taken over only from EDGE or HIDDEN. The first drag event
                        // cancels the timer, sets isDragging (which stops any running
                        // animateFromTo) and shows the ball at full alpha. Later events in the
                        // same drag see DRAGGING and do nothing.
                        if (currentState == FloatBallState.EDGE || currentState == FloatBallState.HIDDEN) {
                            cancelAutoHideTimer()
                            if (currentState != FloatBallState.DRAGGING) {
                                currentState = FloatBallState.DRAGGING
                                isDragging = true
                                setFloatAlpha(VISIBLE_ALPHA)
                                cloudGameLogger.d(TAG, "drag started")
                            }
                        }
                    }

                    override fun dragEnd(view: View) {
                        cloudGameLogger.d(TAG, "easy float dragEnd")
                        // Only a drag this class entered is finished here. The release point
                        // becomes the new lastX/lastY anchor before edgePos is computed, so the
                        // ball snaps along the nearest edge from where it was dropped.
                        if (currentState == FloatBallState.DRAGGING) {
                            // 从 view 实时读坐标
                            isDragging = false
                            val location = IntArray(2)
                            view.getLocationOnScreen(location)
                            val currentX = location[0]
                            val currentY = location[1]

                            // 吸附到最近的边
                            currentEdge = nearestEdge(currentX, currentY)
                            lastX = currentX
                            lastY = currentY
                            cloudGameLogger.d(TAG, "dragEnd currentX=$currentX currentY=$currentY edge=$currentEdge")

                            val (edgeX, edgeY) = edgePos()
                            // EDGE is set only when the slide ends, so for these 300 ms the state
                            // is still DRAGGING and a click does nothing.
                            animateFromTo(
                                fromX = currentX,
                                fromY = currentY,
                                toX = edgeX,
                                toY = edgeY,
                                targetAlpha = VISIBLE_ALPHA,
                                duration = ANIM_DURATION_MS
                            ) {
                                currentState = FloatBallState.EDGE
                                setFloatAlpha(VISIBLE_ALPHA)
                                cloudGameLogger.d(TAG, "dragEnd → EDGE, start autoHideTimer")
                                startAutoHideTimer()
                            }
                        }
                    }

                    override fun touchEvent(view: View, motionEvent: MotionEvent) {}
                })
                .show()
        } catch (e: Exception) {
            // Any failure while building the window is only logged and not rethrown.
            cloudGameLogger.e(TAG, "show error: ${e.message}")
        }
    }

    private fun loadSavedPos() {
        // Missing values fall back to -1 and an empty name, which fail the checks below, so an
        // absent or unknown record gives the default position.
        val savedX = HawkWrapper.get("game_float_ball_x_pos", -1)
        val savedY = HawkWrapper.get("game_float_ball_y_pos", -1)
        val savedEdgeName = HawkWrapper.get("game_float_ball_edge", "")
        val savedEdge = FloatBallEdge.entries.find { it.name == savedEdgeName }

        val point = DeviceUtils.getDeviceResolutionPoint(activity)

        // A record is used only if the name matches a FloatBallEdge and both coordinates are
        // non-negative. It is clamped to the current screen, so a position saved on a larger
        // screen still lands on it. ballSizePx > 0 requires metrics to be read first.
        if (savedEdge != null && savedX >= 0 && savedY >= 0 && ballSizePx > 0) {
            currentEdge = savedEdge
            lastX = clampX(savedX)
            lastY = clampY(savedY)
            cloudGameLogger.d(
                TAG,
                "restore position: lastX=${lastX}, lastY=${lastY}, edge=${currentEdge}"
            )
        } else {
            // Default is the left edge, a quarter of the device resolution height down; a height
            // of 2400 gives lastY = 600.
            lastX = 0
            lastY = point.y / 4
            currentEdge = FloatBallEdge.LEFT
            cloudGameLogger.d(TAG, "use default position: lastY=${lastY}, edge=${currentEdge}")
        }
    }

    /** 销毁悬浮球 */
    fun hide() {
        try {
            // cleanup() below runs even if this call throws; if EasyFloat also reports the dismiss
            // through the callback, cleanup repeats the same resets.
            EasyFloat.dismiss(floatTag, true)
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "hide error: ${e.message}")
        }
        cleanup()
    }

    /** 菜单关闭后调用 */
    fun onMenuClosed() {
        // Ignored unless handleButtonClick opened a menu, so stray calls do not move the ball.
        if (!isMenuShowing) return
        cloudGameLogger.d(TAG, "onMenuClosed")
        isMenuShowing = false
        // 非 EDGE 状态时以动画回到贴边状态
        val needAnimate = currentState != FloatBallState.EDGE
        forceEdgeState(animate = needAnimate)
    }

    private fun initScreenMetrics() {
        val decor = activity.window.decorView

        // The decor view size is preferred; before layout it is 0 and the device resolution is
        // used instead.
        screenWidth = decor.width.takeIf { it > 0 }
            ?: DeviceUtils.getDeviceResolutionPoint(activity).x
        screenHeight = decor.height.takeIf { it > 0 }
            ?: DeviceUtils.getDeviceResolutionPoint(activity).y

        SafeAreaManager.updateSafeArea(activity)
        val safeArea = SafeAreaManager.getSafeArea(activity)
        // SafeArea fields are read as inset widths: left stays a width, while right and bottom
        // become coordinates by subtraction from the screen size.
        safeLeft = safeArea.left
        safeRight = screenWidth - safeArea.right

        val safeTopFallback = safeArea.top
        val safeBottomFallback = screenHeight - safeArea.bottom
        val cutout = computeDisplayCutoutVerticalBandPx(decor)

        // Builds the y band used by isBallInSafeAreaY. It is the overlap of the safe-area span
        // with the cutout band, or the clamped cutout band when they do not overlap, or the
        // safe-area span when no cutout is reported. With zero top/bottom insets on a 1080-high
        // screen and a cutout from 480 to 600, the band is [480, 600].
        if (cutout != null) {
            val (cutoutTop, cutoutBottom) = cutout
            val intersectTop = max(safeTopFallback, cutoutTop)
            val intersectBottom = min(safeBottomFallback, cutoutBottom)
            if (intersectBottom > intersectTop) {
                safeTop = intersectTop
                safeBottom = intersectBottom
            } else {
                safeTop = cutoutTop.coerceIn(0, screenHeight)
                safeBottom = cutoutBottom.coerceIn(0, screenHeight)
            }
        } else {
            safeTop = safeTopFallback
            safeBottom = safeBottomFallback
        }

        ballSizePx = UiUtils.dp2px(ContextHolder.application, FLOAT_BALL_SIZE_DP)
        edgeInsetPx = UiUtils.dp2px(ContextHolder.application, EDGE_BOUNDARY_INSET_DP)
        cloudGameLogger.d(
            TAG,
            "metrics: screen=${screenWidth}x${screenHeight} safeArea=${safeArea}, cutoutBand=${cutout}, safeY=[${safeTop},${safeBottom}], ballSizePx=${ballSizePx}, edgeInsetPx=${edgeInsetPx}"
        )
    }

    /**
     * 从 DisplayCutout 中收集所有 boundingRects 的竖向并集，作为「水滴/挖孔在屏幕上的占用带」。
     * 若无有效矩形则返回 null（由调用方用安全区结果兜底）。
     */
    private fun computeDisplayCutoutVerticalBandPx(decor: View): Pair<Int, Int>? {
        // Cutout data needs API 28. On older versions, or with no insets or cutout, null sends the
        // caller to the safe-area span.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        val insets = decor.rootWindowInsets ?: return null
        val cutout = insets.displayCutout ?: return null
        var top = Int.MAX_VALUE
        var bottom = Int.MIN_VALUE
        // Empty rects are skipped, and the band runs from the smallest top to the largest bottom;
        // rects 100..200 and 150..300 give 100..300.
        for (r in cutout.boundingRects) {
            if (r.isEmpty) continue
            top = min(top, r.top)
            bottom = max(bottom, r.bottom)
        }
        // With no non-empty rect, top is still Int.MAX_VALUE and the result is null.
        if (top == Int.MAX_VALUE || bottom <= top) return null
        return top to bottom
    }

    fun recreateFloatBall() {
        // Tears the window down and builds it again, so show() re-runs loadSavedPos and the entry
        // animation with fresh metrics.
        hide()
        initScreenMetrics()
        show()
    }

    // ===== 按钮点击处理 =====

    private fun handleButtonClick() {
        cloudGameLogger.d(TAG, "handleButtonClick state=$currentState menuShowing=$isMenuShowing")
        // Clicks in DRAGGING, or in EDGE while the menu is shown, match no branch and do nothing.
        when {
            currentState == FloatBallState.HIDDEN -> {
                cancelAutoHideTimer()
                // 隐藏态点击：先通知外部，再展开
                onExpandFromHidden?.invoke()
                // Expansion goes through applyEdgeStyle, which restarts the auto-hide timer only
                // after the slide ends.
                transitionTo(FloatBallState.EDGE, animate = true)
            }
            currentState == FloatBallState.EDGE && !isMenuShowing -> {
                cancelAutoHideTimer()
                isMenuShowing = true
                onButtonClick()
                // 贴边态点击：不移动位置，直接弹菜单，currentState 保持 EDGE
                // isMenuShowing=true 防止自动隐藏触发位置变更
            }
        }
    }

    // ===== 状态机核心 =====

    private fun transitionTo(newState: FloatBallState, animate: Boolean) {
        // A request for the current state is ignored, so no duplicate save or animation happens.
        if (currentState == newState) return
        cloudGameLogger.d(TAG, "transition: $currentState → $newState")
        if (
            currentState == FloatBallState.EDGE
            &&
            newState == FloatBallState.HIDDEN
        ) {
            // Only EDGE to HIDDEN saves, which is the auto-hide path; the keys match those read
            // back by loadSavedPos.
            HawkWrapper.put("game_float_ball_x_pos", lastX)
            HawkWrapper.put("game_float_ball_y_pos", lastY)
            HawkWrapper.put("game_float_ball_edge", currentEdge.name)
            cloudGameLogger.d(
                TAG,
                "save position: lastX=${lastX}, lastY=${lastY}, edge=${currentEdge}"
            )
        }
        // The state changes before the style is applied, so the new state already holds during the
        // animation.
        currentState = newState

        when (newState) {
            FloatBallState.HIDDEN -> applyHiddenStyle(animate)
            FloatBallState.EDGE -> applyEdgeStyle(animate)
            FloatBallState.DRAGGING -> { /* 拖动由手势驱动，不在这里操作位置 */ }
        }
    }

    /** 从任意状态回到贴边（用于菜单关闭后） */
    private fun forceEdgeState(animate: Boolean) {
        // currentState may already be EDGE here; either way the timer restarts, so the ball hides
        // again after the visible period.
        cancelAutoHideTimer()
        val (edgeX, edgeY) = edgePos()
        if (animate) {
            // The slide starts from the view's live screen position, with lastX/lastY used when no
            // view exists.
            val currentX = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[0]
            } ?: lastX
            val currentY = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[1]
            } ?: lastY
            animateFromTo(currentX, currentY, edgeX, edgeY, VISIBLE_ALPHA, ANIM_DURATION_MS) {
                currentState = FloatBallState.EDGE
                setFloatAlpha(VISIBLE_ALPHA)
                startAutoHideTimer()
            }
        } else {
            currentState = FloatBallState.EDGE
            setFloatAlpha(VISIBLE_ALPHA)
            EasyFloat.updateFloat(floatTag, edgeX, edgeY)
            startAutoHideTimer()
        }
    }

    // ===== 位置应用 =====

    private fun applyHiddenStyle(animate: Boolean) {
        // HIDDEN fades to half alpha while sliding. No timer follows, so the ball stays hidden
        // until clicked or dragged.
        val (x, y) = hiddenPos()
        if (animate) {
            val currentX = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[0]
            } ?: lastX
            val currentY = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[1]
            } ?: lastY
            animateFromTo(currentX, currentY, x, y, HIDDEN_ALPHA, ANIM_DURATION_MS)
        } else {
            setFloatAlpha(HIDDEN_ALPHA)
            EasyFloat.updateFloat(floatTag, x, y)
        }
    }

    /**
     * Unlike forceEdgeState, the animated branch leaves alpha to the animation and does not set
     * currentState, because transitionTo already set EDGE.
     */
    private fun applyEdgeStyle(animate: Boolean) {
        val (x, y) = edgePos()
        if (animate) {
            val currentX = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[0]
            } ?: lastX
            val currentY = floatView?.let {
                val location = IntArray(2)
                it.getLocationOnScreen(location)
                location[1]
            } ?: lastY
            animateFromTo(currentX, currentY, x, y, VISIBLE_ALPHA, ANIM_DURATION_MS) {
                startAutoHideTimer()
            }
        } else {
            setFloatAlpha(VISIBLE_ALPHA)
            EasyFloat.updateFloat(floatTag, x, y)
            startAutoHideTimer()
        }
    }

    private fun playEntryAnimation() {
        // The window starts at the hidden spot after creation and slides out to the edge spot.
        val (fromX, fromY) = hiddenPos()
        val (toX, toY) = edgePos()
        animateFromTo(fromX, fromY, toX, toY, VISIBLE_ALPHA, ANIM_DURATION_MS) {
            // A drag begun mid-animation cancels it and this block still runs; returning here
            // keeps DRAGGING so dragEnd can finish the drag.
            if (currentState == FloatBallState.DRAGGING) return@animateFromTo
            currentState = FloatBallState.EDGE
            setFloatAlpha(VISIBLE_ALPHA)
            startAutoHideTimer()
        }
    }

    // ===== 自动隐现定时器 =====

    private fun startAutoHideTimer() {
        cancelAutoHideTimer()
        val r = Runnable {
            cloudGameLogger.d(TAG, "autoHide fired: state=$currentState isDragging=$isDragging menuShowing=$isMenuShowing")
            // The conditions are checked when the task fires, not when it is posted, so a drag or
            // an open menu at that moment keeps the ball shown.
            if (currentState == FloatBallState.EDGE && !isDragging && !isMenuShowing) {
                transitionTo(FloatBallState.HIDDEN, animate = true)
            }
        }
        mainHandler.postDelayed(r, EDGE_VISIBLE_DURATION_MS)
        autoHideRunnable = r
    }

    private fun cancelAutoHideTimer() {
        autoHideRunnable?.let { mainHandler.removeCallbacks(it) }
        autoHideRunnable = null
    }

    // ===== 核心计算 =====

    /**
     * 判断悬浮球在 Y 轴上的范围（lastY 到 lastY + 球尺寸）是否与安全区竖向范围有重叠。
     */
    private fun isBallInSafeAreaY(): Boolean {
        // True when the span [lastY, lastY + ballSizePx) overlaps [safeTop, safeBottom). With
        // lastY 450 and a 144 px ball, 450..594 overlaps 480..600. Spans that only touch do not
        // count.
        val top = lastY
        val bottom = lastY + ballSizePx
        cloudGameLogger.d(TAG, "isBallInSafeAreaY() lastY=$lastY, ballTop=$top, ballBottom=$bottom, safeTop=$safeTop, safeBottom=$safeBottom")
        return safeTop < bottom && safeBottom > top
    }

    /** 是否为刘海/挖孔屏 */
    private fun isCutoutScreen(): Boolean {
        // True when either side has an inset: safeLeft above 0 or safeRight below the screen
        // width.
        return safeLeft > 0 || safeRight < screenWidth
    }

    /**
     * 找最近边（四个边，对称设计）。
     * 悬浮球的可视点位于窗口中心，因此按中心点参与距离计算。
     */
    private fun nearestEdge(currentX: Int, currentY: Int): FloatBallEdge {
        // On a 2400x1080 screen, a 144 px ball at (2000, 500) has centre (2072, 572). Its
        // distances are L 2072, R 328, T 572 and B 508, so RIGHT wins. On a tie the first of LEFT,
        // RIGHT, TOP, BOTTOM is chosen.
        val centerX = currentX + ballSizePx / 2
        val centerY = currentY + ballSizePx / 2
        val distances = mapOf(
            FloatBallEdge.LEFT to centerX,
            FloatBallEdge.RIGHT to (screenWidth - centerX),
            FloatBallEdge.TOP to centerY,
            FloatBallEdge.BOTTOM to (screenHeight - centerY)
        )
        val edge = distances.minByOrNull { it.value }?.key ?: FloatBallEdge.LEFT
        cloudGameLogger.d(TAG, "nearestEdge() x=$currentX, y=$currentY, distances=$distances, edge=$edge")
        return edge
    }

    /**
     * Keeps the whole ball on screen; coerceAtLeast(0) keeps the range valid when the screen is
     * unmeasured or smaller than the ball.
     */
    private fun clampX(x: Int): Int =
        x.coerceIn(0, (screenWidth - ballSizePx).coerceAtLeast(0))

    private fun clampY(y: Int): Int =
        y.coerceIn(0, (screenHeight - ballSizePx).coerceAtLeast(0))

    /** Hidden 状态坐标 */
    private fun hiddenPos(): Pair<Int, Int> {
        // Half the ball goes past the edge: TOP gives y = -half and BOTTOM gives screenHeight -
        // half, with the along-edge coordinate taken from the clamped anchor.
        val half = ballSizePx / 2
        return when (currentEdge) {
            FloatBallEdge.LEFT, FloatBallEdge.RIGHT -> {
                val x = horizontalEdgeX(hidden = true)
                val y = clampY(lastY)
                Pair(x, y)
            }
            FloatBallEdge.TOP -> Pair(clampX(lastX), -half)
            FloatBallEdge.BOTTOM -> Pair(clampX(lastX), screenHeight - half)
        }
    }

    /** Edge 状态坐标 */
    private fun edgePos(): Pair<Int, Int> {
        // Visible spots sit edgeInsetPx inside the edge; BOTTOM on a 1080-high screen with a 144
        // px ball and 60 px inset gives y = 876.
        return when (currentEdge) {
            FloatBallEdge.LEFT, FloatBallEdge.RIGHT -> {
                val x = horizontalEdgeX(hidden = false)
                val y = clampY(lastY)
                Pair(x, y)
            }
            FloatBallEdge.TOP -> Pair(clampX(lastX), edgeInsetPx)
            FloatBallEdge.BOTTOM -> Pair(clampX(lastX), screenHeight - ballSizePx - edgeInsetPx)
        }
    }

    /**
     * 水平边（LEFT/RIGHT）的 X 坐标。
     * - hidden=true：有刘海且轨迹在 Y 安全区内 → 安全边缘-半径
     * - hidden=false：有刘海且轨迹在安全区内 → 边缘+inset
     */
    private fun horizontalEdgeX(hidden: Boolean): Int {
        // The cutout cases apply only when the inset is on the ball's side and the ball's y span
        // overlaps the band from initScreenMetrics.
        val half = ballSizePx / 2
        val cutout = isCutoutScreen()
        val leftCutout = safeLeft > 0
        val rightCutout = safeRight < screenWidth
        val inCutoutY = isBallInSafeAreaY()
        val isLeft = currentEdge == FloatBallEdge.LEFT
        cloudGameLogger.d(TAG, "horizontalEdgeX() hidden=$hidden, onLeft=$isLeft, notchOnLeft=$leftCutout, notchOnRight=$rightCutout, inNotchY=$inCutoutY")

        if (hidden) {
            // LEFT + LeftCutout + 轨迹在安全区 → 需要露出挖孔区域
            // LEFT + RightCutout → 贴左边
            // RIGHT + RightCutout + 轨迹在安全区 → 需要露出挖孔区域
            // RIGHT + LeftCutout → 贴右边
            return when {
                // With safeLeft 100 and a 144 px ball this gives 100 - 72 = 28, while the plain
                // left case gives -72. Hidden results are not clamped.
                isLeft && cutout && inCutoutY && leftCutout -> {
                    // 露出左侧刘海区域
                    safeLeft - half
                }
                isLeft -> {
                    // LEFT 其他情况 → 贴左边缩出
                    -half
                }
                else -> { // RIGHT
                    if (cutout && inCutoutY && rightCutout) {
                        // 露出右侧刘海区域
                        safeRight - half
                    } else {
                        // 贴右边缩出
                        screenWidth - half
                    }
                }
            }
        }

        // visible 状态
        return if (isLeft) {
            // With a 100 px left inset this gives 100 + 60 = 160, otherwise 60. On the right it is
            // safeRight - 204 or screenWidth - 204. Unlike hidden spots, the result is clamped so
            // the ball stays fully on screen.
            if (leftCutout && inCutoutY) {
                safeLeft + edgeInsetPx
            } else {
                edgeInsetPx
            }
        } else {
            if (rightCutout && inCutoutY) {
                safeRight - ballSizePx - edgeInsetPx
            } else {
                screenWidth - ballSizePx - edgeInsetPx
            }
        }.let { clampX(it) }
    }

    // ===== 动画 =====

    private fun animateFromTo(
        fromX: Int, fromY: Int,
        toX: Int, toY: Int,
        targetAlpha: Float,
        duration: Long,
        onEnd: (() -> Unit)? = null
    ) {
        // With no view nothing can move, so the end action runs at once and the state changes it
        // carries are not lost.
        val fv = floatView ?: run { onEnd?.invoke(); return }
        // Alpha starts from the view's current value, so a fade cut short by a new animation
        // continues from where it stopped.
        val startAlpha = fv.alpha
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { anim ->
                // A drag takes over the position, so the animation stops and runs its onEnd.
                if (isDragging) {
                    anim.cancel()
                    return@addUpdateListener
                }
                val p = anim.animatedValue as Float
                // p runs from 0 to 1 with deceleration, and positions are linear between the
                // endpoints; x from -72 to 60 at p = 0.5 gives -6.
                val x = fromX + (toX - fromX) * p
                val y = fromY + (toY - fromY) * p
                EasyFloat.updateFloat(floatTag, x.toInt(), y.toInt())
                setFloatAlpha(startAlpha + (targetAlpha - startAlpha) * p)
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    onEnd?.invoke()
                }
            })
            start()
        }
    }

    /**
     * While forceDismiss is set the view stays at alpha 0. Alpha requests made meanwhile are kept
     * in saveAlpha and applied by restoreDismiss.
     */
    private var forceDismiss = false
    private var saveAlpha = 0f

    /**
     * Has no effect before the view exists; the current alpha is kept for restoreDismiss.
     */
    fun dismiss() {
        floatView?.let {
            forceDismiss = true
            saveAlpha = it.alpha
            it.alpha = 0f
        }
    }

    /**
     * Every alpha change, including each animation frame, passes through here, so a dismissed ball
     * stays invisible while it still moves.
     */
    fun setFloatAlpha(alpha: Float) {
        if (forceDismiss) {
            saveAlpha = alpha
        } else {
            floatView?.alpha = alpha
        }

    }

    /**
     * Applies the last alpha requested while dismissed, so the ball returns in the style of its
     * current state.
     */
    fun restoreDismiss() {
        forceDismiss = false
        floatView?.alpha = saveAlpha
    }

    // ===== 清理 =====

    private fun cleanup() {
        // Resets what belongs to the current window. lastX/lastY, currentEdge, the metrics and the
        // forceDismiss flag are left as they are.
        cancelAutoHideTimer()
        floatView = null
        isDragging = false
        isMenuShowing = false
        currentState = FloatBallState.HIDDEN
    }
}
