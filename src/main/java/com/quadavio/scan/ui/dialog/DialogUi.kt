/*
 * Builds the views of a dialog in code: caption-style text views, a scroll wrapper, confirm button
 * styling and a root layout that centres a fixed-size vertical container over a tinted full-screen
 * background. Colours and drawables are looked up by string name through ScanResources, and dp and
 * sp sizes are turned into pixels by ScanDisplay. createDialogRootView passes the container to
 * onCreate before attaching it, so the caller fills in the content first. The TextView extensions
 * adjust text after it is created, and autoAdjust has to be called before layout because it waits
 * for the next global layout pass.
 */
package com.quadavio.scan.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.quadavio.scan.internal.ScanDisplay
import com.quadavio.scan.internal.ScanResources
import kotlin.math.roundToInt

internal object DialogUi{

    //region# color

    /**
     * 辅助文本
     */
    const val COLOR_TEXT_CAPTION = "scan_color_text_caption"

    /**
     * 白色字体
     */
    const val COLOR_TEXT_WHITE = "scan_color_text_white"

    /**
     * 灰色确认按钮（禁用）字体
     */
    const val COLOR_TEXT_DISABLED_BTN = "scan_color_text_disabled_btn"

    //endregion


    //region# drawable

    /**
     * 滚动条轨道
     */
    const val DIALOG_SCROLLBAR_TRACK = "scan_dialog_scrollbar_track"

    /**
     * 滚动条
     */
    const val DIALOG_SCROLLBAR_THUMB = "scan_dialog_scrollbar_thumb"

    /**
     * 绿色背景确认按钮
     */
    const val DIALOG_BUTTON_CONFIRM = "scan_dialog_button_confirm"

    /**
     * 灰色背景确认按钮（禁用）
     */
    const val DIALOG_BUTTON_CONFIRM_DISABLE = "scan_dialog_button_confirm_disable"

    //endregion


    private const val SCRIM_COLOR = 0x66000000

    /**
     * 文本
     */
    fun createText(
        context: Context, title: CharSequence = "", colorRes: String = COLOR_TEXT_CAPTION,
        textSize:Float = 15f, onClickEvent: View.OnClickListener? = null,maxLines:Int = 1
    ) = TextView(context).also { tv ->
        tv.text = title
        tv.setTextColor( ScanResources.getColor(context, colorRes) )
        // LineBreaker constants exist only from API 29 (Q), so older devices keep the default
        // break strategy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tv.breakStrategy = LineBreaker.BREAK_STRATEGY_HIGH_QUALITY
        }

