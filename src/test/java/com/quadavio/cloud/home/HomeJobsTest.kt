/*
 * Exercises the home screen's jobs through Launcher and the stub servers: the menu pages, a shop
 * purchase from HG order to delivery, the kept settings switches, the user center with paged
 * consumption history, and banner refresh on foreground. Each test starts with an empty Hawk store
 * and logs in with its own phone number. The advance helper moves looper time forward so delayed
 * posts and polls run. Process-wide objects such as AppForegroundManager, and stub switches such
 * as bannerVersion, are set by reflection or directly, and reset in finally blocks.
 */
package com.quadavio.cloud.home

import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.tools.AppForegroundManager
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.endfield.Launcher
import com.quadavio.cloud.home.banner.BannerPlaceEnum
import com.quadavio.cloud.home.banner.HomeBannerView
import com.quadavio.cloud.home.settings.SettingFragment
import com.quadavio.cloud.home.shop.ShopFragment
import com.quadavio.cloud.usercenter.UserCenterFragment
import com.quadavio.cloud.coreui.widget.CloudSwitch
import com.quadavio.cloud.usercenter.consume.ConsumeHistoryAdapter
import com.quadavio.cloud.usercenter.consume.ConsumeHistoryFragment
import com.quadavio.platform.hgsdk.R as HgR
import com.quadavio.cloud.endfield.splash.SplashActivity
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKBridgeFragment
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPagePayFragment
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayFragment
import com.quadavio.platform.hgsdk.module.scan.HGSDKNoBarTipsFragment
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity
import com.quadavio.webviewcore.webviewapp.WebViewAppFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.CloudApiStubService
import stubs.server.HGAccountService

