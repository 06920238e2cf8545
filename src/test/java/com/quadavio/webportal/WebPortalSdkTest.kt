/*
 * Robolectric tests that drive the web portal SDK against a local stub server: opening the portal
 * page and answering a share message sent through the JS bridge, querying red-dot and survey
 * state, handling a cut-short response body, and allowing browser opening only for some URLs. Each
 * test depends on init, which configures and initializes the webview core before the portal SDK.
 * Init also sets the language, server and token that later show up in built URLs. Results arrive
 * later or on other threads, so tests poll with await. Private fields are read by reflection to
 * reach the underlying WebView.
 */
package com.quadavio.webportal

import android.app.Activity
import android.os.Looper
import android.util.Base64
import com.quadavio.webportal.bean.SurveyState
import com.quadavio.webportal.bean.WebPortalRedDotState
import com.quadavio.webportal.callback.IWebPortalOpenBrowserCallback
import com.quadavio.webportal.callback.IWebPortalQueryStateCallback
import com.quadavio.webportal.callback.IWebPortalQuerySurveyStateCallback
import com.quadavio.webportal.request.RedDotRequestManager
import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail
import com.quadavio.webviewcore.engine.WebViewEngine
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge
import com.quadavio.webviewcore.webviewapp.WebViewApp
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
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
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class WebPortalSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A real Activity set up by Robolectric; it launches the portal and browser, and its shadow
     * records any started activity.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun init() {
        StubServer.start()
        WebViewSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn"), null)
        WebViewSdk.setContext(app)
        WebViewSdk.initSync()
        // Channel 1 and subChannel "2" reappear as channel=1&subChannel=2 in both expected URLs
        // below.
        WebPortalSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn").put("channel", 1).put("subChannel", "2"), null)
        WebPortalSdk.setContext(app)
        WebPortalSdk.getInstance().setLanguage("zh-cn")
        WebPortalSdk.getInstance().setServer("s1")
        WebPortalSdk.getInstance().setToken("tok-1")
        // A result of 0 is treated as a successful init; every test builds on it.
        assertEquals(0, WebPortalSdk.initSync())
    }

    /**
     * Polls take until it gives a non-null value or 10 seconds pass, idling the main looper
     * between tries so posted callbacks run. On timeout, value!! throws and fails the test.
     */
    private fun <T> await(take: () -> T?): T {
        val until = System.currentTimeMillis() + 10_000
        var value = take()
        while (value == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            value = take()
        }
        return value!!
    }

    /**
     * Uses getDeclaredField, so only fields declared on the receiver's own runtime class are
     * found, not inherited ones; the cast to T is unchecked.
     */
    private fun <T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun portalOpensItsTargetPageAndSharesAnImageFromThePage() {
        val results = mutableListOf<String>()
        WebPortalSdk.openWebPortal(host, "event", "{}", { r, c, _ -> results += "$r/$c" }, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver passed to get is null, so portalWebView is read as a static field.
        val wrapper = WebPortalSdk::class.java.getDeclaredField("portalWebView").apply { isAccessible = true }.get(null)!!
        val webView = wrapper.field<WebViewApp>("webViewApp").field<WebViewEngine>("mWebView").webView
        // Query values map to init settings: language as lang, server as server, token as
        // u8_token.
        assertEquals("https://h5.webview.example/webview/portal.html?channel=1&subChannel=2&platform=Android&lang=zh-cn&server=s1&u8_token=tok-1",
            shadowOf(webView).lastLoadedUrl)

        // The bytes start with the four-byte PNG signature. They are encoded URL-safe, unpadded
        // and unwrapped, so the file check below passes only if the SDK decodes that variant back
        // to the same bytes.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3, 4, 5)
        val image = "data:image/png;base64," + Base64.encodeToString(png, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val bridge = shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge
        // The data field is itself a stringified JSON object nested inside the message, and "cb"
        // names the JS function the reply must call.
        bridge.postMessage(JSONObject().put("type", "share").put("callback", "cb")
            .put("data", JSONObject().put("channel", 0).put("image", image).put("title", "t").toString()).toString())
        // The reply has the form javascript:cb('<json>'), which the next line strips down to the
        // JSON.
        val reply = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.startsWith("javascript:cb(") } }
        val status = JSONObject(reply.removePrefix("javascript:cb('").removeSuffix("')"))
        // Only requires status and errorCode to agree, not any particular value.
        assertEquals(status.getInt("status"), status.getInt("errorCode"))
        assertArrayEquals(png, File(app.externalCacheDir, "hgShareImgCache.png").readBytes())

        WebPortalSdk.closeWebPortal()
        shadowOf(Looper.getMainLooper()).idle()
        WebPortalSdk.openWebPortal(host, "event", "{}", { r, c, _ -> results += "$r/$c" }, null)
        // Across both opens, no callback may have reported result 1.
        assertTrue(results.none { it.startsWith("1/") })
        WebPortalSdk.closeWebPortal()
    }

    @Test
    fun redDotAndSurveyStatusComeFromTheServerAndUnknownInputIsRefused() {
        val states = mutableListOf<WebPortalRedDotState>()
        WebPortalSdk.queryRedDotState("event", IWebPortalQueryStateCallback { synchronized(states) { states += it } })
        // Both queries run at once and may call back on other threads, hence the synchronized
        // list.
        WebPortalSdk.queryRedDotState("nothing", IWebPortalQueryStateCallback { synchronized(states) { states += it } })
        await { synchronized(states) { states.takeIf { it.size == 2 } } }
        // Sorting by status puts the known target first, because its status is lower than the 1002
        // given for the unknown target "nothing".
        val (unknown, event) = states.sortedBy { it.status }.let { it[1] to it[0] }
        assertEquals(1002, unknown.status)
        assertEquals(true to 2, event.redDot to event.redDotCount)

        var survey: Pair<Int, List<SurveyState>>? = null
        // The unknown id sv-9 is expected back as not answered, not dropped.
        WebPortalSdk.querySurveyStatus(listOf("sv-1", "sv-2", "sv-9"), IWebPortalQuerySurveyStateCallback { code, list -> survey = code to list })
        val (code, list) = await { survey }
        assertEquals(0, code)
        assertEquals(mapOf("sv-1" to true, "sv-2" to false, "sv-9" to false), list.associate { it.surveyId to it.isAnswered })
        WebPortalSdk.querySurveyStatus(emptyList<String>(), IWebPortalQuerySurveyStateCallback { c, _ -> survey = c to emptyList() })
        // No await here, so the empty list must be refused with 1001 before querySurveyStatus
        // returns.
        assertEquals(1001, survey!!.first)
    }

    @Test
    fun aResponseBodyCutShortStillAnswersSurveyAndRedDotWithANetError() {
        // Under /cut/ the handler declares a 100-byte body but closes without sending it, so
        // clients see a truncated response.
        StubServer.start().handle("/cut/") { it.requestBody.readBytes(); it.sendResponseHeaders(200, 100); it.close() }
        val config = WebPortalConfigManager.getConfig()
        val event = WebPortalConfigManager.getTargetConfig("event")
        // The config objects are shared state, so the originals are saved and restored in finally.
        val (surveyHost, redDotUrl) = config.surveyStateHost to event.redDotUrl
        config.surveyStateHost = "https://survey.webview.example/cut"
        event.redDotUrl = "https://portal.webview.example/cut/event"
        try {
            var survey: Int? = null
            var redDot: Int? = null
            WebPortalSdk.querySurveyStatus(listOf("sv-1"), IWebPortalQuerySurveyStateCallback { code, _ -> survey = code })
            RedDotRequestManager.requestRedDotState("event") { redDot = it.status }
            // The same cut-short body gives 1003 for the survey query and 1100 for the red-dot
            // query.
            assertEquals(1003 to 1100, await { survey } to await { redDot })
        } finally {
            config.surveyStateHost = surveyHost
            event.redDotUrl = redDotUrl
        }
    }

    @Test
    fun browserOpensOnlyHttpsUrlsOfWhiteListedDomainsWithTheEnvAppended() {
        val log = mutableListOf<String>()
        val callback = object : IWebPortalOpenBrowserCallback {
            override fun onUrlInvalid(url: String?) { log += "invalid" }
            override fun onLoadSuccess() {}
            override fun onLoadFailed(detail: MiniWebViewLoadFailedDetail?) {}
            override fun onOpenFailed(msg: String?) { log += "openFailed" }
            override fun onClose() { log += "close" }
        }
        WebPortalSdk.openBrowser(host, "http://h5.webview.example/p", "{}", callback)
        WebPortalSdk.openBrowser(host, "https://evil.example/p", "{}", callback)
        // Plain http fails to open, while https on an unlisted domain is reported as an invalid
        // URL.
        assertEquals(listOf("openFailed", "invalid"), log)
        assertNull(shadowOf(host).nextStartedActivity)

        WebPortalSdk.openBrowser(host, "https://h5.webview.example/webview/mini.html?lang=en", "{}", callback)
        // The existing query is kept and parameters are appended after it; platform is lowercase
        // "android" here, unlike "Android" in the portal URL.
        assertEquals("https://h5.webview.example/webview/mini.html?lang=en&platform=android&channel=1&subChannel=2&server=s1&u8_token=tok-1",
            shadowOf(host).nextStartedActivity.getStringExtra("url"))
    }
}
