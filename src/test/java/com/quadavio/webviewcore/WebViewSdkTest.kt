package com.quadavio.webviewcore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.quadavio.webviewcore.bean.ActivePage
import com.quadavio.webviewcore.bean.MiniWebViewExtraConfig
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail
import com.quadavio.webviewcore.bean.WebViewAppExitDetail
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.cookie.WebViewCookieManager
import com.quadavio.webviewcore.engine.UserActionListener
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge
import com.quadavio.webviewcore.locale.FontDownloadManager
import com.quadavio.webviewcore.locale.LocaleManager
import com.quadavio.webviewcore.miniwebview.MiniWebView
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity
import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener
import com.quadavio.webviewcore.webviewapp.IPreloadCallback
import com.quadavio.webviewcore.webviewapp.PreloadManager
import com.quadavio.webviewcore.webviewapp.WebViewApp
import com.quadavio.webviewcore.webviewapp.WebViewAppEventListener
import com.quadavio.webviewcore.webviewapp.WebviewHttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class WebViewSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val page = "https://h5.webview.example/webview/mini.html"

    @Before
    fun init() {
        StubServer.start()
        WebViewSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn"), null)
        WebViewSdk.setContext(app)
        WebViewSdk.setIsCloud(true)
        assertEquals(0, WebViewSdk.initSync())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the font of webviewconfig.json to land in the font cache. */
    private fun awaitFont(): File {
        val font = File(FontDownloadManager.fontCachePath, "HGFont.ttf")
        val expected = File("stubs/server/webview/font/HGFont.ttf").length()
        val until = System.currentTimeMillis() + 20_000
        while (!(font.exists() && font.length() == expected) && System.currentTimeMillis() < until) Thread.sleep(50)
        assertEquals(expected, font.length())
        return font
    }

    @Test
    fun initReadsTheAssetConfigDownloadsFontsAndSetsTheAccountCookie() {
        assertTrue(WebViewConfig.getMiniWebViewConfig().whiteList.contains("webview.example"))
        assertEquals(1, WebViewConfig.getWebViewAppConfig().loadingStyle)
        assertEquals("zh-cn", LocaleManager.getInstance().curLanguage)
        awaitFont()

        WebViewAccountHelper.setAccountToken("tok-1")
        WebViewCookieManager.syncCookies(WebView(app))
        assertTrue(CookieManager.getInstance().getCookie("https://webview.example").contains("hg_account_token=tok-1"))
        WebViewAccountHelper.clearAccountToken()
        assertNull(WebViewCookieManager.getCookie("hg_account_token"))
        assertFalse(CookieManager.getInstance().getCookie("https://webview.example").orEmpty().contains("tok-1"))
    }

    @Test
    fun setupSdkConfigTakesTheMiniWebViewConfigItIsGiven() {
        WebViewSdk.isInit = false
        try {
            val account = JSONObject().put("token_cookie_key", "tk").put("token_cookie_path", "/")
            WebViewSdk.setupSDKConfig("dev", JSONObject(), JSONObject().put("account", account))
            assertEquals("tk", WebViewConfig.getMiniWebViewConfig().tokenCookieKey)
        } finally {
            WebViewSdk.isInit = true
            WebViewSdk.needReadAssetsConfig = true
            WebViewConfig.readConfigFromAssets(app)
        }
    }

    private class Events : MiniWebViewEventListener {
        val log = mutableListOf<String>()
        override fun onLoadSuccess() { log += "success" }
        override fun onLoadFailed(detail: MiniWebViewLoadFailedDetail) { log += "failed:${detail.errorCode}" }
        override fun onOpenFailed(msg: String?) { log += "openFailed" }
        override fun onClose() { log += "close" }
    }

    private fun openMini(events: Events, ext: MiniWebViewExtraConfig? = null) =
        Robolectric.buildActivity(Activity::class.java).setup().get().let { host ->
            val config = WebViewConfig.MiniWebViewConfigBuilder().setOrientation(Constants.ScreenOrientation.PORTRAIT).build()
            MiniWebView.open(host, page, config, ext, events)
            val intent: Intent = shadowOf(host).nextStartedActivity
            assertEquals(MiniWebViewActivity::class.java.name, intent.component!!.className)
            Robolectric.buildActivity(MiniWebViewActivity::class.java, intent).setup()
        }

    private fun webViewOf(activity: Activity) =
        activity.findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as WebView

    private fun findWebView(v: View): WebView? = v as? WebView
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findWebView(g.getChildAt(it)) } }

    private fun finishLoading(webView: WebView, url: String) {
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    @Test
    fun miniWebViewOpensLoadsRunsItsJsBridgeAndCloses() {
        val events = Events()
        var pinged: String? = null
        val controller = openMini(events, MiniWebViewExtraConfig().addJsMethod("ping") { pinged = it.data })
        val activity = controller.get()
        val webView = webViewOf(activity)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.web_loading).visibility)

        finishLoading(webView, page)
        assertEquals(listOf("success"), events.log)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.web_loading).visibility)

        val bridge = shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge
        bridge.postMessage("""{"type":"ping","data":"hi"}""")
        assertEquals("hi", pinged)

        bridge.postMessage("""{"type":"close"}""")
        idle()
        assertTrue(activity.isFinishing)
        controller.destroy()
        assertEquals(listOf("success", "close"), events.log)
    }

    @Test
    fun jsBridgeRunsOnlyForHttpsPagesOfWhiteListedTopDomains() {
        val calls = mutableListOf<String>()
        val webView = webViewOf(openMini(Events(), MiniWebViewExtraConfig().addJsMethod("ping") { calls += it.data }).get())
        val bridge = shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge
        for (url in listOf("https://a.b.webview.example/p", "https://evil.example/p", "http://h5.webview.example/p",
            "https://webview.example.evil.example/p")) {
            finishLoading(webView, url)
            bridge.postMessage("""{"type":"ping","data":"$url"}""")
        }
        assertEquals(listOf("https://a.b.webview.example/p"), calls)
    }

    @Test
    fun loadErrorsShowTheirPageAndReachTheListener() {
        val events = Events()
        val activity = openMini(events).get()
        val webView = webViewOf(activity)
        val request = mainFrameRequest(page, gesture = false)
        val client = shadowOf(webView).webViewClient
        client.onReceivedHttpError(webView, request, WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mini_web_net_error_ll).visibility)
        client.onReceivedHttpError(webView, request, WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", emptyMap(), null))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mini_web_net_other_error_ll).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mini_web_net_error_ll).visibility)
        assertTrue(activity.findViewById<TextView>(R.id.mini_web_net_other_error_text).text.contains("502"))
        assertEquals(listOf("failed:404", "failed:502"), events.log)
    }

    @Test
    fun mailAndPhoneLinksWithoutAnAppToOpenThemAreSkipped() {
        val webView = webViewOf(openMini(Events()).get())
        shadowOf(app).checkActivities(true)
        for (link in listOf("mailto:help@webview.example", "tel:10086")) {
            assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, mainFrameRequest(link, gesture = true)))
        }
    }

    private fun mainFrameRequest(url: String, gesture: Boolean) = object : WebResourceRequest {
        override fun getUrl() = android.net.Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun userActionMonitorReportsActivePagesEachInterval() {
        val reported = mutableListOf<ActivePage>()
        WebViewSdk.registerUserActionListener(UserActionListener { reported.addAll(it) })
        try {
            val webView = webViewOf(openMini(Events()).get())
            finishLoading(webView, page)
            (shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge).postMessage("""{"type":"active"}""")
            shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS)
            assertEquals(listOf(ActivePage("miniwebview", "", page)), reported)
        } finally {
            WebViewSdk.unregisterUserActionListener()
        }
    }

    @Test
    fun preloadLoadsQueuedUrlsOneAtATimeInAHiddenWebView() {
        val log = mutableListOf<String>()
        val callback = object : IPreloadCallback {
            override fun onPreloadStarted(url: String) { log += "start $url" }
            override fun onPreloadFinished(url: String) { log += "done $url" }
            override fun onPreloadFailed(url: String, error: Int) { log += "failed $url" }
        }
        val (a, b) = "https://h5.webview.example/webview/app.html" to "https://h5.webview.example/webview/portal.html"
        WebViewSdk.preload(a, callback)
        WebViewSdk.preload(b, callback)
        idle()
        assertEquals(listOf("start $a"), log)
        fun engineView() = (PreloadManager::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(null)
            as com.quadavio.webviewcore.engine.WebViewEngine).webView
        engineView().let { shadowOf(it).webViewClient.onPageFinished(it, a) }
        assertEquals(listOf("start $a", "done $a", "start $b"), log)
        assertEquals(b, shadowOf(engineView()).lastLoadedUrl)
        assertTrue(PreloadManager.isUrlPreloaded(a))
        assertFalse(PreloadManager.isUrlPreloaded(b))
    }

    @Test
    fun webAppShowsItsPageServesCachedFontsLocallyAndCloses() {
        val font = awaitFont()
        WebViewSdk.setAudioConfig("""{"volume":0.5}""")
        val log = mutableListOf<String>()
        val listener = object : WebViewAppEventListener {
            override fun onOpen() { log += "open" }
            override fun onWebViewCreated() { log += "created" }
            override fun onLoadingStart() { log += "loading" }
            override fun onPageLoadFinished() { log += "finished" }
            override fun onSchemeJump(url: String?) {}
            override fun onPageLoadError(reason: WebViewAppExitDetail?) { log += "error" }
            override fun onOpenFailed(reason: WebViewAppExitDetail?) { log += "openFailed" }
            override fun onClose(isActive: Boolean) { log += "close" }
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = "https://h5.webview.example/webview/app.html"
        val webApp = WebViewApp(url, null, listener)
        webApp.show(host)
        idle()
        assertEquals(listOf("created", "loading", "open"), log)
        val engine = WebViewApp::class.java.getDeclaredField("mWebView").apply { isAccessible = true }.get(webApp)
        val webView = (engine as com.quadavio.webviewcore.engine.WebViewEngine).webView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        idle()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("""window.WVSDK.ENV.volume={"volume":0.5}"""))

        val bridge = shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge
        bridge.postMessage("""{"type":"ready"}""")
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("finished", log.last())
        assertTrue(findWebView(host.fragmentManager.findFragmentByTag("WebViewApp").view!!) === webView)

        while (WebviewHttpServer.port == 0) Thread.sleep(20)
        bridge.postMessage("""{"type":"getResServerPort","callback":"cb"}""")
        idle()
        assertEquals("javascript:cb('{\"port\":${WebviewHttpServer.port}}')", shadowOf(webView).lastEvaluatedJavascript)
        val served = URL("http://localhost:${WebviewHttpServer.port}/font/HGFont.ttf").openConnection() as HttpURLConnection
        assertArrayEquals(font.readBytes(), served.inputStream.readBytes())
        val missing = URL("http://localhost:${WebviewHttpServer.port}/font/none.ttf").openConnection() as HttpURLConnection
        assertEquals(404, missing.responseCode)

        bridge.postMessage("""{"type":"close"}""")
        idle()
        assertEquals("close", log.last())
    }
}
