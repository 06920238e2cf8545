package com.quadavio.adtrack

import com.quadavio.adtrack.generated.`AdPlugin$$GDTPlugin` as Plugin
import com.quadavio.adtrack.trackUtil.EventType
import com.quadavio.adtrack.trackUtil.PayParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ADTrackerTest {

    @Test
    fun eventsFanOutToThePluginsFoundByReflection() {
        val tracker = ADTracker.getInstance()
        assertEquals(0, tracker.init(RuntimeEnvironment.getApplication()))
        val from = Plugin.CALLS.size
        assertEquals(0, tracker.trackPresetEvent(EventType.PURCHASE, PayParams(600)))
        assertEquals(0, tracker.trackCustomEvent("tutorial_done", mapOf("step" to 3)))
        tracker.onResume()
        val deadline = System.currentTimeMillis() + 10_000
        while (!Plugin.CALLS.contains("broad 2") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // a broadcast from one plugin reaches every plugin
        Plugin.listener.sendBroad(1, mapOf("token" to "t"))

        assertTrue(Plugin.CALLS.contains("init"))
        assertEquals(listOf("PURCHASE 600", "tutorial_done {step=3}", "broad 2", "broad 1"), Plugin.CALLS.drop(from).filter { it != "init" })
    }
}
