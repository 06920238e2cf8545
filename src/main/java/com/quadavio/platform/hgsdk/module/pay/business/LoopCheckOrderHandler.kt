/*
 * Confirms a payment by optionally checking the order once, then polling its state through a
 * Handler with growing delays until success, a final status, or the attempt or time limit. Every
 * outcome reaches the caller through callback as a code plus message, with 0 meaning paid.
 * Counters, timestamps and the cancel flag live in this singleton and are shared by every call.
 * cancel drops pending polls and keeps later state results from reaching callback.
 */
package com.quadavio.platform.hgsdk.module.pay.business

import android.content.Context
import android.os.Handler

import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.http.business.NewPayApi
import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo
import com.quadavio.platform.hgsdk.utils.log.ULog

import org.json.JSONObject

object LoopCheckOrderHandler {
    /** 轮询订单状态的最长时间（毫秒） **/
    private const val MAX_LOOP_TIME = 35 * 1000

    private var firstRequestTime = 0L
    private var lastRequestTime = 0L // 上一次请求的时间，用以与发起延迟请求的时间做比较

    /**
     * Counts polls in the current run; it is raised before each delay is worked out, so the first
     * poll sees 1.
     */
    private var count = 0 // 次数标识

    /**
     * Built without a Looper argument, so it posts to the Looper of the thread that first
     * initializes this object.
     */
    private val delayHandler = Handler()

    internal var isCancel: Boolean = false // 是否取消

    // 开始检验订单状态
    fun start(
        context: Context,
        payInfo: PaymentInfo,
        checkPath: String,
        payment: String,
        callback: (errorCode: Int, errorMsg: String) -> Unit
    ) {
        isCancel = false
        // Box orders skip NewPayApi.checkOrder and reset the counters at once; other orders reset
        // them only after the check succeeds.
        if (payInfo.isBox) { // 不查询订单，直接轮询订单状态
            initLoopFlag()
            loopOrderState(context, payInfo, payment, callback)
        } else {
            checkOrder(context, payInfo, checkPath, payment, callback)
        }
    }

