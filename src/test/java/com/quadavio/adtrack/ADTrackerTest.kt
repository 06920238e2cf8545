/*
 * Drives the ad tracker end to end through the app's Launcher. It reads the calls recorded by a
 * generated plugin class to check that init, START, preset and custom events, resume and
 * broadcasts reach it in order.
 */
package com.quadavio.adtrack

import com.quadavio.adtrack.generated.`AdPlugin$$GDTPlugin` as Plugin
import com.quadavio.adtrack.trackUtil.EventType
import com.quadavio.adtrack.trackUtil.PayParams
import com.quadavio.cloud.endfield.Launcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ADTrackerTest {

    @Test
    fun eventsFanOutToThePluginsFoundByReflection() {
        // The app's start inits the tracker, which finds the plug-in, and reports START to it.
        val launcher = Launcher()
        launcher.start()
        launcher.agreeToPrivacy()
        // START arrives only after the privacy consent and not at once, so the test waits for it
        // before tracking anything.
        launcher.waitFor("START") { "START" in Plugin.CALLS }
        val tracker = ADTracker.getInstance()
        // Both track calls must return 0 for the events to count as accepted.
        assertEquals(0, tracker.trackPresetEvent(EventType.PURCHASE, PayParams(600)))
        assertEquals(0, tracker.trackCustomEvent("tutorial_done", mapOf("step" to 3)))
        tracker.onResume()
        launcher.waitFor("broad 2") { "broad 2" in Plugin.CALLS }
        // a broadcast from one plugin reaches every plugin
        Plugin.listener.sendBroad(1, mapOf("token" to "t"))

        // The order shows the broadcast sent from the plugin's own listener ("broad 1") arriving
        // after the "broad 2" that followed onResume.
        assertEquals(listOf("init", "START", "PURCHASE 600", "tutorial_done {step=3}", "broad 2", "broad 1"), Plugin.CALLS)
    }
}
