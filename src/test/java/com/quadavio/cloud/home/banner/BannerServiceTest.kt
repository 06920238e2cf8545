/*
 * Signs in through StubCloudSession, builds a BannerService over a repository and a file-backed
 * BannerCacheStore, and checks that refresh fills the per-place LiveData only while an MMKV
 * session id is stored. The same cache object is then handed to a second service, whose loadCache
 * must serve the banners the first one wrote. That is why the second service is built only once
 * the cache file exists.
 */
package com.quadavio.cloud.home.banner

import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.usercenter.StubCloudSession.idleUntil
import com.quadavio.cloud.usercenter.StubCloudSession.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Banners come from the server only in a session, are cached to a file and load from it at start. */
@RunWith(RobolectricTestRunner::class)
class BannerServiceTest {

    @Test
    fun refreshFillsPlacesAndTheCacheServesTheNextStart() {
        val server = signIn("oauth-code-banner")
        val app = RuntimeEnvironment.getApplication()
        val cache = BannerCacheStore_Factory.newInstance(app)
        val service = BannerService_Factory.newInstance(BannerRepository_Factory.newInstance(server), cache)

        // The session id written by signIn is kept here so it can be put back after the signed-out
        // refresh.
        val session = MMKVWrapper.getString(MMKVKey.SESSION_ID.key, "")
        MMKVWrapper.remove(MMKVKey.SESSION_ID.key)
        // With the id removed, refresh leaves every place empty instead of failing, so the home
        // list reads as an empty, non-null value.
        service.refresh() // signed out: nothing is fetched
        assertTrue(service.banners(BannerPlaceEnum.ACTIVITY_HOME).value!!.isEmpty())

        MMKVWrapper.putString(MMKVKey.SESSION_ID.key, session)
        service.refresh()
        // refresh completes asynchronously, so the main looper is pumped until the queue place,
        // the last one asserted, has content.
        idleUntil { service.banners(BannerPlaceEnum.QUEUE).value!!.isNotEmpty() }
        val home = service.banners(BannerPlaceEnum.ACTIVITY_HOME).value!!.single()
        assertEquals(301L to "https://webview.cloudgame.example/page/event", home.bannerId to home.actionUrl)
        assertEquals(listOf(401L), service.floatBallBanners().value!!.map { it.bannerId })
        assertEquals(listOf(501L), service.dumpQueueBanners().map { it.bannerId })
        assertEquals(listOf(501L), service.queueBanners().value!!.map { it.bannerId })

        // The next start shows the cached banners before any refresh.
        idleUntil { File(app.filesDir, "banner.json").exists() }
        // Built only after banner.json exists, because the cache write completes asynchronously.
        // This service shares the cache object but gets a fresh repository.
        val next = BannerService_Factory.newInstance(BannerRepository_Factory.newInstance(server), cache)
        next.loadCache()
        // loadCache also delivers asynchronously, so the looper is pumped before the float-ball
        // list is read.
        idleUntil { next.banners(BannerPlaceEnum.ACTIVITY_HOME).value!!.isNotEmpty() }
        assertEquals(listOf(401L), next.floatBallBanners().value!!.map { it.bannerId })
    }
}
