/*
 * Checks that the config helpers load and validate their JSON, that a remote config fetched from a
 * local HTTP handler ends up in RuntimeConfigManager, and that LocalDataSource keeps its flags.
 * setUp gives ContextHolder the Robolectric application before each test, because the helpers and
 * the store are called with or read through that context. RuntimeConfigManager,
 * OneChannelConfigHelper and LocalDataSource.INSTANCE are shared singletons, so each test sets the
 * fields it checks instead of relying on test order.
 */
package com.quadavio.cloud.config

import android.app.Application
import android.os.Looper
import com.quadavio.cloud.config.model.RemoteAppConfig
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.retrofit.request.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Local, one-channel and remote app config, and the flags kept in storage. */
@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    /**
     * Robolectric's application, used for asset reads and set into ContextHolder before every
     * test.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ContextHolder.setApplication(app)
    }

    @Test
    fun localAndOneChannelConfigLoadFromAssets() {
        val local = LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        assertEquals("https://game-config.example", local.gameConfig.host)
        assertEquals("endfield", local.appInfo.game)
        assertTrue(local.pageConfig.home.menu.notice.enable)
        // Missing keys or broken JSON fall back to DEV.
        assertSame(LocalConfigHelper.DEV, LocalConfigHelper.buildAppConfig("{\"appInfo\":{}}"))

        // Every AppEnv must have a one-channel file that loads and enables the feature; the env
        // name is the assertion message, so a failure names the environment.
        for (env in AppEnv.values()) {
            OneChannelConfigHelper.load(app, env)
            assertTrue(env.name, OneChannelConfigHelper.isEnabled())
        }
        // load is called again for PROD_INNER so that the checks below read that environment's
        // values and not those of the last env in the loop.
        OneChannelConfigHelper.load(app, AppEnv.PROD_INNER)
        assertEquals("prod-inner", OneChannelConfigHelper.sdkEnv)
        assertEquals("cloud-endfield-inner", OneChannelConfigHelper.u8AppCode)
        assertNotNull(OneChannelConfigHelper.getNode(OneChannelConfigHelper.NODE_WEBVIEW_CORE))
    }

    @Test
    fun oneChannelConfigRejectsIncompleteFiles() {
        // Each replacement renames or empties one required key in an otherwise valid file, so a
        // null result comes from that key alone; "{" shows that malformed JSON also gives null
        // instead of throwing.
        val full = LocalConfigHelper.readAssetFile(app, "onechannel_prod.json")!!
        assertNotNull(OneChannelConfigHelper.parse(full))
        assertNull(OneChannelConfigHelper.parse(full.replace("\"bulletin\"", "\"x\"")))
        assertNull(OneChannelConfigHelper.parse(full.replace("\"sdkEnv\": \"prod\"", "\"sdkEnv\": \"\"")))
        assertNull(OneChannelConfigHelper.parse(full.replace("\"appCode\"", "\"code\"")))
        assertNull(OneChannelConfigHelper.parse(full.replace("\"HG_APP_CODE\"", "\"code\"")))
        assertNull(OneChannelConfigHelper.parse("{"))
    }

    @Test
    fun remoteConfigIsFetchedFromTheGameConfigServer() {
        // The handler answers only this exact path, so the fetch succeeds only if the request is
        // built for it.
        StubServer.start().handle("/api/remote_config/105/stable-dev/default/default/app_config_endfield") {
            StubServer.json(it, """{"channel":{"appCode":"a","u8AppCode":"u"},"cloudServer":{"serverUrl":"https://cloud.example","serverAppCode":"c"}}""")
        }
        // Both are set before the request so it is built from a known environment and local
        // config, not from what an earlier test left behind.
        RuntimeConfigManager.environment = AppEnv.DEV_MOCK
        RuntimeConfigManager.localAppConfig = LocalConfigHelper.DEV
        var result: Triple<Boolean, Int, String?>? = null
        RemoteConfigHelper.requestRemoteConfig(RemoteConfigRepository(), { ok, code, msg -> result = Triple(ok, code, msg) })
        // The callback may be posted to the paused main looper, so the loop drains it every 20 ms
        // until a result appears or 10 seconds pass; on timeout result stays null and the next
        // assert fails.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(Triple(true, 200, null), result)
        assertEquals("https://cloud.example", RuntimeConfigManager.getRemoteConfig().cloudServer.serverUrl)
        assertTrue(RuntimeConfigManager.isRemoteConfigReady)
    }

    @Test
    fun remoteChannelConfigRules() {
        val blank = RemoteAppConfig()
        // A blank config fails on the first blank field, appCode.
        assertEquals("channel.appCode is blank", RemoteConfigHelper.validateChannelConfig(blank, false))
        // With the one-channel file in use, the codes come from it.
        assertNull(RemoteConfigHelper.validateChannelConfig(blank, true))
        // With appCode filled in, the check moves on and fails on u8AppCode.
        val noU8 = RemoteAppConfig(channel = blank.channel.copy(appCode = "a"))
        assertEquals("channel.u8AppCode is blank", RemoteConfigHelper.validateChannelConfig(noU8, false))
    }

    @Test
    fun storedFlagsPersistAndApplyAtNextStart() {
        val store = LocalDataSource.INSTANCE
        store.agreeSplash = true
        assertTrue(store.isAgreeSplash())

        // saveOneChannelJsonDisabled stores a value for the next start and
        // initOneChannelJsonDisabled applies it, so a save made after init is not seen until init
        // runs again; BIZ was never saved here and reads false after init.
        store.saveOneChannelJsonDisabled(AppEnv.STAGING, false)
        store.initOneChannelJsonDisabled(AppEnv.STAGING)
        store.saveOneChannelJsonDisabled(AppEnv.STAGING, true)
        assertFalse(store.isOneChannelJsonDisabled(AppEnv.STAGING))
        store.initOneChannelJsonDisabled(AppEnv.STAGING)
        assertTrue(store.isOneChannelJsonDisabled(AppEnv.STAGING))
        store.initOneChannelJsonDisabled(AppEnv.BIZ)
        assertFalse(store.isOneChannelJsonDisabled(AppEnv.BIZ))
    }
}
