/*
 * Builds a phone-binding dialog entirely in code. It shows a centered rounded panel with a title
 * bar and back button, then a phone field with a clear button, a verification-code field with a
 * send-code label, a bind button and a tips line. Construction runs init, then initView, then
 * getTopView and getBindPhoneView, which assign every lateinit view field before any listener can
 * fire. Both text watchers call checkBtnBindEnable, which swaps the bind button background once
 * both fields are complete. startSendVerifyCodeCountDown and stopSendVerifyCodeCountDown run a
 * resend countdown on the send-code label, and no click handler is set here on back, send or bind.
 */
package com.quadavio.platform.hgsdk.module.login.fragment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quadavio.platform.hgsdk.R
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.ViewHelper
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool
import com.quadavio.platform.hgsdk.utils.Utils

class HGSDKBindPhoneView(context: Context) : RelativeLayout(context) {

    /**
     * These sizes are converted to pixels once per instance, which is why every setTextSize call
     * below passes COMPLEX_UNIT_PX rather than sp.
     */
    private val textSizeL: Float = Utils.sp2Pixel(context, 14f).toFloat()
    private val textSizeM: Float = Utils.sp2Pixel(context, 12f).toFloat()
    private val textSizeS: Float = Utils.sp2Pixel(context, 10f).toFloat()
    /**
     * Created lazily by startSendVerifyCodeCountDown and reset to null by
     * stopSendVerifyCodeCountDown, so null means no countdown object currently exists.
     */
    private var verifyCodeCountDownTimer: CountDownTimerTool.CountDownTimerUtils? = null

    /**
     * The public lateinit view fields are assigned during construction, so callers can attach
     * click handlers and read input through them after the view is created.
     */
    lateinit var rlBack: RelativeLayout

    lateinit var etPhone: EditText
    lateinit var rlClear: RelativeLayout
    lateinit var etVerifyCode: EditText
    lateinit var tvSendVerifyCode: TextView
    lateinit var btnBind: Button

    lateinit var llPhone: LinearLayout
    lateinit var llVerifyCode: LinearLayout
    lateinit var imPhone: ImageView
    lateinit var imVerifyCode: ImageView

