/*
 * Robolectric tests of `DriverHomeActivity` and `SettingsActivity` against the stub. Each test
 * logs in as a seeded account, builds the screen and waits for its background loads before
 * asserting. The `badge` helper folds visibility and text into one value so hidden badges compare
 * directly. The tests cover greeting, counts and badges, refresh, the employee account, logout,
 * navigation targets, profile fields and identity states, and an expired session sending the user
 * back to login.
 */
package com.example.androidcontrol

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeAndSettingsTest : AppTestSupport() {

    /**
     * `setup()` runs through resume, so the screen's loads start immediately.
     */
    private fun home(): DriverHomeActivity = Robolectric.buildActivity(DriverHomeActivity::class.java).setup().get()

    /**
     * Returns the text only when VISIBLE, otherwise "hidden".
     */
    private fun badge(activity: DriverHomeActivity, id: Int) =
        activity.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "hidden" }

    @Test
    fun homeShowsGreetingAreaCountsAndBadges() {
        loginAs("D1001", "pass1234")
        val home = home()
        // Waits for both the total and the greeting before checking the other fields.
        waitUntil("stats") { text(home, R.id.tvTotal) == "8" && text(home, R.id.tvWelcome).isNotEmpty() }
        assertEquals("김배송 기사님, 안녕하세요", text(home, R.id.tvWelcome))
        assertEquals("서울 강남구", text(home, R.id.tvArea))
        // Pending, in-transit and done read 3, 1 and 3, and both badges show the pending 3.
        assertEquals(listOf("3", "1", "3"), listOf(R.id.tvPending, R.id.tvTransit, R.id.tvDone).map { text(home, it) })
        assertEquals("3", badge(home, R.id.tvMenuBadge))
        assertEquals("3", badge(home, R.id.tvTabBadge))
    }

    @Test
    fun refreshReloadsAndBadgesHideAtZero() {
        loginAs("D1001", "pass1234")
        val home = home()
        waitUntil("first stats") { text(home, R.id.tvPending) == "3" }
        // Completes every delivery whose status is in the stub's PENDING set. After refresh,
        // pending drops to 0, done rises from 3 to 6, and both badges hide.
        server.deliveries.filter { it.getString("status") in deliverystub.DeliveryServerStub.PENDING }.forEach { it.put("status", "completed") }
        home.findViewById<Button>(R.id.btnRefresh).performClick()
        waitUntil("reloaded stats") { text(home, R.id.tvPending) == "0" }
        assertEquals("6", text(home, R.id.tvDone))
        assertEquals("hidden", badge(home, R.id.tvMenuBadge))
        assertEquals("hidden", badge(home, R.id.tvTabBadge))
    }

    @Test
    fun employeeSeesDashesAndMessage() {
        loginAs("E2001", "emp1234")
        val home = home()
        // An employee account shows dashes instead of counts, plus an explanatory hint and no tab
        // badge.
        waitUntil("employee stats") { text(home, R.id.tvTotal) == "—" && text(home, R.id.tvWelcome).isNotEmpty() }
        assertEquals("이직원님, 안녕하세요", text(home, R.id.tvWelcome))
        assertEquals("물류운영팀", text(home, R.id.tvArea))
        assertEquals("직원 계정은 택배 기사용 배송 통계가 없습니다.", text(home, R.id.tvStatsHint))
        assertEquals("hidden", badge(home, R.id.tvTabBadge))
    }

    @Test
    fun logoutClearsCookieAndReturnsToLogin() {
        loginAs("D1001", "pass1234")
        val home = home()
        home.findViewById<Button>(R.id.btnLogout).performClick()
        // `cookie()` reads the stored session cookie, which logout must empty before finishing the
        // screen.
        assertEquals("", cookie())
        assertTrue(home.isFinishing)
    }

    @Test
    fun cardsAndTabsOpenTheirScreens() {
        loginAs("D1001", "pass1234")
        val home = home()
        // `nextStarted` consumes one started intent per click, so each entry matches its own card
        // or tab.
        val opened = listOf(R.id.cardDeliveries, R.id.cardChat, R.id.tabDeliveries, R.id.tabChat, R.id.tabSettings).map {
            home.findViewById<LinearLayout>(it).performClick()
            nextStarted(home)
        }
        assertEquals(
            listOf("DeliveryListActivity", "ChatActivity", "DeliveryListActivity", "ChatActivity", "SettingsActivity"),
            opened,
        )
    }

    private fun settings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun settingsShowsProfileIdentityAndBadge() {
        loginAs("D1001", "pass1234")
        val s = settings()
        waitUntil("profile") { text(s, R.id.tvName) == "김배송" }
        assertEquals("ID: D1001", text(s, R.id.tvDriverId))
        assertEquals("서울 강남구", text(s, R.id.tvArea))
        assertEquals("010-1234-5678", text(s, R.id.tvInfoPhone))
        assertEquals("12가3456", text(s, R.id.tvInfoVehicle))
        assertEquals("✅ 인증 완료", text(s, R.id.tvInfoVerify))
        assertEquals("3", text(s, R.id.tvTabBadge))
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.tvTabBadge).visibility)
        s.findViewById<Button>(R.id.btnProfileEdit).performClick()
        assertEquals("PersonalInfoActivity", nextStarted(s))
        s.findViewById<ImageButton>(R.id.btnBack).performClick()
        assertTrue(s.isFinishing)
    }

    @Test
    fun settingsShowsRejectReasonAndHidesZeroBadge() {
        loginAs("D1002", "pass5678")
        val s = settings()
        waitUntil("profile") { text(s, R.id.tvName) == "박신입" }
        // A rejected identity shows its reason on a second line, a missing vehicle shows "-", and
        // a zero badge is GONE.
        assertEquals("반려\n사유: 사진이 흐립니다.", text(s, R.id.tvInfoVerify))
        assertEquals("-", text(s, R.id.tvInfoVehicle))
        assertEquals(View.GONE, s.findViewById<View>(R.id.tvTabBadge).visibility)
    }

    @Test
    fun settingsShowsNullIdentityStatusAsNotSubmitted() {
        // A JSON-null `identity_status` must show as the not-submitted text.
        server.accounts.getValue("D1001").put("identity_status", org.json.JSONObject.NULL)
        loginAs("D1001", "pass1234")
        val s = settings()
        waitUntil("profile") { text(s, R.id.tvName) == "김배송" }
        assertEquals("미제출", text(s, R.id.tvInfoVerify))
    }

    @Test
    fun expiredSessionClearsCookieAndBringsLoginBack() {
        loginAs("D1001", "pass1234")
        // Sessions are dropped after login, so the home screen's first call is rejected.
        server.forgetSessions()
        val home = home()
        // Peeking waits without consuming, leaving the intent for the next line to take.
        waitUntil("relaunch") { shadowOf(home).peekNextStartedActivity() != null }
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // Login must open with `CLEAR_TASK`, the cookie must be emptied and the home screen must
        // be finishing.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", cookie())
        assertTrue(home.isFinishing)
    }
}
