/*
 * Login screen. It checks the two fields, then posts them as JSON through `ApiSession` on a worker
 * thread. Back on the main thread it either opens `DriverHomeActivity` or shows the failure text.
 * `lastError` and `showDiagnostics` keep the latest failure visible beside the server address. A
 * second button creates the notification channel and posts a test notification under the same
 * channel ID.
 */
package com.example.androidcontrol

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.androidcontrol.databinding.ActivityMainBinding
import kotlin.concurrent.thread
import org.json.JSONObject

/** 로그인 화면: 성공하면 DriverHomeActivity를 위에 열고, 이 화면은 로그아웃 때 돌아올 자리로 남는다. */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val BASE_URL = "http://10.0.2.2:3000"
        /**
         * Used both to create the channel and to build the notification, so the two must match.
         */
        private const val CHANNEL_ID = "delivery_alerts"
    }

    private lateinit var binding: ActivityMainBinding
    /**
     * Shows "-" until the first failed login. A later success does not reset it.
     */
    private var lastError = "-"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showDiagnostics()

        binding.btnLogin.setOnClickListener { login() }
        binding.btnTestNotification.setOnClickListener { postTestNotification() }
    }

    private fun showDiagnostics() {
        binding.tvDiagnostics.text = "서버: $BASE_URL\n마지막 오류: $lastError"
    }

    private fun login() {
        // Only the ID is trimmed; spaces in the password are sent as typed.
        val driverId = binding.etDriverId.text.toString().trim()
        val password = binding.etPassword.text.toString()
        if (driverId.isEmpty() || password.isEmpty()) {
            binding.tvStatus.text = "기사 ID와 비밀번호를 입력하세요."
            return
        }
        binding.tvStatus.text = "로그인 중..."
        // Stays disabled until the result is posted back, so repeated taps cannot start parallel
        // logins.
        binding.btnLogin.isEnabled = false
        thread {
            // Null means success. A non-ok reply yields its message, falling back to a fixed text
            // when the message is blank. Any exception, network or JSON, becomes a
            // connection-failure text carrying the exception message.
            val error = try {
                val body = JSONObject().put("driver_id", driverId).put("password", password)
                val res = ApiSession.postJson(this, "$BASE_URL/delivery/login", body)
                if (res.optBoolean("ok", false)) null
                else res.optString("message", "").ifBlank { "로그인에 실패했습니다." }
            } catch (e: Exception) {
                "서버 연결 실패: ${e.message}"
            }
            runOnUiThread {
                binding.btnLogin.isEnabled = true
                if (error == null) {
                    binding.tvStatus.text = ""
                    // This activity is not finished, so it stays underneath the home screen.
                    startActivity(Intent(this, DriverHomeActivity::class.java))
                } else {
                    binding.tvStatus.text = error
                    lastError = error
                    showDiagnostics()
                }
            }
        }
    }

    private fun postTestNotification() {
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request returns at once, so the notification below is posted in the same tap
            // whether or not the user has answered yet.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // Channels exist only from API 26. Creating one with an existing ID again does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "배송 알림", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("테스트 알림")
            .setContentText("알림이 정상적으로 표시됩니다.")
            .setAutoCancel(true)
            .build()
        // The fixed ID 1 makes each tap replace the previous test notification instead of adding
        // another.
        NotificationManagerCompat.from(this).notify(1, notification)
    }
}
