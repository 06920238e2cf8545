/*
 * Robolectric tests of the customer service SDK. They cover the language default by region,
 * filling the page URL and handling bridge messages in the mini web view, and refusing opens that
 * lack a context or game name. init() sets up the web view SDK first, then the customer service
 * SDK, and records every result code the SDK reports in results. The language lives in
 * GlobalConfigManager across tests, so it is cleared after each one.
 */
package com.quadavio.customerservice.cn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.quadavio.customerservice.cn.config.GlobalConfigManager
import com.quadavio.webviewcore.R
import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomerServiceSDKTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<Int>()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun init() {
        WebViewSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn"), null)
        WebViewSdk.setContext(app)
        WebViewSdk.initSync()
        CustomerServiceSDK.setupGlobalConfig(JSONObject().put("region", "cn").put("channel", 1))
        CustomerServiceSDK.setContext(app)
        CustomerServiceSDK.initSync()
        CustomerServiceSDK.registerCustomerServiceCallback(object : CustomerServiceCallback {
            override fun onResult(code: Int) { results += code }
        })
    }

    @After
    fun forgetTheLanguage() {
        // Resets the shared language so the next test's region default is not masked by this one.
        GlobalConfigManager.language = ""
    }

    @Test
    fun sgRegionWithoutALanguageDefaultsToEnglish() {
        // Runs without init(). The region alone sets the language when none was given.
        CustomerServiceSDK.setupGlobalConfig(JSONObject().put("region", "sg"))
        assertEquals("en-us", GlobalConfigManager.language)
    }

    @Test
    fun openFillsTheUrlTemplateAndOpensItsJsMethodsInTheMiniWebView() {
        init()
        CustomerServiceSDK.setLanguage("en-us")
        // The token's "+" and "/" must appear percent-encoded in the URL.
        CustomerServiceSDK.setU8Token("a+b/c")
        CustomerServiceSDK.setServerId("s1")
        CustomerServiceSDK.openCustomerService(host)

        // Opening only starts an intent carrying the URL. The test then builds the mini web view
        // activity from that same intent.
        val intent: Intent = shadowOf(host).nextStartedActivity
        val url = "https://cs.webview.example/webview/cs.html?game=endfield&lang=en-us&token=a%2Bb%2Fc&server=s1"
        assertEquals(url, intent.getStringExtra("url"))
        val controller = Robolectric.buildActivity(MiniWebViewActivity::class.java, intent).setup()
        val webView = controller.get().findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as WebView
        // Robolectric loads no page, so onPageFinished is called by hand before the bridge is
        // used.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        val bridge = shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge

        bridge.postMessage("""{"type":"getUnreadMessage","callback":"cb"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The page's callback cb receives the unread count of 0.
        assertEquals("javascript:cb('{\"count\":0}')", shadowOf(webView).lastEvaluatedJavascript)
        // openIM starts a VIEW intent for the given URL from the application context.
        bridge.postMessage("""{"type":"openIM","data":"{\"url\":\"https://im.example/chat\"}"}""")
        val im = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, im.action)
        assertEquals("https://im.example/chat", im.dataString)

        controller.destroy()
        // Destroying the activity reports close success, and it is the only result of this test.
        assertEquals(listOf(SDK_CODE_CLOSE_SUCCESS), results)
    }

    @Test
    fun openIsRefusedWithoutContextOrGameNameAndOpensNothingWithoutAnActivity() {
        init()
        CustomerServiceSDK.openCustomerService(null)
        CustomerServiceSDK.openCustomerServiceWithGameName(host, "")
        // A null context reports -1, and an empty game name reports the parameter error.
        assertEquals(listOf(-1, SDK_CODE_OPEN_FAILED_PARAM_ERROR), results)
        // With the application context instead of an activity, nothing is started on either
        // context.
        CustomerServiceSDK.openCustomerServiceWithGameName(app, "g")
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
