/*
 * Keeps one LiveData per service-managed placement, filled first from the disk cache and then from
 * the server. loadCache reads the cached groups once. bindAppLifecycle registers once, so each
 * return to the foreground calls refresh. refresh fetches all service placements while a session
 * exists and replaces a placement's list only when its version changes. versionMap and groupMap
 * record what each placement currently shows, and groupMap is what gets written back to the cache.
 * The queue placement also has a separate snapshot LiveData, set only by dumpQueueBanners and
 * clearQueueBanners.
 */
package com.quadavio.cloud.home.banner

import com.quadavio.cloud.core.di.IBannerService
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.retrofit.response.BannerGroup
import com.quadavio.cloud.core.tools.AppForegroundManager
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.home.utils.homeLogger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Banner 实时数据源。
 *
 * - [loadCache] 把本地缓存的最近一次 payload 灌进各 place 的 LiveData。
 * - 每次 App 回到前台([bindAppLifecycle])调 [refresh] → 服务端返回新 version 才覆盖,
 *   version 与缓存一致则保持旧数据。
 * - [SERVICE_PLACEMENTS][BannerPlaceEnum.SERVICE_PLACEMENTS] 中每个 place 各自独立 LiveData,引用稳定。
 * - [dumpQueueBanners] 把排队位当前数据灌入 [queueDump],[clearQueueBanners] 清空它。
 */
@Singleton
class BannerService @Inject constructor(
    private val repository: BannerRepository,
    private val cacheStore: BannerCacheStore,
) : IBannerService {

    /**
     * Built once with an empty list per placement and never replaced, so observers can keep these
     * references. Looking up any other placement returns null.
     */
    private val bannerMap: Map<BannerPlaceEnum, SafeLiveData<List<BannerUi>>> =
        BannerPlaceEnum.SERVICE_PLACEMENTS.associateWith { SafeLiveData(emptyList()) }

    /**
     * A key here means the placement already holds applied data, which makes applyCache leave that
     * placement alone.
     */
    private val versionMap: MutableMap<BannerPlaceEnum, String> = mutableMapOf()
    private val groupMap: MutableMap<BannerPlaceEnum, BannerGroup> = mutableMapOf()
    private val queueDump = SafeLiveData<List<BannerUi>>(emptyList())

    /** 本地缓存只读取一次。 */
    private var cacheLoaded = false

    /** 防止 [refresh] 重入。 */
    private var requesting = false

    /** 前台监听只注册一次。 */
    private var lifecycleBound = false

    /**
     * Throws IllegalArgumentException for placements outside SERVICE_PLACEMENTS, for example
     * STORE_HOME_REGULAR.
     */
    fun banners(place: BannerPlaceEnum): SafeLiveData<List<BannerUi>> =
        requireNotNull(bannerMap[place]) {
            "place $place is not managed by BannerService"
        }

    override fun floatBallBanners(): SafeLiveData<List<BannerUi>> = banners(BannerPlaceEnum.FLOATING_BALL)

    fun queueBanners(): SafeLiveData<List<BannerUi>> = queueDump

    /**
     * 同步拿排队位当前数据灌入 [queueDump] 并返回。
     */
    fun dumpQueueBanners(): List<BannerUi> {
        // Reads the current value synchronously. A dump taken before cache or refresh has filled
        // QUEUE returns the initial empty list.
        val items = banners(BannerPlaceEnum.QUEUE).value.orEmpty()
        homeLogger.d(TAG, "dumpQueueBanners() size=${items.size}")
        queueDump.value = items
        return items
    }

    /**
     * 清空 [queueDump]。
     */
    fun clearQueueBanners() {
        queueDump.value = emptyList()
    }

    // ===== Lifecycle / Cache / Refresh =====

    override fun loadCache() {
        // The flag is set before the asynchronous read finishes, so later calls don't retry a
        // failed or empty read.
        if (cacheLoaded) return
        cacheLoaded = true
        cacheStore.readAsync { groups ->
            applyCache(groups)
        }
    }

    override fun bindAppLifecycle() {
        if (lifecycleBound) return
        lifecycleBound = true
        AppForegroundManager.addListener(object : AppForegroundManager.ForegroundListener {
            override fun onForeground() {
                refresh()
            }

            override fun onBackground() {
                // banner 不响应后台事件
            }
        })
    }

    /**
     * 拉最新 banner。仅在已登录会话下发起。
     * 用 place.version 决定是否替换对应 place 列表,version 未变保留旧数据。
     */
    override fun refresh() {
        // A non-empty stored session id counts as logged in. The empty default means a missing key
        // counts as logged out.
        if (!isLoggedIn()) {
            homeLogger.d(TAG, "refresh() ignored, not logged in")
            return
        }
        if (requesting) {
            homeLogger.d(TAG, "refresh() ignored, request in flight")
            return
        }
        // The flag is cleared in both callbacks. A refresh that arrives while a fetch is pending
        // is dropped, not queued.
        requesting = true
        repository.fetchBanner(
            placements = BannerPlaceEnum.SERVICE_PLACEMENTS,
            onSuccess = { groups ->
                requesting = false
                var changed = false
                groups.forEach { group ->
                    val place = BannerPlaceEnum.from(group.placement)
                    val target = bannerMap[place]
                    if (target == null) {
                        homeLogger.w(TAG, "refresh() unexpected placement=${group.placement}")
                        return@forEach
                    }
                    // For example, cached "3" with server "3" is skipped, and server "4" is
                    // applied. A blank server version is always skipped, so it never clears a
                    // list.
                    if (!shouldApply(group.version, versionMap[place])) {
                        homeLogger.d(TAG, "refresh() skip placement=${group.placement}, version=${group.version}")
                        return@forEach
                    }
                    versionMap[place] = group.version
                    groupMap[place] = group
                    // A null list is applied as empty, which clears that placement's banners.
                    val items = (group.list ?: emptyList()).map(BannerUi::fromItem)
                    target.value = items
                    changed = true
                }
                if (changed) {
                    // Writes every placement known so far, not just the changed ones, because the
                    // cache file is overwritten whole.
                    cacheStore.writeAsync(groupMap.values.toList())
                }
            },
            onFail = {
                requesting = false
            },
        )
    }

    private fun isLoggedIn(): Boolean =
        MMKVWrapper.getString(MMKVKey.SESSION_ID.key, "").isNotEmpty()

    private fun applyCache(groups: List<BannerGroup>) {
        groups.forEach { group ->
            val place = BannerPlaceEnum.from(group.placement)
            val target = bannerMap[place] ?: return@forEach
            // The cache arrives asynchronously, so a placement that refresh already filled keeps
            // the newer data. If the cache holds the same placement twice, the first entry wins.
            if (place in versionMap) return@forEach // 远端已拿到新数据,不覆盖
            versionMap[place] = group.version
            groupMap[place] = group
            val items = (group.list ?: emptyList()).map(BannerUi::fromItem)
            target.value = items
        }
    }

    companion object {
        private const val TAG = "BannerService"

        /**
         * 版本判定:远端版本非空且与缓存版本不同才覆盖。
         */
        internal fun shouldApply(newVersion: String, cachedVersion: String?): Boolean =
            newVersion.isNotBlank() && newVersion != cachedVersion
    }
}
