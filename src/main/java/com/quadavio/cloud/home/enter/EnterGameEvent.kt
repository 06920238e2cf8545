/*
 * Builds the analytics events of the home enter-game flow, from speed test and dispatch through
 * queue polling, queue changes and cancellation to token refresh. Every method is stateless: it
 * maps its arguments to one fixed event name and a HashMap of string keys, then hands both to
 * IEventLogService.event. Counters from response models are widened to Long before sending, so all
 * numeric values share one type. Optional inputs such as null dispatch data, a null delay, a
 * failed poll or a null queue snapshot leave their keys out of the map rather than sending
 * placeholder values.
 */
package com.quadavio.cloud.home.enter

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.retrofit.response.DispatchData
import com.quadavio.cloud.core.retrofit.response.QueuePollInfo
import com.quadavio.cloud.home.enter.queue.CloudQueueModel
import org.json.JSONArray

/**
 *描述：进入游戏埋点
 */
object EnterGameEvent {
    /**
     * 测速结果上报
     *
     * @param cloudCode 业务码
     * @param wlCode 接口码
     * @param useDefaultNode 是否使用默认节点
     * @param nodeList 测速结果列表（JSONArray）
     */
    fun trackSpeedTestResult(
        eventLog: IEventLogService,
        cloudCode: Long,
        wlCode: Long,
        useDefaultNode: Boolean,
        nodeList: JSONArray,
    ) {
        // code and wlcode keep the two error sources apart. The view model passes 0 as wlCode,
        // except when the SDK node request fails, where cloudCode is 0 instead. nodeList goes in
        // unchanged as a JSONArray value.
        eventLog.event(
            name = "cloudgame_homepage_dispatch_speedtest_result",
            args = hashMapOf(
                "code" to cloudCode,
                "wlcode" to wlCode,
                "use_default_node" to useDefaultNode,
                "node_list" to nodeList,
            )
        )
    }

