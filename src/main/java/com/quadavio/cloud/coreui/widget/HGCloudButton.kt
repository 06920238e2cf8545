/*
 * Renders a rounded button as a FrameLayout holding a single-line label, an optional icon at the
 * end and an optional dotted divider that runs from the start edge up to the label. Settings
 * arrive in three ways: from XML attributes in init, from single setters, or all at once from
 * ButtonStyle. Each path writes the private fields, then calls applyContentLayout for child
 * margins and the updateIcon, updateDivider, updateTextColor or updateBackground steps that those
 * fields feed. The background is a StateListDrawable rebuilt from scratch for the enabled, pressed
 * and disabled states, stacked from fill or stroke shapes, override drawables, a texture and an
 * inset outline. When no corner radius is set, the radius follows half the laid-out height, so
 * onLayout rebuilds the background whenever the height changes.
 */
package com.quadavio.cloud.coreui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.debounce.ClickDebounce
import com.quadavio.cloud.coreui.debounce.consumeDebouncedClickForViewClass
import com.quadavio.cloud.coreui.utils.FontUtil
import kotlin.math.absoluteValue

/**
 * The JvmOverloads constructor gives layout inflation and code the one-, two- and three-argument
 * forms, and all of them run the same init block.
 */
@ClickDebounce(scope = "ClickButton")
class HGCloudButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * FILL draws a solid shape from the fill colors with an optional inset outline. STROKE draws a
     * bordered shape from the stroke colors whose body is transparent except while pressed. XML
     * attributes select these by ordinal.
     */
    enum class FillStyle {
        FILL, STROKE
    }

    /**
     * Size presets, read by applyBtnSize, applyContentLayout and onMeasure, with dp and sp values
     * converted where they are used. Applying a preset also sets cornerRadiusDp, so the
     * half-height radius stays unused until setCornerRadiusDp(null).
     */
    enum class BtnSize(
        val textSizeSp: Float,
        val iconSizeDp: Int,
        val cornerRadiusDp: Float,
        val horizontalPaddingDp: Float,
        val iconMarginDp: Float,
        val textIconSpacingDp: Float
    ) {
        BTN_24(12f, 14, 12f, 5f, 5f, 4f),
        BTN_28(13f, 16, 14f, 6f, 6f, 4f),
        BTN_34(14f, 18, 17f, 8f, 8f, 4f),
        BTN_40(15f, 20, 22f, 10f, 10f, 8f),
        BTN_44(16f, 20, 22f, 12f, 12f, 8f);

        companion object {
            /**
             * Maps the XML value by ordinal, so attribute values must follow declaration order. A
             * value outside 0..4 yields null, and parseAttrs then leaves the size unset.
             */
            internal fun fromAttr(value: Int): BtnSize? = entries.getOrNull(value)
        }
    }

    /**
     * Input for setButtonStyle. fillStyle, isShowIcon and iconStyle always replace the current
     * values, while each nullable field left null keeps what the button already has. cornerRadius
     * and strokeWidth are in dp; the divider margins are in pixels.
     */
    data class ButtonStyle(
        val fillStyle: FillStyle,
        val isShowIcon: Boolean = false,
        val iconStyle: IconType = IconType.CHECK,
        val useDarkIcon: Boolean? = null,
        val btnSize: BtnSize? = null,
        val fillColor: Int? = null,
        val fillColorPressed: Int? = null,
        val fillColorDisabled: Int? = null,
        val strokeColor: Int? = null,
        val strokeColorPressed: Int? = null,
        val strokeColorDisabled: Int? = null,
        val textColor: Int? = null,
        val textColorDisabled: Int? = null,
        val cornerRadius: Float? = null,
        val strokeWidth: Float? = null,
        val showDivider: Boolean? = null,
        val dividerColor: Int? = null,
        val dividerMarginStartPx: Int? = null,
        val dividerMarginEndPx: Int? = null,
        val fillBgImage: FillBgImage? = null,
        val fillBgImageDrawable: Drawable? = null
    )

    /**
     * Built-in icons; getIconResource picks a dark or a light drawable for each one.
     */
    enum class IconType {
        CHECK, MORE, CANCEL, REFRESH, DELETE
    }

    /**
     * Texture drawn over the fill. NONE draws none, LIGHT and DARK force a variant, and AUTO picks
     * one by comparing the fill color with the gray button colors.
     */
    enum class FillBgImage {
        NONE, AUTO, LIGHT, DARK
    }

    // Properties
    private var fillStyle: FillStyle = FillStyle.FILL

    // Colors
    private var fillColor: Int = ContextCompat.getColor(context, R.color.btn_bg_yellow_default)
    private var fillColorPressed: Int = ContextCompat.getColor(context, R.color.btn_bg_yellow_pressed)
    private var fillColorDisabled: Int = ContextCompat.getColor(context, R.color.cloud_button_yellow_disabled)
    private var strokeColor: Int = ContextCompat.getColor(context, R.color.btn_outline_black)
    private var strokeColorPressed: Int = ContextCompat.getColor(context, R.color.btn_outline_black)
    private var strokeColorDisabled: Int = ContextCompat.getColor(context, R.color.basic_black_mask_50)
    /**
     * Body color of a STROKE button while pressed; the enabled and disabled stroke states use a
     * transparent body.
     */
    private var strokePressedBgColor: Int = ContextCompat.getColor(context, R.color.basic_black_mask_30)
    private var textColor: Int = ContextCompat.getColor(context, R.color.basic_black)
    /**
     * When non-null, this list drives the label color in every state and textColorDisabled is not
     * consulted.
     */
    private var textColorStateList: ColorStateList? = null
    private var textColorDisabled: Int = ContextCompat.getColor(context, R.color.basic_black_mask_50)

    // Background Overrides
    private var backgroundColorOverride: Int? = null
    /**
     * Together with backgroundColorOverride above. In FILL style that color replaces fillColor,
     * fillColorPressed and fillColorDisabled alike; in STROKE style it becomes an extra bottom
     * layer. This drawable is added as a rounded layer in both styles.
     */
    private var backgroundDrawableOverride: Drawable? = null
    /**
     * An explicit texture; when set, it wins over the fillBgImage choice.
     */
    private var fillBgImageDrawable: Drawable? = null

    // Divider
    private var showDivider: Boolean = false
    private var dividerColor: Int = ContextCompat.getColor(context, R.color.basic_black_mask_30)
    /**
     * Stroke thickness of the divider's middle line, in pixels.
     */
    private var dividerLineHeightPx: Float = dpToPx(DEFAULT_DIVIDER_LINE_HEIGHT_DP)
    /**
     * Side length of the square dots drawn at each end of the divider, in pixels.
     */
    private var dividerDotSizePx: Float = dpToPx(DEFAULT_DIVIDER_DOT_SIZE_DP)
    private var dividerMarginStartPx: Int = 0
    /**
     * Gap between the divider's end and the label's margin box. When null, onMeasure uses the
     * preset's textIconSpacingDp, or 8dp without a preset.
     */
    private var dividerMarginEndPx: Int? = null

    // Icon
    private var showIcon: Boolean = false
    private var iconType: IconType = IconType.CHECK
    private var customIconDrawable: Drawable? = null
    /**
     * Null lets getIconResource choose by fill brightness; true or false forces the dark or the
     * light drawable.
     */
    private var useDarkIcon: Boolean? = null

    // Dimensions
    private var cornerRadiusDp: Float? = null
    /**
     * cornerRadiusDp above stays null until a preset, an attribute or a setter supplies one, and
     * while it is null the radius is half the view height.
     */
    private var strokeWidthDp: Float = DEFAULT_STROKE_WIDTH_DP

    // Outline (only for fill style)
    private var showOutline: Boolean = true
    private var outlineColor: Int = ContextCompat.getColor(context, R.color.basic_black_mask_20)
    private var outlineWidthDp: Float = DEFAULT_OUTLINE_WIDTH_DP
    /**
     * Distance the outline ring sits inside the button edge on every side.
     */
    private var outlineInsetDp: Float = DEFAULT_OUTLINE_INSET_DP
    /**
     * AUTO is resolved again against the current fillColor each time the background is rebuilt.
     */
    private var fillBgImage: FillBgImage = FillBgImage.AUTO

    // Child Views
    private val textView = TextView(context).apply {
        gravity = android.view.Gravity.CENTER
        setIncludeFontPadding(false)
        // Single line with end ellipsis truncates long labels inside the width left after the
        // margins from applyContentLayout.
        setSingleLine(true)
        setEllipsize(android.text.TextUtils.TruncateAt.END)
        FontUtil.setTextViewFont(this, context, 500, false)
    }
    private val iconView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        // Stays hidden until updateIcon finds showIcon true.
        visibility = View.GONE
    }
    private val dividerView = DividerView(context)

    // Helper properties
    private var btnSize: BtnSize? = null
    /**
     * Height the current background was built for. A value of 0 makes the next positive layout
     * height trigger a rebuild.
     */
    private var lastBackgroundHeight: Int = 0

    // Click debounce
    private var clickDebounceEnabled: Boolean = true

    /**
     * Children must be added before parseAttrs and applyContentLayout, because both cast their
     * layoutParams to FrameLayout.LayoutParams. Adding the divider first draws it beneath the
     * label and the icon.
     */
    init {
        addView(dividerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // Icon params start from the BTN_40 preset, so a button without hgBtnSize still has a
        // sized icon; applyBtnSize later replaces them.
        val iconSizeDp = BtnSize.BTN_40.iconSizeDp
        val iconMarginDp = BtnSize.BTN_40.iconMarginDp
        val iconSizePx = dpToPx(iconSizeDp.toFloat()).toInt()
        val iconMarginPx = dpToPx(iconMarginDp).toInt()
        val iconLp = LayoutParams(iconSizePx, iconSizePx, Gravity.END or Gravity.CENTER_VERTICAL).apply {
            topMargin = iconMarginPx
            bottomMargin = iconMarginPx
            marginEnd = iconMarginPx
            rightMargin = iconMarginPx
        }
        addView(iconView, iconLp)

        // Attributes are read before the first layout and appearance pass, so that pass sees the
        // configured values.
        attrs?.let { parseAttrs(context, it) }

        // Clickable is needed for the view to get the pressed state that selects the pressed
        // background entry.
        isClickable = true
        isFocusable = true
        applyContentLayout()
        updateAppearance()
    }

    /**
     * Reads the custom styleable first, then a separate set of standard text attributes for the
     * label. Dimension attributes come back in pixels and are divided by density to store dp; for
     * example, 16dp at density 3 reads as 48px and is stored as 16.
     */
    private fun parseAttrs(context: Context, attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.HGCloudButton).apply {
            try {
                // The size goes first because applyBtnSize sets cornerRadiusDp; a
                // cloudCornerRadius read further down then overrides it.
                if (hasValue(R.styleable.HGCloudButton_hgBtnSize)) {
                    BtnSize.fromAttr(getInt(R.styleable.HGCloudButton_hgBtnSize, 2))?.let { applyBtnSize(it) }
                }
                if (hasValue(R.styleable.HGCloudButton_cloudButtonStyle)) {
                    val idx = getInt(R.styleable.HGCloudButton_cloudButtonStyle, 0)
                    fillStyle = FillStyle.entries[idx]
                }
                fillColor = getColor(R.styleable.HGCloudButton_cloudFillColor, fillColor)
                fillColorPressed = getColor(R.styleable.HGCloudButton_cloudFillColorPressed, fillColorPressed)
                fillColorDisabled = getColor(R.styleable.HGCloudButton_cloudFillColorDisabled, fillColorDisabled)
                strokeColor = getColor(R.styleable.HGCloudButton_cloudStrokeColor, strokeColor)
                strokeColorPressed = getColor(R.styleable.HGCloudButton_cloudStrokeColorPressed, strokeColorPressed)
                strokeColorDisabled = getColor(R.styleable.HGCloudButton_cloudStrokeColorDisabled, strokeColorDisabled)
                strokePressedBgColor = getColor(R.styleable.HGCloudButton_cloudStrokePressedBgColor, strokePressedBgColor)
                textColorDisabled = getColor(R.styleable.HGCloudButton_cloudTextColorDisabled, textColorDisabled)
                showIcon = getBoolean(R.styleable.HGCloudButton_cloudShowIcon, showIcon)
                if (hasValue(R.styleable.HGCloudButton_cloudIconType)) {
                    iconType = IconType.entries[getInt(R.styleable.HGCloudButton_cloudIconType, 0)]
                }
                // A resource id of 0 means the attribute is absent, which leaves
                // customIconDrawable null and the built-in icon in use.
                val iconDrawableRes = getResourceId(R.styleable.HGCloudButton_cloudIconDrawable, 0)
                if (iconDrawableRes != 0) {
                    customIconDrawable = ContextCompat.getDrawable(context, iconDrawableRes)
                }
                if (hasValue(R.styleable.HGCloudButton_cloudIconUseDark)) {
                    useDarkIcon = getBoolean(R.styleable.HGCloudButton_cloudIconUseDark, true)
                }
                showDivider = getBoolean(R.styleable.HGCloudButton_cloudShowDivider, showDivider)
                dividerColor = getColor(R.styleable.HGCloudButton_cloudDividerColor, dividerColor)
                // cloudDividerWidth feeds the stroke thickness of the divider line, not the
                // divider's span.
                dividerLineHeightPx = getDimension(R.styleable.HGCloudButton_cloudDividerWidth, dividerLineHeightPx)
                dividerDotSizePx = getDimension(R.styleable.HGCloudButton_cloudDividerDotSize, dividerDotSizePx)
                if (hasValue(R.styleable.HGCloudButton_cloudDividerMarginStart)) {
                    dividerMarginStartPx = getDimensionPixelSize(R.styleable.HGCloudButton_cloudDividerMarginStart, 0)
                }
                if (hasValue(R.styleable.HGCloudButton_cloudDividerMarginEnd)) {
                    dividerMarginEndPx = getDimensionPixelSize(R.styleable.HGCloudButton_cloudDividerMarginEnd, 0)
                }
                if (hasValue(R.styleable.HGCloudButton_cloudCornerRadius)) {
                    cornerRadiusDp = getDimension(R.styleable.HGCloudButton_cloudCornerRadius, 0f) / this@HGCloudButton.resources.displayMetrics.density
                }
                // Stroke and outline widths are always written. When the attribute is absent, the
                // default dp converted to pixels is the fallback, and dividing by density gives
                // back the default.
                strokeWidthDp = getDimension(R.styleable.HGCloudButton_cloudStrokeWidth, dpToPx(DEFAULT_STROKE_WIDTH_DP)) / this@HGCloudButton.resources.displayMetrics.density
                showOutline = getBoolean(R.styleable.HGCloudButton_cloudShowOutline, showOutline)
                outlineColor = getColor(R.styleable.HGCloudButton_cloudOutlineColor, outlineColor)
                outlineWidthDp = getDimension(R.styleable.HGCloudButton_cloudOutlineWidth, dpToPx(DEFAULT_OUTLINE_WIDTH_DP)) / this@HGCloudButton.resources.displayMetrics.density
                if (hasValue(R.styleable.HGCloudButton_cloudBackgroundColor)) {
                    backgroundColorOverride = getColor(R.styleable.HGCloudButton_cloudBackgroundColor, 0)
                }
                val backgroundDrawable = getDrawable(R.styleable.HGCloudButton_cloudBackgroundDrawable)
                if (backgroundDrawable != null) {
                    backgroundDrawableOverride = backgroundDrawable
                }
                if (hasValue(R.styleable.HGCloudButton_cloudFillBgImage)) {
                    fillBgImage = FillBgImage.entries[getInt(R.styleable.HGCloudButton_cloudFillBgImage, FillBgImage.AUTO.ordinal)]
                }
                val fillBgImageDrawableAttr = getDrawable(R.styleable.HGCloudButton_cloudFillBgImageDrawable)
                if (fillBgImageDrawableAttr != null) {
                    fillBgImageDrawable = fillBgImageDrawableAttr
                }
            } finally {
                recycle()
            }
        }

        // obtainStyledAttributes needs the attribute ids in ascending order, so the array is
        // sorted and each index is found by binary search rather than taken from its listed
        // position.
        val textAttrs = intArrayOf(
            android.R.attr.text,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.textStyle,
            android.R.attr.fontFamily,
            android.R.attr.gravity,
            android.R.attr.maxLines,
            android.R.attr.singleLine,
            android.R.attr.ellipsize,
            android.R.attr.includeFontPadding
        )
        textAttrs.sort()
        val textIndex = textAttrs.binarySearch(android.R.attr.text)
        val textSizeIndex = textAttrs.binarySearch(android.R.attr.textSize)
        val textColorIndex = textAttrs.binarySearch(android.R.attr.textColor)
        val textStyleIndex = textAttrs.binarySearch(android.R.attr.textStyle)
        val fontFamilyIndex = textAttrs.binarySearch(android.R.attr.fontFamily)
        val gravityIndex = textAttrs.binarySearch(android.R.attr.gravity)
        val maxLinesIndex = textAttrs.binarySearch(android.R.attr.maxLines)
        val singleLineIndex = textAttrs.binarySearch(android.R.attr.singleLine)
        val includeFontPaddingIndex = textAttrs.binarySearch(android.R.attr.includeFontPadding)

        context.obtainStyledAttributes(attrs, textAttrs).apply {
            try {
                // Attributes that are absent leave the TextView settings from its initializer
                // untouched.
                getString(textIndex)?.let { textView.text = it }
                if (hasValue(textSizeIndex)) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(textSizeIndex, textView.textSize.toInt()).toFloat())
                }
                if (hasValue(textColorIndex)) {
                    // A plain color attribute also comes back as a one-color list. The list is
                    // then kept, and its default color is copied into textColor.
                    val csl = getColorStateList(textColorIndex)
                    if (csl != null) {
                        textColorStateList = csl
                        textColor = csl.defaultColor
                    } else {
                        textColorStateList = null
                        textColor = getColor(textColorIndex, textColor)
                    }
                }
                // A font resource id is tried first; otherwise the value is taken as a family
                // name. Any failure resolves to null, which keeps the existing typeface.
                val resolvedTypeface = if (hasValue(fontFamilyIndex)) {
                    val fontResId = getResourceId(fontFamilyIndex, 0)
                    if (fontResId != 0) {
                        runCatching { ResourcesCompat.getFont(context, fontResId) }.getOrNull()
                    } else {
                        getString(fontFamilyIndex)
                            ?.takeIf { it.isNotBlank() }
                            ?.let { runCatching { Typeface.create(it, Typeface.NORMAL) }.getOrNull() }
                    }
                } else {
                    null
                }
                val resolvedStyle = if (hasValue(textStyleIndex)) getInt(textStyleIndex, Typeface.NORMAL) else null
                // When only a style is given, it is applied on top of the current typeface, so the
                // font set by FontUtil is kept.
                when {
                    resolvedTypeface != null && resolvedStyle != null -> textView.setTypeface(resolvedTypeface, resolvedStyle)
                    resolvedTypeface != null -> textView.setTypeface(resolvedTypeface)
                    resolvedStyle != null -> textView.setTypeface(textView.typeface, resolvedStyle)
                }
                if (hasValue(gravityIndex)) textView.gravity = getInt(gravityIndex, Gravity.CENTER)
                if (hasValue(maxLinesIndex)) textView.maxLines = getInt(maxLinesIndex, 1)
                if (hasValue(singleLineIndex)) textView.setSingleLine(getBoolean(singleLineIndex, true))
                if (hasValue(includeFontPaddingIndex)) textView.setIncludeFontPadding(getBoolean(includeFontPaddingIndex, false))
            } finally {
                recycle()
            }
        }
    }

    /**
     * Writes the preset's text size, icon size, icon margins and corner radius, but does not
     * recompute margins or the background. Callers follow it with applyContentLayout and
     * updateBackground, as setButtonSize and setButtonStyle do.
     */
    private fun applyBtnSize(size: BtnSize) {
        btnSize = size
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.textSizeSp)
        val iconSizePx = dpToPx(size.iconSizeDp.toFloat()).toInt()
        val iconMarginPx = dpToPx(size.iconMarginDp).toInt()
        // Falls back to new params if the icon's current params are not FrameLayout params.
        val iconLp = (iconView.layoutParams as? LayoutParams) ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL)
        iconLp.apply {
            width = iconSizePx
            height = iconSizePx
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            topMargin = iconMarginPx
            bottomMargin = iconMarginPx
            marginEnd = iconMarginPx
            rightMargin = iconMarginPx
        }
        iconView.layoutParams = iconLp
        cornerRadiusDp = size.cornerRadiusDp
    }

    /**
     * Returns false without calling super when the debounce check rejects the click, so no click
     * listener runs. With clickDebounceEnabled false, every click reaches super.
     */
    override fun performClick(): Boolean {
        if (!clickDebounceEnabled || consumeDebouncedClickForViewClass(this::class.java)) {
            return super.performClick()
        }
        return false
    }

    /**
     * With a visible divider, the label is measured first so the divider's end margin can be set
     * before the frame measures the divider as MATCH_PARENT. Example at density 2 with BTN_40 and
     * an icon: the label's end margin is 20+40+16=76px, so a 60px label gives 136px; adding the
     * 16px gap puts the divider's end 152px from the right edge. Under an UNSPECIFIED width, the
     * margins from the previous pass stay.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (showDivider && dividerView.visibility != View.GONE) {
            val widthMode = MeasureSpec.getMode(widthMeasureSpec)
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                measureChildWithMargins(textView, widthMeasureSpec, 0, heightMeasureSpec, 0)
                val gapPx = dpToPx(btnSize?.textIconSpacingDp ?: TEXT_TO_ICON_GAP_DP).toInt()
                val dynamicEnd = dividerMarginEndPx ?: gapPx
                val textWidthWithMargins = textView.measuredWidth +
                    (textView.layoutParams as LayoutParams).marginStart +
                    (textView.layoutParams as LayoutParams).marginEnd
                (dividerView.layoutParams as LayoutParams).apply {
                    marginEnd = textWidthWithMargins + dynamicEnd
                    rightMargin = textWidthWithMargins + dynamicEnd
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val currentHeight = bottom - top
        // A rebuild happens only when the radius follows the height, because a GradientDrawable
        // keeps the radius it was built with. Example: a first layout at 88px rebuilds with a 44px
        // radius, and later layouts at 88px do nothing.
        if (currentHeight > 0 && currentHeight != lastBackgroundHeight && cornerRadiusDp == null) {
            lastBackgroundHeight = currentHeight
            updateBackground()
        }
    }

    /**
     * The StateListDrawable follows state changes by itself. The label color and icon alpha are
     * set directly, so they need this hook to follow enabled changes.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        updateTextColor()
        updateIconAlpha()
    }

    /**
     * The color is stored rather than set on the view, so it survives each background rebuild. In
     * FILL style it replaces all three state colors.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundColorOverride = color
        updateBackground()
    }

    /**
     * Precedence runs from the explicit dp radius, to half the laid-out height, to half the
     * measured height, to 4dp before any measure. Example: a height of 96px gives a 48px radius,
     * which makes both ends fully round.
     */
    private fun currentCornerRadiusPx(): Float = when {
        cornerRadiusDp != null -> dpToPx(cornerRadiusDp!!)
        height > 0 -> height / 2f
        measuredHeight > 0 -> measuredHeight / 2f
        else -> dpToPx(4f)
    }

    // Public API
    fun setText(text: CharSequence?) { textView.text = text ?: ""; requestLayout() }
    fun setText(@StringRes textResId: Int) { textView.setText(textResId); requestLayout() }
    fun getText(): CharSequence = textView.text
    /**
     * Property form of the label. JvmName renames its accessors so they don't clash on the JVM
     * with the getText and setText functions above.
     */
    var text: CharSequence?
        @JvmName("textValue") get() = getText()
        @JvmName("textValue") set(value) = setText(value)
    /**
     * Changes only the text size. btnSize keeps its preset, and a later applyBtnSize resets the
     * size.
     */
    fun setTextSizeSp(sizeSp: Float) { textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp) }
    fun setTextColor(@ColorInt textColor: Int) { textColorStateList = null; this.textColor = textColor; updateTextColor() }
    /**
     * A null list falls back to the textColor and textColorDisabled pair, chosen by isEnabled.
     */
    fun setTextColor(colorStateList: ColorStateList?) { textColorStateList = colorStateList; colorStateList?.let { this.textColor = it.defaultColor }; updateTextColor() }
    fun setTextColorDisabled(@ColorInt textColorDisabled: Int) { this.textColorDisabled = textColorDisabled; updateTextColor() }
    /**
     * 设置按钮尺寸并应用整套尺寸默认配置。
     * 注意：该操作会覆盖字号/圆角/内边距，若需局部覆盖，请在此之后单独调用对应 setter。
     */
    fun setButtonSize(size: BtnSize) { applyBtnSize(size); applyContentLayout(); updateBackground(); requestLayout() }
    /**
     * Margins are recomputed because the label's side margins reserve room for the icon.
     */
    fun setShowIcon(show: Boolean) { showIcon = show; applyContentLayout(); updateIcon() }
    /**
     * Clearing the custom drawable lets the selected built-in icon show.
     */
    fun setIconType(type: IconType) { iconType = type; customIconDrawable = null; updateIcon() }
    /**
     * Visibility follows the argument: null hides the icon and non-null shows it.
     */
    fun setIconDrawable(customIconDrawable: Drawable?) { this.customIconDrawable = customIconDrawable; showIcon = customIconDrawable != null; applyContentLayout(); updateIcon() }
    fun setUseDarkIcon(useDark: Boolean?) { useDarkIcon = useDark; updateIcon() }
    fun setShowDivider(show: Boolean) { showDivider = show; applyContentLayout(); updateDivider() }
    fun setDividerColor(@ColorInt dividerColor: Int) { this.dividerColor = dividerColor; updateDivider() }
    /** 设置分割虚线的边距（传 null 表示使用默认值） */
    fun setDividerMargin(startPx: Int?, endPx: Int?) { dividerMarginStartPx = startPx ?: 0; dividerMarginEndPx = endPx; applyContentLayout(); dividerView.requestLayout() }
    /** 设置分割虚线的边距（dp，传 null 表示使用默认值） */
    fun setDividerMarginDp(startDp: Float?, endDp: Float?) { setDividerMargin(startDp?.let { dpToPx(it).toInt() }, endDp?.let { dpToPx(it).toInt() }) }
    /**
     * These outline setters rebuild the background only in FILL style. In STROKE style the value
     * is just stored and takes effect at the next rebuild in FILL style.
     */
    fun setOutlineColor(@ColorInt outlineColor: Int) { this.outlineColor = outlineColor; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setShowOutline(show: Boolean) { showOutline = show; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setOutlineWidthDp(widthDp: Float) { outlineWidthDp = widthDp; if (fillStyle == FillStyle.FILL) updateBackground() }
    /**
     * Resetting lastBackgroundHeight lets onLayout rebuild again once the radius is null and the
     * height is known. Passing null returns to the half-height radius.
     */
    fun setCornerRadiusDp(radiusDp: Float?) { cornerRadiusDp = radiusDp; lastBackgroundHeight = 0; updateBackground(); invalidate() }
    fun setStrokeWidthDp(widthDp: Float) { strokeWidthDp = widthDp; if (fillStyle == FillStyle.STROKE) updateBackground() }
    /**
     * With automatic icon darkness, the icon drawable depends on fill brightness, so the icon is
     * refreshed as well.
     */
    fun setFillColor(@ColorInt fillColor: Int) { this.fillColor = fillColor; if (fillStyle == FillStyle.FILL) updateBackground(); if (showIcon && useDarkIcon == null) updateIcon() }
    fun setFillBgImage(style: FillBgImage) { fillBgImage = style; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setFillBgImageDrawable(fillBgImageDrawable: Drawable?) { this.fillBgImageDrawable = fillBgImageDrawable; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setFillColorPressed(@ColorInt fillColorPressed: Int) { this.fillColorPressed = fillColorPressed; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setFillColorDisabled(@ColorInt fillColorDisabled: Int) { this.fillColorDisabled = fillColorDisabled; if (fillStyle == FillStyle.FILL) updateBackground() }
    fun setStrokeColor(@ColorInt strokeColor: Int) { this.strokeColor = strokeColor; if (fillStyle == FillStyle.STROKE) updateBackground() }
    fun setStrokeColorPressed(@ColorInt strokeColorPressed: Int) { this.strokeColorPressed = strokeColorPressed; if (fillStyle == FillStyle.STROKE) updateBackground() }
    fun setStrokeColorDisabled(@ColorInt strokeColorDisabled: Int) { this.strokeColorDisabled = strokeColorDisabled; if (fillStyle == FillStyle.STROKE) updateBackground() }

    /**
     * Copies the style into the fields in a fixed order, so cornerRadius overrides the preset
     * radius set by btnSize. useDarkIcon can be set here but not reset to null.
     * lastBackgroundHeight is cleared so a half-height radius is worked out again at the next
     * layout, then one full appearance pass runs.
     */
    fun setButtonStyle(style: ButtonStyle) {
        fillStyle = style.fillStyle
        showIcon = style.isShowIcon
        iconType = style.iconStyle
        style.useDarkIcon?.let { useDarkIcon = it }
        style.btnSize?.let { applyBtnSize(it) }
        style.fillColor?.let { fillColor = it }
        style.fillColorPressed?.let { fillColorPressed = it }
        style.fillColorDisabled?.let { fillColorDisabled = it }
        style.strokeColor?.let { strokeColor = it }
        style.strokeColorPressed?.let { strokeColorPressed = it }
        style.strokeColorDisabled?.let { strokeColorDisabled = it }
        // An explicit text color drops any color state list, so the enabled and disabled pair
        // takes effect.
        style.textColor?.let { textColorStateList = null; textColor = it }
        style.textColorDisabled?.let { textColorDisabled = it }
        style.cornerRadius?.let { cornerRadiusDp = it }
        style.strokeWidth?.let { strokeWidthDp = it }
        style.showDivider?.let { showDivider = it }
        style.dividerColor?.let { dividerColor = it }
        style.dividerMarginStartPx?.let { dividerMarginStartPx = it }
        style.dividerMarginEndPx?.let { dividerMarginEndPx = it }
        style.fillBgImage?.let { fillBgImage = it }
        style.fillBgImageDrawable?.let { fillBgImageDrawable = it }
        lastBackgroundHeight = 0
        applyContentLayout()
        updateAppearance()
        requestLayout()
    }

    /**
     * Runs every refresh step in one pass, for init and setButtonStyle, where many fields change
     * at once.
     */
    private fun updateAppearance() {
        applyContentLayout()
        updateDivider()
        updateIcon()
        updateTextColor()
        updateBackground()
        invalidate()
    }

    private fun applyContentLayout() {
        // Without a preset, padding and icon margin fall back to 12dp and the icon size to 20dp.
        val sizePaddingPx = dpToPx(btnSize?.horizontalPaddingDp ?: 12f).toInt()
        val iconMarginPx = dpToPx(btnSize?.iconMarginDp ?: 12f).toInt()
        val iconSizePx = dpToPx((btnSize?.iconSizeDp ?: 20).toFloat()).toInt()
        val textIconGapPx = dpToPx(TEXT_TO_ICON_GAP_DP).toInt()
        // In divider mode the label is pinned to the end with only the icon reserve, or 12dp,
        // after it. The divider starts at its start margin, and onMeasure supplies its end margin.
        if (showDivider) {
            val iconReserve = if (showIcon) (iconMarginPx + iconSizePx + textIconGapPx) else dpToPx(TEXT_MARGIN_END_NO_ICON_DP).toInt()
            (textView.layoutParams as LayoutParams).apply {
                width = LayoutParams.WRAP_CONTENT
                height = LayoutParams.MATCH_PARENT
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                marginStart = 0
                leftMargin = 0
                marginEnd = iconReserve
                rightMargin = iconReserve
            }
            (dividerView.layoutParams as LayoutParams).apply {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.MATCH_PARENT
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                marginStart = dividerMarginStartPx
                leftMargin = dividerMarginStartPx
            }
        } else {
            // Without a divider, equal margins on both sides keep the label centered while
            // clearing the icon. Example at density 3 with BTN_34 and an icon: padding is 24px and
            // the reserve is 24+54+24=102px, so both margins are 102px.
            val textMarginHorizontalPx = maxOf(
                sizePaddingPx,
                if (showIcon) (iconMarginPx + iconSizePx + textIconGapPx) else 0
            )
            (textView.layoutParams as LayoutParams).apply {
                width = LayoutParams.WRAP_CONTENT
                height = LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                marginStart = textMarginHorizontalPx
                leftMargin = textMarginHorizontalPx
                marginEnd = textMarginHorizontalPx
                rightMargin = textMarginHorizontalPx
            }
        }
        textView.requestLayout()
        dividerView.requestLayout()
    }

    /**
     * Pushes the stored settings into DividerView and hides it entirely when off, which also makes
     * onMeasure skip its margin work.
     */
    private fun updateDivider() {
        dividerView.visibility = if (showDivider) View.VISIBLE else View.GONE
        dividerView.dotSizePx = dividerDotSizePx
        dividerView.lineHeightPx = dividerLineHeightPx
        dividerView.color = dividerColor
        dividerView.requestLayout()
        dividerView.invalidate()
    }

    /**
     * A custom drawable wins over the icon type. Alpha is refreshed so a newly shown icon matches
     * the enabled state.
     */
    private fun updateIcon() {
        if (!showIcon) { iconView.visibility = View.GONE; return }
        iconView.visibility = View.VISIBLE
        customIconDrawable?.let {
            iconView.setImageDrawable(it)
        } ?: run {
            val resId = getIconResource()
            if (resId != 0) iconView.setImageResource(resId)
        }
        updateIconAlpha()
    }

    /**
     * A disabled button shows its icon at half opacity.
     */
    private fun updateIconAlpha() { iconView.alpha = if (isEnabled) 1.0f else 0.5f }

    /**
     * Weighted brightness from 0 to 255, ignoring alpha. Example: yellow 255,255,0 gives
     * (76245+149685)/1000 = 225, which is light, so the icon is dark; blue 0,0,255 gives 29, so
     * the icon is light.
     */
    private fun isLightFillBackground(): Boolean {
        val brightness = (Color.red(fillColor) * 299 + Color.green(fillColor) * 587 + Color.blue(fillColor) * 114) / 1000
        return brightness >= ICON_BRIGHTNESS_THRESHOLD
    }

    private fun getIconResource(): Int {
        val useDark = useDarkIcon ?: isLightFillBackground()

        return when (iconType) {
            IconType.CHECK -> if (useDark) R.drawable.cloud_button_icon_check_black else R.drawable.cloud_button_icon_check_white
            IconType.MORE -> if (useDark) R.drawable.cloud_button_icon_more_black else R.drawable.cloud_button_icon_more_white
            IconType.CANCEL -> if (useDark) R.drawable.cloud_button_icon_cancel_black else R.drawable.cloud_button_icon_cancel_white
            IconType.REFRESH -> if (useDark) R.drawable.cloud_button_icon_refresh_black else R.drawable.cloud_button_icon_refresh_white
            IconType.DELETE -> if (useDark) R.drawable.cloud_button_icon_delete_black else R.drawable.cloud_button_icon_delete_white
        }
    }

    private fun updateTextColor() {
        textColorStateList?.let {
            textView.setTextColor(it)
        } ?: run {
            textView.setTextColor(if (isEnabled) textColor else textColorDisabled)
        }
    }

    /**
     * Builds new drawables for every state on each call, so a field change shows only after one of
     * the update paths runs. The three state specs are mutually exclusive, so their order does not
     * decide the match.
     */
    private fun updateBackground() {
        val drawable = StateListDrawable()

        if (fillStyle == FillStyle.FILL) {
            drawable.addState(intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed), createFillDrawable(fillColor))
            drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), createFillDrawable(fillColorPressed))
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), createFillDrawable(fillColorDisabled))
        } else {
            // Enabled and disabled stroke states keep a transparent body; only the pressed state
            // fills with strokePressedBgColor.
            drawable.addState(intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed), createStrokeDrawable(strokeColor, fillColor = Color.TRANSPARENT))
            drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), createStrokeDrawable(strokeColorPressed, fillColor = strokePressedBgColor))
            drawable.addState(intArrayOf(-android.R.attr.state_enabled), createStrokeDrawable(strokeColorDisabled, fillColor = Color.TRANSPARENT))
        }

        background = drawable
    }

    /**
     * Layers stack from bottom to top: fill color, background override drawable, texture, inset
     * outline. When only the fill remains, the bare shape is returned without a LayerDrawable.
     */
    private fun createFillDrawable(fillColor: Int): Drawable {
        val cornerRadiusPx = currentCornerRadiusPx()
        val finalFillColor = backgroundColorOverride ?: fillColor
        val fillDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusPx
            setColor(finalFillColor)
        }
        val layers = mutableListOf<Drawable>()
        layers.add(fillDrawable)

        backgroundDrawableOverride?.let { override ->
            layers.add(RoundedDrawableWrapper(override.mutate(), cornerRadiusPx))
        }

        resolveFillBgImageDrawable()?.let { image ->
            layers.add(
                RoundedDrawableWrapper(
                    FillTextureRightAnchoredDrawable(image.mutate()),
                    cornerRadiusPx
                )
            )
        }

        if (showOutline && outlineWidthDp > 0) {
            // The ring's radius shrinks by the inset so it stays concentric with the fill.
            // Example: a 40px radius and a 2dp inset at density 2 give 36px, and the result never
            // drops below 0.
            val outlineRadiusPx = (cornerRadiusPx - dpToPx(outlineInsetDp)).coerceAtLeast(0f)
            val outlineDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = outlineRadiusPx
                setColor(Color.TRANSPARENT)
                setStroke(dpToPx(outlineWidthDp).toInt(), outlineColor)
            }
            val insetPx = dpToPx(outlineInsetDp).toInt()
            layers.add(InsetDrawable(outlineDrawable, insetPx, insetPx, insetPx, insetPx))
        }

        return if (layers.size == 1) layers[0] else LayerDrawable(layers.toTypedArray())
    }

    /**
     * An explicit drawable is copied from its constant state, so each state's layer gets its own
     * instance; a single Drawable holds only one set of bounds. Without a constant state, the same
     * object is reused.
     */
    private fun resolveFillBgImageDrawable(): Drawable? {
        fillBgImageDrawable?.let { return it.constantState?.newDrawable(resources) ?: it }
        val resId = when (fillBgImage) {
            FillBgImage.NONE -> return null
            FillBgImage.LIGHT -> R.drawable.cloud_button_bg_white
            FillBgImage.DARK -> R.drawable.cloud_button_bg_black
            // AUTO chooses the light texture only for fills close to the gray button colors, and
            // the dark texture otherwise.
            FillBgImage.AUTO -> {
                if (isSemanticWhiteGrayFillFromDefault()) {
                    R.drawable.cloud_button_bg_white
                } else {
                    R.drawable.cloud_button_bg_black
                }
            }
        }
        return ContextCompat.getDrawable(context, resId)
    }

    private fun isSemanticWhiteGrayFillFromDefault(): Boolean {
        val grayDefault = ContextCompat.getColor(context, R.color.btn_bg_gray_default)
        val grayPressed = ContextCompat.getColor(context, R.color.btn_bg_gray_pressed)
        return fillColor.rgbCloseIgnoreAlpha(grayDefault) || fillColor.rgbCloseIgnoreAlpha(grayPressed)
    }

    /**
     * Compares each RGB channel within the tolerance and ignores alpha. Example: 0x808080 against
     * 0x838080 differs by 3, 0 and 0, which counts as close under the default of 4.
     */
    private fun Int.rgbCloseIgnoreAlpha(other: Int, tolerance: Int = 4): Boolean =
        Color.red(this).minus(Color.red(other)).absoluteValue <= tolerance &&
            Color.green(this).minus(Color.green(other)).absoluteValue <= tolerance &&
            Color.blue(this).minus(Color.blue(other)).absoluteValue <= tolerance

    /**
     * Without overrides, the single bordered shape is returned. Otherwise the override color and
     * drawable sit beneath it, so the stroke and its pressed body stay on top.
     */
    private fun createStrokeDrawable(strokeColor: Int, fillColor: Int): Drawable {
        val cornerRadiusPx = currentCornerRadiusPx()
        val strokeWidthPx = dpToPx(strokeWidthDp).toInt()
        val strokeDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusPx
            setColor(ColorStateList.valueOf(fillColor))
            setStroke(strokeWidthPx, strokeColor)
        }
        val backgroundOverride = backgroundColorOverride
        val backgroundDrawableOverride = backgroundDrawableOverride
        if (backgroundOverride == null && backgroundDrawableOverride == null) {
            return strokeDrawable
        }
        val layers = mutableListOf<Drawable>()
        backgroundOverride?.let { overrideColor ->
            val fillLayer = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = cornerRadiusPx
                setColor(overrideColor)
            }
            layers.add(fillLayer)
        }
        backgroundDrawableOverride?.let { override ->
            layers.add(RoundedDrawableWrapper(override.mutate(), cornerRadiusPx))
        }
        layers.add(strokeDrawable)
        return LayerDrawable(layers.toTypedArray())
    }

    /**
     * Multiplies by screen density; callers truncate with toInt where they need whole pixels.
     */
    private fun dpToPx(dp: Float): Float = dp * resources.displayMetrics.density

    companion object {
        private const val DEFAULT_DIVIDER_LINE_HEIGHT_DP = 0.5f
        private const val DEFAULT_DIVIDER_DOT_SIZE_DP = 2f
        private const val DEFAULT_STROKE_WIDTH_DP = 1f
        private const val DEFAULT_OUTLINE_WIDTH_DP = 1f
        private const val DEFAULT_OUTLINE_INSET_DP = 2f
        private const val TEXT_TO_ICON_GAP_DP = 8f
        /**
         * Compared against the 0..255 brightness from isLightFillBackground.
         */
        private const val ICON_BRIGHTNESS_THRESHOLD = 160
        private const val TEXT_MARGIN_END_NO_ICON_DP = 12f
    }

    /**
     * Draws a square dot at each end and a thin line between them, centered vertically. It is an
     * inner class so it can call the button's dpToPx.
     */
    private inner class DividerView(context: Context) : View(context) {
        var dotSizePx: Float = dpToPx(DEFAULT_DIVIDER_DOT_SIZE_DP)
        var lineHeightPx: Float = dpToPx(DEFAULT_DIVIDER_LINE_HEIGHT_DP)
        var color: Int = Color.BLACK
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Takes the spec sizes whatever their mode. As a MATCH_PARENT child with margins, this
         * gives the span between those margins.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
            )
        }

        override fun onDraw(canvas: android.graphics.Canvas) {
            super.onDraw(canvas)
            val width = width.toFloat()
            val height = height.toFloat()
            if (width <= 0f || height <= 0f) return
            val centerY = height / 2f
            val dotWidth = dotSizePx
            paint.color = color
            paint.style = Paint.Style.FILL
            val halfDot = dotWidth / 2f
            val lineTop = centerY - halfDot
            val lineBottom = centerY + halfDot
            // Example: a width of 100px and a 4px dot put the dots at 0..4 and 96..100 and run the
            // line from 4 to 96.
            canvas.drawRect(0f, lineTop, dotWidth, lineBottom, paint)
            canvas.drawRect(width - dotWidth, lineTop, width, lineBottom, paint)
            val centerStart = dotWidth
            // When the view is narrower than two dots, the end is clamped to the start and no line
            // is drawn.
            val centerEnd = (width - dotWidth).coerceAtLeast(centerStart)
            if (centerEnd > centerStart) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = lineHeightPx
                canvas.drawLine(centerStart, centerY, centerEnd, centerY, paint)
            }
        }
    }
}
