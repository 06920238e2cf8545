/*
 * Checks CloudBridge directly, with no launcher. It builds the bridge from factory-made
 * dispatcher, gamepad, vibration and statistics objects, then feeds it engine callbacks and game
 * JSON envelopes. Service interfaces are java.lang.reflect.Proxy recorders that append every call
 * to one shared calls list, so the routing checks compare that list. The play and settings view
 * models share the same dispatcher and are read through their LiveData after the main Looper is
 * idled. Bitrate and settings checks read the static BitrateHelper and HawkWrapper storage, and
 * server messages go straight through the parse extensions on ServerMessageItem.
 */
package com.quadavio.cloud.cloudgame

import android.app.Activity
import android.os.Looper
import androidx.activity.ComponentActivity
import com.quadavio.cloud.cloudgame.bridge.CloudBridge_Factory
import com.quadavio.cloud.cloudgame.bridge.GameStatisticsHelper_Factory
import com.quadavio.cloud.cloudgame.bridge.WLMessageCode
import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.enums.BitrateLevelEnum
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher_Factory
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationManager_Factory
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationSettings_Factory
import com.quadavio.cloud.cloudgame.gamepad.GamepadManager_Factory
import com.quadavio.cloud.cloudgame.message.ServerMessageDurationIconType
import com.quadavio.cloud.cloudgame.message.marquee.ServerMarqueeMessage
import com.quadavio.cloud.cloudgame.message.marquee.parseMarqueeMessageOrNull
import com.quadavio.cloud.cloudgame.message.parseDurationArrivalRewardLineOrNull
import com.quadavio.cloud.cloudgame.message.parseRewardLineOrNull
import com.quadavio.cloud.cloudgame.model.GameErrorMessage
import com.quadavio.cloud.cloudgame.model.GameSettingViewModel_Factory
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel_Factory
import com.quadavio.cloud.cloudgame.wallet.WalletManager_Factory
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.IHomeService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IShareService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.retrofit.response.ServerMessageItem
import com.quadavio.cloud.core.tools.data.HawkWrapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** Game-to-app command routing, stream errors and notices, bitrate and fps rules, server-message parsing. */
@RunWith(RobolectricTestRunner::class)
class CloudGameRulesTest {
    /**
     * Every recorder in this instance appends here. JUnit creates a fresh instance for each test
     * method, so the list starts empty each time. The routing test still clears it after its own
     * setup calls.
     */
    private val calls = mutableListOf<String>()

