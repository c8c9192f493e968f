package com.example.androidcontrol

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import deliverystub.DeliveryServerStub
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts a fresh server stand-in per test and points the app's fixed address at it. */
abstract class AppTestSupport {
    lateinit var server: DeliveryServerStub
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        allowPatch()
        server = DeliveryServerStub.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
    }

    /**
     * Android's HttpURLConnection sends PATCH; the JVM's, which runs the app here, refuses it by a
     * fixed method list. This adds PATCH to that list, as on a device.
     */
    private fun allowPatch() {
        val methods = java.net.HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        @Suppress("UNCHECKED_CAST")
        val current = unsafe.getObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods)) as Array<String>
        if ("PATCH" !in current) {
            unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods), current + "PATCH")
        }
    }

    @After
    fun stopServer() {
        server.stop()
        // The app's worker threads of this test end (failing fast without the server) and post
        // their results into this test, not into the next one.
        val end = System.currentTimeMillis() + 5000
        Thread.getAllStackTraces().keys.filter { it.name.startsWith("Thread-") && it != Thread.currentThread() }
            .forEach { it.join((end - System.currentTimeMillis()).coerceAtLeast(1)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in through the app's own ApiSession, as the login screen does. */
    fun loginAs(driverId: String, password: String) {
        ApiSession.postJson(
            context, "http://10.0.2.2:3000/delivery/login",
            JSONObject().put("driver_id", driverId).put("password", password),
        )
    }

    fun cookie(): String =
        context.getSharedPreferences("native_delivery_prefs", Context.MODE_PRIVATE).getString("session_cookie", "")!!

    /** Runs the main looper (advancing its clock) until [condition] holds or 15 s pass. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun nextStarted(activity: Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className?.substringAfterLast('.')

    /** Every text shown under [root], for finding rows and dialog fields. */
    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
