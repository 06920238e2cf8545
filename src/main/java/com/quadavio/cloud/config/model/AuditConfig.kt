package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * 云电审核服配置。
 *
 * @property cloudServer 审核服 CloudServer 配置
 */
data class AuditConfig(
    @SerializedName("cloudServer") val cloudServer: AuditCloudServerConfig? = null,
)
