/*
 * Builds a dialog's bottom button row from a list of label texts and reports the row's height
 * through a listener. setData stores the texts, hiding the row when there are none. Once the
 * usable width is known from the first global layout, handlingViewsLayout picks one of three
 * layouts: a single confirm button, two buttons side by side, or two buttons stacked. The measured
 * width is cached in mMaxSpace, so later setData calls lay out at once. Taps go through
 * NoDoubleClick and reach the callback as DialogButton.NO or DialogButton.YES.
 */
package com.quadavio.scan.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

class GLBottomButton(context: Context) : LinearLayout(context), UIHelper {

    private lateinit var mBtnNo: TextView
    private lateinit var mBtnYes: TextView

    private var oneLineMargin = 0
    private var twoLineMargin = 0
    private var buttonHeightOneLine = 0
    private var buttonHeightTwoLine = 0
    /**
     * Content width, which is the measured width minus horizontal padding; it stays 0 until the
     * first global layout, and a nonzero value lets later layouts skip waiting.
     */
    private var mMaxSpace = 0
    /**
     * Only true forces both buttons onto one row; null and false both fall through to the width
     * measurement.
     */
    private var forceSingleLine : Boolean? = null
    private val mTexts = ArrayList<String>()
    private var heightListener: ((Int) -> Unit)? = null
    private var callBack: ((DialogButton) -> Unit)? = null

    /**
     * When set, a lone button wraps its text but is at least this many pixels wide; otherwise it
     * fills the row.
     */
    private var mSingleBtnMinWidth: Int? = null

    init {
        initView()
    }

    fun setHeightListener(listener: ((height: Int) -> Unit)?) {
        heightListener = listener
    }

    fun setCallBack(cb: ((DialogButton) -> Unit)?) {
        callBack = cb
    }

    fun setData(baseUIParams: BaseUIParams) {
        forceSingleLine = baseUIParams.forceBtnSingleLine
        mTexts.clear()
        mTexts.addAll(baseUIParams.buttons)
        // An empty list hides the whole row, and no height is reported.
        if (mTexts.isEmpty()) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            afterOnGlobalLayout()
        }
        mSingleBtnMinWidth = baseUIParams.singleBtnMinWidth
    }

    override fun getUICtx(): Context {
        return context
    }

    private fun initView() {
        buttonHeightOneLine = dp2Px(40f)
        // Two stacked 40dp buttons plus the 10dp gap between them add up to this 90dp, the height
        // reported for the vertical layout.
        buttonHeightTwoLine = dp2Px(90f)
        oneLineMargin = dp2Px(12f)
        twoLineMargin = dp2Px(10f)

        mBtnNo = buildButton(context).apply {
            setTextColor(getColor(COLOR_TEXT_CAPTION))
            setBackgroundResource(getDrawableId(DIALOG_BUTTON_CANCEL))
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    callBack?.invoke(DialogButton.NO)
                }
            })
        }
        addView(mBtnNo)

        mBtnYes = buildButton(context).apply {
            DialogUi.run { changeConfirmButtonStyle(true) }
            setOnClickListener(object : NoDoubleClick() {
                override fun onNoDoubleClick(v: View) {
                    callBack?.invoke(DialogButton.YES)
                }
            })
        }
        addView(mBtnYes)

        if (mTexts.isNotEmpty()) {
            afterOnGlobalLayout()
        }
    }

    private fun afterOnGlobalLayout() {
        if (mMaxSpace != 0) {
            handlingViewsLayout()
        } else {
            // The width isn't known before layout, so the work waits for the next global layout
            // pass.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener is removed first, so the measurement and layout run once per
                    // registration.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mMaxSpace = measuredWidth - paddingLeft - paddingRight
                    handlingViewsLayout()
                }
            })
        }
    }

    private fun handlingViewsLayout() {
        if (mTexts.isEmpty()) {
            return
        }

        // A single text goes on the confirm button, and the cancel button is hidden.
        if (mTexts.size == 1) {
            orientation = HORIZONTAL
            mBtnNo.visibility = GONE
            mBtnYes.visibility = VISIBLE
            if (mSingleBtnMinWidth != null) {
                mBtnYes.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeightOneLine)
                mBtnYes.minWidth = mSingleBtnMinWidth!!

            } else {
                mBtnYes.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightOneLine)
            }
            mBtnYes.text = mTexts[0]
            heightListener?.invoke(buttonHeightOneLine)
            return
        }

        // two or more: the first two texts are used
        mBtnNo.text = mTexts[0]
        mBtnYes.text = mTexts[1]

        if (forceSingleLine == true) {
            // 强制一行
            orientation = HORIZONTAL
            mBtnNo.visibility = VISIBLE
            mBtnNo.layoutParams = LinearLayout.LayoutParams(0, buttonHeightOneLine, 1f)
                .apply {
                    setMargins(0, 0, oneLineMargin, 0)
                }
            mBtnYes.visibility = VISIBLE
            mBtnYes.layoutParams = LinearLayout.LayoutParams(0, buttonHeightOneLine, 1f)
            heightListener?.invoke(buttonHeightOneLine)
            return
        }

        // width needed by each button's text plus horizontal padding
        val wNo = mBtnNo.paint.measureText(mBtnNo.text.toString()).toInt() + mBtnNo.paddingLeft + mBtnNo.paddingRight
        val wYes = mBtnYes.paint.measureText(mBtnYes.text.toString()).toInt() + mBtnYes.paddingLeft + mBtnYes.paddingRight
        // The wider label decides for both buttons, because a horizontal row gives each button an
        // equal share.
        val maxW = wNo.coerceAtLeast(wYes)

        // With integer division, for example, mMaxSpace 300 and oneLineMargin 36 give 132 per
        // button, so a maxW of 120 stays horizontal and 132 or more stacks vertically.
        if ((mMaxSpace - oneLineMargin) / 2 > maxW) {
            orientation = HORIZONTAL
            mBtnNo.visibility = VISIBLE
            mBtnNo.layoutParams = LinearLayout.LayoutParams(0, buttonHeightOneLine, 1f)
                .apply {
                    setMargins(0, 0, oneLineMargin, 0)
                }
            mBtnYes.visibility = VISIBLE
            mBtnYes.layoutParams = LinearLayout.LayoutParams(0, buttonHeightOneLine, 1f)
            heightListener?.invoke(buttonHeightOneLine)
        } else {
            // The labels are too wide to share a row, so cancel is stacked above confirm, each
            // full width, with twoLineMargin below cancel.
            orientation = VERTICAL
            mBtnNo.visibility = VISIBLE
            mBtnNo.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightOneLine)
                .apply {
                    setMargins(0, 0, 0, twoLineMargin)
                }
            mBtnYes.visibility = VISIBLE
            mBtnYes.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightOneLine)
            heightListener?.invoke(buttonHeightTwoLine)
        }
    }

    /**
     * The side padding added here is the same padding the width check adds to each measured label.
     */
    private fun buildButton(ctx: Context): TextView {
        val verticalPadding = dp2Px(9f)
        val horizontalPadding = dp2Px(12f)
        return TextView(ctx).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            DialogUi.run { setBold() }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2Px(15f))
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            setGravity(Gravity.CENTER)
        }
    }

    /**
     * These are resource names passed to getColor and getDrawableId.
     */
    companion object {
        const val COLOR_TEXT_CAPTION = "scan_color_text_caption"
        const val DIALOG_BUTTON_CANCEL = "scan_dialog_button_cancel"
    }
}
