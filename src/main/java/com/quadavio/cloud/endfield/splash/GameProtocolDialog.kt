/*
 * A dialog fragment that shows the agreement text with four tappable titles, a checkbox row, and
 * cancel and agree buttons. The caller wires behaviour through three setter listeners before show.
 * Tapping the row or the checkbox flips isAgreementChecked, and updateCheckboxState then restyles
 * the row and the agree button. Agree only fires its callback while the box is checked. Otherwise
 * the row gets a warning tint and a toast appears. Link spans read their URLs from the local
 * splash config and pass them to onLinkClick.
 */
package com.quadavio.cloud.endfield.splash

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.dialog.BaseDialogFragment
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.endfield.R
import java.util.UUID

class GameProtocolDialog : BaseDialogFragment<Boolean?>() {

    private var onLinkClick: ((String) -> Unit)? = null
    private var onCancelClick: (() -> Unit)? = null
    private var onAgreeClick: (() -> Unit)? = null

    /**
     * Starts unchecked, so the first agree tap always shows the not-checked toast.
     */
    private var isAgreementChecked: Boolean = false

    private lateinit var llAgreementRow: View
    private lateinit var ivCheckbox: ImageView
    private lateinit var tvAgreement: TextView
    private lateinit var btnCancel: TextView
    private lateinit var btnAgree: TextView

    /** Dialog 唯一标识。 */
    private var dialogTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class's outside/back dismiss flag is cleared. The buttons are the exits this
        // class wires.
        canOutSideBackDismiss = false
        // A tag is generated only when none is set yet, so an earlier value is kept.
        if (dialogTag == null) {
            dialogTag = "GameProtocolDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        }
    }

    override fun getStyleId(): Int {
        return com.quadavio.cloud.coreui.R.style.CommonDialog_Style
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Precedence is caller tag, then existing dialogTag, then a fresh UUID-plus-time tag. The
        // chosen tag is stored back into dialogTag.
        val resolvedTag = tag ?: dialogTag ?: "GameProtocolDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        dialogTag = resolvedTag
        super.show(manager, resolvedTag)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_protocol
    }

    override fun initView() {
        llAgreementRow = mRootView.findViewById(R.id.ll_agreement_row)
        ivCheckbox = mRootView.findViewById(R.id.iv_checkbox)
        tvAgreement = mRootView.findViewById(R.id.tv_agreement)
        btnCancel = mRootView.findViewById(R.id.btn_cancel)
        btnAgree = mRootView.findViewById(R.id.btn_agree)
        // Without LinkMovementMethod the ClickableSpans in tvAgreement would not receive taps.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        // Needs context or mActivity (see buildAgreementSpannable). updateCheckboxState then
        // applies the unchecked styles for the initial false state.
        tvAgreement.text = buildAgreementSpannable()
        updateCheckboxState()
        initGravity(Gravity.CENTER)
    }

    override fun initListener() {
        val toggleCheck = View.OnClickListener { toggleAgreementChecked() }
        ivCheckbox.setOnClickListener(toggleCheck)
        // The checkbox and the whole row share one listener, so tapping either toggles the same
        // flag.
        llAgreementRow.setOnClickListener(toggleCheck)

        // The toast comes before the callback. The controller dismisses the dialog inside
        // onCancelClick.
        btnCancel.setOnClickListener {
            showGlobalToast(UiUtils.getString(R.string.game_protocol_cancel_toast), gravity = Gravity.CENTER)
            onCancelClick?.invoke()
        }

        btnAgree.setOnClickListener {
            if (isAgreementChecked) {
                onAgreeClick?.invoke()
            } else {
                // The warning tint stays until the next toggle, where applyAgreementRowStyle
                // replaces it with the checked tint or null.
                applyAgreementRowUnselectStyle()
                showGlobalToast(UiUtils.getString(R.string.game_protocol_not_check_toast), gravity = Gravity.CENTER)
            }
        }
    }

    override fun onRootViewClick() {
        // 点击根视图不做处理
    }

    fun setOnLinkClickListener(listener: (String) -> Unit): GameProtocolDialog = apply {
        onLinkClick = listener
        // If initView has already run, the text is rebuilt. Before that, initData builds it later
        // anyway.
        if (::tvAgreement.isInitialized) tvAgreement.text = buildAgreementSpannable()
    }

    fun setOnCancelClickListener(listener: () -> Unit): GameProtocolDialog = apply {
        onCancelClick = listener
    }

