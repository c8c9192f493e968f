/*
 * Shows a delivery driver's home dashboard with today's date, a welcome line with area or
 * department, four delivery counters with pending badges, and links to the delivery list, chat and
 * settings screens. Each resume starts two background threads, one for the profile and one for the
 * stats, and each fetches JSON through ApiSession and posts view updates with runOnUiThread. Stats
 * requests are numbered with statsRequestSeq so that only the newest one may touch the views. The
 * lastApplied fields remember the counts last shown, so an all-zero driver reply that follows
 * non-zero numbers triggers one retry. An expired session on either fetch sends the user back to
 * login through SessionNav.
 */
package com.example.androidcontrol

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

class DriverHomeActivity : AppCompatActivity() {

    private lateinit var tvDate: TextView
    private lateinit var tvWelcome: TextView
    private lateinit var tvArea: TextView
    private lateinit var tvMenuBadge: TextView
    private lateinit var tvStatsHint: TextView

    private lateinit var tvTotal: TextView
    private lateinit var tvPending: TextView
    private lateinit var tvTransit: TextView
    private lateinit var tvDone: TextView

    private lateinit var btnRefresh: Button
    private lateinit var btnLogout: Button

    private lateinit var tabHome: LinearLayout
    private lateinit var tabDeliveries: LinearLayout
    private lateinit var tabChat: LinearLayout
    private lateinit var tabSettings: LinearLayout
    private lateinit var tvTabBadge: TextView
    /**
     * These stay null until the first driver stats reply is applied. They are written only on the
     * UI thread in the non-employee branches, so an employee reply leaves them as they were.
     * loadStats reads them on its worker thread to decide whether to retry.
     */
    private var lastAppliedTotal: Int? = null
    private var lastAppliedPending: Int? = null
    private var lastAppliedTransit: Int? = null
    private var lastAppliedDone: Int? = null

    /** 연속 新 작업 중 이전 응답이 늦게 와도 화면을 덮어쓰지 않도록 순번 관리 */
    private val statsRequestSeq = AtomicLong(0L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_home)

        tvDate = findViewById(R.id.tvDate)
        tvWelcome = findViewById(R.id.tvWelcome)
        tvArea = findViewById(R.id.tvArea)
        tvMenuBadge = findViewById(R.id.tvMenuBadge)
        tvTabBadge = findViewById(R.id.tvTabBadge)
        tvStatsHint = findViewById(R.id.tvStatsHint)

        tvTotal = findViewById(R.id.tvTotal)
        tvPending = findViewById(R.id.tvPending)
        tvTransit = findViewById(R.id.tvTransit)
        tvDone = findViewById(R.id.tvDone)

        btnRefresh = findViewById(R.id.btnRefresh)
        btnLogout = findViewById(R.id.btnLogout)

        tabHome = findViewById(R.id.tabHome)
        tabDeliveries = findViewById(R.id.tabDeliveries)
        tabChat = findViewById(R.id.tabChat)
        tabSettings = findViewById(R.id.tabSettings)

        // Formatted only once in onCreate, using a Korean month, day and weekday pattern.
        tvDate.text = SimpleDateFormat("M월 d일 (E)", Locale.KOREA).format(Date())

        btnRefresh.setOnClickListener { loadStats() }

        btnLogout.setOnClickListener {
            // Clears the stored session cookie through ApiSession and then finishes this activity.
            // The back stack decides which screen appears next.
            ApiSession.clearCookie(this)
            finish()
        }

