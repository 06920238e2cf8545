/*
 * Shows a server or local message as a full-screen dialog. The companion factory packs the title,
 * the reward line or plain text, icon choices and explanation options into the arguments Bundle.
 * initData reads them back and shows either a reward row laid out by data type or the plain
 * message, and decides whether the explanation line appears. onStart makes the animated views
 * transparent and offset, then waits for the first global layout to shift the canvas and play the
 * fade and slide entrance and the Lottie layer. onDestroyView calls the continue listener at most
 * once per instance, or calls the not-consumed listener when the activity is changing
 * configuration or going away.
 */
package com.quadavio.cloud.cloudgame.message

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.airbnb.lottie.LottieAnimationView
import com.quadavio.cloud.cloudgame.R
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R as CoreUiR
import com.quadavio.cloud.coreui.dialog.BaseDialogFragment

/**
 * 服务端消息弹框：标题、奖励行或纯文本消息、说明文案，以及 Lottie 动画与进场动画。
 */
internal class ServerMessageDialog : BaseDialogFragment<String>() {

    /**
     * initView binds every view field below from mRootView. They are lateinit, so reading one
     * before that binding throws UninitializedPropertyAccessException.
     */
    private lateinit var vPopLayerDim: View
    private lateinit var lottiePopLayer: LottieAnimationView
    private lateinit var llDesignCanvas: LinearLayout
    private lateinit var flTitleSection: FrameLayout
    private lateinit var ivTitleDecor: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var llRewardRow: LinearLayout
    private lateinit var ivRewardIcon: ImageView
    private lateinit var tvRewardLabel: TextView
    private lateinit var llQuantityGroup: LinearLayout
    private lateinit var tvRewardAmount: TextView
    private lateinit var tvRewardUnit: TextView
    private lateinit var tvCapExplanation: TextView
    private lateinit var tvPlainMessage: TextView
    private lateinit var tvBottomHint: TextView

    /**
     * Holds the global-layout listener that scheduleEntranceAnimation registered and that has not
     * fired yet. It is kept so onDestroyView can unregister it if the view is torn down before the
     * first layout pass.
     */
    private var pendingLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Callers set the listeners as plain fields, not in the arguments Bundle. An instance that the
     * framework rebuilds from its arguments therefore has neither, and both invocations become
     * no-ops.
     */
    private var onContinueListener: (() -> Unit)? = null
    private var onDismissWithoutConsumeListener: (() -> Unit)? = null
    /**
     * Set only when the continue listener is dispatched. It stops a later onDestroyView on the
     * same instance from calling either listener again.
     */
    private var didDispatchContinue = false

    /** 弹框正常关闭时回调（仅一次） */
    fun setOnContinueListener(listener: () -> Unit) {
        onContinueListener = listener
    }

    /** 视图因配置变更或 Activity 结束/销毁而移除、消息未被消费时回调 */
    fun setOnDismissWithoutConsumeListener(listener: () -> Unit) {
        onDismissWithoutConsumeListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        canOutSideBackDismiss = true
    }

    override fun getStyleId(): Int = CoreUiR.style.WeLink_UI_Full_DialogFragment_Style

    override fun getLayoutId(): Int = R.layout.dialog_server_message

    override fun getDialogContentView(): View? = null

    override fun initView() {
        vPopLayerDim = mRootView.findViewById(R.id.v_poplayer_dim)
        lottiePopLayer = mRootView.findViewById(R.id.lottie_poplayer)
        llDesignCanvas = mRootView.findViewById(R.id.ll_design_canvas)
        flTitleSection = mRootView.findViewById(R.id.fl_title_section)
        ivTitleDecor = mRootView.findViewById(R.id.iv_title_decor)
        tvTitle = mRootView.findViewById(R.id.tv_title)
        llRewardRow = mRootView.findViewById(R.id.ll_reward_row)
        ivRewardIcon = mRootView.findViewById(R.id.iv_reward_icon)
        tvRewardLabel = mRootView.findViewById(R.id.tv_reward_label)
        llQuantityGroup = mRootView.findViewById(R.id.ll_quantity_group)
        tvRewardAmount = mRootView.findViewById(R.id.tv_reward_amount)
        tvRewardUnit = mRootView.findViewById(R.id.tv_reward_unit)
        tvCapExplanation = mRootView.findViewById(R.id.tv_cap_explanation)
        tvPlainMessage = mRootView.findViewById(R.id.tv_plain_message)
        tvBottomHint = mRootView.findViewById(R.id.tv_bottom_hint)
    }

