/*
 * Builds the SDK's dialog pieces in code: a centered two-layer background, an optional scan-login
 * icon, a dimless full-screen root, two styles of top bar, a paired no/yes button row, single-line
 * text labels and a rounded container for a network image. Every method takes a Context and
 * returns a fresh view or drawable that the caller must attach. Drawable, color, string and theme
 * lookups go through HGResource by key. Text sizes are converted from sp to pixels with
 * Utils.sp2Pixel and applied in COMPLEX_UNIT_PX. Click results go back through nullable callbacks,
 * so a null callback leaves the click without effect.
 */
package com.quadavio.platform.hgsdk.utils

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import com.quadavio.platform.hgsdk.callback.HGDoubleButtonCallBack
import com.quadavio.platform.hgsdk.callback.HGTopBarCallBack
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.statistic.LoginStatus
import com.quadavio.platform.hgsdk.view.NoDoubleClick
import com.quadavio.platform.hgsdk.view.toast.ToastManager

object WidgetUtils {

    /**
     * 根据颜色和大小生成LayerDrawable, 中间区域使用centerColor
     */
    @JvmStatic
    fun createLayerList(context: Context, bgColor: Int, centerColor: Int, centerSize: Size): LayerDrawable {
        //分两层，底色，中间矩形
        val backColorDrawable = ColorDrawable(bgColor)

        //前景矩形
        var rectShape = RectShape();
        // The rectangle fills whatever bounds it is given, so its visible size comes only from the
        // layer inset set below, not from the shape itself.
        val centerDrawable = ShapeDrawable().apply {
            shape = rectShape
            paint.color = centerColor
        }

        // 创建分层绘制的 LayerDrawable
        val layerDrawable = LayerDrawable(arrayOf(backColorDrawable, centerDrawable))
        //全屏尺寸
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Insets are measured against the full display, not the view that receives the drawable.
        // For example, a 1080x1920 screen with a 600x400 center gives insets of 240 left and right
        // and 760 top and bottom. A center larger than the screen gives negative insets.
        val screenHeight = context.resources.displayMetrics.heightPixels
        //设置中间层的插入边距以控制显示位置和大小
        // 计算水平方向需要缩进的距离，以使中间层水平居中并保持指定的宽度
        val horizontalInset = (screenWidth - centerSize.width) / 2

        // 计算垂直方向需要缩进的距离，以使中间层垂直居中并保持指定的高度
        val verticalInset = (screenHeight - centerSize.height) / 2

        // 将计算出的边距应用到中间层上
        layerDrawable.setLayerInset(1,horizontalInset, verticalInset, horizontalInset, verticalInset)

        return layerDrawable
    }

