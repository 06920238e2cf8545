/*
 * The manual start command: a JUnit test under Robolectric that takes a print-mode Launcher
 * through a first start to home. Every new screen is printed along the way, then a final marker.
 */
package com.quadavio.cloud.endfield

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): starts the stand-in servers and the app under Robolectric as
 * Android would, acts as a first-time user (agrees, logs in with the code the stand-in sends,
 * agrees to the game protocol) and prints each screen it reaches until home is shown.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // print = true makes every idle() print the screen when it changes.
        Launcher(print = true).toHome()
        println("HOME REACHED")
    }
}
