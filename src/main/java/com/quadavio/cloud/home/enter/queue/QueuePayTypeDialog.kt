/*
 * Shows a full-screen dialog with two selectable queue cards and reports which queue pay type the
 * user picks. newInstance flattens both rows of a QueuePayTypeDialogUiPayload into argument keys,
 * one key per field with a first or second prefix. initData rebuilds the payload from those
 * arguments, inflates one card layout per row and binds it. Tapping a card passes that row's
 * QueuePayType to the callback's onSureClick. The close icon calls onCancelClick and then
 * dismisses. Taps on the backdrop are consumed by the root view and do nothing.
 */
package com.quadavio.cloud.home.enter.queue

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.quadavio.cloud.core.retrofit.request.QueuePayType
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.architecture.IMarqueeOverlay
import com.quadavio.cloud.coreui.dialog.BaseDialogFragment
import com.quadavio.cloud.coreui.dialog.OnDialogClick
import com.quadavio.cloud.home.R as HomeR
import com.quadavio.cloud.home.utils.homeLogger

/**
 * 排队支付类型选择弹窗：使用 BaseDialogFragment 承载，展示两张可选的排队卡片。
 */
class QueuePayTypeDialog : BaseDialogFragment<QueuePayType>(), IMarqueeOverlay {

    /**
     * Argument keys come in matching first/second pairs; putRow and readPayloadFromArguments must
     * use the same key for each field, or a row reads back its defaults.
     */
    companion object {
        private const val TAG = "QueuePayTypeDialog"
        private const val ARG_FIRST_PAY_TYPE = "arg_first_pay_type"
        private const val ARG_FIRST_PAID_ART = "arg_first_paid_art"
        private const val ARG_FIRST_TITLE = "arg_first_title"
        private const val ARG_FIRST_SUBTITLE = "arg_first_subtitle"
        private const val ARG_FIRST_WAIT = "arg_first_wait"
        private const val ARG_FIRST_WAIT_SOURCE = "arg_first_wait_source"
        private const val ARG_FIRST_EMPHASIS = "arg_first_emphasis"
        private const val ARG_FIRST_BADGE = "arg_first_badge"
        private const val ARG_SECOND_PAY_TYPE = "arg_second_pay_type"
        private const val ARG_SECOND_PAID_ART = "arg_second_paid_art"
        private const val ARG_SECOND_TITLE = "arg_second_title"
        private const val ARG_SECOND_SUBTITLE = "arg_second_subtitle"
        private const val ARG_SECOND_WAIT = "arg_second_wait"
        private const val ARG_SECOND_WAIT_SOURCE = "arg_second_wait_source"
        private const val ARG_SECOND_EMPHASIS = "arg_second_emphasis"
        private const val ARG_SECOND_BADGE = "arg_second_badge"

        /**
         * The rows travel in arguments, while the click callback is set directly on the instance
         * and is not stored in the bundle.
         */
        fun newInstance(
            payload: QueuePayTypeDialogUiPayload,
            dialogClick: OnDialogClick<QueuePayType>?
        ): QueuePayTypeDialog {
            return QueuePayTypeDialog().apply {
                arguments = Bundle().apply {
                    putRow(payload.firstRow, prefix = "first")
                    putRow(payload.secondRow, prefix = "second")
                }
                setOnDialogClick(dialogClick)
            }
        }

        /** 将一行卡片的支付类型、是否付费稿、标题/副标题文案资源 id、预计等待（分钟）、等待来源、等待时间是否强调、是否加速徽标按 prefix 写入 args。 */
        private fun Bundle.putRow(row: QueuePayTypeCardRow, prefix: String) {
            // Only the exact prefixes "first" and "second" write anything; any other prefix leaves
            // the bundle unchanged.
            when (prefix) {
                "first" -> {
                    // The pay type is stored as its numeric type code and the wait source as its
                    // enum ordinal; readPayloadFromArguments maps both back, so reordering
                    // QueuePayTypeWaitSource changes what a stored ordinal means.
                    putInt(ARG_FIRST_PAY_TYPE, row.queuePayType.type)
                    putBoolean(ARG_FIRST_PAID_ART, row.usePaidCardArt)
                    putInt(ARG_FIRST_TITLE, row.titleResId)
                    putInt(ARG_FIRST_SUBTITLE, row.subtitleResId)
                    // A null wait is encoded as Int.MIN_VALUE, the same sentinel
                    // readOptionalMinuteArg turns back into null.
                    putInt(ARG_FIRST_WAIT, row.waitMinutes ?: Int.MIN_VALUE)
                    putInt(ARG_FIRST_WAIT_SOURCE, row.waitSource.ordinal)
                    putBoolean(ARG_FIRST_EMPHASIS, row.emphasizesWaitTime)
                    putBoolean(ARG_FIRST_BADGE, row.showsAcceleratedBadge)
                }
                "second" -> {
                    putInt(ARG_SECOND_PAY_TYPE, row.queuePayType.type)
                    putBoolean(ARG_SECOND_PAID_ART, row.usePaidCardArt)
                    putInt(ARG_SECOND_TITLE, row.titleResId)
                    putInt(ARG_SECOND_SUBTITLE, row.subtitleResId)
                    putInt(ARG_SECOND_WAIT, row.waitMinutes ?: Int.MIN_VALUE)
                    putInt(ARG_SECOND_WAIT_SOURCE, row.waitSource.ordinal)
                    putBoolean(ARG_SECOND_EMPHASIS, row.emphasizesWaitTime)
                    putBoolean(ARG_SECOND_BADGE, row.showsAcceleratedBadge)
                }
            }
        }
    }

