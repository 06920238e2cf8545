package com.quadavio.cloud.home.banner

/**
 * 首页排队 banner 入场动画使用的纯函数（无 Android 运行时依赖）。
 *
 * 位移 [enterTranslationY] 令 banner 自根布局底边“顶入”至卡片上方的位置。
 */
object HomeBannerEnterMetrics {

    /** 从根布局高度与卡片顶 / banner 测量高推导出入场动画的起始 translationY，不小于 0 */
    fun enterTranslationY(
        rootHeightPx: Int,
        cardTopPx: Int,
        bannerHeightPx: Int,
        bannerBottomMarginPx: Int,
    ): Float {
        // Example: root 2000, card top 1500, margin 20, banner 200 gives a banner top of 1280 and
        // a start offset of 720.
        val bannerTopPx = cardTopPx - bannerBottomMarginPx - bannerHeightPx
        // A banner top below the root's bottom edge would give a negative value, which is clamped
        // to 0.
        return (rootHeightPx - bannerTopPx).coerceAtLeast(0).toFloat()
    }
}
