/*
 * A dialog fragment that shows a title, a message and either one confirm button or a
 * cancel/confirm pair, with a dark default look. The factory methods put the texts and the mode
 * into the arguments bundle. The chainable setters keep click lambdas, button styles, a styled
 * message and the message gravity in fields, and apply them at once if the views already exist.
 * initView binds the views, and initData merges the bundle with those fields to fill the texts,
 * pick the mode and resolve each button's style. onStart then lifts the window elevation from a
 * counter shared by every instance, so a dialog started later sits above earlier ones.
 */
package com.quadavio.cloud.coreui.dialog

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.widget.HGCloudButton
import java.util.UUID
import kotlin.jvm.JvmStatic

/**
 * @Description 支持单双按钮模式的通用对话框组件
 */
class CommonDialog : BaseDialogFragment<String>() {

    /**
     * Holds the bundle keys shared by the factories and initData, plus the process-wide counter
     * behind setWindowElevation.
     */
    companion object {

        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_BUTTON_MODE = "button_mode"
        private const val KEY_SINGLE_BUTTON_TEXT = "single_button_text"
        private const val KEY_LEFT_BUTTON_TEXT = "left_button_text"
        private const val KEY_RIGHT_BUTTON_TEXT = "right_button_text"

        /**
         * Shared by all instances. It is only incremented, once for each onStart that finds a
         * window, and never reset, so elevation keeps growing over the process lifetime.
         */
        @Volatile
        private var dialogCounter: Int = 0

        /**
         * 创建单按钮对话框
         *
         * @param title       标题，为空时使用 UiUtils.getString(R.string.dialog_ui_tips)
         * @param message     消息内容
         * @param buttonText  按钮文字 默认 UiUtils.getString(R.string.dialog_btn_text_i_know)
         * @return CommonDialog实例
         */
        @JvmStatic
        fun createSingleButton(
            title: String? = null,
            message: String,
            buttonText: String? = null
        ): CommonDialog {
            return CommonDialog().apply {
                arguments = bundleOf(
                    KEY_TITLE to (if (TextUtils.isEmpty(title)) UiUtils.getString(R.string.dialog_ui_tips) else title),
                    KEY_MESSAGE to message,
                    KEY_BUTTON_MODE to ButtonMode.SINGLE.name,
                    KEY_SINGLE_BUTTON_TEXT to (buttonText ?: UiUtils.getString(R.string.dialog_btn_text_i_know))
                )
            }
        }

        /**
         * 创建双按钮对话框
         * @param title 标题，为空时使用 UiUtils.getString(R.string.dialog_ui_tips)
         * @param message 消息内容
         * @param leftText 左按钮文字 默认 UiUtils.getString(R.string.dialog_btn_text_cancel)
         * @param rightText 右按钮文字 默认 UiUtils.getString(R.string.dialog_btn_text_sure)
         * @return CommonDialog实例
         */
        @JvmStatic
        fun createDoubleButton(
            title: String? = null,
            message: String,
            leftText: String? = null,
            rightText: String? = null
        ): CommonDialog {
            // Unlike the single-button factory, the button texts are stored even when null. Their
            // cancel and sure defaults are filled in later, in initData.
            return CommonDialog().apply {
                arguments = bundleOf(
                    KEY_TITLE to (if (TextUtils.isEmpty(title)) UiUtils.getString(R.string.dialog_ui_tips) else title),
                    KEY_MESSAGE to message,
                    KEY_BUTTON_MODE to ButtonMode.DOUBLE.name,
                    KEY_LEFT_BUTTON_TEXT to leftText,
                    KEY_RIGHT_BUTTON_TEXT to rightText
                )
            }
        }
    }

    // 按钮模式
    private var buttonMode: ButtonMode = ButtonMode.DOUBLE

    /**
     * Set in initView. setSpannableMessage and setMessageGravity check isInitialized because they
     * may run before the view exists.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    /**
     * Nullable, so every use goes through a safe call and a missing view id is skipped quietly.
     */
    private var btnLeft: HGCloudButton? = null
    private var btnRight: HGCloudButton? = null
    private var btnSingle: HGCloudButton? = null

    /**
     * Each lambda runs before the matching mOnDialogClick callback. It is read only at click time,
     * so it can be set any time before the click.
     */
    private var onLeftButtonClick: (() -> Unit)? = null
    private var onRightButtonClick: (() -> Unit)? = null
    private var onSingleButtonClick: (() -> Unit)? = null

    // SpannableString 消息内容
    private var spannableMessage: CharSequence? = null

