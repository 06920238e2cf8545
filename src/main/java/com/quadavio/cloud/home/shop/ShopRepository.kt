/*
 * Issues the shop's network calls (home load, order creation and delivery status) through the
 * shared server service, and reports each result through plain success or error callbacks. A
 * missing service, or a success response without data, becomes a local error code instead of a
 * null result. A successful home load also rebuilds the product-code index that findProduct reads.
 * A home payload can be parked with cachePendingHome and later taken with consumePendingHome.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.CloudProductDeliveryStatusBody
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.core.retrofit.response.CloudProductDeliveryStatusData
import com.quadavio.cloud.core.retrofit.response.CloudProductDeliveryStatusResponse
import com.quadavio.cloud.core.retrofit.response.CloudProductOrderData
import com.quadavio.cloud.core.retrofit.response.CloudProductOrderResponse
import com.quadavio.cloud.core.retrofit.response.CloudShopData
import com.quadavio.cloud.core.retrofit.response.CloudShopProduct
import com.quadavio.cloud.core.retrofit.response.CloudShopResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 缓存待消费的首页数据；按 productCode 构建商品索引；请求在仓库内 subscribe。
 * 错误码 [SERVICE_UNAVAILABLE] / [EMPTY_DATA] 为本地占位。
 */
@Singleton
class ShopRepository @Inject constructor(
    private val server: ServerRepository,
) {
    /**
     * Parked home payload, marked volatile so that a value written on one thread is visible to a
     * reader on another.
     */
    @Volatile
    private var pendingHome: CloudShopData? = null

    /**
     * Replaced as a whole new map on each refresh, never mutated, so a reader sees either the old
     * index or the new one.
     */
    @Volatile
    private var productByCode: Map<String, CloudShopProduct> = emptyMap()

    fun fetchHome(
        commonErrorHandler: ((Int, String) -> Boolean)? = null,
        traceId: String? = null,
        onSuccess: (CloudShopData) -> Unit,
        onError: (HttpErrorBean) -> Unit,
    ) {
        // Without a service, the error callback fires at once with SERVICE_UNAVAILABLE and no
        // request is made.
        val apiService =
            server.service ?: return onError.invoke(
                HttpErrorBean(
                    SERVICE_UNAVAILABLE,
                    "service unavailable",
                    HttpErrorType.DEFAULT.type,
                ),
            )
        RetrofitFactory.subscribe(
            apiService.getCloudShopHome(),
            object : RetrofitCloudQueueObserver<CloudShopResponse>(commonErrorHandler) {
                override fun onSuccess(response: CloudShopResponse) {
                    val d = response.data
                    if (d != null) {
                        // The index is rebuilt before the caller's callback runs, so findProduct
                        // already resolves the new codes inside onSuccess.
                        refreshProductIndex(d)
                        onSuccess(d)
                    } else {
                        // A success response with null data is reported as a business error with
                        // EMPTY_DATA rather than passed on.
                        onError.invoke(HttpErrorBean(EMPTY_DATA, "empty data", HttpErrorType.BUSINESS_EXCEPTION.type))
                    }
                }

                override fun onFail(errorBean: HttpErrorBean) {
                    onError.invoke(errorBean)
                }
            },
            traceId,
        )
    }

    fun cachePendingHome(data: CloudShopData) {
        pendingHome = data
    }

    /**
     * Hands back the parked payload and clears it, so the next call returns null unless
     * cachePendingHome runs again in between.
     */
    fun consumePendingHome(): CloudShopData? {
        val value = pendingHome
        pendingHome = null
        return value
    }

    /**
     * Returns null for codes that were absent from the last loaded home data, or before any home
     * load has succeeded.
     */
    fun findProduct(productCode: String): CloudShopProduct? = productByCode[productCode]

    internal fun refreshProductIndex(data: CloudShopData) {
        // Activity products are added before regular ones, and null or empty lists are skipped.
        val all = ArrayList<CloudShopProduct?>()
        val act = data.activityProduct?.productList
        if (!act.isNullOrEmpty()) {
            all.addAll(act)
        }
        val reg = data.regularProduct?.productList
        if (!reg.isNullOrEmpty()) {
            all.addAll(reg)
        }
        // Null entries and blank codes are dropped, so the !! below only sees checked codes. When
        // a code repeats, associateBy keeps the later product: activity [A, null] plus regular [B,
        // A2] gives {A to A2, B to B}.
        val valid = all
            .filterNotNull()
            .filter { !it.productCode.isNullOrBlank() }
        productByCode = valid.associateBy { it.productCode!! }
    }

    fun createOrder(
        productCode: String,
        properties: String,
        commonErrorHandler: ((Int, String) -> Boolean)? = null,
        traceId: String? = null,
        onSuccess: (CloudProductOrderData) -> Unit,
        onError: (HttpErrorBean) -> Unit,
    ) {
        // Like the home load, a missing service reports SERVICE_UNAVAILABLE at once and sends no
        // order.
        val apiService = server.service
            ?: return onError.invoke(
                HttpErrorBean(
                    SERVICE_UNAVAILABLE,
                    "service unavailable",
                    HttpErrorType.DEFAULT.type,
                ),
            )
        // The product code and the properties string are sent unchanged in the order body.
        val body = CloudProductOrderCreateBody(
            productCode,
            properties,
        )
        RetrofitFactory.subscribe(
            apiService.createCloudProductOrder(body),
            object : RetrofitCloudQueueObserver<CloudProductOrderResponse>(commonErrorHandler) {
                override fun onSuccess(response: CloudProductOrderResponse) {
                    val d = response.data
                    if (d != null) {
                        onSuccess(d)
                    } else {
                        onError.invoke(HttpErrorBean(EMPTY_DATA, "empty data", HttpErrorType.BUSINESS_EXCEPTION.type))
                    }
                }

                override fun onFail(errorBean: HttpErrorBean) {
                    onError.invoke(errorBean)
                }
            },
            traceId,
        )
    }

    fun getDeliveryStatus(
        outOrderId: String,
        onSuccess: (CloudProductDeliveryStatusData) -> Unit,
        onError: (HttpErrorBean) -> Unit,
    ) {
        val apiService = server.service
            ?: return onError.invoke(
                HttpErrorBean(
                    SERVICE_UNAVAILABLE,
                    "service unavailable",
                    HttpErrorType.DEFAULT.type,
                ),
            )
        RetrofitFactory.subscribe(
            apiService.getCloudProductDeliveryStatus(
                CloudProductDeliveryStatusBody(outOrderId),
            ),
            object : RetrofitCloudQueueObserver<CloudProductDeliveryStatusResponse>() {
                override fun onSuccess(response: CloudProductDeliveryStatusResponse) {
                    val d = response.data
                    if (d != null) {
                        onSuccess(d)
                    } else {
                        onError.invoke(HttpErrorBean(EMPTY_DATA, "empty data", HttpErrorType.BUSINESS_EXCEPTION.type))
                    }
                }

                override fun onFail(errorBean: HttpErrorBean) {
                    onError.invoke(errorBean)
                }
            },
        )
    }

    /**
     * Locally produced negative error codes: -1 when no service exists, and -2 when a success
     * response has no data.
     */
    companion object {
        const val SERVICE_UNAVAILABLE: Int = -1
        const val EMPTY_DATA: Int = -2
    }
}
