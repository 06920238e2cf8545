/*
 * Runs the remote-config fetch, the one-channel login and the user exchange against StubServer
 * handlers. setUp fixes the environment to PROD, the game, the local config read from assets and
 * the PROD one-channel file, so every test builds its requests from the same settings.
 * fetchRemoteConfig and login turn callbacks into return values by polling the main looper until
 * their callback sets a result. The exchange test fetches the remote config first and then logs in
 * for a U8 token, and only after that builds ServerRepository and sends both tokens with the
 * client's public key.
 */
package com.quadavio.cloud.core.retrofit.request

import android.os.Looper
import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.GsonFactory
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.TenantConfig
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.model.LoginOauth2Model
import com.quadavio.cloud.core.tools.P256Util
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.usercenter.StubCloudSession.hgCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.lang.reflect.Proxy

/** The app's remote config, U8 one-channel login and user exchange against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class RemoteServicesTest {

    @Before
    fun setUp() {
        // The server is started before any config that points at it is loaded.
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setApplication(app)
        RuntimeConfigManager.environment = AppEnv.PROD
        RuntimeConfigManager.game = CloudGame.Endfield
        RuntimeConfigManager.localAppConfig =
            LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        OneChannelConfigHelper.load(app, AppEnv.PROD)
    }

    @Test
    fun remoteConfigComesFromTheGameConfigServer() {
        // A successful fetch reports true, 200 and no message, and it replaces
        // RuntimeConfigManager.remoteConfig.
        assertEquals(Triple(true, 200, null), fetchRemoteConfig())
        assertEquals("https://cloud-api.cloudgame.example", RuntimeConfigManager.remoteConfig.cloudServer.serverUrl)
        assertEquals("endfield_cloud", RuntimeConfigManager.remoteConfig.cloudServer.serverAppCode)
    }

    @Test
    fun oneChannelLoginSwapsTheCodeForAU8Token() {
        // On success login returns a Pair of token and U8 id, and on failure a status code, hence
        // the cast.
        val (token, u8Id) = login(hgCode("13000000001")) as Pair<*, *>
        assertEquals(token, OneChannelLoginHelper.cacheU8Token)
        assertEquals(token, MMKVWrapper.getString(MMKVKey.CHANNEL_U8_TOKEN.key))
        assertEquals(u8Id, MMKVWrapper.getString(MMKVKey.CHANNEL_U8_ID.key))
        // After a successful login the returned U8 id counts as a registered user.
        assertTrue(OneChannelLoginHelper.isRegisterUser(u8Id as String))

        // Without a code the sign-in is refused and the HTTP status reaches the caller.
        assertEquals(401, login(""))
    }

    @Test
    fun userExchangeHandsOverTheTenantEncryptedToTheClientKey() {
        fetchRemoteConfig()
        val (u8Token, _) = login(hgCode("13000000002")) as Pair<*, *>
        // The client's P-256 public key goes out with the tokens; the tenant config comes back
        // encrypted to it, and decrypting it with P256Util and parsing it as TenantConfig checks
        // the round trip.
        val response = ServerRepository().service!!
            .exchange(UserExchangeBody("hg-token", u8Token as String, P256Util.getPublicKey())).blockingFirst()

        assertEquals(0, response.code)
        assertTrue(response.data.sessionId.isNotEmpty())
        val tenant = GsonFactory.gson.fromJson(P256Util.decrypt(response.data.tenant), TenantConfig::class.java)
        assertEquals("https://paas.cloudgame.example", tenant.host)
        assertEquals("endfield_cloud_tenant", tenant.tenantKey)
    }

    private fun fetchRemoteConfig(): Triple<Boolean, Int, String?> {
        var result: Triple<Boolean, Int, String?>? = null
        RemoteConfigHelper.requestRemoteConfig(RemoteConfigRepository(), { ok, code, msg -> result = Triple(ok, code, msg) })
        idleUntil { result != null }
        return result!!
    }

    /** Token and U8 id on success, the failure code otherwise. */
    private fun login(code: String): Any {
        // The dynamic proxy implements only getCacheOauth2Model, which returns the given code with
        // a fixed "hg-token"; any other call throws, so the test fails if login needs more of the
        // service.
        val loginService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILoginService::class.java)) { _, method, _ ->
            if (method.name == "getCacheOauth2Model") LoginOauth2Model(code, "hg-token") else throw UnsupportedOperationException()
        } as ILoginService
        var result: Any? = null
        // The success callback stores a Pair, and the failure callback stores the value it
        // reports, for example 401.
        OneChannelLoginHelper.oneChannelLogin(loginService, { token, u8Id -> result = token to u8Id }, { result = it })
        idleUntil { result != null }
        return result!!
    }

    /**
     * Fails with "timed out" after 10 seconds; the looper is drained between checks, not after the
     * last one.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