    // 按钮样式
    private var leftButtonStyle: HGCloudButton.ButtonStyle? = null
    /**
     * The setters store these with the corner radius already defaulted to 22f. initData applies
     * them again once the buttons are bound.
     */
    private var rightButtonStyle: HGCloudButton.ButtonStyle? = null
    private var singleButtonStyle: HGCloudButton.ButtonStyle? = null

    // 对话框标签
    private var dialogTag: String? = null

    // 消息文本对齐方式，默认居中
    private var messageGravity: Int = Gravity.CENTER

    /**
     * Stored in the bundle by name. Any missing or unknown name is read back as DOUBLE.
     */
    enum class ButtonMode {
        SINGLE,   // 单个按钮：我知道了
        DOUBLE    // 双按钮：取消 / 确定
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = false // 默认点击外部不消失
        // show() can run before onCreate and set dialogTag first. This check keeps that tag and
        // only generates a UUID-plus-time tag when none exists.
        if (dialogTag == null) {
            dialogTag = "CommonDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        }
    }

    override fun getStyleId(): Int = R.style.CommonDialog_Style

    override fun show(manager: FragmentManager, tag: String?) {
        // Precedence is the caller's tag, then one stored earlier, then a fresh unique one. So two
        // CommonDialogs never share a null or equal default tag in the FragmentManager.
        val actualTag = tag ?: dialogTag ?: "CommonDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        dialogTag = actualTag
        super.show(manager, actualTag)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_common
    }

