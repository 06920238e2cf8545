package com.quadavio.marquee

import com.quadavio.marquee.callback.MarqueeeMessageCallback
import com.quadavio.push.NotificationSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class MarqueeSDKTest {

    // the push SDK is one per process: leave it released for the next test
    @After
    fun release() = NotificationSDK.getInstance().release()
    private val sdk = MarqueeSDK.getInstance()

    @Test
    fun marqueeNoticesAreSubscribedAndUnsubscribedOverThePushSdkWithTheirFilters() {
        StubServer.start()
        sdk.setupSDKConfig("dev", null, null)
        sdk.init(RuntimeEnvironment.getApplication(), "cn", 7)
        val callback = MarqueeeMessageCallback { _, _ -> }
        val filter = HashMap<String, Any>()
        assertEquals(0, sdk.subscribeMarqueeNotice("marquee", "", filter, callback))
        assertEquals(mapOf("language" to "zh-cn", "platform" to "Android", "channel" to 7), filter)
        assertEquals(-104, sdk.subscribeMarqueeNotice("unknown", "", HashMap(), callback))
        assertEquals(-105, sdk.subscribeMarqueeNotice("marquee", "", HashMap(), null))
        assertEquals(0, sdk.unsubscribeMarqueeNotice("marquee"))
        assertEquals(-104, sdk.unsubscribeMarqueeNotice(""))
    }
}