    init {
        // Fills the parent so the dialog can be centered; the visible panel is the fixed-size
        // child built in initView.
        setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            addRule(CENTER_IN_PARENT)
        })
        initView()
    }

    private fun initView() {
        val loginContentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"))
            // Making the panel focusable in touch mode lets the container itself hold focus.
            isFocusable = true
            isFocusableInTouchMode = true
            // Every child width below is derived from this panel width, so changing the 790 design
            // width rescales the top bar, input column and rows together.
            layoutParams = LayoutParams(HGResource.getDisplaySize(context, 790f), HGResource.getDisplaySize(context, 661f)).apply {
                addRule(CENTER_IN_PARENT)
            }

        }
        addView(loginContentView)
        // The top bar is added before the form so it sits above it in the vertical panel.
        loginContentView.addView(getTopView(loginContentView))
        loginContentView.addView(getBindPhoneView(loginContentView))
    }

    private fun getTopView(
        loginContentView: View
    ): View {
        val flTop = RelativeLayout(context).apply {
            // Reads the panel's already assigned layout params, so this builder must run after
            // initView sets them.
            layoutParams = LayoutParams(loginContentView.layoutParams.width, HGResource.getDisplaySize(context, 155f))
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"))
        }

        rlBack = RelativeLayout(flTop.context).apply {
            id = R.id.hg_tap_login_btn_back
            // The back tap area spans 20% of the panel width; a panel 1000 px wide gives a 200 px
            // wide area.
            layoutParams = LayoutParams((loginContentView.layoutParams.width * 0.2).toInt(), HGResource.getDisplaySize(this.context, 155f)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                setMargins(0, 0, 0, 0)
            }
        }

        rlBack.addView(ImageView(flTop.context).apply {
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"))
            layoutParams = RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f)).apply {
                addRule(CENTER_IN_PARENT)
            }
        })

        flTop.addView(rlBack)

        flTop.addView(TextView(flTop.context).apply {
            gravity = Gravity.CENTER
            setTextColor(HGResource.getColor(context, "color_FFFFFF"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18f).toFloat())
            text = HGResource.getString(context, "hg_platform_taptap_bind_title")
            paint.isFakeBoldText = true
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
        })

        return flTop
    }

    private fun getBindPhoneView(loginContentView: View): View {
        // MATCH_PARENT height makes the form fill whatever panel height remains below the 155-unit
        // top bar.
        val pointsContentView = RelativeLayout(context).apply {
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"))
            layoutParams = LayoutParams(loginContentView.layoutParams.width, LayoutParams.MATCH_PARENT)
        }
        val llInputContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // The input column is 79.78% of the panel width, truncated by toInt; a panel 1000 px
            // wide gives 797 px.
            layoutParams = LayoutParams((pointsContentView.layoutParams.width * 0.7978).toInt(), LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_HORIZONTAL)
                setMargins(0, 0, 0, 0)
            }
        }
        pointsContentView.addView(llInputContainer)

        // Phone Edit
        llPhone = LinearLayout(context).apply {
            id = R.id.hg_tap_login_ll_phone
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(llInputContainer.layoutParams.width, HGResource.getDisplaySize(this.context, 90f)).apply {
                setMargins(0, HGResource.getDisplaySize(context, 56f), 0, 0)
            }
            // The drawable is built per row, and the focus listener swaps it between the
            // gray-stroke and black-stroke variants.
            background = ViewHelper.whiteShapeGrayStrokeDrawable(this.context, this)
        }
        llInputContainer.addView(llPhone)
        imPhone = ImageView(context).apply {
            id = R.id.hg_tap_login_im_phone
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"))
            layoutParams = LayoutParams(HGResource.getDisplaySize(this.context, 56f), HGResource.getDisplaySize(this.context, 56f)).apply {
                // The icon's left margin is 5% of the row width; the row width equals the input
                // column width.
                leftMargin = (llPhone.layoutParams.width * 0.05).toInt()
            }
        }
        llPhone.addView(imPhone)
        etPhone = EditText(context).apply {
            id = R.id.hg_tap_login_et_phone
            hint = HGResource.getString(context, "hg_platform_input_phone_number")
            setHintTextColor(HGResource.getColor(context, "color_9B9B9B"))
            // A numeric keyboard is used, and LengthFilter(11) caps input at 11 characters, so the
            // >= 11 test in checkBtnBindEnable is met only at exactly 11.
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(HGResource.getColor(context, "color_4D4D4D"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            background = null
            imeOptions = EditorInfo.IME_ACTION_DONE
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
            setPadding(HGResource.getDisplaySize(context, 8f), 0, 0, 0)
            // The field takes 70% of the row, and the clear area takes 16%, leaving the rest for
            // the icon and its margin.
            layoutParams = LinearLayout.LayoutParams((llPhone.layoutParams.width * 0.7).toInt(), LayoutParams.MATCH_PARENT)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Reads the EditText's own text through the apply receiver rather than the
                    // watcher's s parameter.
                    if (text.isNotEmpty()) {
                        // INVISIBLE keeps the clear area's space, so the field width does not
                        // shift as text comes and goes.
                        rlClear.visibility = View.VISIBLE
                    } else {
                        rlClear.visibility = View.INVISIBLE
                    }
                    checkBtnBindEnable()
                }

            })
            // The clear button appears on focus only if text exists and always hides on blur,
            // while the icon and stroke switch to their selected or default look.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (text.isNotEmpty()) {
                        rlClear.visibility = View.VISIBLE
                    }
                    imPhone.setBackgroundResource(HGResource.getDrawableId(this.context, "hg_sdk_icon_user_sel"))
                    llPhone.background = ViewHelper.whiteShapeBlackStrokeDrawable(this.context, llPhone)
                } else {
                    rlClear.visibility = View.INVISIBLE
                    imPhone.setBackgroundResource(HGResource.getDrawableId(this.context, "hg_sdk_icon_user_default"))
                    llPhone.background = ViewHelper.whiteShapeGrayStrokeDrawable(this.context, llPhone)
                }
            }
        }
        llPhone.addView(etPhone)
        rlClear = RelativeLayout(context).apply {
            id = R.id.hg_tap_login_rl_clear_phone
            layoutParams = RelativeLayout.LayoutParams((llPhone.layoutParams.width * 0.16).toInt(), LayoutParams.MATCH_PARENT)
            visibility = View.INVISIBLE
            setOnClickListener {
                // Clearing the text triggers afterTextChanged, which hides the clear button and
                // rechecks the bind button state.
                etPhone.text.clear()
            }
        }
        rlClear.addView(ImageView(context).apply {
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"))
            layoutParams = LayoutParams(HGResource.getDisplaySize(context, 56f), HGResource.getDisplaySize(context, 56f)).apply {
                addRule(CENTER_IN_PARENT)
            }
        })
        llPhone.addView(rlClear)

        // Verify Code Edit
        llVerifyCode = LinearLayout(context).apply {
            id = R.id.hg_tap_login_ll_phone
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(llInputContainer.layoutParams.width, HGResource.getDisplaySize(this.context, 90f)).apply {
                setMargins(0, HGResource.getDisplaySize(context, 30f), 0, 0)
            }
            background = ViewHelper.whiteShapeGrayStrokeDrawable(this.context, this)
        }
        llInputContainer.addView(llVerifyCode)

        imVerifyCode = ImageView(context).apply {
            id = R.id.hg_tap_login_im_verify_code
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_password_default"))
            layoutParams = LayoutParams(HGResource.getDisplaySize(this.context, 56f), HGResource.getDisplaySize(this.context, 56f)).apply {
                // Uses llPhone's width, which equals this row's width because both rows take
                // llInputContainer's width.
                leftMargin = (llPhone.layoutParams.width * 0.05).toInt()
            }
        }
        llVerifyCode.addView(imVerifyCode)

        etVerifyCode = EditText(context).apply {
            id = R.id.hg_tap_login_et_verify_code
            hint = HGResource.getString(context, "hg_platform_input_auth_code")
            setHintTextColor(HGResource.getColor(context, "color_9B9B9B"))
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(HGResource.getColor(context, "color_4D4D4D"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            background = null
            imeOptions = EditorInfo.IME_ACTION_DONE
            // A six-character cap matches the == 6 test in checkBtnBindEnable.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            setPadding(HGResource.getDisplaySize(context, 8f), 0, 0, 0)
            // The code field takes half the row, and the divider and send-code label share what is
            // left.
            layoutParams = LinearLayout.LayoutParams((llPhone.layoutParams.width * 0.5).toInt(), LayoutParams.MATCH_PARENT)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Only the bind button state is refreshed here; this field has no clear button to
                // toggle.
                override fun afterTextChanged(s: Editable?) {
                    checkBtnBindEnable()
                }

            })
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    imVerifyCode.setBackgroundResource(HGResource.getDrawableId(this.context, "hg_sdk_icon_password_sel"))
                    llVerifyCode.background = ViewHelper.whiteShapeBlackStrokeDrawable(this.context, llVerifyCode)
                } else {
                    imVerifyCode.setBackgroundResource(HGResource.getDrawableId(this.context, "hg_sdk_icon_password_default"))
                    llVerifyCode.background = ViewHelper.whiteShapeGrayStrokeDrawable(this.context, llVerifyCode)
                }
            }
        }
        llVerifyCode.addView(etVerifyCode)

        // A vertical divider 2 px wide whose height is 35% of the row; a 90 px row gives 31 px
        // after truncation.
        val line = ImageView(context).apply {
            background = ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line"))
            layoutParams = RelativeLayout.LayoutParams(2, (llVerifyCode.layoutParams.height * 0.35).toInt()).apply {
                setMargins(0, 0, 0, 0)
            }
        }
        llVerifyCode.addView(line)
        tvSendVerifyCode = TextView(context).apply {
            id = R.id.hg_tap_login_tv_send_verify_code
            background = null
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
            text = HGResource.getString(context, "hg_platform_send_auth_code")
            gravity = Gravity.CENTER
            setTextColor(ViewHelper.getAccentTextColor(context))
            // These RelativeLayout params are converted by the LinearLayout when the label is
            // added, and MATCH_PARENT width lets the label take the space left after the icon,
            // field and divider.
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            ).apply {
                setMargins(0, 0, 0, 0)
            }
        }
        llVerifyCode.addView(tvSendVerifyCode)
        btnBind = Button(context).apply {
            id = R.id.hg_tap_login_btn_bind
            // Removing the state list animator drops the Button's default press elevation
            // animation so it sits flat on its background drawable.
            stateListAnimator = null
            text = HGResource.getString(context, "hg_platform_taptap_bind")
            setTextColor(HGResource.getColor(context, "color_FFFFFF"))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 0)
            // Starts with the incomplete-input background, which checkBtnBindEnable replaces as
            // the fields change.
            setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"))
            layoutParams = LinearLayout.LayoutParams(llInputContainer.layoutParams.width, HGResource.getDisplaySize(context, 90f)).apply {
                topMargin = HGResource.getDisplaySize(context, 36f)
            }
        }

        llInputContainer.addView(btnBind)

        llInputContainer.addView(
            TextView(context).apply {
                text = HGResource.getString(context, "hg_platform_taptap_bind_tips")
                setTextColor(HGResource.getColor(context, "color_9B9B9B"))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 13f).toFloat())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Centers the tips text in the column, and its bottom margin sets the space
                    // below the form.
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = HGResource.getDisplaySize(context, 16f)
                    bottomMargin = HGResource.getDisplaySize(context, 56f)
                }
            }
        )
        return pointsContentView
    }

    //手机号与验证码输入完整时切换绑定按钮背景
    private fun checkBtnBindEnable() {
        // Only the background changes here and isEnabled is never touched; 11 phone digits with a
        // 6-digit code selects the black ok drawable, while 11 digits with a 5-digit code keeps
        // the confirm drawable.
        if (etPhone.text.length >= 11 && etVerifyCode.text.length == 6) {
            btnBind.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"))
        } else {
            btnBind.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"))
        }
    }

    /**
     * Builds the timer once and reuses it on later calls; it is set to run for 60050 ms and tick
     * every 1000 ms.
     */
    fun startSendVerifyCodeCountDown() {
        if (verifyCodeCountDownTimer == null) {
            verifyCodeCountDownTimer = CountDownTimerTool.CountDownTimerUtils(60050, 1000, object : CountDownTimerTool.CountDownTimerCallback {
                override fun onTick(millsUtilFinished: Long) {
                    // Disables the label during the countdown and shows the whole seconds left
                    // using integer division, followed by the resend suffix string, so a tick at
                    // 60050 ms remaining would read 60.
                    tvSendVerifyCode.isEnabled = false
                    val text = HGResource.getString(context, "hg_platform_resend_count_down")
                    tvSendVerifyCode.text = "${millsUtilFinished / 1000}$text"
                    tvSendVerifyCode.setTextColor(HGResource.getColor(context, "color_9B9B9B"))
                }

                // Restores the label to its clickable state, the send-code text and the accent
                // color.
                override fun onFinish() {
                    tvSendVerifyCode.isEnabled = true
                    tvSendVerifyCode.text = HGResource.getString(context, "hg_platform_send_auth_code")
                    tvSendVerifyCode.setTextColor(ViewHelper.getAccentTextColor(context))
                }
            })
        }
        verifyCodeCountDownTimer?.start()
    }

    fun stopSendVerifyCodeCountDown() {
        // Calling onFinish directly restores the label at once, cancel then stops further ticks,
        // and clearing the field makes the next start build a new timer.
        verifyCodeCountDownTimer?.onFinish()
        verifyCodeCountDownTimer?.cancel()
        verifyCodeCountDownTimer = null
    }
}
