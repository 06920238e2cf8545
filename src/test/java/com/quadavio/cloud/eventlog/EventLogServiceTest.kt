package com.quadavio.cloud.eventlog

import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.trace.TraceStatus
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.eventlog.EventLog
import com.uqm.crashsight.crashreport.CrashReport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.EventCollectorService
import stubs.server.StubServer
import java.lang.reflect.Proxy

/** APP-18: the app's event log service over the event log SDK and the crash reporter stand-in. */
@RunWith(RobolectricTestRunner::class)
class EventLogServiceTest {

    private fun received(): List<JSONObject> = EventCollectorService.batches().flatMap { batch ->
        JSONObject(batch).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    }

    private fun await(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!what() && System.currentTimeMillis() < deadline) Thread.sleep(200)
    }

    @Test
    fun eventsAndTracesReachTheCollectorAndExceptionsTheCrashReporter() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setApplication(app)
        RuntimeConfigManager.localAppConfig =
            LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        val wallet = SafeLiveData(WalletInfoModel())
        val walletManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWalletManager::class.java)) { _, m, _ ->
            if (m.name == "getWalletModel") wallet else null
        } as IWalletManager
        val service = EventLogService { walletManager }

        service.init("prod", "cn", "cloud_app")
        service.updateNodeId("node-7")
        service.event("cloud_test_event", hashMapOf("marker" to "m1"))
        val flow = service.traceService.startFlow("EnterGame", "home", mapOf("step" to 1))
        service.traceService.endFlow(flow, TraceStatus.OK)

        await {
            EventLog.getInstance(app, "cloud_app")!!.flush()
            received().any { it.optString("marker") == "m1" } && received().any { it.optString("#name") == "cloudgame_tech_trace" } }
        val event = received().first { it.optString("marker") == "m1" }
        assertEquals("cloud_test_event", event.getString("#name"))
        // the service adds the app's public keys to every event; the caller's own keys stay
        assertEquals(RuntimeConfigManager.localAppConfig.appInfo.game, event.getString("game"))
        assertTrue(event.getString("launch_id").isNotEmpty())
        val trace = received().first { it.optString("#name") == "cloudgame_tech_trace" && it.optString("kind") == "flow_start" }
        assertEquals("EnterGame", trace.getString("flow_type"))
        assertEquals("{\"step\":1}", trace.getString("attrs"))

        service.reportBusinessException(IllegalStateException("boom"))
        val posted = CrashReport.getPostedExceptions().last()
        assertEquals("boom", posted.message)
        assertEquals(event.getString("launch_id"), posted.extra["launch_id"])
    }
}
