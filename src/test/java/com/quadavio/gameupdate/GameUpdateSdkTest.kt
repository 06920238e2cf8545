/*
 * Runs GameUpdateSdk end to end under Robolectric against GameUpdateService: a package published
 * on the service is queried, downloaded to a target path and compared byte for byte. The update
 * helper always queries the latest info first, then starts the update and collects every
 * taskStatus the callback reports. waitFor pumps the main looper between polls so that callbacks
 * posted there can run. The single test depends on call order: device setup, a faked installed
 * package at 1.0.0, and init come first. Then follow a full download, a patch merge against the
 * installed APK, and a download whose served bytes no longer match the query.
 */
package com.quadavio.gameupdate

import android.os.Looper
import com.quadavio.download.HGDownloadSDKTest
import com.quadavio.download.HGDownloadUpdateTest
import com.quadavio.gameupdate.model.GameBasicConfig
import com.quadavio.gameupdate.model.GameUpdateConfig
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.GameUpdateService

@RunWith(RobolectricTestRunner::class)
class GameUpdateSdkTest {

    /**
     * Shared application; its package name, filesDir and cacheDir feed the config, the faked
     * package info and every download target.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls up to 300 times, 100 ms apart (about 30 s), idling the main looper before each check
     * so posted callbacks get delivered; returns the first non-null value of get, or fails with
     * the given label.
     */
    private fun <T> waitFor(what: String, get: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Queries the latest info of appCode, then updates it; returns the task id and its statuses. */
    private fun update(appCode: String, target: File, corruptAfterQuery: File? = null, updateType: Int = 0): Pair<Long, List<Int>> {
        // The query answers through a callback, so the result is kept in a var that waitFor reads
        // until it is set.
        var result: LatestGameUpdateResult? = null
        GameUpdateSdk.queryLatestGameUpdateInfo(listOf(GameBasicConfig(appCode, app.packageName))) { result = it }
        assertEquals(0, waitFor("latest info") { result }.code)
        assertEquals("2.0.0", result!!.gameUpdateInfoList.single().version)
        // Overwrites the published file after the query with the same number of seeded random
        // bytes, so the content served differs from what the query reported while the length stays
        // the same.
        corruptAfterQuery?.writeBytes(Random(7).nextBytes(corruptAfterQuery.length().toInt()))
        // The polling loop reads this list while status callbacks append to it, so a copy-on-write
        // list keeps reads from meeting a list under change.
        val statuses = CopyOnWriteArrayList<Int>()
        // A positive id means a task was started; negative returns are error codes, as with -1108
        // for an unknown appCode below.
        val taskId = GameUpdateSdk.update(app, appCode, updateType, false, target.path) { statuses.add(it.taskStatus) }
        assertTrue("task id $taskId", taskId > 0)
        // Stops once the latest status is 2105 or anything from 2200 up, the values this helper
        // treats as the end of a task; callers then assert which one it was.
        waitFor("end of task") { statuses.lastOrNull()?.takeIf { it == 2105 || it >= 2200 } }
        return taskId to statuses
    }

    @Test
    fun updatesToTheLatestPackageAndRefusesOneWithAWrongMd5() {
        // The download SDK's own test helper prepares the device before any update call.
        HGDownloadSDKTest.setUpDevice(app)
        // The installed package, from whose APK a patch leads to the latest one.
        val installed = File(app.filesDir, "installed.apk").apply { writeText("hello old world") }
        // Robolectric's mutable package info makes the app report versionName 1.0.0 with its APK
        // at installed.path, the base the patch case reads.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "1.0.0"
            applicationInfo!!.publicSourceDir = installed.path
        }
        var initResult: Int? = null
        // init reports through its callback, and 0 must arrive before any query is made.
        GameUpdateSdk.init(app, GameUpdateConfig(app.filesDir.path)) { initResult = it }
        assertEquals(0, waitFor("init") { initResult })

        var latest: LatestGameUpdateResult? = null // nothing newer than the installed 1.0.0
        GameUpdateSdk.queryLatestGameUpdateInfo(listOf(GameBasicConfig("gameZ", app.packageName))) { latest = it }
        assertEquals(0, waitFor("latest") { latest }.gameUpdateInfoList.single().action)

        // 200 000 bytes from Random(1) give a payload that is large and the same on every run.
        val apk = File.createTempFile("game", ".apk").apply { writeBytes(Random(1).nextBytes(200_000)) }
        GameUpdateService.publish("gameA", "2.0.0", "2.0", apk, 1)
        val target = File(app.cacheDir, "update/apk_2.0.0")
        val (taskId, statuses) = update("gameA", target)
        assertEquals(2105, statuses.last())
        assertEquals(-1104L, GameUpdateSdk.queryEstimatedDownloadLength("gameA", 1)) // no patch offered
        // An appCode the service never published is refused at once with -1108 instead of a task
        // id.
        assertEquals(-1108L, GameUpdateSdk.update(app, "unknown", 0, false, target.path))
        assertArrayEquals(apk.readBytes(), target.readBytes())
        var history: List<Int>? = null
        // The history holds exactly this one task, with its last status 2105.
        GameUpdateSdk.queryHistoryTaskList { list -> history = list.map { it.status } }
        assertEquals(listOf(2105), waitFor("history") { history })
        // finish succeeds on the completed task, and from then on its id queries as -1101.
        assertEquals(0, GameUpdateSdk.finish(taskId))
        assertEquals(-1101, GameUpdateSdk.queryTaskState(taskId))

        // A patch against the installed APK, merged by the HPatch stand-in.
        val newApk = File.createTempFile("game", ".apk").apply { writeText("hello new world!!") }
        // publishPatch is keyed by 1.0.0, the versionName set on the installed package above, so
        // that install qualifies for the patch.
        GameUpdateService.publish("gameP", "2.0.0", "2.0", newApk, 1)
        GameUpdateService.publishPatch("gameP", "1.0.0", HGDownloadUpdateTest.patchFile(File.createTempFile("game", ".patch")))
        val patched = File(app.cacheDir, "update/apk_p")
        // updateType 1 takes the patch path: "hello old world" from the installed APK is merged
        // into the published "hello new world!!".
        assertEquals(2105, update("gameP", patched, updateType = 1).second.last())
        assertEquals("hello new world!!", patched.readText())

        // The CDN serves other bytes than the service announced: the download is refused.
        val apk2 = File.createTempFile("game", ".apk").apply { writeBytes(Random(2).nextBytes(100_000)) }
        GameUpdateService.publish("gameB", "2.0.0", "2.0", apk2, 2)
        val target2 = File(app.cacheDir, "update/apk_b")
        // With corruptAfterQuery the published file changes between query and download, so the
        // check of the downloaded content fails.
        val (failedId, failed) = update("gameB", target2, corruptAfterQuery = apk2)
        // The task ends with 2209 and leaves no file at target2.
        assertEquals(2209, failed.last())
        assertTrue(!target2.exists())
        assertEquals(-1117, GameUpdateSdk.finish(failedId)) // not complete
        assertEquals(-1112, GameUpdateSdk.resume(failedId)) // an integrity failure is not resumed
        // cancelAndClear disposes of the failed task, after which its id is unknown (-1101).
        assertEquals(0, GameUpdateSdk.cancelAndClear(failedId))
        assertEquals(-1101, GameUpdateSdk.queryTaskState(failedId))
    }
}
