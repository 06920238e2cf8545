/*
 * Builds Retrofit instances that share one Gson converter and the RxJava 2 call adapter, and runs
 * observables on a fixed thread model. The remote-config and one-channel builders reuse one
 * eagerly built OkHttp client, which has trace and logging interceptors and a fixed timeout.
 * createServer instead lazily builds a second client on its first call, adding timing, header and
 * retry interceptors. subscribe can wrap a stream in a request trace scope that opens on
 * subscription and closes when the stream finishes.
 */
package com.quadavio.cloud.core.retrofit

import com.google.gson.Gson
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.core.coreLogger
import com.quadavio.cloud.core.retrofit.interceptor.HeaderInterceptor
import com.quadavio.cloud.core.retrofit.interceptor.LoggerInterceptor
import com.quadavio.cloud.core.retrofit.interceptor.RetryInterceptor
import com.quadavio.cloud.core.retrofit.interceptor.TimeRetryInterceptor
import com.quadavio.cloud.core.retrofit.interceptor.TraceInterceptor
import com.quadavio.cloud.core.trace.RequestTraceScope
import dagger.Module
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
object RetrofitFactory {
    /**
     * Seconds; it sets the connect and read timeouts of the shared remote-config client only.
     */
    private const val TIMEOUT = 30L

    /** HTTP 客户端. */
    private val remoteConfigClient = OkHttpClient.Builder()
        .addInterceptor(TraceInterceptor())
        .addInterceptor(LoggerInterceptor())
        .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT, TimeUnit.SECONDS)
        .build()

    /**
     * Volatile for the double-checked lazy init in createServer; once set, it is never replaced.
     */
    @Volatile
    private var serverHttpClient: OkHttpClient? = null

    private val gson: Gson = GsonFactory.gson

    @JvmStatic
    fun createRemoteConfig(host: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // 说明接口的返回类型 RxJava2
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(remoteConfigClient)
            .build()
    }

    /**
     * Built exactly like createRemoteConfig, including the shared remote-config client.
     */
    @JvmStatic
    fun createOneChannelServer(host: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // 说明接口的返回类型 RxJava2
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(remoteConfigClient)
            .build()
    }

    @JvmStatic
    fun createServer(serverUrl: String, timeout: Long): Retrofit {
        coreLogger.d("RetrofitFactory", "host: $serverUrl")
        // Double-checked locking means the timeout of the first caller fixes the client for good:
        // createServer(url, 10) followed by createServer(url, 60) gives both 10-second timeouts.
        if (serverHttpClient == null) {
            synchronized(RetrofitFactory) {
                if (serverHttpClient == null) {
                    // Interceptors run in the order added, so TimeRetryInterceptor sees each call
                    // first and RetryInterceptor(1) sits closest to the network.
                    serverHttpClient = OkHttpClient.Builder()
                        .addInterceptor(TimeRetryInterceptor())
                        .addInterceptor(TraceInterceptor())
                        .addInterceptor(HeaderInterceptor())
                        .addInterceptor(LoggerInterceptor())
                        .addInterceptor(RetryInterceptor(1))
                        .connectTimeout(timeout, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.SECONDS)
                        .writeTimeout(timeout, TimeUnit.SECONDS)
                        .build()
                }
            }
        }

        // Each call builds a new Retrofit, but all of them share the single serverHttpClient.
        return Retrofit.Builder()
            .baseUrl(serverUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(serverHttpClient!!)
            .build()
    }

    /**
     * 统一 RxJava 2 线程模型：io / io / main。
     *
     * @param traceId 可选 requestTraceId；非 null 时通过 defer 进入
     *                RequestTraceScope，doFinally 退出。
     */
    @JvmStatic
    @JvmOverloads
    fun <T> subscribe(
        observable: Observable<T>,
        observer: Observer<T>,
        traceId: String? = null
    ) {
        val src: Observable<T> = if (traceId != null) {
            // defer runs begin only at subscription, on the io thread chosen by subscribeOn, so
            // each subscription opens its own scope.
            Observable.defer<T> {
                RequestTraceScope.begin(traceId)
                // defer 结束后发射子 observable；子 observable 消费完毕后
                // doFinally 才触发。
                observable
            }
                .doFinally { RequestTraceScope.end() }
        } else {
            observable
        }

        // Subscribing and disposing happen on io threads, and the observer receives items on the
        // Android main thread.
        src
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