    override fun initView() {
        // Must run before initData and initListener, which use these views without checking
        // whether they are bound.
        tvTitle = mRootView.findViewById(R.id.tv_title)
        tvMessage = mRootView.findViewById(R.id.tv_message)
        btnLeft = mRootView.findViewById(R.id.btn_left)
        btnRight = mRootView.findViewById(R.id.btn_right)
        btnSingle = mRootView.findViewById(R.id.btn_single)
        // Needed so that ClickableSpans in a message set through setSpannableMessage react to
        // taps.
        tvMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Order: gravity, then title and message, then the mode from the arguments, then the buttons
     * for that mode, and finally the base initGravity. If arguments is null, the let block is
     * skipped, the title and message keep their layout text, and buttonMode keeps its current
     * value, DOUBLE by default.
     */
    override fun initData() {
        tvMessage.gravity = messageGravity

        arguments?.let {
            // Falls back to the tips text if the bundle has no title, for example when the dialog
            // was built without the factories.
            tvTitle.text = it.getString(KEY_TITLE) ?: UiUtils.getString(R.string.dialog_ui_tips)

            // 优先使用 SpannableString，其次使用普通文本
            if (spannableMessage != null) {
                // A styled message always wins over KEY_MESSAGE. A null or empty KEY_MESSAGE
                // leaves the layout's message text untouched.
                tvMessage.text = spannableMessage
            } else {
                val message = it.getString(KEY_MESSAGE)
                if (!TextUtils.isEmpty(message)) {
                    tvMessage.text = message
                }
            }

            val modeName = it.getString(KEY_BUTTON_MODE)
            buttonMode = if (modeName == ButtonMode.SINGLE.name) ButtonMode.SINGLE else ButtonMode.DOUBLE
        }

        if (buttonMode == ButtonMode.SINGLE) {
            val singleBtnText = arguments?.getString(KEY_SINGLE_BUTTON_TEXT)
            // Falls back again because the bundle may lack this key when the dialog was not built
            // by createSingleButton.
            btnSingle?.text = singleBtnText ?: UiUtils.getString(R.string.dialog_btn_text_i_know)

            // 应用自定义样式，如果没有则应用黑夜主题默认样式
            singleButtonStyle?.let { style ->
                val context = this.context ?: mActivity
                // Resolves a custom single style in three steps. First the corner radius defaults
                // to 22f. Then fill, pressed and text colours come from resources only where they
                // are null and a context exists. Then the icon rules apply. Example:
                // isShowIcon=true, a non-CHECK iconStyle and useDarkIcon=null end up as CHECK with
                // useDarkIcon=false.
                val defaultCornerRadius = 22f
                val finalStyle = if (style.cornerRadius == null) {
                    style.copy(cornerRadius = defaultCornerRadius)
                } else {
                    style
                }
                // 应用默认颜色：如果 style 中没有设置颜色，使用黑夜主题的默认颜色
                val styleWithColors = context?.let { ctx ->
                    finalStyle.copy(
                        fillColor = finalStyle.fillColor ?: ContextCompat.getColor(ctx, R.color.dialog_btn_fill_bg),
                        fillColorPressed = finalStyle.fillColorPressed
                            ?: ContextCompat.getColor(ctx, R.color.dark_text_quaternary),
                        textColor = finalStyle.textColor ?: ContextCompat.getColor(ctx, R.color.dark_text_primary)
                    )
                } ?: finalStyle
                // 如果 isShowIcon 为 true，图标固定使用 CHECK，且不使用深色图标
                val finalStyleWithIcon = if (styleWithColors.isShowIcon) {
                    val updatedStyle = if (styleWithColors.iconStyle == HGCloudButton.IconType.CHECK) {
                        styleWithColors
                    } else {
                        styleWithColors.copy(iconStyle = HGCloudButton.IconType.CHECK)
                    }
                    // "!= false" catches both null and true, so any shown icon ends up light.
                    if (updatedStyle.useDarkIcon != false) {
                        updatedStyle.copy(useDarkIcon = false)
                    } else {
                        updatedStyle
                    }
                } else {
                    styleWithColors
                }
                btnSingle?.setButtonStyle(finalStyleWithIcon)
            } ?: run {
                // 如果没有设置样式，应用黑夜主题的默认 style
                val context = this.context ?: mActivity
                // No custom style was set. The full dark default with a light CHECK icon needs a
                // context for its colours. Without one, nothing is applied and the button keeps
                // its layout styling.
                context?.let { ctx ->
                    val defaultCornerRadius = 22f
                    btnSingle?.setButtonStyle(
                        HGCloudButton.ButtonStyle(
                            fillStyle = HGCloudButton.FillStyle.FILL,
                            isShowIcon = true,
                            iconStyle = HGCloudButton.IconType.CHECK,
                            useDarkIcon = false,
                            fillColor = ContextCompat.getColor(ctx, R.color.dialog_btn_fill_bg),
                            fillColorPressed = ContextCompat.getColor(ctx, R.color.dark_text_quaternary),
                            textColor = ContextCompat.getColor(ctx, R.color.dark_text_primary),
                            cornerRadius = defaultCornerRadius
                        )
                    )
                }
            }

            // Visibility is set for all three buttons in both branches, so the layout's own
            // visibility never decides the mode.
            btnSingle?.visibility = View.VISIBLE
            btnLeft?.visibility = View.GONE
            btnRight?.visibility = View.GONE
        } else {
            val leftBtnText = arguments?.getString(KEY_LEFT_BUTTON_TEXT)
            val rightBtnText = arguments?.getString(KEY_RIGHT_BUTTON_TEXT)

            btnLeft?.text = leftBtnText ?: UiUtils.getString(R.string.dialog_btn_text_cancel)
            btnRight?.text = rightBtnText ?: UiUtils.getString(R.string.dialog_btn_text_sure)

            // 应用自定义样式，如果没有则应用黑夜主题默认样式
            val context = this.context ?: mActivity
            // With a context, the left button defaults to an outline style and the right one to a
            // filled style. A custom style replaces its default completely, with only the corner
            // radius defaulted.
            if (context != null) {
                val defaultCornerRadius = 22f
                // 应用左按钮样式
                leftButtonStyle?.let { style ->
                    val finalStyle = if (style.cornerRadius == null) {
                        style.copy(cornerRadius = defaultCornerRadius)
                    } else {
                        style
                    }
                    btnLeft?.setButtonStyle(finalStyle)
                } ?: run {
                    // 默认样式：描边样式，黑夜主题
                    btnLeft?.setButtonStyle(
                        HGCloudButton.ButtonStyle(
                            fillStyle = HGCloudButton.FillStyle.STROKE,
                            isShowIcon = false,
                            strokeColor = ContextCompat.getColor(context, R.color.dialog_btn_outline_border),
                            textColor = ContextCompat.getColor(context, R.color.light_text_primary),
                            cornerRadius = defaultCornerRadius
                        )
                    )
                }

                // 应用右按钮样式
                rightButtonStyle?.let { style ->
                    val finalStyle = if (style.cornerRadius == null) {
                        style.copy(cornerRadius = defaultCornerRadius)
                    } else {
                        style
                    }
                    btnRight?.setButtonStyle(finalStyle)
                } ?: run {
                    // 默认样式：填充样式，黑夜主题
                    btnRight?.setButtonStyle(
                        HGCloudButton.ButtonStyle(
                            fillStyle = HGCloudButton.FillStyle.FILL,
                            isShowIcon = false,
                            fillColor = ContextCompat.getColor(context, R.color.dialog_btn_fill_bg),
                            fillColorPressed = ContextCompat.getColor(context, R.color.dark_text_quaternary),
                            textColor = ContextCompat.getColor(context, R.color.dark_text_primary),
                            cornerRadius = defaultCornerRadius
                        )
                    )
                }
            } else {
                // 如果 context 为 null，仍然应用已设置的样式
                leftButtonStyle?.let { style ->
                    val defaultCornerRadius = 22f
                    // Without a context, only custom styles can be applied, because the default
                    // styles need resource colours. Buttons with no custom style keep their layout
                    // styling.
                    val finalStyle = if (style.cornerRadius == null) {
                        style.copy(cornerRadius = defaultCornerRadius)
                    } else {
                        style
                    }
                    btnLeft?.setButtonStyle(finalStyle)
                }

                rightButtonStyle?.let { style ->
                    val defaultCornerRadius = 22f
                    val finalStyle = if (style.cornerRadius == null) {
                        style.copy(cornerRadius = defaultCornerRadius)
                    } else {
                        style
                    }
                    btnRight?.setButtonStyle(finalStyle)
                }
            }

            btnSingle?.visibility = View.GONE
            btnLeft?.visibility = View.VISIBLE
            btnRight?.visibility = View.VISIBLE
        }
        // Runs last, after all content and button styling, and passes CENTER to the base class.
        initGravity(Gravity.CENTER)
    }

    /**
     * Every onStart increments the shared counter, so a dialog started again, for example after
     * returning to the foreground, moves above the others.
     */
    override fun onStart() {
        super.onStart()
        // 在 Window 创建完成后设置 Z 轴高度，确保 elevation 生效
        setWindowElevation()
    }

    /**
     * 设置对话框 Z 轴高度
     * 通过递增对话框计数器为每个新对话框设置递增的 elevation 值，确保新对话框在最上层
     */
    private fun setWindowElevation() {
        // Before the window exists, the counter is left unchanged.
        val window = dialog?.window
        if (window != null) {
            // The lock makes the increment atomic across threads. The value read for the elevation
            // below is taken after the lock is released.
            synchronized(CommonDialog::class.java) {
                dialogCounter++
            }
            val baseElevation = 10f
            val offset = 2f
            // Example: the third window-bearing onStart in the process gives 10 + 3 × 2 = 16.
            window.elevation = baseElevation + (dialogCounter * offset)
        }
    }

    /**
     * None of these handlers dismiss the dialog themselves. Each runs the local lambda first, then
     * the base mOnDialogClick callback, which decides what to do with the "dismiss" value.
     */
    override fun initListener() {
        btnLeft?.setOnClickListener {
            onLeftButtonClick?.invoke()
            mOnDialogClick?.onCancelClick()
        }

        btnRight?.setOnClickListener {
            onRightButtonClick?.invoke()
            // 确定按钮使用 "dismiss" 标识
            mOnDialogClick?.onSureClick("dismiss")
        }

        // Both the single button and the right button report through onSureClick, so a base
        // listener cannot tell the two modes apart by callback.
        btnSingle?.setOnClickListener {
            onSingleButtonClick?.invoke()
            // 单按钮模式下，确定按钮使用 "dismiss" 标识
            mOnDialogClick?.onSureClick("dismiss")
        }

        // 消费掉 dialog_content 的点击事件，防止事件穿透到 BaseDialogFragment
        mRootView.findViewById<View>(R.id.dialog_content)?.setOnClickListener {
            // 什么都不做，只是消费掉点击事件
        }
    }

    /**
     * 设置左按钮点击事件
     */
    fun setOnLeftButtonClickListener(listener: () -> Unit): CommonDialog {
        // Only stores the listener and returns this, so calls can be chained after a factory
        // method.
        this.onLeftButtonClick = listener
        return this
    }

    /**
     * 设置右按钮点击事件（双按钮模式）
     */
    fun setOnRightButtonClickListener(listener: () -> Unit): CommonDialog {
        this.onRightButtonClick = listener
        return this
    }

    /**
     * 设置单个按钮点击事件（单按钮模式）
     */
    fun setOnSingleButtonClickListener(listener: () -> Unit): CommonDialog {
        this.onSingleButtonClick = listener
        return this
    }

    /**
     * 设置左按钮样式（双按钮模式下生效）
     * @param style 按钮样式
     */
    fun setLeftButtonStyle(style: HGCloudButton.ButtonStyle): CommonDialog {
        // 如果没有设置圆角，使用默认值 22f
        val defaultCornerRadius = 22f
        // If the view is already bound, the style is applied now; otherwise initData applies the
        // stored value in the double-button branch. In single mode it is stored but never used.
        val finalStyle = if (style.cornerRadius == null) {
            style.copy(cornerRadius = defaultCornerRadius)
        } else {
            style
        }
        this.leftButtonStyle = finalStyle
        btnLeft?.setButtonStyle(finalStyle)
        return this
    }

    /**
     * 设置右按钮样式（双按钮模式下生效）
     * @param style 按钮样式
     */
    fun setRightButtonStyle(style: HGCloudButton.ButtonStyle): CommonDialog {
        // 如果没有设置圆角，使用默认值 22f
        val defaultCornerRadius = 22f
        val finalStyle = if (style.cornerRadius == null) {
            style.copy(cornerRadius = defaultCornerRadius)
        } else {
            style
        }
        this.rightButtonStyle = finalStyle
        btnRight?.setButtonStyle(finalStyle)
        return this
    }

    /**
     * 设置单按钮样式（单按钮模式下生效）
     * @param style 按钮样式
     */
    fun setSingleButtonStyle(style: HGCloudButton.ButtonStyle): CommonDialog {
        // 如果没有设置圆角，使用默认值 22f
        val defaultCornerRadius = 22f
        // Applies the same corner and icon rules as the custom-style path in initData. The stored
        // result is resolved again there, where any missing colours are also filled in.
        val finalStyle = if (style.cornerRadius == null) {
            style.copy(cornerRadius = defaultCornerRadius)
        } else {
            style
        }
        // 如果 isShowIcon 为 true，图标固定使用 CHECK，且不使用深色图标
        val styleWithIcon = if (finalStyle.isShowIcon) {
            val updatedStyle = if (finalStyle.iconStyle == HGCloudButton.IconType.CHECK) {
                finalStyle
            } else {
                finalStyle.copy(iconStyle = HGCloudButton.IconType.CHECK)
            }
            if (updatedStyle.useDarkIcon != false) {
                updatedStyle.copy(useDarkIcon = false)
            } else {
                updatedStyle
            }
        } else {
            finalStyle
        }
        this.singleButtonStyle = styleWithIcon
        btnSingle?.setButtonStyle(styleWithIcon)
        return this
    }

    /**
     * 设置单按钮是否显示check图标
     * @param isShowIcon 是否显示图标，true 显示图标，false 不显示图标
     */
    fun setSingleButtonIsShowIcon(isShowIcon: Boolean): CommonDialog {
        // Replaces any style set earlier with a colourless filled style. Colours are added only in
        // the immediate application, and only when the button and a context exist. This immediate
        // path skips the CHECK and light-icon adjustment that initData later applies to the stored
        // style.
        val style = HGCloudButton.ButtonStyle(
            fillStyle = HGCloudButton.FillStyle.FILL,
            isShowIcon = isShowIcon,
            cornerRadius = 22f
        )
        singleButtonStyle = style
        btnSingle?.let {
            val context = this.context ?: mActivity
            context?.let { ctx ->
                it.setButtonStyle(
                    style.copy(
                        fillColor = ContextCompat.getColor(ctx, R.color.dialog_btn_fill_bg),
                        fillColorPressed = ContextCompat.getColor(ctx, R.color.dark_text_quaternary),
                        textColor = ContextCompat.getColor(ctx, R.color.dark_text_primary)
                    )
                )
            }
        }
        return this
    }

    /**
     * 设置消息内容（SpannableString）
     * @param spannableMessage SpannableString 类型的消息内容
     */
    fun setSpannableMessage(spannableMessage: CharSequence): CommonDialog {
        // Overrides the message from the bundle both now and on the next initData. A later call
        // replaces the text if the view already exists.
        this.spannableMessage = spannableMessage
        if (::tvMessage.isInitialized) {
            tvMessage.text = spannableMessage
        }
        return this
    }

    /**
     * 设置消息文本对齐方式
     * @param gravity 对齐方式，默认居中，可以使用 Gravity.START, Gravity.CENTER, Gravity.END 等
     */
    fun setMessageGravity(gravity: Int): CommonDialog {
        // Stored so that initData, which sets gravity first, keeps it. It is also applied now if
        // the view already exists.
        this.messageGravity = gravity
        if (::tvMessage.isInitialized) {
            tvMessage.gravity = gravity
        }
        return this
    }

    /**
     * Left empty so that tapping the area around the content does nothing. Clicks on
     * dialog_content are already consumed in initListener, so they never reach this handler.
     */
    override fun onRootViewClick() {
        // 空白区域不开启点击关闭效果，直接return
    }
}
