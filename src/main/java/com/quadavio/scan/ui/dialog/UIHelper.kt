/*
 * Gives dialog classes default helpers for unit conversion, lookup of resources by name, rounded
 * backgrounds and logging. All of them resolve against the Context from getUICtx, the only member
 * an implementer must supply. Null resource names are replaced by an empty string before they
 * reach ScanResources.
 */
package com.quadavio.scan.ui.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import com.quadavio.scan.internal.ScanDisplay
import com.quadavio.scan.internal.ScanResources

interface UIHelper {
    fun getUICtx(): Context

    fun dp2Px(value: Float): Int {
        return ScanDisplay.dp2Px(getUICtx(), value)
    }

    @Suppress("SameParameterValue")
    fun sp2Px(value: Float): Float {
        return ScanDisplay.sp2Px(getUICtx(), value)
    }

    fun getColor(res: String?): Int {
        return ScanResources.getColor(getUICtx(), res ?: "")
    }

    @Suppress("unused")
    fun getString(res: String?): String {
        return ScanResources.getString(getUICtx(), res ?: "")
    }

    fun getDrawableId(resName: String?): Int {
        return ScanResources.getDrawableId(getUICtx(), resName ?: "")
    }

    fun getDrawable(res: String?): Drawable? {
        return ScanResources.getDrawable(getUICtx(), res ?: "")
    }

    /**
     * radius is taken in dp and converted, so a radius of 8f becomes dp2Px(8f) pixels of corner
     * rounding on the rectangle.
     */
    fun getRoundDrawable(radius: Float, color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = dp2Px(radius).toFloat()
        }
        return drawable
    }

    fun getRoundDrawable(radius: Float, colorRes: String): GradientDrawable {
        return getRoundDrawable(radius, getColor(colorRes))
    }

    /**
     * The log tag is the runtime simple name of the implementing class, so each dialog logs under
     * its own name.
     */
    fun error(msg: String, throwable: Throwable?) {
        Log.e(this.javaClass.simpleName, msg, throwable)
    }

    fun log(msg: String) {
        Log.i(this.javaClass.simpleName, msg)
    }
}
