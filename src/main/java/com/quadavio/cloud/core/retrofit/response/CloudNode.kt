package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * 云游戏节点
 */
data class CloudNode(
    @SerializedName("node_id") val nodeId: String = "",
    @SerializedName("node_name") val nodeName: String = "",
    @SerializedName("delay") val delay: Int = 0,
    @SerializedName("state") val state: Int = 0,
    @SerializedName("normal_wait_time") val normalWaitTime: Int = 0,
    @SerializedName("trial_card_wait_time") val trialCardWaitTime: Int = 0,
    @SerializedName("quick_wait_time") val quickWaitTime: Int = 0,
    @SerializedName("play_card_wait_time") val playCardWaitTime: Int = 0
)
