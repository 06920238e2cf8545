/*
 * Drives the client that RetrofitFactory.createServer builds through the Probe interface, against
 * a StubServer handler in the companion object. The handler records each request as a Seen,
 * recomputes its HMAC signature and answers with a forced alwaysCode, 11121 when x-timestamp is
 * more than 60 seconds from its own skewed clock, or else the code asked for in the query. setUp
 * stores the session id, the cloud-server config and the server time offset that the client reads
 * for its headers and signature, and it resets the handler's shared state. Tests that subscribe
 * asynchronously poll with idleUntil, which drains the main looper between checks.
 */
package com.quadavio.cloud.core.retrofit

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.CloudServerConfig
import com.quadavio.cloud.config.model.RemoteAppConfig
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.retrofit.response.BaseGameResponse
import com.quadavio.cloud.core.retrofit.response.HttpErrorBean
import com.quadavio.cloud.core.retrofit.response.HttpErrorType
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import com.quadavio.cloud.core.retrofit.response.RetrofitCloudQueueObserver
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.coreui.R
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.utils.CommonErrorHandler
import com.quadavio.cloud.coreui.utils.DialogUtils
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import stubs.server.StubServer
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/** Requests of the cloud-server client (RetrofitFactory.createServer) against a local handler. */
@RunWith(RobolectricTestRunner::class)
class CloudRequestTest {

    /**
     * The query parameters are declared b before a, and isSigned sorts the query before hashing,
     * so the signature matches only if the client signs the sorted form; code defaults to 0, which
     * the handler answers as success.
     */
    interface Probe {
        @POST("/core-test/sign")
        fun post(@Query("b") b: String, @Query("a") a: String, @Body body: Map<String, String>): Observable<BaseGameResponse>

        @GET("/core-test/get")
        fun get(@Query("code") code: Int = 0): Observable<BaseGameResponse>
    }

    /** What the handler saw: headers, and whether the signature followed the rule. */
    class Seen(val path: String, val headers: Map<String, String>, val signed: Boolean)

    private val probe = RetrofitFactory.createServer("https://game-config.example", 10).create(Probe::class.java)

    @Before
    fun setUp() {
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
        /**
         * The session id becomes the Bearer value of Authorization, and that whole header is the
         * HMAC key in isSigned.
         */
        MMKVWrapper.putString(MMKVKey.SESSION_ID.key, "sid-1")
        /**
         * The serverAppCode "app-9" is what the client must send as x-app-code.
         */
        RuntimeConfigManager.remoteConfig = RemoteAppConfig(cloudServer = CloudServerConfig("https://game-config.example", "app-9"))
        /**
         * Passing the current local seconds resets the offset that an earlier skew test moved, so
         * the client's timestamps start in line with the handler's unskewed clock.
         */
        DateUtils.updateServerTimeDiff(System.currentTimeMillis() / 1000)
        /**
         * These companion fields are static and outlive each test, so they are reset here.
         */
        seen.clear()
        serverSkew = 0
        alwaysCode = null
    }

    @Test
    fun signedRequestFollowsTheSigningRule() {
        // The query goes out as b=2&a=1; the handler rebuilds it as a=1&b=2 before checking the
        // signature.
        val response = probe.post("2", "1", mapOf("k" to "v")).blockingFirst()

        assertEquals(0, response.code)
        val request = seen.single()
        assertTrue(request.signed)
        assertEquals("Bearer sid-1", request.headers["authorization"])
        assertEquals("app-9", request.headers["x-app-code"])
        assertEquals("android", request.headers["x-client-platform"])
    }