    override fun initData() {
        // With no arguments, nothing is bound: the views keep their layout defaults and the Lottie
        // animation is never loaded.
        val args = arguments ?: return
        // A blank title such as "  " counts as missing, so the default string resource is shown
        // instead.
        val titleFromArg = args.getString(ARG_TITLE)?.takeIf { it.isNotBlank() }
        tvTitle.text = titleFromArg ?: UiUtils.getString(R.string.server_message_default_title)

        val useReward = args.getBoolean(ARG_USE_REWARD, false)
        val showCap = args.getBoolean(ARG_SHOW_CAP, false)
        // This fallback icon is used for DURATION_ARRIVAL with an UNKNOWN icon type, and for any
        // unrecognised data type.
        val iconFallbackRes = args.getInt(
            ARG_REWARD_ICON_RES_FALLBACK,
            R.drawable.ic_server_message_reward,
        )
        // 提取数据类型和自定义图标资源
        val dataType = args.getInt(ARG_DATA_TYPE, 0)
        // The icon type arrives as an enum name. A missing key and a name that matches no constant
        // (valueOf throws IllegalArgumentException) both resolve to UNKNOWN instead of crashing.
        val durationIconTypeName = args.getString(ARG_DURATION_ICON_TYPE) ?: ServerMessageDurationIconType.UNKNOWN.name
        val durationIconType = runCatching { ServerMessageDurationIconType.valueOf(durationIconTypeName) }
            .getOrDefault(ServerMessageDurationIconType.UNKNOWN)
        // 0 means no custom icon, and applyLocalMessageRewardRow hides the icon in that case.
        val customIconRes = args.getInt(ARG_REWARD_ICON_RES, 0)
        val capExplanationText = args.getCharSequence(ARG_CAP_TEXT)
        val isConditionalGrant = args.getBoolean(ARG_IS_CONDITIONAL_GRANT, false)

        cloudGameLogger.d("ServerMessageDialog", "useReward=$useReward, dataType=$dataType, iconType=$durationIconType")

        // useReward is true only when newInstance received a non-null reward line, so the reward
        // row and the plain message are never shown together.
        if (useReward) {
            llRewardRow.visibility = View.VISIBLE
            tvPlainMessage.visibility = View.GONE
            // Missing strings become "". A missing quantity is therefore blank, which hides the
            // quantity group in the arrival and local-message branches.
            val label = args.getString(ARG_LABEL).orEmpty()
            val qty = args.getString(ARG_QTY).orEmpty()
            val unit = args.getString(ARG_UNIT).orEmpty()

            applyRewardRowByDataType(dataType, label, qty, unit, durationIconType, iconFallbackRes, customIconRes)
        } else {
            llRewardRow.visibility = View.GONE
            tvPlainMessage.visibility = View.VISIBLE
            tvPlainMessage.text = args.getString(ARG_PLAIN).orEmpty()
        }

        // 显示说明文案
        // 优先使用传入的说明文案
        if (capExplanationText != null) {
            // Explicit text takes priority over both other branches, but it is visible only in
            // reward mode. With a plain message, the text is set yet stays hidden.
            tvCapExplanation.text = capExplanationText
            tvCapExplanation.visibility = if (useReward) View.VISIBLE else View.GONE
        } else if (isConditionalGrant && dataType == ServerMessageDataType.LOCAL_MESSAGE) {
            // 有条件发放
            tvCapExplanation.text = UiUtils.getString(R.string.server_message_pay_card_out_of_limit_info)
            // This branch shows the fixed out-of-limit text even when reward mode is off, and it
            // ignores showCap.
            tvCapExplanation.visibility = View.VISIBLE
        } else {
            // 根据 showCap 参数决定是否显示
            tvCapExplanation.visibility = if (showCap && useReward) View.VISIBLE else View.GONE
        }

        // Only loads the composition and makes the layer visible. Playback starts later, in
        // playEntranceAnimation or onResume.
        loadLottieAnimation()
    }

    /**
     * 根据数据类型应用奖励行显示
     */
    private fun applyRewardRowByDataType(
        dataType: Int,
        label: String,
        qty: String,
        unit: String,
        durationIconType: ServerMessageDurationIconType,
        iconFallbackRes: Int,
        customIconRes: Int,
    ) {
        // Any dataType that matches none of the three constants takes the default branch. That
        // branch always shows the quantity group and never changes the icon's visibility.
        when (dataType) {
            ServerMessageDataType.DURATION_ARRIVAL -> {
                applyDurationArrivalRewardRow(label, qty, unit)
                applyDurationIcon(durationIconType, iconFallbackRes)
            }
            ServerMessageDataType.RUNTIME_NOTICE -> {
                applyRuntimeNoticeRewardRow(label, qty, unit)
            }
            ServerMessageDataType.LOCAL_MESSAGE -> {
                applyLocalMessageRewardRow(label, qty, unit, customIconRes)
            }
            else -> {
                // 默认处理
                applyDefaultRewardRow(label, qty, unit)
                // Sets the image but leaves the icon's visibility as the layout defines it.
                ivRewardIcon.setImageResource(iconFallbackRes)
            }
        }
    }

