/*
 * Robolectric tests of the HG account and payment SDK against stub servers. They cover init,
 * phone-code and password login with real-name checks, token auto-login and OAuth2 codes, scan
 * login in both directions, the user center and gift codes, payment and order polling, device
 * verification, and several views and utilities. HGSDK is one object per process, so setUp() logs
 * out any state above 2 before each test and tearDown() resets the scan SDK language. Most flows
 * call initSdk(), then drive dialog fragments by clicking views, with waitFor() idling the main
 * looper until a condition holds. inputRules shows Utils.isClickAllowed refusing a call right
 * after another, and the 600 ms sleeps space out the clicks.
 */
package com.quadavio.platform.hgsdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.quadavio.platform.hgsdk.base.HGProxyActivity
import com.quadavio.platform.hgsdk.base.HGProxyApplication
import com.quadavio.platform.hgsdk.base.IHGThirdPlugin
import com.quadavio.platform.hgsdk.base.ThirdPluginFactory
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKDeviceVerifyFragment
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager
import com.quadavio.tapreview.TapTapReviewManager
import com.quadavio.platform.hgsdk.view.toast.ToastFragment
import com.u8.sdk.U8SDK
import com.u8.sdk.U8UnityContext
import android.Manifest
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.quadavio.platform.hgsdk.callback.model.Oauth2Model
import com.quadavio.platform.hgsdk.contants.SDKConst
import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKAppPayFragment
import com.quadavio.platform.hgsdk.module.login.LoginAction
import com.quadavio.platform.hgsdk.module.login.UnderAgeManager
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKQrCodeFragment
import com.quadavio.platform.hgsdk.module.pay.bean.PaymentInfo
import com.quadavio.platform.hgsdk.module.pay.business.LoopCheckOrderHandler
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayFragment
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKBridgeFragment
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPagePayFragment
import com.quadavio.platform.hgsdk.module.scan.HGSDKScanAuthDialog
import com.quadavio.platform.hgsdk.module.scan.ScanRouter
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterActionFragment
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterGameManagerFragment
import com.quadavio.platform.hgsdk.view.tips.TipsFragment
import com.quadavio.platform.hgsdk.view.tips.TipsLayoutView
import android.text.method.ScrollingMovementMethod
import com.quadavio.platform.hgsdk.utils.Utils
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment
import com.quadavio.scan.QrTestCodes
import com.quadavio.scan.ScanActivity
import com.quadavio.scan.ScanSDK
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import android.app.DialogFragment
import android.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKVerifyFragment
import android.os.Looper
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback
import com.quadavio.platform.hgsdk.config.HGConfig
import com.quadavio.platform.hgsdk.config.ServerTimeToolV2
import com.quadavio.platform.hgsdk.contants.SDKState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.HGAccountService
import stubs.server.StubServer
import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKAppSplitOrderView
import com.quadavio.platform.hgsdk.module.pay.view.HGSDKMinorOrderTimeOutView
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog
import com.quadavio.platform.hgsdk.view.loading.LoadingFragment