    @Test
    fun skewedClockIsCorrectedAndRetriedOnce() {
        // With 3600 s of skew, the first request's x-timestamp is about an hour behind the
        // handler, so it gets 11121 and a fresh X-Timestamp; the client adjusts its offset and
        // sends once more with x-timestamp-retry-count 1, and that retry is correctly signed.
        serverSkew = 3600
        assertEquals(0, probe.get().blockingFirst().code)
        assertEquals(2, seen.size)
        assertEquals("1", seen[1].headers["x-timestamp-retry-count"])
        assertTrue(seen[1].signed)
        // The corrected server time must be within 2 seconds of local time plus 3600, which shows
        // that the offset came from the response header.
        assertTrue(abs(DateUtils.currentServerTimeSeconds() - (System.currentTimeMillis() / 1000 + 3600)) <= 2)

        // A code that keeps coming back is retried once only.
        seen.clear()
        // alwaysCode overrides the timestamp check, so even the correctly timed retry gets 11201;
        // two requests and the code passed through to the caller show the retry happens once.
        alwaysCode = 11201
        assertEquals(11201, probe.get().blockingFirst().code)
        assertEquals(2, seen.size)
    }

    @Test
    fun traceIdHeaderFollowsTheSubscriptionScope() {
        // A trace id given to subscribe is sent as x-client-trace-id, and without one the client
        // generates 32 lowercase hex characters; both calls run at once, so the test searches seen
        // instead of indexing it.
        RetrofitFactory.subscribe(probe.get(), collector(), "trace-1")
        RetrofitFactory.subscribe(probe.get(), collector())
        awaitRequests(2)

        val ids = seen.map { it.headers["x-client-trace-id"]!! }
        assertTrue(ids.contains("trace-1"))
        assertTrue(ids.first { it != "trace-1" }.matches(Regex("[0-9a-f]{32}")))
    }

