/*
 * End-to-end Robolectric tests that start the app from its Launcher, log a user in against stub
 * services, and follow flows from the home screen. The flows are: account, scan login, payment and
 * logout; launch events and traces reaching an event collector; web pages opened from home; and an
 * integrity verdict at splash being reported. Each test wipes Hawk storage first, so it starts as
 * a fresh install. The helpers read collector batches filtered to the app's event log id, find the
 * URL loaded in the web app dialog, and pop the top activity off the launcher's own stack.
 */
package com.quadavio.cloud

import android.Manifest
import com.quadavio.cloud.core.model.BannerActionType
import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.endfield.Launcher
import com.quadavio.cloud.endfield.splash.SplashActivity
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.R
import com.quadavio.cloud.home.databinding.HomeActivityMainBinding
import com.quadavio.bulletin.BulletinRedDotManager
import com.quadavio.bulletin.BulletinSdk
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayFragment
import android.view.View
import org.junit.Assert.assertFalse
import com.quadavio.cloud.security.SecurityHandler
import com.quadavio.eventlog.EventLog
import com.quadavio.adtrack.generated.`AdPlugin$$GDTPlugin` as AdPlugin
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.scan.HGSDKScanAuthDialog
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment
import com.quadavio.scan.QrTestCodes
import com.quadavio.scan.ScanActivity
import com.quadavio.webviewcore.engine.WebViewEngine
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity
import com.quadavio.webviewcore.webviewapp.WebViewAppFragment
import com.uqm.crashsight.crashreport.CrashReport
import androidx.camera.lifecycle.ProcessCameraProvider
import com.quadavio.cloud.usercenter.StubCloudSession.hgPost as post
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.quadavio.cloud.endfield.score.DeviceScoreHelper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.EventCollectorService
import stubs.server.HGAccountService
import stubs.server.RemoteConfigService

