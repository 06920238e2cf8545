/*
 * Request body carrying one acknowledged sequence number as ack_seq_no.
 */
package com.quadavio.cloud.core.retrofit.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AckMessagesBody(
    @SerializedName("ack_seq_no")
    val ackSeqNo: Long
) : Serializable
