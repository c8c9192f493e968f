/*
 * Reads every picked image and uploads them all in one multipart request, then PATCHes the
 * delivery status, so the status changes only after the upload succeeds. Whether the photos count
 * as pickup or receipt depends on nextStatus. The result is shown as a toast on the UI thread
 * whether the task succeeds or fails, and the activity's pending photo action is cleared in every
 * case.
 */
package com.example.androidcontrol

import android.net.Uri
import android.widget.Toast
import org.json.JSONObject

/**
 * picked_up 전이는 pickup 사진, 그 외에는 receipt 사진을 모두 올린 뒤 상태를 변경한다.
 */
internal class UploadProofPhotosTask(
    private val nextStatus: String,
    private val uris: List<Uri>,
    private val activity: DeliveryListActivity,
    private val deliveryId: Int?,
) : () -> Unit {
    override fun invoke() {
        try {
            // Only "picked_up" selects pickup; every other status, including unexpected ones, is
            // treated as receipt.
            val type = if (nextStatus == "picked_up") "pickup" else "receipt"
            val doneLabel = if (nextStatus == "picked_up") "픽업완료" else "결제대기"
            val baseUrl = "http://10.0.2.2:3000"
            val uploadFiles = ArrayList<ApiSession.UploadFile>()
            for ((i, u) in uris.withIndex()) {
                // A null stream or empty bytes aborts the whole batch before any upload. The
                // message numbers photos from 1, so a failure on the third uri reports (3번째).
                val bytes = activity.contentResolver.openInputStream(u)?.use { it.readBytes() }
                    ?: throw IllegalStateException("이미지를 읽을 수 없습니다. (${i + 1}번째)")
                if (bytes.isEmpty()) throw IllegalStateException("빈 이미지입니다. (${i + 1}번째)")
                val mime = activity.contentResolver.getType(u) ?: "image/jpeg"
                uploadFiles.add(
                    ApiSession.UploadFile(
                        fileName = "${type}_${deliveryId}_${System.currentTimeMillis()}_${i}.jpg",
                        mimeType = mime,
                        bytes = bytes,
                    ),
                )
            }
            ApiSession.postMultipartSameField(
                activity,
                "$baseUrl/delivery/api/deliveries/$deliveryId/photos",
                "photo",
                uploadFiles,
                mapOf("type" to type),
            )
            ApiSession.patchJson(
                activity,
                "$baseUrl/delivery/api/deliveries/$deliveryId/status",
                JSONObject().apply { put("status", nextStatus) },
            )
            activity.runOnUiThread {
                Toast.makeText(activity, "$doneLabel 처리되었습니다. (${uris.size}장)", Toast.LENGTH_SHORT).show()
                activity.loadPendingBadge()
                activity.loadDeliveries()
            }
        } catch (se: SessionExpiredException) {
            activity.runOnUiThread {
                SessionNav.relaunchToLogin(activity, se)
            }
        } catch (e: Exception) {
            val failLabel = if (nextStatus == "picked_up") "픽업완료" else "결제대기"
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    "사진 업로드 실패로 ${failLabel} 처리되지 않았습니다: ${e.message}",
                    Toast.LENGTH_LONG,
                ).show()
            }
        } finally {
            // Runs after success, failure and session expiry alike, so the pending action is
            // cleared even when reading or uploading throws.
            activity.clearPendingPhotoAction()
        }
    }
}
