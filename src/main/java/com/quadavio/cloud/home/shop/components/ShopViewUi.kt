/*
 * Android View extensions for shop screens that either paint a rounded shadow background or clip a
 * view to a rounded outline. The shadow path resolves dimension and color resources into a
 * ShopRoundShadowDrawable, sets it as the background, and then turns off clipping on ancestor
 * ViewGroups so drawing outside the view's bounds stays visible. The clip path installs a
 * ViewOutlineProvider built from the current width and height, and invalidates the outline after
 * each layout because the provider reads the size only when the outline is requested.
 */
package com.quadavio.cloud.home.shop.components

import android.graphics.Color
import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.quadavio.cloud.coreui.R

/**
 * 以自绘圆角阴影作为背景，并关闭祖先视图的裁剪以便阴影完整显示。
 */
fun View.applyShopRoundBoxShadow(
    @DimenRes blurDimen: Int,
    @DimenRes offsetYDimen: Int = R.dimen.dp_0,
    @DimenRes cornerRadiusDimen: Int = R.dimen.dp_4,
    @ColorRes shadowColorRes: Int = R.color.basic_black_mask_25,
) {
    // Outline clipping is switched off so the view does not cut its own background at the outline.
    clipToOutline = false
    background = ShopRoundShadowDrawable(
        cornerRadius = resources.getDimension(cornerRadiusDimen),
        blurRadius = resources.getDimension(blurDimen),
        offsetY = resources.getDimension(offsetYDimen),
        shadowColor = ContextCompat.getColor(context, shadowColorRes),
    )
    disableAncestorClippingForShadow(this)
}

/**
 * 向上关闭祖先 ViewGroup 的 clipChildren / clipToPadding，遇到滚动容器时停止。
 */
private fun disableAncestorClippingForShadow(view: View) {
    fun walkUpAncestors(v: View) {
        var anc = v.parent
        // The walk climbs parent by parent and stops at the first ancestor whose simple class name
        // contains RecyclerView, ScrollView or ListView, so that container and everything above it
        // keep their clipping; a NestedScrollView also matches.
        while (anc is ViewGroup) {
            val typeName = anc::class.java.simpleName
            if (typeName.contains("RecyclerView") ||
                typeName.contains("ScrollView") ||
                typeName.contains("ListView")
            ) {
                break
            }
            anc.clipChildren = false
            anc.clipToPadding = false
            anc = anc.parent
        }
    }

    // 已 attach 时立即处理，之后每次 attach 再处理一次
    if (view.isAttachedToWindow) {
        walkUpAncestors(view)
    }
    // The walk runs again on each later attach, since a re-attached view may sit under different
    // ancestors.
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            walkUpAncestors(view)
        }
        override fun onViewDetachedFromWindow(v: View) {}
    })
}

/** 商品卡圆角阴影（offsetY=0）。 */
fun View.applyShopProductCardBoxShadow() {
    // Only the blur is given; offset, corner radius and color take the defaults of
    // applyShopRoundBoxShadow.
    applyShopRoundBoxShadow(R.dimen.dp_12)
}

/** 商店侧栏卡片阴影。 */
fun View.applyShopSidebarBoxShadow() {
    applyShopRoundBoxShadow(
        blurDimen = R.dimen.dp_4,
    )
}

fun View.clipToShopRadius4() {
    val radius = resources.getDimension(R.dimen.dp_4)

    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Before the first layout the size is zero and the outline stays empty; the layout
            // listener below has it rebuilt once a size exists.
            if (view.width > 0 && view.height > 0) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }
    clipToOutline = true
    // Zero elevation and, on API 28 and above, transparent ambient and spot colors keep the
    // clipping outline from casting a system shadow.
    elevation = 0f
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outlineAmbientShadowColor = Color.TRANSPARENT
        outlineSpotShadowColor = Color.TRANSPARENT
    }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        invalidateOutline()
    }
}

fun View.clipToShopRadius2() {
    val radius = resources.getDimension(R.dimen.dp_2)

    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            if (view.width > 0 && view.height > 0) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }
    clipToOutline = true
    elevation = 0f
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        outlineAmbientShadowColor = Color.TRANSPARENT
        outlineSpotShadowColor = Color.TRANSPARENT
    }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        invalidateOutline()
    }
}

fun View.clipToShopBottomRadius8() {
    val radius = resources.getDimension(R.dimen.dp_8)
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            if (view.width > 0 && view.height > 0) {
                // 顶部上移一个半径，只保留底部圆角
                val topAdjustment = radius.toInt()
                // The upper rounded corners lie above the visible area, so the top edge is cut
                // straight.
                outline.setRoundRect(0, -topAdjustment, view.width, view.height, radius)
            }
        }
    }
    clipToOutline = true
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        invalidateOutline()
    }
}
