/*
 * Shows the splash layout edge to edge, drawing behind the system bars, for a fixed delay. It then
 * opens MainActivity and finishes itself, so Back does not return to the splash.
 */
package com.example.androidcontrol

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

class SplashActivity : AppCompatActivity() {

    companion object {
        private const val SPLASH_MS = 1400L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_splash)
        // The callback is posted to the main looper, so it runs on the UI thread after SPLASH_MS
        // (1400 ms).
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, SPLASH_MS)
    }
}