        // Wrapped words break without inserted hyphens.
        tv.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)

        // Adds 4dp of extra space between lines, and the multiplier of 1 keeps the normal line
        // height.
        tv.setLineSpacing(ScanDisplay.dp2Px(context, 4f).toFloat(), 1f)
        tv.maxLines = maxLines
        tv.ellipsize = TextUtils.TruncateAt.END
        // The sp size is converted to pixels here and set with a pixel unit, so it is scaled only
        // once. For example, the default 15sp becomes 15 × scaledDensity px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScanDisplay.sp2Px(context, textSize))
        tv.gravity = Gravity.CENTER
        // A listener is installed only when one is given. It is wrapped so that clicks pass
        // through NoDoubleClick's onNoDoubleClick before reaching the caller.
        onClickEvent?.run {
            tv.setOnClickListener(object :NoDoubleClick(){
                override fun onNoDoubleClick(v: View) {
                    onClickEvent.onClick(v)
                }
            })
        }
    }

    fun TextView.setBold(b:Boolean = true){
        if(b){
            // Bold keeps the current font family. Turning bold off resets to Typeface.DEFAULT,
            // which drops any custom family set earlier.
            this.setTypeface(typeface, Typeface.BOLD)
        }else{
            this.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }
    }

    fun TextView.enableAutoAdapter(
        minTextSize:Float = 11f,
        maxTextSize:Float = 17f
    ){//自适应字号（API 26 以上）
        // Returns at SDK 26 and below, so auto-sizing applies only from API 27 up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) return
        // Any exception from the configuration is discarded, and the view keeps whatever sizing
        // was applied before it.
        kotlin.runCatching {
            // The bounds are rounded to whole pixels because the call takes ints in
            // COMPLEX_UNIT_PX, stepping by 1px.
            val maxTextSizeInt = ScanDisplay.sp2Px(this.context,maxTextSize).roundToInt()
            val minTextSizeInt = ScanDisplay.sp2Px(this.context,minTextSize).roundToInt()
            // Switches on uniform auto-size. The next call then replaces the default bounds with
            // the given ones.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this, minTextSizeInt, maxTextSizeInt, 1, TypedValue.COMPLEX_UNIT_PX
            )
        }
    }

    fun TextView.autoAdjust(){
        // Lifts the line limit so that long text wraps instead of being ellipsized.
        this.maxLines = Int.MAX_VALUE
        // The text is captured now, so later text changes are not measured.
        val s = this.text.toString()
        // The width is known only after layout. The listener removes itself, so the check runs
        // once.
        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                this@autoAdjust.viewTreeObserver.removeOnGlobalLayoutListener(this)
                this@autoAdjust.paint.textSize = this@autoAdjust.textSize
                val measureText = this@autoAdjust .paint.measureText(s)
                // Text wider than the view will wrap, so it is aligned to the start. For example,
                // 300px of text in a 200px view gets START, and 150px gets CENTER.
                this@autoAdjust.gravity = if(measureText.toInt() > this@autoAdjust.width){
                    Gravity.START
                }else{
                    Gravity.CENTER
                }
            }
        })
    }


    /**
     * 创建垂直滚动容器
     */
    fun View.enableScroll(): ScrollView {
        // The receiver is added as a child here, so it must not already have a parent, or addView
        // throws.
        return ScrollView(context).also { sv ->
            sv.isVerticalFadingEdgeEnabled = true
            // Together with the inner layout's 9dp, this gives the content a 13dp right inset.
            sv.setPadding(0, 0, ScanDisplay.dp2Px(context, 4f), 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // These setters exist only from API 29.
                sv.verticalScrollbarTrackDrawable = ScanResources.getDrawable(context, DIALOG_SCROLLBAR_TRACK)
                sv.verticalScrollbarThumbDrawable = ScanResources.getDrawable(context, DIALOG_SCROLLBAR_THUMB)
            }

            LinearLayout(context).also { llt ->
                llt.addView(this, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                llt.setPadding(0, 0, ScanDisplay.dp2Px(context, 9f), 0)
                llt.orientation = LinearLayout.VERTICAL
                sv.addView(llt)
            }
        }
    }

    /**
     * 改变确认按钮的样式
     * @receiver TextView
     * @param enable Boolean
     */
    fun TextView.changeConfirmButtonStyle(enable: Boolean){
        // Text colour and background both follow the same flag, so they stay paired.
        setTextColor(ScanResources.getColor(context,if (enable) COLOR_TEXT_WHITE else COLOR_TEXT_DISABLED_BTN))
        setBackgroundResource( ScanResources.getDrawableId(context,if (enable) DIALOG_BUTTON_CONFIRM else DIALOG_BUTTON_CONFIRM_DISABLE) )
    }


    /**
     * dialogWidth and dialogHeight are applied to the container unchanged, as pixels or
     * LayoutParams constants.
     */
    fun createDialogRootView(context: Context,dialogWidth:Int,dialogHeight:Int,onCreate: (LinearLayout) -> Unit):RelativeLayout{
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(Color.TRANSPARENT)
        RelativeLayout.LayoutParams(dialogWidth,dialogHeight).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            container.layoutParams = this
        }
        // Runs before the container has a parent, so callers add children but cannot rely on the
        // root.
        onCreate(container)

        val root = RelativeLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The root fills its parent and paints SCRIM_COLOR behind the centred container.
        root.setBackgroundColor(SCRIM_COLOR)
        root.addView(container)

        return root
    }
}
