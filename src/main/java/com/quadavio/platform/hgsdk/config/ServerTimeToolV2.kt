/*
 * Caches a server clock reading and a holiday flag, and derives the current server time from it
 * with the device's monotonic clock. A fetch stores serverTime in seconds, isHoliday, and the
 * elapsedRealtime of that moment, and getServerTime adds the time elapsed since then. Fetches go
 * through api for initSuspend and the Context overload of checkRequestTime, or through a
 * NetworkService GET for the other overload. Both overloads fetch only when the stamp is more than
 * ten minutes old or ahead of now.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import android.os.SystemClock
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.HGSDKNetworkRequestCallback
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.http.NetworkService
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.http.business.NewApiListener
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.utils.log.ULog
import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import org.json.JSONObject

/**
 * 服务器时间管理
 *
 */
object ServerTimeToolV2 {
    /**
     * 每次请求有效时间
     */
    private val MAX_TIME = 10 * 60 * 1000

    /**
     * 上次请求的时间戳
     */
    private var lastRequestTime: Long = 0

    /**
     * 服务器时间戳
     */
    private var serverTimeBase: Long = 0

    /**
     * 节假日标识
     */
    private var holidayFlag: Boolean? = null


    /**
     * 获取当前服务器时间戳（毫秒）
     */
    fun getServerTime(): Long {
        // Milliseconds since the last successful fetch; for example, a base of 1000 s read 3000 ms
        // ago gives 1,000,000 + 3000 = 1,003,000 ms.
        var offsetTime = SystemClock.elapsedRealtime() - lastRequestTime
        // Past 600,000 ms, or when the stamp is ahead of now, no offset is added and the bare base
        // is returned; before any fetch both base and stamp are 0, so the result is
        // elapsedRealtime while that is at most 600,000, and 0 after that.
        if (offsetTime < 0 || offsetTime > MAX_TIME) offsetTime = 0
        return (serverTimeBase * 1000 + offsetTime)
    }

    fun isHoliday() = holidayFlag ?: false

    /**
     * 是否在中国的宵禁时间段
     */
    fun isServerTimeInMinorPeriod(): Boolean {
        // Formats only the hour, 00 to 23, in Shanghai time whatever the device zone is, so toInt
        // gets a plain number.
        val dateFormat = SimpleDateFormat("HH", Locale.CHINA)
        dateFormat.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        val hour = dateFormat.format(getServerTime()).toInt()
        // The range is half-open and ascending: start 22 and end 24 match hours 22 and 23, and a
        // start not below the end matches no hour.
        val inMinorPeriod = hour in HGConfig.minorPeriodStart until HGConfig.minorPeriodEnd// 宵禁时间段
        ULog.i(
            "Anti-addiction",
            "MinorPeriod:${HGConfig.minorPeriodStart}~${HGConfig.minorPeriodEnd} currentTime:$hour"
        )
        return inMinorPeriod
    }

    fun checkRequestTime(context: Context, hgsdkCallback: HGSDKCallback?) {
        val runTime = SystemClock.elapsedRealtime()
        // Before any fetch lastRequestTime is 0, so this fetches only once elapsedRealtime passes
        // 600,000 ms; until then the cache is treated as fresh.
        if (runTime - lastRequestTime < 0 || runTime - lastRequestTime > MAX_TIME) {
            api(context, hgsdkCallback)
        } else {
            // A fresh cache reports status 0 at once on the calling thread, without any request.
            hgsdkCallback?.result(0, "")
        }
    }

    /**
     * Always fetches, whatever the cache age; status 0 resumes with true and any other status
     * throws an Exception carrying the code and message, so this never returns false.
     */
    suspend fun initSuspend(context: Context): Boolean {
        return suspendCancellableCoroutine { continuation ->
            api(context, object : HGSDKCallback {
                override fun result(status: Int, result: String?) {
                    if (status == 0) {
                        continuation.resume(true)
                    } else {
                        continuation.resumeWithException(Exception("code:$status msg:$result"))
                    }
                }
            })
        }
    }

    private fun api(context: Context, callback: HGSDKCallback?) {
        NewApi.getServerTime(context, object : NewApiListener {
            override fun onSuccess(data: JSONObject?) {
                // A success without data reports 200 and leaves the cached values untouched.
                if (data == null) {
                    callback?.result(200, "")
                    return
                }
                // optLong and optBoolean give 0 and false for missing keys, so a payload without
                // them still counts as a success.
                serverTimeBase = data.optLong("serverTime")
                holidayFlag = data.optBoolean("isHoliday")
                // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the offset
                // in getServerTime stays correct when the device time is changed.
                lastRequestTime = SystemClock.elapsedRealtime()
                callback?.result(0, "")
            }

            override fun onBizError(errorCode: Int, errorData: JSONObject?, errorMsg: String) {
                callback?.result(errorCode, errorMsg)
            }

            override fun onNetworkError(errorCode: Int, errorMsg: String) {
                callback?.result(errorCode, errorMsg)
            }
        })
    }

    fun checkRequestTime(hgsdkCallback: HGSDKCallback?) {
        val runTime = SystemClock.elapsedRealtime()
        if (runTime - lastRequestTime < 0 || runTime - lastRequestTime > MAX_TIME) {
            // Each stale check creates its own executor and request, so two checks made before the
            // first succeeds both fetch.
            Executors.newSingleThreadExecutor().execute {
                val networkRequestCallback: HGSDKNetworkRequestCallback =
                    object : HGSDKNetworkRequestCallback {
                        override fun Success(response: String) {
                            val result =
                                Utils.getResponseFromJson(response)
                            // Status 0 is reported only once the time is read. A failed response
                            // reports its own status; an unparsable body or empty or unparsable
                            // data reports 200, as api does. The cache then stays stale and the
                            // next check fetches again.
                            var status = result?.getStatus()?.takeIf { it != 0 } ?: 200
                            if (result != null && result.getStatus() == 0) {
                                if (!TextUtils.isEmpty(result.getData())) {
                                    try {
                                        val data =
                                            JSONObject(result.getData())
                                        serverTimeBase = data.optLong("serverTime")
                                        holidayFlag = data.optBoolean("isHoliday")

                                        // 记录请求成功时间戳
                                        lastRequestTime = SystemClock.elapsedRealtime()
                                        status = 0
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            hgsdkCallback?.result(status, "")
                        }

                        // Transport failures pass the status through with an empty message.
                        override fun Failed(status: Int) {
                            hgsdkCallback?.result(status, "")
                        }
                    }
                NetworkService.getInstance()
                    .Get(SDKConst.UrlInfo.getServerTimePath(), networkRequestCallback)
            }
        } else {
            hgsdkCallback?.result(0, "")
        }
    }
}
