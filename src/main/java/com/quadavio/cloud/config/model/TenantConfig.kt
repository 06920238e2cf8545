package com.quadavio.cloud.config.model

import com.google.gson.annotations.SerializedName

/**
 * Cloud-game tenant: the PaaS host, tenant key and init params, decrypted from the user exchange.
 */
data class TenantConfig(
    @SerializedName("host")
    val host: String = WLPassUrl.PROD.url,
    @SerializedName("tenantKey")
    val tenantKey: String = "",
    @SerializedName("params")
    val params: String = "",
) {
    companion object {
        /** Used until the user exchange hands a tenant over. */
        @JvmField
        val HGU8Tenant = TenantConfig()
    }
}
