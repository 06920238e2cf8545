/*
 * Fetches banner groups for a set of placements from the server and reports back through two
 * callbacks. fetchBanner sends the placement ids in a BannerGetBody and subscribes a
 * RetrofitCloudQueueObserver through RetrofitFactory. On success it unwraps response.data.groups.
 * When there is no server service, onFail runs at once and no request is made.
 */
package com.quadavio.cloud.home.banner

import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.BannerGetBody
import com.quadavio.cloud.core.retrofit.response.BannerGroup
import com.quadavio.cloud.core.retrofit.response.BannerResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.home.utils.homeLogger
import javax.inject.Inject
import javax.inject.Singleton

/** Banner 远端数据源,以回调处理异步结果。 */
@Singleton
class BannerRepository @Inject constructor(
    private val server: ServerRepository,
) {
    /** 拉取 [placements] 对应的 banner 组列表。 */
    fun fetchBanner(
        placements: List<BannerPlaceEnum>,
        onSuccess: (List<BannerGroup>) -> Unit,
        onFail: () -> Unit,
    ) {
        val service = server.service
        // onFail is called before returning, so callers such as BannerService.refresh can reset
        // their in-flight state even though no request was sent.
        if (service == null) {
            homeLogger.w(TAG, "fetchBanner() service unavailable")
            onFail()
            return
        }
        val observer = object : RetrofitCloudQueueObserver<BannerResponse>() {
            override fun onSuccess(response: BannerResponse) {
                // A null data field gives an empty list, and that is still reported as success
                // rather than failure.
                val groups = response.data?.groups ?: emptyList()
                homeLogger.d(TAG, "fetchBanner() groups=${groups.size}")
                onSuccess(groups)
            }

            override fun onFail(errorBean: HttpErrorBean) {
                homeLogger.e(TAG, "fetchBanner() error=$errorBean")
                onFail()
            }
        }
        // Placements are sent as their int values. For example, [ACTIVITY_HOME, FLOATING_BALL,
        // QUEUE] becomes [3, 4, 5].
        RetrofitFactory.subscribe(
            service.getBanner(BannerGetBody(placements.map { it.value })),
            observer,
        )
    }

    companion object {
        private const val TAG = "BannerRepository"
    }
}