        // The home tab is this screen, so its click does nothing.
        tabHome.setOnClickListener { }
        tabDeliveries.setOnClickListener { startActivity(Intent(this, DeliveryListActivity::class.java)) }
        tabChat.setOnClickListener { startActivity(Intent(this, ChatActivity::class.java)) }
        tabSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }

        findViewById<LinearLayout>(R.id.cardDeliveries).setOnClickListener {
            startActivity(Intent(this, DeliveryListActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.cardChat).setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Both fetches run again on every resume, so the dashboard refreshes after returning from
        // the list, chat or settings screens.
        loadProfile()
        loadStats()
    }

    private fun loadProfile() {
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val me = ApiSession.getJson(this, "$baseUrl/delivery/api/me")
                // optBoolean defaults to true, so a reply without "ok" counts as success. Only an
                // explicit false resets the area to "-".
                if (!me.optBoolean("ok", true)) {
                    runOnUiThread { tvArea.text = "-" }
                    return@thread
                }

                val d = me.optJSONObject("driver")
                if (d == null) {
                    runOnUiThread { tvArea.text = "-" }
                    return@thread
                }

                val name = JsonSafe.string(d, arrayOf("name"), "기사")
                // Employees show their department or position in the sub line, while drivers show
                // their area or home address. Each case passes its own default to JsonSafe.string.
                val isEmployee = d.optString("userType", "driver") == "employee"
                val sub = if (isEmployee) {
                    JsonSafe.string(d, arrayOf("department", "position"), "직원")
                } else {
                    JsonSafe.string(d, arrayOf("area", "home_address"), "-")
                }

                runOnUiThread {
                    tvWelcome.text =
                        if (isEmployee) "${name}님, 안녕하세요" else "$name 기사님, 안녕하세요"
                    tvArea.text = sub
                }
            } catch (e: SessionExpiredException) {
                // Any other failure is ignored silently, which leaves the previous welcome and
                // area texts in place.
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (_: Exception) {
            }
        }
    }

    private fun loadStats() {
        // The number is taken on the UI thread before the worker starts, and every later call
        // increments the counter. For example, tapping refresh twice gives seq 1 and then 2. If
        // reply 1 arrives after call 2 has started, the check finds 1 != 2 and drops it.
        val seq = statsRequestSeq.incrementAndGet()
        thread {
            try {
                val baseUrl = "http://10.0.2.2:3000"
                val json = ApiSession.getJson(this, "$baseUrl/delivery/api/stats")

                // The check runs again inside each runOnUiThread block, because a newer call can
                // start between posting and running.
                if (seq != statsRequestSeq.get()) return@thread
                // Like the profile fetch, a missing "ok" counts as success. On failure only the
                // hint shows the message, and the counters keep their old values.
                if (!json.optBoolean("ok", true)) {
                    val msg = json.optString("message", "통계를 불러올 수 없습니다.")
                    runOnUiThread {
                        if (seq != statsRequestSeq.get()) return@runOnUiThread
                        tvStatsHint.text = msg
                        tvStatsHint.visibility = View.VISIBLE
                    }
                    return@thread
                }

                val userType = json.optString("userType", "driver")
                val isEmployee = userType == "employee"
                val total = json.optInt("total", 0)
                val pending = json.optInt("pending", 0)
                val transit = json.optInt("transit", 0)
                val done = json.optInt("done", 0)
                val emptyHint = json.optString("emptyHint", "").trim()

                // Example: the last applied total was 5 and the new driver reply reports 0 in all
                // four fields. lastHadNumbers and looksLikeBogusZero are then both true, so the
                // code retries.
                val lastHadNumbers =
                    (lastAppliedTotal ?: 0) > 0 ||
                    (lastAppliedPending ?: 0) > 0 ||
                    (lastAppliedTransit ?: 0) > 0 ||
                    (lastAppliedDone ?: 0) > 0
                val looksLikeBogusZero = total == 0 && pending == 0 && transit == 0 && done == 0
                if (!isEmployee && looksLikeBogusZero && lastHadNumbers) {
                    // Waits 260 ms and retries once on this worker thread. The retry reply is
                    // applied only if it is ok, belongs to a driver and is not all zeros.
                    // Otherwise execution falls through and the first all-zero reply is applied
                    // below.
                    Thread.sleep(260)
                    // If this call throws, the catch blocks below handle it the same way as the
                    // first fetch.
                    val second = ApiSession.getJson(this, "$baseUrl/delivery/api/stats")
                    if (seq != statsRequestSeq.get()) return@thread
                    if (second.optBoolean("ok", true)) {
                        val secondIsEmployee = second.optString("userType", "driver") == "employee"
                        val t2 = second.optInt("total", 0)
                        val p2 = second.optInt("pending", 0)
                        val tr2 = second.optInt("transit", 0)
                        val d2 = second.optInt("done", 0)
                        val stillZero = t2 == 0 && p2 == 0 && tr2 == 0 && d2 == 0
                        if (!secondIsEmployee && !stillZero) {
                            runOnUiThread {
                                if (seq != statsRequestSeq.get()) return@runOnUiThread
                                tvTotal.text = t2.toString()
                                tvPending.text = p2.toString()
                                tvTransit.text = tr2.toString()
                                tvDone.text = d2.toString()
                                // The pending count feeds both the menu badge and the tab badge.
                                // Both are hidden when the count is zero.
                                tvMenuBadge.text = p2.toString()
                                tvTabBadge.text = p2.toString()
                                tvMenuBadge.visibility = if (p2 > 0) View.VISIBLE else View.GONE
                                tvTabBadge.visibility = if (p2 > 0) View.VISIBLE else View.GONE
                                val hint2 = second.optString("emptyHint", "").trim()
                                if (hint2.isNotEmpty()) {
                                    tvStatsHint.text = hint2
                                    tvStatsHint.visibility = View.VISIBLE
                                } else {
                                    tvStatsHint.visibility = View.GONE
                                }
                                lastAppliedTotal = t2
                                lastAppliedPending = p2
                                lastAppliedTransit = tr2
                                lastAppliedDone = d2
                            }
                            // Returning here skips the apply block below, so the first all-zero
                            // reply is never shown.
                            return@thread
                        }
                    }
                }

                runOnUiThread {
                    if (seq != statsRequestSeq.get()) return@runOnUiThread
                    // Employee accounts get dashes instead of counts, hidden badges and an
                    // explanatory hint. The lastApplied values are left unchanged.
                    if (isEmployee) {
                        tvTotal.text = "—"
                        tvPending.text = "—"
                        tvTransit.text = "—"
                        tvDone.text = "—"
                        tvMenuBadge.visibility = View.GONE
                        tvTabBadge.visibility = View.GONE
                        val msg = json.optString(
                            "message",
                            "직원 계정은 택배 기사용 배송 통계가 없습니다.",
                        )
                        // ifBlank also catches a "message" that is present but empty or
                        // whitespace, a case the optString default does not cover.
                        tvStatsHint.text =
                            msg.ifBlank { "직원 계정은 택배 기사용 배송 통계가 없습니다." }
                        tvStatsHint.visibility = View.VISIBLE
                    } else {
                        tvTotal.text = total.toString()
                        tvPending.text = pending.toString()
                        tvTransit.text = transit.toString()
                        tvDone.text = done.toString()
                        tvMenuBadge.text = pending.toString()
                        tvTabBadge.text = pending.toString()
                        tvMenuBadge.visibility = if (pending > 0) View.VISIBLE else View.GONE
                        tvTabBadge.visibility = if (pending > 0) View.VISIBLE else View.GONE
                        // emptyHint was trimmed earlier, so a hint made only of whitespace hides
                        // the hint view instead of showing blank text.
                        if (emptyHint.isNotEmpty()) {
                            tvStatsHint.text = emptyHint
                            tvStatsHint.visibility = View.VISIBLE
                        } else {
                            tvStatsHint.visibility = View.GONE
                        }
                        lastAppliedTotal = total
                        lastAppliedPending = pending
                        lastAppliedTransit = transit
                        lastAppliedDone = done
                    }
                }
            } catch (e: SessionExpiredException) {
                runOnUiThread {
                    // This relaunches only if no newer stats request has started since this one.
                    if (seq != statsRequestSeq.get()) return@runOnUiThread
                    SessionNav.relaunchToLogin(this, e)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (seq != statsRequestSeq.get()) return@runOnUiThread
                    // The toast embeds the exception message; a Kotlin template renders a null
                    // message as the text "null".
                    Toast.makeText(this, "서버 연결 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
