/*
 * Downloads an image from a URL on the calling thread, decodes it into a Bitmap and posts the
 * result to the ImageView on the UI thread; any failure shows a stock gallery icon instead.
 */
package com.example.androidcontrol

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

internal class LoadImageTask(
    private val url: String,
    private val activity: Activity,
    private val target: ImageView
) : () -> Unit {
    override fun invoke() {
        val bmp: Bitmap? = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 12000
            conn.readTimeout = 20000
            try {
                // decodeStream returns null for data it cannot decode, which also leads to the
                // placeholder icon.
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
        } catch (_: Exception) { null }

        activity.runOnUiThread {
            if (bmp != null) target.setImageBitmap(bmp) else target.setImageResource(android.R.drawable.ic_menu_gallery)
        }
    }
}
