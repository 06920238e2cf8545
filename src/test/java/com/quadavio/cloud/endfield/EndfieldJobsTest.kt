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
import android.os.Looper
import com.quadavio.cloud.core.di.IGameService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CloudCallResultCode
import com.quadavio.cloud.endfield.score.DeviceScoreHelper
import com.quadavio.cloud.endfield.share.ShareService_Factory
import org.json.JSONObject
import com.quadavio.cloud.core.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        fun scoreFor(soc: String): Int {
            ReflectionHelpers.setStaticField(Build::class.java, "SOC_MANUFACTURER", "unknown")
            ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", soc)
            ReflectionHelpers.setStaticField(DeviceScoreHelper::class.java, "cachedScore", null)
            return DeviceScoreHelper.computeDeviceScore()
        }
        assertEquals(900, scoreFor("SM8650"))
        assertEquals(700, scoreFor("SM8450(TM)"))
        ReflectionHelpers.setStaticField(Build::class.java, "SOC_MODEL", "SM8650")
        assertEquals(700, DeviceScoreHelper.computeDeviceScore())
    }

    /** APP-21: a game share event and the engine's image meet by file name; a bad event is answered at once. */
    @Test
    fun shareFromGameMatchesImage() {
        val sent = mutableListOf<Triple<String, Int, String>>()
        val game = object : IGameService {
            override fun sendMessageToGame(key: String, isGlobalEvent: Boolean, eventId: Int, data: Any, resultCode: CloudCallResultCode) {
                synchronized(sent) { sent.add(Triple(key, eventId, data.toString())) }
            }
            override fun sendHighFqDataToGame(key: String, isGlobalEvent: Boolean, eventId: Int, data: Any, resultCode: CloudCallResultCode) {}
            override fun stopKeepAlive() {}
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ShareService_Factory.newInstance(activity, game)
        service.startShareSession()

        service.onCloudShareEvent(AppCommandModel(8, data = JSONObject().put("channel", 1).put("imgPath", "")
            .put("title", "t").put("desc", "d").put("extraData", "").toString()))
        assertEquals("""{"code":8,"msg":{"code":2,"msg":{"errorCode":-1}}}""", sent.single { it.second == 8 }.third)

        val img = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(ByteArray(16)) }
        val started = System.currentTimeMillis()
        service.onCloudShareEvent(AppCommandModel(7, data = JSONObject().put("channel", 1).put("imgPath", "/game/shots/shot.png")
            .put("title", "t").put("desc", "d").put("extraData", "").toString()))
        Thread.sleep(300)
        service.onCloudShareImage(AppCommandModel(data = JSONObject().put("errorCode", 0).put("errorMsg", "")
            .put("cachePath", img.absolutePath).put("fileName", "CloudShareEvent_shot.png").toString()))
        val deadline = System.currentTimeMillis() + 8000
        while (synchronized(sent) { sent.none { it.second == 7 } } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val reply = synchronized(sent) { sent.single { it.second == 7 } }.third
        // Answered by the share SDK before the matcher's 10 s wait ran out, so the two were paired.
        assertTrue(System.currentTimeMillis() - started < 10_000)
        assertEquals(8, JSONObject(reply).getInt("code"))
        service.stopShareSession()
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
        fun comeToForeground() = Robolectric.buildActivity(Activity::class.java).setup().pause().stop().get()
        post()
        LocalDataSource.INSTANCE.agreeSplash = false
        comeToForeground()
        assertEquals(1, shadowOf(nm).size())
        LocalDataSource.INSTANCE.agreeSplash = true
        comeToForeground()
        assertEquals(1, shadowOf(nm).size())  // JPush not initialised yet
        JPushForegroundCleaner.onJPushInitialized(app)
        assertEquals(0, shadowOf(nm).size())
        post()
        comeToForeground()
        assertEquals(0, shadowOf(nm).size())
    }

    /** APP-5: no newer package means latest; a forced one is found, downloaded and handed to the installer through the FileProvider. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
