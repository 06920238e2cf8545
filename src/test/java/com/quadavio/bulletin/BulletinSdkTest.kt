/*
 * Robolectric tests of the bulletin SDK against a local stub server. They cover the red-dot and
 * popup state, the bulletin page's bridge messages, keeping a millisecond timestamp, and the disk
 * LRU cache's eviction and persistence. init() configures the web view SDK and then the bulletin
 * SDK before each test, and registers a listener that records red-dot changes and scheme jumps.
 * The page-driven test reaches the JavaScript bridge through the SDK's private fields, posts JSON
 * messages to it, and reads the page's replies from the WebView shadow's last evaluated script.
 */
package com.quadavio.bulletin

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.quadavio.bulletin.bean.Bulletin
import com.quadavio.bulletin.bean.BulletinRedDotResult
import com.quadavio.bulletin.bean.WebSyncInfoData
import com.quadavio.bulletin.repo.BulletinCacheManager
import com.quadavio.bulletin.repo.BulletinDiskLruCache
import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.engine.WebViewEngine
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge
import com.quadavio.webviewcore.webviewapp.WebViewApp
import java.io.File
import org.json.JSONObject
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
class BulletinSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Guarded by synchronized on the list itself, both in the listener and in the await condition
     * that reads it.
     */
    private val redDots = mutableListOf<String>()
    private val schemes = mutableListOf<String>()

    @Before
    fun init() {
        StubServer.start()
        WebViewSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn"), null)
        WebViewSdk.setContext(app)
        WebViewSdk.initSync()
        BulletinSdk.setupGlobalConfig("dev", JSONObject().put("region", "cn").put("channel", 1).put("subChannel", "2"), null)
        BulletinSdk.setContext(app)
        BulletinSdk.getInstance().setLanguage("zh-cn")
        // The bulletin SDK's initSync must return 0, or the test stops before any page work.
        assertEquals(0, BulletinSdk.initSync())
        BulletinSdk.registerBulletinEventListener(object : IBulletinEventListener {
            override fun onRedDotStateChange(result: BulletinRedDotResult) { synchronized(redDots) { redDots += result.toString() } }
            override fun onSchemeJump(schemeUrl: String?) { schemes += schemeUrl.orEmpty() }
        })
    }

    /**
     * Polls for up to 10 s. Each pass idles the main looper so posted UI work runs, then sleeps 20
     * ms for background work. The final assertTrue fails the test if the condition never became
     * true.
     */
    private fun await(what: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    /**
     * Reads a private field by reflection with an unchecked cast to T, so a wrong name or type
     * fails only at run time.
     */
    private fun <T> Any.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * Follows the static bulletinWebView through webViewApp and mWebView to the real WebView, then
     * fetches the interface registered as __JSBridge__. It only works after openBulletin has
     * created the page.
     */
    private fun bridge(): Pair<WebView, WebViewJsBridge> {
        val wrapper = BulletinSdk::class.java.getDeclaredField("bulletinWebView").apply { isAccessible = true }.get(null)!!
        val webView = wrapper.field<WebViewApp>("webViewApp").field<WebViewEngine>("mWebView").webView
        return webView to shadowOf(webView).getJavascriptInterface("__JSBridge__") as WebViewJsBridge
    }

    /**
     * Parses the SDK's JSON state for game_bulletin into a pair of (showRedDot, showPopup).
     */
    private fun redDot() = JSONObject(BulletinSdk.getRedDotState("game_bulletin")).let { it.getBoolean("showRedDot") to it.getBoolean("showPopup") }

    @Test
    fun redDotAndPopupFollowTheServerNoticesAndThePagesReadMarks() {
        // Setting the server starts the notice fetch, and the listener's first red-dot callback
        // marks it done.
        BulletinSdk.getInstance().setServer("s1")
        await { synchronized(redDots) { redDots.isNotEmpty() } }
        assertEquals(true to true, redDot())
        val results = mutableListOf<String>()
        // Each result is recorded as "result/code". The three opens that follow must produce
        // exactly the two results asserted below, in that order.
        BulletinSdk.openBulletin(host, "game_bulletin", { r, c, _ -> results += "$r/$c" }, null)
        shadowOf(Looper.getMainLooper()).idle()
        val (webView, bridge) = bridge()
        assertEquals("https://h5.webview.example/webview/bulletin.html?channel=1&subChannel=2&platform=Android&lang=zh-cn&server=s1",
            shadowOf(webView).lastLoadedUrl)
        BulletinSdk.openBulletin(host, "game_bulletin", { r, c, _ -> results += "$r/$c" }, null)
        BulletinSdk.openBulletin(host, "nothing", { r, c, _ -> results += "$r/$c" }, null)
        assertEquals(listOf("1/1", "1/0"), results)

        // The data field is itself a JSON string listing two online notices with different
        // versions and flags. The page's reply is evaluated as a call to the callback named cb.
        val sync = """{"type":"syncInfo","callback":"cb","data":"{\"key\":\"endfield_cn_1\",\"popupVersion\":2,\"updatedAt\":1765700000,\"onlineList\":[{\"cid\":\"n-101\",\"version\":1,\"needRedDot\":true,\"needPopup\":true},{\"cid\":\"n-102\",\"version\":3,\"needRedDot\":true}]}"}"""
        bridge.postMessage(sync)
        // The reply lists no notices yet. After this sync both the red dot and the popup are off.
        await { shadowOf(webView).lastEvaluatedJavascript == "javascript:cb('{\"list\":[]}')" }
        assertEquals(false to false, redDot())

        // Marks version 3 of n-102 as read, then repeats the sync under callback cb2, so the reply
        // can be told apart from the first one.
        bridge.postMessage("""{"type":"readBulletin","data":"{\"cid\":\"n-102\",\"version\":3}"}""")
        bridge.postMessage(sync.replace("\"cb\"", "\"cb2\""))
        await { shadowOf(webView).lastEvaluatedJavascript == "javascript:cb2('{\"list\":[\"n-102\"]}')" }
        // Reaches the SDK's private disk caches and takes the one stored under key 1, to check
        // what was persisted.
        val onDisk = BulletinCacheManager.getInstance().field<Map<Int, BulletinDiskLruCache>>("mDiskCacheMap")[1]!!
        assertTrue(onDisk.getIgnoreLru("n-102")!!.isRead)
        // n-101 was never marked read by the page, but it is stored as opened.
        assertTrue(onDisk.getIgnoreLru("n-101")!!.isOpen)
        assertFalse(onDisk.getIgnoreLru("n-101")!!.isRead)

        // Toast type 1 is sent to the page as a warn toast.
        BulletinSdk.showWebToast(1, "hi")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.WVSDK.API['toast']({type:\"warn\",message:\"hi\"})", shadowOf(webView).lastEvaluatedJavascript)
        // The scheme reaches the listener without any looper idling.
        bridge.postMessage("""{"type":"openGameScheme","data":"{\"url\":\"game://shop\"}"}""")
        assertEquals("game://shop", schemes.single())

        BulletinSdk.closeBulletin()
        shadowOf(Looper.getMainLooper()).idle()
        BulletinSdk.openBulletin(host, "game_bulletin", { r, c, _ -> results += "$r/$c" }, null)
        // After closeBulletin the next open reports 0 with a null code.
        assertEquals(listOf("1/1", "1/0", "0/null"), results)
        BulletinSdk.closeBulletin()
    }

    @Test
    fun syncInfoKeepsAMillisecondUpdatedAt() {
        val sync = WebSyncInfoData.parse("""{"key":"k","popupVersion":2,"updatedAt":1765700000123,"onlineList":[]}""")
        // A 13-digit updatedAt must come through as the same Long, with no loss from int or
        // seconds handling.
        assertEquals(1765700000123L, sync.updateAt)
    }

    @Test
    fun diskCacheDropsTheLeastRecentlyUsedNoticeAndKeepsTheRestAcrossReopening() {
        // Every notice is built the same way, so each cache entry has the same size.
        fun notice(cid: String) = Bulletin().apply { this.cid = cid; type = 1; isRead = true }
        // Measures the size of a single entry in a separate directory with a 1 MiB limit.
        val one = BulletinDiskLruCache(File(app.cacheDir, "lru-size"), 1, 1 shl 20).apply { put("a", notice("a")) }.size()
        val dir = File(app.cacheDir, "lru-test")
        // A limit of two and a half entries, so a third put must evict one.
        val max = one * 5 / 2
        val cache = BulletinDiskLruCache(dir, 1, max)
        cache.put("a", notice("a"))
        cache.put("b", notice("b"))
        // get marks "a" as recently used, while getIgnoreLru reads "b" without touching its place.
        // That leaves "b" least recently used, so it is the entry evicted when "c" is added.
        cache.get("a")
        cache.getIgnoreLru("b")
        cache.put("c", notice("c"))
        cache.flush()
        assertEquals(2 * one, cache.size())
        assertNull(cache.getIgnoreLru("b"))

        // Reopening the same directory with version 1 still finds "a" and "c", while version 2
        // does not see the old entries.
        val reopened = BulletinDiskLruCache(dir, 1, max)
        assertEquals("a", reopened.get("a")!!.cid)
        assertEquals("c", reopened.get("c")!!.cid)
        assertNull(BulletinDiskLruCache(dir, 2, max).get("a"))
    }
}
