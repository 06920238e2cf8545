/*
 * Holds stateless pixel calculations for the queue's normal card, big window and small window. The
 * inputs are screen size, safe-area insets and design sizes.
 */
package com.quadavio.cloud.home.enter.queue

import com.quadavio.cloud.core.tools.SafeArea

/**
 * 队列窗口几何计算。
 */
internal object QueueWindowMetrics {

    fun horizontalEdgeMargin(
        safeArea: SafeArea,
        baseMarginPx: Int,
        cutoutExtraMarginPx: Int,
    ): Int {
        val inset = maxOf(safeArea.left, safeArea.right)
        // Uses the wider of the two side insets as one margin for both edges. For example, base
        // 16, inset 40 and extra 8 give 48.
        return maxOf(baseMarginPx, inset + cutoutExtraMarginPx)
    }

    fun bigWindowSize(
        screenWidthPx: Int,
        designCardWidthPx: Int,
        minCardWidthPx: Int,
        edgeMarginPx: Int,
        toggleWidthPx: Int,
    ): BigWindowSize {
        // minCardWidthPx must not exceed designCardWidthPx, or coerceIn throws. Example: 800 -
        // 2*24 - 60 = 692, capped at a design width of 640, gives a banner column of 320.
        val cardWidth = (screenWidthPx - edgeMarginPx * 2 - toggleWidthPx)
            .coerceIn(minCardWidthPx, designCardWidthPx)
        val bannerWidth = cardWidth / 2
        return BigWindowSize(cardWidth = cardWidth, bannerColumnWidth = bannerWidth)
    }

    fun normalCardWidth(
        safeArea: SafeArea,
        designWidthPx: Int,
        designBigCardWidthPx: Int,
        bigCardWidthPx: Int,
    ): Int {
        val inset = maxOf(safeArea.left, safeArea.right)
        // Halves the big card only when there is a side inset and the big card has shrunk below
        // its design width.
        return if (inset > 0 && bigCardWidthPx < designBigCardWidthPx) {
            bigCardWidthPx / 2
        } else {
            designWidthPx
        }
    }

    fun smallWindowPositionRange(
        screenSizePx: Int,
        windowSizePx: Int,
        edgeMarginPx: Int,
        shadowInsetPx: Int,
    ): IntRange {
        val min = edgeMarginPx - shadowInsetPx
        // coerceAtLeast keeps the range non-empty when the window is too large for the screen,
        // collapsing it to min..min.
        val max = (screenSizePx - windowSizePx - edgeMarginPx + shadowInsetPx).coerceAtLeast(min)
        return min..max
    }

    /** 窗口到起止两边的距离（计入阴影内缩）→ (起点, 终点)。 */
    fun smallWindowEdgeDistances(
        positionPx: Int,
        screenSizePx: Int,
        windowSizePx: Int,
        shadowInsetPx: Int,
    ): Pair<Int, Int> {
        val start = positionPx + shadowInsetPx
        // Mirrors start by adding the shadow inset on this side too. A window at the range minimum
        // therefore has a start distance equal to edgeMarginPx.
        val end = screenSizePx - positionPx - windowSizePx + shadowInsetPx
        return start to end
    }

    fun normalCardHeight(
        bannerCount: Int,
        defaultHeightPx: Int,
        singleBannerHeightPx: Int,
        doubleBannerHeightPx: Int,
    ): Int = when {
        // Any count above one uses the double-banner height. Zero or negative counts use the
        // default height.
        bannerCount > 1 -> doubleBannerHeightPx
        bannerCount == 1 -> singleBannerHeightPx
        else -> defaultHeightPx
    }

    data class BigWindowSize(
        val cardWidth: Int,
        val bannerColumnWidth: Int,
    ) {
        val contentWidth: Int get() = cardWidth - bannerColumnWidth
    }
}
