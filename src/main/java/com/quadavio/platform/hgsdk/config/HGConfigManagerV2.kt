/*
 * Loads SDK configuration once and then refreshes it quietly in the background. A full load reads
 * local config, notifies local-config listeners, fetches remote config, initializes dependent SDKs
 * and syncs server time. A refresh only refetches and reparses the remote config. The atomic state
 * (0 initial, 1 loading, 2 loaded, 3 failed) gates both paths, so a caller that arrives mid-load
 * awaits the running Deferred instead of sending a second request. loadConfig queues its callback
 * and, once the load and any refresh finish, gives every queued callback the same result code.
 */
package com.quadavio.platform.hgsdk.config

import android.content.Context
import android.os.SystemClock
import com.quadavio.platform.hgsdk.callback.HGSDKCallback
import com.quadavio.platform.hgsdk.callback.kt.SDKLocalConfigCallBack
import com.quadavio.platform.hgsdk.http.business.NewApi
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.module.login.OneLoginManager
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager
import com.quadavio.platform.hgsdk.utils.GlideTools
import com.quadavio.platform.hgsdk.utils.LoadingUtils
import com.quadavio.platform.hgsdk.utils.log.ULog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 配置管理的统一入口，逻辑如下：
 * 1. APP启动的时候：初始化
 * 2. 每次调用SDK的时候：loadConfig
 *   2.1 如果加载未成功：重新加载配置
 *   2.2 如果加载成功，并且超过一定时间：刷新配置
 *
 * 理论上，外部不需要调用刷新操作。
 */
object HGConfigManagerV2 {
    private const val TAG = "ConfigLink"

    // 10分钟更新一次配置
    private const val UPDATE_INTERVAL: Long = 10 * 60 * 1000
    /**
     * Set only after a successful execute or refresh, using device uptime. Until the first success
     * it stays 0, so needRefresh depends purely on uptime.
     */
    private var mLastRequestSuccessTime: Long = 0 // 上次请求成功的时间
    private val mCallBacks = CopyOnWriteArrayList<HGSDKCallback>() // 多个回调
    private val mLocalConfigCallBacks = CopyOnWriteArrayList<SDKLocalConfigCallBack>() // 多个回调

    /**
     * Work runs on the main thread, so state checks and the job assignments that follow them do
     * not interleave. SupervisorJob keeps the scope alive when one child coroutine fails.
     */
    private val configScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Holds the in-flight full load so callers in state 1 can share its result. It is reset to
     * null once the load completes.
     */
    private var job: Deferred<Boolean>? = null
    private var refreshJob: Deferred<Boolean>? = null

    // 0: 初始, 1: 加载中, 2: 加载成功, 3: 加载失败
    private val state = AtomicInteger(0)

    /**
     * Example: last success at uptime 100,000 ms. At 700,001 the gap is 600,001, which exceeds
     * 600,000, so it returns true. At exactly 700,000 it returns false.
     */
    private fun needRefresh() = SystemClock.elapsedRealtime() - mLastRequestSuccessTime > UPDATE_INTERVAL

    fun addLocalConfigLoadListener(callBack: SDKLocalConfigCallBack) {
        mLocalConfigCallBacks.add(callBack)
    }

    /**
     * Fire-and-forget load that passes fromInit=true to the remote request. A thrown exception is
     * logged and counted as failure.
     */
    fun initConfig(context: Context, from: String) {
        log("$from:initConfig ---------> start")
        configScope.launch {
            val result = try {
                loadConfigInner(context, from, true)
            } catch (e: Exception) {
                error("$from:initConfig ---------> Exception", e)
                false
            }
            log("$from:initConfig ---------> end:$result")
        }
    }

    /**
     * 加载全局配置
     * 每次打开SDK调用，根据逻辑自动决定是否更新
     */
    fun loadConfig(context: Context, from: String, callback: HGSDKCallback) {
        configScope.launch {
            // Added inside the coroutine, so every callback still in the list when a drain happens
            // gets that run's result.
            mCallBacks.add(callback)
            log("$from:loadConfig ---------> start")
            LoadingUtils.instance.show(context, "$from:loadConfig")
            // 保证加载成功
            val success = try {
                loadConfigInner(context, from, false)
            } catch (e: Exception) {
                error("$from:loadConfig ---------> Exception", e)
                false
            }
            if (success) {
                // 再刷新，更新无感
                if (needRefresh()) {
                    // Runs only after a successful load and only when the config is stale. Its
                    // result is only logged, so a failed refresh still reports code 0.
                    val refresh = refreshConfigInner(context, from)
                    log("$from:loadConfig ---------> refresh:$refresh")
                }
            }
            LoadingUtils.instance.dismiss("$from:loadConfig")
            log("$from:loadConfig ---------> end:$success")
            // 多个等待回调
            val callbacks = mCallBacks.toList()
            mCallBacks.clear()
            for (cb in callbacks) {
                // 0: 成功, 1: 失败
                val code = if (success) 0 else 1
                // Each callback is guarded on its own, so one that throws does not block the rest.
                try {
                    cb.result(code, "")
                } catch (e: Exception) {
                    error("loadConfig callback.onResult Exception", e)
                }
            }
        }
    }

