/*
 * Runs the launcher from SplashActivity against a local server on port 18080 serving stubs/site.
 * The test passes once StartActivity is on top within run's default 20 s.
 */
package ru.welrovan

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welrovan.activity.SplashActivity
import ru.welrovan.activity.StartActivity
import java.io.File

/** The start: SplashActivity on the phone, against the server's stand-in serving stubs/site. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val device = Device(File("stubs/site"), 18080)
        device.launch(SplashActivity::class.java)
        val rests = device.run { device.top is StartActivity }
        device.run(500) { false }
        device.stop()
        // The check comes after stop, so the port is freed even when the test fails.
        check(rests) { "the app did not reach StartActivity" }
    }
}
