/*
 * Holds one snapshot of queue state from polling. The defaults, seat -1, wait -1 and a 5000
 * period, stand for no data yet.
 */
package com.quadavio.cloud.home.enter.queue

import com.quadavio.cloud.core.retrofit.response.UserLevel

data class CloudQueueModel(
    val sdkMsg: String = "",         // 排队就绪后返回的 SDK 信息
    val status: Int = 0,              // 排队状态
    val queueSeatNo: Int = -1,        // 排队序位号
    val queueSize: Int = 0,           // 队列长度
    val estimatedWaitMinutes: Int = -1, // 预估等待时间（分钟）
    val queryPeriod: Int = 5000,      // 查询轮询周期
    val userLevel: Int = UserLevel.FREE_TIME.type,     // 用户层级
) {
    companion object {
        val DEFAULT = CloudQueueModel()

        /**
         * Null returns the shared DEFAULT instance rather than a new object. Otherwise it builds a
         * field-by-field copy equal to the input.
         */
        fun copy(model: CloudQueueModel?): CloudQueueModel {
            return model?.let {
                CloudQueueModel(
                    sdkMsg = it.sdkMsg,
                    status = it.status,
                    queueSeatNo = it.queueSeatNo,
                    queueSize = it.queueSize,
                    estimatedWaitMinutes = it.estimatedWaitMinutes,
                    queryPeriod = it.queryPeriod,
                    userLevel = it.userLevel
                )
            } ?: DEFAULT
        }
    }
}
