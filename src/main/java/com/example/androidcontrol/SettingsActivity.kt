/*
 * Loads the signed-in user's profile and a pending-count badge into the settings screen. onCreate
 * first wires the close, back, edit and bottom-tab buttons. A worker thread then fetches the me
 * and stats JSON through ApiSession and posts every view update back to the UI thread.
 * identityVerifyDisplay, built on identityStatusLabel, turns the identity status and reject reason
 * into the verification row text. An expired session relaunches login through SessionNav, and any
 * other exception shows a toast.
 */
package com.example.androidcontrol

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlin.concurrent.thread

class SettingsActivity : AppCompatActivity() {

    /** `identity_status`와 앱 표시 문자열 매핑 */
    private fun identityStatusLabel(raw: String?): String =
        when (raw?.lowercase()) {
            "approved" -> "✅ 인증 완료"
            "pending" -> "⏳ 검토 대기중"
            "rejected" -> "반려"
            "none", "", null -> "미제출"
            else -> raw ?: "미제출"
        }

    /** 인증 정보 행: 반려 시 사유 문구 추가 */
    private fun identityVerifyDisplay(status: String?, rejectReason: String?): String {
        // The label lookup lowercases the status, so "Rejected" and "rejected" match the same
        // branch. An unknown status is shown as it is.
        val base = identityStatusLabel(status)
        val reason = rejectReason?.trim().orEmpty()
        // A null status never matches here. For example, status "REJECTED" with reason "  blurry
        // photo " gives the rejected label, a newline, and the prefix with "blurry photo". A blank
        // reason gives the label alone.
        return if (status.equals("rejected", ignoreCase = true) && reason.isNotBlank()) {
            "$base\n사유: $reason"
        } else {
            base
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val btnClose = findViewById<Button>(R.id.btnClose)
        val btnProfileEdit = findViewById<Button>(R.id.btnProfileEdit)
        val btnBack = findViewById<ImageButton>(R.id.btnBack)

        val tvTabBadge = findViewById<TextView>(R.id.tvTabBadge)
        val tvName = findViewById<TextView>(R.id.tvName)
        val tvDriverId = findViewById<TextView>(R.id.tvDriverId)
        val tvArea = findViewById<TextView>(R.id.tvArea)

        val tvInfoName = findViewById<TextView>(R.id.tvInfoName)
        val tvInfoPhone = findViewById<TextView>(R.id.tvInfoPhone)
        val tvInfoVehicle = findViewById<TextView>(R.id.tvInfoVehicle)
        val tvInfoArea = findViewById<TextView>(R.id.tvInfoArea)
        val tvInfoVerify = findViewById<TextView>(R.id.tvInfoVerify)

        btnClose.setOnClickListener { finish() }
        btnBack.setOnClickListener { finish() } // 닫기 + 뒤로가기 둘 다 finish()

        btnProfileEdit.setOnClickListener {
            startActivity(Intent(this, PersonalInfoActivity::class.java))
        }

        // 하단 탭 이동
        findViewById<LinearLayout>(R.id.tabHome).setOnClickListener {
            // Each tab starts its screen and then finishes this one, so moving between tabs does
            // not stack settings activities.
            startActivity(Intent(this, DriverHomeActivity::class.java))
            finish()
        }
        findViewById<LinearLayout>(R.id.tabDeliveries).setOnClickListener {
            startActivity(Intent(this, DeliveryListActivity::class.java))
            finish()
        }
        findViewById<LinearLayout>(R.id.tabChat).setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
            finish()
        }
        // 현재 탭 클릭은 막기(같은 화면이니까)

        val tabSettings = findViewById<LinearLayout>(R.id.tabSettings)
        tabSettings.setOnClickListener { }

        // 프로필 + stats 불러와서 표시
        thread {
            // The two requests share one try block. If the me request throws, the stats request is
            // never made and no view is updated.
            try {
                val base = "http://10.0.2.2:3000"

                // The requests run one after the other on this worker thread, because Android
                // forbids network calls on the main thread.
                val meRes = ApiSession.getJson(this, "$base/delivery/api/me")
                val statsRes = ApiSession.getJson(this, "$base/delivery/api/stats")

                // optJSONObject gives null when "driver" is absent or is not an object. The null
                // is passed on to the reads below.
                val d = meRes.optJSONObject("driver")

                // Views are only touched inside runOnUiThread, since they may not be changed from
                // the worker thread.
                runOnUiThread {
                // A missing driver object makes isEmployee false, so it falls back to the driver
                // fields.
                val isEmployee = d?.optString("userType", "driver") == "employee"
                val name = JsonSafe.string(d, arrayOf("name"), "")
                val driverId = JsonSafe.string(d, arrayOf("driver_id"), "")
                val phone = JsonSafe.string(d, arrayOf("phone"), "")
                val vehicleNumber = JsonSafe.string(d, arrayOf("vehicle_number"), "")
                val identityStatus = JsonSafe.string(d, arrayOf("identity_status"), "")
                val identityRejectReason = JsonSafe.string(d, arrayOf("identity_reject_reason"), "")

                // 직원은 department/position, 기사는 area/home_address 순으로 조회
                val areaDisplay =
                    if (isEmployee) {
                        JsonSafe.string(d, arrayOf("department", "position"), "-")
                    } else {
                        JsonSafe.string(d, arrayOf("area", "home_address"), "-")
                    }

                    // A blank name falls back to the same default label in both the header and the
                    // info rows.
                    tvName.text = if (name.isBlank()) "기사" else name
                    tvDriverId.text = if (driverId.isBlank()) "ID: -" else "ID: $driverId"
                    tvArea.text = areaDisplay

                    tvInfoName.text = if (name.isBlank()) "기사" else name
                    tvInfoPhone.text = if (phone.isBlank()) "-" else phone
                    tvInfoVehicle.text = if (vehicleNumber.isBlank()) "-" else vehicleNumber
                    tvInfoArea.text = areaDisplay
                    tvInfoVerify.text = identityVerifyDisplay(identityStatus, identityRejectReason)

                    // The badge uses the userType from the stats response, which is read
                    // separately from the profile's userType.
                    val statsIsEmployee = statsRes.optString("userType", "driver") == "employee"
                    val pending = statsRes.optInt("pending", 0)

                    // For example, a driver with pending 3 sees a badge showing "3". A pending of
                    // 0, or a missing key that defaults to 0, hides it. Employees never see the
                    // badge.
                    if (statsIsEmployee) {
                        tvTabBadge.visibility = View.GONE
                    } else {
                        tvTabBadge.text = pending.toString()
                        tvTabBadge.visibility = if (pending > 0) View.VISIBLE else View.GONE
                    }
                }
            } catch (e: SessionExpiredException) {
                // This handler comes before the general one, so an expired session leads to login
                // instead of a toast.
                runOnUiThread { SessionNav.relaunchToLogin(this, e) }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, "프로필 조회 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
