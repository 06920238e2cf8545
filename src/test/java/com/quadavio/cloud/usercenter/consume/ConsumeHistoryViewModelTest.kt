/*
 * Creates 31 paid orders on a signed-in server, then checks that ConsumeHistoryViewModel loads
 * each tab's records in pages and keeps a tab's rows when the user returns to it. Each request's
 * result code is logged through the event-log proxy. The proxy keeps only the code property of the
 * transaction-result event, so results both counts requests and shows their outcomes.
 */
package com.quadavio.cloud.usercenter.consume

import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.quadavio.cloud.usercenter.StubCloudSession.idleUntil
import com.quadavio.cloud.usercenter.StubCloudSession.signIn
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.CloudApiStubService
import java.lang.reflect.Proxy

/** Consumption history paging per tab against the stand-in cloud game service. */
@RunWith(RobolectricTestRunner::class)
class ConsumeHistoryViewModelTest {

    private val results = mutableListOf<Any?>()
    /**
     * For the transaction-result event, args[1] is read as a map and its code entry recorded.
     * Every call returns null.
     */
    private val eventLog = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IEventLogService::class.java)) { _, m, args ->
        if (m.name == "event" && args[0] == "cloudgame_homepage_usercenter_transaction_result") results.add((args[1] as Map<*, *>)["code"])
        null
    } as IEventLogService

    @Test
    fun tabsPageThroughTheHistoryAndKeepTheirRows() {
        val server = signIn("oauth-code-history")
        // 31 paid orders: one more than a page of the paid-time tab.
        repeat(31) {
            val order = server.service!!.createCloudProductOrder(CloudProductOrderCreateBody("pay_time_300m", "{}")).blockingFirst()
            // markPaid must succeed so that the order appears in the paid history.
            assertTrue(CloudApiStubService.markPaid(order.data!!.outOrderId))
        }
        val app = RuntimeEnvironment.getApplication()
        val vm = ConsumeHistoryViewModel_Factory.newInstance(server, eventLog, app)
        // No load call precedes this wait, so construction alone starts loading the default free
        // tab.
        idleUntil { vm.isLoading.value == false }
        // The free tab holds the new player's gift only.
        assertEquals(listOf("New player gift"), vm.records.value!!.map { it.title })
        assertFalse(vm.hasMore.value!!)

        vm.onTabSelected(ConsumeHistoryViewModel.TAB_PAID)
        idleUntil { vm.isLoading.value == false }
        // 30 rows with hasMore true: the first page holds 30 of the 31 orders.
        assertEquals(30, vm.records.value!!.size)
        assertTrue(vm.hasMore.value!!)
        val row = vm.records.value!!.first()
        assertEquals("Recharge" to true, row.title to row.isIncrease)
        // Each row is a 300-minute increase, matching the pay_time_300m product bought above.
        assertEquals(300L to "min", row.deltaValue to row.deltaUnit)

        vm.loadMoreIfNeeded()
        idleUntil { vm.isLoading.value == false }
        // The second page adds the last order, 30 + 1 = 31, and hasMore turns false.
        assertEquals(31, vm.records.value!!.size)
        assertFalse(vm.hasMore.value!!)
        vm.loadMoreIfNeeded() // at the end: no request
        // Three successful requests so far, each with code 0: the free tab and two paid pages. The
        // final loadMoreIfNeeded sent none.
        assertEquals(listOf<Any?>(0L, 0L, 0L), results)

        // Back on the free tab its cached row shows without a new request.
        vm.onTabSelected(ConsumeHistoryViewModel.TAB_FREE)
        // Still three logged results, so the free tab's single row came from its kept records.
        assertEquals(1, vm.records.value!!.size)
        assertEquals(3, results.size)

        // Without a session the play-card tab fails: loading ends, the failure code is logged.
        MMKVWrapper.remove(MMKVKey.SESSION_ID.key)
        vm.onTabSelected(ConsumeHistoryViewModel.TAB_PLAY_CARD)
        idleUntil { vm.isLoading.value == false }
        assertTrue(vm.records.value!!.isEmpty())
        // The failed request logs a nonzero code after leaving the records empty.
        assertTrue(results.last() != 0L)
    }
}
