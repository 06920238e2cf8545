/*
 * Holds the texts for a cloud queue screen as observable SafeLiveData values, derived from a queue
 * model and a wallet entry. Callers push new data through updateQueueModel and updateWalletModel,
 * then call updateText. updateText recomputes the seat line, the wait value and unit, and the
 * fast-queue subtitle, title, sub-subtitle and button text. The init block seeds each text field
 * first, so the screen has content before any data arrives. The fast-queue texts depend on the
 * model's user level and, for the two free levels, on whether the wallet's paid time has run out.
 */
package com.quadavio.cloud.home.enter.queue

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.retrofit.response.UserLevel
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.utils.homeLogger
import com.quadavio.cloud.coreui.R as CoreUiR

class CloudQueueViewModel : BaseViewModel() {

    /**
     * Starts with a default CloudQueueModel; updateFastQueue returns early without touching any
     * text only when this value is null.
     */
    val queueModel: SafeLiveData<CloudQueueModel> = SafeLiveData(CloudQueueModel())
    /**
     * Its payTime.leftTime decides between the free and the paid fast-queue texts for the
     * FREE_TIME and FREE_CARD levels.
     */
    val wallet: SafeLiveData<WalletEntry> = SafeLiveData(WalletEntry())

    val subTitle = SafeLiveData<String>()
    val queueCount = SafeLiveData<String>()
    val waitTimeValue = SafeLiveData<String>()
    val waitTimeUnit = SafeLiveData<String>()
    /**
     * Typed CharSequence rather than String because the free title carries colour spans from
     * buildFreeFastQueueTitle.
     */
    val fastQueueTitle = SafeLiveData<CharSequence>()
    val fastQueueSubTitle = SafeLiveData<String>()
    val fastQueueBtnText = SafeLiveData<String>()

    init {
        subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_free_time))
        queueCount.updateLiveData(UiUtils.getString(R.string.cloud_queue_entering))
        // Property initialisers run in declaration order before init, so queueModel already holds
        // its default here when setWaitTimeText reads it.
        setWaitTimeText()
        fastQueueTitle.updateLiveData(buildFreeFastQueueTitle())
        fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_free))
        fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_free))
    }

    fun updateQueueModel(model: CloudQueueModel) {
        queueModel.updateLiveData(model)
    }

    fun updateWalletModel(walletModel: WalletEntry) {
        wallet.updateLiveData(walletModel)
    }

    /**
     * Reads only the values already stored, so the update*Model calls must come first or the texts
     * reflect the old data.
     */
    fun updateText() {
        setQueueSeatNoText()
        setWaitTimeText()
        updateFastQueue()
    }

    /**
     * With leftTime 0, FREE_TIME or FREE_CARD get the free texts; with leftTime 30 they get the
     * pay texts. PAY_TIME and PAY_CARD ignore the wallet and share the speed-up button text.
     */
    fun updateFastQueue() {
        val model = queueModel.value ?: return
        val userLevel = model.userLevel
        // A missing wallet falls back to a default WalletEntry, whose leftTime then picks the free
        // or pay branch.
        val walletModel = wallet.value ?: WalletEntry()
        if (userLevel == UserLevel.FREE_TIME.type) {
            subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_free_time))
            if (walletModel.payTime.leftTime <= 0) {
                fastQueueTitle.updateLiveData(buildFreeFastQueueTitle())
                fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_free))
                fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_free))
            } else {
                fastQueueTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_title_pay))
                fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_pay))
                fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_pay))
            }
            return
        }

        if (userLevel == UserLevel.PAY_TIME.type) {
            subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_pay_time))
            fastQueueTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_title_coupon))
            fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_coupon))
            fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_speed_up))
            return
        }

        if (userLevel == UserLevel.FREE_CARD.type) {
            subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_free_card))
            if (walletModel.payTime.leftTime <= 0) {
                fastQueueTitle.updateLiveData(buildFreeFastQueueTitle())
                fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_free))
                fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_free))
            } else {
                fastQueueTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_title_pay))
                fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_pay))
                fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_pay))
            }
            return
        }

        if (userLevel == UserLevel.PAY_CARD.type) {
            subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_pay_card))
            fastQueueTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_title_pay_card))
            fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_pay_card))
            fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_speed_up))
            return
        }

        // Any unmatched user level gets the free-time texts without consulting the wallet.
        subTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_description_free_time))
        fastQueueTitle.updateLiveData(buildFreeFastQueueTitle())
        fastQueueSubTitle.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_subtitle_free))
        fastQueueBtnText.updateLiveData(UiUtils.getString(R.string.cloud_queue_fast_btn_text_free))
    }

    /**
     * Returns the prefix and the highlight joined, each under its own colour span; with a 5-char
     * prefix and a 3-char highlight the spans cover [0,5) and [5,8).
     */
    private fun buildFreeFastQueueTitle(): CharSequence {
        // 前缀用主文本色，高亮部分用品牌黄色
        val prefix = UiUtils.getString(R.string.cloud_queue_fast_title_free_prefix)
        val highlight = UiUtils.getString(R.string.cloud_queue_fast_title_free_highlight)

        val prefixColor = UiUtils.getColor(CoreUiR.color.dark_text_primary)
        val highlightColor = UiUtils.getColor(CoreUiR.color.brand_yellow)

        val builder = SpannableStringBuilder()
        val prefixStart = builder.length
        builder.append(prefix)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the highlight appended next from inheriting the prefix
        // colour.
        builder.setSpan(ForegroundColorSpan(prefixColor), prefixStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val highlightStart = builder.length
        builder.append(highlight)
        builder.setSpan(ForegroundColorSpan(highlightColor), highlightStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return SpannableString.valueOf(builder)
    }

    /**
     * 设置预计等待时间
     */
    private fun setWaitTimeText() {
        // A missing model gives -1 as the minutes passed to CloudQueueHelper.buildWaitTime.
        val minutes = queueModel.value?.estimatedWaitMinutes ?: -1

        val time = CloudQueueHelper.buildWaitTime(minutes = minutes)
        homeLogger.d(TAG, "setWaitTimeText() minutes=$minutes, text=${time.text}")

        // Only the value and unit parts are published; the combined text appears just in the log
        // line above.
        waitTimeValue.updateLiveData(time.value)
        waitTimeUnit.updateLiveData(time.unit)
    }

    /**
     * 设置排队位次文本
     */
    private fun setQueueSeatNoText() {
        val context = ContextHolder.application
        // The 0 fallback is never formatted, because a null model makes isEntering true.
        val queueNo = queueModel.value?.queueSeatNo ?: 0
        // Seat 3 formats the count string with 3, seat 0 formats it with 0, and seat -1 shows the
        // entering text.
        val text = when {
            isEntering() -> context.getString(
                // 正在入场
                R.string.cloud_queue_entering
            )
            else -> context.getString(
                R.string.cloud_queue_count_format, queueNo
            )
        }

        queueCount.updateLiveData(value = text)
    }

    private fun isEntering(): Boolean {
        // A null model or a negative seat number counts as entering; the null check short-circuits
        // before the !! dereference.
        return queueModel.value == null || (queueModel.value!!.queueSeatNo < 0)
    }

    companion object {
        private const val TAG = "CloudQueueViewModel"
    }
}
