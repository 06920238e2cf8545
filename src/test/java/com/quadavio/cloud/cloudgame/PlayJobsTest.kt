/*
 * Plays through entering, playing and controller handling with Launcher and CloudApiStubService.
 * toPlay signs a phone number in and waits from the queue dialog to PlayGameActivity's first
 * screen. The tests then act as the engine: they call WLCGConfig.listener() callbacks, inject game
 * commands with WLCGConfig.gameSends, and read what the app sent from the static WLCGConfig.SENT
 * (to the engine) and SENT_TO_GAME (to the game) lists. Open queue sessions are checked on the
 * server by the stored SESSION_ID, and stored settings are wiped before each test.
 */
package com.quadavio.cloud.cloudgame

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Vibrator
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.quadavio.cloud.cloudgame.model.PlayGameViewModel
import com.quadavio.cloud.cloudgame.view.PlayGameActivity
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.retrofit.request.CloudProductOrderCreateBody
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.coreui.R as CoreUiR
import com.quadavio.cloud.endfield.Launcher
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.home.HomeViewModel
import com.quadavio.cloud.home.R as HomeR
import com.quadavio.cloud.home.enter.EnterGameState
import com.quadavio.cloud.home.enter.EnterGameViewModel
import com.quadavio.cloud.home.enter.node.CloudNodeSelectDialog
import com.quadavio.cloud.home.enter.queue.CloudQueueDialog
import com.welinkpaas.gamesdk.WLCGConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.server.CloudApiStubService

