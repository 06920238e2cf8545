/*
 * A placeholder for empty or error product states that inflates a single message line. Callers
 * pick the text by string resource through setMessage, and nothing else about the view changes
 * after construction.
 */
package com.quadavio.cloud.home.shop.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.quadavio.cloud.home.R

/**
 * 商品错误/空态占位。
 */
class ShopEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val messageView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_shop_empty, this, true)
        messageView = findViewById(R.id.tv_shop_empty_message)
    }

    fun setMessage(@StringRes messageResId: Int) {
        messageView.setText(messageResId)
    }
}