    @Test
    fun versionTooLowIsShownAsADialog() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The handler shows error dialogs in this activity's fragment manager; the reply code
        // 12107 is expected to become the version-too-low message in a CommonDialog under the tag
        // "DialogUtils".
        val handler = CommonErrorHandler.asCommonErrorHandler(
            { DialogUtils.showDefaultSingleDialog(activity.supportFragmentManager, it) }, {})
        RetrofitFactory.subscribe(probe.get(12107), object : RetrofitCloudQueueObserver<BaseGameResponse>(handler) {
            override fun onSuccess(response: BaseGameResponse) = Unit
            override fun onFail(errorBean: HttpErrorBean) = Unit
        })
        awaitRequests(1)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("DialogUtils") != null }

        val dialog = activity.supportFragmentManager.findFragmentByTag("DialogUtils") as CommonDialog
        val message = dialog.requireView().findViewById<TextView>(R.id.tv_message).text.toString()
        assertEquals(activity.getString(R.string.dialog_message_version_too_low), message)
    }

    @Test
    fun otherErrorsReachTheirHandlerOrOnFail() {
        val results = CopyOnWriteArrayList<Any>()
        // The first handler never claims a code; the second records the code and data and claims
        // only 20001, so with the filter 20001 ends in onErrorCodeHandled.
        fun observer(filter: Boolean) = object : RetrofitCloudQueueObserver<BaseGameResponse>(
            { _, _ -> false }, { code, data -> results.add(code to data); code == 20001 }, filter) {
            override fun onSuccess(response: BaseGameResponse) { results.add("ok") }
            override fun onFail(errorBean: HttpErrorBean) { results.add(errorBean) }
            override fun onErrorCodeHandled(response: BaseGameResponse) { results.add("handled") }
        }
        // With the filter, a missing error_data still reaches the handler as an empty one.
        RetrofitFactory.subscribe(probe.get(20001), observer(true))
        // Two entries are expected in order: the handler's record with an empty ResponseErrorData,
        // then "handled" because the handler returned true.
        idleUntil { results.size == 2 }
        assertEquals(listOf(20001 to ResponseErrorData(), "handled"), results.toList())

        // Without it, the business code goes to onFail.
        results.clear()
        // observer(false) passes no filter, so the same reply is not given to the handler.
        RetrofitFactory.subscribe(probe.get(20001), observer(false))
        idleUntil { results.isNotEmpty() }
        // The bean carries 20001, the reply's empty msg and the business-exception type.
        assertEquals(HttpErrorBean(20001, "", HttpErrorType.BUSINESS_EXCEPTION.type), results.single())

        // An HTTP error keeps its status; a GET is sent twice (one retry).
        results.clear()
        seen.clear()
        // 500 makes the handler answer with HTTP 500 and a plain-text body instead of JSON.
        RetrofitFactory.subscribe(probe.get(500), observer(false))
        idleUntil { results.isNotEmpty() }
        assertEquals(500, (results.single() as HttpErrorBean).code)
        assertEquals(2, seen.size)
    }

    /**
     * The trace-id test only inspects seen, so this observer ignores every event.
     */
    private fun collector() = object : io.reactivex.observers.DisposableObserver<BaseGameResponse>() {
        override fun onNext(t: BaseGameResponse) = Unit
        override fun onError(e: Throwable) = Unit
        override fun onComplete() = Unit
    }

    private fun awaitRequests(count: Int) = idleUntil { seen.size >= count }

    /**
     * Fails with "timed out" after 10 seconds; the final idle runs work posted by the last
     * callback, such as committing the dialog fragment.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * The server thread appends while the test thread reads, hence a copy-on-write list.
         */
        val seen = CopyOnWriteArrayList<Seen>()

        /**
         * Written by the test thread and read by the server thread.
         */
        @Volatile
        var serverSkew = 0L

        /**
         * Overrides every reply code when not null, even for a correctly timed request.
         */
        @Volatile
        var alwaysCode: Int? = null

        /**
         * Runs once, when the companion is first loaded, so one handler under the "/core-test/"
         * prefix serves both Probe paths for the whole class.
         */
        init {
            StubServer.start().handle("/core-test/") { exchange ->
                val body = StubServer.body(exchange)
                // Header names are lowercased and only the first value is kept, so lookups here do
                // not depend on case.
                val headers = exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }
                seen.add(Seen(exchange.requestURI.path, headers, isSigned(exchange.requestMethod, exchange.requestURI.rawPath,
                    exchange.requestURI.rawQuery, headers, body)))
                val now = System.currentTimeMillis() / 1000 + serverSkew
                exchange.responseHeaders.set("X-Timestamp", now.toString())
                // Takes the text after "code=", or "0" when it is absent: "code=12107" gives
                // 12107, the POST query b=2&a=1 gives 0, and a request without a query also gives
                // 0.
                val asked = exchange.requestURI.rawQuery?.substringAfter("code=", "0")?.toIntOrNull() ?: 0
                val code = when {
                    alwaysCode != null -> alwaysCode!!
                    // A missing x-timestamp counts as 0, which is always more than 60 seconds off.
                    abs((headers["x-timestamp"]?.toLong() ?: 0) - now) > 60 -> 11121
                    else -> asked
                }
                if (code == 500) StubServer.reply(exchange, 500, "text/plain", "busy".toByteArray())
                else StubServer.json(exchange, """{"code":$code,"msg":""}""")
            }
        }

        /** HMAC-SHA256(METHOD\nPATH\nSORTED_QUERY\nTS\nSHA256_HEX(body)) keyed with Authorization. */
        private fun isSigned(method: String, path: String, query: String?, headers: Map<String, String>, body: String): Boolean {
            // For example "b=2&a=1" becomes "a=1&b=2"; a request without a query hashes an empty
            // line.
            val sortedQuery = query?.split("&")?.sorted()?.joinToString("&") ?: ""
            val bodyHash = hex(MessageDigest.getInstance("SHA-256").digest(body.toByteArray()))
            val canonical = "$method\n$path\n$sortedQuery\n${headers["x-timestamp"]}\n$bodyHash"
            val mac = Mac.getInstance("HmacSHA256")
            // The key is the full Authorization value, "Bearer sid-1", not the bare session id;
            // without that header the `!!` throws on the server thread.
            mac.init(SecretKeySpec(headers["authorization"]!!.toByteArray(), "HmacSHA256"))
            return hex(mac.doFinal(canonical.toByteArray())) == headers["x-signature"]
        }

        /**
         * Two lowercase hex digits per byte; a negative byte prints as its unsigned value, so -1
         * gives "ff".
         */
        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    }
}
