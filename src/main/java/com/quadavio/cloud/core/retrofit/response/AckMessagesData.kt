/*
 * Gson payload holding acked_seq_no as a string, empty when absent.
 */
package com.quadavio.cloud.core.retrofit.response

import com.google.gson.annotations.SerializedName

data class AckMessagesData(
    @SerializedName("acked_seq_no")
    val ackedSeqNo: String = "",
)
