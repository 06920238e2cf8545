/*
 * Declares the Retrofit calls for the cloud game backend, each returning an RxJava Observable that
 * sends the request when subscribed and emits the parsed response. Every path comes from
 * CloudApiPath except poll, whose session id is substituted into a literal template. POST calls
 * send a body object serialized by the converter configured on the Retrofit instance, while GET
 * calls carry only query parameters or headers. The two message calls also attach a device id
 * header of their own on each request.
 */
package com.quadavio.cloud.core.retrofit.apisevice

import com.quadavio.cloud.core.retrofit.request.AckMessagesBody
import com.quadavio.cloud.core.retrofit.request.BannerGetBody
import com.quadavio.cloud.core.retrofit.request.ChangeQueueBody
import com.quadavio.cloud.core.retrofit.request.CloudProductDeliveryStatusBody
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.core.retrofit.request.ConsumeHistoryBody
import com.quadavio.cloud.core.retrofit.request.GetNodeListBody
import com.quadavio.cloud.core.retrofit.request.QueueCancelBody
import com.quadavio.cloud.core.retrofit.request.QueueDispatchBody
import com.quadavio.cloud.core.retrofit.request.UserExchangeBody
import com.quadavio.cloud.core.retrofit.response.AckMessagesResponse
import com.quadavio.cloud.core.retrofit.response.BannerResponse
import com.quadavio.cloud.core.retrofit.response.BaseGameResponse
import com.quadavio.cloud.core.retrofit.response.CloudProductDeliveryStatusResponse
import com.quadavio.cloud.core.retrofit.response.CloudProductOrderResponse
import com.quadavio.cloud.core.retrofit.response.CloudShopResponse
import com.quadavio.cloud.core.retrofit.response.ConsumeHistoryResponse
import com.quadavio.cloud.core.retrofit.response.FetchMessagesResponse
import com.quadavio.cloud.core.retrofit.response.GetNodeListResponse
import com.quadavio.cloud.core.retrofit.response.QueueDispatchResponse
import com.quadavio.cloud.core.retrofit.response.QueuePollResponse
import com.quadavio.cloud.core.retrofit.response.UserExchangeResponse
import com.quadavio.cloud.core.retrofit.response.WalletInfoResponse
import com.quadavio.cloud.core.tools.DeviceUtils
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CloudApiService {

    @GET(CloudApiPath.CLOUD_SHOP_HOME)
    fun getCloudShopHome(): Observable<CloudShopResponse>

    @POST(CloudApiPath.CLOUD_BANNER)
    fun getBanner(@Body body: BannerGetBody): Observable<BannerResponse>

    @GET(CloudApiPath.WALLET_INFO)
    fun walletInfo(): Observable<WalletInfoResponse>

    @POST(CloudApiPath.EXCHANGE)
    fun exchange(@Body body: UserExchangeBody): Observable<UserExchangeResponse>

    @POST(CloudApiPath.CONSUMER_HISTORY)
    fun getConsumeHistory(@Body body: ConsumeHistoryBody): Observable<ConsumeHistoryResponse>

    @POST(CloudApiPath.NODE_LIST)
    fun getNodeList(@Body body: GetNodeListBody): Observable<GetNodeListResponse>

    /**
     * Retrofit leaves out a query parameter whose value is null, so the default limit sends no
     * limit at all; consumed_seq_no is a non-null Long and is always sent, as 0 when not given.
     * The device id default is read from DeviceUtils on each call, and passing another value
     * overrides it.
     */
    @GET(CloudApiPath.FETCH_MESSAGES)
    fun fetchMessages(
        @Query("limit") limit: Int? = null,
        @Query("consumed_seq_no") consumedSeqNo: Long = 0L,
        @Header("X-Client-Device-Id") deviceId: String = DeviceUtils.getDeviceId(),
    ): Observable<FetchMessagesResponse>

    /**
     * Sends the device id header the same way as fetchMessages, while the acknowledged entries
     * travel in AckMessagesBody.
     */
    @POST(CloudApiPath.ACK_MESSAGES)
    fun ackMessages(
        @Body body: AckMessagesBody,
        @Header("X-Client-Device-Id") deviceId: String = DeviceUtils.getDeviceId(),
    ): Observable<AckMessagesResponse>

    /** 创建云游戏商城订单 */
    @POST(CloudApiPath.CLOUD_PRODUCT_ORDER_CREATE)
    fun createCloudProductOrder(@Body body: CloudProductOrderCreateBody): Observable<CloudProductOrderResponse>

    /** 云游戏商城发货状态 */
    @POST(CloudApiPath.CLOUD_PRODUCT_DELIVERY_STATUS_GET)
    fun getCloudProductDeliveryStatus(@Body body: CloudProductDeliveryStatusBody): Observable<CloudProductDeliveryStatusResponse>

    @POST(CloudApiPath.DISPATCH)
    fun dispatch(@Body dispatchBody: QueueDispatchBody): Observable<QueueDispatchResponse>

    /**
     * Retrofit URL-encodes sessionId before placing it in the path, since the path parameter is
     * not marked encoded, so a slash inside the id cannot add a path segment.
     */
    @GET("/api/v1/session/poll/{session_id}")
    fun poll(@Path("session_id") sessionId: String): Observable<QueuePollResponse>

    /**
     * Both change and cancel return only the shared BaseGameResponse envelope, with no
     * call-specific payload.
     */
    @POST(CloudApiPath.CHANGE_QUEUE)
    fun changeQueue(@Body body: ChangeQueueBody): Observable<BaseGameResponse>

    @POST(CloudApiPath.CANCEL_QUEUE)
    fun cancelQueue(@Body body: QueueCancelBody): Observable<BaseGameResponse>
}
