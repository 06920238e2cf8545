/*
 * End-to-end Robolectric tests of the cloud game app, driven through a Launcher helper. They cover
 * reaching the game screen from home, commands the game sends through the engine, the in-game
 * settings panel, and server messages delivered while playing. Each test starts from an emptied
 * Hawk store and passes its own phone number to toHome. It then checks what the app sent back to
 * the game, recorded in WLCGConfig.SENT_TO_GAME, and what shows in the screen and window text
 * dumps that Launcher provides.
 */
package com.quadavio.cloud.cloudgame

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel
import com.quadavio.cloud.cloudgame.view.GameSettingFragment
import com.quadavio.cloud.cloudgame.view.PlayGameActivity
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.endfield.Launcher
import com.quadavio.webviewcore.miniwebview.MiniWebViewActivity
import com.welinkpaas.gamesdk.WLCGConfig
import java.time.Duration
import com.quadavio.cloud.core.model.CloudCallResultCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import com.orhanobut.hawk.Hawk
import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.enums.NetworkStateModeEnum
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.HomeViewModel
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.CloudApiStubService

@RunWith(RobolectricTestRunner::class)
class InGameJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        // Clears every stored value, so checks such as the saved SETTING_FPS only see writes made
        // by this test.
        Hawk.deleteAll()
    }

    /** Home "Start", "Play anyway" on mobile data, the free queue, then the game screen. */
    private fun toGame(launcher: Launcher, phone: String): PlayGameActivity {
        launcher.startGame(launcher.toHome(phone))
        // Blocks until the game activity is on top, so callers can use it at once.
        launcher.waitFor("game") { launcher.top is PlayGameActivity }
        return launcher.top as PlayGameActivity
    }

    /**
     * Sends the game's command to the app as JSON carrying eventId, key and data. The looper is
     * then idled so the app's handling has run before any assertion.
     */
    private fun game(launcher: Launcher, key: String, eventId: Int, data: String) {
        WLCGConfig.gameSends(key, org.json.JSONObject().put("eventId", eventId).put("key", key).put("data", data).toString())
        launcher.idle()
    }

    /**
     * APP-9: commands the game sends through the engine reach the app: replies go back to the game
     * (launch info, safe area, login code, unpaid pay, unread count), an unknown command is refused,
     * and the keyboard, sensor, browser, user center, customer service and kick-out act on the screen.
     */
    @Test
    fun gameCommandsReachTheApp() {
        val launcher = Launcher()
        val play = toGame(launcher, "13800138001")
        val sent = WLCGConfig.SENT_TO_GAME
        // Clears earlier traffic so that reply() only finds answers to this test's commands.
        sent.clear()
        // Entries are "key json". The helper takes the first entry starting with the key and a
        // space and parses the rest, so if a key was sent twice it returns the earliest.
        fun reply(key: String) = org.json.JSONObject(sent.first { it.startsWith("$key ") }.substringAfter(' '))
        game(launcher, "GetSafeArea", 8, "")
        assertEquals(8, reply("OnGetSafeArea").getInt("eventId"))
        assertTrue(reply("OnGetSafeArea").getJSONObject("data").has("safeArea"))
        game(launcher, "NoSuchCall", 9, "")
        // An unknown command is answered under its own key with the COMMAND_NOT_SUPPORTED code.
        assertEquals(CloudCallResultCode.COMMAND_NOT_SUPPORTED.code, reply("NoSuchCall").getInt("code"))
        game(launcher, "RequestLogin", 10, "{}")
        // The login and pay replies come back asynchronously, so these steps wait for the entry
        // rather than just idling.
        launcher.waitFor("login reply") { sent.any { it.startsWith("OnLoginResult ") } }
        val code = reply("OnLoginResult").getJSONObject("data").getJSONObject("msg").getString("code")
        game(launcher, "RequestLaunchInfo", 11, "")
        // The launch info must carry the same login code that OnLoginResult returned.
        assertEquals(code, reply("onRequestLaunchInfo").getJSONObject("data").getJSONObject("loginInfo").getJSONObject("msg").getString("code"))
        game(launcher, "RequestPay", 12, "{\"orderID\":\"o1\"}")
        launcher.waitFor("pay reply") { sent.any { it.startsWith("OnPayResult ") } }
        // The pay request is answered with a non-zero code.
        assertNotEquals(0, reply("OnPayResult").getJSONObject("data").getInt("code"))

        game(launcher, "SensorSwitch", 13, "{\"gravity\":true}")
        // The gravity flag lands in the game ViewModel's mSensorSwitch.
        assertEquals(true, ViewModelProvider(play)[PlayGameViewModel::class.java].mSensorSwitch.value)
        game(launcher, "OpenKeyboard", 14, "{\"content\":\"hello game\"}")
        assertTrue(launcher.screen(), launcher.screen().contains("hello game"))
        game(launcher, "OpenExternalBrowser", 15, "https://example.com/page")
        // Intents for other apps are collected in launcher.outside; the last one carries the URL.
        assertEquals("https://example.com/page", launcher.outside.last().dataString)
        game(launcher, "ShowUserCenter", 16, "{}")
        assertTrue(launcher.screen(), launcher.screen().contains("User center"))
        game(launcher, "GetUnreadMessageCount", 18, "")
        assertEquals(1003, reply("OnGetUnreadMessageCount").getJSONObject("data").getInt("code"))
        game(launcher, "OpenCustomService", 19, "{}")
        launcher.waitFor("customer service") { launcher.top is MiniWebViewActivity }
        game(launcher, "GameKickOutUser", 17, "")
        // Kick-out finishes the game activity.
        assertTrue(play.isFinishing)
    }

    /**
     * APP-10: the float ball opens the settings panel with the wallet; quality, frame rate,
     * enhance and network display are applied, marked and kept; recharge opens the shop; exit asks
     * first, and only "Quit" leaves the game.
     */
    @Test
    fun inGameSettingsApplyAndExit() {
        val launcher = Launcher()
        val play = toGame(launcher, "13800138002")
        // Each pass clicks the float button and returns false until the settings dialog exists.
        // That repeats the click until the panel opens or waitFor gives up.
        launcher.waitFor("settings") {
            launcher.dialog(GameSettingFragment::class.java) != null || run { launcher.click(play.findViewById(R.id.float_setting_btn)); false }
        }
        val root = launcher.dialog(GameSettingFragment::class.java)!!.requireDialog().window!!.decorView
        assertTrue(launcher.screen(), launcher.screen().contains("Free time 60 min"))
        fun shown(id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
        launcher.click(root.findViewById(R.id.fps_60container))
        launcher.click(root.findViewById(R.id.data_saving_container))
        launcher.click(root.findViewById(R.id.switch_quality_enhance))
        launcher.click(root.findViewById(R.id.network_detail_container))
        // After the clicks, the 60 fps and data-saving checks show and the 30 fps and SD checks
        // are hidden.
        assertTrue(shown(R.id.iv_fps_60check) && !shown(R.id.iv_fps_30check) && shown(R.id.data_saving_check) && !shown(R.id.sd_check))
        // The same four choices must be saved in Hawk under these keys.
        assertEquals(listOf<Any>(60, BitrateActiveEnum.SD.value, true, NetworkStateModeEnum.DETAIL.value),
            listOf("SETTING_FPS", "SETTING_BITRATE", "OPEN_RESOLUTION_ENABLED", "SETTING_NETWORK_STATE_MODE").map { Hawk.get<Any>(it) })
        // The network detail text must appear in the part of the screen dump before the dialog
        // section, over the game.
        assertTrue(launcher.screen(), launcher.screen().substringBefore("dialog:").contains("MB/s"))

        launcher.click(root.findViewById(R.id.btn_setting_recharge))
        assertTrue(launcher.screen(), launcher.screen().contains("3-day trial card"))

        val quit = app.getString(R.string.setting_quit_game)
        launcher.click(root.findViewById(R.id.setting_exit_area))
        // Cancel keeps the game running and closes the confirmation. Only "return to menu"
        // finishes the activity.
        launcher.clickText(launcher.waitDialogWith(quit), app.getString(R.string.common_cancel))
        assertTrue(!play.isFinishing && launcher.dialogWith(quit) == null)
        launcher.click(root.findViewById(R.id.setting_exit_area))
        launcher.clickText(launcher.waitDialogWith(quit), app.getString(R.string.setting_return_to_menu))
        assertTrue(play.isFinishing)
    }

    /**
     * APP-11: messages the server queues while the game runs are fetched on the next 60 s tick and
     * acked; the runtime notice updates the wallet and shows, the time arrival shows, the marquee
     * runs over the game.
     */
    @Test
    fun serverMessagesAndWalletInGame() {
        val launcher = Launcher()
        val play = toGame(launcher, "13800138003")
        // The home activity stays in the stack, and its HomeViewModel holds the wallet that the
        // message updates.
        val home = launcher.activities.first { it is HomeActivity } as HomeActivity
        val uid = MMKVWrapper.getString(MMKVKey.HG_ID.key, "")
        // The user id and game session are read so the queued messages target this user and
        // session.
        val session = ViewModelProvider(play)[PlayGameViewModel::class.java].mGameSessionId.value.orEmpty()
        // The notice's wallet is newer than the one the time arrival makes the app fetch, which is dropped.
        val wallet = JsonObject().apply {
            add("free_time_info", JsonObject().apply { addProperty("left_time_seconds", 300) })
            // The snapshot is one hour ahead, so it is newer than the wallet fetched later.
            addProperty("snapshot_time_millis", System.currentTimeMillis() + 3_600_000)
        }
        CloudApiStubService.postMessage(uid, 1, 1, JsonObject().apply {
            add("wallet_info", wallet); addProperty("session_id", session); addProperty("message", "Five minutes of free time left")
        })
        CloudApiStubService.postMessage(uid, 2, 0, JsonObject().apply { addProperty("title", "Time arrived"); addProperty("message", "60 minutes added") })
        // The returned sequence number of the last queued message is the one the ack must reach.
        val last = CloudApiStubService.postMessage(uid, 3, 0, JsonObject().apply { addProperty("content", "Maintenance tonight") })
        launcher.idle()
        // Nothing is acked before the poll tick.
        assertEquals(0L, CloudApiStubService.ackedSeqNo(uid))

        Thread.sleep(600)
        // Advancing the main looper by 60 s fires the next message poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        launcher.waitFor("ack") { CloudApiStubService.ackedSeqNo(uid) == last }
        launcher.waitFor("wallet") { ViewModelProvider(home)[HomeViewModel::class.java].walletModel.value!!.freeTime.leftTime == 300L }
        assertTrue(launcher.screen(), launcher.screen().contains("Five minutes of free time left") && launcher.screen().contains("60 minutes added"))
        // The marquee lives in its own window, so it is found in the window texts rather than the
        // screen dump.
        assertTrue(launcher.windowTexts().toString(), launcher.windowTexts().contains("Maintenance tonight"))

        // a marquee wider than its window keeps its full width, so all of it scrolls through
        val notice = ("Maintenance tonight: " + "servers restart at two and play resumes at four. ".repeat(8)).trim()
        val long = CloudApiStubService.postMessage(uid, 3, 0, JsonObject().apply { addProperty("content", notice) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        launcher.waitFor("ack") { CloudApiStubService.ackedSeqNo(uid) == long }
        // Scans every root view the process has for a ViewGroup whose first child is a TextView
        // with exactly the long notice, which matches the marquee window's layout.
        val windows = android.view.WindowManagerGlobal.getInstance()
        val marquee = windows.viewRootNames.map { windows.getRootView(it) }
            .firstNotNullOf { ((it as? ViewGroup)?.getChildAt(0) as? TextView)?.takeIf { t -> t.text.toString() == notice } }
        // The text view must be wider than its parent strip.
        assertTrue("${marquee.width}", marquee.width > (marquee.parent as View).width)
    }
}