    fun trackSpeedTestDialogShow(
        eventLog: IEventLogService,
        useDefaultNode: Boolean,
        nodeId: String,
    ) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_speedtest_show",
            args = hashMapOf(
                "use_default_node" to useDefaultNode,
                "node_id" to nodeId,
            )
        )
    }

    fun trackSpeedTestChangeNode(eventLog: IEventLogService, nodeId: String) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_speedtest_changenode",
            args = hashMapOf(
                "node_id" to nodeId,
            )
        )
    }

    /**
     * 派发结果上报
     *
     * @param httpOrBizCode HTTP 码或业务码
     * @param data 派发数据，为 null 时不上报对应字段
     * @param isSuccessBody body 是否成功（不参与上报）
     * @param isDefaultNode 是否为默认节点
     * @param useDefaultNode 是否使用默认节点
     * @param selectedNodeDelay 当前选中节点延时，null 不上报
     */
    fun trackDispatchResult(
        eventLog: IEventLogService,
        httpOrBizCode: Long,
        data: DispatchData?,
        isSuccessBody: Boolean,
        isDefaultNode: Boolean,
        useDefaultNode: Boolean,
        selectedNodeDelay: Long?,
    ) {
        // Mixed Long, Boolean and String values need a HashMap<String, Any>. code and both node
        // flags are sent on every call.
        val args = HashMap<String, Any>()
        args["code"] = httpOrBizCode
        args["is_default_node"] = isDefaultNode
        args["use_default_node"] = useDefaultNode
        // A null delay, as when no node is selected, leaves the delay key out.
        if (selectedNodeDelay != null) {
            args["delay"] = selectedNodeDelay
        }
        // Null data, as passed on the failure path, sends no queue fields at all.
        if (data != null) {
            args["status"] = data.status.toLong()
            args["seat_no"] = data.queuingSeatNo.toLong()
            args["eta"] = data.waitTime.toLong()
            args["queue_level"] = data.userLevel.toLong()
            // An empty session id is left out instead of being sent as an empty string.
            if (data.sessionId.isNotEmpty()) {
                args["session_id"] = data.sessionId
            }
        }
        eventLog.event("cloudgame_homepage_dispatch_dispatch_result", args)
    }

    fun trackCrowdedDialogShow(eventLog: IEventLogService) {
        // An event with no arguments still receives an empty map.
        eventLog.event("cloudgame_homepage_dispatch_crowded_show", HashMap())
    }

    fun trackCrowdedDialogClick(eventLog: IEventLogService, buttonType: Long) {
        // The view model sends 1 for the left button and 2 for the right button of the crowded
        // dialog.
        eventLog.event(
            name = "cloudgame_homepage_dispatch_crowded_click",
            args = hashMapOf("button_type" to buttonType)
        )
    }

    fun trackQueuePollDialogShow(eventLog: IEventLogService, sessionId: String) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_poll_show",
            args = hashMapOf("session_id" to sessionId),
        )
    }

    /**
     * 派发轮询结果上报。
     *
     * @param code 结果码
     * @param isSuccess 接口是否返回成功；为 false 时不上报排队字段
     */
    fun trackPollResult(
        eventLog: IEventLogService,
        code: Long,
        poll: QueuePollInfo?,
        isSuccess: Boolean,
        sessionId: String,
        isDefaultNode: Boolean,
        useDefaultNode: Boolean,
        awtMillis: Long,
    ) {
        // session_id, code, both node flags and awt are always sent; only the queue fields depend
        // on the result.
        val args = HashMap<String, Any>()
        args["session_id"] = sessionId
        args["code"] = code
        args["is_default_node"] = isDefaultNode
        args["use_default_node"] = useDefaultNode
        // Both conditions are needed. A failed call reports no queue fields even when poll is
        // non-null, and a successful call without a body reports none either.
        if (isSuccess && poll != null) {
            args["status"] = poll.status.toLong()
            args["seat_no"] = poll.seatNo.toLong()
            args["eta"] = poll.waitTime.toLong()
            args["queue_level"] = poll.userLevel.toLong()
        }
        // awt is the queue wait in milliseconds. The view model passes 0 when no queue anchor is
        // set.
        args["awt"] = awtMillis
        eventLog.event(
            name = "cloudgame_homepage_dispatch_poll_result",
            args = args,
        )
    }

    fun trackChangeQueueClick(
        eventLog: IEventLogService,
        sessionId: String,
        useDefaultNode: Boolean,
        isDefaultNode: Boolean,
        queue: CloudQueueModel?,
        awtMillis: Long,
    ) {
        val args = HashMap<String, Any>()
        args["session_id"] = sessionId
        args["use_default_node"] = useDefaultNode
        args["is_default_node"] = isDefaultNode
        // A null snapshot drops seat_no, eta and queue_level. status is not part of this event.
        if (queue != null) {
            args["seat_no"] = queue.queueSeatNo.toLong()
            // eta here is estimatedWaitMinutes as held in the CloudQueueModel snapshot, not a
            // value from a poll response.
            args["eta"] = queue.estimatedWaitMinutes.toLong()
            args["queue_level"] = queue.userLevel.toLong()
        }
        args["awt"] = awtMillis
        eventLog.event(
            name = "cloudgame_homepage_dispatch_changequeue_click",
            args = args
        )
    }

    fun trackChangeQueueResult(
        eventLog: IEventLogService,
        sessionId: String,
        isDefaultNode: Boolean,
        useDefaultNode: Boolean,
        queueLevel: Long
    ) {
        // Carries the level sent with the change request, not one read back from the server.
        eventLog.event(
            name = "cloudgame_homepage_dispatch_changequeue_result",
            args = HashMap<String, Any>().apply {
                this["session_id"] = sessionId
                this["is_default_node"] = isDefaultNode
                this["use_default_node"] = useDefaultNode
                this["queue_level"] = queueLevel
            }
        )
    }

    /**
     * 用户点击退出排队
     */
    fun trackCancelQueueClick(eventLog: IEventLogService, sessionId: String) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_cancelqueue_click",
            args = hashMapOf("session_id" to sessionId)
        )
    }

    /**
     * 弹出退出排队确认弹窗
     */
    fun trackExitQueueConfirmShow(eventLog: IEventLogService, sessionId: String) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_cancelconfirm_show",
            args = hashMapOf("session_id" to sessionId)
        )
    }

    /**
     * 用户在退出排队确认弹窗上点击
     */
    fun trackExitQueueConfirmClick(
        eventLog: IEventLogService,
        sessionId: String,
        buttonType: Long
    ) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_cancelconfirm_click",
            args = hashMapOf(
                "session_id" to sessionId,
                "button_type" to buttonType
            )
        )
    }

    /**
     * 完成退出排队流程
     */
    fun trackCancelQueueResult(
        eventLog: IEventLogService,
        sessionId: String,
        useDefaultNode: Boolean,
        isDefaultNode: Boolean,
        queue: CloudQueueModel?,
        awtMillis: Long
    ) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_cancelconfirm_result",
            args = HashMap<String, Any>().apply {
                // Same key set as the change-queue click event, built inline with apply.
                this["session_id"] = sessionId
                this["use_default_node"] = useDefaultNode
                this["is_default_node"] = isDefaultNode
                if (queue != null) {
                    this["seat_no"] = queue.queueSeatNo.toLong()
                    this["eta"] = queue.estimatedWaitMinutes.toLong()
                    this["queue_level"] = queue.userLevel.toLong()
                }
                this["awt"] = awtMillis
            }
        )
    }

    /**
     * 点击排队卡片banner
     */
    fun trackQueueBannerClick(eventLog: IEventLogService, bannerId: Long) {
        // bannerId is sent as given.
        eventLog.event(
            name = "cloudgame_homepage_dispatch_banner_click",
            args = hashMapOf("banner_id" to bannerId)
        )
    }

    /**
     * 点击排队缩起按钮 最小化
     */
    fun trackQueueMinimizeClick(eventLog: IEventLogService) {
        // The minimize, expand and collapse events carry no arguments.
        eventLog.event(
            name = "cloudgame_homepage_dispatch_minimize_click",
            args = HashMap()
        )
    }

    /**
     * 从主页点击排队平铺
     */
    fun trackQueueExpandClick(eventLog: IEventLogService) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_expand_click",
            args = HashMap()
        )
    }

    /**
     * 点击“平铺->返回”
     */
    fun trackQueueCollapseClick(eventLog: IEventLogService) {
        eventLog.event(
            name = "cloudgame_homepage_dispatch_collapse_click",
            args = HashMap()
        )
    }

    /**
     * token 刷新结果上报
     * @param status 刷新结果状态
     */
    fun trackRefreshTokenResult(eventLog: IEventLogService, status: Long, sessionId: String) {
        // status is the raw refresh result; the view model passes the cmd from its token query.
        eventLog.event(
            name = "cloudgame_streaming_login_refreshtoken_result",
            args = hashMapOf(
                "status" to status,
                "session_id" to sessionId,
            )
        )
    }
}
