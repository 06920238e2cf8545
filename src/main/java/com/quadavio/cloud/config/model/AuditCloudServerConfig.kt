package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * 审核服 cloudServer 配置。
 *
 * @property serverAppCode 审核服 CloudServer App Code
 */
data class AuditCloudServerConfig(
    @SerializedName("serverAppCode") val serverAppCode: String = "",
)