    private var ivClose: ImageView? = null
    private var llCards: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 外部点击不销毁
        canOutSideBackDismiss = false
    }

    override fun getStyleId(): Int = R.style.WeLink_UI_Full_DialogFragment_Style

    override fun getLayoutId(): Int = HomeR.layout.home_enter_queue_pay_type_dialog

    /**
     * Returns the modal content root inside the inflated layout; it is null until onCreateView has
     * set mRootView.
     */
    override fun getDialogContentView(): View? = mRootView?.findViewById(HomeR.id.ll_pay_type_modal_root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With attachToRoot set to true, inflate returns the container when one is passed, so the
        // click listener and mRootView then refer to the container rather than the layout's own
        // root.
        val rootView = inflater.inflate(getLayoutId(), container, true)
        // The root takes clicks itself and routes them to the empty onRootViewClick, so taps
        // outside the cards are swallowed.
        rootView.setOnClickListener { onRootViewClick() }
        rootView.isFocusable = false
        mRootView = rootView
        return mRootView
    }

    override fun onRootViewClick() {
        // 保持 Dialog 不可通过外部点击销毁
    }

    /**
     * Caches the close icon and card container; onDestroyView clears both.
     */
    override fun initView() {
        ivClose = mRootView?.findViewById(HomeR.id.iv_close)
        llCards = mRootView?.findViewById(HomeR.id.ll_pay_type_cards)
    }

    override fun initListener() {
        // Cancel path: the callback is notified before the dialog is dismissed.
        ivClose?.setOnClickListener {
            homeLogger.d(TAG, "queue pay type dialog closed")
            mOnDialogClick?.onCancelClick()
            dismiss()
        }
    }

    /**
     * Cards are rebuilt from arguments on every call. If the first pay type is absent, or llCards
     * is not yet set, the method returns early and leaves the container as it was.
     */
    override fun initData() {
        val payload = readPayloadFromArguments() ?: return
        val inflater = LayoutInflater.from(context)
        val container = llCards ?: return
        // Clears earlier cards so a repeated call still shows exactly two.
        container.removeAllViews()
        // Inflated with attachToRoot set to false, so the first card is added with the layout
        // params from its own XML.
        val first = inflater.inflate(HomeR.layout.home_queue_pay_type_card, container, false)
        // Both cards share one handler; it forwards the row's pay type to onSureClick.
        bindCardView(first, payload.firstRow) { type -> mOnDialogClick?.onSureClick(type) }
        container.addView(first)
        val second = inflater.inflate(HomeR.layout.home_queue_pay_type_card, container, false)
        // Only the second card gets explicit params: full width, wrapped height and a dp_12 top
        // margin that spaces it from the first.
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.dp_12)
        }
        bindCardView(second, payload.secondRow) { type -> mOnDialogClick?.onSureClick(type) }
        container.addView(second, lp)
    }

    /**
     * Returns null when the first pay type key is missing, since it then reads as Int.MIN_VALUE.
     * Each stored type code is matched against QueuePayType.entries by its type value. Missing
     * booleans default to false and missing resource ids to 0.
     */
    private fun readPayloadFromArguments(): QueuePayTypeDialogUiPayload? {
        val firstType = arguments?.getInt(ARG_FIRST_PAY_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        if (firstType == Int.MIN_VALUE) return null
        val secondType = arguments?.getInt(ARG_SECOND_PAY_TYPE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        return QueuePayTypeDialogUiPayload(
            firstRow = QueuePayTypeCardRow(
                queuePayType = QueuePayType.entries.first { it.type == firstType },
                usePaidCardArt = arguments?.getBoolean(ARG_FIRST_PAID_ART, false) == true,
                titleResId = arguments?.getInt(ARG_FIRST_TITLE, 0) ?: 0,
                subtitleResId = arguments?.getInt(ARG_FIRST_SUBTITLE, 0) ?: 0,
                waitSource = readWaitSourceArg(ARG_FIRST_WAIT_SOURCE),
                waitMinutes = readOptionalMinuteArg(ARG_FIRST_WAIT),
                emphasizesWaitTime = arguments?.getBoolean(ARG_FIRST_EMPHASIS, false) == true,
                showsAcceleratedBadge = arguments?.getBoolean(ARG_FIRST_BADGE, false) == true
            ),
            secondRow = QueuePayTypeCardRow(
                queuePayType = QueuePayType.entries.first { it.type == secondType },
                usePaidCardArt = arguments?.getBoolean(ARG_SECOND_PAID_ART, false) == true,
                titleResId = arguments?.getInt(ARG_SECOND_TITLE, 0) ?: 0,
                subtitleResId = arguments?.getInt(ARG_SECOND_SUBTITLE, 0) ?: 0,
                waitSource = readWaitSourceArg(ARG_SECOND_WAIT_SOURCE),
                waitMinutes = readOptionalMinuteArg(ARG_SECOND_WAIT),
                emphasizesWaitTime = arguments?.getBoolean(ARG_SECOND_EMPHASIS, false) == true,
                showsAcceleratedBadge = arguments?.getBoolean(ARG_SECOND_BADGE, false) == true
            )
        )
    }

    /**
     * A missing key reads as -1 and falls back to NORMAL_FREE, as does any ordinal outside the
     * enum's range.
     */
    private fun readWaitSourceArg(key: String): QueuePayTypeWaitSource {
        val ordinal = arguments?.getInt(key, -1) ?: -1
        return QueuePayTypeWaitSource.entries.getOrElse(ordinal) { QueuePayTypeWaitSource.NORMAL_FREE }
    }

    /** [Int.MIN_VALUE] 表示无有效分钟数；其余视为预计等待分钟。 */
    private fun readOptionalMinuteArg(key: String): Int? {
        // A null arguments bundle also yields the sentinel and therefore null.
        val v = arguments?.getInt(key, Int.MIN_VALUE) ?: Int.MIN_VALUE
        return if (v == Int.MIN_VALUE) null else v
    }

    /**
     * Picks the background art from the paid flag, then fills the title, subtitle, badge
     * visibility and wait line. Taps on the confirm view report the row's pay type, as do taps on
     * the whole card when the root is a CardView.
     */
    private fun bindCardView(root: View, row: QueuePayTypeCardRow, onSelect: (QueuePayType) -> Unit) {
        val background = root.findViewById<ImageView>(HomeR.id.iv_card_background_art)
        val bgResId = if (row.usePaidCardArt) {
            HomeR.drawable.choose_queue_paid_card_background
        } else {
            HomeR.drawable.choose_queue_free_card_background
        }
        background.setImageResource(bgResId)

        val titleView = root.findViewById<TextView>(HomeR.id.tv_card_title)
        val subtitleView = root.findViewById<TextView>(HomeR.id.tv_card_subtitle)
        val badgeView = root.findViewById<TextView>(HomeR.id.tv_card_badge)
        val waitView = root.findViewById<TextView>(HomeR.id.tv_card_wait)

        // Both ids are treated as string resource ids.
        titleView.setText(row.titleResId)
        subtitleView.setText(row.subtitleResId)
        // isVisible toggles between VISIBLE and GONE, so a hidden badge takes no space.
        badgeView.isVisible = row.showsAcceleratedBadge
        applyEstimatedWaitText(waitView, row)

        val selectListener = View.OnClickListener { onSelect(row.queuePayType) }
        root.findViewById<View>(HomeR.id.iv_card_confirm).setOnClickListener(selectListener)
        (root as? CardView)?.setOnClickListener(selectListener)
    }

    /**
     * Builds the text as label followed by value and unit. The pair from
     * QueuePayTypeEstimatedWaitDisplay.mapValueAndUnit is joined with no separator. Colors come
     * from the core UI palette: tertiary for normal text and primary as the accent.
     */
    private fun applyEstimatedWaitText(tv: TextView, row: QueuePayTypeCardRow) {
        val ctx = requireContext()
        val normalTextColor = ContextCompat.getColor(ctx, R.color.light_text_tertiary)
        val accentColor = ContextCompat.getColor(ctx, R.color.light_text_primary)
        val label = getString(HomeR.string.queue_pay_type_wait_prefix)
        val valueAndUnit = QueuePayTypeEstimatedWaitDisplay.mapValueAndUnit(row.waitMinutes)
        val value = "${valueAndUnit.first}${valueAndUnit.second}"
        val full = label + value
        homeLogger.d(TAG, "applyEstimatedWaitText(), value=${valueAndUnit.first}, full=$full, row.minute=${row.waitMinutes}")
        // The emphasized path colors the text through spans. The plain path sets one color on the
        // whole view.
        if (row.emphasizesWaitTime) {
            tv.text = SpannableString(full).apply {
                setSpan(ForegroundColorSpan(normalTextColor), 0, full.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The accent span starts at label.length, so it covers only the value and unit.
                // For example, with a 4-character label and a 6-character value, the first span
                // covers 0 to 10 and the accent covers 4 to 10.
                setSpan(ForegroundColorSpan(accentColor), label.length, full.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            tv.setTextColor(normalTextColor)
            tv.text = full
        }
    }

    /**
     * Drops the view references once the view is destroyed, so the fragment does not keep the old
     * hierarchy; initView sets them again for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ivClose = null
        llCards = null
    }

}
