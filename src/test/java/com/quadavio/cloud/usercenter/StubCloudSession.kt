/*
 * Shared test helper that runs the whole sign-in a test needs. It starts StubServer, configures
 * RuntimeConfigManager, fetches remote config and obtains an OAuth2 code from the HG endpoints. It
 * then runs OneChannelLoginHelper's login and exchanges tokens for a session id stored in MMKV.
 * Each asynchronous step writes a local result, and idleUntil pumps the main looper until that
 * result lands, so the steps run strictly in order. Tests reuse the returned ServerRepository and
 * read or clear the stored session id to switch between signed in and signed out.
 */
package com.quadavio.cloud.usercenter

import android.os.Looper
import com.quadavio.cloud.config.AppEnv
import com.quadavio.cloud.config.CloudGame
import com.quadavio.cloud.config.LocalConfigHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.data.RemoteConfigRepository
import com.quadavio.cloud.core.data.ServerRepository
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.model.LoginOauth2Model
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.retrofit.request.RemoteConfigHelper
import com.quadavio.cloud.core.retrofit.request.UserExchangeBody
import com.quadavio.cloud.core.tools.P256Util
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.HGAccountService
import stubs.server.StubServer
import java.lang.reflect.Proxy

/** Test support: the launch's remote config, U8 sign-in and user exchange against the stand-in server. */
object StubCloudSession {

    /** An OAuth2 code the HG stand-in grants to the account of [phone] after its phone-code sign-in, as the HG SDK gets one. */
    fun hgCode(phone: String): String {
        // Every HG reply wraps its payload in a data object, which this local helper unwraps.
        fun post(path: String, body: JSONObject) = hgPost(path, body).getJSONObject("data")
        post("/general/v1/send_phone_code", JSONObject().put("phone", phone))
        // The phone code is read back from HGAccountService rather than received, so sign-in needs
        // nothing outside the test process.
        val token = post("/user/auth/v2/token_by_phone_code", JSONObject().put("phone", phone).put("code", HGAccountService.lastPhoneCode(phone))).getString("token")
        // The token from the code sign-in is traded for the OAuth2 code that is returned to the
        // caller.
        return post("/user/oauth2/v2/grant", JSONObject().put("token", token)).getString("code")
    }

    /** Posts [body] to the HG stand-in's API at [path] and returns its whole reply. */
    fun hgPost(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url("https://as.sdk-vendor.example$path")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // A blocking call on the test thread. use closes the response once the body is read, and
        // the !! throws if the body is missing.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    /** Signs the HG stand-in's account [phone] in as a new user and returns the server repository holding its session. */
    fun signIn(phone: String): ServerRepository {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setApplication(app)
        RuntimeConfigManager.environment = AppEnv.PROD
        RuntimeConfigManager.game = CloudGame.Endfield
        RuntimeConfigManager.localAppConfig =
            LocalConfigHelper.buildAppConfig(LocalConfigHelper.readAssetFile(app, "app_config.json")!!)
        OneChannelConfigHelper.load(app, AppEnv.PROD)
        // done serves as the signal for both asynchronous steps. It is reset to null between them
        // so the second wait does not end on the first result.
        var done: Any? = null
        RemoteConfigHelper.requestRemoteConfig(RemoteConfigRepository(), { ok, _, _ -> done = ok })
        idleUntil { done != null }
        val code = hgCode(phone)
        // Every method answers with the same OAuth2 model carrying the HG code, so
        // OneChannelLoginHelper sees a finished SDK login.
        val login = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ILoginService::class.java)) { _, _, _ ->
            LoginOauth2Model(code, "hg-token")
        } as ILoginService
        done = null
        // Both callbacks set done, success with the token and failure with the error. A failure
        // therefore ends the wait and then fails the String cast below.
        OneChannelLoginHelper.oneChannelLogin(login, { token, _ -> done = token }, { done = it })
        idleUntil { done != null }
        val server = ServerRepository()
        // The exchange sends the HG token, the login token and the P256 public key, and blocks
        // until the first emission.
        val exchange = server.service!!.exchange(UserExchangeBody("hg-token", done as String, P256Util.getPublicKey())).blockingFirst()
        // Stored under SESSION_ID, which tests read and remove to sign out.
        MMKVWrapper.putString(MMKVKey.SESSION_ID.key, exchange.data.sessionId)
        return server
    }

    /**
     * Polls done, pumping the Robolectric main looper and sleeping 20 ms between checks, and fails
     * with "timed out" after 10 seconds. Work on other threads gets time to finish during the
     * sleeps.
     */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