    fun setOnAgreeClickListener(listener: () -> Unit): GameProtocolDialog = apply {
        onAgreeClick = listener
    }

    private fun toggleAgreementChecked() {
        isAgreementChecked = !isAgreementChecked
        updateCheckboxState()
    }

    private fun updateCheckboxState() {
        ivCheckbox.isSelected = isAgreementChecked
        applyAgreementRowStyle()
        applyAgreeButtonStyle()
    }

    private fun applyAgreementRowStyle() {
        if (isAgreementChecked) {
            // Without any context the row is left untinted rather than failing.
            val ctx = context ?: mActivity ?: return
            llAgreementRow.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(ctx, R.color.game_protocol_agreement_row_bg)
            )
        } else {
            // A null tint lets the layout's own background show again.
            llAgreementRow.backgroundTintList = null
        }
    }

    private fun applyAgreementRowUnselectStyle() {
        val ctx = context ?: mActivity ?: return
        llAgreementRow.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(ctx, R.color.game_protocol_agreement_row_unselect_bg)
        )
    }

    private fun applyAgreeButtonStyle() {
        // With no context neither the background nor the text colour changes.
        val ctx = context ?: mActivity ?: return
        if (isAgreementChecked) {
            btnAgree.setBackgroundResource(R.drawable.game_protocol_btn_agree_enabled_bg)
            btnAgree.setTextColor(ContextCompat.getColor(ctx, com.quadavio.cloud.coreui.R.color.dark_text_primary))
        } else {
            btnAgree.setBackgroundResource(R.drawable.game_protocol_btn_agree_disabled_bg)
            btnAgree.setTextColor(ContextCompat.getColor(ctx, R.color.game_protocol_btn_disabled_text))
        }
    }

    /**
     * Example: with prefix P, titles A B C D and connector c, the text is P+A+c+B+c+C+c+D, so B
     * starts at len(P)+len(A)+len(c).
     */
    private fun buildAgreementSpannable(): SpannableString {
        // Throws if both context and mActivity are null.
        val ctx = context ?: mActivity!!
        val splash = RuntimeConfigManager.localAppConfig.splash
        val prefix = UiUtils.getString(R.string.game_protocol_checkbox_prefix)
        val tUserAgreement = UiUtils.getString(R.string.game_protocol_user_agreement)
        val tPolicy = UiUtils.getString(R.string.game_protocol_personal_policy)
        val tChildren = UiUtils.getString(R.string.game_protocol_children_privacy)
        val tThird = UiUtils.getString(R.string.game_protocol_third_party_info)
        val connector = UiUtils.getString(R.string.game_protocol_checkbox_connector)
        val fullText = prefix + tUserAgreement + connector + tPolicy + connector + tChildren + connector + tThird

        val spannableString = SpannableString(fullText)
        val captionColor = ContextCompat.getColor(ctx, R.color.game_protocol_text_caption)
        val linkColor = ContextCompat.getColor(ctx, R.color.game_protocol_link_highlight)

        // Caption colour covers everything first. The link spans added afterwards override it
        // inside each title.
        spannableString.setSpan(ForegroundColorSpan(captionColor), 0, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        setClickableSpan(spannableString, fullText, tUserAgreement, splash.gameLicenseUrl, linkColor)
        setClickableSpan(spannableString, fullText, tPolicy, splash.privacyPolicyUrl, linkColor)
        setClickableSpan(spannableString, fullText, tChildren, splash.childrenPrivacyUrl, linkColor)
        setClickableSpan(spannableString, fullText, tThird, splash.thirdPartyInfoUrl, linkColor)

        return spannableString
    }

    private fun setClickableSpan(
        spannableString: SpannableString, fullText: String, clickableText: String,
        url: String, linkColor: Int
    ) {
        // indexOf takes the first match, so a title that also occurs earlier in the text would be
        // linked at that earlier spot.
        val start = fullText.indexOf(clickableText)
        // A missing title or an empty URL leaves that title in caption colour and not clickable.
        if (start == -1 || url.isEmpty()) return
        val end = start + clickableText.length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // onLinkClick is read at tap time, so a listener set after the text was built
                // still receives the URL.
                onLinkClick?.invoke(url)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The default link underline is removed, and colour comes only from the
                // ForegroundColorSpan below.
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Added after the caption span over the same range, so the link colour is the one drawn.
        spannableString.setSpan(ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        @JvmStatic
        fun create(): GameProtocolDialog {
            // A plain instance with no arguments. All behaviour comes from the setters called
            // before show.
            return GameProtocolDialog()
        }
    }
}
