/*
 * Records two tracing funnels for the shop through ITraceService: opening the shop, and buying an
 * item together with its post-payment follow-up. Each funnel holds its session and current span in
 * mutable fields. Starting a funnel first cancels any one still open, and every ending path clears
 * the fields, so calls made with no session do nothing. A purchase that is paid or needs a retry
 * hands its session to a postpay phase. That phase counts outstanding work in postPayPending and
 * ends the flow only when the count reaches zero.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.model.ShopOpenSource
import com.quadavio.cloud.core.model.trace.TraceError
import com.quadavio.cloud.core.model.trace.TraceSession
import com.quadavio.cloud.core.model.trace.TraceSpan
import com.quadavio.cloud.core.model.trace.TraceStatus
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShopTraceHelper @Inject constructor(
    eventLogService: IEventLogService
) {
    private val traceService: ITraceService = eventLogService.traceService

    // 1) 商店开启漏斗：startOpenFlow -> FetchHome -> openSuccess / openError -> endOpenFlow
    private var openSession: TraceSession? = null
    private var openSpan: TraceSpan? = null

    val openTraceId: String? get() = openSession?.traceId

    fun startOpenFlow(source: ShopOpenSource) {
        // 上一次流程未收敛时先以 CANCELLED 收掉
        endOpenFlow(TraceStatus.CANCELLED, null)
        val session = traceService.startFlow("shop_open", "home.shop", sourceAttrs(source))
        openSession = session
        // FetchHome is the only span in the open funnel; openSuccess and openError close it with
        // the same status as the flow.
        openSpan = traceService.startSpan(session, SPAN_FETCH_HOME)
    }

    fun openSuccess() {
        endOpenFlow(TraceStatus.OK, null)
    }

    fun openError(domain: String, code: Long) {
        endOpenFlow(TraceStatus.ERROR, TraceError(domain, code, SPAN_FETCH_HOME))
    }

    private fun endOpenFlow(status: TraceStatus, error: TraceError?) {
        // Returning when no session is active makes repeated ends harmless, including the cancel
        // that startOpenFlow issues first.
        val session = openSession ?: return
        openSpan?.let { traceService.endSpan(session, it, status, error) }
        traceService.endFlow(session, status, error)
        openSession = null
        openSpan = null
    }

    // 2) 商品购买漏斗：startPurchaseFlow -> CreateOrder -> purchaseEnter 各阶段 ->
    // purchaseCancel / purchasePaid / purchaseNeedRetry / purchaseError。
    //    付款完成后，流程会转入 postpay，继续覆盖本地消息、关闭商店、发货轮询与刷新阶段。
    private var purchaseSession: TraceSession? = null
    private var purchaseSpan: TraceSpan? = null
    private var purchaseStage: String? = null

    // postpay 阶段：postPayPending 归零时结束流程
    private var postPaySession: TraceSession? = null
    private var postPayPending: Int = 0
    private var postPayError: TraceError? = null
    private var deliverySpan: TraceSpan? = null
    private var refreshSpan: TraceSpan? = null

    val purchaseTraceId: String? get() = purchaseSession?.traceId

    fun startPurchaseFlow(source: ShopOpenSource) {
        // Both an unfinished purchase and a still-pending postpay from an earlier purchase are
        // cancelled, so at most one of each is alive.
        endPurchaseFlow(TraceStatus.CANCELLED, null)
        endPostPayIfActive()
        val session = traceService.startFlow("purchase", "home.shop", sourceAttrs(source))
        purchaseSession = session
        purchaseStage = SPAN_CREATE_ORDER
        purchaseSpan = traceService.startSpan(session, SPAN_CREATE_ORDER)
    }

    /** 上一阶段以 OK 关闭，开新阶段 span。第一个阶段 CreateOrder 在开流时已开。 */
    fun purchaseEnter(stage: String) {
        val session = purchaseSession ?: return
        purchaseSpan?.let { traceService.endSpan(session, it, TraceStatus.OK) }
        purchaseStage = stage
        purchaseSpan = traceService.startSpan(session, stage)
    }

    fun purchaseCancel() {
        endPurchaseFlow(TraceStatus.CANCELLED, null)
    }

    fun purchasePaid() {
        val session = purchaseSession ?: return
        purchaseSpan?.let { traceService.endSpan(session, it, TraceStatus.OK) }
        // The flow is not ended here; the session lives on as the postpay flow with no error, so
        // it can later end OK.
        enterPostPay(session, null)
    }

    /** 当前阶段以 ERROR 关闭，记录错误后转入 postpay。 */
    fun purchaseNeedRetry(code: Long) {
        val session = purchaseSession ?: return
        // The error is always tagged with the Pay span name, whatever stage was active.
        val err = TraceError("business", code, SPAN_PAY)
        purchaseSpan?.let { traceService.endSpan(session, it, TraceStatus.ERROR, err) }
        enterPostPay(session, err)
    }

    private fun enterPostPay(session: TraceSession, flowError: TraceError?) {
        endPostPayIfActive()
        // Clearing the purchase fields makes purchaseTraceId null and turns later purchaseEnter or
        // purchaseError calls into no-ops, while the same session continues as postPaySession.
        purchaseSession = null
        purchaseSpan = null
        purchaseStage = null
        postPaySession = session
        // The initial 1 is released only by commitPostPay. Example: deliveryStart raises it to 2,
        // deliverySuccess lowers it to 1, and commitPostPay brings it to 0, which ends the flow.
        postPayPending = 1
        postPayError = flowError
        deliverySpan = null
        refreshSpan = null
    }

    fun tracePostLocalMessage(skipped: Boolean) {
        postPaySyncSpan(SPAN_POST_LOCAL_MESSAGE, if (skipped) TraceStatus.CANCELLED else TraceStatus.OK)
    }

    fun traceCloseShop() {
        postPaySyncSpan(SPAN_CLOSE_SHOP, TraceStatus.OK)
    }

    fun traceRetryRefresh() {
        postPaySyncSpan(SPAN_REFRESH_HOME, TraceStatus.OK)
    }

    /**
     * Makes a zero-length span that only marks that the step happened; it never touches
     * postPayPending.
     */
    private fun postPaySyncSpan(name: String, status: TraceStatus) {
        val session = postPaySession ?: return
        val span = traceService.startSpan(session, name)
        traceService.endSpan(session, span, status)
    }

    fun deliveryStart() {
        val session = postPaySession ?: return
        // The guard stops a repeated start from counting the same pending delivery twice.
        if (deliverySpan != null) return
        deliverySpan = traceService.startSpan(session, SPAN_DELIVERY)
        postPayPending++
    }

    fun deliverySuccess() {
        endDelivery(TraceStatus.OK, null)
    }

    fun deliveryError(domain: String, code: Long) {
        endDelivery(TraceStatus.ERROR, TraceError(domain, code, SPAN_DELIVERY))
    }

    fun deliveryCancelled() {
        endDelivery(TraceStatus.CANCELLED, null)
    }

    private fun endDelivery(status: TraceStatus, error: TraceError?) {
        val session = postPaySession ?: return
        val activeSpan = deliverySpan ?: return
        traceService.endSpan(session, activeSpan, status, error)
        deliverySpan = null
        // Only the first error is kept. The flow ends ERROR if any error was recorded, including
        // the retry error passed in by enterPostPay.
        if (error != null && postPayError == null) postPayError = error
        postPayPending--
        maybeFinishPostPay()
    }

    fun refreshStart() {
        val session = postPaySession ?: return
        if (refreshSpan != null) return
        refreshSpan = traceService.startSpan(session, SPAN_REFRESH_HOME)
        postPayPending++
    }

    fun refreshDone() {
        val session = postPaySession ?: return
        // Without an earlier refreshStart there is nothing to end, and the count is left alone.
        refreshSpan?.let {
            traceService.endSpan(session, it, TraceStatus.OK)
            refreshSpan = null
            postPayPending--
            maybeFinishPostPay()
        }
    }

    fun commitPostPay() {
        if (postPaySession == null) return
        // If this runs before deliveryStart or refreshStart, the count reaches zero and the flow
        // ends at once, so those later starts find no session and do nothing.
        postPayPending--
        maybeFinishPostPay()
    }

    private fun maybeFinishPostPay() {
        val session = postPaySession ?: return
        if (postPayPending > 0) return
        val error = postPayError
        traceService.endFlow(session, if (error == null) TraceStatus.OK else TraceStatus.ERROR, error)
        postPaySession = null
        deliverySpan = null
        refreshSpan = null
        postPayPending = 0
        postPayError = null
    }

    private fun endPostPayIfActive() {
        val session = postPaySession ?: return
        // Open spans are cancelled and any recorded error is dropped; the whole postpay flow ends
        // CANCELLED, not with its pending status.
        deliverySpan?.let { traceService.endSpan(session, it, TraceStatus.CANCELLED) }
        refreshSpan?.let { traceService.endSpan(session, it, TraceStatus.CANCELLED) }
        traceService.endFlow(session, TraceStatus.CANCELLED, null)
        postPaySession = null
        deliverySpan = null
        refreshSpan = null
        postPayPending = 0
        postPayError = null
    }

    fun purchaseError(domain: String, code: Long) {
        // The error is tagged with the stage that was active when it happened.
        endPurchaseFlow(TraceStatus.ERROR, TraceError(domain, code, purchaseStage ?: ""))
    }

    private fun endPurchaseFlow(status: TraceStatus, error: TraceError?) {
        val session = purchaseSession ?: return
        // The same status and error are applied to the active stage span and then to the flow.
        purchaseSpan?.let { traceService.endSpan(session, it, status, error) }
        traceService.endFlow(session, status, error)
        purchaseSession = null
        purchaseSpan = null
        purchaseStage = null
    }

    private fun sourceAttrs(source: ShopOpenSource): Map<String, Any> =
        mapOf("shop_open_scene" to source.value)

    companion object {
        // 商店开启漏斗
        const val SPAN_FETCH_HOME = "FetchHome"

        // 商品购买漏斗
        const val SPAN_CREATE_ORDER = "CreateOrder"
        const val SPAN_PAY = "Pay"
        const val SPAN_POST_LOCAL_MESSAGE = "PostLocalMessage"
        const val SPAN_CLOSE_SHOP = "CloseShop"
        const val SPAN_DELIVERY = "DeliveryPolling"
        const val SPAN_REFRESH_HOME = "RefreshShopHome"
    }
}