    /**
     * 重试刷新配置，在LoadConfig成功之后调用
     * 外部不允许调用
     */
    private suspend fun refreshConfigInner(context: Context, from: String): Boolean {
        // If state 1 comes from a full load, refreshJob is null, so this returns false without
        // waiting.
        when (state.get()) {
            1 -> {
                return refreshJob?.await() ?: false
            }

            2 -> {
                // Moves 2 to 1 before starting, so overlapping refresh calls join this Deferred
                // instead of launching another.
                state.set(1)
                refreshJob = configScope.async {
                    refresh(context, from)
                }
                val result = refreshJob!!.await()
                refreshJob = null
                return result
            }

            else -> {
                // States 0 and 3 mean nothing is loaded, so no refresh is started here.
                log("refreshConfigInner exception:${state.get()}")
                return refreshJob?.await() ?: false
            }
        }
    }

    private suspend fun loadConfigInner(
        context: Context, from: String, fromInit: Boolean
    ): Boolean {
        when (state.get()) {
            0, 3 -> {
                // 当前没有在加载，重新开始
            }

            1 -> {
                // Joins the load already in progress and shares its result. During a background
                // refresh the config is already loaded, so this waits for it and reports success.
                job?.let { return it.await() }
                refreshJob?.let {
                    it.await()
                    return true
                }
                return false
            }

            2 -> {
                log("$from:config already loaded")
                return true
            }
        }
        // Set before async so that any caller arriving while this load is suspended sees state 1
        // and joins it.
        state.set(1)
        job = configScope.async {
            execute(context, from, fromInit)
        }
        val result = job!!.await()
        job = null
        return result
    }

    /**
     * Both outcomes restore state 2, because the previously parsed config stays in place. Only
     * success updates the timestamp, so after a failure the next loadConfig tries again.
     */
    private suspend fun refresh(context: Context, from: String): Boolean {
        log("$from:refresh start loading")
        try {
            log("$from:refresh initConfig api start")
            val config = NewApi.initConfigSuspend(context, false)
            log("$from:refresh initConfig api end, config:$config")
            HGConfig.parseFromJson(config)
            log("$from:refresh success")
            mLastRequestSuccessTime = SystemClock.elapsedRealtime()
            state.set(2)
            return true
        } catch (e: Exception) {
            error("$from:refresh error", e)
            state.set(2)
            return false
        }
    }

    @Suppress("SpellCheckingInspection")
    private suspend fun execute(context: Context, from: String, fromInit: Boolean): Boolean {
        log("$from:execute start loading")
        try {
            // Config 获取配置(使用本地)
            HGSDKConfigV2.initLocal(context, from)
            HGSDKClientConfigV2.initLocal(context, from)

            // 回调
            val callbacks = mLocalConfigCallBacks.toList()
            // Cleared after the copy, so each listener fires at most once, even when a later retry
            // runs execute again.
            mLocalConfigCallBacks.clear()
            for (cb in callbacks) {
                try {
                    cb.onFinish(context)
                } catch (e: Exception) {
                    error("execute callback.onFinish Exception", e)
                }
            }
            log("$from:execute initConfig api start")
            val config = NewApi.initConfigSuspend(context, fromInit)
            log("$from:execute initConfig api end, config:$config")
            HGConfig.parseFromJson(config)

            // 在获取到配置之后，初始化其他SDK（能够拿到配置变更）
            initOthersSDKAfterConfigRefresh(context)

            log("$from:execute initServerTime api start")
            ServerTimeToolV2.initSuspend(context)
            log("$from:execute initServerTime api end")
            mLastRequestSuccessTime = SystemClock.elapsedRealtime()
            state.set(2)
            log("$from:execute success")
            return true
        } catch (e: Exception) {
            // State 3 lets the next loadConfigInner start a fresh execute.
            state.set(3)
            error("$from:execute error", e)
        }
        return false
    }

    private fun initOthersSDKAfterConfigRefresh(context: Context) {
        try {
            OneLoginManager.getInstance().init(context, HGConfig.appConfig.oneLoginAppId)
            WeChatPayManager.getInstance().init(context)
            // 预下载ICON
            if (HGConfig.appConfig.enableScanAppList.isNotEmpty()) {
                // The computed size is passed to every preload call in the loop.
                val iconSize = HGResource.getDisplaySize(context, 48f);
                for (i in HGConfig.appConfig.enableScanAppList.indices) {
                    val appIDVO = HGConfig.appConfig.enableScanAppList[i]
                    // 预处理加载app图标
                    if (appIDVO.iconUrl.isNotEmpty()) {
                        GlideTools.preloadProcessedImage(context, appIDVO.iconUrl, iconSize)
                    }
                }
            }
        } catch (e: Throwable) {
            error("initOthersSDKAfterConfigRefresh", e)
        }
    }

    private fun log(msg: String) {
        ULog.d(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }
}
