/*
 * Checks that MarqueeSDK delivers notices through the push SDK while a subscription is active, and
 * not after unsubscribing. The test starts StubServer, asserts the push provider is registered,
 * configures and inits the SDK, then subscribes with an empty filter map that subscribe fills in.
 * Delivery is confirmed by retrying PushService.publish until it returns 1, and later until it
 * returns 0.
 */
package com.quadavio.marquee

import android.os.Looper
import com.quadavio.marquee.callback.MarqueeeMessageCallback
import com.quadavio.push.NotificationSDK
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PushService
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class MarqueeSDKTest {

    // the push SDK is one per process: leave it released for the next test
    @After
    fun release() = NotificationSDK.getInstance().release()
    /**
     * A process-wide singleton, so state left by an earlier test in the process is visible here.
     */
    private val sdk = MarqueeSDK.getInstance()
    /**
     * Synchronized because the callback may append while the test thread reads.
     */
    private val received = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Polls every 20 ms with the main looper idled, failing the assertion once 20 s have passed.
     */
    private fun until(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun marqueeNoticesArriveOverThePushSdkWhileSubscribedWithTheirFilters() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The !! fails unless a provider with this authority is registered; the client is closed
        // at once.
        app.contentResolver.acquireContentProviderClient("com.quadavio.cloud.endfield.push.ApplicationProvider")!!.close()
        sdk.setupSDKConfig("dev", null, null)
        sdk.init(app, "cn", 7)
        val callback = MarqueeeMessageCallback { type, msg -> received += "$type:$msg" }
        val filter = HashMap<String, Any>()
        assertEquals(0, sdk.subscribeMarqueeNotice("marquee", "", filter, callback))
        // subscribe writes defaults into the caller's map: language "zh-cn" for the "cn" given to
        // init, platform "Android", and channel 7 from init.
        assertEquals(mapOf("language" to "zh-cn", "platform" to "Android", "channel" to 7), filter)
        // Publishing is retried until it returns 1, because the subscription may not be live right
        // after subscribe returns.
        until { PushService.publish("endfield_marquee", "marquee", "notice 1") == 1 }
        until { received.isNotEmpty() }
        assertEquals(listOf("marquee:notice 1"), received)

        // -104 answers an unknown topic here and an empty one below; -105 answers a null callback.
        assertEquals(-104, sdk.subscribeMarqueeNotice("unknown", "", HashMap(), callback))
        assertEquals(-105, sdk.subscribeMarqueeNotice("marquee", "", HashMap(), null))
        assertEquals(0, sdk.unsubscribeMarqueeNotice("marquee"))
        // After unsubscribing, publishing is retried until it returns 0.
        until { PushService.publish("endfield_marquee", "marquee", "late") == 0 }
        assertEquals(-104, sdk.unsubscribeMarqueeNotice(""))
    }
}
