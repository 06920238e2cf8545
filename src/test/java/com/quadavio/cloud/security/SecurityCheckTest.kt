/*
 * Checks SecurityChecker.recheck on the Robolectric application, and checks SecurityHandler's
 * choice to report, block or stay silent for a verdict. The handler receives a gate level, a flag
 * mask, and callbacks for exceptions, for named events with properties, and for blocking. It
 * returns true only when it blocked. All events collect into one list, so counts and contents show
 * what was reported.
 */
package com.quadavio.cloud.security

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurityCheckTest {

    /** The game-entry recheck (the splash verdict is checked from the launcher in ServiceJobsTest). */
    @Test
    fun recheckFindsTheShardsAndReportsTheMissingNativeCheck() {
        val verdict = SecurityChecker.recheck(RuntimeEnvironment.getApplication())
        // the shards are read; only the native library is absent here
        assertTrue(verdict.checked)
        // Under Robolectric only the native check is reported missing, so hitNames holds that
        // single name.
        assertEquals(listOf("native_unavailable"), verdict.hitNames())
    }

    @Test
    fun handlerReportsAndBlocksOnlyAsTheLevelAndMaskSay() {
        // A checked verdict with two hits, native_unavailable and root_detected.
        val verdict = SecurityVerdict(SecurityFlags.NATIVE_UNAVAILABLE or SecurityFlags.ROOT_DETECTED, checked = true)
        val events = mutableListOf<String>()
        var blocked = 0
        // Fixes the verdict, the splash stage and the remaining arguments, so each call varies
        // only the level, the mask and the block callback.
        fun handle(level: String, mask: Int, onBlock: (() -> Unit)? = { blocked++ }) =
            SecurityHandler.handle(verdict, SecurityGate.STAGE_SPLASH, level, mask, false, "prod", "1",
                { events.add("exception:" + it.message) }, { name, props -> events.add(name + props["hits"]) }, onBlock)

        assertFalse(handle(SecurityGate.LEVEL_REPORT, SecurityFlags.SIGNATURE_BITS))
        // A report-level call logs two events. The second is the integrity-hit event, with the hit
        // names joined by commas in flag order.
        assertEquals(2, events.size)
        assertEquals("cloudgame_security_integrity_hit" + "native_unavailable,root_detected", events[1])
        // A block level whose mask covers a hit calls onBlock once and returns true.
        assertTrue(handle(SecurityGate.LEVEL_BLOCK, SecurityFlags.SIGNATURE_BITS))
        assertEquals(1, blocked)
        // a block level whose mask misses every hit only reports; so does a block with no handler
        assertFalse(handle(SecurityGate.LEVEL_BLOCK, SecurityFlags.FRIDA_PORT))
        assertFalse(handle(SecurityGate.LEVEL_BLOCK, SecurityFlags.SIGNATURE_BITS, onBlock = null))
        assertEquals(1, blocked)
        events.clear()
        // LEVEL_OFF stays silent, and so does an unchecked verdict even at block level with a full
        // mask. Nothing is reported and nothing blocks.
        assertFalse(handle(SecurityGate.LEVEL_OFF, SecurityFlags.SIGNATURE_BITS))
        assertFalse(SecurityHandler.handle(SecurityVerdict(0, checked = false), "enter", SecurityGate.LEVEL_BLOCK, -1,
            false, "prod", "1", { events.add("x") }, { _, _ -> events.add("y") }, { blocked++ }))
        assertTrue(events.isEmpty())
        // decide with an unrecognised stage name and a mask of -1, with all bits set, yields
        // REPORT for this verdict.
        assertEquals(SecurityGate.Decision.REPORT, SecurityGate.decide(verdict, "unknown", -1))
    }
}
