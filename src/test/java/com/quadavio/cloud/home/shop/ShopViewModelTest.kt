/*
 * Loads the shop home through ShopRepository from a signed-in server and checks ShopViewModel's
 * tabs, price texts and one-shot alert and purchase events. The wallet proxy answers only
 * getWalletModel and throws UnsupportedOperationException for any other method. Any view-model
 * call into another wallet method would therefore fail the test.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.usercenter.StubCloudSession.idleUntil
import com.quadavio.cloud.usercenter.StubCloudSession.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The shop home from the stand-in store: tabs, prices and the card tap rules. */
@RunWith(RobolectricTestRunner::class)
class ShopViewModelTest {

    @Test
    fun shopHomeFillsTabsAndCardTapsRaiseAlertsOrPurchases() {
        val server = signIn("oauth-code-shop")
        val walletModel = SafeLiveData(WalletInfoModel())
        val wallet = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWalletManager::class.java)) { _, m, _ ->
            if (m.name == "getWalletModel") walletModel else throw UnsupportedOperationException(m.name)
        } as IWalletManager
        val vm = ShopViewModel_Factory.newInstance(ShopRepository_Factory.newInstance(server), wallet)
        // An observer keeps currentTabContent active, so its value is filled as loadHome
        // completes.
        vm.currentTabContent.observeForever { }
        vm.loadHome()
        // Pumps the looper until loading has ended and the default tab holds products.
        idleUntil { vm.isLoading.value == false && vm.currentTabContent.value!!.products.isNotEmpty() }

        val promo = vm.currentTabContent.value!!
        // The default tab is the promo tab, holding the single trial product.
        assertEquals(listOf("trial_card_3d"), promo.products.map { it.productCode })
        vm.onBannerNoticeTap()
        assertEquals(ShopAlertEvent("First purchase", "One per account"), vm.alertEvent.value)

        vm.selectCategory(ShopViewModel.TAB_REGULAR)
        // Destructuring expects the regular tab to list exactly the minutes pack first and the
        // play card second.
        val (minutes, card) = vm.currentTabContent.value!!.products
        assertEquals(listOf("pay_time_300m", "play_card_30d"), listOf(minutes.productCode, card.productCode))
        assertEquals(listOf("CNY6", null), listOf(minutes.priceText, minutes.secondaryPriceText))
        // The play card shows a per-day price: CNY30 over 30 days gives CNY1.0/day. The minutes
        // pack has no secondary price.
        assertEquals(listOf("CNY30", "CNY1.0/day"), listOf(card.priceText, card.secondaryPriceText))

        vm.onCardAction(ShopCardAction.DescriptionTap(card))
        assertEquals(ShopAlertEvent("30-day play card", "Unlimited play for 30 days"), vm.alertEvent.value)
        // Each event is consumed after its check, so the null checks below prove that no new event
        // was raised.
        vm.consumeAlertEvent()
        // A purchasable card asks for a purchase; a tap on one that cannot be bought does nothing.
        vm.onCardAction(ShopCardAction.CardTap(minutes))
        assertEquals(minutes, vm.purchaseEvent.value)
        vm.consumePurchaseEvent()
        // canPurchase is false here, so the tap sets neither purchaseEvent nor alertEvent.
        vm.onCardAction(ShopCardAction.CardTap(minutes.copy(canPurchase = false)))
        assertNull(vm.purchaseEvent.value)
        assertNull(vm.alertEvent.value)
    }
}
