/*
 * Builds the shop screen state: loadHome or refreshHome fetches shop data from the repository,
 * buildTabContents maps it into one ShopTabContent per tab, and a MediatorLiveData picks the tab
 * matching selectedCategoryIndex. Title bar card and protocol text follow the wallet manager's
 * wallet model. Alert, purchase and refresh-error events stay set until the matching consume
 * method clears them. Price, stock, gift and remaining-time text is produced here and passed into
 * ShopItemMapper as builder objects.
 */
package com.quadavio.cloud.home.shop

import androidx.lifecycle.MediatorLiveData
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.retrofit.response.CloudShopData
import com.quadavio.cloud.core.retrofit.response.CloudShopProduct
import com.quadavio.cloud.core.retrofit.response.CloudShopProductGroup
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.home.R
import java.util.Locale
import javax.inject.Inject
import kotlin.math.ceil

class ShopViewModel @Inject constructor(
    private val repository: ShopRepository,
    private val walletManager: IWalletManager
) : BaseViewModel() {

    companion object {
        private const val TAG = "ShopViewModel"
        const val TAB_PROMOTIONAL = 0
        const val TAB_REGULAR = 1

        /**
         * Product code compared in giftTextBuilder to choose the alternative gift format string.
         */
        private const val PRODUCT_CODE_21 = "bp_cloud_21d_bundle"
    }

    /**
     * Tab index keyed into tabContents; an index with no entry shows an empty ShopTabContent.
     */
    val selectedCategoryIndex = SafeLiveData(TAB_PROMOTIONAL)
    val isLoading = SafeLiveData(false)

    /**
     * Recomputed whenever either the tab map or the selected index changes.
     */
    val currentTabContent = MediatorLiveData<ShopTabContent>()
    val titlebarCard = MediatorLiveData<ShopTitlebarCard>()
    val titlebarProtocol = MediatorLiveData<String>()

    /**
     * One-shot events: a value stays set until consumeAlertEvent or consumePurchaseEvent resets it
     * to null.
     */
    val alertEvent = SafeLiveData<ShopAlertEvent?>(null)
    val purchaseEvent = SafeLiveData<ShopItem?>(null)

    /**
     * Starts as an empty map, not null, so recomputeCurrentTab already publishes an empty
     * ShopTabContent before any data arrives.
     */
    private val tabContents = SafeLiveData<Map<Int, ShopTabContent>>(emptyMap())

    init {
        currentTabContent.addSource(tabContents) { recomputeCurrentTab() }
        currentTabContent.addSource(selectedCategoryIndex) { recomputeCurrentTab() }
        // Runs once so currentTabContent has a value even before the mediator has active
        // observers.
        recomputeCurrentTab()

        titlebarCard.addSource(walletManager.walletModel) {
            titlebarCard.setValue(ShopTitlebarHelper.buildCardDisplay(it!!))
        }
        titlebarProtocol.addSource(walletManager.walletModel) {
            titlebarProtocol.setValue(ShopTitlebarHelper.buildProtocolText(it!!))
        }
        // Fills both title bar values only while they are still null, falling back to a default
        // WalletInfoModel when the wallet has no value yet.
        publishWalletInitial(walletManager.walletModel.value)
    }

    fun selectCategory(index: Int) {
        selectedCategoryIndex.updateLiveData(index)
    }

    fun loadHome() {
        // Ignores the call while a request is in flight, so overlapping fetches cannot race to set
        // tabContents.
        if (isLoading.value == true) return

        // Data already fetched by the repository is used once without a network call.
        val prefetched = repository.consumePendingHome()
        if (prefetched != null) {
            tabContents.updateLiveData(buildTabContents(prefetched))
            isLoading.updateLiveData(false)
            return
        }

        isLoading.updateLiveData(true)
        // On failure only the loading flag is cleared; unlike refreshHome, no error event is
        // published.
        repository.fetchHome(
            onSuccess = { data ->
                tabContents.updateLiveData(buildTabContents(data))
                isLoading.updateLiveData(false)
            },
            onError = {
                isLoading.updateLiveData(false)
            }
        )
    }

    /**
     * Always goes to the network, bypassing the prefetched data, and reports failures through
     * refreshErrorEvent.
     */
    fun refreshHome() {
        if (isLoading.value == true) return
        isLoading.updateLiveData(true)
        repository.fetchHome(
            onSuccess = { data ->
                tabContents.updateLiveData(buildTabContents(data))
                isLoading.updateLiveData(false)
            },
            onError = {
                isLoading.updateLiveData(false)
                refreshErrorEvent.updateLiveData(it)
            }
        )
    }

    /**
     * Holds the last refresh failure until consumeRefreshErrorEvent clears it.
     */
    val refreshErrorEvent = SafeLiveData<HttpErrorBean?>(null)

    fun consumeRefreshErrorEvent() {
        refreshErrorEvent.updateLiveData(null)
    }

    /**
     * Each action emits at most one event; blank texts and items that cannot be purchased produce
     * nothing.
     */
    fun onCardAction(action: ShopCardAction) {
        when (action) {
            is ShopCardAction.DescriptionTap -> {
                val item = action.item
                if (item.productDescription.isBlank()) return
                alertEvent.updateLiveData(ShopAlertEvent(title = item.name, message = item.productDescription))
            }
            is ShopCardAction.CannotBuyTap -> {
                val item = action.item
                if (item.purchaseUnavailableDescription.isBlank()) return
                alertEvent.updateLiveData(
                    ShopAlertEvent(
                        title = UiUtils.getString(R.string.shop_alert_unavailable_title),
                        message = item.purchaseUnavailableDescription
                    )
                )
            }
            is ShopCardAction.CardTap -> {
                val item = action.item
                if (!item.canPurchase) return
                purchaseEvent.updateLiveData(item)
            }
        }
    }

    fun onBannerNoticeTap() {
        // Uses the banner of the tab currently shown; does nothing before content exists or when
        // the notice is disabled.
        val banner = currentTabContent.value?.banner ?: return
        if (!banner.showActivityNotice) return
        alertEvent.updateLiveData(
            ShopAlertEvent(title = banner.activityNoticeTitle, message = banner.activityNoticeContent)
        )
    }

    fun onTitlebarCardInfoTap() {
        alertEvent.updateLiveData(getPlayCardAlert())
    }

    fun onTitlebarProtocolInfoTap() {
        alertEvent.updateLiveData(getProtocolAlert())
    }

    fun consumeAlertEvent() { alertEvent.updateLiveData(null) }
    fun consumePurchaseEvent() { purchaseEvent.updateLiveData(null) }

    private fun getPlayCardAlert(): ShopAlertEvent = ShopAlertEvent(
        title = UiUtils.getString(R.string.shop_alert_play_card_title),
        message = UiUtils.getString(R.string.shop_alert_play_card_content)
    )

    /**
     * The message string comes from the coreui module's resources, the title from this module's.
     */
    private fun getProtocolAlert(): ShopAlertEvent = ShopAlertEvent(
        title = UiUtils.getString(R.string.shop_alert_protocol_title),
        message = UiUtils.getString(com.quadavio.cloud.coreui.R.string.shop_alert_protocol_content)
    )

    private fun recomputeCurrentTab() {
        val map = tabContents.value ?: return
        val index = selectedCategoryIndex.value ?: TAB_PROMOTIONAL
        // An index with no tab entry falls back to an empty ShopTabContent.
        currentTabContent.setValue(map[index] ?: ShopTabContent())
    }

    private fun publishWalletInitial(wallet: WalletInfoModel?) {
        val w = wallet ?: WalletInfoModel()
        if (titlebarCard.value == null) {
            titlebarCard.setValue(ShopTitlebarHelper.buildCardDisplay(w))
        }
        if (titlebarProtocol.value == null) {
            titlebarProtocol.setValue(ShopTitlebarHelper.buildProtocolText(w))
        }
    }

    /**
     * Both tabs are rebuilt from one response and the whole map is replaced.
     */
    private fun buildTabContents(data: CloudShopData): Map<Int, ShopTabContent> {
        return mapOf(
            TAB_PROMOTIONAL to buildTabContent(data.activityProduct, ShopCategory.PROMOTIONAL),
            TAB_REGULAR to buildTabContent(data.regularProduct, ShopCategory.REGULAR)
        )
    }

    private fun buildTabContent(group: CloudShopProductGroup?, category: ShopCategory): ShopTabContent {
        // A missing group still gets the category's default banner, with no products.
        if (group == null) {
            return ShopTabContent(banner = ShopBannerUi.fromBanner(null, category))
        }
        // Only the first banner of the group is shown.
        val banner = ShopBannerUi.fromBanner(group.bannerList?.firstOrNull(), category)
        val products = group.productList.orEmpty().map {
            ShopItemMapper.map(
                product = it,
                category = category,
                assetUnitProvider = ::resolveAssetUnit,
                remainTextBuilder = remainTextBuilder,
                giftTextBuilder = giftTextBuilder,
                stockTextBuilder = stockTextBuilder,
                priceFormatter = priceFormatter
            )
        }
        return ShopTabContent(banner = banner, products = products)
    }

    /**
     * Unit codes 1 to 4 are seconds, minutes, hours and days, the same codes daysFromAsset
     * converts; other codes give null.
     */
    internal fun resolveAssetUnit(unit: Int): String? = when (unit) {
        1 -> UiUtils.getString(R.string.shop_unit_seconds)
        2 -> UiUtils.getString(R.string.shop_unit_minutes)
        3 -> UiUtils.getString(R.string.shop_unit_hours)
        4 -> UiUtils.getString(R.string.shop_unit_days)
        else -> null
    }

    // Remaining time is given in seconds.
    private val remainTextBuilder = ShopItemMapper.RemainTextBuilder { remain ->
        when {
            // Whole units by integer division, largest first: 90000 gives 1 day, 7200 gives 2
            // hours, 59 gives 0 minutes.
            remain >= 86_400L -> UiUtils.getStringFormat(R.string.shop_remain_days_format, remain / 86_400L)
            remain >= 3600L -> UiUtils.getStringFormat(R.string.shop_remain_hours_format, remain / 3600L)
            else -> UiUtils.getStringFormat(R.string.shop_remain_minutes_format, remain / 60L)
        }
    }

    private val giftTextBuilder = ShopItemMapper.GiftTextBuilder { productCode, amount, unitText ->
        val resId = if (productCode == PRODUCT_CODE_21) {
            R.string.shop_gift_format_1
        } else {
            R.string.shop_gift_format
        }
        UiUtils.getStringFormat(resId, amount, unitText)
    }

    private val stockTextBuilder = ShopItemMapper.StockTextBuilder { current, total ->
        UiUtils.getStringFormat(R.string.shop_remain_purchase_format, current, total)
    }

    private val priceFormatter = object : ShopItemMapper.PriceFormatter {
        override fun formatPrimary(product: CloudShopProduct): String? {
            // The price string must parse as a whole number of fen; non-numeric, zero or negative
            // prices give no price text.
            val fen = product.productPrice.trim().toLongOrNull() ?: return null
            if (fen <= 0) return null
            val yuan = formatYuanString(fen)
            // A blank currency falls back to a fixed default symbol.
            val currency = product.currency.ifBlank { "\u00A5" }
            return UiUtils.getStringFormat(R.string.shop_price_format, currency, yuan)
        }

        // Price per day, rounded up to one decimal; only for normal play cards.
        override fun formatSecondary(product: CloudShopProduct, assetType: ShopAssetType): String? {
            if (assetType != ShopAssetType.PLAY_CARD) return null
            if (product.productLimitType != ShopProductLimitType.NORMAL.raw) return null
            val fen = product.productPrice.trim().toLongOrNull() ?: return null
            if (fen <= 0) return null
            val days = daysFromAsset(product.assetAmount, product.assetUnit) ?: return null
            // Rounds up to one decimal: 1990 fen over 7 days is 19.9 / 7 = 2.843, times 10 is
            // 28.43, ceil gives 29, so 2.9.
            val per = ceil((fen / 100.0) / days * 10.0) / 10.0
            val currency = product.currency.ifBlank { "\u00A5" }
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            return UiUtils.getStringFormat(R.string.shop_price_per_day_format, currency, String.format(Locale.US, "%.1f", per))
        }
    }

    // Converts a price in fen to yuan without trailing zero decimals.
    private fun formatYuanString(fen: Long): String {
        // Examples: 1500 gives "15", 1550 gives "15.5", 1555 gives "15.55".
        return if (fen % 100 == 0L) {
            (fen / 100).toString()
        } else if (fen % 10 == 0L) {
            String.format(Locale.US, "%.1f", fen / 100.0)
        } else {
            String.format(Locale.US, "%.2f", fen / 100.0)
        }
    }

    /**
     * Truncates to whole days, so 36 hours gives 1 and 12 hours gives 0, which becomes null; that
     * keeps formatSecondary from dividing by zero and hides the per-day price.
     */
    private fun daysFromAsset(amount: Int, assetUnit: Int): Int? {
        if (amount <= 0) return null
        return when (assetUnit) {
            1 -> amount / 86_400
            2 -> amount / 1_440
            3 -> amount / 24
            4 -> amount
            else -> return null
        }.takeIf { it > 0 }
    }
}
