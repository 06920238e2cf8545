/*
 * Shows the agreement-update dialog: a description whose summary phrase can be tapped, one row for
 * each updated agreement, and cancel and agree buttons. The caller gets an instance from create(),
 * chains setters for data and callbacks, then shows it. Values set early are stored and read by
 * initData. Setters called once the views exist rebind the rows or rebuild the text at once. A row
 * is visible only when its key is in the response's updated list, and tapping it hands that row's
 * URL to the link callback. After the first layout, the scroll area shrinks so the content fits in
 * 80% of the screen height.
 */
package com.quadavio.cloud.endfield.splash

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.quadavio.cloud.core.retrofit.response.AgreementUrl
import com.quadavio.cloud.core.retrofit.response.GetAgreementVersionResponse
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.endfield.R
import com.quadavio.cloud.coreui.dialog.BaseDialogFragment

import java.util.UUID

/**
 * 游戏协议更新弹窗
 * 当协议更新通知时显示，让用户选择同意或不同意
 */
class GameProtocolUpdateDialog : BaseDialogFragment<Boolean>() {

    /**
     * Each key is searched for in updatedAgreement, so a row appears only when that list holds
     * exactly this string.
     */
    companion object {
        private const val MAX_HEIGHT_RATIO = 0.8f
        private const val KEY_SERVICE = "service"
        private const val KEY_PRIVACY = "privacy"
        private const val KEY_CHILDREN_PRIVACY = "childrenPrivacy"
        private const val KEY_THIRD_PARTY_SDK = "thirdPartySdk"

        @JvmStatic
        fun create(): GameProtocolUpdateDialog = GameProtocolUpdateDialog()
    }

    private lateinit var tvDescription: TextView
    /**
     * Being non-null shows that initView has run, so the setters know the row views exist and can
     * be rebound.
     */
    private var llProtocolList: LinearLayout? = null
    private lateinit var itemService: View
    private lateinit var itemPrivacy: View
    private lateinit var itemChildren: View
    private lateinit var itemThirdParty: View
    private lateinit var btnCancel: TextView
    private lateinit var btnAgree: TextView

    private var onCancelClick: (() -> Unit)? = null
    private var onAgreeClick: (() -> Unit)? = null
    private var onSummaryClick: (() -> Unit)? = null
    private var onLinkClick: ((String) -> Unit)? = null
    /**
     * Stays null until setAgreementData is called, and while it is null every row is hidden.
     */
    private var updatedAgreement: List<String>? = null
    /**
     * Replaced by setAgreementData; until then the rows bind to this default instance's URLs.
     */
    private var agreementUrl = AgreementUrl()
    private var dialogTag: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 禁止点击外部关闭
        canOutSideBackDismiss = false
        
        // show normally sets dialogTag before the fragment is created, so this check keeps that
        // tag and only generates one when it is missing.
        if (dialogTag == null) {
            dialogTag = "GameProtocolUpdateDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Uses the caller's tag first, then the stored one, then a fresh UUID-plus-time tag.
        // Storing the chosen tag lets a later show reuse it, and random tags stop two instances
        // colliding in one FragmentManager.
        val finalTag = tag ?: dialogTag ?: "GameProtocolUpdateDialog_${UUID.randomUUID()}_${System.currentTimeMillis()}"
        dialogTag = finalTag
        super.show(manager, finalTag)
    }

    override fun getLayoutId(): Int = R.layout.dialog_game_protocol_update

    override fun getStyleId(): Int = com.quadavio.cloud.coreui.R.style.CommonDialog_Style

    override fun initView() {
        tvDescription = mRootView.findViewById(R.id.tv_description)
        llProtocolList = mRootView.findViewById(R.id.ll_protocol_list)
        itemService = mRootView.findViewById(R.id.rl_protocol_item_service)
        itemPrivacy = mRootView.findViewById(R.id.rl_protocol_item_privacy)
        itemChildren = mRootView.findViewById(R.id.rl_protocol_item_children)
        itemThirdParty = mRootView.findViewById(R.id.rl_protocol_item_third_party)
        btnCancel = mRootView.findViewById(R.id.btn_cancel)
        btnAgree = mRootView.findViewById(R.id.btn_agree)

        // Without this movement method, the ClickableSpan that buildDescriptionSpannable puts on
        // the summary phrase would get no taps.
        tvDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        tvDescription.text = buildDescriptionSpannable()
        bindProtocolItems()
        
        // 设置初始位置为居中
        initGravity(Gravity.CENTER)
        
        // Runs after the rows are bound, so the measured height counts only the rows that are
        // visible.
        applyMaxHeight()
    }

    override fun initListener() {
        btnCancel.setOnClickListener {
            onCancelClick?.invoke()
        }

        btnAgree.setOnClickListener {
            onAgreeClick?.invoke()
        }
    }

