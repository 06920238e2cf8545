/*
 * Exercises three app jobs inside the Robolectric application: device scoring from the SoC model,
 * saving a game screenshot when the game asks to share it, and clearing notifications when the app
 * comes to the foreground. Static state is set or reset through ReflectionHelpers (Build's SoC
 * fields, DeviceScoreHelper's cachedScore, AppForegroundManager's startedActivityCount), because
 * those values last for the whole test run. The share test launches through Launcher into
 * PlayGameActivity, then sends events with WLCGConfig.gameSends and reads the game's replies from
 * SENT_TO_GAME.
 */
package com.quadavio.cloud.endfield

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.tools.AppForegroundManager
import java.util.concurrent.atomic.AtomicInteger
import com.quadavio.cloud.endfield.jpush.JPushForegroundCleaner
import android.os.Build
import com.quadavio.cloud.endfield.score.DeviceScoreHelper
import com.quadavio.cloud.cloudgame.bridge.WLMessageCode
import com.quadavio.cloud.cloudgame.view.PlayGameActivity
import com.welinkpaas.gamesdk.WLCGConfig
import org.json.JSONObject
import com.quadavio.cloud.core.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class EndfieldJobsTest {

    @Before
    fun setUp() {
        ContextHolder.setApplication(RuntimeEnvironment.getApplication())
    }

    /** APP-22: the SoC list of SettingRules20260518.json, first hit wins, trademarks dropped, first result kept. */
    @Test
    fun deviceScoreFromRules() {
        // The manufacturer is fixed and cachedScore cleared, so each call recomputes from the
        // model string alone.
        fun scoreFor(soc: String): Int {
            ReflectionHelpers.setStaticField(Build::class.java, "SOC_MANUFACTURER", "unknown")
            ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", soc)
            ReflectionHelpers.setStaticField(DeviceScoreHelper::class.java, "cachedScore", null)
            return DeviceScoreHelper.computeDeviceScore()
        }
        assertEquals(900, scoreFor("SM8650"))
        assertEquals(700, scoreFor("SM8450(TM)"))
        // The model is changed without clearing the cache, so getting 700 again shows that the
        // first computed score is reused.
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "SM8650")
        assertEquals(700, DeviceScoreHelper.computeDeviceScore())
    }

    /** APP-21: in the game, the engine's copy of a screenshot and the game's share event (save to album) meet by file name, and the game gets its share result; a bad event is answered at once. */
    @Test
    fun shareFromGameSavesToAlbum() {
        // Clears the stored data so the launch starts from a fresh state.
        com.orhanobut.hawk.Hawk.deleteAll()
        val launcher = Launcher()
        launcher.startGame(launcher.toHome("13800138021"))
        launcher.waitFor("game") { launcher.top is PlayGameActivity }
        // The share data is itself a JSON string nested inside the event JSON.
        fun share(id: Int, path: String) = WLCGConfig.gameSends("CloudShareEvent", JSONObject().put("eventId", id).put("key", "CloudShareEvent").put("data",
            JSONObject().put("shareChannel", 0).put("imgPath", path).put("title", "t").put("desc", "d").put("extraData", "").toString()).toString())
        fun reply(id: Int): String {
            // The eventId must be followed by a comma, so id 7 does not match 70; the reply text
            // after the first space is parsed and its data object returned.
            fun found() = WLCGConfig.SENT_TO_GAME.singleOrNull { it.startsWith("OnShareEvent ") && it.contains("\"eventId\":$id,") }
            launcher.waitFor("share result $id") { found() != null }
            return JSONObject(found()!!.substringAfter(' ')).getJSONObject("data").toString()
        }

        share(8, "")
        assertEquals("""{"code":8,"msg":{"code":2,"msg":{"errorCode":-1}}}""", reply(8))

        // The engine reports a received image with fileName "CloudShareEvent_shot.png" before the
        // share arrives, and the share's imgPath ends in shot.png, so the two meet by file name;
        // 16 zero bytes are enough content.
        val img = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(ByteArray(16)) }
        WLCGConfig.listener().startGameInfo(WLMessageCode.ON_RECEIVE_IMAGE.value, JSONObject().put("errorCode", 0).put("errorMsg", "")
            .put("cachePath", img.absolutePath).put("fileName", "CloudShareEvent_shot.png").toString())
        share(7, "/game/shots/shot.png")
        assertEquals("""{"code":8,"msg":{"code":0}}""", reply(7))
    }

    /** APP-23: coming to the foreground clears the notifications only after consent and JPush init. */
    @Test
    fun foregroundClearsNotificationsAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        val nm = app.getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT))
        fun post() = nm.notify(1, Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        // CloudGameApplication.onCreate has registered the cleaner with AppForegroundManager, whose
        // count of started activities outlives the earlier tests' activities: it starts from none.
        ReflectionHelpers.getStaticField<AtomicInteger>(AppForegroundManager::class.java, "startedActivityCount").set(0)
        // Each call takes one activity through start and stop, so the started count goes from 0 to
        // 1 and back, which is one foreground entry.
        fun comeToForeground() = Robolectric.buildActivity(Activity::class.java).setup().pause().stop().get()
        post()
        LocalDataSource.INSTANCE.agreeSplash = false
        comeToForeground()
        // Without consent the notification stays.
        assertEquals(1, shadowOf(nm).size())
        LocalDataSource.INSTANCE.agreeSplash = true
        comeToForeground()
        assertEquals(1, shadowOf(nm).size())  // JPush not initialised yet
        // Consent was already given, so JPush initialisation alone clears the notification.
        JPushForegroundCleaner.onJPushInitialized(app)
        assertEquals(0, shadowOf(nm).size())
        // Once both conditions hold, every later foreground entry clears newly posted
        // notifications.
        post()
        comeToForeground()
        assertEquals(0, shadowOf(nm).size())
    }
}
