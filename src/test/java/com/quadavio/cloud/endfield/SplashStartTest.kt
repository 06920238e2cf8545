package com.quadavio.cloud.endfield

import android.content.Intent
import android.os.Looper
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.endfield.splash.LaunchStep
import com.quadavio.cloud.endfield.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** APP-1/APP-2: the launcher activity starts injected and asks for consent first. */
@RunWith(RobolectricTestRunner::class)
class SplashStartTest {
    @Test
    fun firstStartAsksForConsent() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CloudGameApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SplashActivity::class.java, Intent(launch)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LaunchStep.PrivatePolicy, activity.viewModel.launchStep.value)
        assertEquals(false, LocalDataSource.INSTANCE.isAgreeSplash())
    }
}
