/*
 * Builds a fixed-size device verification panel entirely in code: a title bar with a back button,
 * the user's phone number, a hint, six digit boxes, a confirm button and a resend-code area. One
 * invisible EditText lies over the row of boxes, and its text watcher copies each typed digit into
 * the matching box, highlights the next empty box, swaps the confirm button's background once
 * every digit is in, and shifts the EditText so its cursor sits just after the last digit. Callers
 * start the resend countdown with countDownRequestVerifyCode once a code has been requested, read
 * the digits with getVerifyCode and flag every box with setVerifyInputError. The panel's layout
 * params must be set before its children are built, because the title bar sizes itself from them.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.utils.Utils

class HGSDKDeviceVerifyView(context: Context) : RelativeLayout(context) {

    /**
     * Sizes are converted from sp to pixels once and then applied with COMPLEX_UNIT_PX, so they
     * are not scaled a second time.
     */
    private val textSizeL = Utils.sp2Pixel(context, 18f).toFloat()
    private val textSizeM = Utils.sp2Pixel(context, 14f).toFloat()
    private val textSizeS = Utils.sp2Pixel(context, 12f).toFloat()

    /**
     * One TextView per digit, indexed 0 to CODE_LENGTH - 1 from left to right; filled in initView
     * and afterwards only read.
     */
    private lateinit var tvVerifyCode: ArrayList<TextView>
    private lateinit var edVerifyCode: EditText
    private lateinit var btnVerifyCodeComplete: Button
    private lateinit var llResendCodeCountdown: LinearLayout
    private lateinit var tvResendCodeCountdownNum: TextView
    private lateinit var tvResendCodeReady: TextView
    /**
     * 重新发送验证码的倒计时
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the text seen by the last afterTextChanged call, which drives the box contents, the
     * button background and the cursor offset.
     */
    private var mCode = ""

    companion object {
        /**
         * Sets the number of digit boxes, the EditText's maximum length and the exact length at
         * which the confirm button shows its completed background.
         */
        val CODE_LENGTH = 6   // 验证码长度
    }

    init {
        // 初始化整体布局
        val layoutParamsSelf = RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 790f),
            HGResource.getDisplaySize(context, 775f)
        )
        layoutParamsSelf.addRule(CENTER_IN_PARENT)
        // Must run before initView, because getTopView reads this view's layoutParams width and
        // height, which are not yet set before this call.
        setLayoutParams(layoutParamsSelf);
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_usercenter_bg"))

        // 初始化子布局
        initView()

        // 关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun initView() {
        // 标题
        val topView = getTopView(context)
        addView(topView)

        // 电话号码
        val tvPhone = TextView(context)
        // This id anchors the hint's BELOW rule; the phone number is copied into the text once
        // here, at construction.
        tvPhone.setId(R.id.hg_device_verify_tv_phone)
        tvPhone.gravity = Gravity.CENTER_VERTICAL
        tvPhone.maxLines = 1
        tvPhone.ellipsize = TextUtils.TruncateAt.END
        tvPhone.text = UserConfig.getInstance().userInfo.phone
        tvPhone.setTextColor(HGResource.getColor(tvPhone.context, "color_dialog_important_text"))
        tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
        tvPhone.paint.isFakeBoldText = true // 字体加粗
        val tvPhoneParam =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvPhoneParam.addRule(BELOW, R.id.hg_device_verify_rl_top)
        tvPhoneParam.addRule(CENTER_HORIZONTAL)
        tvPhoneParam.setMargins(0, HGResource.getDisplaySize(tvPhone.context, 56f), 0, 0)
        tvPhone.layoutParams = tvPhoneParam
        addView(tvPhone)

        // 提示
        val tvTips = TextView(context)
        tvTips.id = (R.id.hg_device_verify_tv_tips)
        tvTips.gravity = Gravity.CENTER
        tvTips.text = HGResource.getString(tvTips.context, "hg_platform_device_verify_tips")
        tvTips.setTextColor(HGResource.getColor(tvTips.context, "color_9B9B9B"))
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS)
        val tvTipsParam = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvTipsParam.setMargins(0, HGResource.getDisplaySize(tvTips.context, 8f), 0, 0)
        tvTipsParam.addRule(CENTER_HORIZONTAL)
        tvTipsParam.addRule(BELOW, R.id.hg_device_verify_tv_phone)
        tvTips.layoutParams = tvTipsParam
        addView(tvTips)

        // 验证码样式
        val rlVerifyCode = RelativeLayout(context)
        // This id anchors the confirm button's BELOW rule.
        rlVerifyCode.id = (R.id.hg_device_verify_rl_verify_code)
        val rlpRlVerifyCode = RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(rlVerifyCode.context, 630f),
            HGResource.getDisplaySize(rlVerifyCode.context, 114f)
        )
        rlpRlVerifyCode.setMargins(0, HGResource.getDisplaySize(rlVerifyCode.context, 56f), 0, 0)
        rlpRlVerifyCode.addRule(BELOW, R.id.hg_device_verify_tv_tips)
        rlpRlVerifyCode.addRule(CENTER_HORIZONTAL)
        rlVerifyCode.layoutParams = rlpRlVerifyCode
        addView(rlVerifyCode)

        tvVerifyCode = ArrayList()
        // Each box is 80 units wide with a left margin of 110 units times its index, so box 2
        // starts at 220 and boxes are 30 units apart; box 5 ends at 550 + 80 = 630, the row's
        // width.
        for (i in 0 until CODE_LENGTH) {
            val tvCode = TextView(context)
            tvCode.setBackgroundResource(HGResource.getDrawableId(tvCode.context, "hg_sdk_verify_code_bg_default"))
            tvCode.gravity = Gravity.CENTER
            tvCode.setTextColor(HGResource.getColor(tvCode.context, "color_dialog_important_text"))
            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(tvCode.context, 24f).toFloat())
            val rlpTvCode = RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(tvCode.context, 80f),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            rlpTvCode.setMargins(
                HGResource.getDisplaySize(tvCode.context, 110f) * i,
                0, 0, 0
            )
            tvCode.layoutParams = rlpTvCode
            tvVerifyCode.add(tvCode)
            rlVerifyCode.addView(tvVerifyCode[i])
        }

        // 验证码输入框
        val rlpEdVerifyCode = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Starting side margins of 40 units; afterTextChanged later rewrites the left margin of
        // this same params object and sets the right margin to 0.
        rlpEdVerifyCode.setMargins(
            HGResource.getDisplaySize(context, 40f), 0,
            HGResource.getDisplaySize(context, 40f), 0
        )
        edVerifyCode = object : EditText(context) {}
        edVerifyCode.setBackgroundColor(Color.TRANSPARENT) // 设置背后景为透明，不影响其他样式
        edVerifyCode.inputType = EditorInfo.TYPE_CLASS_NUMBER // 限制只能输入数字
        edVerifyCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CODE_LENGTH)) // 限制验证码的长度
        edVerifyCode.setTextColor(Color.TRANSPARENT) // 设置文本透明，输入内容逐位显示到分割的文本框中
        edVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(edVerifyCode.context, 24f).toFloat())
        edVerifyCode.isLongClickable = false
        edVerifyCode.setTextIsSelectable(false)
        // setTextCursorDrawable with a resource id exists only from API 29 (Q), so older devices
        // keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            edVerifyCode.setTextCursorDrawable(HGResource.getDrawableId(edVerifyCode.context, "hg_sdk_input_cursor"))
        }
        edVerifyCode.layoutParams = rlpEdVerifyCode
        // Added after the boxes and matching the row's size, so it is drawn above them and taps on
        // the row reach it.
        rlVerifyCode.addView(edVerifyCode)

        // 提交按钮（确认登录）
        btnVerifyCodeComplete = Button(context)
        // Both resend views are positioned BELOW this id.
        btnVerifyCodeComplete.id = (R.id.hg_device_verify_btn_ok)
        btnVerifyCodeComplete.setBackgroundResource(HGResource.getDrawableId(btnVerifyCodeComplete.context, "hg_sdk_btn_confirm"))
        btnVerifyCodeComplete.text = HGResource.getString(btnVerifyCodeComplete.context, "hg_platform_device_verify_confirm")
        btnVerifyCodeComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM)
        btnVerifyCodeComplete.setTextColor(HGResource.getColor(btnVerifyCodeComplete.context, "color_FFFFFF"))
        btnVerifyCodeComplete.visibility = View.VISIBLE
        btnVerifyCodeComplete.setPadding(0, 0, 0, 0)
        val rlpBtnVerifyCodeUnComplete = RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(btnVerifyCodeComplete.context, 629f),
            HGResource.getDisplaySize(btnVerifyCodeComplete.context, 90f)
        )
        rlpBtnVerifyCodeUnComplete.setMargins(0, HGResource.getDisplaySize(btnVerifyCodeComplete.context, 56f), 0, 0)
        rlpBtnVerifyCodeUnComplete.addRule(CENTER_HORIZONTAL)
        rlpBtnVerifyCodeUnComplete.addRule(BELOW, R.id.hg_device_verify_rl_verify_code)
        btnVerifyCodeComplete.layoutParams = rlpBtnVerifyCodeUnComplete
        addView(btnVerifyCodeComplete)

        // 重新发送验证码（倒计时）
        llResendCodeCountdown = LinearLayout(context)
        // Shares its position under the confirm button with tvResendCodeReady;
        // countDownRequestVerifyCode and the timer's onFinish swap their visibility so only one
        // shows.
        llResendCodeCountdown.visibility = View.GONE
        val llpResendCodeCountdown =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llpResendCodeCountdown.setMargins(0, HGResource.getDisplaySize(llResendCodeCountdown.context, 16f), 0, 0)
        llpResendCodeCountdown.addRule(BELOW, R.id.hg_device_verify_btn_ok)
        llpResendCodeCountdown.addRule(CENTER_HORIZONTAL)
        llResendCodeCountdown.layoutParams = llpResendCodeCountdown
        addView(llResendCodeCountdown)
        // 倒计时剩余时间
        tvResendCodeCountdownNum = TextView(context)
        tvResendCodeCountdownNum.setTextColor(HGResource.getColor(tvResendCodeCountdownNum.context, "color_dialog_important_text"))
        tvResendCodeCountdownNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS)
        val tvResendCodeCountdownList =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvResendCodeCountdownNum.layoutParams = tvResendCodeCountdownList
        llResendCodeCountdown.addView(tvResendCodeCountdownNum)
        // 倒计时文案
        val tvResendCodeCountdown = TextView(context)
        tvResendCodeCountdown.text = HGResource.getString(tvResendCodeCountdown.context, "hg_platform_device_verify_count_down")
        tvResendCodeCountdown.setTextColor(HGResource.getColor(tvResendCodeCountdown.context, "color_9B9B9B"))
        tvResendCodeCountdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS)
        val tvResendCodeCountdownNumList =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvResendCodeCountdown.layoutParams = tvResendCodeCountdownNumList
        llResendCodeCountdown.addView(tvResendCodeCountdown)

        // 重新发送验证码
        tvResendCodeReady = TextView(context)
        tvResendCodeReady.id = (R.id.hg_device_verify_tv_send_code)
        tvResendCodeReady.gravity = Gravity.CENTER
        tvResendCodeReady.text = HGResource.getString(tvResendCodeReady.context, "hg_platform_send_auth_code")
        tvResendCodeReady.setTextColor(ViewHelper.getAccentTextColor(tvResendCodeReady.context))
        tvResendCodeReady.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS)
        tvResendCodeReady.visibility = View.VISIBLE
        val llpTvResendCodeReady =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llpTvResendCodeReady.setMargins(0, HGResource.getDisplaySize(tvResendCodeReady.context, 16f), 0, 0)
        llpTvResendCodeReady.addRule(BELOW, R.id.hg_device_verify_btn_ok)
        llpTvResendCodeReady.addRule(CENTER_HORIZONTAL)
        tvResendCodeReady.layoutParams = llpTvResendCodeReady
        addView(tvResendCodeReady)


        // 验证码输入框：光标
        edVerifyCode.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasFocus) {
                // With nothing typed, only box 0 gets the focus background and the other boxes
                // keep whatever background they already had.
                val isEdVerifyCodeEmpty =
                    TextUtils.isEmpty(edVerifyCode.text.toString().trim())
                if (isEdVerifyCodeEmpty) {
                    tvVerifyCode[0].setBackgroundResource(
                        HGResource.getDrawableId(
                            context, "hg_sdk_verify_code_bg_focus"
                        )
                    )
                } else {
                    // 重置所有验证码框的状态，下一个待输入的框高亮
                    var emptyVerifyCodeBoxNumberOfInput = -1
                    // Starting at -1, the counter ends at one less than the number of filled
                    // boxes; with three digits it ends at 2, so box 3 is highlighted below, while
                    // with all six it ends at 5 and index 6 matches no box, so nothing is
                    // highlighted.
                    for (i in 0 until CODE_LENGTH) {
                        if (TextUtils.isEmpty(tvVerifyCode[i].text.toString())) {
                            continue
                        }
                        emptyVerifyCodeBoxNumberOfInput++
                    }
                    for (i in 0 until CODE_LENGTH) {
                        if (i == emptyVerifyCodeBoxNumberOfInput + 1) {
                            tvVerifyCode[i].setBackgroundResource(
                                HGResource.getDrawableId(
                                    context, "hg_sdk_verify_code_bg_focus"
                                )
                            )
                        } else {
                            tvVerifyCode[i].setBackgroundResource(
                                HGResource.getDrawableId(
                                    context, "hg_sdk_verify_code_bg_default"
                                )
                            )
                        }
                    }
                }
            }
        }

        // 验证码检测监听
        edVerifyCode.addTextChangedListener(object : TextWatcher {
            // Resets every box to the default background, which also clears the error state set by
            // setVerifyInputError as soon as the text is edited.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                for (i in 0 until CODE_LENGTH) {
                    tvVerifyCode[i].setBackground(HGResource.getDrawable(context, "hg_sdk_verify_code_bg_default"))
                }
            }

            override fun afterTextChanged(s: Editable) {
                // 赋值到文本框进行显示
                mCode = edVerifyCode.text.toString()
                val len = mCode.length
                for (i in 0 until CODE_LENGTH) {
                    if (i < mCode.length) {
                        tvVerifyCode[i].visibility = View.VISIBLE
                        tvVerifyCode[i].text = mCode[i].toString()
                        // This highlights the box after each filled one, but the reset loop below
                        // sets every background again, so only the loop's choice stays visible.
                        if (i + 1 < CODE_LENGTH) {
                            tvVerifyCode[i + 1].setBackgroundResource(
                                HGResource.getDrawableId(
                                    context, "hg_sdk_verify_code_bg_focus"
                                )
                            )
                        }
                    } else {
                        // Boxes beyond the typed length are emptied, which handles deletion: going
                        // from four digits to three clears box 3.
                        tvVerifyCode[i].visibility = View.VISIBLE
                        tvVerifyCode[i].text = ""
                    }
                }

                // 重置所有验证码框的状态，下一个待输入的框高亮
                var emptyVerifyCodeBoxNumberOfInput = -1
                // Digits always fill boxes from the left, so the filled count equals len; with len
                // 4 the counter ends at 3 and box 4 gets the focus background, and with len 0 box
                // 0 does.
                for (i in 0 until CODE_LENGTH) {
                    if (TextUtils.isEmpty(tvVerifyCode[i].text.toString())) {
                        continue
                    }
                    emptyVerifyCodeBoxNumberOfInput++
                }
                for (i in 0 until CODE_LENGTH) {
                    if (i == emptyVerifyCodeBoxNumberOfInput + 1) {
                        tvVerifyCode[i].setBackgroundResource(
                            HGResource.getDrawableId(
                                context, "hg_sdk_verify_code_bg_focus"
                            )
                        )
                    } else {
                        tvVerifyCode[i].setBackgroundResource(
                            HGResource.getDrawableId(
                                context, "hg_sdk_verify_code_bg_default"
                            )
                        )
                    }
                }

                // 输入长度达到验证码长度时，确认按钮改成 √
                if (mCode.length == CODE_LENGTH) {
                    btnVerifyCodeComplete.setBackgroundResource(
                        HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok")
                    )
                } else {
                    btnVerifyCodeComplete.setBackgroundResource(
                        HGResource.getDrawableId(context, "hg_sdk_btn_confirm")
                    )
                }

                // 动态设置输入框位置，使光标跟随已输入内容
                val marginLeft: Float =
                    (HGResource.getDisplaySize(context, 110f) * len
                            + HGResource.getDisplaySize(context, 40f))
                        .toFloat()
                val contentWidth =
                    edVerifyCode.paint.measureText(mCode)
                // The right margin becomes 0 here instead of the original 40, and the params are
                // assigned again so the new margin takes effect.
                rlpEdVerifyCode.setMargins((marginLeft - contentWidth).toInt(), 0, 0, 0)
                edVerifyCode.layoutParams = rlpEdVerifyCode
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    }

    /**
     * Builds the title bar at the panel's full width and 20% of its height; a 775 px tall panel
     * gives 155 px. The back button's left margin is 3.4% of the bar's width, so a 790 px bar
     * gives 26 px after truncation. This reads the panel's own layoutParams, so it can only run
     * after init has set them.
     */
    private fun getTopView(context: Context): RelativeLayout {
        val rlTop = RelativeLayout(context)
        // This id anchors the phone number's BELOW rule.
        rlTop.id = R.id.hg_device_verify_rl_top
        rlTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"))
        rlTop.layoutParams = RelativeLayout.LayoutParams(layoutParams.width, (layoutParams.height * 0.2).toInt())

        // 返回按钮
        val btnBack = Button(context)
        btnBack.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"))
        btnBack.id = R.id.hg_device_verify_iv_back
        val btnBackParam =
            RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56f),
                HGResource.getDisplaySize(context, 56f)
            )
        btnBackParam.addRule(CENTER_VERTICAL)
        btnBackParam.setMargins((rlTop.layoutParams.width * 0.034).toInt(), 0, 0, 0)
        btnBack.layoutParams = btnBackParam
        rlTop.addView(btnBack)

        // 标题内容
        val tvTop = TextView(context)
        tvTop.gravity = Gravity.CENTER
        tvTop.setTextColor(HGResource.getColor(context, "color_FFFFFF"))
        tvTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
        tvTop.text = HGResource.getString(context, "hg_platform_device_verify_title")
        tvTop.paint.isFakeBoldText = true // 字体加粗
        val tvTopParam =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTopParam.addRule(CENTER_IN_PARENT)
        tvTopParam.setMargins(0, 0, 0, 0)
        tvTop.layoutParams = tvTopParam
        rlTop.addView(tvTop)

        return rlTop
    }

    /**
     * 获取到验证码后需要传入此方法开始倒计时
     */
    fun countDownRequestVerifyCode() {
        // The countdown row replaces the resend text straight away, even when a timer is already
        // running.
        tvResendCodeReady.visibility = View.GONE
        llResendCodeCountdown.visibility = View.VISIBLE
        // 倒计时定义
        if (countDownTimer != null) {
            return
        }
        // Counts down 60 000 ms in ticks of 1 000 ms, started immediately.
        countDownTimer = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division shows whole seconds left, so 42 700 ms remaining displays 42.
                tvResendCodeCountdownNum.setText(java.lang.String.valueOf(millisUntilFinished / 1000))
            }

            override fun onFinish() {
                // Swaps the views back so the resend text shows again, and nulling the field
                // re-enables countDownRequestVerifyCode.
                tvResendCodeReady.visibility = View.VISIBLE
                llResendCodeCountdown.visibility = View.GONE
                countDownTimer = null
            }
        }.start()
    }

    /**
     * 获得UI中输入的验证码
     */
    fun getVerifyCode(): String {
        // Reads the EditText directly, so it returns however many digits have been typed,
        // including fewer than CODE_LENGTH or an empty string.
        return edVerifyCode.text.toString()
    }

    /**
     * 设置验证码输入框为错误状态
     */
    fun setVerifyInputError() {
        // Sets every box to the error background without clearing the digits; the next edit's
        // beforeTextChanged restores the default backgrounds.
        for (i in 0 until CODE_LENGTH) {
            tvVerifyCode[i].visibility = View.VISIBLE
            tvVerifyCode[i].setBackgroundResource(
                HGResource.getDrawableId(context, "hg_sdk_verify_code_bg_error")
            )
        }
    }
}
