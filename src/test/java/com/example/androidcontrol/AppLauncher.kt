package com.example.androidcontrol

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): Robolectric is the Android host here. Starts the server
 * stand-in, launches the manifest's launcher activity, waits out the splash and prints the screen
 * that is shown. Not named like a test, so the test command skips it.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher : AppTestSupport() {

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun launch() {
        println("Delivery server stand-in on 127.0.0.1:${server.port} (proxy for http://10.0.2.2:3000)")
        val splash = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        println("Launched ${splash.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        val shown = launch(shadowOf(splash).nextStartedActivity)
        println("Shown after the splash: ${shown.javaClass.simpleName}")
        texts(shown.window.decorView).filter { it.isNotBlank() }.forEach { println("  | $it") }
    }
}
