/*
 * Checks the QR login view that QRCodeManager builds. Each set*Status call changes what the view
 * shows and returns whether the shown state changed, while QRCodeCallback events are logged in
 * order. texts() gathers every TextView text in the tree, and find() locates an ImageView holding
 * a bitmap, so the drawn code can be read back with zxing.
 */
package com.quadavio.scan.qrcode

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quadavio.scan.QrTestCodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QRCodeManagerTest {
    private val events = mutableListOf<String>()
    private val manager = QRCodeManager(RuntimeEnvironment.getApplication(), object : QRCodeProxy {
        override fun getCallback() = object : QRCodeCallback {
            override fun onGenSuccess(scanId: String) { events += "success $scanId" }
            override fun onRefresh() { events += "refresh" }
            override fun onGenFailed(throwable: Throwable) { events += "failed ${throwable.message}" }
        }
    })

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(v: View, type: Class<out View>): View? = when {
        // An ImageView matches only when it holds a BitmapDrawable, which skips images drawn from
        // other drawable types.
        type.isInstance(v) && (v !is ImageView || v.drawable is BitmapDrawable) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun drawsTheLoginCodeThatZxingReads() {
        val root = manager.createView() as ViewGroup
        // A freshly created view starts out loading and shows no text.
        assertEquals(emptyList<String>(), texts(root))

        assertTrue(manager.setGenSuccessStatus("scan-1", "https://example.com/login?scanId=scan-1"))
        assertEquals(listOf("success scan-1"), events)
        val image = find(root, ImageView::class.java) as ImageView
        assertEquals("https://example.com/login?scanId=scan-1", QrTestCodes.read((image.drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun statesShowTheirTextsAndRetryGoesBackToLoading() {
        val root = manager.createView() as ViewGroup
        // The view is already loading, so asking for loading again changes nothing and returns
        // false.
        assertFalse(manager.setLoadingStatus())

        assertTrue(manager.setTimeOutStatus("test"))
        assertEquals(listOf("QR code expired\nTap to refresh"), texts(root))
        // Clicks the second child of the first container in the expired layout. This fires
        // onRefresh and returns the view to loading, with no text.
        root.getChildAt(0).let { (it as ViewGroup).getChildAt(1).performClick() }
        assertEquals(listOf("refresh"), events)
        assertEquals(emptyList<String>(), texts(root))

        // An empty scanId switches to the failed state and returns true. A null url then finds
        // that state already shown and returns false, though it still reports its own failure.
        assertTrue(manager.setGenSuccessStatus("", "https://example.com"))
        assertFalse(manager.setGenSuccessStatus("id", null))
        assertEquals(listOf("refresh", "failed scanId empty", "failed url empty"), events)
        assertEquals(listOf("QR code failed to load\nTap to retry"), texts(root))

        assertTrue(manager.setScanSuccessStatus())
        assertEquals(listOf("Scanned\nConfirm on your phone"), texts(root))
        // A repeated scan-success call changes nothing and returns false.
        assertFalse(manager.setScanSuccessStatus())
        manager.onDestroy()
    }
}