/** APP-17 to APP-20 from the launcher, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Only the Hawk store is cleared here; MMKV and the stubs keep their state, and each test
        // logs in with its own phone number.
        com.orhanobut.hawk.Hawk.deleteAll()
    }

    /** The app's events the collector holds, after the app's event log has flushed. */
    private fun events(launcher: Launcher, until: (List<JSONObject>) -> Boolean): List<JSONObject> {
        // Each batch is a JSON object whose data array holds events. The events are flattened and
        // kept only when their #app_id is the app's event log id.
        fun received() = EventCollectorService.batches().flatMap { batch ->
            JSONObject(batch).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        }.filter { it.optString("#app_id") == "YOUR_CLOUD_EVENTLOG_APP_ID" }
        // Flushing on every poll pushes queued events to the collector rather than waiting for the
        // log's own schedule. The wait ends once until accepts the received list.
        launcher.waitFor("events") { EventLog.getInstance(app, "YOUR_CLOUD_EVENTLOG_APP_ID")!!.flush(); until(received()) }
        // The collector is read again after the wait, so the result can hold events that arrived
        // after the check passed.
        return received()
    }

    /** The URL loaded by the web app page (bulletin, web portal) shown over the top activity. */
    private fun webAppUrl(launcher: Launcher): String? = launcher.dialog(WebViewAppFragment::class.java)
        ?.let { ReflectionHelpers.getField<WebViewEngine>(it, "mWebView").webView }?.let { shadowOf(it).lastLoadedUrl }

    /** Finishes the top activity as its close button would, and forgets it. */
    private fun closeTop(launcher: Launcher) {
        launcher.top.finish()
        // Removing the last entry keeps the launcher's list in step, so launcher.top becomes the
        // activity underneath.
        launcher.activities.removeAt(launcher.activities.size - 1)
        launcher.idle()
    }

    /** APP-17: from home the user opens the HG profile, approves another device's scan login, leaves the HG checkout of a shop card unpaid, and logs out to the login page. */
    @Test
    fun loginServiceFromHome() {
        val launcher = Launcher()
        // toHome logs in with this phone number and returns the home activity. A non-empty stored
        // HG id shows that the login was saved.
        val home = launcher.toHome("13900000017")
        val hgId = MMKVWrapper.getString(MMKVKey.HG_ID.key, "")
        assertTrue(hgId.isNotEmpty())

        // User center: the account item opens the HG profile.
        launcher.click(home.findViewById(R.id.iv_user))
        // The user icon opens the user center, and its Account item then shows the HG profile
        // dialog, which is closed before going back home.
        launcher.clickText(home.window.decorView, "Account")
        val profile = launcher.waitDialog(HGSDKUserCenterFragment::class.java)
        launcher.click(profile.dialog!!.findViewById(com.quadavio.platform.hgsdk.R.id.hg_user_center_view_button_close))
        home.onBackPressedDispatcher.onBackPressed()
        launcher.idle()

        // Scan login: the camera reads another device's login QR code and the user approves it.
        val scanId = post("/general/v1/gen_scan/login", JSONObject().put("appCode", "pc-app")).getJSONObject("data").getString("scanId")
        // Camera permission is granted before the scanner opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        launcher.click(home.findViewById(R.id.iv_qr_code))
        assertTrue(launcher.top is ScanActivity)
        // Focus is given and the main looper's clock is advanced one second before any frame is
        // sent.
        launcher.top.onWindowFocusChanged(true)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Frames carrying a drawn QR code of the session's scan URL are delivered until
        // deliverFrame returns true.
        launcher.waitFor("camera") { ProcessCameraProvider.deliverFrame(QrTestCodes.draw(HGAccountService.scanUrl(scanId), 480, 20), 0) }
        launcher.waitFor("approval dialog") { (ShadowDialog.getLatestDialog() as? HGSDKScanAuthDialog)?.isShowing == true }
        launcher.clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Scan login auth button yes")
        // Polls the stub for the session status until it reads 0. An answer with no status reads
        // as -1 and keeps the wait going.
        launcher.waitFor("scan login") { post("/general/v1/scan_status", JSONObject().put("scanId", scanId)).optInt("status", -1) == 0 }
        // The scanner finishes itself after approval; closeTop then drops it from the launcher's
        // stack.
        assertTrue(launcher.top.isFinishing)
        closeTop(launcher)

        // Pay: a card from the shop opens the HG checkout for an unpaid order; the user cancels it.
        // (the HG stand-in's catalogue gets the shop's card)
        HGAccountService.PRODUCTS["trial_card_3d"] = arrayOf("3-day trial card", 100)
        launcher.click(home.findViewById(R.id.tv_recharge_btn))
        launcher.clickText(launcher.waitDialogWith("3-day trial card"), "3-day trial card")
        val checkout = launcher.waitDialog(HGSDKPayFragment::class.java)
        // Once the checkout is up, the stub holds an unpaid order for this user, and it stays
        // unpaid after cancelling.
        assertFalse(HGAccountService.isPaid(HGAccountService.lastOrderId("13900000017")!!))
        launcher.click(checkout.dialog!!.findViewById(com.quadavio.platform.hgsdk.R.id.hg_pay_view_button_cancel))
        // Cancelling asks for confirmation in a second dialog with the "Cancel pay" text.
        launcher.clickText(launcher.waitDialogWith("Cancel pay"), "Cancel pay")
        assertFalse(HGAccountService.isPaid(HGAccountService.lastOrderId("13900000017")!!))

        // Logout: cancelled, the user stays; confirmed, it goes back to the launcher, which asks for a login again.
        launcher.click(home.findViewById(R.id.iv_exit))
        launcher.clickText(launcher.waitDialogWith(app.getString(R.string.logout_cancel)), app.getString(R.string.logout_cancel))
        // After a cancelled logout, no confirm dialog is left and the stored HG id is unchanged.
        assertEquals(null, launcher.dialogWith(app.getString(R.string.logout_confirm)))
        assertEquals(hgId, MMKVWrapper.getString(MMKVKey.HG_ID.key, ""))
        launcher.click(home.findViewById(R.id.iv_exit))
        launcher.clickText(launcher.waitDialogWith(app.getString(R.string.logout_confirm)), app.getString(R.string.logout_confirm))
        // A confirmed logout returns to SplashActivity, which shows the HG login dialog, and the
        // stored HG id is cleared to empty.
        launcher.waitFor("launcher") { launcher.top is SplashActivity }
        launcher.waitDialog(HGSDKLoginFragment::class.java)
        assertEquals("", MMKVWrapper.getString(MMKVKey.HG_ID.key, ""))
    }

    /** APP-18: a launch leaves its steps, the trace spans and the app's public keys at the collector. */
    @Test
    fun launchEventsAndTracesReachTheCollector() {
        // The plugin's call log is shared across tests, so only calls made after this size count
        // for this launch.
        val ads = AdPlugin.CALLS.size
        val launcher = Launcher()
        launcher.toHome("13900000018")
        // The launch's START reaches the ad plug-in.
        launcher.waitFor("ad START") { "START" in AdPlugin.CALLS.drop(ads) }
        // This launch's id, also handed to the crash reporter.
        val launchId = CrashReport.getUserData()["launch_id"]!!
        // Waits until at least two trace events of this launch are at the collector, then keeps
        // only this launch's events.
        val events = events(launcher) { list -> list.count { it.optString("launch_id") == launchId && it.optString("#name") == "cloudgame_tech_trace" } >= 2 }
            .filter { it.optString("launch_id") == launchId }
        val names = events.map { it.getString("#name") }
        // Each main-process launch step must appear as an event named with the
        // cloudgame_launch_mainproc_ prefix.
        for (step in listOf("fetchconfig_result", "checkupdate_result", "login_hglogin", "login_hgresult", "login_exresult")) {
            assertTrue(step, "cloudgame_launch_mainproc_$step" in names)
        }
        // The game instance's properties are set once the config is fetched: the login steps carry them.
        assertTrue(events.filter { it.getString("#name").startsWith("cloudgame_launch_mainproc_login") }
            .all { it.getString("game") == "endfield" && it.getString("appcode") == "endfield_cloud" })
        // The last exchange-result event is used, and its quadavio_id must equal the stored HG id.
        val exchange = events.last { it.getString("#name") == "cloudgame_launch_mainproc_login_exresult" }
        assertEquals(MMKVWrapper.getString(MMKVKey.HG_ID.key, ""), exchange.getString("quadavio_id"))
        // APP-22: the exchange result carries the device score.
        assertEquals(DeviceScoreHelper.computeDeviceScore().toLong(), exchange.getLong("target_score"))
        // The first trace event of the launch must be of kind flow_start.
        val trace = events.first { it.getString("#name") == "cloudgame_tech_trace" }
        assertEquals("flow_start", trace.getString("kind"))
    }

    /** APP-19: from home the bulletin, customer service, web portal and mini web view open with their pages; download goes to the browser. */
    @Test
    fun webPagesOpenFromHome() {
        // The bulletin SDK is one object per process; it asks for red dots when the server changes and tells
        // only changes: this run starts as a new process would, with no server and no red dot.
        BulletinSdk.server = null
        // The static red-dot map is cleared by reflection, so no state from an earlier test hides
        // the change.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(BulletinRedDotManager::class.java, "redDotStateMap").clear()
        val launcher = Launcher()
        val home = launcher.toHome("13900000019")
        // The stand-in holds an unread cloud notice: the notice button shows its red dot.
        val redDot = ReflectionHelpers.getField<HomeActivityMainBinding>(home, "mViewBinding").vRedDotNotice
        // (the binding draws on the next frame: the clock moves on while waiting)
        launcher.waitFor("red dot") { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); redDot.visibility == View.VISIBLE }

        launcher.click(home.findViewById(R.id.iv_notice))
        // Waits until the web app dialog has loaded a URL. That URL must carry channel,
        // subChannel, platform, language, server and a token beginning "u8-".
        launcher.waitFor("bulletin") { webAppUrl(launcher) != null }
        assertTrue(webAppUrl(launcher)!!.startsWith("https://h5.webview.example/webview/bulletin.html?channel=1&subChannel=1&platform=Android&lang=zh-cn&server=1&u8_token=u8-"))
        // The home activity's webview service reports the bulletin as open.
        assertTrue(home.webviewService.isBulletinOpening(home))

        launcher.click(home.findViewById(R.id.iv_customer_service))
        launcher.waitFor("customer service") { launcher.top is MiniWebViewActivity }
        // Customer service opens in the mini web view activity with the page URL as its url extra,
        // carrying game, language and token.
        assertTrue(launcher.top.intent.getStringExtra("url")!!.startsWith("https://cs.webview.example/webview/cs.html?game=cloud_endfield&lang=zh-cn&token=u8-"))
        closeTop(launcher)

        launcher.click(home.findViewById(R.id.iv_download))
        // Download starts no activity of the app; the launcher records an outside intent whose
        // data is the download page.
        assertEquals("https://webview.cloudgame.example/page/endfield", launcher.outside.last().dataString)

        // OPEN_WEB_PORTAL loads the portal page in the same web app dialog, with the same query
        // parameters as the bulletin.
        home.handleBannerClick(BannerUi(1, "", BannerActionType.OPEN_WEB_PORTAL, "event", 5000))
        launcher.waitFor("portal") { webAppUrl(launcher)?.contains("portal") == true }
        assertTrue(webAppUrl(launcher)!!.startsWith("https://h5.webview.example/webview/portal.html?channel=1&subChannel=1&platform=Android&lang=zh-cn&server=1&u8_token=u8-"))

        // OPEN_IN_APP_BROWSER passes the banner's target unchanged as the mini web view's url
        // extra.
        home.handleBannerClick(BannerUi(2, "", BannerActionType.OPEN_IN_APP_BROWSER, "https://webview.cloudgame.example/webview/mini.html", 5000))
        launcher.waitFor("mini web view") { launcher.top is MiniWebViewActivity }
        assertEquals("https://webview.cloudgame.example/webview/mini.html", launcher.top.intent.getStringExtra("url"))
    }

    /** APP-20: with a remote config that blocks install-check hits, the splash verdict is reported and the launch goes on, as the splash passes no block handler. */
    @Test
    fun integrityVerdictAtSplashIsReported() {
        // The security config is set on the stub before launching and cleared in finally, so later
        // tests get the default.
        RemoteConfigService.security = """{"level":"block","blockMask":227}"""
        try {
            val launcher = Launcher()
            launcher.toHome("13900000020")
            val launchId = CrashReport.getUserData()["launch_id"]!!
            // Waits for this launch's SecurityHandler event at the collector, then takes the first
            // such event.
            val hit = events(launcher) { list -> list.any { it.optString("#name") == SecurityHandler.EVENT_NAME && it.optString("launch_id") == launchId } }
                .first { it.getString("#name") == SecurityHandler.EVENT_NAME && it.getString("launch_id") == launchId }
            // The hit is reported from the splash stage, with the same mask and hits text that the
            // crash reporter gets below.
            assertEquals("splash", hit.getString("stage"))
            assertEquals("native_unavailable", hit.getString("hits"))
            assertEquals("0x80", hit.getString("mask"))
            // The same hit goes to the crash reporter, tagged with this launch.
            val posted = CrashReport.getPostedExceptions().last()
            assertEquals("integrity check hit: mask=0x80, hits=native_unavailable", posted.message)
            assertEquals(launchId, posted.extra["launch_id"])
            // The launch still reaches HomeActivity after the hit, since nothing at splash blocks
            // it.
            assertTrue(launcher.top is HomeActivity)
        } finally {
            RemoteConfigService.security = null
        }
    }
}
