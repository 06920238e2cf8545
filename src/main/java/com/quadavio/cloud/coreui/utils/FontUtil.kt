/*
 * Resolves the cloud game font as a Typeface for a requested weight and italic flag, and applies
 * it to a TextView or TextPaint. From API 28, one font resource is given the weight through
 * Typeface.create; below that, a separate file is loaded per weight. Every null result or
 * exception ends in Typeface.DEFAULT.
 */
package com.quadavio.cloud.coreui.utils

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.quadavio.cloud.coreui.R

/**
 * 字体加载策略：
 * 1. API 28 及以上通过 Typeface.create 按字重请求不同字体样式；
 * 2. 更低版本按字重加载对应的字体文件；
 * 3. 加载失败时统一回退到 Typeface.DEFAULT。
 */
object FontUtil {

    /**
     * Only these three weights have their own files, and this table is consulted only below API
     * 28.
     */
    private val FONT_RESOURCE_IDS = mapOf(
        400 to R.font.font_cloud_game_400,
        500 to R.font.font_cloud_game_500,
        700 to R.font.font_cloud_game_700
    )

    @JvmStatic
    fun getCloudGameFontTypeface(
        context: Context,
        weight: Int = 400,
        italic: Boolean = false
    ): Typeface {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val baseTypeface = ResourcesCompat.getFont(context, R.font.font_cloud_game)
                if (baseTypeface == null) {
                    Typeface.DEFAULT
                } else {
                    // The catch below turns any exception from loading or Typeface.create into
                    // Typeface.DEFAULT.
                    Typeface.create(baseTypeface, weight, italic) ?: Typeface.DEFAULT
                }
            } else {
                // Below API 28 the italic flag is ignored.
                loadFontFileByWeight(context, weight) ?: Typeface.DEFAULT
            }
        } catch (_: Exception) {
            Typeface.DEFAULT
        }
    }

    private fun loadFontFileByWeight(context: Context, weight: Int): Typeface? {
        // A weight without its own file falls back to the 400 file, so a request for weight 600
        // loads the regular face.
        val fontResId = FONT_RESOURCE_IDS[weight]
            ?: FONT_RESOURCE_IDS[400]
            ?: return null
        return try {
            ResourcesCompat.getFont(context, fontResId)
        } catch (_: Exception) {
            null
        }
    }

    @JvmStatic
    fun setTextViewFont(
        textView: TextView,
        context: Context,
        weight: Int = 400,
        italic: Boolean = false
    ) {
        textView.typeface = getCloudGameFontTypeface(context, weight, italic)
    }

    @JvmStatic
    fun setTextPaintFont(
        textPaint: TextPaint,
        context: Context,
        weight: Int = 400,
        italic: Boolean = false
    ) {
        textPaint.typeface = getCloudGameFontTypeface(context, weight, italic)
    }
}
