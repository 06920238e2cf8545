/*
 * Exchanges the OAuth2 code held by an ILoginService for a token and ID through
 * OneChannelRepository's service, and records the result. The request body combines the cached
 * code with an app code chosen by whether OneChannel config is enabled, and
 * RetrofitFactory.subscribe sends it with the caller's traceId. On success the token is kept in
 * memory and, together with the ID, written to MMKVWrapper. New accounts also get a per-ID flag
 * that isRegisterUser reads and removeRegisterRecord deletes. Failures reach the caller as a
 * single integer code.
 */
package com.quadavio.cloud.core.retrofit.request

import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.data.OneChannelRepository
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.RetrofitBaseObserver
import com.quadavio.cloud.core.retrofit.response.TokenByChannelTokenResponse
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper

object OneChannelLoginHelper {

    private const val TAG = "OneChannelLoginHelper"

    /** 内存缓存中的 U8 Token */
    @Volatile
    var cacheU8Token: String = ""
        private set

    /** 清除缓存的 U8 Token */
    fun clearCacheU8Token() {
        cacheU8Token = ""
    }

    /**
     * 一方登录：用登录渠道拿到的 Oauth2 授权码换取 U8 Token
     *
     * @param loginService 登录服务
     * @param successCallback 成功回调，会携带 U8Token 和 U8 ID
     * @param failedCallback 失败回调，会携带错误码
     * @param traceId 日志追踪ID
     */
    fun oneChannelLogin(
        loginService: ILoginService,
        successCallback: (token: String, u8ID: String) -> Unit,
        failedCallback: (code: Int) -> Unit,
        traceId: String? = null,
    ) {
        coreLogger.d(TAG, "oneChannelLogin() start")

        // With no service available the call stops here and reports -1, the same code that is used
        // for network errors.
        val oneChannelApiService = OneChannelRepository().service ?: run {
            failedCallback(-1)
            return
        }

        // 请求观察者
        val observer = object : RetrofitBaseObserver<TokenByChannelTokenResponse>() {
            override fun onFail(errorBean: HttpErrorBean) {
                coreLogger.d(TAG, "oneChannelLogin() onFail: $errorBean")
                // Network errors are collapsed to -1, while other failures pass the server's own
                // code through.
                if (errorBean.type == HttpErrorType.NET_ERROR.type) {
                    failedCallback(-1)
                } else {
                    failedCallback(errorBean.code)
                }
            }

            override fun onSuccess(response: TokenByChannelTokenResponse) {
                coreLogger.d(TAG, "oneChannelLogin() onSuccess")

                val u8Token = response.data.token
                val u8Id = response.data.u8Id

                // The memory cache is set before successCallback runs, so the callback can already
                // read cacheU8Token, and @Volatile makes this write visible to other threads.
                cacheU8Token = u8Token
                MMKVWrapper.putString(MMKVKey.CHANNEL_U8_TOKEN.key, u8Token)
                MMKVWrapper.putString(MMKVKey.CHANNEL_U8_ID.key, u8Id)

                //新账号标记
                if (response.data.isNew) {
                    // Only new accounts get a flag here, and for an existing account any earlier
                    // flag is left as it was.
                    MMKVWrapper.putBoolean(getRegisterKey(u8Id), true)
                }

                successCallback(u8Token, u8Id)
            }
        }

        val body = TokenByChannelTokenBody(
            type = 0,
            platform = 1,
            appCode = getU8AppCode(),
            channelMasterId = 1,
            channelToken = ChannelTokenBody(
                type = 1,
                auth2Token = loginService.getCacheOauth2Model().code,   // 登录渠道服务器拿到的oauth2授权码
            )
        )

        RetrofitFactory.subscribe(
            observable = oneChannelApiService.tokenByChannelToken(body),
            observer = observer,
            traceId = traceId
        )
    }

    /** 获取 U8 appCode，一方渠道配置启用时优先读取，否则读远端配置 */
    private fun getU8AppCode(): String {
        // The same condition makes RemoteConfigHelper.validateChannelConfig skip its u8AppCode
        // check, since this branch never reads the remote value while it holds.
        return if (OneChannelConfigHelper.isEnabled()) {
            OneChannelConfigHelper.u8AppCode
        } else {
            RuntimeConfigManager.getRemoteConfig().channel.u8AppCode
        }
    }

    /**
     * For an ID of 123 the flag key is 123_new.
     */
    private fun getRegisterKey(u8Id: String) = "${u8Id}_new"

    /** 清除注册标记的缓存 */
    fun removeRegisterRecord(u8Id: String) = MMKVWrapper.remove(getRegisterKey(u8Id))

    /** 判断是否是新账号 */
    fun isRegisterUser(u8Id: String) = MMKVWrapper.getBoolean(getRegisterKey(u8Id), false)

}
