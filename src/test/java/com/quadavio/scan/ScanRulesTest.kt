/*
 * Checks two scan rules without a real camera: the ScanResumePolicy table that maps permission and
 * camera start state to a resume action, and the ScanCancelReason reported for each way a session
 * can end. callback records every outcome into results in call order. ScanGate.reset() after each
 * test keeps a session from one test from carrying into the next.
 */
package com.quadavio.scan

import android.os.Bundle
import android.os.Looper
import com.quadavio.scan.ScanResumeAction.CANCEL_STARTING_FOR_PERMISSION_MISSING
import com.quadavio.scan.ScanResumeAction.RELEASE_STARTED_FOR_PERMISSION_MISSING
import com.quadavio.scan.ScanResumeAction.RESUME_ANALYSIS
import com.quadavio.scan.ScanResumeAction.START_CAMERA
import com.quadavio.scan.ScanResumeAction.STOP_FOR_PERMISSION_MISSING
import com.quadavio.scan.ScanResumeAction.WAIT_FOR_CAMERA_STARTING
import com.quadavio.scan.camera.CameraStartState.State
import com.quadavio.scan.internal.ScanGate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private val callback = object : ScanCallback {
        override fun onScanned(rawUrl: String, session: ScanSession) {
            results += "scanned $rawUrl"
        }

        override fun onCancel(reason: ScanCancelReason) {
            results += reason.name
        }
    }

    @After
    fun tearDown() = ScanGate.reset()

    @Test
    fun resumePolicyFollowsPermissionAndCameraState() {
        // Every State is decided for both permission values, so a State added without a matching
        // expected entry makes these maps differ and fails the test.
        val missing = State.values().associateWith { ScanResumePolicy.decide(false, it) }
        val granted = State.values().associateWith { ScanResumePolicy.decide(true, it) }
        // Without permission only STARTING and STARTED get their own actions, cancelling or
        // releasing the camera; every other state simply stops.
        assertEquals(
            mapOf(State.IDLE to STOP_FOR_PERMISSION_MISSING, State.STARTING to CANCEL_STARTING_FOR_PERMISSION_MISSING,
                State.STARTED to RELEASE_STARTED_FOR_PERMISSION_MISSING, State.FAILED to STOP_FOR_PERMISSION_MISSING,
                State.CANCELLED to STOP_FOR_PERMISSION_MISSING, State.STOPPED to STOP_FOR_PERMISSION_MISSING),
            missing,
        )
        // With permission, STARTING waits and STARTED resumes analysis; any state without a
        // running camera starts it again.
        assertEquals(
            mapOf(State.IDLE to START_CAMERA, State.STARTING to WAIT_FOR_CAMERA_STARTING, State.STARTED to RESUME_ANALYSIS,
                State.FAILED to START_CAMERA, State.CANCELLED to START_CAMERA, State.STOPPED to START_CAMERA),
            granted,
        )
    }

    @Test
    fun cancelReportsItsReason() {
        val sdk = ScanSDK.getInstance()
        // A second start while a session runs is BUSY; the running one ends USER_CLOSE on back.
        sdk.scan(app, callback)
        // This second call reports BUSY at once, before any activity is built, which is why BUSY
        // comes before USER_CLOSE in results.
        sdk.scan(app, callback)
        // nextStartedActivity returns the intent the first scan started, and setup() drives that
        // activity to resumed.
        val controller = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        controller.get().onBackPressedDispatcher.onBackPressed()
        controller.destroy()
        assertEquals(listOf("BUSY", "USER_CLOSE"), results)

        // Off the main thread the start is refused and reported on the main thread.
        Thread { sdk.scan(app, callback) }.apply { start(); join() }
        // join() is not enough here: the cancel is posted to the main looper, which must be idled
        // before results shows it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NOT_MAIN_THREAD", results.last())

        // A screen restored from saved state cannot continue its session: ERROR.
        sdk.scan(app, callback)
        // create with a non-null Bundle acts as a restore from saved state; destroying that
        // activity reports ERROR for the session the previous call began.
        val restored = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(app).nextStartedActivity).create(Bundle())
        restored.destroy()
        assertEquals(listOf("BUSY", "USER_CLOSE", "NOT_MAIN_THREAD", "ERROR"), results)
    }
}