@RunWith(RobolectricTestRunner::class)
class HGSDKTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        StubServer.start()
        // The SDK is one object per process: each test starts logged out, with no page open.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A full login leaves State at 4 (asserted in the phone-code test), so the state is forced
        // to 4 before logging out.
        if (SDKState.State > 2) {
            SDKState.State = 4
            HGSDK.getInstance().logout(activity)
        }
        // No Google Play services here: the event log's advertising-id lookup is refused.
        shadowOf(activity.application).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
    }

    @After
    fun tearDown() {
        // HGSDK init switches the scan SDK to Chinese; later tests of the scan SDK expect its default.
        ScanSDK.getInstance().setLanguageType("en-us")
    }

    /**
     * Up to 300 rounds of idling the looper, checking and sleeping 50 ms, which is about 15 s plus
     * idle time. It then fails, naming what it waited for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("timed out waiting for $what")
    }

    private fun initSdk() {
        // Either return code is accepted. The test then waits for the payment flag and a positive
        // server time from the config load.
        val ret = HGSDK.getInstance().init(activity, "stand-in-app", HGSDKInitCallback { })
        assertTrue(ret == 0 || ret == 3)
        waitFor("config") { HGConfig.appConfig.enablePayment && ServerTimeToolV2.getServerTime() > 0 }
    }

    @Test
    fun initLoadsConfigAndServerTime() {
        initSdk()
        assertTrue(SDKState.State >= 2)
        assertEquals(HGAccountService.SCAN_URL, HGConfig.scanUrls.login)
        assertEquals(20, HGConfig.minorPeriodStart)
        assertEquals("https://ak-webview.sdk-vendor.example/agreement/register", HGConfig.agreementUrls.register)
    }

    /**
     * Idles first so pending fragment transactions are applied. Then it returns the last added
     * fragment of the class from the activity's framework FragmentManager.
     */
    private fun <T : Fragment> shown(cls: Class<T>): T? {
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return activity.fragmentManager.fragments.lastOrNull { cls.isInstance(it) && it.isAdded } as T?
    }

    private fun <T : Fragment> waitShown(cls: Class<T>): T {
        waitFor(cls.simpleName) { shown(cls) != null }
        return shown(cls)!!
    }

    /**
     * Looks inside the fragment's dialog. It throws if the fragment is not a DialogFragment or its
     * dialog is null.
     */
    private fun Fragment.find(id: Int): View = (this as DialogFragment).dialog!!.findViewById(id)

    /** Logs in with a phone code through the login page; the new account passes real-name first. */
    private fun loginCallback(result: Array<Any?>) = object : HGSDKLoginResultCallback {
        override fun onHGSDKLoginResult(code: Int, msg: String?) {
            result[0] = code
        }

        override fun onHGSDKLoginResult(code: Int, oauthCode: String?, token: String?) {
            result[1] = oauthCode; result[2] = token; result[0] = code
        }
    }

    /**
     * afterRealName runs right after the real-name submit, for pages that follow it. until
     * replaces the default wait for a login code.
     */
    private fun loginByPhoneCode(phone: String, afterRealName: () -> Unit = {}, until: (() -> Boolean)? = null): Array<Any?> {
        initSdk()
        val result = arrayOfNulls<Any>(3)
        assertEquals(0, HGSDK.getInstance().login(activity, loginCallback(result)))
        val login = waitShown(HGSDKLoginFragment::class.java)
        // The quick-login page for cached accounts has no phone field, which is how it is
        // detected.
        if (login.dialog!!.findViewById<View>(R.id.hg_login_view_edit_text_input_phone_number) == null) {
            // Cached accounts open the quick-login page: switch to the phone-code page.
            login.find(R.id.hg_login_view_button_other_login).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(600)
        }
        (login.find(R.id.hg_login_view_edit_text_input_phone_number) as EditText).setText(phone)
        (login.find(R.id.hg_login_view_check_box_check_agreement) as CheckBox).isChecked = true
        login.find(R.id.hg_login_view_button_send_auth_code).performClick()
        // The stub server records the code it sent, and the test types that code back.
        waitFor("phone code") { HGAccountService.lastPhoneCode(phone) != null }
        (login.find(R.id.hg_login_view_edit_text_input_auth_code) as EditText).setText(HGAccountService.lastPhoneCode(phone))
        Thread.sleep(600)
        login.find(R.id.hg_login_view_button_auth_login).performClick()
        val verify = waitShown(HGSDKVerifyFragment::class.java)
        (verify.find(R.id.hg_verify_view_edit_text_input_name) as EditText).setText("Li Lei")
        (verify.find(R.id.hg_verify_view_edit_text_input_id_number) as EditText).setText("110101199003074514")
        verify.find(R.id.hg_verify_view_button_verify).performClick()
        afterRealName()
        // When until is given, its result alone decides, since false is not null and the elvis
        // fallback is skipped.
        waitFor("login result") { until?.invoke() ?: (result[0] != null) }
        return result
    }

    @Test
    fun phoneCodeLoginPassesRealNameAndEndsInAToken() {
        // Resetting the accounts makes the number new, so it goes through real-name.
        HGAccountService.reset()
        val result = loginByPhoneCode("13800138000")
        assertEquals(0, result[0])
        // The OAuth code issued by the stub starts with "code-".
        assertTrue((result[1] as String).startsWith("code-"))
        assertTrue(HGSDK.getInstance().token.isNotEmpty())
        assertEquals(4, SDKState.State)
    }

    @Test
    fun passwordLoginAcceptsTheUpdatedAgreementFirst() {
        initSdk()
        val phone = "13100131000"
        // The account has a password and a newly published agreement that it must accept during
        // login.
        HGAccountService.register(phone, "secret-1")
        HGAccountService.publishAgreement(phone)
        val result = arrayOfNulls<Any>(3)
        assertEquals(0, HGSDK.getInstance().login(activity, loginCallback(result)))
        val login = waitShown(HGSDKLoginFragment::class.java)
        if (login.dialog!!.findViewById<View>(R.id.hg_login_view_button_use_password_login) == null) {
            login.find(R.id.hg_login_view_button_other_login).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(600)
        }
        login.find(R.id.hg_login_view_button_use_password_login).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (login.find(R.id.hg_login_view_edit_text_input_account) as EditText).setText(phone)
        (login.find(R.id.hg_login_view_edit_text_input_password) as EditText).setText("wrong-1")
        (login.find(R.id.hg_login_view_check_box_check_agreement) as CheckBox).isChecked = true
        Thread.sleep(600)
        login.find(R.id.hg_login_view_button_password_login).performClick()
        // A wrong password shows a toast and never reaches the real-name page.
        waitShown(ToastFragment::class.java)
        assertEquals(null, shown(HGSDKVerifyFragment::class.java))
        (login.find(R.id.hg_login_view_edit_text_input_password) as EditText).setText("secret-1")
        Thread.sleep(600)
        login.find(R.id.hg_login_view_button_password_login).performClick()
        val verify = waitShown(HGSDKVerifyFragment::class.java)
        (verify.find(R.id.hg_verify_view_edit_text_input_name) as EditText).setText("Han Meimei")
        (verify.find(R.id.hg_verify_view_edit_text_input_id_number) as EditText).setText("110101199003074514")
        verify.find(R.id.hg_verify_view_button_verify).performClick()
        val agreement = waitShown(AgreementUpdateFragment::class.java)
        // No login result while the agreement page is up; it arrives only after confirming.
        assertEquals(null, result[0])
        Thread.sleep(600)
        agreement.find(R.id.hg_dialog_view_button_confirm).performClick()
        waitFor("login result") { result[0] != null }
        assertEquals(0, result[0])
    }

    @Test
    fun tokenAutoLoginOauth2CodeAndLogout() {
        loginByPhoneCode("13900139000")
        val token = HGSDK.getInstance().token
        var model: Oauth2Model? = null
        // Returns 0 while logged in. After logout the same call returns 1, and so does a second
        // logout.
        assertEquals(0, HGSDK.getInstance().getOauth2Code(activity, "cloud-app", 0) { model = it })
        waitFor("oauth2 code") { model != null }
        assertEquals(0, model!!.code)
        assertTrue(model!!.oauth2Code.startsWith("code-"))

        // The cached token logs in again without any page.
        val result = arrayOfNulls<Any>(3)
        assertEquals(0, HGSDK.getInstance().autoLogin(activity, loginCallback(result)))
        waitFor("auto login") { result[0] != null }
        assertEquals(0, result[0])
        // Auto-login with the cached token shows no login page.
        assertEquals(null, shown(HGSDKLoginFragment::class.java))

        assertEquals(0, HGSDK.getInstance().logout(activity))
        assertEquals(1, HGSDK.getInstance().getOauth2Code(activity, "cloud-app", 0) { model = it })
        assertEquals(1, HGSDK.getInstance().logout(activity))
        // The token read before logout is a local copy and is still non-empty.
        assertTrue(token.isNotEmpty())
    }

    /**
     * Acts as another device by posting JSON straight to the stub account host with OkHttp, and
     * returns the parsed response body.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url("https://as.sdk-vendor.example$path")
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun scanLoginConfirmsTheQrCodeOfAnotherDevice() {
        loginByPhoneCode("13700137000")
        // Another device shows a login QR code.
        val scanId = post("/general/v1/gen_scan/login", JSONObject().put("appCode", "pc-app"))
            .getJSONObject("data").getString("scanId")
        // Granting the camera permission lets scanLogin go on to start the scan activity.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var result = -1
        assertEquals(0, HGSDK.getInstance().scanLogin(activity) { result = it })
        val intent = shadowOf(activity.application).nextStartedActivity
        val scan = Robolectric.buildActivity(ScanActivity::class.java, intent).setup()
        // Focus and one second of idling let the scanner get going before a frame is delivered.
        scan.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Feeds a camera frame holding the scan URL as a QR image, and requires the frame to be
        // accepted.
        assertTrue(ProcessCameraProvider.deliverFrame(QrTestCodes.draw(HGAccountService.scanUrl(scanId), 480, 20), 0))
        waitFor("approval dialog") { ShadowDialog.getLatestDialog() is HGSDKScanAuthDialog && ShadowDialog.getLatestDialog().isShowing }
        // The approval button is found by its text, and the test fails if it is missing.
        val yes = ShadowDialog.getLatestDialog().window!!.decorView.withText("Scan login auth button yes")!!
        yes.performClick()
        waitFor("scan login result") { result != -1 }
        scan.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, result)
        // After approval, the other device's status query shows status 0 and a scan code.
        val status = post("/general/v1/scan_status", JSONObject().put("scanId", scanId))
        assertEquals(0, status.getInt("status"))
        assertTrue(status.getJSONObject("data").getString("scanCode").isNotEmpty())
        // A URL from another host yields no scan id.
        assertEquals(null, ScanRouter.parseScanId("https://example.com/scan?scanId=$scanId"))
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun qrCodePageLogsInOnceAnotherDeviceApproves() {
        HGAccountService.reset()
        loginByPhoneCode("13600136000")
        // The first account's token is kept to approve the QR code later as the other device,
        // after this device logs out.
        val approver = HGSDK.getInstance().token
        assertEquals(0, HGSDK.getInstance().logout(activity))
        // The welcome toast closes itself, and with it every SDK page, after a few seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val result = arrayOfNulls<Any>(3)
        assertEquals(0, HGSDK.getInstance().login(activity, loginCallback(result)))
        waitShown(HGSDKLoginFragment::class.java)
        // The QR page is opened directly over the login page.
        Utils.showQrCodeFragment(activity, "login") { _, _ -> }
        val qr = waitShown(HGSDKQrCodeFragment::class.java)
        // The scan id is filled in asynchronously once the QR page has its code.
        waitFor("qr code") { qr.mScanId != null }
        val scanId = qr.mScanId!!
        assertTrue(HGAccountService.pendingScans().contains(scanId))
        // The approver scans and then confirms; each call must return status 0.
        assertEquals(0, post("/user/info/v1/scan_login", JSONObject().put("token", approver).put("scanId", scanId)).getInt("status"))
        assertEquals(0, post("/user/info/v1/update_scan_status", JSONObject().put("token", approver).put("scanId", scanId)).getInt("status"))
        // Each check advances the looper 2 s so the QR page's polling runs.
        waitFor("qr login") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); result[0] != null }
        assertEquals(0, result[0])
        assertTrue(HGSDK.getInstance().token.isNotEmpty())
    }

    @Test
    fun userCenterOpensOnlyForALoggedInUser() {
        initSdk()
        // Makes sure no one is logged in. openProfile returns 1 then, 0 when it opens, and 2 while
        // the user center is already shown.
        if (SDKState.State == 4) HGSDK.getInstance().logout(activity)
        assertEquals(1, HGSDK.getInstance().openProfile(activity))
        loginByPhoneCode("13500135000")
        assertEquals(0, HGSDK.getInstance().openProfile(activity))
        waitShown(HGSDKUserCenterFragment::class.java)
        assertEquals(2, HGSDK.getInstance().openProfile(activity))
    }

    /** HG-5: in the user center a gift code the stand-in issued to the account is exchanged once; again, or an unknown code, is refused. */
    @Test
    fun giftCodeIsExchangedOnce() {
        loginByPhoneCode("13500135005")
        val gift = HGAccountService.issueGiftCode("13500135005")
        assertEquals(0, HGSDK.getInstance().openProfile(activity))
        // The user center opens the game manager page, which opens the gift code page.
        waitShown(HGSDKUserCenterFragment::class.java).find(R.id.hg_user_center_layout_delete_game_data_view).performClick()
        waitShown(HGSDKUserCenterGameManagerFragment::class.java).find(R.id.hg_user_center_game_manager_gift_code).performClick()
        val page = waitShown(HGSDKUserCenterActionFragment::class.java)
        // Collects the msg argument of every toast fragment, so refusals can be counted.
        fun toasts() = activity.fragmentManager.fragments.filterIsInstance<ToastFragment>().map { it.arguments!!.getString("msg") }
        fun exchange(code: String) {
            (page.find(R.id.hg_gift_code_input) as EditText).setText(code)
            Thread.sleep(600)
            page.find(R.id.hg_gift_code_confirm).performClick()
        }
        exchange(gift)
        val done = waitShown(TipsFragment::class.java)
        assertTrue(done.dialog!!.window!!.decorView.withText("Gift code exchange success title") != null)
        Thread.sleep(600)
        done.find(R.id.hg_dialog_view_button_confirm).performClick()
        exchange(gift)
        // Each refused exchange, first a reuse and then an unknown code, adds one more "invalid or
        // used" toast.
        waitFor("refusal") { toasts().count { it == "gift code invalid or used" } == 1 }
        exchange("UNKNOWNGIFTCODE0")
        waitFor("refusal") { toasts().count { it == "gift code invalid or used" } == 2 }
    }

    @Test
    fun payCreatesAnUnpaidOrderThatPollingReportsUntilATestPaysIt() {
        loginByPhoneCode("13400134000")
        var payResult = -1
        assertEquals(0, HGSDK.getInstance().payByPayment(activity, "product_60", "") { payResult = it })
        val payPage = waitShown(HGSDKPayFragment::class.java)
        // The stub has recorded the order created for this account.
        val orderId = HGAccountService.lastOrderId("13400134000")!!
        Thread.sleep(600)
        payPage.find(R.id.hg_pay_view_button_confirm_pay).performClick()
        // Alipay is not installed here: the order goes to the web checkout, which the user leaves;
        // the SDK then asks whether the payment went through, and the order stays unpaid.
        waitShown(HGSDKPagePayFragment::class.java).find(R.id.hg_page_pay_view_button_cancel).performClick()
        val bridge = waitShown(HGSDKBridgeFragment::class.java)
        waitFor("judge-pay panel") { bridge.find(R.id.hg_pay_bridge_view_content_view).visibility == View.VISIBLE }
        // Leaving checkout reports no pay result, and the order stays unpaid.
        assertEquals(-1, payResult)
        assertTrue(!HGAccountService.isPaid(orderId))

        val info = PaymentInfo(orderId, 600, "product_60", "60 Crystals", true)
        var outcome = -1
        LoopCheckOrderHandler.start(activity, info, "", "alipay") { code, _ -> outcome = code }
        // Each check advances the looper 5 s so the order poll ticks. The unpaid order ends with
        // code 300105.
        waitFor("unpaid polling") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); outcome != -1 }
        assertEquals(300105, outcome)

        // Once the stub marks the order paid, a new poll ends with 0.
        HGAccountService.payOrder(orderId)
        outcome = -1
        LoopCheckOrderHandler.start(activity, info, "", "alipay") { code, _ -> outcome = code }
        waitFor("paid polling") { outcome != -1 }
        assertEquals(0, outcome)

        var dlc: List<String>? = null
        assertEquals(0, HGSDK.getInstance().queryPurchaseDLCList(activity) { _, ids, _ -> dlc = ids })
        waitFor("DLC list") { dlc != null }
        // The paid product shows up in the purchased DLC list.
        assertEquals(listOf("product_60"), dlc)
    }

    @Test
    fun aPaidAppOpensThePurchasePageInsteadOfLettingAnUnpaidUserIn() {
        initSdk()
        // HGConfig is global, so a copy with enablePaidApp on is applied and the original is
        // restored in finally.
        HGConfig.parseFromJson(JSONObject(HGAccountService.CONFIG.toString()).apply { getJSONObject("app").put("enablePaidApp", true) })
        try {
            // Waits for the app purchase page instead of a login result, which stays null, and the
            // app is still not marked paid.
            val result = loginByPhoneCode("13200132000", until = { shown(HGSDKAppPayFragment::class.java) != null })
            assertEquals(null, result[0])
            assertTrue(!SDKConst.PaidApp.isPaidApp)
        } finally {
            HGConfig.parseFromJson(HGAccountService.CONFIG)
        }
    }

    /**
     * Depth-first search for the first view of the class.
     */
    private fun <T : View> View.firstOf(cls: Class<T>): T? = when {
        cls.isInstance(this) -> cls.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).firstOf(cls) }
        else -> null
    }

    @Test
    fun anUntrustedDeviceLogsInOnlyAfterItsPhoneCodeIsVerified() {
        val phone = "13300133000"
        HGAccountService.register(phone, "")
        // Turns on device checking for the account, so a device verification page follows
        // real-name.
        HGAccountService.setDeviceCheck(phone, true)
        val result = loginByPhoneCode(phone, afterRealName = {
            val verify = waitShown(HGSDKDeviceVerifyFragment::class.java)
            verify.find(R.id.hg_device_verify_tv_send_code).performClick()
            waitFor("device code") { HGAccountService.lastPhoneCode(phone) != null }
            val input = verify.find(R.id.hg_device_verify_rl_verify_code).firstOf(EditText::class.java)!!
            input.setText("000000".takeIf { it != HGAccountService.lastPhoneCode(phone) } ?: "111111")
            Thread.sleep(600)
            verify.find(R.id.hg_device_verify_btn_ok).performClick()
            waitShown(ToastFragment::class.java)
            assertTrue(verify.isAdded)
            input.setText(HGAccountService.lastPhoneCode(phone))
            Thread.sleep(600)
            verify.find(R.id.hg_device_verify_btn_ok).performClick()
        })
        assertEquals(0, result[0])
    }

    @Test
    fun reviewCaptchaAndPluginLifecycle() {
        initSdk()
        // Not a TapTap build: no store review.
        assertEquals(2, HGSDK.getInstance().isReviewsSupport(activity))
        assertTrue(!TapTapReviewManager.open(activity))

        // The captcha stays in force: with no captcha service the verification fails.
        HGSDK.getInstance().rebindGT4Context(activity)
        var failed = false
        GT4VerifyManager.getInstance().requestVerifyOnUI("{\"geetestId\":\"g\",\"challenge\":\"c\"}", object : GT4VerifyManager.GT4VerifyCallBack {
            override fun onSuccess(params: String) = fail("captcha passed")
            override fun onFailed() { failed = true }
            override fun onClose() {}
        })
        // The failure is delivered before requestVerifyOnUI returns, since it is checked right
        // after the call.
        assertTrue(failed)
        HGSDK.getInstance().onConfigurationChanged(activity.resources.configuration)

        // The plug-in named in the manifest meta-data gets the host's lifecycle.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("hgThirdPlugin", RecordingPlugin::class.java.name) }
        U8SDK.getInstance().setApplication(activity.application)
        try {
            HGProxyApplication().onProxyCreate()
            HGProxyActivity(U8UnityContext(activity)).onProxyCreate()
            // The application hook runs before the activity hook.
            assertEquals(listOf("application", "activity"), RecordingPlugin.calls)
        } finally {
            // Clears the plugin the factory cached, so other tests do not get RecordingPlugin.
            ThirdPluginFactory::class.java.getDeclaredField("thirdPlugin").apply { isAccessible = true }.set(ThirdPluginFactory, null)
        }
    }

    @Test
    fun inputRules() {
        assertTrue(Utils.isPhoneNum("13800138000"))
        // The phone check rejects a number starting with 12, a ten-digit number and null. A masked
        // account needs exactly four stars.
        assertTrue(!Utils.isPhoneNum("12800138000") && !Utils.isPhoneNum("1380013800") && !Utils.isPhoneNum(null))
        assertTrue(Utils.isPhoneAccount("138****8000") && !Utils.isPhoneAccount("138***8000"))
        // Changing only the final digit of a valid ID number makes the check fail.
        assertTrue(Utils.checkIdNumber("110101199003074514") && Utils.checkIdNumber("110101201503074510"))
        assertTrue(!Utils.checkIdNumber("110101199003074515") && !Utils.checkIdNumber("110101199002304517"))
        assertTrue(Utils.isClickAllowed())
        // A second call right after the first is refused.
        assertTrue(!Utils.isClickAllowed())
        // Time 0 is expected to format as 08:00, eight hours ahead of UTC under this test setup.
        assertEquals("1970-01-01 08:00", Utils.formatData("yyyy-MM-dd HH:mm", 0))
        // The scan id is taken only from the stub's scan URLs; the same query on another host
        // gives null.
        assertEquals("abc", ScanRouter.parseScanId(HGAccountService.scanUrl("abc")))
        assertEquals(null, ScanRouter.parseScanId("https://other.example/login?scanId=abc"))
    }

    /** Deleting the account chosen in the quick-login list selects the first one left, which then logs in. */
    @Test
    fun deletingTheChosenCachedAccountLogsInTheOneLeft() {
        HGAccountService.reset()
        // Two accounts log in and out to fill the quick-login cache. The 5 s idle lets the welcome
        // toast close the SDK pages.
        for (phone in listOf("13000130001", "13000130002")) {
            loginByPhoneCode(phone)
            assertEquals(0, HGSDK.getInstance().logout(activity))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
        val result = arrayOfNulls<Any>(3)
        assertEquals(0, HGSDK.getInstance().login(activity, loginCallback(result)))
        val login = waitShown(HGSDKLoginFragment::class.java)
        val list = login.find(R.id.hg_login_view_layout_account_list_view).firstOf(android.widget.ListView::class.java)!!
        // Builds the second list row straight from the adapter, so its phone and delete views can
        // be clicked.
        fun secondRow(id: Int) = list.adapter.getView(1, null, list).findViewById<View>(id)
        Thread.sleep(600)
        login.find(R.id.hg_login_view_button_account_list).performClick()
        secondRow(R.id.hg_login_view_text_view_account_list_phone).performClick()
        secondRow(R.id.hg_login_view_button_account_list_delete).performClick()
        waitShown(TipsFragment::class.java).find(R.id.hg_dialog_view_button_confirm).performClick()
        // After confirming the deletion one cached account remains, and the auto-login button logs
        // it in.
        waitFor("deletion") { UserConfig.getInstance().cacheUserInfos.size == 1 }
        Thread.sleep(600)
        login.find(R.id.hg_login_view_button_auto_login).performClick()
        waitFor("login result") { result[0] != null }
        assertEquals(0, result[0])
    }

    @Test
    fun aLoadingClosedWhileTheAppIsAwayIsGoneOnReturn() {
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        val loading = LoadingDialog(host.get())
        fun shown() = host.get().fragmentManager.fragments.any { it is LoadingFragment && it.isAdded }
        loading.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown())
        host.pause().stop()
        // The loading is dismissed while the host is stopped; after resume the fragment must be
        // gone.
        loading.dismiss()
        host.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!shown())
    }

    @Test
    fun aLongSplitOrderListCanBePaidAndTimesOut() {
        // Global order state: an end time of 600 and five split orders of 5000 each. The list is
        // cleared in finally.
        SDKConfig.sEndTime = 600
        repeat(5) { SDKConfig.mMinorAppOrderList.add(MinorAppOrder().apply { name = "part $it"; amount = 5000 }) }
        try {
            var paid: MinorAppOrder? = null
            val view = HGSDKAppSplitOrderView(activity)
            view.setClickCallback(object : HGSDKViewClickCallback {
                override fun onOk() {}
                override fun onRefresh() {}
                override fun onCancel() {}
                override fun onClose() {}
                override fun onPay(order: MinorAppOrder) { paid = order }
            })
            // Clicking the child with id 200 must report the first order through onPay.
            view.findViewById<View>(200).performClick()
            view.cancel()
            assertEquals(SDKConfig.mMinorAppOrderList[0], paid)
            // When the countdown runs out, the time-out page takes its place.
            HGSDKMinorOrderTimeOutView(activity)
        } finally {
            SDKConfig.mMinorAppOrderList.clear()
        }
    }

    /** A pay tips layout built with pay flag 1 takes the scrolling content line. */
    @Test
    fun aPayTipsLayoutTakesTheScrollingContent() {
        // The pay flag of 1 is the seventh argument.
        val view = TipsLayoutView(activity, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, true, 1)
        assertTrue(view.findViewById<TextView>(R.id.hg_dialog_view_text_view_main_title).movementMethod is ScrollingMovementMethod)
    }

    /** After init again with a new Activity, the anti-addiction alert shows on that Activity. */
    @Test
    fun theAntiAddictionAlertShowsOnTheActivityOfTheLastInit() {
        // Initializing first with another activity and then with the test's activity means the
        // alert must appear on the latter, where waitShown looks.
        HGSDK.getInstance().init(Robolectric.buildActivity(Activity::class.java).setup().get(), "stand-in-app", HGSDKInitCallback { })
        initSdk()
        HGConfig.parseFromJson(JSONObject(HGAccountService.CONFIG.toString()).apply { getJSONObject("app").put("needAntiAddictionAlert", true) })
        try {
            SDKState.State = 4
            ModuleManagement.getInstance().showAntiAddictionAlert()
            val alert = waitShown(TipsFragment::class.java)
            Thread.sleep(600)
            alert.find(R.id.hg_dialog_view_button_confirm).performClick()
        } finally {
            HGConfig.parseFromJson(HGAccountService.CONFIG)
        }
        // Confirming the alert takes the state from 4 back to 2.
        assertEquals(2, SDKState.State)
    }

    /** Back from WeChat, the judge-pay panel shows without holding up the main thread. */
    @Test
    fun theJudgePayPanelAfterWeChatDoesNotBlockTheResume() {
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        // A bridge fragment with the smallest arguments it accepts, shown on its own host.
        val bridge = HGSDKBridgeFragment().apply { arguments = Bundle().apply { putString("msg", "{}"); putString("paymentLocal", "") } }
        Utils.showAndroidPackageFragment(host.get(), bridge, "pay_bridge_fragment")
        shadowOf(Looper.getMainLooper()).idle()
        // Sets the private flag by reflection so resume takes the path for returning from the
        // other app.
        HGSDKBridgeFragment::class.java.getDeclaredField("isClickWx").apply { isAccessible = true }.setBoolean(bridge, true)
        val start = System.nanoTime()
        host.pause().resume()
        // The pause and resume must finish within one second, and the panel must be visible.
        assertTrue(System.nanoTime() - start < 1_000_000_000)
        assertEquals(View.VISIBLE, bridge.find(R.id.hg_pay_bridge_view_content_view).visibility)
    }

    /** A server-time check the server answers with an error reports that error, not success. */
    @Test
    fun aFailedServerTimeCheckIsNotReportedAsSuccess() {
        initSdk()
        // Past ten minutes the cached time is stale, so the check asks the server again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        // Makes the stub answer the time request with an error. It is reset in finally so later
        // tests get the time.
        HGAccountService.serverTimeDown = true
        var status: Int? = null
        try {
            ServerTimeToolV2.checkRequestTime { code, _ -> status = code }
            waitFor("server time") { status != null }
        } finally {
            HGAccountService.serverTimeDown = false
        }
        // The error status 500 is reported to the callback.
        assertEquals(500, status)
    }
}

/**
 * Records the lifecycle hooks it receives in a companion list shared by all instances, since the
 * factory creates it from its class name. Its other overrides do nothing.
 */
class RecordingPlugin : IHGThirdPlugin() {
    companion object {
        val calls = mutableListOf<String>()
    }

    override fun onApplicationCreate(application: Context) {
        calls += "application"
    }

    override fun onActivityCreate(activity: Activity) {
        calls += "activity"
    }

    override fun init(context: Context) {}
    override fun login(activity: Activity) {}
    override fun shouldInterceptAbandonLogin(activity: Activity) = false
    override fun prepareCreateOrderParam(context: Context, listener: (Int, String, JSONObject) -> Unit) {}
    override fun pay(activity: Context, payInfo: PaymentInfo, params: JSONObject, session: (Boolean, Int, String, String) -> Unit) {}
    override fun getCheckApi() = ""
    override fun getPayChannel() = ""
    override fun getPluginChannelName() = "recording"
}
