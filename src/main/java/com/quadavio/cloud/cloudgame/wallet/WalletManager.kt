/*
 * Keeps a wallet snapshot, the game session start time and the active billing asset type as live
 * data. refresh() pulls the wallet from the server, and the runtime-notice handlers apply values
 * pushed as JSON; both wallet paths end in publishWallet, which drops snapshots older than the
 * last one published. An atomic in-flight flag lets only one refresh run at a time. A generation
 * counter that resetOnLogout raises makes a response from before logout discard its result.
 * resetSessionStart clears only per-session values, while resetOnLogout also empties the wallet
 * and the snapshot clock.
 */
package com.quadavio.cloud.cloudgame.wallet

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.cloudgame.message.RuntimeNoticeReason
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.BillingAssetType
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.core.retrofit.response.WalletEntry
import com.quadavio.cloud.core.retrofit.response.WalletInfoResponse
import com.quadavio.cloud.core.tools.AppUtils
import com.quadavio.cloud.core.tools.TopActivityManager
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.utils.DialogUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * 钱包与计费状态中心：维护钱包快照、session 起始时间和 billingAssetType。
 */
@Singleton
class WalletManager @Inject constructor(
    private val server: ServerRepository,
    private val webviewService: IWebViewService,
) : IWalletManager {

    private companion object {
        private const val TAG = "WalletManager"
        private const val KEY_NEXT_BILLING_ASSET_TYPE = "next_billing_asset_type"
        private const val KEY_CURRENT_BILLING_ASSET_TYPE = "current_billing_asset_type"

        /**
         * Copies the five wallet fields one to one; the initial model is built from a default
         * WalletEntry.
         */
        fun buildWalletInfoModel(wallet: WalletEntry): WalletInfoModel {
            return WalletInfoModel(
                payCard = wallet.payCard,
                trialCard = wallet.trialCard,
                freeTime = wallet.freeTime,
                payTime = wallet.payTime,
                snapShotTime = wallet.snapShotTime
            )
        }
    }

    override val walletModel: SafeLiveData<WalletInfoModel> =
        SafeLiveData(buildWalletInfoModel(WalletEntry()))
    /**
     * Zero means no known start; both reset methods write 0 back rather than null.
     */
    override val sessionStartAtMillis: SafeLiveData<Long?> = SafeLiveData(0L)
    override val currentBillingAssetType: SafeLiveData<Int> =
        SafeLiveData(BillingAssetType.UNSPECIFIED.wireValue)

    /**
     * Volatile because it may be read and written from different threads; resetOnLogout sets it
     * back to false.
     */
    @Volatile
    override var isGameSettingFragmentVisible: Boolean = false

    /**
     * Set by the refresh that wins the compareAndSet. It is cleared when that refresh finishes or
     * finds no service, so callers in between are refused.
     */
    private val refreshInFlight = AtomicBoolean(false)
    /** Rises on each logout; a refresh of an earlier session then changes nothing. */
    private val sessionGeneration = AtomicInteger(0)
    /**
     * Makes the staleness compare and the wallet update one step, so two publishers cannot
     * interleave.
     */
    private val walletLock = Any()
    /**
     * Snapshot time of the last published wallet; resetOnLogout sets it to 0, so the next snapshot
     * is measured from zero.
     */
    private var lastSnapshotTimeMillis = 0L

    private fun publishWallet(wallet: WalletEntry) {
        synchronized(walletLock) {
            val incomingSnapshotTime = wallet.snapShotTime
            // Equal times pass, so the same snapshot can be published again. Example: with
            // last=1000, incoming=900 is dropped and incoming=1000 is published.
            if (incomingSnapshotTime < lastSnapshotTimeMillis) {
                cloudGameLogger.d(
                    TAG,
                    "publishWallet skip stale snapshot incoming=$incomingSnapshotTime last=$lastSnapshotTimeMillis"
                )
                return
            }
            lastSnapshotTimeMillis = incomingSnapshotTime
            walletModel.updateLiveData(buildWalletInfoModel(wallet))
        }
    }

    override fun refresh(
        trigger: WalletRefreshTrigger,
        onFinished: ((Boolean) -> Unit)?
    ) {
        // A caller arriving while a request runs gets onFinished(false) and no request is made.
        if (!refreshInFlight.compareAndSet(false, true)) {
            cloudGameLogger.d(TAG, "refresh() skip, already in flight, trigger=$trigger")
            onFinished?.invoke(false)
            return
        }

        // The flag must be cleared on this exit, or every later refresh would be refused.
        val reqService = server.service ?: run {
            refreshInFlight.set(false)
            cloudGameLogger.e(TAG, "refresh() service is null, trigger=$trigger")
            onFinished?.invoke(false)
            return
        }
        cloudGameLogger.d(TAG, "refresh() start trigger=$trigger")
        // Captured before the request so the callbacks can tell whether a logout happened in
        // between.
        val generation = sessionGeneration.get()
        // Written by onSuccess and onFail and reported by onFinally; it stays false when data is
        // null or the generation has moved on.
        var refreshSuccess = false
        RetrofitFactory.subscribe(
            reqService.walletInfo(),
            object : RetrofitCloudQueueObserver<WalletInfoResponse>(
                CommonErrorHandler.asCommonErrorHandler({ dialogInfo ->
                    (TopActivityManager.getTopActivity() as? FragmentActivity)?.let {
                        // Shown only when the top activity is a FragmentActivity; otherwise the
                        // error dialog is skipped. The second callback opens the official website
                        // through the injected web view service.
                        DialogUtils.showCommonDialog(it.supportFragmentManager, dialogInfo)
                    }
                }, {
                    AppUtils.gotoOfficialWebSite(webviewService)
                })
            ) {
                override fun onFail(errorBean: HttpErrorBean) {
                    cloudGameLogger.e(TAG, "refresh() failed trigger=$trigger error=$errorBean")
                    refreshSuccess = false
                }

                override fun onSuccess(response: WalletInfoResponse) {
                    cloudGameLogger.d(TAG, "refresh() success trigger=$trigger")
                    val wallet = response.data
                    if (wallet == null) {
                        cloudGameLogger.e(TAG, "refresh() success but data is null, trigger=$trigger")
                        return
                    }
                    // A response from before logout is dropped so the emptied wallet stays in
                    // place; refreshSuccess stays false.
                    if (generation != sessionGeneration.get()) return
                    publishWallet(wallet)
                    refreshSuccess = true
                }

                override fun onFinally() {
                    // After a logout the flag may already belong to a newer refresh, so only the
                    // same generation clears it. onFinished is still called either way.
                    if (generation == sessionGeneration.get()) refreshInFlight.set(false)
                    onFinished?.invoke(refreshSuccess)
                }
            }
        )
    }

    /**
     * Parses the "wallet_info" object with Gson. Null data or a missing object returns silently,
     * and a parse error is logged and swallowed. The result passes the same staleness check as a
     * refreshed wallet.
     */
    override fun applyWalletFromRuntimeNotice(data: JSONObject?) {
        try {
            val model = data?.optJSONObject("wallet_info")
                ?.let { GsonFactory.gson.fromJson(it.toString(), WalletEntry::class.java) }
                ?: return
            publishWallet(model)
        } catch (e: Exception) {
            cloudGameLogger.e(TAG, "applyWalletFromRuntimeNotice parse failed: ${e.message}")
        }
    }

    override fun applySessionStartFromRuntimeNotice(reason: Int, data: JSONObject?) {
        if (reason != RuntimeNoticeReason.GAME_START || data == null) return
        // optLong gives 0 for a missing or non-numeric value. Values of 0 or below are ignored, so
        // the previous start time stays.
        val startAt = data.optLong("start_at_millis", 0L).takeIf { it > 0L } ?: return
        sessionStartAtMillis.updateLiveData(startAt)
    }

    override fun applyCurrentBillingAssetTypeFromRuntimeNotice(reason: Int, data: JSONObject?) {
        // Reason 3 announces the upcoming asset type; reasons 4 and 5 carry the active one.
        val key = when (reason) {
            RuntimeNoticeReason.ASSET_TYPE_DEPLETED -> KEY_NEXT_BILLING_ASSET_TYPE
            RuntimeNoticeReason.GAME_START,
            RuntimeNoticeReason.ASSET_CONSUMPTION_SWITCH -> KEY_CURRENT_BILLING_ASSET_TYPE

            else -> return
        }

        // The has() check means a missing key leaves the type unchanged instead of writing the
        // optInt default of UNSPECIFIED.
        if (data == null || !data.has(key)) return

        val nextType = data.optInt(key, BillingAssetType.UNSPECIFIED.wireValue)
        // A value that fromWireValue cannot map keeps the current type rather than overwriting it.
        if (!isKnownBillingAssetType(nextType)) {
            cloudGameLogger.d(
                TAG,
                "applyCurrentBillingAssetTypeFromRuntimeNotice unknown type=$nextType reason=$reason key=$key, keep current"
            )
            return
        }
        cloudGameLogger.d(
            TAG,
            "applyCurrentBillingAssetTypeFromRuntimeNotice reason=$reason key=$key type=$nextType"
        )
        currentBillingAssetType.updateLiveData(nextType)
    }

    private fun isKnownBillingAssetType(type: Int): Boolean {
        return BillingAssetType.fromWireValue(type) != null
    }

    override fun resetSessionStart() {
        // A null value counts as unset, the same as 0.
        val shouldResetStart = (sessionStartAtMillis.value ?: 0L) != 0L
        val shouldResetAssetType =
            (currentBillingAssetType.value ?: BillingAssetType.UNSPECIFIED.wireValue) != BillingAssetType.UNSPECIFIED.wireValue
        // Writes nothing when both values already hold their defaults.
        if (!shouldResetStart && !shouldResetAssetType) {
            return
        }
        cloudGameLogger.d(
            TAG,
            "resetSessionStart() resetStart=$shouldResetStart resetAssetType=$shouldResetAssetType"
        )
        if (shouldResetStart) {
            sessionStartAtMillis.updateLiveData(0L)
        }
        if (shouldResetAssetType) {
            currentBillingAssetType.updateLiveData(BillingAssetType.UNSPECIFIED.wireValue)
        }
    }

    override fun resetOnLogout() {
        cloudGameLogger.d(TAG, "resetOnLogout()")
        // Clearing the guard lets a new refresh start at once. A request still outstanding leaves
        // the guard and the wallet alone.
        sessionGeneration.incrementAndGet()
        refreshInFlight.set(false)
        isGameSettingFragmentVisible = false
        sessionStartAtMillis.updateLiveData(0L)
        currentBillingAssetType.updateLiveData(BillingAssetType.UNSPECIFIED.wireValue)
        // The snapshot time is zeroed first, so the default WalletEntry is compared against 0
        // rather than the old snapshot time. publishWallet takes the same lock again, which JVM
        // monitors allow because they are reentrant.
        synchronized(walletLock) {
            lastSnapshotTimeMillis = 0L
            publishWallet(WalletEntry())
        }
    }
}
