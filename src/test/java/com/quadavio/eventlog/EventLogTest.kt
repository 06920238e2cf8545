/*
 * Checks EventLog end to end. Events stored by an instance are posted to the collector in gzipped
 * batches, and a timed report block still lets queued work run after it. A third test checks that
 * EventSqlHelper's queue keeps its size and order limits. The first two tests start the server and
 * set the region tag, which all instances share, so they tolerate running after each other. Events
 * are picked out by app id, which keeps other tests' events out of the checks.
 */
package com.quadavio.eventlog

import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.EventCollectorService
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventLogTest {

    @Test
    fun eventsAreStoredThenPostedGzippedToTheCollector() {
        StubServer.start()
        val context = RuntimeEnvironment.getApplication()
        // The upper-case tag "CN" is refused with false.
        assertFalse(EventLog.setRegionTag("CN"))
        EventLog.setRegionTag("cn") // false if another test set it first
        val log = EventLog.getInstance(context, "eltest")!!
        log.setGlobalProperties(mapOf("channel" to "test"))
        log.appStartEvent("c1", null, true, null)
        log.userLoginEvent("u42", null)
        log.event("level_up", mapOf("level" to 3))
        log.flush()
        // Polls for up to 40 s until a #beat event from this app arrives, then checks the first
        // four events in the order they were sent.
        val deadline = System.currentTimeMillis() + 40_000
        // Parses every batch received so far, checks that each is marked Android, flattens their
        // "data" arrays and keeps only this app's events.
        fun events() = EventCollectorService.batches().map { JSONObject(it) }
            .onEach { assertEquals("Android", it.getString("#sdk_type")) }
            .flatMap { b -> b.getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .filter { it.optString("#app_id") == "eltest" }
        // after the first batch the collector's "next" starts the heartbeat
        while (events().none { it.getString("#name") == "#beat" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle() // service connections are delivered on the main looper
            Thread.sleep(50)
        }

        val events = events()
        assertEquals(listOf("#app_start", "#user_login", "level_up", "#beat"), events.take(4).map { it.getString("#name") })
        // level_up carries the global property channel, the user id from the earlier login and the
        // device id.
        val levelUp = events[2]
        assertEquals(3, levelUp.getInt("level"))
        assertEquals("test", levelUp.getString("channel"))
        assertEquals("u42", levelUp.getString("#user_id"))
        assertEquals(EventLog.getDeviceId(context), levelUp.getString("#device_id"))
        assertTrue(EventLog.getDeviceId(context).isNotEmpty())
    }

    @Test
    fun aTimedBlockEndsByItself() {
        StubServer.start()
        EventLog.setRegionTag("cn")
        val log = EventLog.getInstance(RuntimeEnvironment.getApplication(), "elblock")!!
        EventLog.blockReport(1)
        log.event("level_up", null)
        // the pool runs its tasks in order: this one runs once the event has passed the block
        EventLog.getMainRunThreadPool().submit {}.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun theQueueKeepsOneBeatAndAtMostAThousandEvents() {
        // Works on the table directly, with neither EventLog nor the server involved.
        val sql = EventSqlHelper(RuntimeEnvironment.getApplication())
        sql.createTable("q_cn")
        sql.insert("q_cn", 0, "{\"#name\":\"#beat\"}")
        sql.insert("q_cn", 0, "{\"#name\":\"#beat\"}") // a new beat replaces the old one
        assertEquals(1, sql.allCaseNum("q_cn"))
        // After the single beat, 1005 inserts make 1006 rows; keeping 1000 drops the six oldest,
        // the beat and n 1 to 5, so n 6 is the oldest left.
        for (i in 1..1005) sql.insert("q_cn", 1, "{\"n\":$i}")
        assertEquals(1000, sql.allCaseNum("q_cn")) // the oldest rows go first
        val first = sql.getEventInfo("q_cn")
        assertEquals(100, first.size) // one request takes at most 100 rows, oldest first
        assertEquals("{\"n\":6}", first[0].eventBody)
        sql.deleteEvent("q_cn", first)
        assertEquals(900, sql.allCaseNum("q_cn"))
        // Deleting those 100 rows leaves n 106 as the oldest.
        assertEquals("{\"n\":106}", sql.getEventInfo("q_cn")[0].eventBody)
    }
}
