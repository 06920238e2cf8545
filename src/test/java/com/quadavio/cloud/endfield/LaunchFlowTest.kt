/*
 * Runs the first launch steps (consent, config fetch, login, agreement updates) through Launcher
 * against the stub servers. Each test wipes Hawk first so it starts as a fresh install. The tests
 * then read the outcome from three places: the splash view model's launch step, LocalDataSource's
 * consent flag, and the dialogs Launcher finds on the top activity. One test sets
 * RemoteConfigService.down and resets it in a finally block, because that switch outlives the
 * test.
 */
package com.quadavio.cloud.endfield

import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.endfield.splash.GameProtocolUpdateDialog
import com.quadavio.cloud.endfield.splash.LaunchStep
import com.quadavio.cloud.endfield.splash.SplashActivity
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.OneChannelService
import stubs.server.RemoteConfigService

/** APP-1 to APP-4 from the launcher activity, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class LaunchFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Hawk keeps its store across the tests of one JVM: each test starts as a fresh install. */
    @Before
    fun freshInstall() {
        com.orhanobut.hawk.Hawk.deleteAll()
    }

    /** APP-1/2/3: a first start with consent ends on the home screen with the stand-in's wallet; the consent is kept. */
    @Test
    fun firstStartWithConsentEndsOnHome() {
        // Confirms Robolectric built the app's own Application class from the manifest, not a
        // default one.
        assertTrue(app is CloudGameApplication)
        val launcher = Launcher()
        val home = launcher.toHome()
        assertTrue(LocalDataSource.INSTANCE.isAgreeSplash())
        // A new user of the stand-in gets one hour of free time.
        assertEquals(3600L, androidx.lifecycle.ViewModelProvider(home)[com.quadavio.cloud.home.HomeViewModel::class.java].walletModel.value!!.freeTime.leftTime)
        // The 3600 seconds read above are shown to the user as "60 min".
        assertTrue(launcher.screen(), launcher.screen().contains("60 min"))

        // The next start asks no consent and goes straight to login.
        val again = Launcher()
        val splash = again.start()
        again.waitDialog(HGSDKLoginFragment::class.java)
        // No agree button anywhere means the consent dialog was skipped.
        assertNull(again.dialogWith(app.getString(R.string.splash_protocol_dialog_btn_agree)))
        assertEquals(LaunchStep.Login, splash.viewModel.launchStep.value)
    }

    /** APP-4: the same HG account, logged out and in again after a newer agreement is published, is asked to agree to what changed. */
    @Test
    fun aNewerAgreementAsksTheSameAccountAgain() {
        val launcher = Launcher()
        val home = launcher.toHome("13900000004")
        val confirm = app.getString(com.quadavio.cloud.home.R.string.logout_confirm)
        launcher.click(home.findViewById(com.quadavio.cloud.home.R.id.iv_exit))
        launcher.clickText(launcher.waitDialogWith(confirm), confirm)
        val login = launcher.waitDialog(HGSDKLoginFragment::class.java)
        // Published only after logout and before the auto-login, so the same account meets a newer
        // privacy agreement on its next login.
        OneChannelService.publishAgreement("privacy")
        launcher.click(login.dialog!!.findViewById(com.quadavio.platform.hgsdk.R.id.hg_login_view_button_auto_login))
        val update = launcher.waitDialog(GameProtocolUpdateDialog::class.java).requireView()
        // Only the privacy row is visible and the service row is hidden: the dialog lists just the
        // agreement that changed.
        assertEquals(android.view.View.VISIBLE, update.findViewById<android.view.View>(R.id.rl_protocol_item_privacy).visibility)
        assertEquals(android.view.View.GONE, update.findViewById<android.view.View>(R.id.rl_protocol_item_service).visibility)
    }

    /** APP-2: "read again" keeps the consent dialog; disagree then exit ends the app, nothing kept. */
    @Test
    fun refusedConsentEndsTheApp() {
        val launcher = Launcher()
        val splash = launcher.start()
        val reject = app.getString(R.string.splash_protocol_dialog_btn_reject)
        launcher.clickText(launcher.waitDialogWith(reject), reject)
        val readAgain = app.getString(R.string.splash_protocol_dialog_again_read)
        launcher.clickText(launcher.waitDialogWith(readAgain), readAgain)
        // "Read again" closes the second dialog and brings back the first one with its reject
        // button.
        assertNull(launcher.dialogWith(readAgain))
        assertNotNull(launcher.dialogWith(reject))
        assertTrue(!splash.isFinishing)

        // The second reject goes through the same path; this time the exit button ends the
        // activity.
        launcher.clickText(launcher.dialogWith(reject)!!, reject)
        val exit = app.getString(R.string.splash_protocol_dialog_again_exit)
        launcher.clickText(launcher.waitDialogWith(exit), exit)
        assertTrue(splash.isFinishing)
        // Refusing stores no consent; the launch step stays at the privacy step.
        assertEquals(false, LocalDataSource.INSTANCE.isAgreeSplash())
        assertEquals(LaunchStep.PrivatePolicy, splash.viewModel.launchStep.value)
    }

    /** APP-3: a failing config fetch shows its dialog, parks at the start button, and the button retries. */
    @Test
    fun aFailingStepShowsItsRetryDialog() {
        // Set before start() so the config fetch fails on its first attempt.
        RemoteConfigService.down = true
        try {
            val launcher = Launcher()
            val splash: SplashActivity = launcher.start()
            launcher.agreeToPrivacy()
            val iKnow = app.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know)
            val error = launcher.waitDialogWith(app.getString(com.quadavio.cloud.coreui.R.string.dialog_message_net_error))
            assertEquals(LaunchStep.FetchConfig, splash.viewModel.launchStep.value)
            launcher.clickText(error, iKnow)
            // Dismissing the error dialog parks the flow at WaitStage instead of retrying by
            // itself.
            assertEquals(LaunchStep.WaitStage, splash.viewModel.launchStep.value)

            // The service is restored before the start button is clicked, so the retry succeeds
            // and the flow reaches login.
            RemoteConfigService.down = false
            launcher.click(splash.findViewById(R.id.container_start_button))
            launcher.waitDialog(HGSDKLoginFragment::class.java)
            assertEquals(LaunchStep.Login, splash.viewModel.launchStep.value)
        } finally {
            // Reset again here because the switch is process-wide and an assertion failure would
            // skip the line above.
            RemoteConfigService.down = false
        }
    }
}