    /**
     * data_type=2 到账通知：按时长类型设置图标，未知类型使用兜底图标
     */
    private fun applyDurationIcon(
        iconType: ServerMessageDurationIconType,
        iconFallbackRes: Int,
    ) {
        ivRewardIcon.visibility = View.VISIBLE
        // A when expression over the enum must be exhaustive, so adding an icon type will not
        // compile until it is mapped here.
        val iconRes = when (iconType) {
            ServerMessageDurationIconType.FREE -> R.drawable.pay_card_free_type_color_icon
            ServerMessageDurationIconType.PAID -> R.drawable.pay_card_pay_color_icon
            ServerMessageDurationIconType.TRIAL_CARD -> R.drawable.cloud_game_trial_card_icon
            ServerMessageDurationIconType.PAY_CARD -> R.drawable.cloud_game_play_card_icon
            ServerMessageDurationIconType.UNKNOWN -> iconFallbackRes
        }
        ivRewardIcon.setImageResource(iconRes)
    }

    private fun applyDurationArrivalRewardRow(label: String, qty: String, unit: String) {
        tvRewardLabel.visibility = View.VISIBLE
        tvRewardLabel.text = label
        // Example: qty "30" with unit "" shows the group and hides the unit view. qty " " hides
        // the whole group, and the amount and unit texts are left untouched.
        llQuantityGroup.visibility = if (qty.isNotBlank()) View.VISIBLE else View.GONE
        if (qty.isNotBlank()) {
            tvRewardAmount.text = qty
            tvRewardUnit.text = unit
            // The unit is tested with isEmpty while the quantity uses isNotBlank, so a unit of "
            // " stays visible.
            tvRewardUnit.visibility = if (unit.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * data_type=1 运行时通知：纯文字描述，无图标
     */
    private fun applyRuntimeNoticeRewardRow(label: String, qty: String, unit: String) {
        // qty and unit are accepted but ignored here. The quantity group is always hidden.
        ivRewardIcon.visibility = View.GONE
        tvRewardLabel.visibility = View.VISIBLE
        tvRewardLabel.text = label
        llQuantityGroup.visibility = View.GONE
    }

    /**
     * data_type=10000 本地消息奖励：自定义图标、标签、数量
     */
    private fun applyLocalMessageRewardRow(label: String, qty: String, unit: String, customIconRes: Int) {
        // A non-zero resource id is shown as the icon. With 0 the icon is hidden, so the fallback
        // icon never applies to local messages.
        if (customIconRes != 0) {
            ivRewardIcon.visibility = View.VISIBLE
            ivRewardIcon.setImageResource(customIconRes)
        } else {
            ivRewardIcon.visibility = View.GONE
        }
        tvRewardLabel.visibility = View.VISIBLE
        tvRewardLabel.text = label
        val hasQty = qty.isNotBlank()
        llQuantityGroup.visibility = if (hasQty) View.VISIBLE else View.GONE
        if (hasQty) {
            tvRewardAmount.text = qty
            tvRewardUnit.text = unit
            tvRewardUnit.visibility = if (unit.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * 默认奖励行处理
     */
    private fun applyDefaultRewardRow(label: String, qty: String, unit: String) {
        tvRewardLabel.visibility = View.VISIBLE
        tvRewardLabel.text = label
        // Unlike the other branches, this one shows the quantity group unconditionally, so an
        // empty qty leaves a visible but empty amount view.
        llQuantityGroup.visibility = View.VISIBLE
        tvRewardAmount.text = qty
        tvRewardUnit.text = unit
        tvRewardUnit.visibility = if (unit.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun loadLottieAnimation() {
        // If setAnimation throws, the layer is hidden. onResume and playEntranceAnimation both
        // check visibility, so they never play it afterwards. A repeatCount of 0 makes the
        // animation run once.
        runCatching {
            lottiePopLayer.setAnimation(R.raw.poplayer)
            lottiePopLayer.repeatCount = 0
            lottiePopLayer.visibility = View.VISIBLE
        }.onFailure {
            cloudGameLogger.d("ServerMessageDialog", "loadLottieAnimation failed: ${it.message}")
            lottiePopLayer.visibility = View.GONE
        }
    }

    override fun initListener() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With both flags set, a back press or an outside tap dismisses the dialog while the
        // activity stays alive. onDestroyView treats that case as consumed.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
        // The views are reset before the layout listener is scheduled, so the entrance starts from
        // the hidden, offset state. onStart runs each time the fragment becomes visible again, so
        // the entrance replays after returning from the background.
        prepareEntranceState()
        scheduleEntranceAnimation()
    }

    override fun onResume() {
        super.onResume()
        // 待机动画：重新显示后恢复播放
        if (lottiePopLayer.visibility == View.VISIBLE && !lottiePopLayer.isAnimating) {
            lottiePopLayer.playAnimation()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the current frame, so nothing keeps animating while the fragment is not in
        // the foreground.
        if (lottiePopLayer.isAnimating) {
            lottiePopLayer.pauseAnimation()
        }
    }

    /**
     * 进场初始状态：各视图透明，标题上移 20dp，奖励行、说明文案与纯文本下移 20dp。
     */
    private fun prepareEntranceState() {
        // The title starts offsetPx above its laid-out position, and the content rows start
        // offsetPx below theirs. playEntranceAnimation brings each translationY back to 0.
        val offsetPx = UiUtils.dp2px(requireContext(), 20).toFloat()
        vPopLayerDim.alpha = 0f
        lottiePopLayer.alpha = 0f
        ivTitleDecor.alpha = 0f
        tvBottomHint.alpha = 0f
        tvTitle.alpha = 0f
        tvTitle.translationY = -offsetPx
        llRewardRow.alpha = 0f
        llRewardRow.translationY = offsetPx
        tvCapExplanation.alpha = 0f
        tvCapExplanation.translationY = offsetPx
        tvPlainMessage.alpha = 0f
        tvPlainMessage.translationY = offsetPx
    }

    private fun scheduleEntranceAnimation() {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so it runs only once. Later layout passes, for
                // example from text or animation changes, would otherwise reapply the offset and
                // restart every animation.
                mRootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                pendingLayoutListener = null
                // The canvas offset needs the measured canvas height, which is why it waits for
                // layout and is applied before the animations start.
                applyDesignCanvasOffset()
                playEntranceAnimation()
            }
        }
        pendingLayoutListener = listener
        mRootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * 纵向位移：translationY = 画布高度 / 2 - 30dp - 22dp；画布尚未测量时不处理。
     */
    private fun applyDesignCanvasOffset() {
        val ctx = context ?: return
        val parentHeight = llDesignCanvas.height
        if (parentHeight <= 0) {
            return
        }
        // Example: with a canvas 1200px high, and 30dp and 22dp converting to 90px and 66px,
        // translationY = 600 - 90 - 66 = 444px.
        val topPx = UiUtils.dp2px(ctx, 30)
        val extra = UiUtils.dp2px(ctx, 22)
        // translationY is assigned, not added to, so repeated calls after configuration changes do
        // not accumulate.
        llDesignCanvas.translationY = parentHeight / 2f - topPx - extra
    }

    private fun playEntranceAnimation() {
        // All animations start together in two groups. The backdrop, Lottie, title decoration and
        // hint fade in linearly over 160ms. The title, reward row, explanation and plain message
        // fade in and slide back to 0 over 320ms with an easing curve. Views that are GONE still
        // animate their properties without visible effect.
        val linearInterpolator = LinearInterpolator()
        val sharedEasing = FastOutSlowInInterpolator()

        vPopLayerDim.animate()
            .alpha(1f)
            .setDuration(160)
            .setInterpolator(linearInterpolator)
            .start()

        lottiePopLayer.animate()
            .alpha(1f)
            .setDuration(160)
            .setInterpolator(linearInterpolator)
            .start()

        ivTitleDecor.animate()
            .alpha(1f)
            .setDuration(160)
            .setInterpolator(linearInterpolator)
            .start()

        tvBottomHint.animate()
            .alpha(1f)
            .setDuration(160)
            .setInterpolator(linearInterpolator)
            .start()

        tvTitle.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(320)
            .setInterpolator(sharedEasing)
            .start()

        llRewardRow.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(320)
            .setInterpolator(sharedEasing)
            .start()

        tvCapExplanation.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(320)
            .setInterpolator(sharedEasing)
            .start()

        tvPlainMessage.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(320)
            .setInterpolator(sharedEasing)
            .start()

        // Lottie 可见时开始播放
        if (lottiePopLayer.visibility == View.VISIBLE) {
            lottiePopLayer.playAnimation()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The offset is posted so the canvas height is read on a later main-thread turn rather
        // than during the configuration callback. If the height is still 0 at that point, the
        // previous offset is kept.
        mRootView.post { applyDesignCanvasOffset() }
    }

    override fun onDestroyView() {
        // If the view is destroyed before its first layout, the pending listener is removed so it
        // cannot fire against a torn-down view.
        pendingLayoutListener?.let {
            mRootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        pendingLayoutListener = null
        // 视图未初始化时跳过
        if (::lottiePopLayer.isInitialized) {
            lottiePopLayer.cancelAnimation()
        }
        // If the activity is rotating, finishing, destroyed or absent, the message counts as not
        // consumed and the caller may show it again. Otherwise, such as after a user dismissal, it
        // counts as consumed. Only the consumed path sets the flag, so the not-consumed listener
        // can fire again on a later view destruction.
        if (!didDispatchContinue) {
            val act = activity
            val changingConfig = act?.isChangingConfigurations == true
            val removingOrGone = act == null || act.isFinishing || act.isDestroyed
            if (changingConfig || removingOrGone) {
                onDismissWithoutConsumeListener?.invoke()
            } else {
                didDispatchContinue = true
                onContinueListener?.invoke()
            }
        }
        // super is called last so that mRootView and the views are still usable during the cleanup
        // above.
        super.onDestroyView()
    }

    companion object {
        /**
         * Only newInstance writes these keys and only initData reads them, so the two must stay in
         * step.
         */
        private const val ARG_TITLE = "arg_title"
        private const val ARG_USE_REWARD = "arg_use_reward"
        private const val ARG_LABEL = "arg_label"
        private const val ARG_QTY = "arg_qty"
        private const val ARG_UNIT = "arg_unit"
        private const val ARG_PLAIN = "arg_plain"
        private const val ARG_SHOW_CAP = "arg_show_cap"
        private const val ARG_REWARD_ICON_RES_FALLBACK = "arg_reward_icon_res_fallback"
        private const val ARG_DATA_TYPE = "arg_data_type"
        private const val ARG_REWARD_ICON_RES = "arg_reward_icon_res"
        private const val ARG_DURATION_ICON_TYPE = "arg_duration_icon_type"
        private const val ARG_CAP_TEXT = "arg_cap_text"
        private const val ARG_IS_CONDITIONAL_GRANT = "arg_is_conditional_grant"

        /**
         * @param capExplanationText 如果指定，优先于 showCapExplanation 使用
         * @param isConditionalGrant 是否是有条件发放（用于特殊处理）
         */
        fun newInstance(
            title: String?,
            rewardLine: ServerMessageRewardLine?,
            plainMessage: String,
            showCapExplanation: Boolean = false,
            fallbackRewardIconResId: Int = R.drawable.ic_server_message_reward,
            dataType: Int = 0,
            customIconRes: Int = 0,
            capExplanationText: CharSequence? = null,
            isConditionalGrant: Boolean = false,
        ): ServerMessageDialog {
            // A non-null rewardLine stores the reward fields and drops plainMessage. Otherwise
            // only the plain text is stored. capExplanationText is written only when it is
            // non-null, so initData gets null and falls through to the conditional-grant and
            // showCap branches. A null title is stored as null and replaced by the default title.
            return ServerMessageDialog().also { dlg ->
                dlg.arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putBoolean(ARG_SHOW_CAP, showCapExplanation)
                    putInt(ARG_REWARD_ICON_RES_FALLBACK, fallbackRewardIconResId)
                    putInt(ARG_DATA_TYPE, dataType)
                    putInt(ARG_REWARD_ICON_RES, customIconRes)
                    if (capExplanationText != null) {
                        putCharSequence(ARG_CAP_TEXT, capExplanationText)
                    }
                    putBoolean(ARG_IS_CONDITIONAL_GRANT, isConditionalGrant)
                    if (rewardLine != null) {
                        putBoolean(ARG_USE_REWARD, true)
                        putString(ARG_LABEL, rewardLine.label)
                        putString(ARG_QTY, rewardLine.quantityText)
                        putString(ARG_UNIT, rewardLine.unit)
                        putString(ARG_DURATION_ICON_TYPE, rewardLine.iconType.name)
                    } else {
                        putBoolean(ARG_USE_REWARD, false)
                        putString(ARG_PLAIN, plainMessage)
                    }
                }
            }
        }
    }
}
