/*
 * Exercises the push NotificationSDK singleton end to end against StubServer, which each test
 * starts before init. PushService.publish reports how many subscribers a message reached. Each
 * test subscribes with a listener that appends to a synchronized list, then polls with until(),
 * which drains the main looper between checks so posted callbacks run. publish returns 1 only once
 * the server holds the subscription, so waiting on that count orders each step after the subscribe
 * request has landed. release() after each test undoes init so the next start() sees the same
 * return codes.
 */
package com.quadavio.push

import android.os.Looper
import com.quadavio.push.runtime.PushActivityManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PushService
import stubs.server.StubServer
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class NotificationSDKTest {
    /**
     * The shared singleton from getInstance; start() and release() must pair up, or the next
     * test's init sequence would meet leftover state.
     */
    private val sdk = NotificationSDK.getInstance()
    /**
     * Synchronized because listeners may append from a thread other than the test thread while
     * until() reads the list.
     */
    private val received = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Checks every 20 ms for up to 20 s, idling the Robolectric main looper each round so
     * main-thread posts run; once the deadline passes it fails with the given label.
     */
    private fun until(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Before
    fun start() {
        StubServer.start()
        // The order of these three calls matters: "us" is refused with -100, the first "cn" init
        // returns 0, and a repeated init returns -201.
        assertEquals(-100, sdk.init(RuntimeEnvironment.getApplication(), "us"))
        assertEquals(0, sdk.init(RuntimeEnvironment.getApplication(), "cn"))
        assertEquals(-201, sdk.init(RuntimeEnvironment.getApplication(), "cn"))
    }

    @After
    fun release() = sdk.release()

    @Test
    fun subscribedMessagesArriveUntilUnsubscribed() {
        // the manifest names ApplicationProvider under its authority; made, it starts activity tracking
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.quadavio.cloud.endfield.push.ApplicationProvider")!!.close()
        assertNotNull(PushActivityManager.getApplication())
        // A null listener gives -105 and registers nothing. The same topic is then accepted once
        // with a listener, and a duplicate subscription gets -202.
        assertEquals(-105, sdk.subscribe("mq", "notice", hashMapOf(), 1, "", null))
        assertEquals(0, sdk.subscribe("mq", "notice", hashMapOf<String, Any>("lang" to "en"), 1, "") { received += it })
        assertEquals(-202, sdk.subscribe("mq", "notice", hashMapOf<String, Any>("lang" to "en"), 1, "") { })
        // Publishes made before the subscription lands reach no one and return 0, so received ends
        // up with exactly one "hello".
        until("the subscription") { PushService.publish("mq", "notice", "hello") == 1 }
        until("the message") { received.isNotEmpty() }
        assertEquals(listOf("hello"), received)

        assertEquals(0, sdk.unSubscribe("mq", "notice"))
        // requests run one at a time: the next subscription waits for the unsubscription's answer
        assertEquals(0, sdk.subscribe("mq", "notice2", hashMapOf(), 1, "") { received += it })
        until("the next subscription") { PushService.publish("mq", "notice2", "next") == 1 }
        // Once the unsubscription has been answered, the old topic has no subscribers, so "late"
        // never reaches received.
        assertEquals(0, PushService.publish("mq", "notice", "late"))
        until("the next message") { received.size == 2 }
        assertEquals(listOf("hello", "next"), received)
    }

    @Test
    fun aSubscriptionNeedsNoFilterMap() {
        assertEquals(0, sdk.subscribe("mq", "nofilter", null, 0, "") { received += it })
        until("the subscription") { PushService.publish("mq", "nofilter", "hi") == 1 }
        until("the message") { received.isNotEmpty() }
    }

    @Test
    fun aDroppedSocketReconnectsAndSubscribesAgain() {
        assertEquals(0, sdk.subscribe("mq", "drop", hashMapOf(), 0, "") { received += it })
        until("the subscription") { PushService.publish("mq", "drop", "first") == 1 }
        until("the first message") { received.size == 1 }

        // Closing the server-side sockets makes the SDK reconnect and send its subscription again;
        // until() keeps publishing until the new socket holds it.
        PushService.dropConnections()
        until("the subscription on a new socket") { PushService.publish("mq", "drop", "second") == 1 }
        until("the second message") { received.size == 2 }
        assertEquals(listOf("first", "second"), received)
    }
}
