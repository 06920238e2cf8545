/*
 * Keeps one shared counter of successful purchases, which each notification raises by one so that
 * observers of the live data can react.
 */
package com.quadavio.cloud.home.shop

import com.quadavio.cloud.core.viewmodel.SafeLiveData
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShopPurchaseNotifier @Inject constructor() {
    val purchaseSuccessCount: SafeLiveData<Int> = SafeLiveData(0)

    fun notifyPurchaseSuccess() {
        val current = purchaseSuccessCount.value ?: 0
        purchaseSuccessCount.value = current + 1
    }
}
