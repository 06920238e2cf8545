package com.quadavio.cloud.usercenter.consume

import android.os.Looper
import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.model.LoginOauth2Model
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.retrofit.request.RemoteConfigHelper
import com.quadavio.cloud.core.retrofit.request.UserExchangeBody
import com.quadavio.cloud.core.tools.P256Util
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.CloudApiStubService
import stubs.server.StubServer
import java.lang.reflect.Proxy

/** Consumption history paging per tab against the stand-in cloud game service. */
@RunWith(RobolectricTestRunner::class)
class ConsumeHistoryViewModelTest {

    private val results = mutableListOf<Any?>()
    private val eventLog = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IEventLogService::class.java)) { _, m, args ->
        if (m.name == "event" && args[0] == "cloudgame_homepage_usercenter_transaction_result") results.add((args[1] as Map<*, *>)["code"])
        null
    } as IEventLogService

    @Test
    fun tabsPageThroughTheHistoryAndKeepTheirRows() {
        val server = signIn()
        // 31 paid orders: one more than a page of the paid-time tab.
        repeat(31) {
            val order = server.service!!.createCloudProductOrder(CloudProductOrderCreateBody("pay_time_300m", "{}")).blockingFirst()
            assertTrue(CloudApiStubService.markPaid(order.data!!.outOrderId))
        }
        val app = RuntimeEnvironment.getApplication()
        val vm = ConsumeHistoryViewModel_Factory.newInstance(server, eventLog, app)
        idleUntil { vm.isLoading.value == false }
        // The free tab holds the new player's gift only.
        assertEquals(listOf("New player gift"), vm.records.value!!.map { it.title })
        assertFalse(vm.hasMore.value!!)

        vm.onTabSelected(ConsumeHistoryViewModel.TAB_PAID)
        idleUntil { vm.isLoading.value == false }
        assertEquals(30, vm.records.value!!.size)
        assertTrue(vm.hasMore.value!!)
        val row = vm.records.value!!.first()
        assertEquals("Recharge" to true, row.title to row.isIncrease)
        assertEquals(300L to "min", row.deltaValue to row.deltaUnit)

        vm.loadMoreIfNeeded()
        idleUntil { vm.isLoading.value == false }
        assertEquals(31, vm.records.value!!.size)
        assertFalse(vm.hasMore.value!!)
        vm.loadMoreIfNeeded() // at the end: no request
        assertEquals(listOf<Any?>(0L, 0L, 0L), results)

        // Back on the free tab its cached row shows without a new request.
        vm.onTabSelected(ConsumeHistoryViewModel.TAB_FREE)
        assertEquals(1, vm.records.value!!.size)
        assertEquals(3, results.size)

        // Without a session the play-card tab fails: loading ends, the failure code is logged.
        MMKVWrapper.remove(MMKVKey.SESSION_ID.key)
        vm.onTabSelected(ConsumeHistoryViewModel.TAB_PLAY_CARD)
        idleUntil { vm.isLoading.value == false }
        assertTrue(vm.records.value!!.isEmpty())
        assertTrue(results.last() != 0L)
    }

    /** Remote config, U8 sign-in and the user exchange, as the launch does; returns the server. */
    private fun signIn(): ServerRepository {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setApplication(app)
        RuntimeConfigManager.environment = AppEnv.PROD
        RuntimeConfigManager.game = CloudGame.Endfield
        RuntimeConfigManager.localAppConfig =
            LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        OneChannelConfigHelper.load(app, AppEnv.PROD)
        var done: Any? = null
        RemoteConfigHelper.requestRemoteConfig(RemoteConfigRepository(), { ok, _, _ -> done = ok })
        idleUntil { done != null }
        val login = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILoginService::class.java)) { _, _, _ ->
            LoginOauth2Model("oauth-code-history", "hg-token")
        } as ILoginService
        done = null
        OneChannelLoginHelper.oneChannelLogin(login, { token, _ -> done = token }, { done = it })
        idleUntil { done != null }
        val server = ServerRepository()
        val exchange = server.service!!.exchange(UserExchangeBody("hg-token", done as String, P256Util.getPublicKey())).blockingFirst()
        MMKVWrapper.putString(MMKVKey.SESSION_ID.key, exchange.data.sessionId)
        return server
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
