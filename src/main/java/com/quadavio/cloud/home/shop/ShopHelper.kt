/*
 * Opens the shop sheet and runs product purchases on behalf of a FragmentActivity. openShop shows
 * a loading dialog, fetches shop home data through ShopRepository, then either caches the data and
 * shows a ShopFragment tagged "ShopFragment", or maps the error code to a toast or dialog.
 * createOrder asks the repository for an order, then calls loginService.pay with the returned sign
 * params. The pay callback reduces the SDK status to 0, 1 or 2, records the trace and hands off to
 * ShopPaymentFlow, together with side effects that can close, refresh or reopen the shop. The
 * shared payingActivities set blocks a second pay call from the same activity class, and every UI
 * step rechecks isFinishing/isDestroyed because callbacks can arrive after the activity is gone.
 */
package com.quadavio.cloud.home.shop

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.retrofit.response.CloudProductOrderData
import com.quadavio.cloud.core.retrofit.response.CloudShopData
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.dialog.LoadingDialog
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.widget.showGlobalToast
import com.quadavio.cloud.home.R as HomeR
import com.quadavio.cloud.home.utils.homeLogger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * As a singleton, payingActivities outlives any one activity, so every instance of the same
 * activity class shares one entry in it.
 */
@Singleton
class ShopHelper @Inject constructor(
    private val repository: ShopRepository,
    private val loginService: ILoginService,
    private val webService: IWebViewService,
    private val eventLogService: IEventLogService,
    private val paymentFlow: ShopPaymentFlow,
    private val traceHelper: ShopTraceHelper,
) {

    companion object {
        private const val TAG = "ShopHelper"
        private const val DIALOG_TAG_SHOP_ERROR = "ShopOpenErrorDialog"
        private const val DIALOG_TAG_ORDER_ERROR = "ShopOrderErrorDialog"
        /**
         * This tag is how openShop detects a load already in progress and how
         * dismissOpenLoadingDialog finds the dialog again.
         */
        private const val DIALOG_TAG_OPEN_LOADING = "ShopOpenLoadingDialog"

        // SDK 回调 status=1 且 dataStatus 属于以下状态码时视为可重试，其余 status=1 按最终失败处理
        private val PAY_NEED_RETRY_DATA_STATUS = setOf(114, 116, 121, 124, 125, 122)
    }

    /**
     * 正在进行支付的 activity，以 activity 类名作为 key。
     */
    private val payingActivities: MutableSet<String> = mutableSetOf()

    /**
     * The check matches on simple class name, so it is true for any instance of that class between
     * onCreateOrderSuccess adding the key and the pay callback removing it.
     */
    fun isPaying(activity: FragmentActivity): Boolean {
        return payingActivities.contains(activity.javaClass.simpleName)
    }

    // ==================== 打开商店 ====================

    fun openShop(activity: FragmentActivity, source: ShopOpenSource) {
        homeLogger.d(TAG, "openShop() start, activity=${activity.javaClass.simpleName}, source=$source")
        if (activity.isFinishing || activity.isDestroyed) {
            homeLogger.d(TAG, "openShop() activity not available, skip")
            return
        }
        // A second tap is ignored while either the shop fragment or its loading dialog is found by
        // tag.
        if (isShopAlreadyOpenOrLoading(activity)) {
            homeLogger.d(TAG, "openShop() ShopFragment or LoadingDialog already on screen, skip duplicate")
            return
        }
        // The loading dialog is shown before the fetch, and each of the three completion paths
        // below (emitDialog, onSuccess, onError) dismisses it.
        showOpenLoadingDialog(activity)
        traceHelper.startOpenFlow(source)
        repository.fetchHome(
            commonErrorHandler = CommonErrorHandler.asCommonErrorHandler(
                emitDialog = { dialogInfo ->
                    traceHelper.openError("business", 12107)
                    dismissOpenLoadingDialog(activity)
                    showDialog(activity, dialogInfo)
                },
                rightBtnActionForVersionTooLow = {
                    AppUtils.gotoOfficialWebSite(webService)
                }
            ),
            traceId = traceHelper.openTraceId,
            onSuccess = { data ->
                ShopEvent.trackFetchShopResult(eventLogService, 0)
                traceHelper.openSuccess()
                dismissOpenLoadingDialog(activity)
                onFetchHomeSuccess(activity, source, data)
            },
            onError = { error ->
                ShopEvent.trackFetchShopResult(eventLogService, error.code.toLong())
                traceHelper.openError(traceDomain(error), error.code.toLong())
                dismissOpenLoadingDialog(activity)
                onFetchHomeError(activity, error)
            }
        )
    }

    // 非业务异常（网络等）归为 "network"，业务异常归为 "business"
    private fun traceDomain(errorBean: HttpErrorBean): String {
        // Any type other than the business exception type is reported as "network". For example, a
        // business error with code 24508 becomes "business".
        return if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) "network" else "business"
    }

    /**
     * The fragment is found by tag, and dismissAllowingStateLoss avoids an exception if the
     * activity state has already been saved.
     */
    fun closeShopIfShowing(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val shopFragment = activity.supportFragmentManager.findFragmentByTag("ShopFragment") as? ShopFragment
            ?: return
        homeLogger.d(TAG, "closeShopIfShowing() dismiss shop, source=${shopFragment.getOpenSource()}")
        shopFragment.dismissAllowingStateLoss()
    }

    private fun onFetchHomeSuccess(
        activity: FragmentActivity,
        source: ShopOpenSource,
        data: CloudShopData,
    ) {
        // The fetch completes asynchronously, so the activity may have finished since openShop
        // checked it.
        if (activity.isFinishing || activity.isDestroyed) {
            homeLogger.d(TAG, "onFetchHomeSuccess() activity not available, skip showing ShopFragment")
            return
        }
        // 将本次 fetchHome 返回的商店数据缓存到仓库
        repository.cachePendingHome(data)
        ShopFragment.newInstance(source).show(
            activity.supportFragmentManager,
            "ShopFragment"
        )
    }

    /**
     * A refresh failure from inside the shop goes through the same toast and dialog routing as a
     * failed open.
     */
    fun handleShopRefreshError(activity: FragmentActivity, errorBean: HttpErrorBean) {
        onFetchHomeError(activity, errorBean)
    }

    private fun onFetchHomeError(activity: FragmentActivity, errorBean: HttpErrorBean) {
        homeLogger.e(TAG, "onFetchHomeError() error=$errorBean")
        if (activity.isFinishing || activity.isDestroyed) return
        // Network and other non-business errors all show the same generic network toast and stop.
        if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
            showGlobalToast(UiUtils.getString(R.string.dialog_message_net_error))
            return
        }
        when (errorBean.code) {
            12107 -> {
                // A dialog is shown only if handleVersionTooLow returns one. Its button opens the
                // official website.
                CommonErrorHandler.handleVersionTooLow(12107) {
                    AppUtils.gotoOfficialWebSite(webService)
                }?.let { showDialog(activity, it) }
            }

            else -> {
                // Account errors are checked first. If a dialog comes back it is shown and routing
                // stops, and its action logs the user out.
                loginService.handleCloudAccountError(errorBean.code, null) {
                    loginService.logout(activity, true)
                }?.let {
                    showDialog(activity, it)
                    return
                }

                // Example: code 24505 with no account dialog is not 12204, so it falls to the
                // account-abnormal dialog, whose button logs out.
                if (errorBean.code == 12204) {
                    showGlobalToast(UiUtils.getString(HomeR.string.shop_open_unavailable_toast))
                } else when (errorBean.code) {
                    24504, 24505, 24506 -> {
                        showDialog(activity, buildAccountStateAbnormalDialog(activity))
                    }

                    // Code 24507 reuses the network toast even though it is a business error.
                    24507 -> showGlobalToast(UiUtils.getString(R.string.dialog_message_net_error))
                    24508 -> showGlobalToast(UiUtils.getString(HomeR.string.shop_open_maintenance_toast))
                    else -> showDialog(activity, buildFallbackDialog(errorBean.code))
                }
            }
        }
    }

    /**
     * This builds a single-button dialog with the shop error tag. Its button opens the official
     * website.
     */
    private fun buildVersionTooLowDialog(): CommonDialogInfo {
        return CommonDialogInfo(
            isSingle = true,
            message = UiUtils.getString(R.string.dialog_message_version_too_low),
            rightText = UiUtils.getString(R.string.dialog_btn_text_goto_website),
            tag = DIALOG_TAG_SHOP_ERROR,
            rightBtnAction = { AppUtils.gotoOfficialWebSite(webService) }
        )
    }

    /**
     * The only button both acknowledges the message and logs out, so the user cannot close this
     * dialog and stay signed in.
     */
    private fun buildAccountStateAbnormalDialog(activity: FragmentActivity): CommonDialogInfo {
        return CommonDialogInfo(
            isSingle = true,
            title = UiUtils.getString(R.string.dialog_ui_tips),
            message = UiUtils.getString(HomeR.string.shop_open_account_state_abnormal),
            rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
            tag = DIALOG_TAG_SHOP_ERROR,
            rightBtnAction = { loginService.logout(activity, true) }
        )
    }

    /**
     * The error code is formatted into the message so the user can report it. The button only
     * closes the dialog.
     */
    private fun buildFallbackDialog(code: Int): CommonDialogInfo {
        return CommonDialogInfo(
            isSingle = true,
            title = UiUtils.getString(R.string.dialog_ui_tips),
            message = UiUtils.getStringFormat(HomeR.string.shop_open_failed_format, code),
            rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
            tag = DIALOG_TAG_SHOP_ERROR,
            rightBtnAction = {}
        )
    }

    // ==================== 创建订单 ====================

    fun createOrder(
        activity: FragmentActivity,
        productCode: String,
        priceFen: Long,
        source: ShopOpenSource,
        onCloseShop: () -> Unit,
        onRefreshShop: () -> Unit
    ) {
        // The purchase flow starts by creating the order. Payment starts only once the order call
        // succeeds, in onCreateOrderSuccess.
        homeLogger.d(TAG, "createOrder() start, productCode=$productCode, priceFen=$priceFen, source=$source")
        traceHelper.startPurchaseFlow(source)
        repository.createOrder(
            productCode,
            eventLogService.staticPresetProperties,
            commonErrorHandler = CommonErrorHandler.asCommonErrorHandler(
                emitDialog = { dialogInfo ->
                    traceHelper.purchaseError("business", 12107)
                    showDialog(activity, dialogInfo)
                },
                rightBtnActionForVersionTooLow = {
                    AppUtils.gotoOfficialWebSite(webService)
                    onCloseShop()
                }
            ),
            traceId = traceHelper.purchaseTraceId,
            onSuccess = { data ->
                trackPaymentCreate(productCode, priceFen, 0)
                onCreateOrderSuccess(activity, productCode, priceFen, source, data, onCloseShop, onRefreshShop)
            },
            onError = { error ->
                trackPaymentCreate(productCode, priceFen, error.code.toLong())
                traceHelper.purchaseError(traceDomain(error), error.code.toLong())
                onCreateOrderError(activity, error, onCloseShop, onRefreshShop)
            }
        )
    }

    /**
     * If the product is not found in the repository, the name is logged as an empty string.
     */
    private fun trackPaymentCreate(productCode: String, priceFen: Long, code: Long) {
        val name = repository.findProduct(productCode)?.productName ?: ""
        ShopEvent.trackPaymentCreate(eventLogService, code, productCode, name, priceFen)
    }

    private fun onCreateOrderSuccess(
        activity: FragmentActivity,
        productCode: String,
        priceFen: Long,
        source: ShopOpenSource,
        data: CloudProductOrderData,
        onCloseShop: () -> Unit,
        onRefreshShop: () -> Unit
    ) {
        homeLogger.d(TAG, "onCreateOrderSuccess() outOrderId=${data.outOrderId}, productCode=$productCode")
        // The order exists but payment is never started, so the purchase trace is closed as
        // cancelled.
        if (activity.isFinishing || activity.isDestroyed) {
            homeLogger.d(TAG, "onCreateOrderSuccess() activity not available, skip pay()")
            traceHelper.purchaseCancel()
            return
        }
        val activityKey = activity.javaClass.simpleName
        // Set.add returns false when the key is already present, which rejects a second concurrent
        // pay from the same activity class. The key is removed only inside the pay callback.
        if (!payingActivities.add(activityKey)) {
            homeLogger.d(TAG, "onCreateOrderSuccess() pay already in progress for activity=$activityKey, skip duplicate pay()")
            traceHelper.purchaseCancel()
            return
        }

        traceHelper.purchaseEnter("Pay")
        // Side effects are built before pay so that they capture this activity, source and
        // callbacks for use when the result comes back.
        val sideEffects = buildPaymentSideEffects(activity, source, onCloseShop, onRefreshShop)
        val productName = repository.findProduct(productCode)?.productName ?: ""
        loginService.pay(activity, productCode, data.signParams, priceFen) { status, dataStatus ->
            payingActivities.remove(activityKey)
            homeLogger.d(TAG, "pay onResult status=$status, dataStatus=$dataStatus, productCode=$productCode")
            ShopEvent.trackPaymentHgPayResult(eventLogService, status, dataStatus, productCode, productName, priceFen)

            // 本次支付的结果：0 成功；1 可重试；2 最终失败
            val finalStatus = resolvePayResult(status, dataStatus)
            // Example: status=1 with dataStatus=116 gives resultCode 116. status=2 with
            // dataStatus=0 gives resultCode 2.
            val resultCode = (dataStatus.takeIf { it != 0 } ?: status).toLong()  // dataStatus 为 0 时取 status
            when (finalStatus) {
                // Trace outcome per result: 0 marks the purchase paid, 1 records that it needs a
                // retry, and anything else records a business error with resultCode.
                0 -> traceHelper.purchasePaid()
                1 -> traceHelper.purchaseNeedRetry(resultCode)
                else -> traceHelper.purchaseError("business", resultCode)
            }

            paymentFlow.handlePayResult(
                finalStatus, activity, productCode,
                outOrderId = data.outOrderId, source,
                sideEffects = sideEffects
            )
        }
        // This event is tracked right after pay is called, which may be before its result callback
        // runs.
        ShopEvent.trackPaymentHgPay(eventLogService, productCode, productName, priceFen)
    }

    /**
     * Examples: status 0 gives 0 whatever dataStatus is; status=1 with dataStatus=114 gives 1;
     * status=1 with a dataStatus outside the set gives 2; any other status gives 2.
     */
    private fun resolvePayResult(status: Int, dataStatus: Int): Int = when {
        status == 0 -> 0
        status == 1 && dataStatus in PAY_NEED_RETRY_DATA_STATUS -> 1
        else -> 2
    }

    private fun buildPaymentSideEffects(
        activity: FragmentActivity,
        source: ShopOpenSource,
        onCloseShop: () -> Unit,
        onRefreshShop: () -> Unit
    ): ShopPaymentFlow.PaymentSideEffects = object : ShopPaymentFlow.PaymentSideEffects {
        // The shop counts as alive only while the activity is usable and a fragment tagged
        // "ShopFragment" is present.
        override fun isShopFragmentAlive(): Boolean =
            !activity.isFinishing && !activity.isDestroyed &&
                    activity.supportFragmentManager.findFragmentByTag("ShopFragment") != null

        override fun closeShopFragment() {
            // 关闭前先标记商店为排队关闭
            (activity.supportFragmentManager.findFragmentByTag("ShopFragment") as? ShopFragment)
                ?.markEnterQueueClose()
            // onCloseShop runs whether or not a ShopFragment was found to mark.
            onCloseShop()
        }
        override fun refreshShopHome() = onRefreshShop()
        // Reopening goes back through openShop, so the loading dialog, duplicate guard and a fresh
        // fetch all apply again.
        override fun reopenShop() = openShop(activity, source)
    }

    private fun onCreateOrderError(
        activity: FragmentActivity,
        errorBean: HttpErrorBean,
        onCloseShop: () -> Unit,
        onRefreshShop: () -> Unit
    ) {
        homeLogger.e(TAG, "onCreateOrderError() error=$errorBean")
        // Only the activity state is checked here, and both the shop and the order may still be
        // showing.
        if (activity.isFinishing || activity.isDestroyed) return

        if (errorBean.type != HttpErrorType.BUSINESS_EXCEPTION.type) {
            showGlobalToast(UiUtils.getString(R.string.dialog_message_net_error))
            return
        }
        when (errorBean.code) {
            // Code 12107 ends here with nothing shown by this method.
            12107 -> return
            else -> {
                // The account-error action closes the shop before logging out.
                loginService.handleCloudAccountError(errorBean.code, null) {
                    onCloseShop()
                    loginService.logout(activity, true)
                }?.let {
                    showDialog(activity, it)
                    return
                }
                // Code 12204 shows the unavailable toast and closes the shop, unlike the open
                // path, which only toasts.
                if (errorBean.code == 12204) {
                    showGlobalToast(UiUtils.getString(HomeR.string.shop_open_unavailable_toast))
                    onCloseShop()
                    return
                }
                when (errorBean.code) {
                    // Code 24501 shows a toast and then refreshes the shop home, leaving the shop
                    // open.
                    24501 -> {
                        showGlobalToast(UiUtils.getString(HomeR.string.shop_create_order_unqualified_toast))
                        onRefreshShop()
                    }

                    else -> showDialog(
                        activity,
                        buildOrderFallbackDialog(errorBean.code, onCloseShop)
                    )
                }
            }
        }
    }

    /**
     * The dialog uses the order error tag, and its button only closes it.
     */
    private fun buildOrderFallbackDialog(
        code: Int,
        onCloseShop: () -> Unit
    ): CommonDialogInfo {
        return CommonDialogInfo(
            isSingle = true,
            title = UiUtils.getString(R.string.dialog_ui_tips),
            message = UiUtils.getStringFormat(HomeR.string.shop_create_order_failed_format, code),
            rightText = UiUtils.getString(R.string.dialog_btn_text_i_know),
            tag = DIALOG_TAG_ORDER_ERROR,
            rightBtnAction = {}
        )
    }

    // ==================== 通用 ====================

    private fun showDialog(activity: FragmentActivity, dialogInfo: CommonDialogInfo) {
        // Every dialog passes through this check, so an error arriving after the activity finishes
        // shows nothing.
        if (activity.isFinishing || activity.isDestroyed) return
        DialogUtils.showCommonDialog(activity.supportFragmentManager, dialogInfo)
    }

    // ==================== 首次进入商店 loading ====================

    private fun isShopAlreadyOpenOrLoading(activity: FragmentActivity): Boolean {
        // Both lookups go through the activity's supportFragmentManager, so this only sees the
        // shop or loading dialog shown on this activity.
        val fm = activity.supportFragmentManager
        return fm.findFragmentByTag("ShopFragment") != null ||
                fm.findFragmentByTag(DIALOG_TAG_OPEN_LOADING) != null
    }

    private fun showOpenLoadingDialog(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val fm = activity.supportFragmentManager
        // This keeps a second loading dialog from stacking on the first.
        if (fm.findFragmentByTag(DIALOG_TAG_OPEN_LOADING) != null) return
        LoadingDialog.newInstance(UiUtils.getString(HomeR.string.shop_loading_text))
            .show(fm, DIALOG_TAG_OPEN_LOADING)
    }

    private fun dismissOpenLoadingDialog(activity: FragmentActivity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val fm = activity.supportFragmentManager
        // If no loading dialog is found under the tag, this does nothing.
        val dialog = fm.findFragmentByTag(DIALOG_TAG_OPEN_LOADING) as? LoadingDialog ?: return
        dialog.dismissAllowingStateLoss()
    }
}
