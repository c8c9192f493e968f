package com.example.androidcontrol

import android.app.Activity
import android.content.Intent
import android.widget.Toast

object SessionNav {
    /** Shows why, opens the login screen as a fresh task and closes [activity]. */
    fun relaunchToLogin(activity: Activity, e: SessionExpiredException) {
        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        activity.startActivity(
            Intent(activity, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
        activity.finish()
    }
}
