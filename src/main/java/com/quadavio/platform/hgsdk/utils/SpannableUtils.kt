/*
 * Builds styled text by finding each model's text in mainText and giving that occurrence a color
 * span and, when the model has one, its click span. The optional prefix listener covers the text
 * before the first model's match, so the leading words can be clickable too.
 */
package com.quadavio.platform.hgsdk.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import com.quadavio.platform.hgsdk.utils.spannable.SpannableModel

object SpannableUtils {
    /**
     * 构建SpannableString
     * @param mainText 主文本
     * @param models 需要设置样式的文本
     * @param prefixTextClickListener 前置文本的点击事件
     */
    fun buildSpannableString(
        mainText: String,
        models: List<SpannableModel>,
        prefixTextClickListener: ClickableSpan?
    ): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(mainText)
        if (models.isNotEmpty()) {
            for (i in models.indices) {
                // 添加文本颜色和点击事件
                val start = setSpan(spannableStringBuilder, models[i])
                // Only models[0] sets the prefix range, and only if it was found: for mainText
                // "Agree to Terms" and models[0].text "Terms", start is 9 and the span covers
                // "Agree to "; a match at 0 gives an empty span, and a miss sets no prefix span
                // even when later models match.
                if (i == 0 && start != -1) {
                    // 单独给最前面的添加ClickableSpan
                    prefixTextClickListener?.let {
                        spannableStringBuilder.setSpan(
                            prefixTextClickListener,
                            0,
                            start,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }
                }
            }
        }
        return spannableStringBuilder
    }

    fun buildSpannableString(
        mainText: String,
        models: List<SpannableModel>
    ): SpannableStringBuilder {
        return buildSpannableString(mainText, models, null)
    }

    private fun setSpan(
        spannableStringBuilder: SpannableStringBuilder,
        model: SpannableModel
    ): Int {
        // indexOf returns the first match only, so repeated text is styled once and two models
        // with equal text style the same range.
        val start = spannableStringBuilder.indexOf(model.text)
        if (start == -1) {
            return -1
        }
        // 添加文本颜色
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(model.textColor),
            start,
            start + model.text.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // 添加点击事件
        model.clickableSpan?.let {
            spannableStringBuilder.setSpan(
                it,
                start,
                start + model.text.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        return start
    }
}
