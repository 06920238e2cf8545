package com.quadavio.cloud.endfield

import com.quadavio.cloud.core.data.LocalDataSource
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
import stubs.server.RemoteConfigService
import stubs.server.GameUpdateService
import com.quadavio.download.HGDownloadSDKTest
import com.quadavio.cloud.endfield.update.PackageUpdateManager
import java.io.File

/** APP-1 to APP-3 from the launcher activity, against the stand-in servers. */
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
        assertTrue(app is CloudGameApplication)
        val launcher = Launcher()
        val home = launcher.toHome()
        assertTrue(LocalDataSource.INSTANCE.isAgreeSplash())
        // A new user of the stand-in gets one hour of free time.
        assertEquals(3600L, androidx.lifecycle.ViewModelProvider(home)[com.quadavio.cloud.home.HomeViewModel::class.java].walletModel.value!!.freeTime.leftTime)
        assertTrue(launcher.screen(), launcher.screen().contains("60 min"))

        // The next start asks no consent and goes straight to login.
        val again = Launcher()
        val splash = again.start()
        again.waitDialog(HGSDKLoginFragment::class.java)
        assertNull(again.dialogWith(app.getString(R.string.splash_protocol_dialog_btn_agree)))
        assertEquals(LaunchStep.Login, splash.viewModel.launchStep.value)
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
        assertNull(launcher.dialogWith(readAgain))
        assertNotNull(launcher.dialogWith(reject))
        assertTrue(!splash.isFinishing)

        launcher.clickText(launcher.dialogWith(reject)!!, reject)
        val exit = app.getString(R.string.splash_protocol_dialog_again_exit)
        launcher.clickText(launcher.waitDialogWith(exit), exit)
        assertTrue(splash.isFinishing)
        assertEquals(false, LocalDataSource.INSTANCE.isAgreeSplash())
        assertEquals(LaunchStep.PrivatePolicy, splash.viewModel.launchStep.value)
    }

    /** APP-3: a failing config fetch shows its dialog, parks at the start button, and the button retries. */
    @Test
    fun aFailingStepShowsItsRetryDialog() {
        RemoteConfigService.down = true
        try {
            val launcher = Launcher()
            val splash: SplashActivity = launcher.start()
            val agree = app.getString(R.string.splash_protocol_dialog_btn_agree)
            launcher.clickText(launcher.waitDialogWith(agree), agree)
            val iKnow = app.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know)
            val error = launcher.waitDialogWith(app.getString(com.quadavio.cloud.coreui.R.string.dialog_message_net_error))
            assertEquals(LaunchStep.FetchConfig, splash.viewModel.launchStep.value)
            launcher.clickText(error, iKnow)
            assertEquals(LaunchStep.WaitStage, splash.viewModel.launchStep.value)

            RemoteConfigService.down = false
            launcher.click(splash.findViewById(R.id.container_start_button))
            launcher.waitDialog(HGSDKLoginFragment::class.java)
            assertEquals(LaunchStep.Login, splash.viewModel.launchStep.value)
        } finally {
            RemoteConfigService.down = false
        }
    }

    /** APP-5: a forced update on the stand-in stops the launch at its dialog; the APK is downloaded and handed to the installer. */
    @Test
    fun forcedUpdateFromTheLauncher() {
        HGDownloadSDKTest.setUpDevice(app)
        val apk = File.createTempFile("endfield", ".apk").apply { writeBytes(ByteArray(50_000) { it.toByte() }) }
        GameUpdateService.publish("endfield_cloud", "2.0.0", "2.0", apk, 1)
        try {
            val launcher = Launcher()
            val splash = launcher.start()
            val agree = app.getString(R.string.splash_protocol_dialog_btn_agree)
            launcher.clickText(launcher.waitDialogWith(agree), agree)
            val update = app.getString(com.quadavio.cloud.coreui.R.string.check_version_update_btn_text)
            launcher.clickText(launcher.waitDialogWith(update), update)
            val install = app.getString(com.quadavio.cloud.coreui.R.string.version_update_start_install)
            launcher.clickText(launcher.waitDialogWith(install), install)
            assertTrue(File(PackageUpdateManager.apkCachePath).readBytes().contentEquals(apk.readBytes()))
            launcher.waitFor("the installer") { launcher.outside.any { it.data != null } }
            val intent = launcher.outside.last { it.data != null }
            assertEquals("content://com.quadavio.cloud.endfield.apkprovider/update/apk_2.0.0", intent.data.toString())
            assertEquals("application/vnd.android.package-archive", intent.type)
            assertEquals(LaunchStep.CheckUpdate, splash.viewModel.launchStep.value)
        } finally {
            GameUpdateService.publish("endfield_cloud", "1.0.0", "1.0", apk, 1)
        }
    }
}