    /** Records each call as name(args), AppCommandModel as its eventId, activities left out. */
    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        calls += m.name + (args.orEmpty().filter { it !is Activity }
            .joinToString(",", "(", ")") { if (it is AppCommandModel<*>) "#${it.eventId}" else it.toString() })
        // A Proxy handler that returns null for a primitive return type makes the proxy throw
        // NullPointerException. Boolean and Int methods therefore get false and 0, and every other
        // return type gets null or the String default.
        when (m.returnType) {
            Boolean::class.javaPrimitiveType -> false
            Int::class.javaPrimitiveType -> 0
            String::class.java -> ""
            else -> null
        }
    } as T

    /**
     * Each recorder is handed both to the bridge and to the services built in the tests, so calls
     * from either side land in the same list.
     */
    private val eventLog = recorder<IEventLogService>()
    private val login = recorder<ILoginService>()
    private val webview = recorder<IWebViewService>()
    /**
     * The dispatcher receives the event-log recorder through a lambda rather than as a plain
     * value.
     */
    private val dispatcher = CloudEventDispatcher_Factory.newInstance { eventLog }
    /**
     * One gamepad manager, built on the HGCloudGameSdk singleton, goes to both the bridge and the
     * vibration manager.
     */
    private val gamepad = GamepadManager_Factory.newInstance(HGCloudGameSdk.INSTANCE)
    private val stats = GameStatisticsHelper_Factory.newInstance()
    private val bridge = CloudBridge_Factory.newInstance(dispatcher, login, eventLog, gamepad,
        GameVibrationManager_Factory.newInstance(GameVibrationSettings_Factory.newInstance(), gamepad), stats)

    @Before
    fun setUp() {
        // This runs after the field initialisers, so the bridge is built before the application is
        // set. Only calls made inside the tests see this application.
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
    }

    /**
     * Wraps data as a string field, even when it looks like JSON. For example, send("SetLanguage",
     * 7, "{\"language\":\"ja\"}") produces
     * {"eventId":7,"key":"SetLanguage","data":"{\"language\":\"ja\"}"}. JSONObject.put with a null
     * value removes the key, so a null key leaves no "key" field at all. The main Looper is idled
     * afterwards so that routing posted to it runs before the asserts.
     */
    private fun send(key: String?, eventId: Int, data: String) {
        val body = JSONObject().put("eventId", eventId).put("key", key).put("data", data).toString()
        bridge.onGameDataWithKey(key, body.toByteArray())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gameCommandsReachTheAppServices() {
        // The recorder drops Activity arguments, so the recorded strings do not depend on this
        // activity instance.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The returned service is discarded. The test relies on construction wiring the login, web
        // view, share and event-log recorders to dispatcher events.
        OtherAppService_Factory.newInstance(login, webview, recorder<IShareService>(), eventLog, dispatcher, activity)
        // Drops any calls recorded while the service was being built, so only the routed commands
        // are compared.
        calls.clear()

        send("RequestLogin", 1, "{}")
        send("RequestPay", 2, "{\"product\":\"p1\"}")
        send("ShowUserCenter", 3, "")
        send("SendEventLog", 4, "{}")
        send("CloudShareEvent", 5, "{}")
        send("SetU8Token", 6, "{\"token\":\"u8-t\"}")
        send("SetLanguage", 7, "{\"language\":\"ja\"}")
        // An empty language produces no setLanguage call: the expected list holds only
        // setLanguage(ja).
        send("SetLanguage", 8, "{\"language\":\"\"}")
        send("OpenExternalBrowser", 9, "https://example.com/page")
        // Key or data missing: nothing is routed. Keyboard commands stay with the play screen.
        send(null, 10, "{}")
        // A valid key with a null payload must not reach cloudLogin a second time.
        bridge.onGameDataWithKey("RequestLogin", null)
        send("OpenKeyboard", 11, "{}")
        // Reporting, event( and getter calls are filtered out so that only the routing calls are
        // compared. The comparison also checks their order.
        assertEquals(listOf("cloudLogin(#1)", "cloudPay(#2)", "cloudOpenUserCenter(#3)", "onCloudEventLogEvent(#4)",
            "onCloudShareEvent(#5)", "setU8Token(u8-t)", "setLanguage(ja)", "openExternalBrowser(https://example.com/page)"),
            calls.filterNot { it.startsWith("report") || it.startsWith("event(") || it.startsWith("get") })
    }

    @Test
    fun streamErrorsAndNoticesReachThePlayModel() {
        // The wallet is built on a real ServerRepository and shares the web view recorder.
        val wallet = WalletManager_Factory.newInstance(ServerRepository(), webview)
        val vm = PlayGameViewModel_Factory.newInstance(dispatcher, recorder<IHomeService>(), wallet, webview, eventLog, stats)
        // Lets work the view model posts on creation finish before the first engine callback
        // arrives.
        shadowOf(Looper.getMainLooper()).idle()

        // A null message reaches the screen as "" with the engine's code.
        bridge.startGameError(6041, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The engine code appears twice in GameErrorMessage, first and last, with the null message
        // between them turned into "".
        assertEquals(GameErrorMessage(6041, "", 6041), vm.mGameError.value)

        // The reconnect code sets mIsShowLoading to true, and the finished code sets it back to
        // false.
        bridge.startGameInfo(WLMessageCode.ON_GAME_RECONNECT.value, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.mIsShowLoading.value)
        bridge.startGameInfo(WLMessageCode.ON_GAME_RECONNECT_FINISHED.value, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, vm.mIsShowLoading.value)

        // This test builds no OtherAppService, so the kick-out and keyboard commands reach the
        // view model only through the shared dispatcher.
        send("GameKickOutUser", 1, "{}")
        assertEquals(true, vm.mGameExit.value)
        send("OpenKeyboard", 2, "{\"text\":\"hi\"}")
        assertEquals(2, vm.mCloudInputEvent.value?.eventId)
        bridge.startGameScreen()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, vm.mIsStartGame.value)
    }

    @Test
    fun bitrateAndFpsFollowTheServerLevelAndAreKept() {
        // A server picture wider than 1920 or taller than 1080 selects the 1080+ bitrate level.
        bridge.startGameInfo(WLMessageCode.ON_SERVER_RESOLUTION_CHANGED.value, "2560x1440")
        // 2560 is above 1920, so the level is LEVEL_1080_PLUS.
        assertEquals(BitrateLevelEnum.LEVEL_1080_PLUS, BitrateHelper.currentBitrateLevel)
        // The spaces and capital X still parse. 1920x1080 only equals the limits and does not
        // exceed them, so the level drops to LEVEL_1080.
        bridge.startGameInfo(WLMessageCode.ON_SERVER_RESOLUTION_CHANGED.value, "1920 X 1080")
        assertEquals(BitrateLevelEnum.LEVEL_1080, BitrateHelper.currentBitrateLevel)
        // An unparseable size leaves the previous level in place. BitrateHelper is static, so the
        // level carries over from one call to the next.
        bridge.startGameInfo(WLMessageCode.ON_SERVER_RESOLUTION_CHANGED.value, "bad")
        assertEquals(BitrateLevelEnum.LEVEL_1080, BitrateHelper.currentBitrateLevel)
        // An unknown mode falls back to ultra HD.
        assertEquals(BitrateHelper.bitrateOf(BitrateActiveEnum.UHD.value), BitrateHelper.bitrateOf(7))

        val wallet = WalletManager_Factory.newInstance(ServerRepository(), webview)
        val settings = GameSettingViewModel_Factory.newInstance(wallet)
        settings.setBitrateActive(BitrateActiveEnum.SD)
        settings.setFps(30)
        // SD is stored as 0 under SETTING_BITRATE. The default of -1 makes a missing value fail
        // the assert.
        assertEquals(0, HawkWrapper.get("SETTING_BITRATE", -1))
        // A new settings screen starts from the kept choices.
        val reopened = GameSettingViewModel_Factory.newInstance(wallet)
        assertEquals(BitrateActiveEnum.SD.value, reopened.mBitrateActive.value)
        assertEquals(30, reopened.mFpsActive.value)
    }

    @Test
    fun serverMessagesAreMatchedToRewardLinesAndMarquees() {
        // dataType selects which parser accepts the item: 1 for reward lines, 2 for duration
        // arrivals and 3 for marquees, as the asserts below show.
        fun item(type: Int, data: String) = ServerMessageItem(seqNo = "1", dataType = type, data = JSONObject(data))

        // Reward line from the data fields, else from "Item × amount unit" in the body.
        val fromData = item(1, "{\"reward_label\":\" \",\"label\":\"Coin\",\"quantity\":\"5\"}").parseRewardLineOrNull()!!
        assertEquals(listOf("Coin", "5", ""), listOf(fromData.label, fromData.quantityText, fromData.unit))
        // The body is split around "×": the text before it is the label, and the rest is the
        // quantity followed by the unit.
        val fromBody = item(1, "{\"body\":\"Gem × 100 pcs\"}").parseRewardLineOrNull()!!
        assertEquals(listOf("Gem", "100", "pcs"), listOf(fromBody.label, fromBody.quantityText, fromBody.unit))
        // A body with no "×" pattern yields null, not an empty line.
        assertNull(item(1, "{\"body\":\"no reward here\"}").parseRewardLineOrNull())

        // Duration arrivals: the first positive bucket wins (free before pay), minutes get their unit.
        val duration = item(2, "{\"free_time\":{\"amount\":30,\"unit\":2},\"pay_time\":{\"amount\":10},\"free_time_reached_the_limit\":true}")
            .parseDurationArrivalRewardLineOrNull()!!
        assertEquals(ServerMessageDurationIconType.FREE, duration.iconType)
        assertEquals("30 minutes", duration.quantityText)
        assertEquals(true, duration.freeTimeReachedLimit)
        // A free amount of 0 is not positive, so the pay bucket is chosen and the icon becomes
        // PAID.
        assertEquals(ServerMessageDurationIconType.PAID,
            item(2, "{\"free_time\":{\"amount\":0},\"pay_time\":{\"amount\":10}}").parseDurationArrivalRewardLineOrNull()!!.iconType)

        // Marquees: trimmed content, display count clamped to 1..20, blank content or another type dropped.
        assertEquals(ServerMarqueeMessage("hi", 20), item(3, "{\"content\":\" hi \",\"display_count\":25}").parseMarqueeMessageOrNull())
        // 0 is raised to the lower bound, 1.
        assertEquals(ServerMarqueeMessage("hi", 1), item(3, "{\"content\":\"hi\",\"display_count\":0}").parseMarqueeMessageOrNull())
        assertNull(item(3, "{\"content\":\"  \"}").parseMarqueeMessageOrNull())
        // Content alone is not enough: a type-1 item is never parsed as a marquee.
        assertNull(item(1, "{\"content\":\"hi\"}").parseMarqueeMessageOrNull())
    }
}
