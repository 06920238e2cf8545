/*
 * Drives WebViewService through its game-command entry points against a Robolectric activity. The
 * game and event-log services are dynamic proxies that record what the service sends to the game
 * and what it reports. setUp loads the production config and the one-channel config before
 * service.init runs. Each test then issues commands, runs the main looper and waits for background
 * work, and checks the recorded replies, the listeners and the bulletin page. Messages to the game
 * sit in a list guarded by its own lock, and sent() drains it so each assertion sees only what
 * arrived since the last drain.
 */
package com.quadavio.cloud.webview

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.quadavio.bulletin.BulletinSdk
import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.engine.WebViewEngine
import com.quadavio.webviewcore.webviewapp.WebViewApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.lang.reflect.Proxy

/** WebViewService as the app joins it: SDKs set up from the one-channel config, pages opened, red dots and game replies. */
@RunWith(RobolectricTestRunner::class)
class WebViewServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each message to the game is flattened from arguments 0, 2, 3 and 4 as "name/id/data/status",
     * for example "OnCloudBulletinEvent/7/{...}/SUCCESS" for a command with event id 7; argument 1
     * is left out.
     */
    private val toGame = mutableListOf<String>()
    private val reported = mutableListOf<Any?>()
    private val service = WebViewService_Factory.newInstance(
        proxy(IGameService::class.java) { name, args -> if (name == "sendMessageToGame") synchronized(toGame) { toGame += "${args[0]}/${args[2]}/${args[3]}/${args[4]}" } },
        proxy(IEventLogService::class.java) { name, args -> if (name == "reportBusinessException") reported += args[0] })

    /**
     * Builds an implementation of the interface that passes each call's method name and arguments
     * to on and returns null; Proxy hands a no-argument call a null array, which is replaced by an
     * empty one.
     */
    private fun <T> proxy(type: Class<T>, on: (String, Array<Any?>) -> Unit): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args -> on(m.name, args ?: arrayOf()); null })

    /**
     * The default event id 7 is the id the expected error replies carry back.
     */
    private fun command(data: String, eventId: Int = 7) = AppCommandModel(eventId, "CloudBulletinEvent", data)

    private fun sent(): List<String> = synchronized(toGame) { toGame.toList().also { toGame.clear() } }

    /**
     * Polls done until it holds, running queued main-looper tasks and sleeping 20 ms between
     * checks so work on other threads can advance; fails with "timed out" after 10 s.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Before
    fun setUp() {
        // The server starts, then the application and runtime config are set, and only then is the
        // one-channel config loaded and the service initialised; readAssetFile's result is forced
        // with !!, so a missing app_config.json fails setUp.
        StubServer.start()
        ContextHolder.setApplication(app)
        RuntimeConfigManager.environment = AppEnv.PROD
        RuntimeConfigManager.game = CloudGame.Endfield
        RuntimeConfigManager.localAppConfig =
            LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        OneChannelConfigHelper.load(app, AppEnv.PROD)
        service.init(app)
    }

    @Test
    fun redDotsReachHomeAndGameAndTheGatePopupOpens() {
        var homeRedDot: Boolean? = null
        service.registerHomeBulletinRedDotListener { homeRedDot = it }
        service.onCloudBulletinEvent(host, command("""{"method":"Constructor"}"""))
        // The Constructor command registers the game first; the token and server id set here
        // reappear in the page URL checked below.
        service.setU8Token("u8-1")
        service.setServerId("s1")
        val gate = """BulletinEvent/0/{"eventCode":0,"data":{"target":"gate","showRedDot":true,"showPopup":true}}/SUCCESS"""
        // The home red dot comes through the listener and the gate message through the game proxy,
        // possibly on other threads, so the test waits for both.
        idleUntil { homeRedDot != null && synchronized(toGame) { gate in toGame } }
        assertEquals(true, homeRedDot)
        // The service shortens the user-action report interval of the one-channel node to 10 s.
        assertEquals(10_000L, WebViewConfig.getCoreConfig().userActionNotifyInterval)
        assertEquals(listOf(gate), sent())

        // The game registers again: the cached gate red dot is replayed and its popup opens.
        service.onCloudBulletinEvent(host, command("""{"method":"Constructor"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(gate), sent())
        assertTrue(service.isBulletinOpening(host))
        // The page's WebView is reached through the private fields BulletinSdk.bulletinWebView
        // (static), its webViewApp and WebViewApp.mWebView, so renaming any of them breaks this
        // test.
        val wrapper = BulletinSdk::class.java.getDeclaredField("bulletinWebView").apply { isAccessible = true }.get(null)!!
        val webApp = wrapper.javaClass.getDeclaredField("webViewApp").apply { isAccessible = true }.get(wrapper) as WebViewApp
        val engine = WebViewApp::class.java.getDeclaredField("mWebView").apply { isAccessible = true }.get(webApp) as WebViewEngine
        // server=s1 and u8_token=u8-1 in the URL come from setServerId and setU8Token above.
        assertEquals("https://h5.webview.example/webview/bulletin.html?channel=1&subChannel=1&platform=Android&lang=zh-cn&server=s1&u8_token=u8-1",
            shadowOf(engine.webView as WebView).lastLoadedUrl)
        service.closeOpenedPages()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isBulletinOpening(host))
    }

    @Test
    fun badGameCommandsGetTheirErrorRepliesAndAreReported() {
        val mask = mutableListOf<Boolean>()
        service.registerCloudMaskOpenListener { mask += it }
        // Four bad commands give three replies, in order: one for the Open with non-JSON params,
        // one for the unknown Seek method and one for the empty open-protocol command; the
        // non-JSON command gets none. The replies are checked without idling, so they are sent on
        // the calling thread.
        service.onCloudBulletinEvent(host, command("""{"method":"Open","params":"not json"}"""))
        service.onCloudBulletinEvent(host, command("""{"method":"Seek"}"""))
        service.onCloudBulletinEvent(host, command("not json"))
        service.onCloudOpenGameProtocol(host, command("{}"))
        assertEquals(listOf(
            """OnCloudBulletinEvent/7/{"code":1,"errorCode":1}/SUCCESS""",
            "CloudBulletinEvent/7/{}/COMMAND_NOT_SUPPORTED",
            """OnOpenGameProtocol/7/{"code":12,"msg":{"code":1}}/SUCCESS"""), sent())
        // The bad open params, the non-JSON command and the missing protocol type are reported.
        assertEquals(3, reported.size)
        // The mask listener receives true and then false, so it ends at false.
        assertEquals(listOf(true, false), mask)
        assertFalse(service.isBulletinOpening(host))
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }
}
