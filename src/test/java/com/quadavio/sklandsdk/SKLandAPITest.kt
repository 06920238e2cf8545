/*
 * Tests sharing a post through SKLandAPI. The API checks that the target package is installed and
 * that the ShareData fields are valid, then starts an activity whose skland URI carries
 * launch_source and the post as Base64 JSON. install() registers that package with the shadow
 * package manager; before it, isSKLandInstalled is false and every share is refused.
 */
package com.quadavio.sklandsdk

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.net.Uri
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SKLandAPITest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val api = SKLandAPIFactory.createSKLandAPI(activity)
    /**
     * Seven tags, more than the five that survive encoding. Every checked field is set, so only
     * the field a test changes can cause a refusal.
     */
    private val valid = ShareData(title = "t", gameId = 1, cateId = 2, viewKind = 3,
        tagList = (0 until 7).map { Tag("$it", "n$it") })

    private fun install() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.quadavio.skland" })
    }

    @Test
    fun sharePostStartsTheSkLandEditorWithTheEncodedPost() {
        install()
        assertTrue(api.isSKLandInstalled())
        assertTrue(api.sharePostToSKLand(valid, "game"))

        val started = shadowOf(activity).nextStartedActivity
        val uri: Uri = started.data!!
        assertEquals("skland", uri.scheme)
        assertEquals("game", uri.getQueryParameter("launch_source"))
        // The data parameter holds NO_WRAP Base64 of ShareData's JSON form, decoded here with
        // kotlinx.serialization.
        val json = String(Base64.decode(uri.getQueryParameter("data"), Base64.NO_WRAP))
        val sent = Json.decodeFromString<ShareData>(json)
        assertEquals(5, sent.tagList!!.size)
        // Only the first five tags are sent; every other field arrives unchanged.
        assertEquals(valid.copy(tagList = valid.tagList!!.take(5)), sent)
    }

    @Test
    fun shareIsRefusedWhenNotInstalledOrAFieldIsWrong() {
        assertFalse(api.isSKLandInstalled())
        assertFalse(api.sharePostToSKLand(valid, "game"))
        install()
        assertFalse(api.sharePostToSKLand(valid.copy(gameId = null), "game"))
        assertFalse(api.sharePostToSKLand(valid.copy(cateId = null), "game"))
        assertFalse(api.sharePostToSKLand(valid.copy(viewKind = null), "game"))
        // Besides null ids, a 41-character title and a 501-character content are refused.
        assertFalse(api.sharePostToSKLand(valid.copy(title = "x".repeat(41)), "game"))
        assertFalse(api.sharePostToSKLand(valid.copy(content = "x".repeat(501)), "game"))
        // None of the refused calls started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadPageOpensInTheBrowser() {
        api.redirectToSKLandDownloadPage()
        // The download page opens as a started intent whose data is the page URL.
        assertEquals("https://m.share.example", shadowOf(activity).nextStartedActivity.dataString)
    }
}
