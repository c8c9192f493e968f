/*
 * Exercises the app's entry flow under Robolectric: the splash screen's timed hand-off to login,
 * login validation, success and refusal against the backend in `server`, and the test-notification
 * button. `loginScreen` builds MainActivity, fills the ID and password fields and clicks login. It
 * returns the activity so each test can inspect its status text, its diagnostics or the next
 * activity it started.
 */
package com.example.androidcontrol

import android.app.NotificationManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest : AppTestSupport() {

    @Test
    fun splashOpensLoginAfterDelayAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash delay is bracketed by advancing the main looper 1300 ms and then 200 ms more:
        // nothing may have started at 1.3 s, and login must have started by 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        assertEquals(null, shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("MainActivity", nextStarted(splash))
        assertTrue(splash.isFinishing)
    }

    private fun loginScreen(driverId: String, password: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.etDriverId).setText(driverId)
        main.findViewById<EditText>(R.id.etPassword).setText(password)
        main.findViewById<Button>(R.id.btnLogin).performClick()
        return main
    }

    @Test
    fun blankFieldSendsNothingAndSaysWhy() {
        val main = loginScreen("D1001", "")
        assertEquals("기사 ID와 비밀번호를 입력하세요.", text(main, R.id.tvStatus))
        // A short sleep lets any request that was wrongly sent reach the server's log before the
        // test checks that the log is empty.
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun rightPasswordOpensHomeAndKeepsLoginBelow() {
        val main = loginScreen("D1001", "pass1234")
        waitUntil("home to open") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals("DriverHomeActivity", nextStarted(main))
        // Login is not finished after success, so it stays beneath home in the back stack.
        assertFalse(main.isFinishing)
        // A successful login must leave a stored session cookie of the form "sid=...".
        assertTrue(cookie().startsWith("sid="))
    }

    @Test
    fun refusedLoginShowsServerMessageAndDiagnostics() {
        val main = loginScreen("D1001", "wrong")
        waitUntil("refusal") { text(main, R.id.tvStatus) == "아이디 또는 비밀번호가 올바르지 않습니다." }
        assertEquals(null, shadowOf(main).peekNextStartedActivity())
        // On refusal the diagnostics must show both the server address used and the server's own
        // message.
        assertTrue(text(main, R.id.tvDiagnostics).contains("http://10.0.2.2:3000"))
        assertTrue(text(main, R.id.tvDiagnostics).contains("올바르지 않습니다"))
    }

    @Test
    fun testNotificationButtonPostsOneNotification() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnTestNotification).performClick()
        val nm = main.getSystemService(NotificationManager::class.java)
        // One click must post exactly one notification, checked through the notification manager's
        // shadow.
        assertEquals(1, shadowOf(nm).allNotifications.size)
    }
}
