/*
 * Sends blocking GET and POST calls through one shared OkHttpClient with 10-second connect, read
 * and write timeouts and retry on connection failure. Both methods return null when the URL cannot
 * be parsed. Otherwise they attach the same three URL-encoded device headers and run the call on
 * the calling thread, so they must not run on Android's main thread. Network errors propagate as
 * exceptions, and the caller must close the returned Response.
 */
package com.quadavio.gameupdate.utils

import android.os.Build
import com.quadavio.eventlog.EventLog
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object OkHttpUtils {

    private val okHttpClient: OkHttpClient

    init {
        okHttpClient = OkHttpClient.Builder()
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    fun syncHttpGet(url: String, param: Map<String, String>): Response? {
        // The builder is null for a URL that cannot be parsed. In that case the query loop does
        // nothing and the null check returns before any request is built.
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()

        for (key in param.keys) {
            // addQueryParameter percent-encodes each key and value, so a value "a b" is sent as
            // a%20b.
            httpUrl?.addQueryParameter(key, param[key])
        }

        if (httpUrl == null) {
            return null
        }

        val request = Request.Builder()
            .url(httpUrl.build())
            .addHeader("x-hg-launcher-device-id", encodeWithUTF8(EventLog.getSyncDeviceId(GameUpdateGlobalContext.application)))
            .addHeader("x-hg-launcher-device-model", encodeWithUTF8(Build.MODEL))
            .addHeader("x-hg-launcher-os-version", encodeWithUTF8(Build.VERSION.RELEASE))
            .get()
            .build()

        LogHelper.d("get api start url: ${httpUrl.build()}\nheaders:\n${request.headers}")

        return okHttpClient.newCall(request).execute()
    }

    fun syncHttpPost(url: String, param: JSONObject): Response? {
        val httpUrl = url.toHttpUrlOrNull()?.newBuilder()

        // The JSON is serialized here, before the URL check, so the body is built even when the
        // method then returns null.
        val body = param.toString().toRequestBody("application/json".toMediaTypeOrNull())

        if (httpUrl == null) {
            return null
        }

        val request = Request.Builder()
            .url(httpUrl.build())
            .addHeader("x-hg-launcher-device-id", encodeWithUTF8(EventLog.getSyncDeviceId(GameUpdateGlobalContext.application)))
            .addHeader("x-hg-launcher-device-model", encodeWithUTF8(Build.MODEL))
            .addHeader("x-hg-launcher-os-version", encodeWithUTF8(Build.VERSION.RELEASE))
            .post(body)
            .build()

        // This debug line includes the whole JSON body and the headers, and it appears only when
        // LogHelper.d is enabled.
        LogHelper.d("post api start url: ${httpUrl.build()}\nparams:$param\nheaders:\n${request.headers}")

        return okHttpClient.newCall(request).execute()
    }

    /**
     * URLEncoder turns spaces into +, so a model "Pixel 7" is sent as Pixel+7. The empty-string
     * result applies only if the UTF-8 charset were unsupported.
     */
    private fun encodeWithUTF8(value: String): String {
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            LogHelper.e("encodeWithUTF8 exception: ${e.stackTraceToString()}")
            ""
        }
    }
}