/** APP-6 and APP-13 to APP-16 from the launcher, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /** Hawk keeps its store across the tests of one JVM: each test starts as a fresh install. */
    @Before
    fun freshInstall() {
        Hawk.deleteAll()
    }

    /** Lets [seconds] of app time pass (delayed posts, countdowns), then runs what is due. */
    private fun Launcher.advance(seconds: Long) {
        // Runs the main looper's scheduled tasks up to that point, then idle() builds any activity
        // those tasks started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        idle()
    }

    /** The page the web-app dialog on the top activity shows. */
    private fun Launcher.webAppPage(): String? =
        top.fragmentManager.fragments.lastOrNull { it is WebViewAppFragment }?.let { ReflectionHelpers.getField<String>(it, "targetUrl") }

    /** The user leaves the in-app browser with its Close button. */
    private fun Launcher.closeMiniWebView() {
        clickText(top.window.decorView, "Close")
        // Drops the finished browser activity so top falls back to the activity under it.
        activities.removeAll { it.isFinishing }
    }

    /** APP-6: the home screen's wallet card, banner and menu each reach their page; logout asks first. */
    @Test
    fun homeMenuOpensEachPage() {
        val launcher = Launcher()
        val home = launcher.toHome("13900139006")
        fun v(id: Int): View = home.findViewById(id)
        // Each poll moves one second on, so a banner that loads after a delay gets its time to
        // show.
        launcher.waitFor("the banner") { launcher.advance(1); v(R.id.v_banner).visibility == View.VISIBLE }
        assertTrue(launcher.screen(), launcher.screen().contains("Protocol time 0 min Free time 60 min"))
        // An operator's marquee message reaches the home screen with the next message poll.
        val marquee = com.google.gson.JsonObject().apply { addProperty("content", "Maintenance at 02:00"); addProperty("display_count", 2) }
        // The message is addressed to the HG id the login stored in MMKV; an empty id would
        // address nobody.
        CloudApiStubService.postMessage(MMKVWrapper.getString(MMKVKey.HG_ID.key, ""), 3, 0, marquee)
        // 61 seconds take the app past the next message poll, so the posted marquee gets fetched.
        launcher.advance(61)
        launcher.waitFor("the marquee") {
            // The marquee window animates, so each round gives it 100 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            launcher.windowTexts().contains("Maintenance at 02:00")
        }

        launcher.click(v(R.id.iv_notice))
        // The notice opens as a web-app fragment, not as an activity, so top is still home.
        assertTrue(launcher.webAppPage()!!.contains("bulletin"))
        assertEquals(View.VISIBLE, v(R.id.blur_mask).visibility)

        launcher.click(v(R.id.iv_user))
        assertNotNull(home.supportFragmentManager.findFragmentByTag("UserCenterFragment"))
        // Back closes the user center before settings opens, so the final check proves both panels
        // can be closed.
        home.onBackPressedDispatcher.onBackPressed()
        launcher.idle()
        launcher.click(v(R.id.iv_setting))
        assertTrue(launcher.screen().contains("Settings [Use the recommended node]"))
        home.onBackPressedDispatcher.onBackPressed()
        launcher.idle()
        assertTrue(home.supportFragmentManager.fragments.none { it is UserCenterFragment || it is SettingFragment })

        launcher.click(v(R.id.iv_download))
        // The download button leaves the app: its intent is in outside and points to the
        // configured game URL.
        assertEquals(RuntimeConfigManager.remoteConfig.business.gameUrl, launcher.outside.last().dataString)

        launcher.click(v(R.id.iv_customer_service))
        assertTrue(launcher.top is MiniWebViewActivity)
        assertTrue(launcher.top.intent.getStringExtra("url")!!.contains("/webview/cs.html"))
        launcher.closeMiniWebView()
        assertTrue(launcher.top is HomeActivity)

        // Scan login goes to the HG SDK, which first explains why it needs the camera.
        launcher.click(v(R.id.iv_qr_code))
        assertNotNull(launcher.waitDialog(HGSDKNoBarTipsFragment::class.java))

        launcher.click(v(R.id.iv_exit))
        val logout = launcher.waitDialogWith("Log out of this account?")
        launcher.clickText(logout, "Cancel")
        // Cancel only closes the dialog; home stays open and logged in.
        assertTrue(launcher.dialogWith("Log out of this account?") == null && !home.isFinishing)
        launcher.click(v(R.id.iv_exit))
        launcher.clickText(launcher.waitDialogWith("Log out of this account?"), "Log out")
        // Logged out: the session is gone and the app starts again at its launcher.
        launcher.waitFor("the launcher") { launcher.top is SplashActivity }
        // An empty session id after logout means the stored session was removed.
        assertEquals("", MMKVWrapper.getString(MMKVKey.SESSION_ID.key, ""))
    }

    /**
     * APP-13: the shop from the wallet card; buying makes an HG order that stays unpaid until the
     * test pays it; then delivery is polled and the wallet shows the trial card, and the next message
     * poll brings the reward dialog.
     */
    @Test
    fun shopPurchaseIsDeliveredOnceTheTestPays() {
        val phone = "13900139013"
        // Registered before login so the HG pay flow knows the product; the 100 shows in the shop
        // as CNY1, so the price is in hundredths.
        HGAccountService.PRODUCTS["trial_card_3d"] = arrayOf<Any>("3-day trial card", 100)
        val launcher = Launcher()
        val home = launcher.toHome(phone)
        launcher.click(home.findViewById(R.id.tv_recharge_btn))
        val shop = launcher.waitDialog(ShopFragment::class.java)
        assertTrue(launcher.screen(), launcher.screen().contains("Shop [Not active] [0 min] [Offers] [Regular] 3-day trial card CNY1"))
        // The first child of the product list is the trial card just registered.
        launcher.click(shop.requireDialog().findViewById<RecyclerView>(R.id.rv_products).getChildAt(0))

        val pay = launcher.waitDialog(HGSDKPayFragment::class.java)
        // The HG order is created asynchronously after the pay dialog opens, so it is awaited.
        launcher.waitFor("HG order") { HGAccountService.lastOrderId(phone) != null }
        val hgOrder = HGAccountService.lastOrderId(phone)!!
        // The cloud-side order is created alongside the HG order; both must be paid for delivery
        // to go through.
        val cloudOrder = CloudApiStubService.lastOrderId()!!
        launcher.click(pay.dialog!!.findViewById(HgR.id.hg_pay_view_button_confirm_pay))
        // No Alipay here: the web checkout opens; the user leaves it and is asked whether they paid.
        val page = launcher.waitDialog(HGSDKPagePayFragment::class.java)
        launcher.click(page.dialog!!.findViewById(HgR.id.hg_page_pay_view_button_cancel))
        val bridge = launcher.waitDialog(HGSDKBridgeFragment::class.java)
        launcher.waitFor("judge-pay panel") { bridge.dialog!!.findViewById<View>(HgR.id.hg_pay_bridge_view_content_view).visibility == View.VISIBLE }
        // Up to here nothing is paid: the order waits until the test pays it.
        assertFalse(HGAccountService.isPaid(hgOrder))

        HGAccountService.payOrder(hgOrder)
        assertTrue(CloudApiStubService.markPaid(cloudOrder))
        // The user says they paid: the SDK finds the order paid; a countdown, then the delivery
        // status is polled until the stand-in reports it delivered.
        launcher.click(bridge.dialog!!.findViewById(HgR.id.hg_dialog_view_button_confirm))
        launcher.waitFor("the delivery countdown") {
            // The countdown runs on looper time, so each round moves it forward by 200 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            launcher.dialogWith("Delivering…") != null
        }
        // Delivered: a message tells so and the wallet card shows the trial card; 3 s later the
        // shop reloads: the card is in its title bar and the one-per-account offer is sold out.
        launcher.waitFor("delivery") { launcher.advance(1); launcher.screen().contains("dialog: Notice Trial card 3 d") }
        // Three seconds after the delivery message the shop reloads, so the title bar and sold-out
        // state below are current.
        launcher.advance(3)
        // The time left is counted from delivery, so it reads 3 days 0 hours or 2 days 23 hours.
        val screen = launcher.screen()
        assertTrue(screen, Regex("Using trial card (3 days 0|2 days 23) hours left").containsMatchIn(screen))
        assertTrue(screen, Regex("Shop \\[(3 d 0|2 d 23) h left] \\[0 min] \\[Offers] \\[Regular] 3-day trial card CNY1 Sold out").containsMatchIn(screen))
        // The next message poll brings the server's duration-arrival message: a reward dialog on home.
        launcher.advance(60)
        // Sixty seconds take the app to the next message poll, which brings the duration-arrival
        // message.
        launcher.waitFor("the reward dialog") { launcher.screen().contains("dialog: Purchase:  Trial card 3 days") }
    }

    /** APP-14: the settings panel's three switches start on, are kept in Hawk and shown again on the next open. */
    @Test
    fun settingsSwitchesAreKept() {
        val launcher = Launcher()
        val home = launcher.toHome("13900139014")
        launcher.click(home.findViewById(R.id.iv_setting))
        // Looked up again on each call because reopening the panel builds new item views.
        fun switches(): List<View> {
            val list = home.supportFragmentManager.findFragmentByTag("SettingFragment")!!.requireView()
                .findViewById<ListView>(R.id.lv_setting_list)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.switch_setting_item) }
        }
        // Hawk keys in the order of the list rows, so switch i is stored under keys[i].
        val keys = listOf("use_recommended_node", "vibration_on_queue_complete", "keep_screen_on_while_queuing")
        // On a fresh install all three switches are on.
        assertEquals(listOf(true, true, true), switches().map { (it as CloudSwitch).isChecked })
        // tap, not click: the switch reacts to the touch sequence.
        launcher.tap(switches()[0])
        launcher.tap(switches()[2])
        // Hawk.get with default true, so a key that was never written also reads as on.
        assertEquals(listOf(false, true, false), keys.map { Hawk.get(it, true) })

        // Closing removes the fragment, so the reopened panel has to read the values back from
        // Hawk.
        launcher.click(home.findViewById(R.id.iv_close))
        assertTrue(home.supportFragmentManager.findFragmentByTag("SettingFragment") == null)
        launcher.click(home.findViewById(R.id.iv_setting))
        assertEquals(listOf(false, true, false), switches().map { (it as CloudSwitch).isChecked })
    }

    /**
     * APP-15: the user center's account page, consumption record (one tab pages past 30 rows),
     * update check, about page and CD-key page.
     */
    @Test
    fun userCenterMenuAndConsumptionHistory() {
        val launcher = Launcher()
        val home = launcher.toHome("13900139015")
        // The user earlier bought 31 times 300 minutes.
        val api = ServerRepository().service!!
        // 31 paid orders: one more than the first page holds.
        repeat(31) {
            val order = api.createCloudProductOrder(CloudProductOrderCreateBody("pay_time_300m", "{}")).blockingFirst()
            assertTrue(CloudApiStubService.markPaid(order.data!!.outOrderId))
        }
        launcher.click(home.findViewById(R.id.iv_user))
        val root = home.window.decorView
        launcher.clickText(root, "Consumption record")
        launcher.waitFor("free-time records") { launcher.screen().contains("New player gift") }
        assertTrue(launcher.screen().contains("+60min No more records"))
        launcher.clickText(root, "Paid time")
        val history = home.supportFragmentManager.findFragmentByTag("UserCenterFragment")!!
            .childFragmentManager.findFragmentByTag("ConsumeHistoryFragment") as ConsumeHistoryFragment
        val list = history.requireView().findViewById<RecyclerView>(R.id.rv_consumption_records)
        val adapter = list.adapter as ConsumeHistoryAdapter
        // The first page holds 30 records.
        launcher.waitFor("a page of paid records") { adapter.getContentItemCount() == 30 }
        // A scroll far past any list height reaches the end, which loads the next page.
        list.scrollBy(0, 100_000)
        // The second page adds the 31st record.
        launcher.waitFor("the next page") { adapter.getContentItemCount() == 31 }
        home.onBackPressedDispatcher.onBackPressed()
        launcher.idle()

        launcher.clickText(root, "Check for updates")
        launcher.waitFor("update check") { launcher.screen().contains("You have the latest version.") }

        launcher.clickText(root, "About")
        val about = launcher.top.intent.getStringExtra("url")!!
        // The about URL carries the app version and a login token.
        assertTrue(about, launcher.top is MiniWebViewActivity && about.contains("version=1.7.0&") && about.contains("u8_token="))
        launcher.closeMiniWebView()

        launcher.clickText(root, "Account")
        assertNotNull(launcher.waitDialog(HGSDKUserCenterFragment::class.java))

        launcher.clickText(root, "Redeem code")
        val cdKey = launcher.webAppPage()!!
        assertTrue(cdKey, cdKey.contains("appCode=") && cdKey.contains("platform=Android"))
    }

    /** APP-16: the home banner comes from the stand-in, opens its page, and a new version is fetched on return to the foreground. */
    @Test
    fun homeBannerShowsOpensAndRefreshesOnForeground() {
        val launcher = Launcher()
        val home = launcher.toHome("13900139016")
        val banner = home.findViewById<HomeBannerView>(R.id.v_banner)
        launcher.waitFor("the banner") { launcher.advance(1); banner.visibility == View.VISIBLE }
        val seen = mutableListOf<Int>()
        // observeForever delivers the current banners at once if it has any, so a second entry in
        // seen means a later delivery after the version change.
        home.bannerService.banners(BannerPlaceEnum.ACTIVITY_HOME).observeForever { seen.add(it!!.size) }
        // Set before the trip to the background, so the refresh fetches version 2.
        CloudApiStubService.bannerVersion = "2"
        try {
            // The app goes to the background and comes back. The started-activity count is one
            // object per process, and the earlier runs' activities were never stopped: here only
            // the home screen is started.
            ReflectionHelpers.getField<java.util.concurrent.atomic.AtomicInteger>(AppForegroundManager, "startedActivityCount").set(1)
            val instrumentation = android.app.Instrumentation()
            instrumentation.callActivityOnStop(home)
            instrumentation.callActivityOnStart(home)
            launcher.waitFor("banners of version 2") { seen.size > 1 }
        } finally {
            // Cleared in finally because the stub's banner version is kept across tests in the
            // process.
            CloudApiStubService.bannerVersion = null
        }
        launcher.click(banner)
        assertTrue(launcher.top is MiniWebViewActivity)
        // The banner's link opens in the in-app browser as given, with nothing added to the URL.
        assertEquals("https://webview.cloudgame.example/page/event", launcher.top.intent.getStringExtra("url"))
    }
}
