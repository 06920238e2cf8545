/*
 * Loads a paged history of time and play-card consumption and gains for three tabs (free minutes,
 * paid minutes, play cards) and exposes the selected tab's rows through LiveData. Each tab keeps
 * its own TabPageState with rows, cursor, hasMore, loading flag and empty-page counter, so
 * switching tabs republishes cached rows instead of refetching. Construction loads the first page
 * of the selected tab, onTabSelected fetches a tab that has no rows, and loadMoreIfNeeded appends
 * using that tab's cursor. fetchPage maps each server entry through mapEntry, which drops rows
 * with an unknown reason, time, unit or asset type. It retries up to MAX_SKIP_EMPTY_PAGES times
 * when an appended page yields no visible rows.
 */
package com.quadavio.cloud.usercenter.consume

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.model.AssetUnitEnum
import com.quadavio.cloud.core.model.BillingAssetType
import com.quadavio.cloud.core.retrofit.RetrofitFactory
import com.quadavio.cloud.core.retrofit.request.ConsumeHistoryBody
import com.quadavio.cloud.core.retrofit.response.ConsumeHistoryEntry
import com.quadavio.cloud.core.retrofit.response.ConsumeHistoryResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.RetrofitGameObserver
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.usercenter.R
import com.quadavio.cloud.usercenter.userCenterLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class ConsumeHistoryViewModel
@Inject
constructor(
    private val serverRepository: ServerRepository,
    private val eventLogService: IEventLogService,
    @param:ApplicationContext private val appContext: Context,
) : BaseViewModel() {

    // Starts on TAB_FREE; init reads this to choose the first tab to load.
    private val _selectedTabIndex = MutableLiveData(TAB_FREE)
    val selectedTabIndex: LiveData<Int> = _selectedTabIndex

    // Always set to a toList() copy of a tab's items, so observers never hold the mutable list
    // that later appends change.
    private val _records = MutableLiveData<List<ConsumeHistoryItem>>(emptyList())
    val records: LiveData<List<ConsumeHistoryItem>> = _records

    // One flag shared by all tabs, set by whichever fetch most recently started or finished;
    // per-tab duplicate suppression uses TabPageState.loading instead.
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    // Mirrors the hasMore of the currently selected tab only.
    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    // Indexed by the TAB_* constants, so TAB_COUNT must cover every tab value.
    private val tabStates = Array(TAB_COUNT) { TabPageState() }

    /** Fixed UTC+8; do not use system default. */
    private val operateTimeFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).apply {
            timeZone = TimeZone.getTimeZone("GMT+8")
        }

    init {
        // Must come after the property initializers above, because Kotlin runs them in declaration
        // order and this call uses tabStates and, through the response mapping, operateTimeFormat.
        refreshCurrentTabFirstPage()
    }

    // Out-of-range or already-selected indexes are ignored. Cached rows are published at once; a
    // fetch happens only when the tab has no rows and none is in flight, so a tab whose first page
    // mapped to zero rows refetches each time it is selected.
    fun onTabSelected(index: Int) {
        if (index !in 0 until TAB_COUNT) return
        if (_selectedTabIndex.value == index) return
        _selectedTabIndex.value = index
        publishRecordsForTab(index)
        val state = tabState(index)
        if (state.items.isEmpty() && !state.loading) {
            fetchPage(index, append = false)
        }
        // Publishes the new tab's hasMore even when cached rows were reused and no fetch began.
        publishHasMoreForSelectedTab()
    }

    // Appends only when nothing is loading and the tab already has rows; the first page of a tab
    // comes from refreshCurrentTabFirstPage or onTabSelected, never from here.
    fun loadMoreIfNeeded() {
        val tab = _selectedTabIndex.value ?: TAB_FREE
        val state = tabState(tab)
        if (_isLoading.value == true) return
        if (!state.hasMore) {
            publishHasMoreForSelectedTab()
            return
        }
        if (state.items.isEmpty()) return
        fetchPage(tab, append = true)
    }

    // Clears the tab and publishes an empty list with hasMore true before fetching page one with
    // cursor 0.
    private fun refreshCurrentTabFirstPage() {
        val tab = _selectedTabIndex.value ?: TAB_FREE
        tabState(tab).reset()
        _records.value = tabState(tab).items.toList()
        publishHasMoreForSelectedTab()
        fetchPage(tab, append = false)
    }

    // Clamps bad indexes, e.g. -1 reads tab 0 and 5 reads tab 2, instead of throwing.
    private fun tabState(tab: Int): TabPageState = tabStates[tab.coerceIn(0, TAB_COUNT - 1)]

    // Returns without changing any loading flag when the service is null. The per-tab loading
    // check stops a second concurrent request for the same tab.
    private fun fetchPage(tab: Int, append: Boolean) {
        val service = serverRepository.service
        if (service == null) {
            userCenterLogger.e(TAG, "fetchPage() consume_history: service null")
            return
        }
        val state = tabState(tab)
        if (state.loading) return
        userCenterLogger.d(TAG, "fetchPage() consume_history: tab=$tab, append=$append")
        state.loading = true
        _isLoading.value = true
        if (!append) state.skipEmptyPages = 0

        // A fresh load always asks for cursor 0; only appends send the stored cursor.
        val body =
            ConsumeHistoryBody(
                cursor = if (append) state.nextCursor else 0,
                assetTypes = assetTypesForTab(tab),
            )
        // The callbacks capture this call's tab and state, so a response that arrives after the
        // user switches tabs still updates the tab it was fetched for.
        RetrofitFactory.subscribe(
            service.getConsumeHistory(body),
            object : RetrofitGameObserver<ConsumeHistoryResponse>() {
                // Logs code -1 for a transport error, clears the loading flags and leaves rows,
                // cursor and hasMore as they were, so the same page can be requested again.
                override fun onError(throwable: Throwable) {
                    userCenterLogger.e(TAG, "consume_history error: $throwable")
                    eventLogService.event(
                        "cloudgame_homepage_usercenter_transaction_result",
                        hashMapOf("code" to -1L),
                    )
                    state.loading = false
                    _isLoading.value = false
                    publishHasMoreForSelectedTab()
                }

                // Logs the server's failure code; rows and cursor stay unchanged, as in onError.
                override fun onFail(errorBean: HttpErrorBean) {
                    userCenterLogger.e(TAG, "consume_history fail: $errorBean")
                    eventLogService.event(
                        "cloudgame_homepage_usercenter_transaction_result",
                        hashMapOf("code" to errorBean.code.toLong()),
                    )
                    state.loading = false
                    _isLoading.value = false
                    publishHasMoreForSelectedTab()
                }

                override fun onSuccess(response: ConsumeHistoryResponse) {
                    eventLogService.event(
                        "cloudgame_homepage_usercenter_transaction_result",
                        hashMapOf("code" to response.code.toLong()),
                    )
                    val data = response.data
                    // Entries that mapEntry rejects are dropped, so a page can map to fewer rows
                    // than the server returned, or to none.
                    val mapped =
                        data.histories.orEmpty().mapNotNull { mapEntry(tab, it) }
                    // A first-page load replaces the tab's rows and an append adds to them.
                    if (!append) state.items.clear()
                    state.items.addAll(mapped)
                    state.hasMore = data.hasMore
                    // The cursor is cleared once the server reports no more pages.
                    state.nextCursor =
                        if (data.hasMore) data.nextCursor else 0
                    // A tab that is not selected only stores its rows; onTabSelected publishes
                    // them later.
                    if (_selectedTabIndex.value == tab) {
                        _records.value = state.items.toList()
                        publishHasMoreForSelectedTab()
                    }
                    // Cleared before the retry below, because fetchPage returns at once while
                    // state.loading is true.
                    state.loading = false
                    _isLoading.value = false

                    // Example: an appended page of 10 entries, all with unknown reasons, maps to 0
                    // rows while hasMore is true, so skipEmptyPages goes to 1 and the next page is
                    // fetched. After 20 such pages the counter resets and the next
                    // loadMoreIfNeeded call allows another 20.
                    if (append && mapped.isEmpty() && data.hasMore) {
                        if (state.skipEmptyPages < MAX_SKIP_EMPTY_PAGES) {
                            state.skipEmptyPages++
                            fetchPage(tab, append = true)
                            return
                        }
                    }
                    state.skipEmptyPages = 0
                    publishHasMoreForSelectedTab()
                }
            },
        )
    }

    private fun publishRecordsForTab(tab: Int) {
        _records.value = tabState(tab).items.toList()
    }

    private fun publishHasMoreForSelectedTab() {
        val tab = _selectedTabIndex.value ?: TAB_FREE
        _hasMore.value = tabState(tab).hasMore
    }

    private fun mapEntry(
        tab: Int,
        entry: ConsumeHistoryEntry,
    ): ConsumeHistoryItem? {
        // Reason codes missing from REASON_TO_TITLE_RES drop the row.
        val titleRes = REASON_TO_TITLE_RES[entry.reason] ?: return null
        val title = appContext.getString(titleRes)
        // Only operator 0 gets the consume wording; any other value, not only OP_INCREASE, gets
        // the gain wording.
        val consume = entry.operator == OP_CONSUME
        val timeRaw =
            entry.operateAt.toLongOrNull() ?: return null
        val timeStr = operateTimeFormat.format(Date(timeRaw))
        val timeLabel =
            if (consume) {
                val res =
                    if (tab == TAB_PLAY_CARD) {
                        R.string.consumption_record_time_change
                    } else {
                        R.string.consumption_record_time_start
                    }
                appContext.getString(res, timeStr)
            } else {
                appContext.getString(R.string.consumption_record_time_gain, timeStr)
            }

        val delta =
            resolveDelta(tab, entry) ?: return null
        val typeUi = resolveTypeUi(entry.assetType) ?: return null

        return ConsumeHistoryItem(
            title = title,
            timeLabel = timeLabel,
            delta = delta.value,
            unit = delta.unit,
            isSystemEntry = entry.operator == OP_INCREASE,
            typeIconRes = typeUi.iconRes,
            typeBgRes = typeUi.backgroundRes,
            typeLabel = typeUi.label,
        )
    }

    private data class Delta(val value: Long, val unit: String)

    // Drops the sign, e.g. -30 becomes 30. The play-card tab keeps the entry's own unit; the
    // minute tabs convert through AssetUnitEnum.toMinutes and always show the minutes label. An
    // unknown wire unit returns null and drops the row.
    private fun resolveDelta(tab: Int, entry: ConsumeHistoryEntry): Delta? {
        val unit = AssetUnitEnum.fromWireValue(entry.assetUnit) ?: return null
        val abs = kotlin.math.abs(entry.operateAmount)
        return if (tab == TAB_PLAY_CARD) {
            Delta(abs, unitLabel(unit))
        } else {
            Delta(unit.toMinutes(abs), unitLabel(AssetUnitEnum.MINUTES))
        }
    }

    // The when covers the four AssetUnitEnum values it lists, with no else branch.
    private fun unitLabel(unit: AssetUnitEnum): String =
        appContext.getString(
            when (unit) {
                AssetUnitEnum.SECONDS -> R.string.consumption_record_unit_seconds
                AssetUnitEnum.MINUTES -> R.string.consumption_record_unit_minutes
                AssetUnitEnum.HOURS -> R.string.consumption_record_unit_hours
                AssetUnitEnum.DAYS -> R.string.consumption_record_unit_days
            },
        )

    /** Maps [BillingAssetType] to list icon, row background, and type tag copy. */
    private fun resolveTypeUi(assetType: Int): TypeUi? =
        when (BillingAssetType.fromWireValue(assetType)) {
            // Asset types other than these four yield null, dropping the row in mapEntry.
            BillingAssetType.FREE_MINUTES ->
                TypeUi(
                    iconRes = R.drawable.item_consume_free_icon,
                    backgroundRes = R.drawable.user_center_purchase_item_free_bg,
                    label = appContext.getString(R.string.consumption_record_free_time_label),
                )
            BillingAssetType.PAY_MINUTES ->
                TypeUi(
                    iconRes = R.drawable.item_consume_pay_icon,
                    backgroundRes = R.drawable.user_center_purchase_item_pay_time_bg,
                    label = appContext.getString(R.string.consumption_record_paid_time_label),
                )
            BillingAssetType.TRIAL_PLAY_CARD ->
                TypeUi(
                    iconRes = com.quadavio.cloud.coreui.R.drawable.cloud_game_trial_card_icon,
                    backgroundRes = R.drawable.user_center_purchase_item_trial_card_bg,
                    label =
                        appContext.getString(R.string.consumption_record_trial_card_label),
                )
            BillingAssetType.PLAY_CARD ->
                TypeUi(
                    iconRes = com.quadavio.cloud.coreui.R.drawable.cloud_game_play_card_icon,
                    backgroundRes = R.drawable.user_center_purchase_item_pay_card_bg,
                    label = appContext.getString(R.string.consumption_record_play_card_label),
                )
            else -> null
        }

    // Resources for the type tag on one row: icon, row background and label text.
    private data class TypeUi(
        val iconRes: Int,
        val backgroundRes: Int,
        val label: String,
    )

    // reset() leaves loading untouched, so a request already in flight still clears it when its
    // callback runs.
    private class TabPageState {
        val items = mutableListOf<ConsumeHistoryItem>()
        /**
         * Cursor sent on the next append; 0 after a reset or once hasMore is false.
         */
        var nextCursor = 0
        var hasMore = true
        var loading = false
        /** Consecutive appended pages that mapped to no rows. */
        var skipEmptyPages = 0

        fun reset() {
            items.clear()
            nextCursor = 0
            hasMore = true
            skipEmptyPages = 0
        }
    }

    companion object {
        private const val TAG = "ConsumptionRecordVM"
        /** Max consecutive extra page fetches when a page maps to zero visible rows but [hasMore]. */
        private const val MAX_SKIP_EMPTY_PAGES = 20
        /**
         * Values of ConsumeHistoryEntry.operator.
         */
        private const val OP_CONSUME = 0
        private const val OP_INCREASE = 1
        const val TAB_FREE = 0
        const val TAB_PAID = 1
        const val TAB_PLAY_CARD = 2
        const val TAB_COUNT = 3

        /**
         * Asset types requested for each tab; an unknown tab requests an empty list.
         */
        fun assetTypesForTab(tab: Int): List<Int> =
            when (tab) {
                TAB_FREE -> listOf(BillingAssetType.FREE_MINUTES.wireValue)
                TAB_PAID -> listOf(BillingAssetType.PAY_MINUTES.wireValue)
                TAB_PLAY_CARD ->
                    listOf(
                        BillingAssetType.TRIAL_PLAY_CARD.wireValue,
                        BillingAssetType.PLAY_CARD.wireValue,
                    )
                else -> emptyList()
            }

        /** Codes of `data.histories[].reason`. */
        private object BizReason {
            const val UNSPECIFIED = 0
            const val GAME_CONSUME = 1
            const val RECHARGE_GAIN = 2
            const val DAILY_LOGIN_GIFT = 3
            const val ACTIVITY_GIFT = 4
            const val REDEEM_GAIN = 5
            const val NEW_PLAYER_LOGIN_GIFT = 6
            const val NEW_VERSION_GIFT = 7
            const val EXCEPTION_REISSUE = 8
            const val ADMIN_OPERATION = 9
        }

        /**
         * Reason codes outside 0 to 9 have no title, so mapEntry drops those rows.
         */
        private val REASON_TO_TITLE_RES: Map<Int, Int> =
            mapOf(
                BizReason.UNSPECIFIED to R.string.consumption_record_biz_unspecified,
                BizReason.GAME_CONSUME to R.string.consumption_record_game_consume,
                BizReason.RECHARGE_GAIN to R.string.consumption_record_recharge_gain,
                BizReason.DAILY_LOGIN_GIFT to R.string.consumption_record_daily_login_gift,
                BizReason.ACTIVITY_GIFT to R.string.consumption_record_activity_gift,
                BizReason.REDEEM_GAIN to R.string.consumption_record_exchange_gain,
                BizReason.NEW_PLAYER_LOGIN_GIFT to R.string.consumption_record_new_player_gift,
                BizReason.NEW_VERSION_GIFT to R.string.consumption_record_new_version_gift,
                BizReason.EXCEPTION_REISSUE to R.string.consumption_record_exception_reissue,
                BizReason.ADMIN_OPERATION to R.string.consumption_record_backend_op,
            )
    }
}
