/*
 * Sends a PATCH that sets a delivery's status, then on the UI thread shows a confirmation toast
 * and reloads the pending badge and the list. Session expiry goes to login, and any other failure
 * shows the exception message.
 */
package com.example.androidcontrol

import android.widget.Toast
import org.json.JSONObject

/** 상태 전이 PATCH API + 성공 시 UI 동기. */
internal class UpdateDeliveryStatusTask(
    private val deliveryId: Int,
    private val activity: DeliveryListActivity,
    private val nextStatus: String,
) : () -> Unit {
    override fun invoke() {
        try {
            val baseUrl = "http://10.0.2.2:3000"
            ApiSession.patchJson(
                activity,
                "$baseUrl/delivery/api/deliveries/$deliveryId/status",
                JSONObject().apply { put("status", nextStatus) },
            )
            // The refresh runs only after the PATCH returns without throwing, so the reloaded list
            // reflects the new status.
            activity.runOnUiThread {
                Toast.makeText(activity, "상태가 변경되었습니다.", Toast.LENGTH_SHORT).show()
                activity.loadPendingBadge()
                activity.loadDeliveries()
            }
        } catch (se: SessionExpiredException) {
            activity.runOnUiThread {
                SessionNav.relaunchToLogin(activity, se)
            }
        } catch (e: Exception) {
            activity.runOnUiThread {
                Toast.makeText(activity, "상태 변경 실패: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
