/*
 * Robolectric tests for the plugin update check and for the reporting of its results. The receiver
 * registered in init collects every local broadcast with action "wlcg_event_action". reported()
 * and lastInfo() read those broadcasts back. The first test runs a check against a stub server and
 * waits on a queue for the asynchronous callback. The second feeds isTaskApplicable one changed
 * field at a time, and the third checks how UpdateResultReporter remaps codes.
 */
package plugin.update.report

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonParser
import com.welink.utils.prototol.WLCGProtocolService
import com.welinkpaas.bridge.WLCGPluginInfo
import com.welinkpaas.gamesdk.CloudGameService
import com.welinkpaas.gamesdk.entity.PluginUpdateBean
import com.welinkpaas.gamesdk.entity.WLPluginUpdateResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PluginUpdateService
import stubs.server.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so this list starts empty in every test.
     */
    private val events = mutableListOf<Intent>()

    init {
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                events.add(intent)
            }
        }, IntentFilter("wlcg_event_action"))
    }

    /** Reported events as "type:code", with the JSON info of the last one. */
    private fun reported(): List<String> {
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so running
        // its pending tasks first makes queued events visible here.
        shadowOf(Looper.getMainLooper()).idle()
        // A missing extra is read as 0, so an event without a type or code shows up as "0:…".
        return events.map { "${it.getIntExtra("wlcg_event_type", 0)}:${it.getIntExtra("wlcg_event_code", 0)}" }
    }

    /**
     * Throws if no event has arrived; callers use it only after a report.
     */
    private fun lastInfo() = JsonParser.parseString(events.last().getStringExtra("wlcg_event_info")).asJsonObject

    /**
     * Builds task JSON whose tenant, package and environment match what the first test stores, so
     * only status and base version vary between tasks.
     */
    private fun task(id: String, baseVersion: Int, status: Int = 1) = """{"id":"$id","sdkUpdatePackage":{"url":"u"},
        "systemType":1,"status":$status,"baseVersionCode":$baseVersion,"tenantId":"tenant-a",
        "gamePackageName":"com.example.game","packageEnv":"prod"}"""

    @Test
    fun checkFindsTheApplicableTaskOnThePingServerAndReportsAMissingOne() {
        StubServer.start()
        PluginUpdateService.publish(task("closed", 7, status = 0))
        PluginUpdateService.publish(task("open", 7))
        CloudGameService.getInstance().tenantKey = "tenant-a"
        app.getSharedPreferences(StoreProtocol.STORE_NAME, Context.MODE_PRIVATE).edit()
            .putString("app_packagename", "com.example.game").putString("app_environment", "prod").commit()
        // The callback may arrive on another thread. poll returns null after 20 seconds, so the !!
        // below fails the test on a timeout.
        val results = LinkedBlockingQueue<Pair<Int, PluginUpdateBean?>>()
        val callback = CheckResultCallback { code, task, _, _ -> results.add(code to task) }

        UpdateChecker().checkPluginUpdate(app, WLCGPluginInfo("engine", "1.0", 9, 7, "p"), callback)
        val found = results.poll(20, TimeUnit.SECONDS)!!
        assertEquals(CheckResultCallback.RESULT_UPDATE_FOUND, found.first)
        assertEquals("open", found.second!!.id)

        // no task for base version 6: the primary and the backup answer 404, reported as an error
        UpdateChecker().checkPluginUpdate(app, WLCGPluginInfo("engine", "1.0", 9, 6, "p"), callback)
        assertEquals(0 to null, results.poll(20, TimeUnit.SECONDS))
        assertEquals(listOf("201:221"), reported())
    }

    @Test
    fun taskRulesAndEarlyStops() {
        val checker = UpdateChecker()
        checker.baseVersionCode = 7
        checker.tenantKey = "t"
        checker.packageName = "p"
        checker.packageEnv = "prod"
        // Shadows the JSON task(). The baseline matches every field set on checker, so each change
        // in the list below breaks exactly one rule.
        fun task(change: PluginUpdateBean.() -> Unit) = PluginUpdateBean().apply {
            sdkUpdatePackage = "pkg"; systemType = 1; status = 1; baseVersionCode = 7
            tenantId = "t"; gamePackageName = "p"; packageEnv = "prod"
        }.apply(change)
        assertTrue(checker.isTaskApplicable(task {}))
        // A deviceOsVersion of ["29","35"] or [] passes, while ["29"] and the malformed "{" are
        // rejected below.
        assertTrue(checker.isTaskApplicable(task { deviceOsVersion = "[\"29\",\"35\"]" }))
        assertTrue(checker.isTaskApplicable(task { deviceOsVersion = "[]" }))
        listOf<PluginUpdateBean.() -> Unit>(
            { sdkUpdatePackage = null }, { systemType = 2 }, { status = 0 }, { baseVersionCode = 6 }, { tenantId = "u" },
            { gamePackageName = null }, { packageEnv = "test" }, { deviceOsVersion = "[\"29\"]" }, { deviceOsVersion = "{" },
        ).forEach { assertFalse(checker.isTaskApplicable(task(it))) }
        assertFalse(checker.isTaskApplicable(null))

        // without a tenant the check ends at once with code 0; a negative base version is reported (221)
        val results = mutableListOf<Int>()
        // With a null tenant key the check ends with code 0 and reports no event.
        CloudGameService.getInstance().tenantKey = null
        UpdateChecker().checkPluginUpdate(app, WLCGPluginInfo("engine", "1.0", 9, 7, "p"), { code, _, _, _ -> results.add(code) })
        CloudGameService.getInstance().tenantKey = "t"
        app.getSharedPreferences(StoreProtocol.STORE_NAME, Context.MODE_PRIVATE).edit()
            .putString("app_packagename", "p").putString("app_environment", "prod").commit()
        UpdateChecker().checkPluginUpdate(app, WLCGPluginInfo("engine", "1.0", 9, -1, "p"), { code, _, _, _ -> results.add(code) })
        // without a request service nothing is sent, and the check still ends with code 0
        WLCGProtocolService.register(UpdateRequestService::class.java, null)
        UpdateChecker().checkPluginUpdate(app, WLCGPluginInfo("engine", "1.0", 9, 7, "p"), { code, _, _, _ -> results.add(code) })
        // Restores a request service after the null registration above.
        WLCGProtocolService.register(UpdateRequestService::class.java, UpdateRequestService())
        assertEquals(listOf(0, 0, 0), results)
        assertEquals(listOf("201:221"), reported())
    }

    @Test
    fun resultReportRemapsCodesForType4AndSetsTheInstallState() {
        // Each onUpdateResult is expected to send two events: the result code second to last, then
        // the action info last.
        fun report(type: Int, code: Int): Pair<Int, Int> {
            UpdateResultReporter(type, app).onUpdateResult(WLPluginUpdateResult("engine", code).apply { errorCode = -1 })
            // reported() runs before events.size is read, so the index counts events delivered by
            // the idle.
            val result = reported()[events.size - 2]
            val action = lastInfo()
            assertEquals(type, action["type"].asInt)
            // The action's msg carries the errorCode of -1 set above, followed by ",null".
            assertEquals("-1,null", action["msg"].asString)
            return result.substringAfter(':').toInt() to action["installState"].asInt
        }
        // Type 4 remaps 210 to 272 with state 1 and 220 to 273 with state 2. Type 1 keeps 210, and
        // type 4 keeps 270.
        assertEquals(272 to 1, report(4, 210))
        assertEquals(273 to 2, report(4, 220))
        assertEquals(210 to 1, report(1, 210))
        assertEquals(270 to 2, report(4, 270))
        // an unknown code keeps the state the action had
        assertEquals(999 to 2, report(1, 999))
    }
}