    // 查询订单
    private fun checkOrder(
        context: Context,
        payInfo: PaymentInfo,
        checkPath: String,
        payment: String,
        callback: (errorCode: Int, errorMsg: String) -> Unit
    ) {
        // A failed check ends the flow: 300102 for network errors and 300101 for business errors,
        // each with the numeric code as message.
        NewPayApi.checkOrder(context, payInfo.orderId, checkPath, object : NewApiListener {
            override fun onSuccess(jsonObject: JSONObject?) {
                ULog.d("order ${payInfo.orderId} check success")
                if (!isCancel) {
                    initLoopFlag()
                    loopOrderState(context, payInfo, payment, callback)
                }
            }

            override fun onNetworkError(code: Int, msg: String) {
                ULog.d("order ${payInfo.orderId} check onNetworkError: code = $code, msg = $msg")
                callback.invoke(300102, code.toString())
            }

            override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                ULog.d("order ${payInfo.orderId} check onBizError: code = $status, msg = $msg")
                callback.invoke(300101, status.toString())
            }
        })
    }


    private fun initLoopFlag() { // 初始化循环查询订单标识为默认值
        count = 0
        firstRequestTime = System.currentTimeMillis()
        lastRequestTime = firstRequestTime
    }

    private fun loopOrderState(
        context: Context,
        payInfo: PaymentInfo,
        payment: String,
        callback: (errorCode: Int, errorMsg: String) -> Unit
    ) {
        // Only the first call of a run, while count is still 0, tracks the start event.
        if (count == 0) {
            payInfo.obtainEventProperty("c_order_state_query_start")
                .payType(payment)
                .payRequestData("")
                .track()
        }
        count++ // 每次调用均必须+1
        val delayTime = getDelayTime() // 取得延迟时间
        // The posted block is skipped if cancel ran during the wait, and cancel also removes it
        // from the queue.
        delayHandler.postDelayed({
            if (isCancel) {
                return@postDelayed
            }
            ULog.d("order ${payInfo.orderId} loop state count $count ==============")
            // Recording the send time lets getDelayTime shorten the next wait when this response
            // is slow.
            lastRequestTime = System.currentTimeMillis() // 每次走这儿，就记录下时间，与 getDelayTime 保持一致
            NewPayApi.orderState(context, payInfo.orderId, object : NewApiListener {
                override fun onSuccess(jsonObject: JSONObject?) {
                    ULog.d("order ${payInfo.orderId} state success")
                    if (!isCancel)
                        callback.invoke(0, "")
                    payInfo.obtainEventProperty("c_order_state_query_end")
                        .payType(payment)
                        .payHttpCode(0)
                        .payServerStatus(0)
                        .track()
                }

                override fun onNetworkError(code: Int, msg: String) {
                    ULog.d("order ${payInfo.orderId} state onNetworkError: code = $code, msg = $msg")
                    if (!isCancel) {
                        // Network errors retry until isContinue fails, then report 300104 with the
                        // error code as text.
                        if (isContinue()) {    // 忽略 code，继续调用
                            loopOrderState(context, payInfo, payment, callback)
                        } else {
                            callback.invoke(
                                300104,
                                code.toString()
                            )
                            payInfo.obtainEventProperty("c_order_state_query_end")
                                .payType(payment)
                                .payHttpCode(code).track()
                        }
                    }
                }

                override fun onBizError(status: Int, jsonObject: JSONObject?, msg: String) {
                    ULog.d("order ${payInfo.orderId} state onBizError: code = $status, msg = $msg")
                    if (!isCancel) {
                        // Status 100 stops polling at once and is passed to the caller unchanged.
                        if (status == 100) {
                            callback.invoke(100, "") // 返回错误码给接入方
                            payInfo.obtainEventProperty("c_order_state_query_end")
                                .payType(payment)
                                .payHttpCode(0)
                                .payServerStatus(status)
                                .track()
                        } else {
                            if (isContinue()) {
                                loopOrderState(context, payInfo, payment, callback)
                            } else {
                                // After the last try, statuses 101 and 102 map to 300105, and any
                                // other status maps to 300103 carrying that status.
                                if (status == 101
                                    || status == 102
                                ) {
                                    callback.invoke(300105, "")
                                } else {
                                    callback.invoke(300103, status.toString())
                                }

                                payInfo.obtainEventProperty("c_order_state_query_end")
                                    .payType(payment)
                                    .payHttpCode(0)
                                    .payServerStatus(status)
                                    .track()
                            }
                        }
                    }
                }
            })
        }, delayTime)
    }

    private fun isContinue(): Boolean {
        // Example: the tenth poll leaves count at 10, so no eleventh is scheduled. Polling also
        // stops once more than 35000 ms have passed since initLoopFlag, measured when a response
        // arrives.
        return count < 10 && System.currentTimeMillis() - firstRequestTime <= MAX_LOOP_TIME
    }

    // 每次调用获得延迟时间
    private fun getDelayTime(): Long {
        // Example: count 1 gives 0, counts 2 to 5 give 2000 ms, and 6 and up give 5000 ms. If the
        // last request went out 3000 ms ago, a 2000 ms delay drops to 0, but a 5000 ms delay is
        // kept in full.
        return if (count == 1) { // 第一次立即调用
            0L
        } else {
            val delay = if (count in 2..5)
                2000L
            else
                5000L
            // 如果最后一次请求时间与当前时间间隔超过了延迟时间，则不做延迟
            if (System.currentTimeMillis() - lastRequestTime > delay) 0 else delay
        }
    }


    fun cancel() {
        isCancel = true
        // Passing null removes every pending poll; a request already in flight still completes,
        // but isCancel keeps its result from reaching callback.
        delayHandler.removeCallbacksAndMessages(null)
    }
}