    /**
     * 生成扫码登陆图标View
     */
    @JvmStatic
    fun createQRCodeView(context: Context, from: String, dialogFragment: DialogFragment?): ImageView? {
        // Returns null when scan login is turned off in the app config, so callers must handle a
        // missing icon.
        if(!HGConfig.appConfig.enableScanLogin){
            return null
        }
        var view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER
        view.setBackgroundResource(
            HGResource.getDrawableId(
                context, "hg_sdk_qr_code_right_top"
            )
        )
        // On click, the host dialog is hidden while the QR code flow is shown. It is shown again
        // only when the flow reports status 1. Any other status leaves the dialog hidden.
        view.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                //隐藏
                dialogFragment?.dialog?.hide()
                // The login status is updated before the QR code fragment is opened, so it is
                // already set when the flow starts.
                LoginStatus.updateStatus(1, 4)
                //显示二维码Fragment
                Utils.showQrCodeFragment(v.context, from){status, result->
                    if(status == 1){
                        //显示
                        dialogFragment?.dialog?.show()
                        //处理错误
                        result?.getString("errorMessage")?.run {
                            // A toast appears only when the result bundle is present and holds an
                            // errorMessage string.
                            ToastManager.show(v.context, this)
                        }
                    }
                }
            }
        })
        return (view)
    }

    /**
     * 生成Dailog跟布局
     */
    @JvmStatic
    fun createDialogRootView(context: Context, dialog: Dialog?, enableBackGround: Boolean = true): RelativeLayout {
        // Setting dimAmount to 0 removes the window's own dimming. Any darkening then comes only
        // from the root view's background chosen below.
        dialog?.window?.run {
            val layoutParams = attributes
            // 将DialogFragment的背景暗度设为0f，即完全透明，不显示背景暗度
            layoutParams.dimAmount = 0f
            attributes = layoutParams
        }

        //root view
        val rootRelativeLayout = RelativeLayout(context)
        val rootParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rootRelativeLayout.layoutParams = rootParams
        // set background
        if (enableBackGround) {
            // With enableBackGround, the root is painted with the color_66000000 resource.
            // Otherwise it uses color_transparent, so the content behind stays fully visible.
            rootRelativeLayout.setBackgroundColor(
                HGResource.getColor(
                    context, "color_66000000"
                )
            )
        } else {
            rootRelativeLayout.setBackgroundColor(
                HGResource.getColor(
                    context, "color_transparent"
                )
            )
        }
        return rootRelativeLayout
    }

    /**
     * 设置topBar
     */
    @JvmStatic
    fun createBasicTopBar(context: Context, callBack: HGTopBarCallBack?): RelativeLayout {
        // The bar holds three children: a logo in the center, a back button on the left and a
        // close button on the right. Each button reports its own TopBarType through the callback.
        val topContainerLayout = RelativeLayout(context).apply {
            setBackgroundResource(
                HGResource.getDrawableId(
                    context, "hg_sdk_bg_top_small"
                )
            )
        }
        //logo
        val logoView: ImageView = ImageView(context).apply {
            setBackgroundResource(
                HGResource.getDrawableId(
                    context, "hg_sdk_logo"
                )
            )
        }
        // Sizes are given as design values and converted by HGResource.getDisplaySize before use,
        // so the logo keeps its 208:110 ratio in design units.
        val logoWidthValue = HGResource.getDisplaySize(context, 208f)
        val logoHeightValue = HGResource.getDisplaySize(context, 110f)
        var logoTopLayoutParams = RelativeLayout.LayoutParams(logoWidthValue, logoHeightValue)
        logoTopLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        logoView.layoutParams = logoTopLayoutParams
        topContainerLayout.addView(logoView)

        //back
        val backBtn = ImageView(context).apply {
            setBackgroundResource(
                HGResource.getDrawableId(
                    context, "hg_sdk_icon_back_default"
                )
            )
            setOnClickListener {
                callBack?.onClick(SDKConst.TopBarType.BACK)
            }
        }
        val topImageSize = HGResource.getDisplaySize(context, 56f)
        val defaultPadding = HGResource.getDisplaySize(context, 32f)
        val backBtnLayoutParams = RelativeLayout.LayoutParams(topImageSize, topImageSize)
        backBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // With ALIGN_PARENT_LEFT set, RelativeLayout does not center the button horizontally, so
        // CENTER_IN_PARENT here only centers it vertically.
        backBtnLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        backBtnLayoutParams.setMargins(defaultPadding, 0, defaultPadding, 0)
        backBtn.layoutParams = backBtnLayoutParams
        topContainerLayout.addView(backBtn)

        //close
        val closeBtn = ImageView(context).apply {
            setBackgroundResource(
                HGResource.getDrawableId(
                    context, "hg_sdk_icon_close"
                )
            )
            setOnClickListener {
                callBack?.onClick(SDKConst.TopBarType.CLOSE)
            }
        }
        // This mirrors the back button. ALIGN_PARENT_RIGHT pins it to the right edge, and the
        // equal margins keep it as far from the edge as the back button is.
        val closeBtnLayoutParams = RelativeLayout.LayoutParams(topImageSize, topImageSize).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(defaultPadding,0, defaultPadding, 0)
        }
        closeBtn.layoutParams = closeBtnLayoutParams
        topContainerLayout.addView(closeBtn)
        return topContainerLayout
    }

    /**
     * A simpler bar than createBasicTopBar: no buttons and no callback, just a title string looked
     * up by titleResKey and centered in white.
     */
    @JvmStatic
    fun createTopBar(context: Context, titleResKey: String): RelativeLayout {
        val topbar = RelativeLayout(context)
        topbar.setBackgroundResource(
            HGResource.getDrawableId(
                context, "hg_sdk_bg_top_small"
            )
        )
        // The fixed height reaches the bar through LinearLayout.LayoutParams, which a LinearLayout
        // parent reads when it lays the bar out.
        val params: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 155f)
            )
        topbar.layoutParams = params

        //center
        val centerTitle = TextView(context)
        centerTitle.setText(HGResource.getString(context, titleResKey))
        // The sp value is converted to pixels first and applied as raw pixels, so the text size is
        // not scaled a second time.
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18f).toFloat())
        centerTitle.gravity = Gravity.CENTER
        centerTitle.setTextColor(HGResource.getColor(context, "color_FFFFFFFF"))
        val centerLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        topbar.addView(centerTitle, centerLayoutParams)
        return topbar
    }

    @JvmStatic
    fun createDoubleButtonView(
        context: Context, noResKey: String,
        yesResKey: String, callBack: HGDoubleButtonCallBack?
    ): LinearLayout {
        //no yes
        val noValue: String = HGResource.getString(context, noResKey)
        // Both labels are resolved from resource keys before any view is built. The row places the
        // no button first and the yes button second.
        val yesValue: String = HGResource.getString(context, yesResKey)
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        val noButton = TextView(context)
        noButton.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                callBack?.onClick(SDKConst.ButtonType.NO)
            }
        })
        noButton.text = noValue
        noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f).toFloat())
        noButton.setPadding(
            0,
            HGResource.getDisplaySize(context, 21f),
            0,
            HGResource.getDisplaySize(context, 21f)
        )
        noButton.gravity = Gravity.CENTER
        noButton.setTextColor(HGResource.getColor(context, "color_FF4D4D4D"))
        noButton.setBackgroundResource(
            HGResource.getDrawableId(
                context,
                "hg_sdk_icon_btn_gary_cancel"
            )
        )
        val noParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // A zero width with weight 1 on both buttons splits the width left after the spacer
        // equally. For example, a 1000 px row with a 40 px spacer gives each button 480 px.
        noParams.weight = 1f
        linearLayout.addView(noButton, noParams)
        val space = Space(context)
        // The spacer width is fixed, so only the buttons grow or shrink with the row.
        val spaceParams = LinearLayout.LayoutParams(
            HGResource.getDisplaySize(context, 38f),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linearLayout.addView(space, spaceParams)
        val yesButton = TextView(context)
        yesButton.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                callBack?.onClick(SDKConst.ButtonType.YES)
            }
        })
        yesButton.text = yesValue
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f).toFloat())
        yesButton.setPadding(
            0,
            HGResource.getDisplaySize(context, 21f),
            0,
            HGResource.getDisplaySize(context, 21f)
        )
        yesButton.gravity = Gravity.CENTER
        yesButton.setTextColor(HGResource.getColor(context, "color_FFFFFFFF"))
        yesButton.setBackgroundResource(
            HGResource.getDrawableId(
                context,
                "hg_sdk_icon_btn_black_ok"
            )
        )
        val yesParams = LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        yesParams.weight = 1f
        linearLayout.addView(yesButton, yesParams)
        return linearLayout
    }

    /**
     * @param style 指定样式主题key，为空时使用默认样式
     * @param colorResKey 颜色动态资源key
     * @param onClickEvent 点击事件
     * @param autoAdjust 靠左居中自适应
     */
    @JvmStatic
    fun createTextView(
        context: Context,
        title: String,
        isBold: Boolean = false,
        autoAdjust: Boolean = false,
        colorResKey: String = "color_ff4d4d4d",
        textSize: Float = 14F,
        style: String = "",
        paddingLeft: Int = 0,
        paddingTop: Int = 0,
        paddingRight: Int = 0,
        paddingBottom: Int = 0,
        onClickEvent: View.OnClickListener? = null
    ): TextView {
        val color: Int = HGResource.getColor(context, colorResKey)
        // A non-empty style key creates the view with that theme as its default style. An empty
        // key falls back to the plain constructor.
        val textview: TextView = if (style.isNotEmpty()) {
            TextView(
                context,
                null,
                0,
                HGResource.getThemeId(context, style)
            )
        } else {
            TextView(context)
        }
        textview.text = title
        textview.setTextColor(color)
        // The text is limited to one line, and longer text is cut with an ellipsis at the end.
        textview.maxLines = 1
        textview.ellipsize = TextUtils.TruncateAt.END
        if (isBold) {
            textview.setTypeface(textview.typeface, Typeface.BOLD)
        }
        textview.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            Utils.sp2Pixel(context, textSize).toFloat()
        )
        textview.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // The wrapper listener is attached even when onClickEvent is null. In that case a click on
        // it does nothing.
        textview.setOnClickListener(object : NoDoubleClick() {
            override fun onNoDoubleClick(v: View) {
                onClickEvent?.onClick(v)
            }
        })
        if (autoAdjust) {
            // Gravity is chosen only after the first layout, when the view's real width is known.
            // Text wider than the view is aligned to the start, so the ellipsis falls at the end.
            // Narrower text is centered.
            textview.getViewTreeObserver()
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The paint's size is matched to the view's pixel text size before
                        // measuring, so the width compares like units. For example, a title
                        // measuring 320 px in a 300 px wide view gets START.
                        textview.getPaint().setTextSize(textview.getTextSize())
                        if (textview.paint.measureText(title)
                                .toInt() > textview.width
                        ) {
                            textview.gravity = Gravity.START
                        } else {
                            textview.gravity = Gravity.CENTER
                        }
                        // The listener removes itself after its first run, so gravity is decided
                        // once and later layouts do not change it.
                        textview.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this)
                    }
                })
        } else {
            // Without autoAdjust, the text is always centered.
            textview.gravity = Gravity.CENTER
        }
        return textview
    }

    /**
     * 返回 圆角图片
     */
    @JvmStatic
    fun createRoundNetImage(
        context: Context, url: String, radius: Float = 12f, defaultResKey: String? = null
    ): RelativeLayout {
        // The corner radius is converted from design units before the rounded drawable is built.
        // The drawable's fill is transparent, so only the corner shape is applied.
        val roundValue = HGResource.getDisplaySize(context, radius)

        val rootContainer = RelativeLayout(context).apply {
            background = ViewHelper.getRoundDrawable(
                roundValue, Color.TRANSPARENT
            )
            gravity = Gravity.CENTER
        }
        val imageView = ImageView(context)

        // Loading the URL into the image view is left to GlideTools, which also receives the
        // optional defaultResKey. The image view is added with no explicit layout params.
        GlideTools.load(
            context, imageView, url, defaultResKey
        )

        rootContainer.addView(imageView)


        return rootContainer
    }
}