    /**
     * Left empty so taps on the backdrop do nothing. The buttons also only call their callbacks,
     * so the caller decides when the dialog closes.
     */
    override fun onRootViewClick() {
        // 空白处点击不做处理
    }

    /**
     * 设置链接点击监听器
     */
    fun setOnLinkClickListener(listener: (String) -> Unit): GameProtocolUpdateDialog {
        this.onLinkClick = listener
        if (llProtocolList != null) {
            bindProtocolItems()
        }
        return this
    }

    /**
     * 设置协议数据（包含 URL 信息）
     */
    fun setAgreementData(response: GetAgreementVersionResponse): GameProtocolUpdateDialog {
        // Both the list and the URLs are replaced, and bound rows are refreshed because each row's
        // listener holds the URL it was bound with.
        this.updatedAgreement = response.data.updatedAgreement
        this.agreementUrl = response.data.agreementUrl
        if (llProtocolList != null) {
            bindProtocolItems()
        }
        return this
    }

    fun setOnSummaryClickListener(listener: () -> Unit): GameProtocolUpdateDialog {
        this.onSummaryClick = listener
        // Before initView, tvDescription is unassigned and reading it would throw; initData builds
        // the text later using the stored listener.
        if (::tvDescription.isInitialized) {
            tvDescription.text = buildDescriptionSpannable()
        }
        return this
    }

    fun setOnCancelClickListener(listener: () -> Unit): GameProtocolUpdateDialog {
        this.onCancelClick = listener
        return this
    }

    fun setOnAgreeClickListener(listener: () -> Unit): GameProtocolUpdateDialog {
        this.onAgreeClick = listener
        return this
    }

    /**
     * For example, a screen of 2000 px gives a maximum of 1600. Content 1900 px tall is 300 over,
     * so a 1000 px scroll view is set to 700. If the reduced height would be zero or less, nothing
     * changes.
     */
    private fun applyMaxHeight() {
        val dialogContent = mRootView.findViewById<View>(R.id.dialog_content) ?: return
        val scrollView = mRootView.findViewById<View>(R.id.game_protocol_update_scroll) ?: return

        // 使用 ViewTreeObserver 确保布局完成后再计算
        dialogContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val screenHeight = dialogContent.resources.displayMetrics.heightPixels
                val maxHeight = (screenHeight * MAX_HEIGHT_RATIO).toInt()

                val currentHeight = dialogContent.height
                if (currentHeight > maxHeight) {
                    val heightDiff = currentHeight - maxHeight
                    val scrollHeight = scrollView.height - heightDiff
                    if (scrollHeight > 0) {
                        val layoutParams = scrollView.layoutParams
                        layoutParams.height = scrollHeight
                        scrollView.layoutParams = layoutParams
                    }
                }
                
                // 移除监听器，避免重复计算
                dialogContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Finds the summary string inside the content with indexOf. If it is absent (-1), the text is
     * returned plain with no tappable part.
     */
    private fun buildDescriptionSpannable(): SpannableString {
        // Falls back to mActivity when the fragment has no attached context.
        val context: Context = context ?: mActivity
        val content = UiUtils.getString(R.string.game_protocol_update_content)
        val summary = UiUtils.getString(R.string.game_protocol_update_summary)
        val spannable = SpannableString(content)
        val linkColor = ContextCompat.getColor(context, R.color.game_protocol_link_highlight)

        val summaryStart = content.indexOf(summary)
        if (summaryStart != -1) {
            val summaryEnd = summaryStart + summary.length
            // onSummaryClick is read when the user taps, not when the span is built. The underline
            // is turned off so the ForegroundColorSpan colour alone marks the link.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onSummaryClick?.invoke()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, summaryStart, summaryEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(
                ForegroundColorSpan(linkColor),
                summaryStart,
                summaryEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return spannable
    }

    private fun bindProtocolItems() {
        bindProtocolItem(itemService, KEY_SERVICE, agreementUrl.service)
        bindProtocolItem(itemPrivacy, KEY_PRIVACY, agreementUrl.privacy)
        bindProtocolItem(itemChildren, KEY_CHILDREN_PRIVACY, agreementUrl.childrenPrivacy)
        bindProtocolItem(itemThirdParty, KEY_THIRD_PARTY_SDK, agreementUrl.thirdPartySdk)
    }

    /**
     * The URL is captured when the row is bound, so rows must be rebound after the URLs change. A
     * tap on a row whose URL is empty is ignored.
     */
    private fun bindProtocolItem(item: View, key: String, url: String) {
        item.visibility =
            if (updatedAgreement?.contains(key) == true) View.VISIBLE else View.GONE
        item.setOnClickListener {
            if (url.isNotEmpty()) {
                onLinkClick?.invoke(url)
            }
        }
    }
}