/** APP-7 enter game, APP-8 play and APP-12 gamepad/vibration/sensor, from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayJobsTest {
    /**
     * Used to resolve string resources, so the asserts follow the app's own texts.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshInstall() {
        com.orhanobut.hawk.Hawk.deleteAll()
        // Both lists are static and collect entries across tests, so they must start empty for the
        // filter and none/any checks to hold.
        WLCGConfig.SENT.clear()
        WLCGConfig.SENT_TO_GAME.clear()
    }

    /** A new user (the stand-in asks each phone number for real-name once): home -> the free queue of the recommended node -> PlayGameActivity once the queue is ready. */
    private fun toPlay(launcher: Launcher, phone: String): PlayGameActivity {
        // toHome signs in and returns the home screen, and startGame begins entering the game from
        // it.
        launcher.startGame(launcher.toHome(phone))
        launcher.waitDialog(CloudQueueDialog::class.java)
        launcher.waitFor("the game") { launcher.top is PlayGameActivity }
        val play = launcher.top as PlayGameActivity
        // The activity exists before the stream starts, so the test waits until mIsStartGame turns
        // true.
        launcher.waitFor("the first screen") { ViewModelProvider(play)[PlayGameViewModel::class.java].mIsStartGame.value == true }
        return play
    }

    /** The nodes of this user's open queue sessions on the stand-in. */
    private fun queued() = CloudApiStubService.openQueueNodes(MMKVWrapper.getString(MMKVKey.SESSION_ID.key, ""))

    /**
     * Searches depth first and returns the first TextView whose text matches, in child order. It
     * returns null when nothing matches.
     */
    private fun findText(v: View, match: (String) -> Boolean): TextView? {
        if (v is TextView && match(v.text.toString())) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), match)?.let { return it }
        return null
    }


    /** APP-7: recommended node into the free queue, minimise and restore, leave; then a chosen node through the queue into the game. */
    @Test
    fun enterGameChoosesANodeQueuesAndStartsTheGame() {
        val launcher = Launcher()
        val home = launcher.toHome("13800138071")
        val enter = ViewModelProvider(home)[EnterGameViewModel::class.java]

        // No node chosen: the recommended (first) node is taken and the free queue opens.
        launcher.startGame(home)
        // var, because the queue dialog is a new instance once it is restored from the small
        // window.
        var queue = launcher.waitDialog(CloudQueueDialog::class.java)
        assertTrue(launcher.screen(), launcher.screen().contains(app.getString(HomeR.string.cloud_queue_description_free_time)))
        // Nothing was chosen, so the first node, node-sh, is the only open queue on the server.
        assertEquals(listOf("node-sh"), queued())

        // Minimise to the small window on home, then tap it to bring the queue back.
        launcher.click(queue.requireView().findViewById(HomeR.id.btn_minimize_queue))
        assertNull(launcher.dialog(CloudQueueDialog::class.java))
        // The small window on home is found by its wait-prefix text. The !! makes the test fail if
        // it is missing.
        val small = findText(home.findViewById(android.R.id.content)) { it.startsWith(app.getString(HomeR.string.queue_pay_type_wait_prefix)) }!!
        launcher.tap(small)
        queue = launcher.waitDialog(CloudQueueDialog::class.java)
        // Restoring the queue hides the small window again.
        assertEquals(View.GONE, small.visibility)

        // Leave the queue: asked first, then the stand-in's session is closed and the flow ends.
        launcher.clickText(queue.requireView(), app.getString(CoreUiR.string.dialog_btn_text_exit_queue))
        val confirm = launcher.waitDialogWith(app.getString(CoreUiR.string.dialog_exit_queue_conform_msg))
        launcher.clickText(confirm, app.getString(CoreUiR.string.dialog_btn_text_exit_queue))
        // Leaving counts as done only once the server has no open queue sessions left for this
        // user.
        launcher.waitFor("the queue closed") { queued().isEmpty() }
        assertEquals(EnterGameState.Default, enter.state)
        assertNull(launcher.dialog(CloudQueueDialog::class.java))

        // With "use recommended node" off (settings), the node dialog lists the engine's nodes.
        HawkWrapper.put("use_recommended_node", false)
        launcher.startGame(home)
        val nodes = launcher.waitDialog(CloudNodeSelectDialog::class.java).requireView()
        // The node list fills in later, so the test waits for the Guangzhou entry.
        launcher.waitFor("the nodes") { findText(nodes) { it == "Guangzhou" } != null }
        // In the background its 60 s countdown waits: nothing is entered.
        val instrumentation = android.app.Instrumentation()
        instrumentation.callActivityOnPause(home)
        instrumentation.callActivityOnStop(home)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        assertEquals(emptyList<String>(), queued())
        // Home comes back to the foreground before the node is chosen by hand.
        instrumentation.callActivityOnStart(home)
        instrumentation.callActivityOnResume(home)
        launcher.clickText(nodes, "Guangzhou")
        launcher.click(nodes.findViewById(HomeR.id.btn_enter_game))
        launcher.waitDialog(CloudQueueDialog::class.java)
        // Only the chosen node now has an open queue.
        assertEquals(listOf("node-gz"), queued())

        // The queue moves on each poll; when ready the security recheck runs and the game starts with the session.
        launcher.waitFor("the game") { launcher.top is PlayGameActivity }
        val play = launcher.top
        // The chosen node's name and id travel to the play screen as intent extras.
        assertEquals("Guangzhou", play.intent.getStringExtra("node_name"))
        assertTrue(play.intent.getStringExtra("sdk_msg")!!.contains("node-gz"))
        assertEquals(EnterGameState.Default, enter.state)
        // The engine start is recorded in SENT as an entry starting with "start:" that names the
        // node.
        launcher.waitFor("the engine start") { WLCGConfig.SENT.any { it.startsWith("start:") && it.contains("node-gz") } }
    }

    /** APP-7 with paid time: the pay-type dialog offers both queues; in the free queue "Use paid time" changes to the paid queue, which starts the game. */
    @Test
    fun paidTimeOffersThePayTypeAndChangesQueue() {
        val launcher = Launcher()
        val home = launcher.toHome("13800138074")
        // The user opens the shop, buys paid time (the test pays the order) and closes the shop, which refreshes the wallet.
        launcher.click(home.findViewById(HomeR.id.tv_recharge_btn))
        // Returns null until the shop fragment and its view exist, so it also serves as the wait
        // condition.
        fun shopClose() = home.supportFragmentManager.findFragmentByTag("ShopFragment")?.view?.findViewById<View>(HomeR.id.btn_shop_close)
        launcher.waitFor("the shop") { shopClose() != null }
        // blockingFirst waits for the order to be created. The test then marks it paid on the
        // server itself, so no payment screen is needed.
        val order = ServerRepository().service!!.createCloudProductOrder(CloudProductOrderCreateBody("pay_time_300m", "{}")).blockingFirst()
        assertTrue(CloudApiStubService.markPaid(order.data!!.outOrderId))
        launcher.click(shopClose()!!)
        // Closing the shop refreshes the wallet, which the test waits on until paid time is above
        // zero.
        launcher.waitFor("the paid time") { ViewModelProvider(home)[HomeViewModel::class.java].walletModel.value!!.payTime.leftTime > 0 }

        launcher.startGame(home)
        // The pay-type dialog is found by the paid-queue title, and the free queue is chosen on
        // purpose.
        val payType = launcher.waitDialogWith(app.getString(HomeR.string.queue_pay_type_paid_queue_title))
        launcher.clickText(payType, app.getString(HomeR.string.queue_pay_type_free_queue_title))
        val queue = launcher.waitDialog(CloudQueueDialog::class.java).requireView()
        val usePaid = app.getString(HomeR.string.cloud_queue_fast_btn_text_pay)
        launcher.waitFor("the paid-time button") { findText(queue) { it == usePaid } != null }
        launcher.clickText(queue, usePaid)
        launcher.waitFor("the game") { launcher.top is PlayGameActivity }
        // Switching to paid time is checked through pay_type 2 in the sdk_msg passed to the game.
        assertTrue(launcher.top.intent.getStringExtra("sdk_msg")!!.contains("\"pay_type\":2"))
    }

    /** APP-8: the stream starts with the float ball and the mobile-data reminder; keys and motion reach the engine; a timeout retries; reconnects show; a kick-out ends the game. */
    @Test
    fun playStreamsTakesInputRetriesAndEndsOnKickOut() {
        val launcher = Launcher()
        val play = toPlay(launcher, "13800138072")
        // The loading group is hidden once the first screen is shown.
        assertEquals(View.GONE, play.findViewById<View>(R.id.loading_group).visibility)
        assertTrue(launcher.screen(), launcher.screen().contains("[Menu]"))
        assertTrue(launcher.screen(), launcher.screen().contains(app.getString(R.string.play_game_mobile_network_reminder)))

        // KEYCODE_BUTTON_A is 96, so each event is recorded as keyDown:96 or keyUp:96.
        play.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        play.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A))
        // ACTION_MOVE is 2, which gives "motion:2". The joystick source marks this as a joystick
        // motion event.
        val move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0f, 0).apply { source = InputDevice.SOURCE_JOYSTICK }
        play.dispatchGenericMotionEvent(move)
        launcher.idle()
        assertEquals(listOf("keyDown:96", "keyUp:96", "motion:2"),
            WLCGConfig.SENT.filter { it.startsWith("key") || it.startsWith("motion") })
        // Back goes to the game as its back event; the game decides whether to leave.
        play.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        play.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(WLCGConfig.SENT_TO_GAME.toString(), WLCGConfig.SENT_TO_GAME.any { it.startsWith("BackKeyEvent ") })
        assertTrue(!play.isFinishing)

        // The connection times out: the user retries and the engine reconnects.
        WLCGConfig.listener().startGameError(6043, "", "timeout")
        val retry = launcher.waitDialogWith(app.getString(CoreUiR.string.dialog_message_server_connect_timeout))
        launcher.clickText(retry, app.getString(CoreUiR.string.dialog_btn_text_connect_retry))
        assertTrue(WLCGConfig.SENT.contains("reconnect"))
        assertTrue(!play.isFinishing)
        // The engine's own reconnect shows "Reconnecting…" until it is done.
        val reconnecting = play.findViewById<View>(R.id.reconnect_group)
        // The first code makes the reconnect group visible, and the second hides it again.
        WLCGConfig.listener().startGameInfo(6105, "")
        launcher.idle()
        assertEquals(View.VISIBLE, reconnecting.visibility)
        WLCGConfig.listener().startGameInfo(6107, "")
        launcher.idle()
        assertEquals(View.GONE, reconnecting.visibility)

        // Another device takes the account: the dialog says so and its button ends the game.
        WLCGConfig.listener().startGameError(1001, "", "{\"type\":2,\"reason\":\"\"}")
        val kicked = launcher.waitDialogWith(app.getString(CoreUiR.string.dialog_message_kick_out_user_reason_other_device))
        launcher.clickText(kicked, app.getString(CoreUiR.string.dialog_btn_text_i_know))
        assertTrue(play.isFinishing)
    }

    /** APP-12: the game's rumble vibrates the phone; gamepads are answered and changes broadcast; gravity streams once the game asks. */
    @Test
    fun rumbleGamepadsAndGravityReachTheGame() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The gravity sensor is added before the game starts, so the play screen can find it when
        // it registers.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
        val launcher = Launcher()
        toPlay(launcher, "13800138073")
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        WLCGConfig.listener().OnGamePadVibration(0, 200, 100)
        // A vibration callback from the engine must reach the phone's Vibrator.
        launcher.waitFor("a vibration") { shadowOf(vibrator).isVibrating }

        WLCGConfig.gameSends("GetGamepad", JSONObject().put("eventId", 7).put("key", "GetGamepad").put("data", "{}").toString())
        // The GetGamepad command is answered with an OnGetGamepad message to the game.
        launcher.waitFor("the gamepad reply") { WLCGConfig.SENT_TO_GAME.any { it.startsWith("OnGetGamepad ") } }

        WLCGConfig.listener().startGameInfo(6185, "{\"index\":1,\"gamepadType\":1,\"connectStatus\":1}")
        // An engine gamepad-change info is forwarded to the game as GamepadChange, keeping its
        // connectStatus.
        launcher.waitFor("the gamepad change") { WLCGConfig.SENT_TO_GAME.any { it.startsWith("GamepadChange ") && it.contains("\"connectStatus\":1") } }

        val gravity = sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)
        fun tilt() = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(gravity).setValues(floatArrayOf(0f, 9.8f, 0f)).setTimestamp(1).build())
        tilt()
        // Before the game asks for gravity, a tilt sends nothing to the engine.
        assertTrue(WLCGConfig.SENT.none { it.startsWith("highFq:") })
        WLCGConfig.gameSends("SensorSwitch", JSONObject().put("eventId", 8).put("key", "SensorSwitch").put("data", "{\"gravity\":true}").toString())
        launcher.idle()
        tilt()
        // After SensorSwitch with gravity true, the same tilt reaches the engine as
        // highFq:SensorEvent.
        launcher.waitFor("gravity data") { WLCGConfig.SENT.contains("highFq:SensorEvent") }
    }
}
