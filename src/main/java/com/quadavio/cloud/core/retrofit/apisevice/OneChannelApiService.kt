/*
 * Declares Retrofit calls to the u8 user service: one exchanges a channel token for a token, and
 * two read and update the service agreement version. The two agreement calls carry a fixed
 * X-PackName header declared here, and all three paths come from the nested OneChannelApiPath
 * object.
 */
package com.quadavio.cloud.core.retrofit.apisevice

import com.quadavio.cloud.core.retrofit.request.TokenByChannelTokenBody
import com.quadavio.cloud.core.retrofit.request.UpdateAgreementVersionBody
import com.quadavio.cloud.core.retrofit.response.GetAgreementVersionResponse
import com.quadavio.cloud.core.retrofit.response.TokenByChannelTokenResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface OneChannelApiService {

    /**
     * 通过渠道token获取token
     */
    @POST(OneChannelApiPath.TOKEN_BY_CHANNEL_TOKEN)
    fun tokenByChannelToken(@Body body: TokenByChannelTokenBody): Observable<TokenByChannelTokenResponse>

    /**
     * The token defaults to an empty string, which Retrofit still sends as a token parameter
     * because it skips only null values.
     */
    @GET(OneChannelApiPath.AGREEMENT_VERSION)
    @Headers("X-PackName: android.official.cloud")
    fun getAgreementVersion(@Query("token") token: String = ""): Observable<GetAgreementVersionResponse>

    @Headers("X-PackName: android.official.cloud")
    @POST(OneChannelApiPath.UPDATE_AGREEMENT_VERSION)
    fun updateAgreementVersion(@Body body: UpdateAgreementVersionBody): Observable<Any>

    object OneChannelApiPath {
        /** 通过渠道token获取token */
        const val TOKEN_BY_CHANNEL_TOKEN = "/u8/user/auth/v2/token_by_channel_token"

        /** 更新服务协议 */
        const val UPDATE_AGREEMENT_VERSION = "/u8/user/info/v2/update_agreement"

        /** 查询协议版本 */
        const val AGREEMENT_VERSION = "/u8/user/info/v2/agreement_version"

    }

}
