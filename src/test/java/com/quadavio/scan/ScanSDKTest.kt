/*
 * Drives full scan sessions under Robolectric. A scan call starts ScanActivity; open() builds that
 * activity from the started intent, gives it focus and idles it; click() presses a control by its
 * visible text in the top dialog or the activity window. Outcomes go into results and TrackHandler
 * events into tracked, both in call order. Frames come from ProcessCameraProvider.deliverFrame and
 * gallery images come back as activity results, so the camera path, the gallery decode path and
 * the permission-refusal path are all covered, with ScanGate.reset() after each test.
 */
package com.quadavio.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.DialogFragment
import com.quadavio.scan.internal.ScanGate
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ScanSDKTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private val tracked = mutableListOf<String>()
    private val callback = object : ScanCallback {
        override fun onScanned(rawUrl: String, session: ScanSession) {
            results += "scanned $rawUrl"
            // Closing the session inside onScanned ends the scan; the gallery test checks this
            // through the activity finishing.
            session.close()
        }

        override fun onCancel(reason: ScanCancelReason) {
            results += "cancel $reason"
        }
    }
    private val config = ScanConfig(trackHandler = object : TrackHandler {
        override fun track(event: String, props: Map<String, Any?>) {
            // Records the event name with its scan_type property, for example "c_scan_result 1"; a
            // missing property prints as null.
            tracked += "$event ${props["scan_type"]}"
        }
    })

    @After
    fun tearDown() = ScanGate.reset()

    private fun idle() {
        // idleFor moves the looper clock forward one second, so delayed posts such as dialogs and
        // decode results also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun open(): ActivityController<ScanActivity> {
        val intent = shadowOf(app).nextStartedActivity
        val controller = Robolectric.buildActivity(ScanActivity::class.java, intent).setup()
        // Focus is signalled explicitly before idling, so anything the activity starts on focus
        // has run by the time a test uses it.
        controller.windowFocusChanged(true)
        idle()
        return controller
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun ScanActivity.click(text: String) {
        val dialog = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()
        // The newest dialog's view is searched first. If there is no dialog or no match, the
        // window is searched and the match's parent is clicked, since the label sits inside the
        // clickable container; !! fails the test when the text is nowhere.
        val view = dialog?.view?.withText(text) ?: window.decorView.withText(text)!!.parent as View
        view.performClick()
        idle()
    }

    @Test
    fun scanU8ReportsTheCodeTheCameraSees() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScanSDK.getInstance().init(app)
        ScanSDK.getInstance().scanU8(app, null, object : U8ScanCallBack {
            override fun onResult(code: Int, msg: String?) {
                results += "$code $msg"
            }
        })
        val controller = open()
        controller.get().click("Turn on light")
        assertNotNull(controller.get().window.decorView.withText("Turn off light"))

        // A 480 px code with a 20-module margin leaves a wide quiet zone; assertTrue requires
        // deliverFrame to accept the frame.
        assertTrue(ProcessCameraProvider.deliverFrame(QrTestCodes.draw("https://example.com/scan?id=7", 480, 20), 0))
        idle()
        // onResult receives SCAN_SUCCESS with the raw decoded text.
        assertEquals(listOf("${ScanSDK.SCAN_SUCCESS} https://example.com/scan?id=7"), results)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        // Destroying the finished activity adds no second result, and the gate no longer reports
        // scanning.
        assertEquals(1, results.size)
        assertFalse(ScanGate.isScanning)
    }

    @Test
    fun qrImagePickedFromTheGalleryIsDecodedAndHandedToTheCallback() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScanSDK.getInstance().scan(app, config, callback)
        val activity = open().get()

        fun pick(image: Bitmap) {
            activity.click("Album")
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            val file = File.createTempFile("pick", ".png")
            file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Decoding does not finish inline, so this polls up to 50 times, 20 ms apart, until a
            // dialog appears or a result arrives.
            repeat(50) { if (activity.supportFragmentManager.fragments.isEmpty() && results.isEmpty()) { Thread.sleep(20); idle() } }
        }

        // An all-white image holds no code: a dialog appears, OK dismisses it, and no callback
        // fires.
        pick(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        activity.click("OK")
        assertEquals(emptyList<String>(), results)

        pick(QrTestCodes.draw("https://example.com/gallery"))
        assertEquals(listOf("scanned https://example.com/gallery"), results)
        // This gallery success is tracked with scan_type 1, while the permission test expects
        // c_scan_show with 0.
        assertTrue(tracked.contains("c_scan_result 1"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedCameraShowsTheDialogsAndCancelsWithPermissionDenied() {
        ScanSDK.getInstance().scan(app, config, callback)
        val controller = open()
        val activity = controller.get()
        // No permission is granted here, so a dialog shows first; Continue leads to a system
        // request for CAMERA only.
        activity.click("Continue")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // With the rationale flag set, the denial leads to a dialog whose Refuse button ends the
        // session with PERMISSION_DENIED.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        activity.click("Refuse")
        assertTrue(activity.isFinishing)
        controller.destroy()
        assertEquals(listOf("cancel PERMISSION_DENIED"), results)
        assertTrue(tracked.contains("c_scan_show 0"))
    }
}
