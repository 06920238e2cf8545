/*
 * Runs the launcher through a forced update from the stubbed update service. It publishes a newer
 * APK before the first start, agrees to privacy, and taps the update button and then the install
 * button. It then checks that the cached file matches the published bytes and that an install
 * intent left the app with the provider URI and package-archive type. The launch step stays at
 * CheckUpdate, so the update stops the flow there.
 */
package com.quadavio.cloud.endfield

import com.quadavio.cloud.endfield.splash.LaunchStep
import com.quadavio.cloud.endfield.update.PackageUpdateManager
import com.quadavio.download.HGDownloadSDKTest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.GameUpdateService

/** APP-5 from the launcher, in a JVM of its own: the update manager keeps its cache path per process. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateLaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    /** APP-5: a forced update on the stand-in stops the launch at its dialog; the APK is downloaded and handed to the installer. */
    @Test
    fun forcedUpdateFromTheLauncher() {
        HGDownloadSDKTest.setUpDevice(app)
        // 50 000 bytes of a repeating 256-byte pattern, so the byte comparison below would catch a
        // truncated or shifted download.
        val apk = File.createTempFile("endfield", ".apk").apply { writeBytes(ByteArray(50_000) { it.toByte() }) }
        // Published before start(), so the first version check already sees 2.0.0.
        GameUpdateService.publish("endfield_cloud", "2.0.0", "2.0", apk, 1)
        try {
            val launcher = Launcher()
            val splash = launcher.start()
            launcher.agreeToPrivacy()
            val update = app.getString(com.quadavio.cloud.coreui.R.string.check_version_update_btn_text)
            launcher.clickText(launcher.waitDialogWith(update), update)
            val install = app.getString(com.quadavio.cloud.coreui.R.string.version_update_start_install)
            launcher.clickText(launcher.waitDialogWith(install), install)
            // The file at the manager's cache path must hold exactly the published bytes.
            assertTrue(File(PackageUpdateManager.apkCachePath).readBytes().contentEquals(apk.readBytes()))
            // The install intent is the only outside intent that carries data.
            launcher.waitFor("the installer") { launcher.outside.any { it.data != null } }
            val intent = launcher.outside.last { it.data != null }
            assertEquals("content://com.quadavio.cloud.endfield.apkprovider/update/apk_2.0.0", intent.data.toString())
            assertEquals("application/vnd.android.package-archive", intent.type)
            // The launch never moves past the update check while the forced update is pending.
            assertEquals(LaunchStep.CheckUpdate, splash.viewModel.launchStep.value)
        } finally {
            // Putting 1.0.0 back keeps a forced update from leaking into later code in the same
            // process, even when an assertion fails.
            GameUpdateService.publish("endfield_cloud", "1.0.0", "1.0", apk, 1)
        }
    }
}
