/*
 * Handles the result of a shop payment. Code 1 shows a toast and refreshes the shop. Code 0
 * refreshes the wallet, notifies listeners, then either posts a local message at once or runs a
 * delivery check before posting a reward message. The check is a chain of delayed UI-thread
 * callbacks: a three-second countdown in a loading dialog, then up to six status queries one
 * second apart. It ends in a reward message, a failure dialog, or a stop when the activity goes
 * away. Host, product, order id and side effects are passed along the chain as parameters, and the
 * loading dialog is looked up by its fragment tag each time.
 */
package com.quadavio.cloud.home.shop

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.cloudgame.message.ServerMessageManager
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.retrofit.response.CloudProductDeliveryStatusData
import com.quadavio.cloud.core.retrofit.response.CloudShopProduct
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.dialog.LoadingDialog
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.utils.homeLogger
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance serves every payment, so anything tied to a screen arrives per call through
 * the host and the side-effects argument instead of being kept in fields.
 */
@Singleton
class ShopPaymentFlow @Inject constructor(
    private val repository: ShopRepository,
    private val walletManager: IWalletManager,
    private val serverMessageManager: ServerMessageManager,
    private val eventLogService: IEventLogService,
    private val traceHelper: ShopTraceHelper,
    private val purchaseNotifier: ShopPurchaseNotifier,
) {

    /**
     * Callbacks into the shop screen, supplied by the caller of handlePayResult and carried
     * through every delayed step of the delivery check.
     */
    interface PaymentSideEffects {
        fun closeShopFragment()
        fun refreshShopHome()
        fun reopenShop()
        /** Shop Fragment 是否存活（决定是否拉起 loading 弹窗） */
        fun isShopFragmentAlive(): Boolean
    }

    companion object {
        /**
         * With these values the first status query runs about three seconds after polling starts,
         * and up to five more follow one second apart, each after the previous response.
         */
        private const val DELIVERY_POLL_INTERVAL_MS = 1000L
        private const val DELIVERY_POLL_MAX_ATTEMPTS = 6
        private const val DELIVERY_COUNTDOWN_SECONDS = 3
        private const val DELIVERY_COUNTDOWN_INTERVAL_MS = 1000L
        /**
         * A status query whose status equals this value ends the check as delivered; any other
         * status keeps polling until the attempt limit.
         */
        private const val DELIVERY_STATUS_SUCCESS = 3
        private const val SHOP_REFRESH_DELAY_MS = 3000L
        /**
         * Asset type and unit codes are compared against the product's assetType and assetUnit to
         * choose the label, unit text and amount shown in the reward message.
         */
        private const val ASSET_TYPE_FREE_TIME = 1
        private const val ASSET_TYPE_PAY_TIME = 2
        private const val ASSET_TYPE_TRIAL_CARD = 3
        private const val ASSET_TYPE_PLAY_CARD = 4
        private const val ASSET_UNIT_SECONDS = 1
        private const val ASSET_UNIT_MINUTES = 2
        private const val ASSET_UNIT_HOURS = 3
        private const val ASSET_UNIT_DAYS = 4
        private const val CLOUD_PRODUCT_TYPE_PURE_GAME = 0
        private const val CLOUD_PRODUCT_TYPE_BUNDLE = 2
        private const val DIALOG_TAG_DELIVERY_LOADING = "ShopDeliveryLoadingDialog"
        private const val DIALOG_TAG_DELIVERY_ERROR = "ShopDeliveryErrorDialog"
        /**
         * Paid time in minutes is multiplied by this factor for display, so a product worth 2
         * hours (120 minutes) shows 1200.
         */
        private const val PAID_MINUTES_TO_PROTOCOL_POINTS = 10
        private const val TAG = "ShopPaymentFlow"
    }

    /**
     * 处理支付结果；按 source 分流。
     * - code=0 成功：刷新钱包 + 发送本地消息或轮询发货状态；后续由 source 区分刷新商店 / 关闭商店
     * - code=1 重试：toast + 刷新商店
     * - 其他：忽略
     */
    fun handlePayResult(
        code: Int,
        host: FragmentActivity,
        productCode: String,
        outOrderId: String,
        source: ShopOpenSource,
        sideEffects: PaymentSideEffects,
    ) {
        homeLogger.d(TAG, "handlePayResult() code=$code, productCode=$productCode, source=$source")
        // When the activity is finishing or destroyed, codes 0 and 1 still commit the post-pay
        // trace, but no wallet refresh, message or shop callback runs.
        if (host.isFinishing || host.isDestroyed) {
            homeLogger.d(TAG, "handlePayResult() host not available, skip")
            // 即使 host 已不可用也需要提交
            if (code == 0 || code == 1) {
                traceHelper.commitPostPay()
            }
            return
        }
        when (code) {
            0 -> onPaySuccess(host, productCode, outOrderId, source, sideEffects)
            1 -> onPayNeedRetry(sideEffects)
            else -> homeLogger.d(TAG, "handlePayResult() ignored code=$code")
        }
    }

    private fun onPaySuccess(
        host: FragmentActivity,
        productCode: String,
        outOrderId: String,
        source: ShopOpenSource,
        sideEffects: PaymentSideEffects,
    ) {
        // The wallet is refreshed before the product lookup, so the balance updates even when the
        // product is unknown.
        walletManager.refresh(WalletRefreshTrigger.SHOP_PURCHASE)
        purchaseNotifier.notifyPurchaseSuccess()

        // A missing product skips both the local message and delivery polling, but the
        // source-specific side effects and the trace commit below still run.
        val product = repository.findProduct(productCode)
        if (product == null) {
            homeLogger.w(TAG, "onPaySuccess() product not found, productCode=$productCode")
        }
        if (product != null) {
            // Type 0 products get their message right away with no delivery check. Every other
            // type, bundles included, waits for the polled delivery status.
            if (product.cloudProductType == CLOUD_PRODUCT_TYPE_PURE_GAME) {
                postLocalMessageForPureGame(product)
            } else {
                startDeliveryStatusPolling(host, product, outOrderId, sideEffects)
            }
        }

        // This runs right after polling is scheduled, not when it finishes. For ENTER_QUEUE the
        // shop is closed while the countdown is still pending, and later ticks dismiss the dialog
        // once isShopFragmentAlive reports false.
        applySourceSpecificSideEffects(source, sideEffects)

        traceHelper.commitPostPay()
    }

    private fun onPayNeedRetry(sideEffects: PaymentSideEffects) {
        showGlobalToast(UiUtils.getString(R.string.shop_pay_need_retry_toast))
        sideEffects.refreshShopHome()
        traceHelper.traceRetryRefresh()
        traceHelper.commitPostPay()
    }

    /**
     * Only the listed sources refresh the shop and only ENTER_QUEUE closes it; any other source
     * gets no shop callback here.
     */
    private fun applySourceSpecificSideEffects(source: ShopOpenSource, sideEffects: PaymentSideEffects) {
        when (source) {
            ShopOpenSource.HOME_ASSET,
            ShopOpenSource.HOME_BANNER,
            ShopOpenSource.DIALOG_WALLET_INSUFFICIENT,
            ShopOpenSource.PLAY_GAME_SETTING,
                -> {
                traceHelper.refreshStart()
                // The refresh waits a fixed three seconds and is not tied to delivery completion,
                // so it can run before delivery has finished.
                ThreadUtil.postToUiThreadDelayed(SHOP_REFRESH_DELAY_MS) {
                    sideEffects.refreshShopHome()
                    traceHelper.refreshDone()
                }
            }
            ShopOpenSource.ENTER_QUEUE -> {
                sideEffects.closeShopFragment()
                traceHelper.traceCloseShop()
            }
        }
    }

    /**
     * Builds a message carrying the trimmed product name and a fixed caption text, then places it
     * at the front of the server message list.
     */
    private fun postLocalMessageForPureGame(product: CloudShopProduct) {
        homeLogger.d(TAG, "postLocalMessageForPureGame() product=${product.productCode}")
        val productName = product.productName.trim()
        // A blank name skips the message; the trace call receives true for this skipped case and
        // false after a successful post.
        if (productName.isEmpty()) {
            homeLogger.w(TAG, "postLocalMessageForPureGame() empty productName, skip")
            traceHelper.tracePostLocalMessage(true)
            return
        }
        val data = JSONObject().apply {
            put("label", productName)
            put("cap_text", UiUtils.getString(R.string.shop_pay_pure_game_cap_text))
        }
        // The message id is "local-shop-" followed by the current time in milliseconds.
        val messageItem = ServerMessageItem(
            "local-shop-${System.currentTimeMillis()}",
            10000,
            data,
            0,
            "",
            System.currentTimeMillis(),
        )
        serverMessageManager.prependLocalMessage(messageItem)
        traceHelper.tracePostLocalMessage(false)
    }

    /**
     * The countdown is always scheduled; only the dialog depends on whether the shop screen is
     * alive.
     */
    private fun startDeliveryStatusPolling(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
    ) {
        homeLogger.d(TAG, "startDeliveryStatusPolling() product=${product.productCode} start")
        traceHelper.deliveryStart()
        // Shop Fragment 存活时拉起 loading 弹窗；商店已关闭则跳过弹窗，但继续轮询
        if (sideEffects.isShopFragmentAlive()) {
            showLoadingDialog(host, countdownText(DELIVERY_COUNTDOWN_SECONDS))
        } else {
            homeLogger.d(TAG, "startDeliveryStatusPolling() shop fragment closed, skip loading, keep polling")
        }
        scheduleCountdownTick(host, product, outOrderId, sideEffects, DELIVERY_COUNTDOWN_SECONDS)
    }

    /**
     * Each tick runs one second after the previous one and reschedules itself with one second
     * less. From 3, ticks show 2, then 1, and the third tick (next value 0) switches to the plain
     * loading text and starts attempt 1.
     */
    private fun scheduleCountdownTick(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
        remainSeconds: Int,
    ) {
        ThreadUtil.postToUiThreadDelayed(DELIVERY_COUNTDOWN_INTERVAL_MS) {
            // Returning here schedules nothing further, which ends the whole delivery chain.
            if (host.isFinishing || host.isDestroyed) {
                traceHelper.deliveryCancelled()
                return@postToUiThreadDelayed
            }
            val shopAlive = sideEffects.isShopFragmentAlive()
            homeLogger.d(TAG, "scheduleCountdownTick() shopAlive=$shopAlive")
            // If the shop closes mid-countdown the dialog is dismissed, but the countdown and the
            // polling that follows still run.
            if (!shopAlive) {
                dismissLoadingDialog(host)
            }
            val nextRemain = remainSeconds - 1
            if (nextRemain <= 0) {
                if (shopAlive) {
                    updateLoadingDialogMessage(host, UiUtils.getString(R.string.shop_pay_delivery_loading))
                }
                pollDeliveryStatus(host, product, outOrderId, sideEffects, attempt = 1)
            } else {
                if (shopAlive) {
                    updateLoadingDialogMessage(host, countdownText(nextRemain))
                }
                scheduleCountdownTick(host, product, outOrderId, sideEffects, nextRemain)
            }
        }
    }

    private fun countdownText(remainSeconds: Int): String {
        return UiUtils.getStringFormat(R.string.shop_pay_delivery_loading_countdown_format, remainSeconds)
    }

    /**
     * The activity check and the dialog dismissal repeat at every attempt. The response handlers
     * receive the same attempt number, which decides whether another query is scheduled.
     */
    private fun pollDeliveryStatus(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
        attempt: Int,
    ) {
        if (host.isFinishing || host.isDestroyed) {
            traceHelper.deliveryCancelled()
            return
        }
        if (!sideEffects.isShopFragmentAlive()) {
            dismissLoadingDialog(host)
        }
        repository.getDeliveryStatus(
            outOrderId = outOrderId,
            onSuccess = { data ->
                onDeliveryStatusSuccess(host, product, outOrderId, sideEffects, data, attempt)
            },
            onError = { error ->
                onDeliveryStatusError(host, product, outOrderId, sideEffects, error, attempt)
            },
        )
    }

    /**
     * The price string is trimmed and parsed as a whole number, so a price such as "12.5" or a
     * non-numeric one is logged as 0.
     */
    private fun trackPaymentQuery(product: CloudShopProduct, code: Long) {
        ShopEvent.trackPaymentQuery(
            eventLog = eventLogService,
            code = code,
            productCode = product.productCode,
            productName = product.productName,
            price = product.productPrice.trim().toLongOrNull() ?: 0L,
        )
    }

    /**
     * Every successful response is tracked with code 0. Only the delivered status refreshes the
     * wallet again, so credited assets appear, and posts the reward message. Any other status is
     * passed on as the code shown if the attempts run out.
     */
    private fun onDeliveryStatusSuccess(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
        data: CloudProductDeliveryStatusData,
        attempt: Int,
    ) {
        trackPaymentQuery(product, 0)
        if (data.status == DELIVERY_STATUS_SUCCESS) {
            dismissLoadingDialog(host)
            walletManager.refresh(WalletRefreshTrigger.SHOP_PURCHASE)
            postLocalMessageForDuration(product, data)
            traceHelper.deliverySuccess()
            return
        }
        scheduleNextPollOrTimeout(host, product, outOrderId, sideEffects, attempt, data.status)
    }

    /**
     * A business exception counts as delivery not being ready, and polling continues with its
     * code. Any other error type ends the check at once with a failure dialog and a "network"
     * trace.
     */
    private fun onDeliveryStatusError(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
        error: HttpErrorBean,
        attempt: Int,
    ) {
        trackPaymentQuery(product, error.code.toLong())
        if (error.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
            dismissLoadingDialog(host)
            if (sideEffects.isShopFragmentAlive()) {
                showDeliveryFailureDialog(host, error.code)
            }
            traceHelper.deliveryError("network", error.code.toLong())
            return
        }
        scheduleNextPollOrTimeout(host, product, outOrderId, sideEffects, attempt, error.code)
    }

    private fun scheduleNextPollOrTimeout(
        host: FragmentActivity,
        product: CloudShopProduct,
        outOrderId: String,
        sideEffects: PaymentSideEffects,
        attempt: Int,
        code: Int,
    ) {
        // Attempt 6 is the last one. A final code of 0 is shown as -1000, so a last status of 1
        // shows 1, while 0 shows -1000.
        if (attempt >= DELIVERY_POLL_MAX_ATTEMPTS) {
            homeLogger.d(TAG, "scheduleNextPollOrTimeout() reached max attempts=$attempt, finish with timeout")
            dismissLoadingDialog(host)
            val displayCode = code.takeIf { it != 0 } ?: -1000
            if (sideEffects.isShopFragmentAlive()) {
                showDeliveryFailureDialog(host, displayCode)
            }
            traceHelper.deliveryError("business", displayCode.toLong())
            return
        }
        // The activity is not checked here because pollDeliveryStatus checks it before querying.
        ThreadUtil.postToUiThreadDelayed(DELIVERY_POLL_INTERVAL_MS) {
            pollDeliveryStatus(host, product, outOrderId, sideEffects, attempt = attempt + 1)
        }
    }

    /**
     * Returns early if a dialog with this tag is already attached, so only one is shown.
     */
    private fun showLoadingDialog(host: FragmentActivity, message: String) {
        val fragmentManager = host.supportFragmentManager
        if (fragmentManager.findFragmentByTag(DIALOG_TAG_DELIVERY_LOADING) != null) {
            return
        }
        LoadingDialog.newInstance(message).show(fragmentManager, DIALOG_TAG_DELIVERY_LOADING)
    }

    /**
     * Does nothing when no LoadingDialog exists under the tag, for example when the shop was
     * closed before polling began.
     */
    private fun updateLoadingDialogMessage(host: FragmentActivity, message: String) {
        if (host.isFinishing || host.isDestroyed) {
            return
        }
        val dialog = host.supportFragmentManager.findFragmentByTag(DIALOG_TAG_DELIVERY_LOADING) as? LoadingDialog
            ?: return
        dialog.updateMessage(message)
    }

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the activity has saved its
     * state.
     */
    private fun dismissLoadingDialog(host: FragmentActivity) {
        if (host.isFinishing || host.isDestroyed) {
            return
        }
        val fragmentManager = host.supportFragmentManager
        val dialog = fragmentManager.findFragmentByTag(DIALOG_TAG_DELIVERY_LOADING) as? LoadingDialog ?: return
        dialog.dismissAllowingStateLoss()
    }

    /**
     * A single-button dialog with the error code in its message and an empty button action; it is
     * tagged so it can be found in the fragment manager.
     */
    private fun showDeliveryFailureDialog(host: FragmentActivity, code: Int) {
        val info = CommonDialogInfo(
            isSingle = true,
            title = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_ui_tips),
            message = UiUtils.getStringFormat(R.string.shop_pay_delivery_failed_format, code),
            rightText = UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know),
            rightBtnAction = {},
            tag = DIALOG_TAG_DELIVERY_ERROR,
        )
        DialogUtils.showCommonDialog(
            fm = host.supportFragmentManager,
            dialogInfo = info,
        )
    }

    /**
     * Needs both a label and a valid amount and unit; if either is missing it only logs and
     * returns. The delivery-success trace in the caller still runs.
     */
    private fun postLocalMessageForDuration(product: CloudShopProduct, data: CloudProductDeliveryStatusData) {
        val label = resolveAssetLabel(product.assetType)
        if (label.isEmpty()) {
            homeLogger.w(TAG, "postLocalMessageForDuration() empty label, productCode=${product.productCode}")
            return
        }
        val format = formatAssetAmountAndUnit(product)
        if (format == null) {
            homeLogger.w(TAG, "postLocalMessageForDuration() invalid asset amount/unit, productCode=${product.productCode}")
            return
        }
        val (qtyText, unitText) = format
        val messageData = JSONObject().apply {
            put("label", label)
            put("qty_text", qtyText)
            put("unit_text", unitText)
            put("asset_type", product.assetType)
            put("is_conditional_grant", data.isConditionalGrant)
            // Adds the bundle caption fields only for bundle products that have a non-blank name.
            applyBundleCapToData(this, product)
        }
        val messageItem = ServerMessageItem(
            "local-shop-${System.currentTimeMillis()}",
            10000,
            messageData,
            0,
            "",
            System.currentTimeMillis(),
        )
        serverMessageManager.prependLocalMessage(messageItem)
    }

    /**
     * bundle 商品：写入 cap_text/cap_highlight 字段，cap_highlight 为产品名。
     */
    private fun applyBundleCapToData(data: JSONObject, product: CloudShopProduct) {
        if (product.cloudProductType != CLOUD_PRODUCT_TYPE_BUNDLE) return
        val productName = product.productName.takeIf { it.isNotBlank() } ?: return
        data.put("cap_text", UiUtils.getStringFormat(R.string.shop_pay_bundle_cap_format, productName))
        data.put("cap_highlight", productName)
    }

    /**
     * Free time and cards keep the raw amount with its unit text, e.g. 30 with the minutes label.
     * Paid time is converted to points with a fixed unit text. An amount of 0 or less, an unknown
     * type or an unknown unit gives null.
     */
    private fun formatAssetAmountAndUnit(product: CloudShopProduct): Pair<String, String>? {
        if (product.assetAmount <= 0) return null
        return when (product.assetType) {
            ASSET_TYPE_FREE_TIME -> resolveAssetUnit(product.assetUnit)?.let {
                product.assetAmount.toString() to it
            }
            ASSET_TYPE_PAY_TIME -> paidAmountToMinutes(product.assetAmount, product.assetUnit)?.let {
                (it * PAID_MINUTES_TO_PROTOCOL_POINTS).toString() to
                        UiUtils.getString(R.string.shop_pay_reward_unit_protocol)
            }
            ASSET_TYPE_TRIAL_CARD, ASSET_TYPE_PLAY_CARD -> resolveAssetUnit(product.assetUnit)?.let {
                product.assetAmount.toString() to it
            }
            else -> null
        }
    }

    /**
     * Works in Long, so hours and days are multiplied without Int overflow. Seconds are divided
     * with truncation: 90 seconds gives 1 minute (10 points), and 30 seconds gives 0.
     */
    private fun paidAmountToMinutes(amount: Int, unit: Int): Long? {
        if (amount <= 0) return null
        return when (unit) {
            ASSET_UNIT_SECONDS -> amount / 60L
            ASSET_UNIT_MINUTES -> amount.toLong()
            ASSET_UNIT_HOURS -> amount * 60L
            ASSET_UNIT_DAYS -> amount * 1440L
            else -> null
        }
    }

    /**
     * An empty string for an unknown type makes postLocalMessageForDuration skip the message.
     */
    private fun resolveAssetLabel(assetType: Int): String {
        return when (assetType) {
            ASSET_TYPE_FREE_TIME -> UiUtils.getString(R.string.shop_asset_free_time)
            ASSET_TYPE_PAY_TIME -> UiUtils.getString(R.string.shop_pay_reward_label_protocol)
            ASSET_TYPE_TRIAL_CARD -> UiUtils.getString(R.string.shop_asset_trial_card)
            ASSET_TYPE_PLAY_CARD -> UiUtils.getString(R.string.shop_asset_play_card)
            else -> ""
        }
    }

    /**
     * Null for an unknown unit makes formatAssetAmountAndUnit return null for the free-time and
     * card types.
     */
    private fun resolveAssetUnit(unit: Int): String? {
        return when (unit) {
            ASSET_UNIT_SECONDS -> UiUtils.getString(R.string.shop_unit_seconds)
            ASSET_UNIT_MINUTES -> UiUtils.getString(R.string.shop_unit_minutes)
            ASSET_UNIT_HOURS -> UiUtils.getString(R.string.shop_unit_hours)
            ASSET_UNIT_DAYS -> UiUtils.getString(R.string.shop_unit_days)
            else -> null
        }
    }

}
