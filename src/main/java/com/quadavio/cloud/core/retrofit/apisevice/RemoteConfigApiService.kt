/*
 * Fetches remote configuration documents from a path built from the caller's env, platform and
 * configName segments. getAppConfig and getPageEntrance share the same path shape, the latter
 * under a v2 prefix, and parse into different models.
 */
package com.quadavio.cloud.core.retrofit.apisevice

import com.quadavio.cloud.config.model.PageEntranceConfig
import com.quadavio.cloud.config.model.RemoteAppConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface RemoteConfigApiService {
    @GET("/api/remote_config/105/{env}/default/{platform}/{configName}")
    fun getAppConfig(
        @Path("env") env: String,
        @Path("platform") platform: String,
        @Path("configName") configName: String,
    ): Observable<RemoteAppConfig>

    @GET("/api/remote_config/v2/105/{env}/default/{platform}/{configName}")
    fun getPageEntrance(
        @Path("env") env: String,
        @Path("platform") platform: String,
        @Path("configName") configName: String,
    ): Observable<PageEntranceConfig>
}
